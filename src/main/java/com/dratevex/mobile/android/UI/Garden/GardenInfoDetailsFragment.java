/*
 * Shows and edits the selected garden plant: its name, location, note, first photo, and pot shape
 * and color, all read from UserInterfaceManager's selected plant. updateView fills the inflated
 * layout and attaches the listeners, so onCreateView must set view before it runs. Each edit
 * becomes a Transaction handed to PersistentManager.updateChange, and name, shape and color edits
 * also redraw the plant without persisting again. A background AddShapeAndColorForPotTask fills
 * the pot chooser rows and reports picks through selectionListener, while isChangingPot tracks
 * whether that chooser or the note and recalibration views are showing.
 */
package com.dratevex.mobile.android.UI.Garden;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratevex.mobile.android.Managers.BitmapManager;
import com.dratevex.mobile.android.Managers.FragmentInstantiationManager;
import com.dratevex.mobile.android.Managers.KeyboardManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.Model.PlantPhoto;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.Tasks.AddShapeAndColorForPotTask;
import com.dratevex.mobile.android.Transaction.PlantLocationChangeTransaction;
import com.dratevex.mobile.android.Transaction.PlantNameChangeTransaction;
import com.dratevex.mobile.android.Transaction.PlantNoteChangeTransaction;
import com.dratevex.mobile.android.Transaction.PlantPotColorChangeTransaction;
import com.dratevex.mobile.android.Transaction.PlantPotShapeChangeTransaction;
import com.dratevex.mobile.android.Transaction.Transaction;
import com.dratevex.mobile.android.UI.PlantLibrary.IconLoader;

/**
 * This class inflates the details for the selected plant in the garden.
 *
 */
public class GardenInfoDetailsFragment extends Fragment {

    /**
     * Root of the inflated layout, set in onCreateView; every view lookup here goes through it, so
     * updateView, showPhoto and the listeners need it to be non-null.
     */
    private View                       view;

    /**
     * True while the pot chooser is visible in place of the note and recalibration views;
     * updateView resets it to false and changingPotClickListener flips it.
     */
    private boolean                    isChangingPot;

    /**
     * Latest chooser task; updateView releases the old one before creating a new one, and
     * onDestroy releases whichever remains.
     */
    private AddShapeAndColorForPotTask addShapeAndColorForPotTask;

    // class used by the list of choosing shapes and colors
    private AddShapeAndColorForPotTask.ColorAndShapeOfPotSelectionListener selectionListener = new AddShapeAndColorForPotTask.ColorAndShapeOfPotSelectionListener() {

        // Persists the new shape index first, then redraws the plant from its updated state; with
        // no selected plant the pick is dropped.
        @Override
        public void onPotShapeIndexSelected(int potShapeIndex) {
            Plant plant = UserInterfaceManager.getSelectedPlant();
            if (plant != null) {
                Transaction transaction = new PlantPotShapeChangeTransaction(plant, potShapeIndex);
                PersistentManager.updateChange(transaction);
                UserInterfaceManager.redrawPlantNotPersistent(plant);
            }
        }

        @Override
        public int getColor() {
            // Returns 0 when no plant is selected, otherwise the plant's stored pot color.
            Plant plant = UserInterfaceManager.getSelectedPlant();
            return plant == null ? 0 : plant.getPotColorSos();
        }

        @Override
        public int getShapeShadowResource() {
            Plant plant = UserInterfaceManager.getSelectedPlant();
            if (plant == null) {
                return 0;
            } else {
                // The plant's shape index picks the drawable, so shape index 2 returns
                // shapesShadows[2]; the index must lie inside the array.
                int[] shapesShadows = UserInterfaceManager.getShapesShadows();
                return shapesShadows[plant.getPotShapeSos()];
            }
        }

        @Override
        public int getShapeOutlineResource() {
            Plant plant = UserInterfaceManager.getSelectedPlant();
            if (plant == null) {
                return 0;
            } else {
                // Same lookup as the shadow, indexing the outline array by the plant's pot shape.
                int[] shapesOutlines = UserInterfaceManager.getShapesOutlines();
                return shapesOutlines[plant.getPotShapeSos()];
            }
        }

        @Override
        public void onColorResourceSelected(int colorResource) {
            // ignore this
        }

        @Override
        public void onColorSelected(int color) {
            // Mirrors onPotShapeIndexSelected: the color is stored through a transaction, then the
            // plant is redrawn.
            Plant plant = UserInterfaceManager.getSelectedPlant();
            if (plant != null) {
                Transaction transaction = new PlantPotColorChangeTransaction(plant, color);
                PersistentManager.updateChange(transaction);
                UserInterfaceManager.redrawPlantNotPersistent(plant);
            }
        }

        @Override
        public void onShapeShadowResourceSelected(int resourceId) {
            // ignore this
        }

        @Override
        public void onShapeOutlineResourceSelected(int resourceId) {
            // ignore this
        }
    };

    // click listener to change the tab, for example if user clicks on tabs inside the plant info
    private View.OnClickListener tabChangeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            UserInterfaceManager.selectGardenInfoDescriptionPage();
        }
    };

    // focus change of names, if it loses focus setting the new name of the plant in the garden
    private View.OnFocusChangeListener plantNameFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The field turns white while being edited and transparent otherwise; only losing
            // focus commits the text.
            if (hasFocus) {
                v.setBackgroundColor(Color.WHITE);
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
                EditText nameTextView = (EditText) v;
                String newPlantName = nameTextView.getText().toString();
                Plant selectedPlant = UserInterfaceManager.getSelectedPlant();
                // Unchanged text or no selected plant does nothing; renaming "Fern" to "Fern 2"
                // persists the new name and renames the plant at its space without another write.
                if (selectedPlant != null && !newPlantName.equals(selectedPlant.getName())) {
                    Transaction transaction = new PlantNameChangeTransaction(selectedPlant, newPlantName);
                    PersistentManager.updateChange(transaction);
                    UserInterfaceManager.renamePlantNotPersistent(newPlantName, selectedPlant.getSpace());
                }
            }
        }
    };

    // focus change of locations, if it loses focus setting the new location for the selected plant
    private View.OnFocusChangeListener plantLocationFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                v.setBackgroundColor(Color.WHITE);
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
                EditText locationTextView = (EditText) v;
                String locationName = locationTextView.getText().toString();
                Plant selectedPlant = UserInterfaceManager.getSelectedPlant();
                // A location edit is persisted only when it differs from the stored one; unlike
                // the name, nothing is redrawn.
                if (selectedPlant != null && !locationName.equals(selectedPlant.getLocationName())) {
                    Transaction transaction = new PlantLocationChangeTransaction(selectedPlant, locationName);
                    PersistentManager.updateChange(transaction);
                }
            }
        }
    };

    // focus change of notes, if it loses focus setting the new notes for the selected plant
    private View.OnFocusChangeListener plantNoteFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                Resources res = getResources();
                EditText noteTextView = (EditText) v;
                // On focus the placeholder note text is cleared so the user types into an empty
                // field; a real note is kept as it is.
                if (noteTextView.getText().toString().equals(res.getString(R.string.info_add_note))) {
                    noteTextView.setText("");
                }
            } else {
                EditText noteTextView = (EditText) v;
                String noteText = noteTextView.getText().toString();
                Plant selectedPlant = UserInterfaceManager.getSelectedPlant();
                // Commits the note only when it differs from the stored one.
                if (selectedPlant != null && !noteText.equals(selectedPlant.getNote())) {
                    Transaction transaction = new PlantNoteChangeTransaction(selectedPlant, noteText);
                    PersistentManager.updateChange(transaction);
                }
            }
        }
    };

    // starts the recalibration and switches to the care page
    private View.OnClickListener recalibrationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Plant plant = UserInterfaceManager.getSelectedPlant();
            // Both calibration flags are set on the plant before the screen switches to the garden
            // care fragment, titled with the plant's name, with care row 0 selected.
            plant.setVdmCalibrationInProgress(true);
            plant.setVdmCalibrationStartPending(true);
            FragmentInstantiationManager.releaseFragment();
            UserInterfaceManager.replaceCurrentFragment(GardenCareFragment.class.getName(), UserInterfaceManager.getSelectedPlant().getName());
            UserInterfaceManager.setCareRowNumber(0);
            UserInterfaceManager.notifyGardenCareDetailsFragment();
            UserInterfaceManager.selectGardenCareDetailsPage();
        }
    };

    // click listener to change pot properties
    private View.OnClickListener changingPotClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves both the plant image and the change-pot text, toggling between
            // the pot chooser and the note views.
            LinearLayout changingPotLayout = (LinearLayout) view.findViewById(R.id.infoChangePotLayout);
            if (isChangingPot) {
                changingPotLayout.setVisibility(View.GONE);
                setVisibilityOfNoteViews(View.VISIBLE);

            } else {
                // Opening the chooser first hides any keyboard, because the note field it may
                // belong to is about to be hidden.
                KeyboardManager.hideAllKeyboards();
                setVisibilityOfNoteViews(View.GONE);
                changingPotLayout.setVisibility(View.VISIBLE);
            }
            // Flips after the views change, so the next click takes the other branch.
            isChangingPot = !isChangingPot;
        }
    };
    
    
    private View.OnClickListener changingPhotoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Asks the system chooser for any image; the result goes to the activity, tagged with
            // PersistentManager.REQUEST_CODE_SELECT_PICTURE, not to this fragment.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            getActivity().startActivityForResult(Intent.createChooser(intent, "Select Picture"), PersistentManager.REQUEST_CODE_SELECT_PICTURE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.garden_info_details_layout, container, false);
        view.findViewById(R.id.actionBarStub).setBackgroundResource(R.drawable.banner_info);
        // Fills the fields right away, relying on the view field set two lines above.
        updateView();
        return view;
    }

    @Override
    public void onDestroy() {
        // The task exists only after updateView has run with a selected plant, hence the null
        // check.
        if (addShapeAndColorForPotTask != null) {
            addShapeAndColorForPotTask.releaseResources();
        }
        super.onDestroy();
    }

    /**
     * Renders the view
     */
    public void updateView() {
        // With no selected plant nothing is rendered, and the fields keep whatever they showed
        // before.
        Plant selectedPlant = UserInterfaceManager.getSelectedPlant();
        if (selectedPlant != null) {
            Resources res = getResources();

            // Every render starts with the chooser closed and the note views visible, matching
            // isChangingPot being set to false below.
            LinearLayout changingPotLayout = (LinearLayout) view.findViewById(R.id.infoChangePotLayout);
            changingPotLayout.setVisibility(View.GONE);
            setVisibilityOfNoteViews(View.VISIBLE);

            isChangingPot = false;
            EditText plantNameEditText = (EditText) view.findViewById(R.id.infoPlantNameEditText);
            EditText plantLocationEditText = (EditText) view.findViewById(R.id.infoPlantLocationEditText);
            EditText noteEditText = (EditText) view.findViewById(R.id.infoNoteEditText);
            ImageView plantView = (ImageView) view.findViewById(R.id.infoPlantImage);
            ImageView photoView = (ImageView) view.findViewById(R.id.infoPhotoImage);
            ImageView recalibrationView = (ImageView) view.findViewById(R.id.infoRecalibrationIcon);
            TextView  infoChangePotText = (TextView) view.findViewById(R.id.infoChangePotText);

            TextView plantInfoTab = (TextView) view.findViewById(R.id.plantInfoTab);

            plantNameEditText.setText(selectedPlant.getName());
            plantLocationEditText.setText(selectedPlant.getLocationName());
            String note = selectedPlant.getNote();
            // A null or empty note shows the placeholder string, which the note focus listener
            // recognizes and clears.
            if (note != null && !note.equals("")) {
                noteEditText.setText(note);
            } else {
                noteEditText.setText(res.getString(R.string.info_add_note));
            }

            // set the plant icon
            UserInterfaceManager.updatePlantImageView(R.id.infoPlantImage, false);

            // first photo of the plant
            PlantPhoto[] plantPhotos = selectedPlant.getPlantPhotos();
            // Only the first photo is shown, and IconLoader falls back to the no-photo drawable;
            // an empty or missing photo array uses that drawable directly.
            if (plantPhotos != null && plantPhotos.length > 0) {
                String photoPath = plantPhotos[0].getDataUrl();
                IconLoader.displayPhoto(getActivity(), photoPath, photoView, R.drawable.plantdetail_nophoto);
            } else {
                photoView.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.plantdetail_nophoto));
            }

            // set fields edit text or change the visibility
            plantNameEditText.setOnFocusChangeListener(plantNameFocusChangeListener);
            // Each render sets the same listener objects again, replacing any set before.
            plantLocationEditText.setOnFocusChangeListener(plantLocationFocusChangeListener);
            noteEditText.setOnFocusChangeListener(plantNoteFocusChangeListener);
            recalibrationView.setOnClickListener(recalibrationClickListener);
            plantView.setOnClickListener(changingPotClickListener);
            infoChangePotText.setOnClickListener(changingPotClickListener);
            plantInfoTab.setOnClickListener(tabChangeClickListener);
            photoView.setOnClickListener(changingPhotoClickListener);

            // set linear layouts of shapes or colors
            if (addShapeAndColorForPotTask != null) {
                // The previous task is released immediately before a new one is built, so only one
                // task fills the chooser rows.
                addShapeAndColorForPotTask.releaseResourcesNow();
            }

            addShapeAndColorForPotTask = new AddShapeAndColorForPotTask(view, selectionListener, plantView,
                    R.id.infoPlantChooseColorLinearLayout, R.id.infoPlantChooseShapeLinearLayout);
            // Runs on the thread pool executor so it does not wait behind other AsyncTasks on the
            // default serial executor.
            addShapeAndColorForPotTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    /**
     * Decodes the file through BitmapManager, using the photo view's current height as the target
     * size, and shows the result.
     */
    public void showPhoto(String filePath) {
        ImageView photoView = (ImageView) view.findViewById(R.id.infoPhotoImage);
        Bitmap image = BitmapManager.createBitmapFromFile(filePath, photoView.getHeight());
        photoView.setImageBitmap(image);
    }

    /**
     * Shows or hides the note field and its divider, plus the recalibration icon, divider and
     * text, as one group; these are the views the pot chooser replaces.
     */
    private void setVisibilityOfNoteViews(int visibility) {
        EditText infoNoteEditText = (EditText) view.findViewById(R.id.infoNoteEditText);
        ImageView horizontalDivider = (ImageView) view.findViewById(R.id.infoNoteEditTextDivider);
        ImageView calibrationImage = (ImageView) view.findViewById(R.id.infoRecalibrationIcon);
        View verticalDivider = view.findViewById(R.id.infoRecalibrationVerticalDivider);
        TextView recalibrationText = (TextView) view.findViewById(R.id.infoRecalibrationText);

        infoNoteEditText.setVisibility(visibility);
        horizontalDivider.setVisibility(visibility);
        calibrationImage.setVisibility(visibility);
        verticalDivider.setVisibility(visibility);
        recalibrationText.setVisibility(visibility);
    }
}
