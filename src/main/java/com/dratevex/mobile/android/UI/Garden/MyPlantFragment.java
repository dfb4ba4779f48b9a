/*
 * Shows one garden space as nine plant slots, sets its top and bottom background by space index,
 * and wires every slot to shared touch, click and long-click listeners once the first layout pass
 * has run. The touch listener records where a slot was pressed. The click and long-click listeners
 * use that point and the measured row overlap to hand the event to the slot three positions on,
 * which covers part of the pressed slot. The selected plant, the slot showing the add marker and
 * the dragging flag live in UserInterfaceManager, so this fragment reads them before acting and
 * writes them back on each change.
 */
package com.dratevex.mobile.android.UI.Garden;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.PushNotificationManager;
import com.dratevex.mobile.android.Managers.ScalingGardenManager;
import com.dratevex.mobile.android.Managers.TabManager;
import com.dratevex.mobile.android.Managers.TimeTransitionManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.R;
import com.wnafee.vector.compat.ResourcesCompat;

import java.util.HashMap;
import java.util.Map;

public class MyPlantFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; every view lookup here goes through it, and
     * getFragmentView hands it out.
     */
    private FrameLayout frameLayout;
    /**
     * All plants resources in the garden fragment are read from this array
     */
    private static final int[] plantResources = {
            R.id.gardenPlant0,
            R.id.gardenPlant1,
            R.id.gardenPlant2,
            R.id.gardenPlant3,
            R.id.gardenPlant4,
            R.id.gardenPlant5,
            R.id.gardenPlant6,
            R.id.gardenPlant7,
            R.id.gardenPlant8
    };
    /**
     * Height in pixels of the band at the top of a slot in positions 0–2 that is treated as
     * belonging to the slot at position+3. It is measured after layout as plant3 bottom minus
     * plant0 top, and stays 0 until then.
     */
    private int overlapRangeBottomRow;
    /**
     * Same band for positions 3–5, measured as plant6 bottom minus plant3 top; positions 6–8 have
     * no band.
     */
    private int overlapRangeMiddleRow;
    /**
     * addPosition decide on which position a + plant will show (value between 0 and 8)
     */
    private int addPosition = -1;
    /**
     * plantsPositionsMap binds ImageView the plant position identifier (value between 0 and 8)
     */
    private Map<ImageView, Integer> plantsPositionsMap = new HashMap<>();
    /**
     * spaceId contains the index of the space shown by this fragment (0, 1 or 2)
     */
    private int spaceId;
    /**
     * touchCoordinateX, touchCoordinateY is used to mark the position on which a plant is hold down
     */
    private int touchCoordinateX, touchCoordinateY;
    /**
     * overlay shown when clicking on a plant
     */
    private RelativeLayout plantOverlay;
    /**
     * Highlight image shown together with the overlay and placed next to it by
     * ScalingGardenManager.
     */
    private ImageView highlighting;
    private TextView plantNameTextView;
    /**
     * Glow on the overlay, made visible only when the selected plant has a pending calibration
     * step or a care need the user gets notified about.
     */
    private ImageView glowImage;
    /**
     * Set back to false on each initialize call, so every newly created view is scaled and wired
     * again in the posted runnable.
     */
    private boolean viewsInitialized;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frameLayout = (FrameLayout) inflater.inflate(R.layout.my_plant_layout_repository, container, false);

        // Requires a "spaceNumber" argument; PlantRepositoriesFragment sets it from 0 to the
        // number of spaces minus one.
        spaceId = getArguments().getInt("spaceNumber");
        User currentUser = UserManager.getCurrentUser();
        // Without a current user, one space is assumed, which hides the space indicator in
        // initialize.
        int numberOfSpaces = currentUser == null ? 1 : currentUser.getMaxSpacesCount();

        Pair<Integer, Integer> background = new Pair<>(null, null);
        // Each space index picks its own background pair: first is the top image, second the
        // bottom image.
        switch (spaceId){
            case 0: background = UserInterfaceManager.getPlantBackgroundOne();
                break;
            case 1: background = UserInterfaceManager.getPlantBackgroundTwo();
                break;
            case 2: background = UserInterfaceManager.getPlantBackgroundThree();
                break;
        }
        ((ImageView)frameLayout.findViewById(R.id.garden_background_top))
                .setImageDrawable(ResourcesCompat.getDrawable(getActivity(), background.first));
        ((ImageView)frameLayout.findViewById(R.id.garden_background_bottom))
                .setImageDrawable(ResourcesCompat.getDrawable(getActivity(), background.second));

        initialize(numberOfSpaces);
        // The transition runs only for spaces TimeTransitionManager marks, and only after
        // initialize has set up the view.
        if(TimeTransitionManager.isTimeTransition(spaceId)) {
            TimeTransitionManager.startTransition(frameLayout, spaceId);
        }
        return frameLayout;
    }

    @Override
    public void onDestroy() {
        // Frees transition resources tied to this fragment's view before the fragment goes away.
        TimeTransitionManager.releaseResources(frameLayout);
        super.onDestroy();
    }

    public FrameLayout getFragmentView(){
        return frameLayout;
    }

    /**
     * hides the overlay and the add button when the garden is touched
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // While a plant is being dragged, touches leave the overlay and the + marker as they
            // are; returning false lets the touch go on to normal handling.
            if(!UserInterfaceManager.isInDraggingProcess())
                hideClickViews();
            return false;
        }
    };

    /**
     * click on plant shows a + so one can select a new plant
     * or shows the overlay of the plant
     * if the touch lies in the overlapping range, the click is forwarded to the plant at position + 3
     * @param v ImageView of the plant
     */
    private View.OnClickListener plantClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!UserInterfaceManager.isInDraggingProcess()) {
                int position = plantsPositionsMap.get(v);
                // Uses the point stored by touchPlantListener, which runs before the click.
                boolean eventShouldBeForwarded = checkPlantOverlapping(position);

                if (eventShouldBeForwarded) {
                    // The forwarded performClick re-enters this listener with the same stored
                    // touch point, so the overlap check is repeated for the new slot, and a click
                    // can move on again from slot 3 to slot 6.
                    invokeClickEvent(position + 3);
                } else {
                    // These three values are read first because hideClickViews clears the
                    // selection, hides the overlay and sets addPosition to -1.
                    int currentAddPosition = addPosition;
                    Plant previousSelectedPlant = UserInterfaceManager.getSelectedPlant();
                    boolean isOverlayVisible = plantOverlay.getVisibility() == View.VISIBLE;
                    hideClickViews();
                    ImageView imageView = (ImageView) v;
                    Plant plant = UserInterfaceManager.getPlantAtPosition(position, spaceId);

                    // Stored even when null, so clicking an empty slot leaves nothing selected.
                    UserInterfaceManager.setSelectedPlant(plant);

                    if (plant == null) {
                        // A second click on the slot that already shows the + opens the library
                        // for that free slot; a click on another empty slot moves the + there.
                        // Example: + at 4, click on 4 opens the library; click on 2 draws the + at
                        // 2, since hideClickViews already cleared 4.
                        if (position == currentAddPosition) {
                            PersistentManager.setFreePosition(position, spaceId);

                            TabManager.showLibraryTab();
                        } else {
                            imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.myplants_add_button));
                            addPosition = position;
                            // Published with the space index, so a rebuilt fragment for the same
                            // space can restore addPosition in initialize.
                            UserInterfaceManager.setAddPosition(new Pair<>(spaceId, addPosition));
                        }
                    } else {
                        // Clicking the plant whose overlay is open acts as a toggle:
                        // hideClickViews has already closed the overlay, and the selection is
                        // cleared again.
                        boolean isSelected = previousSelectedPlant == plant && isOverlayVisible;

                        if(isSelected){
                            UserInterfaceManager.setSelectedPlant(null);
                        }else {
                            plantOverlay.setVisibility(View.VISIBLE);
                            highlighting.setVisibility(View.VISIBLE);
                            ScalingGardenManager.setOverlayPosition(imageView, plantOverlay, highlighting);
                            plantNameTextView.setText(plant.getName());
                            int[] coordinatesMyPlantFragment = new int[2];
                            int[] coordinatesTextView = new int[2];
                            frameLayout.getLocationOnScreen(coordinatesMyPlantFragment);
                            plantNameTextView.getLocationOnScreen(coordinatesTextView);

                            User currentUser = UserManager.getCurrentUser();
                            // Glow when a calibration check or start is pending and the plant's
                            // smart-device check is false, or when a water, mist, fertilizer,
                            // temperature or light need is due and the user has that task's
                            // notification on.
                            if ((plant.needsCalibrationCheck() && !plant.isHasSmartDeviceAssociatedCheck()) ||
                                    (plant.needsCalibrationStart() && !plant.isHasSmartDeviceAssociatedCheck()) ||
                                    (plant.needsWater() && currentUser.isNotificationTaskWaterOnCheck()) ||
                                    (plant.needsMist() && currentUser.isNotificationTaskMistOnCheck()) ||
                                    (plant.needsFertilizer() && currentUser.isNotificationTaskFertilizerOnCheck()) ||
                                    (plant.needsTemperature() && currentUser.isNotificationTaskTemperatureOnCheck()) ||
                                    (plant.needsLight() && currentUser.isNotificationTaskLightOnCheck())) {
                                glowImage.setVisibility(View.VISIBLE);
                            } else {
                                glowImage.setVisibility(View.GONE);
                            }

                            UserInterfaceManager.setSelectedPlantIconBitmap(spaceId, plant.getDisplayPosition());
                        }
                    }
                }
            }
        }
    };
    /**
     * touchPlantListener does not consume touch event
     * it stores measured touch position
     * this position is needed to check overlapping events as well as to identify touched plant in the drag&drop case
     */
    private View.OnTouchListener touchPlantListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Adds the view's left and top to the view-local event point, giving a point in the
            // parent layout. That is the same frame as the getTop used by checkPlantOverlapping.
            // Returning false lets the click and long click still fire afterwards.
            touchCoordinateX = v.getLeft() + (int) event.getX();
            touchCoordinateY = v.getTop() + (int) event.getY();
            return false;
        }
    };

    /**
     * if a plant at the overlapping position exists it forwards the long click event
     * also calls up the drag&drop process
     * @param v ImageView of the plant clicked on
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if(!UserInterfaceManager.isInDraggingProcess()) {
                int position = plantsPositionsMap.get(v);
                boolean eventShouldBeForwarded = checkPlantOverlapping(position);

                // Unlike a click, a long click is forwarded only when the covering slot holds a
                // plant. A long press in the top band of a plant that sits below an empty slot
                // therefore still drags the pressed plant.
                if(eventShouldBeForwarded && UserInterfaceManager.getPlantAtPosition(position + 3, spaceId) != null){
                    invokeLongClickEvent(position + 3);
                }else {
                    Plant plant = UserInterfaceManager.getPlantAtPosition(position, spaceId);

                    if(plant != null){
                        // Any visible + is cleared and reset to -1 before dragging starts.
                        if(addPosition != -1) {
                            ImageView imageView = (ImageView)frameLayout.findViewById(plantResources[addPosition]);
                            imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.transparent_image));

                            addPosition = -1;
                            UserInterfaceManager.setAddPosition(new Pair<>(spaceId, addPosition));
                        }

                        GardenFrameLayout gardenFrameLayout = (GardenFrameLayout)ContextManager.getFragmentActivity().findViewById(R.id.gardenFrameLayout);
                        // Dragging starts from the recorded touch point, in the parent layout's
                        // coordinates, with the pressed slot's position.
                        gardenFrameLayout.startDragging(spaceId, touchCoordinateX, touchCoordinateY, position);

                        hideClickViews();
                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    }
                }
            }
            return false;
        }
    };

    private View.OnClickListener sensorButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Relies on a selected plant; the plant click sets it before showing the overlay that
            // holds this button.
            UserInterfaceManager.replaceCurrentFragment(GardenSensorFragment.class.getName(), UserInterfaceManager.getSelectedPlant().getName());
        }
    };

    private View.OnClickListener careButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The care view opens at its first row.
            UserInterfaceManager.setCareRowNumber(0);
            UserInterfaceManager.replaceCurrentFragment(GardenCareFragment.class.getName(), UserInterfaceManager.getSelectedPlant().getName());
        }
    };

    private View.OnClickListener infoButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UserInterfaceManager.replaceCurrentFragment(GardenInfoFragment.class.getName(), UserInterfaceManager.getSelectedPlant().getName());
        }
    };

    /**
     * Sets up the listeners, the overlay views and the space indicator right away. View scaling,
     * slot wiring and the overlap measurements are deferred to runnables posted to the view queue,
     * so they run after layout.
     */
    private void initialize(int numberOfSpaces){
        frameLayout.setOnTouchListener(touchListener);

        // Stores the activity in ContextManager; the long-click listener later looks up
        // GardenFrameLayout through it.
        ContextManager.setFragmentActivity(getActivity());
        viewsInitialized = false;

        plantOverlay = (RelativeLayout) frameLayout.findViewById(R.id.gardenPlantOverlay);
        highlighting = (ImageView) frameLayout.findViewById(R.id.gardenPlantHighlighted);
        Button sensorButton = (Button) plantOverlay.findViewById(R.id.gardenPlantSensorButton);
        Button careButton = (Button) plantOverlay.findViewById(R.id.gardenPlantCareButton);
        Button infoButton = (Button) plantOverlay.findViewById(R.id.gardenPlantInfoButton);
        glowImage = (ImageView) plantOverlay.findViewById(R.id.buttonGlowCare);
        plantNameTextView = (TextView) plantOverlay.findViewById(R.id.gardenPlantNameText);

        TextView spaceIndicator = (TextView)frameLayout.findViewById(R.id.spaceIndicator);
        FrameLayout spaceIndicatorFrameLayout = (FrameLayout)frameLayout.findViewById(R.id.spaceIndicatorLayout);

        sensorButton.setOnClickListener(sensorButtonClickListener);
        careButton.setOnClickListener(careButtonClickListener);
        infoButton.setOnClickListener(infoButtonClickListener);

        // Example: with 3 spaces and spaceId 1, the indicator reads "2".
        if(numberOfSpaces > 1) {
            spaceIndicatorFrameLayout.setVisibility(View.VISIBLE);
            spaceIndicator.setText("" + (spaceId+1));
        }else{
            spaceIndicatorFrameLayout.setVisibility(View.GONE);
        }

        // Takes the stored marker slot only when the stored pair belongs to this space; otherwise
        // -1, meaning no marker.
        addPosition = UserInterfaceManager.getAddPosition().first == spaceId ? UserInterfaceManager.getAddPosition().second : -1;

        // isAdded guards against the fragment being detached by the time the runnable runs. Slot
        // listeners and the position map exist only after initializeViews has run here.
        frameLayout.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    if (!viewsInitialized)
                        initializeViews();

                    UserInterfaceManager.showGarden();

                    PushNotificationManager.processPushNotification();
                }
            }
        });

        final ImageView plant0 = (ImageView)frameLayout.findViewById(plantResources[0]);
        final ImageView plant3 = (ImageView)frameLayout.findViewById(plantResources[3]);
        final ImageView plant6 = (ImageView)frameLayout.findViewById(plantResources[6]);

        // Nested posts delay reading getTop/getBottom until layout is done. Until then both ranges
        // are 0, so no click or long click is forwarded. Example: plant0 top 40 and plant3 bottom
        // 190 give overlapRangeBottomRow 150.
        plant3.post(new Runnable() {
            @Override
            public void run() {
                plant0.post(new Runnable() {
                    @Override
                    public void run() {
                        overlapRangeBottomRow = plant3.getBottom() - plant0.getTop();
                    }
                });
                plant0.post(new Runnable() {
                    @Override
                    public void run() {
                        overlapRangeMiddleRow = plant6.getBottom() - plant3.getTop();
                    }
                });
            }
        });
    }

    private void initializeViews(){
        // ScalingGardenManager is set up from the bottom background before the garden components
        // are scaled and the slots placed.
        ScalingGardenManager.initialize(frameLayout.findViewById(R.id.garden_background_bottom));
        initializeGardenViews();

        ImageView trashView = (ImageView)frameLayout.findViewById(R.id.trashView);
        trashView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.myplants_trash));

        viewsInitialized = true;
    }

    /**
     * initialization of plant views
     */
    private void initializeGardenViews(){
        ScalingGardenManager.scaleGardenComponents(frameLayout);

        // position all plant views and attach their listeners
        for(int position = 0; position < 9; position++){
            // Each slot gets the same three listeners; the map is how they learn which position
            // was touched.
            ImageView plantImage = (ImageView)frameLayout.findViewById(plantResources[position]);
            ScalingGardenManager.positionPlant(position, plantImage);

            plantImage.setOnLongClickListener(longClickListener);
            plantImage.setOnClickListener(plantClickListener);
            plantImage.setOnTouchListener(touchPlantListener);

            plantsPositionsMap.put(plantImage, position);
        }
    }

    /**
     * checks if the touch lies in the range covered by the plant at position+3 AKA at the overlapping position in the local coordinate system of the bounds of position plant
     * @param position position between 0 and 8
     * @return true if the touch lies in the overlapping range
     */
    private boolean checkPlantOverlapping(int position){
        ImageView plantView = (ImageView)frameLayout.findViewById(plantResources[position]);
        // Turns the stored parent-frame Y into a Y relative to the top of the pressed slot.
        int y = touchCoordinateY - plantView.getTop();

        boolean overlapping = false;

        // the bottom row has no plants in front of it
        if (position < 3) {
            // Example: range 150, plant0 top 40, touch at parent Y 120 gives y 80, which is below
            // 150, so the click goes to slot 3.
            overlapping = y < overlapRangeBottomRow;
        } else if (position < 6) {
            overlapping = y < overlapRangeMiddleRow;
        }

        return overlapping;
    }

    /**
     * calls performClick() method of the plant at position
     * @param position position on which to make a click
     */
    private void invokeClickEvent(int position){
        // Positions outside 0–8 are ignored.
        if(position >= 0 && position < plantResources.length) {
            ImageView plantView = (ImageView) frameLayout.findViewById(plantResources[position]);
            plantView.performClick();
        }
    }

    /**
     * calls performLongClick() method of the plant at position
     * @param position position on which to make a long click
     */
    private void invokeLongClickEvent(int position){
        if(position >= 0 && position < plantResources.length) {
            ImageView plantView = (ImageView) frameLayout.findViewById(plantResources[position]);
            plantView.performLongClick();
        }
    }

    /**
     * hide shown views: overlay and plus (add button) for selecting a plant
     */
    private void hideClickViews(){
        // Clears the shared selection first, so button listeners and page changes see nothing
        // selected.
        UserInterfaceManager.setSelectedPlant(null);

        hidePlantOverlay();
        // Puts the transparent image back on the marker slot and publishes -1 for this space.
        if(addPosition != -1) {
            ImageView imageView = (ImageView)frameLayout.findViewById(plantResources[addPosition]);
            imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.transparent_image));
            addPosition = -1;
            UserInterfaceManager.setAddPosition(new Pair<>(spaceId, addPosition));
        }
    }

    /**
     * Public and null-checked because PlantRepositoriesFragment calls it on every page on a page
     * change, including pages whose view may not have been created yet.
     */
    public void hidePlantOverlay(){
        if(plantOverlay != null)
            plantOverlay.setVisibility(View.GONE);
        if(highlighting != null)
            highlighting.setVisibility(View.GONE);
    }

    /**
     * Returns the shared array itself; the index is the slot position 0–8.
     */
    public static int[] getPlantResources(){
        return plantResources;
    }
}
