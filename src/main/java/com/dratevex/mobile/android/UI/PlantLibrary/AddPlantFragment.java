/*
 * Lets the user turn a chosen plant type into a new garden plant with a nickname, a location, a
 * location type and a pot look. The chosen type is kept in plantType and shown in a list row by
 * updateListView. A background AddShapeAndColorForPotTask builds the pot color and shape pickers
 * and sends the user's choices back through selectionListener into the color, outline, shadow and
 * shape fields. The Done button, or Enter in the location field, runs tryToAddPlant, which checks
 * the form and then hands off to addPlant to place the plant, queue it for saving and switch to
 * the garden.
 */
package com.dratevex.mobile.android.UI.PlantLibrary;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.ErrorHandlingManager;
import com.dratevex.mobile.android.Managers.EventTrackingManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.TabManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.Model.PlantType;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.Tasks.AddShapeAndColorForPotTask;
import com.dratevex.mobile.android.Transaction.AddPlantTransaction;
import com.dratevex.mobile.android.Transaction.Transaction;
import com.dratevex.mobile.android.UI.Garden.PlantRepositoriesFragment;

import java.util.ArrayList;

public class AddPlantFragment extends Fragment 
{
	/**
	 * Plant type id that is loaded from the database when the view is created and no type has been
	 * chosen yet.
	 */
	private static final int INITIAL_PLANT_TYPE_ID = 29;
	private View fragmentView;
	/**
	 * Default pot look; updateListView sets color, outline and shadow back to these values each
	 * time it shows a plant type.
	 */
	private int colorResource = R.color.white;
	private int shapeOutlineResource = R.drawable.pot_outline_2;
	private int shapeShadowResource = R.drawable.pot_shadow_2;
	private int potShapeIndex = 1;
	private PlantType plantType;
	/**
	 * Raw location type keys, in the same order as the translated names in the spinner, so a
	 * spinner position indexes straight into this list.
	 */
	private ArrayList<String> locationTypes;
	private AddShapeAndColorForPotTask addShapeAndColorForPotTask;
	/**
	 * Link from the pot picker task back to this fragment: selections go through the setters into
	 * the fields that addPlant reads, and the getters let the task draw the current pot.
	 */
	private AddShapeAndColorForPotTask.ColorAndShapeOfPotSelectionListener selectionListener =
			new AddShapeAndColorForPotTask.ColorAndShapeOfPotSelectionListener()
	{
		@Override
		public void onShapeShadowResourceSelected(int shapeShadowResource)
		{
			setShapeShadowResource(shapeShadowResource);
		}

		@Override
		public void onShapeOutlineResourceSelected(int shapeOutlineResource)
		{
			setShapeOutlineResource(shapeOutlineResource);
		}

		@Override
		public void onPotShapeIndexSelected(int potShapeIndex)
		{
			setPotShapeIndex(potShapeIndex);
		}

		@Override
		public void onColorResourceSelected(int colorResource)
		{
			setColorResource(colorResource);
		}

		@Override
		public void onColorSelected(int color) {
		}

		@Override
		public int getShapeShadowResource() { return shapeShadowResource; }

		@Override
		public int getShapeOutlineResource() { return shapeOutlineResource; }

		@Override
		public int getColor() 
		{ 
			// Turns the chosen color resource id into a color value, and falls back to 0 when no
			// Resources object is returned.
			Resources resources = getResources();
			return resources == null ? 0 : resources.getColor(colorResource); 
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		fragmentView = inflater.inflate(R.layout.add_plant_layout, container, false);
		
		// plantType outlives the view, so a type picked earlier is shown again when the view is
		// re-created, instead of the initial type.
		if (plantType == null)
		{
			// The lookup may return null; updateListView then stores null, and tryToAddPlant will
			// report that no plant is selected.
			PlantType plantTypeInitial = DatabaseManager.getPlantType(INITIAL_PLANT_TYPE_ID);
			updateListView(null, plantTypeInitial);
			
			if (plantTypeInitial != null)
			{
				// The icon is registered as the selected plant icon only when the initial type was
				// found.
				UserInterfaceManager.setSelectedPlantIconBitmap(plantTypeInitial.getPlantTypeIcon().getIconUrl());
			}
		}
		else
		{
			updateListView(null, plantType);
		}
        
		// Must run after updateListView, because it passes the list row's image view to the pot
		// picker task.
		updateView();
		
		EditText locationEditText = (EditText) fragmentView.findViewById(R.id.addPlantLocationEditText);
		View.OnKeyListener locationKeyListener = new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only key-down is handled, so one Enter press adds the plant once and not again
				// on key-up. Returning false leaves the event unconsumed, so the field still
				// receives the key.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					switch (keyCode)
					{
						case KeyEvent.KEYCODE_ENTER:
							tryToAddPlant();
							break;
						default:
							break;
					}
				}
				
				return false;
			}
		};
		locationEditText.setOnKeyListener(locationKeyListener);
		
        View.OnClickListener doneListener = new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				tryToAddPlant();
			}
		};
		
		View.OnClickListener cancelListener = new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				// Cancel switches back to the library list page and leaves the entered text as it
				// is.
				UserInterfaceManager.selectLibraryListPage();
			}
		};
		
        Button doneButton = (Button) fragmentView.findViewById(R.id.addPlantButtonDone);
        Button cancelButton = (Button) fragmentView.findViewById(R.id.addPlantButtonCancel);
        
        doneButton.setOnClickListener(doneListener);
        cancelButton.setOnClickListener(cancelListener);

        // setup location of plant spinner.
        Spinner locationTypeSpinner = (Spinner) fragmentView.findViewById(R.id.addPlantLocationTypeSpinner);
        // The available keys are copied into this list and each is translated for display below,
        // so both lists stay index-aligned.
        locationTypes = new ArrayList<String>(Plant.getAvailableLocationTypes());
        ArrayList<String> locationTypeNames = new ArrayList<String>();
        for (String type : locationTypes) {
            locationTypeNames.add(Plant.getTranslationForLocationType(type));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text_view, locationTypeNames);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        locationTypeSpinner.setAdapter(adapter);

        return fragmentView;
	}
	
	@Override
	public void onDestroy()
	{
		// The task is null if the view was never created.
		if (addShapeAndColorForPotTask != null)
		{
			addShapeAndColorForPotTask.releaseResources();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Reads the form and checks it in a fixed order: an empty nickname is reported first, then a
	 * missing plant type, and addPlant runs only when both checks pass. The location text may be
	 * empty, and locationType stays null when the spinner has no selection.
	 */
	protected void tryToAddPlant() 
	{
		Resources resources = getResources();

		EditText nicknameEditText = (EditText) fragmentView.findViewById(R.id.addPlantNameEditText);
		EditText locationEditText = (EditText) fragmentView.findViewById(R.id.addPlantLocationEditText);
        String nickname = nicknameEditText.getText().toString();
        String location = locationEditText.getText().toString();
		
        Spinner locationTypeSpinner = (Spinner) fragmentView.findViewById(R.id.addPlantLocationTypeSpinner);
        String locationType = null;
                
        if (locationTypeSpinner.getSelectedItemPosition() != Spinner.INVALID_POSITION) {
        	locationType = locationTypes.get(locationTypeSpinner.getSelectedItemPosition());
        }
        
		if (nickname.length() == 0) 
		{
			String errorMessage = resources.getString(R.string.add_plant_missing_attributes_error_message);
			ErrorHandlingManager.showAlertDialog(errorMessage, false);
		} 
		else if (plantType == null) 
		{
			String errorMessage = resources.getString(R.string.add_plant_no_plant_selected_error_message);
			ErrorHandlingManager.showAlertDialog(errorMessage, false);
		} 
		else 
		{
			addPlant(nickname, locationType, location);
		}
	}
	
	/**
	 * Stores the chosen type, even when it is null, and redraws the selection row. If a list item
	 * view is given, its current drawable is copied in at once, and the icon loaded from the
	 * type's URL then replaces it. It needs fragmentView, so it works only after onCreateView.
	 */
	public void updateListView(View listItemViewNew, PlantType plantType) 
	{
		this.plantType = plantType;
		RelativeLayout listItemViewOld = (RelativeLayout) fragmentView.findViewById(R.id.listItemAddPlant);
		ImageView imageViewOld = (ImageView) listItemViewOld.findViewById(R.id.list_image);
		TextView titleViewOld = (TextView) listItemViewOld.findViewById(R.id.list_title);
		TextView detailViewOld = (TextView) listItemViewOld.findViewById(R.id.list_detail);
		
		if (listItemViewNew != null)
		{
			ImageView imageViewNew = (ImageView) listItemViewNew.findViewById(R.id.list_image);
			imageViewOld.setImageDrawable(imageViewNew.getDrawable());
		}
		
		if (plantType != null) 
		{
			String url = plantType.getPlantTypeIcon().getDataUrl();
			
			// Swaps the file name: a URL ending in /original.png becomes one ending in
			// /iphone.png, and any other URL is loaded unchanged.
			if (url.endsWith("original.png"))
			{
				url = url.replace("original.png", "iphone.png");
			}

			IconLoader.displayPlantLibraryIcon(url, imageViewOld, false);
			colorResource = R.color.white;
			shapeOutlineResource = R.drawable.pot_outline_2;
			shapeShadowResource = R.drawable.pot_shadow_2;
			titleViewOld.setText(plantType.getCommonName());
			detailViewOld.setText(plantType.getScientificName());
		}
	}
	
	/**
	 * Replaces any existing pot picker task with a new one bound to this view, and releases the
	 * old task first. The thread pool executor lets the task run alongside other AsyncTasks
	 * instead of waiting behind them on the default serial executor.
	 */
	private void updateView()
	{
		RelativeLayout listItemViewOld = (RelativeLayout) fragmentView.findViewById(R.id.listItemAddPlant);
		ImageView imageViewOld = (ImageView) listItemViewOld.findViewById(R.id.list_image);

		if (addShapeAndColorForPotTask != null)
		{
			addShapeAndColorForPotTask.releaseResources();
		}
		
		addShapeAndColorForPotTask = new AddShapeAndColorForPotTask(fragmentView, 
				selectionListener, imageViewOld, R.id.addPlantChooseColorLinearLayout, R.id.addPlantChooseShapeLinearLayout);
		addShapeAndColorForPotTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Builds the plant from the form and the pot fields. The pot color is stored as a resolved
	 * color value rather than a resource id, and the shape as its index. Each new plant starts
	 * with calibration in progress and its start pending.
	 */
	private void addPlant(String nickname, String locationType, String location) {
        Resources resources = getResources();
		Plant plantToBeAdded = new Plant(nickname, plantType.getId());
        plantToBeAdded.setLocationName(location);
        plantToBeAdded.setLocationType(locationType);
		plantToBeAdded.setPotColorSos(resources.getColor(colorResource));
		plantToBeAdded.setPotShapeSos(potShapeIndex);
		
		int displayPosition = PersistentManager.getFreePosition();
		plantToBeAdded.setVdmCalibrationInProgress(true);
		plantToBeAdded.setVdmCalibrationStartPending(true);
		
		// A preset free slot (position 0 or more) is used first and then cleared to -1, -1 so the
		// next plant does not reuse it. Otherwise the next free slot is requested, and if there is
		// none, position and space stay unset.
		if (displayPosition >= 0)
		{
			plantToBeAdded.setDisplayPosition(displayPosition);
			plantToBeAdded.setSpace(PersistentManager.getFreeSpace());
			
			PersistentManager.setFreePosition(-1, -1);
		}
		else
		{
			Pair<Integer, Integer> freePosition = PersistentManager.getNextFreePosition();
			
			if (freePosition != null)
			{
				plantToBeAdded.setDisplayPosition(freePosition.first);
				plantToBeAdded.setSpace(freePosition.second);
			}
		}
		
		// The plant appears in the UI at once, while saving is queued as an AddPlantTransaction
		// through PersistentManager and the garden progress dialog is shown.
		UserInterfaceManager.addPlantNotPersistent(plantToBeAdded);
		
		Transaction addPlantTransaction = new AddPlantTransaction(plantToBeAdded);
		PersistentManager.updateChange(addPlantTransaction);
		UserInterfaceManager.showProgressDialogGarden();
		
		// The plant's space is stored in lastPage before the garden tab is shown.
		PlantRepositoriesFragment.lastPage = plantToBeAdded.getSpace();
		TabManager.showMyGardenTab();

		EventTrackingManager.trackEvent("Plant", "Added");
		// The count is taken from PersistentManager's plants after the transaction has been
		// queued.
		EventTrackingManager.setPlantCountDimension(PersistentManager.getPlants().size());
	}
	
	/**
	 * These setters are called through selectionListener as the user picks a pot color and shape.
	 */
	public void setColorResource(int colorResource)
	{
		this.colorResource = colorResource;
	}
	
	public void setShapeOutlineResource(int shapeOutlineResource)
	{
		this.shapeOutlineResource = shapeOutlineResource;
	}
	
	public void setShapeShadowResource(int shapeShadowResource)
	{
		this.shapeShadowResource = shapeShadowResource;
	}
	
	public void setPotShapeIndex(int potShapeIndex)
	{
		this.potShapeIndex = potShapeIndex;
	}
}
