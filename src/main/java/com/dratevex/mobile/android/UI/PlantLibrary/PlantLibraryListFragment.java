package com.dratevex.mobile.android.UI.PlantLibrary;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.support.extras.OrmliteCursorLoader;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.dratevex.mobile.android.DatabaseCommunication.DatabaseHelper;
import com.dratevex.mobile.android.DatabaseCommunication.PlantTypeInfoDao;
import com.dratevex.mobile.android.Managers.NotificationManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Model.PlantType;
import com.dratevex.mobile.android.Model.PlantTypeInfo;
import com.dratevex.mobile.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.sql.SQLException;

/**
 * The list of all the supported plants
 */
public class PlantLibraryListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	// Identifier for the loader, must be unique among all Activities and
	// Fragments that might use loaders
	private static final int LOADER_ID = 0x01;

	private ProgressDialog progressDialog;
	private LibraryAdapter adapter;
	private View view;

	// The current search text of the edit text box
	private String currentSearchText = null;

	// We sort by common name by default
	private boolean sortByScientificName = false;

	/**
	 * Empty constructor
	 */
	public PlantLibraryListFragment() {

	}

	/*
	 * The method that creates the view for the list view fragment
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout with the list view for the Fragment
		view = inflater.inflate(R.layout.plant_library_list_layout, container,
				false);
		// Initialize the loader, which will run a query and load the database
		getLoaderManager().initLoader(LOADER_ID, null, this);

		LinearLayout buttonSortingOptions = (LinearLayout) view
				.findViewById(R.id.buttonSortingOptions);
		buttonSortingOptions.setOnClickListener(sortingButtonOptionsListener);

		EditText searchEditText = (EditText) view
				.findViewById(R.id.editTextSearchBox);
		searchEditText.addTextChangedListener(searchWatcher);

		// Return the view
		return view;
	}

	/*
	 * The activity was created
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is null only before the first load finishes, so the wait dialog shows once.
		// Later reloads from search or sorting run without it.
		if (this.adapter == null) {
			Context context = this.getActivity();
			this.progressDialog = new ProgressDialog(context);
			this.progressDialog.setIndeterminate(true);

			Resources resources = this.getResources();
			String message = resources
					.getString(R.string.progress_dialog_message_wait);
			this.progressDialog.setMessage(message);
			this.progressDialog.show();
		}

		// Images keep loading during a normal scroll and pause only during a fling, so slow
		// browsing still shows icons.
		final boolean pauseOnScroll = false;
		final boolean pauseOnFling = true;
		PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
		this.getListView().setOnScrollListener(listener);
	}

	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		// Get the plant type info from the tag
		LibraryAdapter.ViewHolder holder = (LibraryAdapter.ViewHolder) view
				.getTag();
		// This relies on every row's tag being a LibraryAdapter.ViewHolder. Any other tag makes
		// the cast fail.
		PlantTypeInfo plantTypeInfo = holder.getPlantTypeInfo();
		PlantType plantType = plantTypeInfo.getPlantType();
		String plantTypeIconUrl = plantTypeInfo.getPlantTypeIconUrl();

		// Select the library description
		UserInterfaceManager.selectLibraryDescriptionPage();

		// Notify the plant type description and the add plant fragments
		UserInterfaceManager.notifyPlantTypeDescriptionFragment(view,
				plantType, plantTypeIconUrl);
		UserInterfaceManager.notifyAddPlantFragment(view, plantType);

		// Set the selected plant icon
		UserInterfaceManager.setSelectedPlantIconBitmap(plantTypeInfo
				.getPlantTypeIconUrl());
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		OrmliteCursorLoader loader = null;
		try {
			Context context = this.getActivity();
			DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<PlantTypeInfo, Integer> dao = helper.getPlantTypeInfoDao();
			// Only the DAO was needed; DatabaseManager's reference keeps the helper open.
			OpenHelperManager.releaseHelper();
			loader = new OrmliteCursorLoader<PlantTypeInfo>(this.getActivity(),
					(PlantTypeInfoDao) dao, this.generateQuery());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The cast holds because onCreateLoader only ever builds an OrmliteCursorLoader.
		OrmliteCursorLoader<PlantTypeInfo> ormliteLoader = (OrmliteCursorLoader<PlantTypeInfo>) loader;
		// The first result creates the list adapter. Later results from restartLoader reuse it, so
		// the list keeps its adapter across searches and sort changes.
		if (this.adapter == null) {
			this.adapter = new LibraryAdapter(this.getActivity(), cursor,
					ormliteLoader.getQuery());
			this.setListAdapter(this.adapter);
		} else {
			// The query is set before the new cursor is swapped in, so the adapter holds the query
			// that produced the rows it is about to show.
			this.adapter.setQuery(ormliteLoader.getQuery());
			this.adapter.swapCursor(cursor);
		}
		UserInterfaceManager.notifyLibraryPagerAdapterPlantTypesLoaded();

		// The dialog exists only if it was created before the first load, so there may be nothing
		// to dismiss.
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
	}

	// Unused
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	// Used to generate a query that matches the search text we have
	private PreparedQuery<PlantTypeInfo> generateQuery() {
		try {
			Context context = this.getActivity();
			DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<PlantTypeInfo, Integer> dao = helper.getPlantTypeInfoDao();
			// Only the DAO was needed; DatabaseManager's reference keeps the helper open.
			OpenHelperManager.releaseHelper();
			QueryBuilder<PlantTypeInfo, Integer> query = dao.queryBuilder();
			// A null search text means no WHERE clause, so every plant type is listed.
			// afterTextChanged turns empty text into null.
			if (this.currentSearchText != null) {
				// This wraps the text for a substring match in any of the four name columns. For
				// example, "fic" becomes "%fic%", which matches "Ficus" anywhere in the name.
				// The pattern is bound as an argument (one per column), so quotes in the text
				// stay text.
				String nameKeyword = "%" + this.currentSearchText + "%";
				query.where()
						.like("commonName", new SelectArg(nameKeyword))
						.or()
						.like("scientificName", new SelectArg(nameKeyword))
						.or()
						.like("otherCommonNames", new SelectArg(nameKeyword))
						.or()
						.like("otherScientificNames", new SelectArg(nameKeyword));
			}
			// Both sort orders are ascending. The flag only chooses which name column is used.
			if (!this.sortByScientificName) {
				query.orderBy("commonName", true);
			} else {
				query.orderBy("scientificName", true);
			}
			return query.prepare();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	// Used to update the query when the search text or the sorting changes
	private void updateQuery() {
		// Update the query
		this.getLoaderManager().restartLoader(LOADER_ID, null, this);
	}

	// Used to show a dialog with the option to choose the sort method
	private View.OnClickListener sortingButtonOptionsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Resources resources = getResources();

			// Listeners for the 2 buttons of the options dialog
			// They will simply update the value of the sortByScientificName
			// boolean depending on the chosen option
			DialogInterface.OnClickListener sortingButtonCommonNameListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					// The flag must be set before updateQuery, because generateQuery reads it when
					// the restarted loader is created.
					sortByScientificName = false;
					updateQuery();
				}
			};
			DialogInterface.OnClickListener sortingButtonScientificNameListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					// Same ordering as above: set the flag first, then restart the loader.
					sortByScientificName = true;
					updateQuery();
				}
			};

			// Set the strings for the dialog's buttons and show the dialog
			String message = resources.getString(R.string.sorting_options_message);
			String commonName = resources.getString(R.string.sorting_button_common_name);
			String scientificName = resources.getString(R.string.sorting_button_scientific_name);
			// The labels and listeners are passed in matching positions: scientific label with the
			// scientific listener, common label with the common listener. Reordering one without
			// the other swaps the actions.
			NotificationManager.showNotification(message, scientificName,
					commonName, sortingButtonScientificNameListener,
					sortingButtonCommonNameListener, true);
		}
	};

	// Allows us to instantly update the query while typing a search text
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Get the search text
			EditText searchEditText = (EditText) view
					.findViewById(R.id.editTextSearchBox);
			// Every edit restarts the loader, so each keystroke builds and runs a new query.
			String searchText = searchEditText.getText().toString();

			// Set the current search text correctly
			// Empty text is stored as null so the query drops the filter rather than matching
			// "%%".
			if (searchText.length() > 0) {
				currentSearchText = searchText;
			} else {
				currentSearchText = null;
			}

			// Update the query
			updateQuery();
		}
	};

};
