/*
 * Keeps the garden's plants and their rendered pot images in two static grids indexed by
 * [space][position], and pushes changes from those grids to whichever fragments are attached.
 * PrepareOrLoadGardenTask builds fresh grids off the UI thread from PersistentManager.getPlants,
 * swaps them in on the UI thread and draws every cell through showGarden. It then reports
 * GARDEN_PREPARED_CONDITION to showGardenIfPrepared, which collects five bit flags before it
 * reveals the main screen. Single-plant changes go through RedrawPlantTask, which renders with
 * preparePlant in the background and then replaces the cell's bitmap and calls drawPlant. The
 * selected plant's icon is loaded into a shared static by GetIconBitmapTask, and
 * UpdatePlantImageTask polls that static before painting it. Whenever a bitmap is replaced or
 * removed, the old one is recycled.
 */
package com.dratevex.mobile.android.Managers;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratevex.mobile.android.Model.Device;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.Model.PlantType;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.Tasks.ReleaseImageViewTask;
import com.dratevex.mobile.android.Tasks.ReleaseTextViewTask;
import com.dratevex.mobile.android.Tasks.RemoveAllViewsFromLinearLayoutTask;
import com.dratevex.mobile.android.UI.Garden.GardenCareDetailsFragment;
import com.dratevex.mobile.android.UI.Garden.GardenCareFragment;
import com.dratevex.mobile.android.UI.Garden.GardenCareOverviewFragment;
import com.dratevex.mobile.android.UI.Garden.GardenInfoDetailsFragment;
import com.dratevex.mobile.android.UI.Garden.GardenInfoFragment;
import com.dratevex.mobile.android.UI.Garden.GardenSensorFragment;
import com.dratevex.mobile.android.UI.Garden.MyPlantFragment;
import com.dratevex.mobile.android.UI.Garden.PlantRepositoriesFragment;
import com.dratevex.mobile.android.UI.PlantLibrary.AddPlantFragment;
import com.dratevex.mobile.android.UI.PlantLibrary.LibraryPagerAdapter;
import com.dratevex.mobile.android.UI.PlantLibrary.PlantLibraryFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserInterfaceManager {
	/**
	 * Each start-up condition is a separate bit, so showGardenIfPrepared can OR them into
	 * gardenConditions. Reporting the same condition twice leaves the mask unchanged, and the five
	 * together give 0x1F.
	 */
	public static final int START_SCREEN_PROCESSED_CONDITION = 0x01;
	public static final int PLANT_TYPES_DOWNLOADED_CONDITION = 0x02;
	public static final int GARDEN_PREPARED_CONDITION = 0x04;
	public static final int DATA_BASE_PREPARED_CONDITION = 0x08;
	public static final int USER_LOADED_CONDITION = 0x10;
	/**
	 * These dialogs are built lazily from the activity current at the first show and then reused.
	 * resetProgressDialogs drops them so that the next show builds them again.
	 */
	private static ProgressDialog progressDialogPlants;
	private static ProgressDialog progressDialogGarden;

	/**
	 * Page indexes in the plant library ViewPager, passed to selectLibraryPage by the public
	 * select methods below.
	 */
	private static final int LIBRARY_PAGE_NUMBER_LIST = 0;
	private static final int LIBRARY_PAGE_NUMBER_DESCRIPTION = 1;
	private static final int LIBRARY_PAGE_NUMBER_ADD_PLANT = 2;

	private static final int GARDEN_CARE_PAGE_NUMBER_OVERVIEW = 0;
	private static final int GARDEN_CARE_PAGE_NUMBER_DETAILS = 1;

	private static final int GARDEN_INFO_PAGE_NUMBER_DETAILS = 0;
	private static final int GARDEN_INFO_PAGE_NUMBER_DESCRIPTION = 1;

	/**
	 * Drag state shared by drawPlant and RedrawPlantTask. While isInDraggingProcess is true, the
	 * cell at draggingStartPosition is not redrawn, and the empty cell at
	 * draggingIntersectionPosition is shown as the drop target. Only positions are compared here,
	 * not spaces.
	 */
	private static int draggingStartPosition;
	private static int draggingIntersectionPosition;
	private static boolean isInDraggingProcess;
	/**
	 * Space and position of the cell that shows the add button. The default position of -1 matches
	 * no cell, so no add button appears until setAddPosition is called.
	 */
	private static Pair<Integer, Integer> addPosition = new Pair<Integer, Integer>(0, -1);
	/**
	 * plants and plantImages are parallel grids: plantImages[s][p] holds the rendered bitmap for
	 * plants[s][p]. Both grids are replaced as a whole by PrepareOrLoadGardenTask, clearPlants and
	 * clearPlantImages.
	 */
	private static Plant[][] plants;
	private static Bitmap[][] plantImages;

	/**
	 * selectedPlant is the plant that the care screens show. selectedPlantIconBitmap is its
	 * unpainted icon, filled in on a background thread by GetIconBitmapTask and painted by
	 * UpdatePlantImageTask.
	 */
	private static Plant selectedPlant;
	private static int careRowNumber;
	private static Bitmap selectedPlantIconBitmap;

	/**
	 * Pairs of integers that are only stored and returned by the getters and setters below.
	 */
	private static Pair<Integer, Integer> plantBackgroundOne = null;
	private static Pair<Integer, Integer> plantBackgroundTwo = null;
	private static Pair<Integer, Integer> plantBackgroundThree = null;
	private static boolean isWelcomeScreenProcessed = false;

	/**
	 * Bit mask of the start-up conditions reported so far. It returns to zero when all five are
	 * seen or when resetGardenConditions is called.
	 */
	private static int gardenConditions = 0;

	/**
	 * After this call, a new start-up sequence must report all five conditions again before the
	 * garden is shown.
	 */
	public static void resetGardenConditions() {
		gardenConditions = 0;
	}

	/**
	 * Each call ORs in one condition and advances the start progress bar by 20, so five reports
	 * add 100. Once the mask holds exactly all five bits, the garden fragment and the action bar
	 * are shown, along with an optional weather prompt.
	 */
	public static void showGardenIfPrepared(int condition) {
		gardenConditions |= condition;
		ProgressBar progressBar = null;
		FragmentActivity context = ContextManager.getFragmentActivity();
		// With no activity, the condition is still recorded, but the completion check below is
		// skipped until a later call finds the progress bar.
		if (context != null) {
			progressBar = (ProgressBar) context.findViewById(R.id.startProgressBar);
		}

		if (progressBar != null) {
			progressBar.setProgress(progressBar.getProgress() + 20);

			// Exact equality with all five bits. For example, after 0x01, 0x02, 0x04 and 0x08 the
			// mask is 0x0F, and USER_LOADED_CONDITION (0x10) brings it to 0x1F, which passes.
			if (gardenConditions == (START_SCREEN_PROCESSED_CONDITION
					| PLANT_TYPES_DOWNLOADED_CONDITION
					| GARDEN_PREPARED_CONDITION
					| DATA_BASE_PREPARED_CONDITION
					| USER_LOADED_CONDITION)) {
				isWelcomeScreenProcessed = true;
				// The mask is cleared, so another full round of reports is needed to pass again.
				// isWelcomeScreenProcessed stays true.
				gardenConditions = 0;
				FragmentActivity activity = ContextManager.getFragmentActivity();

				// The flags are consumed even when the application is not shown. In that case the
				// fragment, the action bar and the tabs are left as they are.
				if (ContextManager.isApplicationShown() && activity != null) {

					Context applicationContext = ContextManager.getApplicationContext();
					if (applicationContext != null) {
						FragmentInstantiationManager.newFragment(PlantRepositoriesFragment.class.getName(), false);
					}
					ActionBar actionBar = activity.getActionBar();
					if (actionBar != null) {
						actionBar.show();
					}

					TabManager.showTabs();

					// The weather prompt appears only when the forecast preconditions hold, the
					// forecast is still disabled, and the stored preference, which defaults to
					// true, has not been turned off.
					if (PersistentManager.checkWeatherForecastPreconditions()
							&& !PersistentManager.isWeatherForecastEnabled()
							&& PreferenceManager.getBooleanPreference(R.string.weather_forecast_notification_file_name,
							R.string.weather_forecast_notification_value_name, true)) {

						DialogInterface.OnClickListener onClickOkDialogListener = NotificationManager.getDismissListener();

						// The "do not show again" button writes false to the preference, so the
						// third part of the check above fails on later start-ups.
						DialogInterface.OnClickListener onClickDismissDialogListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								PreferenceManager.editBooleanPreference(R.string.weather_forecast_notification_file_name,
										R.string.weather_forecast_notification_value_name, false);
							}
						};

						Resources resources = activity.getResources();

						String message = resources.getString(R.string.location_notification_text);
						String okText = NotificationManager.getOkText();
						String dismissText = resources.getString(R.string.do_not_show_again);

						// The dismiss text and listener are passed before the OK ones, matching
						// the argument order that showNotification takes here.
						NotificationManager.showNotification(message, dismissText, okText, onClickDismissDialogListener, onClickOkDialogListener, true);
					}
				}
			}
		}
	}

	/**
	 * Changes only the in-memory grid and the occupation flags. A plant with -1 as its space or
	 * its position is ignored. The free position is cleared to (-1, -1), and the cell's image is
	 * replaced later, on the UI thread, by the redraw task.
	 */
	public static void addPlantNotPersistent(Plant plantToBeAdded) {
		int displayPosition = plantToBeAdded.getDisplayPosition();
		int spaceId = plantToBeAdded.getSpace();
		if (displayPosition != -1 && spaceId != -1) {
			PersistentManager.setPlantOccupation(displayPosition, true, spaceId);
			UserInterfaceManager.plants[spaceId][displayPosition] = plantToBeAdded;
			PersistentManager.setFreePosition(-1, -1);

			RedrawPlantTask redrawPlantTask = new RedrawPlantTask(plantToBeAdded);
			redrawPlantTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Starts a background render of the plant at its own space and position. The RedrawPlantTask
	 * constructor also stores the plant in that grid cell.
	 */
	public static void redrawPlantNotPersistent(Plant plantToBeRedrawn) {
		RedrawPlantTask redrawPlantTask = new RedrawPlantTask(plantToBeRedrawn);
		redrawPlantTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Updates only the name shown on the space's page. Neither grid is touched.
	 */
	public static void renamePlantNotPersistent(String plantName, int spaceId) {
		if (FragmentInstantiationManager.isFragmentAttached(PlantRepositoriesFragment.class.getName())) {
			FrameLayout fragmentView = UserInterfaceManager.getMyPlantsFragmentView(spaceId);
			if (fragmentView != null) {
				RelativeLayout gardenPlantOverlay = (RelativeLayout) fragmentView.findViewById(R.id.gardenPlantOverlay);
				TextView plantNameTextView = (TextView) gardenPlantOverlay.findViewById(R.id.gardenPlantNameText);
				plantNameTextView.setText(plantName);
			}
		}
	}

	/**
	 * Moves the plant at (startSpace, startPosition) to (endSpace, intersectedPosition) and stores
	 * the supplied bitmap in the target cell. The source cell must hold a plant and an image,
	 * because both are dereferenced. Both source cells are nulled before the scan below, so the
	 * scan only finds copies of the source image in other cells.
	 */
	public static void movePlantNotPersistent(int startPosition, int intersectedPosition, int startSpace, int endSpace,
			Bitmap bitmap) {
		Plant plant = UserInterfaceManager.plants[startSpace][startPosition];
		Bitmap plantImage = UserInterfaceManager.plantImages[startSpace][startPosition];
		Bitmap previousBitmap = UserInterfaceManager.plantImages[endSpace][intersectedPosition];
		plant.setDisplayPosition(intersectedPosition);
		plant.setSpace(endSpace);
		UserInterfaceManager.plants[startSpace][startPosition] = null;
		UserInterfaceManager.plantImages[startSpace][startPosition] = null;
		UserInterfaceManager.plants[endSpace][intersectedPosition] = plant;
		UserInterfaceManager.plantImages[endSpace][intersectedPosition] = bitmap;

		// sameAs compares size, configuration and pixels, and returns false for empty cells. For
		// example, if the caller passes a bitmap with the same pixels as the source image, the
		// target cell now matches, so the source image is kept rather than recycled.
		boolean canBeRecycled = true;

		for (int currentSpace = 0, spaceCount = UserInterfaceManager.plantImages.length; currentSpace < spaceCount; currentSpace++) {
			for (int currentPosition = 0, positionCount = UserInterfaceManager.plantImages[currentSpace].length; currentPosition < positionCount; currentPosition++) {
				if ((currentSpace != startSpace || currentPosition != startPosition)
						&& plantImage.sameAs(UserInterfaceManager.plantImages[currentSpace][currentPosition])) {
					canBeRecycled = false;
					break;
				}
			}
			if (!canBeRecycled) {
				break;
			}
		}

		if (canBeRecycled) {
			plantImage.recycle();
		}
		// The bitmap that was in the target cell has been replaced by the supplied one, so it is
		// recycled.
		if (previousBitmap != null) {
			previousBitmap.recycle();
		}

		// The source is freed before the target is occupied. If source and target are the same
		// cell, the cell therefore ends up marked occupied.
		PersistentManager.setPlantOccupation(startPosition, false, startSpace);
		PersistentManager.setPlantOccupation(intersectedPosition, true, endSpace);
	}

	/**
	 * Clears both grid cells and recycles the removed bitmap unless it is already recycled.
	 * Occupation flags are not changed here.
	 */
	public static void deletePlantNotPersistent(int spaceId, int position) {
		UserInterfaceManager.plants[spaceId][position] = null;
		Bitmap removedBitmap = UserInterfaceManager.plantImages[spaceId][position];
		UserInterfaceManager.plantImages[spaceId][position] = null;
		if (removedBitmap != null && !removedBitmap.isRecycled()) {
			removedBitmap.recycle();
		}
	}

	/**
	 * Applies the change only when the cell already holds a plant with the same id; any other call
	 * is ignored. If the updated plant is the selected one, the selection is replaced as well, so
	 * that the care fragments refreshed below read the new data.
	 */
	public static void updatePlant(Plant plant, int space, int position) {
		Plant oldPlant = UserInterfaceManager.plants[space][position];
		if (oldPlant != null && plant.getId() == oldPlant.getId()) {
			UserInterfaceManager.plants[space][position] = plant;
			RedrawPlantTask redrawPlantTask = new RedrawPlantTask(plant);
			redrawPlantTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			if (selectedPlant != null && selectedPlant.getId() == plant.getId()) {
				selectedPlant = plant;
			}
			notifyGardenCareFragment();
		}
	}

	/**
	 * Draws every cell of every space. The space count comes from the current user, or is 3 when
	 * there is none, and the plants grid must have at least that many rows for drawPlant to index
	 * it.
	 */
	public static void showGarden() {
		if (FragmentInstantiationManager.isFragmentAttached(PlantRepositoriesFragment.class.getName())) {
			User user = UserManager.getCurrentUser();
			int numberOfSpaces;
			if (user == null) {
				numberOfSpaces = 3;
			} else {
				numberOfSpaces = user.getMaxSpacesCount();
			}
			for (int currentSpace = 0; currentSpace < numberOfSpaces; currentSpace++) {
				for (int currentPosition = 0; currentPosition < PersistentManager.MAXIMAL_NUMBER_OF_ADDED_PLANTS; currentPosition++) {
					drawPlant(currentSpace, currentPosition);
				}
			}
			notifyGardenCareFragment();
		}
	}

	/**
	 * Reuses the dialog if one exists and only refreshes its message. A fragment activity must be
	 * available, because its resources are read.
	 */
	public static void showProgressDialogPlants() {
		Context context = ContextManager.getFragmentActivity();
		if (progressDialogPlants == null) {
			progressDialogPlants = new ProgressDialog(context);
			progressDialogPlants.setIndeterminate(true);
		}
		String message = context.getResources().getString(R.string.progress_dialog_message_loading);
		progressDialogPlants.setMessage(message);
		progressDialogPlants.show();
	}

	public static void dismissProgressDialogPlants() {
		if (progressDialogPlants != null) {
			progressDialogPlants.dismiss();
		}
	}

	public static void showProgressDialogGarden() {
		showProgressDialogGarden(null);
	}

	/**
	 * The empty DialogCallBackTask runs its onPostExecute on the UI thread, and that step posts
	 * the callback to the main looper. The callback therefore runs in a later message, after show
	 * has returned.
	 */
	public static void showProgressDialogGarden(final Runnable callback) {
		Context context = ContextManager.getFragmentActivity();
		if (progressDialogGarden == null) {
			progressDialogGarden = new ProgressDialog(context);
			progressDialogGarden.setIndeterminate(true);
		}
		String message = context.getResources().getString(R.string.progress_dialog_message_loading);
		progressDialogGarden.setMessage(message);
		progressDialogGarden.show();
		new DialogCallBackTask(callback).execute();
	}

	public static void dismissProgressDialogGarden() {
		if (progressDialogGarden != null) {
			progressDialogGarden.dismiss();
		}
	}

	/**
	 * A dialog is bound to the context it was built with. Clearing both makes the next show build
	 * a new dialog from the current activity.
	 */
	public static void resetProgressDialogs() {
		progressDialogPlants = null;
		progressDialogGarden = null;
	}

	public static void prepareOrReloadGarden() {
		prepareOrReloadGarden(false);
	}

	/**
	 * The flag only decides whether the plants progress dialog is dismissed once the new grids are
	 * in place.
	 */
	public static void prepareOrReloadGarden(boolean progressDialogUsed) {
		PrepareOrLoadGardenTask prepareOrLoadGardenTask = new PrepareOrLoadGardenTask(progressDialogUsed);
		prepareOrLoadGardenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Runs on background threads. Returns null when the plant type has no icon. The pot shape
	 * index picks matching entries in shapesOutlines and shapesShadows, so it must be from 0 to 4.
	 * The painted pot is then passed to drawBadges.
	 */
	private static Bitmap preparePlant(Plant plant) {
		Bitmap plantIconBitmap = getPlantIcon(plant);

		if (plantIconBitmap == null) {
			return null;
		}

		int potShapeIndex = plant.getPotShapeSos();
		int shapeResource = UserInterfaceManager.shapesOutlines[potShapeIndex];
		int potShadowResource = UserInterfaceManager.shapesShadows[potShapeIndex];
		plantIconBitmap = BitmapManager.paintPlant(plantIconBitmap, plant.getPotColorSos(), shapeResource, potShadowResource);

		return BitmapManager.drawBadges(plant, plantIconBitmap);
	}

	/**
	 * Skips the cell being dragged and does nothing before a grid is loaded. A cell with a plant
	 * shows its bitmap and name. An empty cell shows, in this order of checks: the add button if
	 * it is the add cell, a transparent image when no drag is under way, the selected marker at
	 * the drag intersection, and the not-selected marker elsewhere.
	 */
	private static void drawPlant(int spaceId, int position) {
		if ((!isInDraggingProcess || draggingStartPosition != position) && plants != null) {
			Plant plant = plants[spaceId][position];
			if (FragmentInstantiationManager.isFragmentAttached(PlantRepositoriesFragment.class.getName())) {
				FrameLayout fragmentView = UserInterfaceManager.getMyPlantsFragmentView(spaceId);
				if (fragmentView != null) {
					ImageView imageView = (ImageView) fragmentView.findViewById(MyPlantFragment.getPlantResources()[position]);
					if (imageView != null) {
						FragmentActivity activity = ContextManager.getFragmentActivity();
						if (plant != null) {
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageBitmap(UserInterfaceManager.plantImages[spaceId][position]);

							// The name view is looked up once per space page, so each drawn plant
							// overwrites it. After showGarden it holds the name of the highest
							// occupied position in that space.
							RelativeLayout gardenPlantOverlay = (RelativeLayout) fragmentView.findViewById(R.id.gardenPlantOverlay);
							TextView plantNameTextView = (TextView) gardenPlantOverlay.findViewById(R.id.gardenPlantNameText);
							plantNameTextView.setText(plant.getName());

						} else if (spaceId == addPosition.first && position == addPosition.second) {
							imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.myplants_add_button));
						} else if (!isInDraggingProcess) {
							imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.transparent_image));
						} else if (position == draggingIntersectionPosition) {
							imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.drag_selected));
						} else {
							imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.drag_not_selected));
						}
					}
				}
			}
		}
	}

	/**
	 * Tells the library pager adapter that plant types are loaded, but only while the library
	 * fragment is attached.
	 */
	public static void notifyLibraryPagerAdapterPlantTypesLoaded() {
		if (FragmentInstantiationManager.isFragmentAttached(PlantLibraryFragment.class.getName())) {
			Fragment fragment = FragmentInstantiationManager.getFragment(PlantLibraryFragment.class.getName());
			if (fragment instanceof PlantLibraryFragment) {
				PlantLibraryFragment plantLibraryFragment = (PlantLibraryFragment) fragment;
				LibraryPagerAdapter libraryPagerAdapter = plantLibraryFragment.getAdapter();
				libraryPagerAdapter.libraryLoaded();
			}
		}
	}

	/**
	 * Returns the page view for one space, or null when the repositories fragment is not attached
	 * or the registered fragment has another type.
	 */
	public static FrameLayout getMyPlantsFragmentView(int spaceId) {
		FrameLayout fragmentView = null;
		if (FragmentInstantiationManager.isFragmentAttached(PlantRepositoriesFragment.class.getName())) {
			Fragment fragment = FragmentInstantiationManager.getFragment(PlantRepositoriesFragment.class.getName());
			if (!(fragment instanceof PlantRepositoriesFragment)) {
				return fragmentView;
			}
			PlantRepositoriesFragment plantRepositoriesFragment = (PlantRepositoriesFragment) fragment;
			fragmentView = plantRepositoriesFragment.getFragmentView(spaceId);
		}
		return fragmentView;
	}

	/**
	 * This and the two helpers below do nothing unless the matching fragment is attached, is of
	 * the expected type and has a pager.
	 */
	private static void selectLibraryPage(int pageNumber) {
		if (FragmentInstantiationManager.isFragmentAttached(PlantLibraryFragment.class.getName())) {
			Fragment fragment = FragmentInstantiationManager.getFragment(PlantLibraryFragment.class.getName());
			if (!(fragment instanceof PlantLibraryFragment)) {
				return;
			}
			PlantLibraryFragment plantLibraryFragment = (PlantLibraryFragment) fragment;
			ViewPager libraryPager = plantLibraryFragment.getPager();
			if (libraryPager != null) {
				libraryPager.setCurrentItem(pageNumber);
			}
		}
	}

	private static void selectGardenCarePage(int pageNumber) {
		if (FragmentInstantiationManager.isFragmentAttached(GardenCareFragment.class.getName())) {
			Fragment fragment = FragmentInstantiationManager.getFragment(GardenCareFragment.class.getName());
			if (!(fragment instanceof GardenCareFragment)) {
				return;
			}
			GardenCareFragment gardenCareFragment = (GardenCareFragment) fragment;
			ViewPager carePager = gardenCareFragment.getPager();
			if (carePager != null) {
				carePager.setCurrentItem(pageNumber);
			}
		}
	}

	private static void selectGardenInfoPage(int pageNumber) {
		if (FragmentInstantiationManager.isFragmentAttached(GardenInfoFragment.class.getName())) {
			Fragment fragment = FragmentInstantiationManager.getFragment(GardenInfoFragment.class.getName());
			if (!(fragment instanceof GardenInfoFragment)) {
				return;
			}
			GardenInfoFragment gardenInfoFragment = (GardenInfoFragment) fragment;
			ViewPager infoPager = gardenInfoFragment.getPager();
			if (infoPager != null) {
				infoPager.setCurrentItem(pageNumber);
			}
		}
	}

	/**
	 * Same pattern as the private page selectors, applied to the garden repositories pager. The
	 * page number is passed straight to the ViewPager.
	 */
	public static void selectPlantRepositoriesPage(int pageNumber) {
		if (FragmentInstantiationManager.isFragmentAttached(PlantRepositoriesFragment.class.getName())) {
			Fragment fragment = FragmentInstantiationManager.getFragment(PlantRepositoriesFragment.class.getName());
			if (!(fragment instanceof PlantRepositoriesFragment)) {
				return;
			}
			PlantRepositoriesFragment plantRepositoriesFragment = (PlantRepositoriesFragment) fragment;
			ViewPager repositoriesPager = plantRepositoriesFragment.getPager();
			if (repositoriesPager != null) {
				repositoriesPager.setCurrentItem(pageNumber);
			}
		}
	}

	public static void selectLibraryListPage() {
		UserInterfaceManager.selectLibraryPage(UserInterfaceManager.LIBRARY_PAGE_NUMBER_LIST);
	}

	public static void selectLibraryDescriptionPage() {
		UserInterfaceManager.selectLibraryPage(UserInterfaceManager.LIBRARY_PAGE_NUMBER_DESCRIPTION);
	}

	public static void selectLibraryAddPlantPage() {
		UserInterfaceManager.selectLibraryPage(UserInterfaceManager.LIBRARY_PAGE_NUMBER_ADD_PLANT);
	}

	public static void selectGardenCareOverviewPage() {
		UserInterfaceManager.selectGardenCarePage(UserInterfaceManager.GARDEN_CARE_PAGE_NUMBER_OVERVIEW);
	}

	public static void selectGardenCareDetailsPage() {
		UserInterfaceManager.selectGardenCarePage(UserInterfaceManager.GARDEN_CARE_PAGE_NUMBER_DETAILS);
	}

	public static void selectGardenInfoDetailsPage() {
		UserInterfaceManager.selectGardenInfoPage(UserInterfaceManager.GARDEN_INFO_PAGE_NUMBER_DETAILS);
	}

	public static void selectGardenInfoDescriptionPage() {
		UserInterfaceManager.selectGardenInfoPage(UserInterfaceManager.GARDEN_INFO_PAGE_NUMBER_DESCRIPTION);
	}

	/**
	 * Refreshes both care pages; each is skipped when its fragment is not present.
	 */
	public static void notifyGardenCareFragment() {
		notifyGardenCareOverviewFragment();
		notifyGardenCareDetailsFragment();
	}

	public static void notifyGardenCareOverviewFragment() {
		if (FragmentInstantiationManager.isFragmentAttached(GardenCareFragment.class.getName())) {
			Fragment fragment = FragmentInstantiationManager.getFragment(GardenCareFragment.class.getName());
			if (!(fragment instanceof GardenCareFragment)) {
				return;
			}
			GardenCareFragment gardenCareFragment = (GardenCareFragment) fragment;
			GardenCareOverviewFragment gardenCareOverviewFragment = gardenCareFragment.getGardenCareOverviewFragment();
			// updateView is called only when the child fragment exists and is currently added.
			if (gardenCareOverviewFragment != null && gardenCareOverviewFragment.isAdded()) {
				gardenCareOverviewFragment.updateView();
			}
		}
	}

	public static void notifyGardenCareDetailsFragment() {
		if (FragmentInstantiationManager.isFragmentAttached(GardenCareFragment.class.getName())) {
			Fragment fragment = FragmentInstantiationManager.getFragment(GardenCareFragment.class.getName());
			if (!(fragment instanceof GardenCareFragment)) {
				return;
			}
			GardenCareFragment gardenCareFragment = (GardenCareFragment) fragment;
			GardenCareDetailsFragment gardenCareDetailsFragment = gardenCareFragment.getGardenCareDetailsFragment();
			if (gardenCareDetailsFragment != null && gardenCareDetailsFragment.isAdded()) {
				gardenCareDetailsFragment.updateView();
			}
		}
	}

	/**
	 * Passes the clicked view, the plant type and the icon URL to the library's description page
	 * when that page exists.
	 */
	public static void notifyPlantTypeDescriptionFragment(View view, PlantType plantType, String plantTypeIconUrl) {
		if (FragmentInstantiationManager.isFragmentAttached(PlantLibraryFragment.class.getName())) {
			Fragment fragment = FragmentInstantiationManager.getFragment(PlantLibraryFragment.class.getName());
			if (!(fragment instanceof PlantLibraryFragment)) {
				return;
			}
			PlantLibraryFragment plantLibraryFragment = (PlantLibraryFragment) fragment;
			LibraryPagerAdapter libraryPagerAdapter = plantLibraryFragment.getAdapter();
			if (libraryPagerAdapter != null && libraryPagerAdapter.getDescriptionFragment() != null) {
				libraryPagerAdapter.getDescriptionFragment().updateView(view, plantType, plantTypeIconUrl);
			}
		}
	}

	/**
	 * Shows the photo at filePath on the garden info details page when the info fragment is
	 * attached.
	 */
	public static void notifyGardenInfoDetailsFragmentShowPhoto(String filePath) {
		if (FragmentInstantiationManager.isFragmentAttached(GardenInfoFragment.class.getName())) {
			Fragment fragment = FragmentInstantiationManager.getFragment(GardenInfoFragment.class.getName());
			if (!(fragment instanceof GardenInfoFragment)) {
				return;
			}
			GardenInfoFragment gardenInfoFragment = (GardenInfoFragment) fragment;
			GardenInfoDetailsFragment gardenInfoDetailsFragment = gardenInfoFragment.getGardenInfoDetailsFragment();
			if (gardenInfoDetailsFragment != null) {
				gardenInfoDetailsFragment.showPhoto(filePath);
			}
		}
	}

	/**
	 * Before the list is filled, resets the add-plant page to a white pot with the second outline
	 * and shadow, which are index 1 in shapesOutlines and shapesShadows.
	 */
	public static void notifyAddPlantFragment(View view, PlantType plantType) {
		if (FragmentInstantiationManager.isFragmentAttached(PlantLibraryFragment.class.getName())) {
			Fragment fragment = FragmentInstantiationManager.getFragment(PlantLibraryFragment.class.getName());
			if (!(fragment instanceof PlantLibraryFragment)) {
				return;
			}
			PlantLibraryFragment plantLibraryFragment = (PlantLibraryFragment) fragment;
			LibraryPagerAdapter libraryPagerAdapter = plantLibraryFragment.getAdapter();
			if (libraryPagerAdapter != null && libraryPagerAdapter.getAddPlantFragment() != null) {
				AddPlantFragment addPlantFragment = libraryPagerAdapter.getAddPlantFragment();
				if (addPlantFragment != null) {
					addPlantFragment.setColorResource(R.color.white);
					addPlantFragment.setShapeOutlineResource(R.drawable.pot_outline_2);
					addPlantFragment.setShapeShadowResource(R.drawable.pot_shadow_2);
					addPlantFragment.updateListView(view, plantType);
				}
			}
		}
	}

	/**
	 * Passes the device to the sensor fragment when it is attached.
	 */
	public static void notifySensorView(Device device) {
		if (FragmentInstantiationManager.isFragmentAttached(GardenSensorFragment.class.getName())) {
			Fragment fragment = FragmentInstantiationManager.getFragment(GardenSensorFragment.class.getName());
			if (!(fragment instanceof GardenSensorFragment)) {
				return;
			}
			GardenSensorFragment sensorFragment = (GardenSensorFragment) fragment;
			sensorFragment.updateView(device);
		}
	}

	/**
	 * Checks the care, info, library and repositories pagers in that order. The first attached
	 * pager that is not on page 0 is set to page 0, and true is returned. If an attached fragment
	 * has an unexpected type, false is returned at once and the later fragments are not checked.
	 */
	public static boolean resetCurrentPager() {
		boolean found = false;
		Fragment fragment;
		ViewPager pager;
		if (FragmentInstantiationManager.isFragmentAttached(GardenCareFragment.class.getName())) {
			fragment = FragmentInstantiationManager.getFragment(GardenCareFragment.class.getName());
			if (!(fragment instanceof GardenCareFragment)) {
				return found;
			}
			GardenCareFragment gardenCareFragment = (GardenCareFragment) fragment;
			pager = gardenCareFragment.getPager();
			if (pager != null && pager.getCurrentItem() > 0) {
				pager.setCurrentItem(0);
				return true;
			}
		}

		if (FragmentInstantiationManager.isFragmentAttached(GardenInfoFragment.class.getName())) {
			fragment = FragmentInstantiationManager.getFragment(GardenInfoFragment.class.getName());
			if (!(fragment instanceof GardenInfoFragment)) {
				return found;
			}
			GardenInfoFragment gardenInfoFragment = (GardenInfoFragment) fragment;
			pager = gardenInfoFragment.getPager();
			if (pager != null && pager.getCurrentItem() > 0) {
				pager.setCurrentItem(0);
				return true;
			}
		}

		if (FragmentInstantiationManager.isFragmentAttached(PlantLibraryFragment.class.getName())) {
			fragment = FragmentInstantiationManager.getFragment(PlantLibraryFragment.class.getName());
			if (!(fragment instanceof PlantLibraryFragment)) {
				return found;
			}
			PlantLibraryFragment plantLibraryFragment = (PlantLibraryFragment) fragment;
			pager = plantLibraryFragment.getPager();
			if (pager != null && pager.getCurrentItem() > 0) {
				pager.setCurrentItem(0);
				return true;
			}
		}

		if (FragmentInstantiationManager.isFragmentAttached(PlantRepositoriesFragment.class.getName())) {
			fragment = FragmentInstantiationManager.getFragment(PlantRepositoriesFragment.class.getName());
			if (fragment instanceof PlantRepositoriesFragment) {
				PlantRepositoriesFragment plantRepositoriesFragment = (PlantRepositoriesFragment) fragment;
				pager = plantRepositoriesFragment.getPager();
				if (pager != null && pager.getCurrentItem() > 0) {
					pager.setCurrentItem(0);
					found = true;
				}
			}
		}
		return found;
	}

	/**
	 * Opens the named fragment and sets up the action bar for a sub-screen: up navigation, the
	 * given title, and no background shadow.
	 */
	public static void replaceCurrentFragment(String fragmentClassName, String title) {
		FragmentInstantiationManager.newFragment(fragmentClassName);
		TabManager.showUpNavigation();
		TabManager.setTitleOfActionBar(title);
		TabManager.removeActionBarBackgroundShadow();
	}

	/**
	 * Returns null when the plant type or its icon is unknown. Otherwise the bitmap comes from
	 * BitmapManager.
	 */
	private static Bitmap getPlantIcon(Plant plant) {
		String url = getPlantIconUrl(plant);
		return url == null ? null : BitmapManager.getBitmap(url);
	}

	/**
	 * The icon URL comes from the plant type looked up by the plant's family id. For example,
	 * ".../icon/original.png" becomes ".../icon/iphone.png".
	 */
	private static String getPlantIconUrl(Plant plant) {
		int plantTypeId = plant.getPlantTypeFamilyId();
		PlantType plantType = PersistentManager.getPlantType(plantTypeId);

		String url;
		if (plantType == null || plantType.getPlantTypeIcon() == null) {
			url = null;
		} else {
			url = plantType.getPlantTypeIcon().getDataUrl();
			if (url != null && url.endsWith("original.png")) {
				url = url.replace("original.png", "iphone.png");
			}
		}

		return url;
	}

	/**
	 * Returns the fractional days from date to now, which is negative when date is later. Example:
	 * 36 hours apart gives 129600000 / 86400000 = 1.5. The difference is in elapsed milliseconds,
	 * so a 23-hour daylight-saving day counts as about 0.96.
	 */
	public static double getDateDifference(Date date, Date now) {
		Calendar calendarDate = Calendar.getInstance();
		Calendar calendarNow = Calendar.getInstance();
		calendarDate.setTime(date);
		calendarNow.setTime(now);
		long millisecondsDate = calendarDate.getTimeInMillis();
		long millisecondsNow = calendarNow.getTimeInMillis();
		long diff = millisecondsNow - millisecondsDate;
		return diff / (1000 * 60 * 60 * 24.0);
	}

	/**
	 * Compares year and day of year in the default time zone, so the time of day is ignored.
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date1);
		cal2.setTime(date2);
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
				cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

	}

	/**
	 * Example: now on 31 December and tomorrow on 1 January become equal, because the calendar
	 * moves the year forward.
	 */
	public static boolean isTomorrow(Date now, Date tomorrow) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(now);
		// move one day ahead so that year boundaries are handled by the calendar
		cal1.add(Calendar.DAY_OF_YEAR, 1);
		cal2.setTime(tomorrow);
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
				cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
	}

	public static Bitmap getSelectedPlantIconBitmap() {
		return selectedPlantIconBitmap;
	}

	/**
	 * Recycles the current icon first, so getSelectedPlantIconBitmap returns null until the new
	 * task stores a result.
	 */
	public static void setSelectedPlantIconBitmap(String url) {
		resetSelectedPlantIconBitmap();
		GetIconBitmapTask getIconBitmapTask = new GetIconBitmapTask(url);
		getIconBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Loads the icon of the plant in the given grid cell; the indexes are not range-checked.
	 */
	public static void setSelectedPlantIconBitmap(int space, int position) {
		resetSelectedPlantIconBitmap();
		GetIconBitmapTask getIconBitmapTask = new GetIconBitmapTask(plants[space][position]);
		getIconBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The task is built inside runOnUiThread, so selectedPlant is read when the runnable runs, not
	 * when this method is called. A fragment activity must exist.
	 */
	public static void setSelectedPlantIconBitmap() {
		resetSelectedPlantIconBitmap();
		FragmentActivity activity = ContextManager.getFragmentActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GetIconBitmapTask getIconBitmapTask = new GetIconBitmapTask(selectedPlant);
				getIconBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}

	/**
	 * Repaints the view with the given id from the selected plant's icon. If the icon is not
	 * loaded yet, the task retries.
	 */
	public static void updatePlantImageView(int imageResourceId, boolean sensorBadgeShown) {
		UpdatePlantImageTask updatePlantImageTask = new UpdatePlantImageTask(imageResourceId, sensorBadgeShown);
		updatePlantImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Afterwards the field is null whether or not a bitmap was there.
	 */
	public static void resetSelectedPlantIconBitmap() {
		if (selectedPlantIconBitmap != null && !selectedPlantIconBitmap.isRecycled()) {
			selectedPlantIconBitmap.recycle();
		}
		selectedPlantIconBitmap = null;
	}

	/**
	 * Recycles every bitmap that is not yet recycled but leaves the references in the array, so
	 * callers must drop or replace the array.
	 */
	public static void resetPlantImages(Bitmap[][] plantImages) {
		for (Bitmap[] currentRow : plantImages) {
			for (Bitmap plantImage : currentRow) {
				if (plantImage != null && !plantImage.isRecycled()) {
					plantImage.recycle();
				}
			}
		}
	}

	/**
	 * Replaces the grid with an empty one sized by the user's space count. A null user leaves the
	 * grid unchanged.
	 */
	public static void clearPlants(User currentUser) {
		if (currentUser != null) {
			UserInterfaceManager.plants = new Plant[currentUser.getMaxSpacesCount()][PersistentManager.MAXIMAL_NUMBER_OF_ADDED_PLANTS];
		}
	}

	/**
	 * The old bitmaps are recycled before a new, empty grid of the user's size replaces them. A
	 * null user changes nothing.
	 */
	public static void clearPlantImages(User currentUser) {
		if (currentUser != null) {
			clearPlantImages(UserInterfaceManager.plantImages);
			UserInterfaceManager.plantImages = new Bitmap[currentUser.getMaxSpacesCount()][PersistentManager.MAXIMAL_NUMBER_OF_ADDED_PLANTS];
		}
	}

	public static void clearPlantImages(Bitmap[][] plantImages) {
		if (plantImages != null) {
			resetPlantImages(plantImages);
		}
	}

	/**
	 * Every child of the layout must be an ImageView, because of the cast. Each child is released
	 * by its own background task, and one more task removes all children. All of them run on the
	 * thread pool.
	 */
	public static void releaseImageViewsFromLayout(final View fragmentView, final int resourceId) {
		if (fragmentView != null) {
			View layout = fragmentView.findViewById(resourceId);
			if (layout != null) {
				LinearLayout linearLayout = (LinearLayout) layout;
				int numberOfChildren = linearLayout.getChildCount();
				for (int i = 0; i < numberOfChildren; i++) {
					ImageView child = (ImageView) linearLayout.getChildAt(i);
					ReleaseImageViewTask releaseImageTask = new ReleaseImageViewTask(child);
					releaseImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				RemoveAllViewsFromLinearLayoutTask removeAllViewsFromLinearLayoutTask =
						new RemoveAllViewsFromLinearLayoutTask(linearLayout);
				removeAllViewsFromLinearLayoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Clears each child's image and click listener on the calling thread. The child removal is
	 * posted to the UI thread, and fragmentView must not be null.
	 */
	public static void releaseImageViewsFromLayoutNow(final View fragmentView, final int resourceId) {
		final LinearLayout linearLayout = (LinearLayout) fragmentView.findViewById(resourceId);
		if (linearLayout != null) {
			int numberOfChildren = linearLayout.getChildCount();
			for (int i = 0; i < numberOfChildren; i++) {
				ImageView child = (ImageView) linearLayout.getChildAt(i);
				child.setImageDrawable(null);
				child.setOnClickListener(null);
			}

			FragmentActivity activity = ContextManager.getFragmentActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						linearLayout.removeAllViews();
					}
				});
			}
		}
	}

	/**
	 * Same as the image version, but for TextView children.
	 */
	public static void releaseTextViewsFromLayout(final View fragmentView, final int resourceId) {
		if (fragmentView != null) {
			LinearLayout linearLayout = (LinearLayout) fragmentView.findViewById(resourceId);
			if (linearLayout != null) {
				int numberOfChildren = linearLayout.getChildCount();
				for (int i = 0; i < numberOfChildren; i++) {
					TextView child = (TextView) linearLayout.getChildAt(i);
					ReleaseTextViewTask releaseTextTask = new ReleaseTextViewTask(child);
					releaseTextTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				RemoveAllViewsFromLinearLayoutTask removeAllViewsFromLinearLayoutTask =
						new RemoveAllViewsFromLinearLayoutTask(linearLayout);
				removeAllViewsFromLinearLayoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Clears compound drawables and listeners and removes the children directly. Since views are
	 * changed in place, this must run on the UI thread.
	 */
	public static void releaseTextViewsFromLayoutNow(final View fragmentView, final int resourceId) {
		LinearLayout linearLayout = (LinearLayout) fragmentView.findViewById(resourceId);
		if (linearLayout != null) {
			int numberOfChildren = linearLayout.getChildCount();
			for (int i = 0; i < numberOfChildren; i++) {
				TextView child = (TextView) linearLayout.getChildAt(i);
				child.setCompoundDrawables(null, null, null, null);
				child.setOnClickListener(null);
			}
			linearLayout.removeAllViews();
		}
	}

	/**
	 * Returns the internal array itself, not a copy, so writes by callers change the pot resources
	 * used everywhere.
	 */
	public static int[] getShapesOutlines() {
		return shapesOutlines;
	}

	public static int[] getShapesShadows() {
		return shapesShadows;
	}

	public static boolean isInDraggingProcess() {
		return isInDraggingProcess;
	}

	public static void setInDraggingProcess(boolean isInDraggingProcess) {
		UserInterfaceManager.isInDraggingProcess = isInDraggingProcess;
	}

	public static void setDraggingIntersectionPosition(int draggingIntersectionPosition) {
		UserInterfaceManager.draggingIntersectionPosition = draggingIntersectionPosition;
	}

	public static Pair<Integer, Integer> getAddPosition() {
		return addPosition;
	}

	public static void setAddPosition(Pair<Integer, Integer> addPosition) {
		UserInterfaceManager.addPosition = addPosition;
	}

	public static Plant getSelectedPlant() {
		return selectedPlant;
	}

	public static void setSelectedPlant(Plant selectedPlant) {
		UserInterfaceManager.selectedPlant = selectedPlant;
	}

	public static int getCareRowNumber() {
		return careRowNumber;
	}

	public static void setCareRowNumber(int careRowNumber) {
		UserInterfaceManager.careRowNumber = careRowNumber;
	}

	/**
	 * Stores the position whose cell drawPlant and RedrawPlantTask leave alone while a drag is
	 * under way.
	 */
	public static void setDraggingStartPosition(int startPosition) {
		draggingStartPosition = startPosition;
	}

	/**
	 * Out-of-range indexes give null instead of an exception. For example, position -1 or a space
	 * equal to the user's space count returns null. A current user must exist.
	 */
	public static Plant getPlantAtPosition(int position, int spaceId) {
		int spaces = UserManager.getCurrentUser().getMaxSpacesCount();
		return position >= 0 && position < PersistentManager.MAXIMAL_NUMBER_OF_ADDED_PLANTS && spaceId >= 0 && spaceId < spaces ? plants[spaceId][position] : null;
	}

	/**
	 * The same bounds rules as getPlantAtPosition, applied to the image grid.
	 */
	public static Bitmap getPlantImageAtPosition(int position, int spaceId) {
		int spaces = UserManager.getCurrentUser().getMaxSpacesCount();
		return position >= 0 && position < PersistentManager.MAXIMAL_NUMBER_OF_ADDED_PLANTS && spaceId >= 0 && spaceId < spaces ? plantImages[spaceId][position] : null;
	}

	public static Pair<Integer, Integer> getPlantBackgroundOne() {
		return plantBackgroundOne;
	}

	public static void setPlantBackgroundOne(Pair<Integer, Integer> plantBackgroundOne) {
		UserInterfaceManager.plantBackgroundOne = plantBackgroundOne;
	}

	public static Pair<Integer, Integer> getPlantBackgroundTwo() {
		return plantBackgroundTwo;
	}

	public static void setPlantBackgroundTwo(Pair<Integer, Integer> plantBackgroundTwo) {
		UserInterfaceManager.plantBackgroundTwo = plantBackgroundTwo;
	}

	public static Pair<Integer, Integer> getPlantBackgroundThree() {
		return plantBackgroundThree;
	}

	public static void setPlantBackgroundThree(Pair<Integer, Integer> plantBackgroundThree) {
		UserInterfaceManager.plantBackgroundThree = plantBackgroundThree;
	}

	public static boolean isWelcomeScreenProcessed() {
		return isWelcomeScreenProcessed;
	}

	/**
	 * Waits for the selected plant's icon by polling. The first task does not sleep, and each
	 * retry sleeps one second. Counters run from 5 down to 0, which gives six attempts and five
	 * one-second waits before it gives up.
	 */
	private static class UpdatePlantImageTask extends AsyncTask<Void, Void, Void> {
		private int imageResourceId;
		private boolean sensorBadgeShown;
		private static final int INITIAL_COUNTER = 5;
		private int counter = INITIAL_COUNTER;

		public UpdatePlantImageTask(int imageResourceId, boolean sensorBadgeShown) {
			this.imageResourceId = imageResourceId;
			this.sensorBadgeShown = sensorBadgeShown;
			// Registered as a running task and unregistered at the start of onPostExecute.
			PersistentManager.addRunningTask(this);
		}

		public UpdatePlantImageTask(int imageResourceId, int counter, boolean sensorBadgeShown) {
			this.counter = counter;
			this.imageResourceId = imageResourceId;
			this.sensorBadgeShown = sensorBadgeShown;
			PersistentManager.addRunningTask(this);
		}

		@Override
		protected Void doInBackground(Void... args) {
			// Only retries sleep, because a retry is built with a counter below INITIAL_COUNTER.
			// An interrupted sleep ends early.
			if (counter != INITIAL_COUNTER && !isCancelled()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			PersistentManager.removeRunningTask(this);
			if (selectedPlantIconBitmap != null && selectedPlant != null) {
				int potShapeIndex = selectedPlant.getPotShapeSos();
				int shapeOutlineResource = shapesOutlines[potShapeIndex];
				int shapeShadowResource = shapesShadows[potShapeIndex];
				// Painting works on a copy, so the shared icon is not the bitmap handed to
				// paintPlant and can be painted again later.
				Bitmap selectedPlantIconBitmapCopy = selectedPlantIconBitmap.copy(selectedPlantIconBitmap.getConfig(), selectedPlantIconBitmap.isMutable());
				Bitmap newPlantImage = BitmapManager.paintPlant(selectedPlantIconBitmapCopy, selectedPlant.getPotColorSos(), shapeOutlineResource, shapeShadowResource);
				if (sensorBadgeShown) {
					newPlantImage = BitmapManager.drawSensorBadge(selectedPlant, newPlantImage);
				}
				// The view is looked up in the current activity. If it is gone, the painted image
				// is not shown.
				ImageView plantView = (ImageView) ContextManager.getFragmentActivity().findViewById(imageResourceId);
				if (plantView != null) {
					plantView.setImageBitmap(newPlantImage);
				}
			} else if (counter > 0) {
				counter--;
				UpdatePlantImageTask updatePlantImageTask = new UpdatePlantImageTask(imageResourceId, counter, sensorBadgeShown);
				updatePlantImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Loads an icon bitmap from a URL, taken directly or derived from a plant, into
	 * selectedPlantIconBitmap on a background thread.
	 */
	private static class GetIconBitmapTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Only the task of the latest selection may set the icon.
		 */
		private static volatile GetIconBitmapTask latestTask;
		private String url;

		private GetIconBitmapTask(String url) {
			this.url = url;
			latestTask = this;
			PersistentManager.addRunningTask(this);
		}

		private GetIconBitmapTask(Plant plant) {
			url = getPlantIconUrl(plant);
			latestTask = this;
			PersistentManager.addRunningTask(this);
		}

		@Override
		protected Void doInBackground(Void... args) {
			if (!isCancelled()) {
				// Assigns the shared static field from the background thread. Readers poll it, as
				// UpdatePlantImageTask does. An older selection's icon is dropped.
				Bitmap iconBitmap = BitmapManager.getBitmap(url);
				// Example: task A starts for one plant and task B for another. If A finishes last,
				// A is no longer latestTask, so its bitmap is recycled and B's result is kept.
				if (this == latestTask) {
					selectedPlantIconBitmap = iconBitmap;
				} else if (iconBitmap != null) {
					iconBitmap.recycle();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			PersistentManager.removeRunningTask(this);
		}
	}

	/**
	 * Its background step does nothing. It exists so that onPostExecute runs on the UI thread and
	 * posts the callback there.
	 */
	private static class DialogCallBackTask extends AsyncTask<Void, Void, Void> {
		private Runnable callback;

		private DialogCallBackTask(Runnable callback) {
			this.callback = callback;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (callback != null) {
				new Handler().post(callback);
			}
		}
	}

	/**
	 * Builds new grids privately, so the displayed grids stay consistent until the swap in
	 * onPostExecute on the UI thread.
	 */
	private static class PrepareOrLoadGardenTask extends AsyncTask<Void, Void, Void> {
		private Plant[][] plantsPreparing;
		private Bitmap[][] plantImagesPreparing;
		private boolean progressDialogUsed;

		private PrepareOrLoadGardenTask(boolean progressDialogUsed) {
			this.progressDialogUsed = progressDialogUsed;
			PersistentManager.addRunningTask(this);
		}

		@Override
		protected Void doInBackground(Void... args) {
			// Uses the same space count as showGarden: the user's maximum, or 3 when no user is
			// loaded.
			if (!isCancelled()) {
				User currentUser = UserManager.getCurrentUser();
				int spaces;
				if (currentUser == null) {
					spaces = 3;
				} else {
					spaces = currentUser.getMaxSpacesCount();
				}

				plantsPreparing = new Plant[spaces][PersistentManager.MAXIMAL_NUMBER_OF_ADDED_PLANTS];

				plantImagesPreparing = new Bitmap[spaces][PersistentManager.MAXIMAL_NUMBER_OF_ADDED_PLANTS];

				List<Plant> localPlants = PersistentManager.getPlants();
				boolean[][] plantOccupation = new boolean[spaces][PersistentManager.MAXIMAL_NUMBER_OF_ADDED_PLANTS];

				int localPlantsSize;
				if (localPlants == null) {
					localPlantsSize = 0;
				} else {
					localPlantsSize = localPlants.size();
				}
				// Each stored plant's space and display position must lie inside the new grid, or
				// the indexing throws. A later plant in the same cell overwrites an earlier one.
				for (int i = 0; i < localPlantsSize; i++) {
					Plant plant = localPlants.get(i);
					int spaceId = plant.getSpace();
					int displayPosition = plant.getDisplayPosition();
					plantOccupation[spaceId][displayPosition] = true;
					plantsPreparing[spaceId][displayPosition] = plant;
					plantImagesPreparing[spaceId][displayPosition] = preparePlant(plant);
				}

				// The free position is cleared and the occupation flags are replaced with those
				// computed from the stored plants.
				PersistentManager.setFreePosition(-1, -1);
				PersistentManager.setPlantOccupation(plantOccupation);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// The old images are kept until showGarden has put the new bitmaps into the views, and
			// only then recycled, so views are never left holding a recycled bitmap while drawing.
			PersistentManager.removeRunningTask(this);
			Bitmap[][] plantImagesToBeReleased = UserInterfaceManager.plantImages;
			UserInterfaceManager.plants = plantsPreparing;
			UserInterfaceManager.plantImages = plantImagesPreparing;
			UserInterfaceManager.showGarden();
			if (progressDialogUsed) {
				dismissProgressDialogPlants();
			}
			clearPlantImages(plantImagesToBeReleased);
			// Reports the garden condition last, after the new grid is drawn.
			UserInterfaceManager.showGardenIfPrepared(GARDEN_PREPARED_CONDITION);
		}
	}

	/**
	 * The constructor puts the plant into its grid cell at once, on the calling thread. The bitmap
	 * is rendered in the background and applied on the UI thread.
	 */
	private static class RedrawPlantTask extends AsyncTask<Void, Void, Void> {
		private Plant plant;
		private Bitmap plantIconBitmap;

		private RedrawPlantTask(Plant plant) {
			this.plant = plant;
			int spaceId = plant.getSpace();
			int position = plant.getDisplayPosition();
			UserInterfaceManager.plants[spaceId][position] = plant;
			PersistentManager.addRunningTask(this);
		}

		@Override
		protected Void doInBackground(Void... args) {
			if (!isCancelled()) {
				plantIconBitmap = preparePlant(plant);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			int spaceId = plant.getSpace();
			int displayPosition = plant.getDisplayPosition();
			PersistentManager.removeRunningTask(this);
			// If the plant's position is the one being dragged, the rendered bitmap is not stored
			// and the cell keeps its old image.
			if (!isInDraggingProcess || draggingStartPosition != displayPosition) {
				Bitmap oldBitmap = UserInterfaceManager.plantImages[spaceId][displayPosition];
				UserInterfaceManager.plantImages[spaceId][displayPosition] = plantIconBitmap;
				UserInterfaceManager.drawPlant(spaceId, displayPosition);
				// The old bitmap is recycled only after drawPlant has set the new one on the view.
				if (oldBitmap != null && !oldBitmap.isRecycled()) {
					oldBitmap.recycle();
				}
			}
		}
	}

	/**
	 * Indexed by the plant's pot shape, from 0 to 4, and paired by index with shapesShadows.
	 */
	private static final int[] shapesOutlines = {R.drawable.pot_outline_1, R.drawable.pot_outline_2,
			R.drawable.pot_outline_3, R.drawable.pot_outline_4, R.drawable.pot_outline_5};

	private static final int[] shapesShadows = {R.drawable.pot_shadow_1, R.drawable.pot_shadow_2,
			R.drawable.pot_shadow_3, R.drawable.pot_shadow_4, R.drawable.pot_shadow_5};
}
