/*
 * Shows one plant type's description by passing the inflated layout, the plant type and its icon
 * URL to a background task, and keeps only the latest task. On creation it picks the plant type.
 * In library mode, or when no plant is selected, it reads a fixed id from the database; otherwise
 * it uses the selected plant's family id with the persistent store. onDestroy releases the task
 * and clears the photo and the four color/month layouts.
 */
package com.dratevex.mobile.android.UI.PlantLibrary;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.Model.PlantType;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.Tasks.UpdatePlantTypeDescriptionViewsTask;

/**
 * This fragment will manage the updating of the plant type description views
 */
public class PlantTypeDescriptionFragment extends Fragment {

	// The plant type id from which the first description will be shown
	private static final int INITIAL_PLANT_TYPE_ID = 29;

	private boolean isLibrary;
	private View fragmentView;
	/**
	 * Holds the most recently started task, or null until updateView first runs with a non-null
	 * plant type.
	 */
	UpdatePlantTypeDescriptionViewsTask updateViewsTask;

	/**
	 * Empty constructor
	 */
	public PlantTypeDescriptionFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// getArguments() must be set before this point, since it is dereferenced without a null
		// check.
		this.fragmentView = inflater.inflate(
				R.layout.plant_type_description_layout, container, false);
		// Check if this is the library
		this.isLibrary = this.getArguments().getBoolean("isLibrary");

		// Used to do something relevant already in onCreate
		Plant currentPlant = UserInterfaceManager.getSelectedPlant();

		if (this.isLibrary || currentPlant == null) {
			PlantType plantType = DatabaseManager
					.getPlantType(INITIAL_PLANT_TYPE_ID);
			// A plant type that is not found gives a null URL here, and updateView then does
			// nothing, so the layout is shown unfilled.
			String iconUrl = (plantType == null) ? null : plantType
					.getPlantTypeIcon().getIconUrl();
			this.updateView(null, plantType, iconUrl);
		} else {
			// The selected plant's family id serves as the plant type key.
			PlantType plantType = PersistentManager.getPlantType(currentPlant
					.getPlantTypeFamilyId());
			String iconUrl = (plantType == null) ? null : plantType
					.getPlantTypeIcon().getIconUrl();
			this.updateView(null, plantType, iconUrl);
		}
		return this.fragmentView;
	}

	@Override
	public void onDestroy() {
		if (this.updateViewsTask != null) {
			this.updateViewsTask.releaseResources();
		}

        // fragmentView is null if onCreateView never ran, so the cleanup is skipped.
        if (this.fragmentView != null) {
        	ImageView imageView = (ImageView) this.fragmentView.findViewById(R.id.photoImageView);
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }

            UserInterfaceManager.releaseTextViewsFromLayout(this.fragmentView, R.id.bloomColorsScrollLinearLayout);
            UserInterfaceManager.releaseTextViewsFromLayout(this.fragmentView, R.id.leafColorsScrollLinearLayout);
            UserInterfaceManager.releaseTextViewsFromLayout(this.fragmentView, R.id.fruitColorsScrollLinearLayout);
            UserInterfaceManager.releaseTextViewsFromLayout(this.fragmentView, R.id.anthesisMonthsScrollLinearLayout);
        }

		super.onDestroy();
	}

	/*
	 * Update the view with the right plant type and optionally the corresponding
	 * list view item
	 */
	public void updateView(View listItemViewNew, PlantType plantType,
						   String plantTypeIconUrl) {

		if (plantType != null) {
			// The previous task is released before a new one is created for the same fragmentView.
			if (this.updateViewsTask != null) {
				this.updateViewsTask.releaseResourcesNow();
			}

			this.updateViewsTask = new UpdatePlantTypeDescriptionViewsTask(
					fragmentView, plantType, listItemViewNew, plantTypeIconUrl,
					this.isLibrary);
			// The thread pool executor lets this task run alongside other AsyncTasks instead of
			// waiting in the default serial queue.
			this.updateViewsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
};
