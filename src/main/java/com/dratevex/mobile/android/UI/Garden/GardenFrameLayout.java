package com.dratevex.mobile.android.UI.Garden;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dratevex.mobile.android.Managers.BitmapManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.EventTrackingManager;
import com.dratevex.mobile.android.Managers.NotificationManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.Transaction.DeletePlantTransaction;
import com.dratevex.mobile.android.Transaction.MovePlantTransaction;
import com.dratevex.mobile.android.Transaction.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GardenFrameLayout extends FrameLayout {

    /**
     * Color for creating an outline for the selected plant image
     */
    private static final int OUTLINE_COLOR = Color.rgb(0xFF, 0xFF, 0xFF);

    /**
     * Alpha value for the outline of the selected plant image
     */
    private static final float OUTLINE_ALPHA = 0.95f;

    /**
     * The position of which plant area the dragged plant is hovering
     */
    private int intersectedPosition = -1;

    /**
     * The rectangles which represent the plant areas of a particular plant repository page
     */
    private Rect[] allDragRectangles = new Rect[9];
    /**
     * The rectangles of this.allDragRectangles which are not used by a plant
     */
    private List<Rect> freeDragRectangles = new ArrayList<>();
    /**
     * Will store the {@link Rect}'s of free areas and map them to the index of the plant-position
     */
    private Map<Rect, Integer> areaPositionMap = new HashMap<>();
    /**
     * Will store the index of the plant position and map it to its view - for color changing on dragging
     */
    private SparseArray<ImageView> positionViewMap = new SparseArray<>();
    /**
     * The width of the image which is dragged over the screen
     */
    private int shadowImageViewWidth;
    /**
     * The height of the image which is dragged over the screen
     */
    private int shadowImageViewHeight;
    /**
     * The image which is actually dragged over the screen
     */
    private ImageView shadowImageView;
    /**
     * The starting position of the dragged plant
     */
    private int startPosition;
    /**
     * The space from which the plant starts
     */
    private int startSpaceId;
    /**
     * The space on which the dragged plant currently hovers
     */
    private int currentSpaceId;
    /**
     * True if the user is dragging a view, false if it is released
     */
    private boolean isDragging;
    /**
     * The rectangle which represents the trash view
     */
    private Rect hitAreaTrashImage;
    /**
     * Handler for the delayed switching of the plant repository page
     */
    private Handler spaceSwitchingHandler;
    /**
     * The information about how margins should be set for the shadow layout during dragging
     */
    private FrameLayout.LayoutParams shadowLayoutParams;
    /**
     * The offset-top of tab navigation
     */
    int offsetTabs;
    /**
     * The trash view of the current plant repository page
     */
    private ImageView currentTrashView;
    /**
     * The bottom margin of the actual plant image.
     * This is important because otherwise this dragged plant image would be on top of the finger
     * and you would not see, which plant area you currently hover over
     */
    private int dragVerticalOffset;
    /**
     * The outline for the drag-selected plant image
     */
    private Bitmap outline;

    /**
     * The maximum margins which keep the dragged plant image inside this layout
     */
    private int maxMarginX;
    private int maxMarginY;

    public GardenFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Is called from onTouchEvent of plantView / drag-selected plant image in plant repositories
     *
     * @param spaceId        The space of the particular plant which is dragged
     * @param positionFingerX The x-position of the dragged plant
     * @param positionFingerY The y-position of the dragged plant
     * @param startPosition  The initial position of the plant which is dragged
     */
    @SuppressLint("RtlHardcoded")
    public void startDragging(int spaceId, int positionFingerX, int positionFingerY, int startPosition) {
        /*
        Determine os-drawn offsets (otherwise the images will jump around while dragging)
         */
        Rect hitAreaFragment = new Rect();
        // Global coordinates include the tab bar above this layout. Its top is kept as offsetTabs
        // to shift between screen and layout coordinates.
        this.getGlobalVisibleRect(hitAreaFragment);
        this.offsetTabs = hitAreaFragment.top;

        /*
        Initialize globals
         */
        this.currentSpaceId = spaceId;
        this.startSpaceId = spaceId;
        this.startPosition = startPosition;
        allDragRectangles = new Rect[9];
        areaPositionMap = new HashMap<>();
        positionViewMap = new SparseArray<>();
        freeDragRectangles = new ArrayList<>();
        /*
        Fill this.allDragRectangles with all plantAreas
         */
        initializePlantAreas();
        /*
        Create a plantArea for the plant which is selected for dragging
         */
        Rect plantArea = initializeFreePlantPositions(startPosition);
        /*
        Find empty plantAreas and add them as freeDragRectangles
         */
        for (int i = 0; i < 9; i++) {
            if (UserInterfaceManager.getPlantAtPosition(i, spaceId) == null) {
                initializeFreePlantPositions(i);
            }
        }
        /*
        Cache trashView from current page
         */
        FrameLayout garden = UserInterfaceManager.getMyPlantsFragmentView(spaceId);
        if (garden != null) {
            currentTrashView = ((ImageView) garden.findViewById(R.id.trashView));
        }
        /*
        Mark dragging process as started
         */
        isDragging = true;
        UserInterfaceManager.setInDraggingProcess(isDragging);
        /*
        Transmit information about start position of plant which is dragged
         */
        UserInterfaceManager.setDraggingStartPosition(startPosition);
        /*
        Initialize the trash hit area and the intersection state
         */
        hitAreaTrashImage = new Rect();
        currentTrashView.getGlobalVisibleRect(hitAreaTrashImage);
        intersectedPosition = -1;
        UserInterfaceManager.setDraggingIntersectionPosition(intersectedPosition);
        dragVerticalOffset = getResources().getDimensionPixelOffset(R.dimen.drag_vertical_offset);

        /*
        Initialize/prepare the dragged plant image
         */
        shadowImageView = ((ImageView) this.findViewById(R.id.gardenPlantShadow));
        shadowImageViewWidth = plantArea.width();
        shadowImageViewHeight = plantArea.height();
        // Largest margins that keep the shadow inside this layout; doDrag clamps to them.
        maxMarginX = this.getWidth() - shadowImageViewWidth;
        maxMarginY = this.getHeight() - shadowImageViewHeight;
        // Copies the existing parameters so only gravity, margins and size are changed.
        shadowLayoutParams = new FrameLayout.LayoutParams(shadowImageView.getLayoutParams());
        shadowLayoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        shadowLayoutParams.leftMargin = plantArea.left;
        // plantArea.bottom is a screen coordinate, so offsetTabs is subtracted to get the gap to
        // this layout's bottom. The drag offset then lifts the image above the finger.
        shadowLayoutParams.bottomMargin = getHeight() - plantArea.bottom - offsetTabs + dragVerticalOffset;
        shadowLayoutParams.width = shadowImageViewWidth;
        shadowLayoutParams.height = shadowImageViewHeight;
        shadowImageView.setLayoutParams(shadowLayoutParams);
        Bitmap flower = UserInterfaceManager.getPlantImageAtPosition(startPosition, spaceId);
        shadowImageView.setImageBitmap(flower);
        /*
        Make the flower semi transparent
         */
        shadowImageView.setAlpha(.4f);
        /*
        Create an outline
         */
        outline = createOutline(flower);
        /*
        Position the dragged plant image with current touch position
         */
        doDrag(positionFingerX, positionFingerY);
    }

    /**
     * Is needed for dragging at a different plantRepository page / space
     *
     * @param spaceId The current space-id on which a plantView is major part of (the center part of) the viewport
     */
    public void continueDragging(int spaceId) {
        if (isDragging) {
            this.currentSpaceId = spaceId;
            areaPositionMap = new HashMap<>();
            positionViewMap = new SparseArray<>();
            freeDragRectangles = new ArrayList<>();
            // allDragRectangles are not measured again, so other pages reuse the screen rectangles
            // taken in startDragging. The start slot counts as free only on the page the plant
            // came from.
            if (spaceId == startSpaceId) {
                initializeFreePlantPositions(startPosition);
            }
            for (int i = 0; i < 9; i++) {
                if (UserInterfaceManager.getPlantAtPosition(i, spaceId) == null) {
                    initializeFreePlantPositions(i);
                }
            }
            FrameLayout garden = UserInterfaceManager.getMyPlantsFragmentView(spaceId);
            if (garden != null) {
                currentTrashView = ((ImageView) garden.findViewById(R.id.trashView));
            }
            /*
            Reset the intersection state
             */
            this.intersectedPosition = -1;
            UserInterfaceManager.setDraggingIntersectionPosition(intersectedPosition);
        }
    }

    /**
     * Will fill the rectangles which represent the plant areas.
     * This is called from {@link GardenFrameLayout#startDragging(int, int, int, int)}
     */
    private void initializePlantAreas() {
        for (int i = 0; i < 9; i++) {
            FrameLayout garden = UserInterfaceManager.getMyPlantsFragmentView(currentSpaceId);
            ImageView plantArea = null;
            if (garden != null) {
                plantArea = (ImageView) garden.findViewById(MyPlantFragment.getPlantResources()[i]);
            }
            // Stops at the first missing area view, leaving later entries of allDragRectangles
            // null.
            if (plantArea == null) {
                break;
            }
            Rect hitAreaPlantImage = new Rect();
            plantArea.getGlobalVisibleRect(hitAreaPlantImage);
            allDragRectangles[i] = hitAreaPlantImage;
        }
    }

    /**
     * Will register the rectangle of the plant area as free and set a drawable for it
     *
     * @param position The index of the plant area
     * @return The rectangle of the plant area
     */
    private Rect initializeFreePlantPositions(int position) {
        // Get the freePlantArea current position
        FrameLayout garden = UserInterfaceManager.getMyPlantsFragmentView(currentSpaceId);
        ImageView plantArea = null;
        if (garden != null) {
            plantArea = (ImageView) garden.findViewById(MyPlantFragment.getPlantResources()[position]);
        }

        // Requires initializePlantAreas to have filled this index. Rect compares by value, so the
        // map key matches the same rectangle when it is looked up again.
        Rect rect = allDragRectangles[position];
        freeDragRectangles.add(rect);
        areaPositionMap.put(rect, position);
        // The stored view may be null when the page view or the area view is missing.
        positionViewMap.append(position, plantArea);
        if (plantArea != null) {
            plantArea.setImageDrawable(ContextCompat.getDrawable(ContextManager.getFragmentActivity(), R.drawable.drag_not_selected));
        }
        return rect;
    }

    /**
     * Will position the dragged plant image to current position and update the drawables
     * of the plant areas and the trash
     *
     * @param positionFingerX The x-position of the dragged plant
     * @param positionFingerY The y-position of the dragged plant
     */
    void doDrag(int positionFingerX, int positionFingerY) {
        int gardenFrameLayoutHeight = this.getHeight();
        // With BOTTOM gravity the margin is measured upward. Height 1000, finger y 700 and offset
        // 50 give 350, so the image's bottom sits 50 px above the finger.
        int marginBottom = gardenFrameLayoutHeight - positionFingerY + dragVerticalOffset;
        // Centres the image horizontally on the finger. Width 200 and finger x 150 give 50.
        int marginLeft = positionFingerX - shadowImageViewWidth / 2;
        if (marginLeft > maxMarginX) {
            marginLeft = maxMarginX;
        }
        if (marginBottom > maxMarginY) {
            marginBottom = maxMarginY;
        }
        // The zero clamps run after the max clamps, so if the image is wider or taller than this
        // layout, the negative maximum is overridden by 0.
        if (marginLeft < 0) {
            marginLeft = 0;
        }
        if (marginBottom < 0) {
            marginBottom = 0;
        }
        // Hitting a clamped edge starts the delayed page switch once. Leaving the edge only nulls
        // the field and does not remove the posted runnable; the runnable checks the field
        // instead.
        if (marginLeft == maxMarginX || marginLeft == 0) {
            if (spaceSwitchingHandler == null) {
                spaceSwitchingHandler = new Handler();
                spaceSwitchingHandler.postDelayed(spaceSwitchingRunnable, 500);
            }
        } else {
            spaceSwitchingHandler = null;
        }
        shadowLayoutParams.leftMargin = marginLeft;
        shadowLayoutParams.bottomMargin = marginBottom;
        shadowImageView.setLayoutParams(shadowLayoutParams);

        /*
        Define the bounds of where the currently dragged plant intersects
         */
        Rect hitAreaShadowImage = new Rect();
        // Converts the shadow back to screen coordinates so it can be compared with the rectangles
        // from getGlobalVisibleRect. The bottom margin is measured from this layout's bottom, and
        // offsetTabs adds the layout's top on screen.
        hitAreaShadowImage.bottom = gardenFrameLayoutHeight - marginBottom + offsetTabs;
        hitAreaShadowImage.top = gardenFrameLayoutHeight - marginBottom - shadowImageViewHeight + offsetTabs;
        hitAreaShadowImage.left = marginLeft;
        hitAreaShadowImage.right = shadowImageViewWidth + marginLeft;

        /*
        Check for intersections in the free areas
         */
        List<Rect> intersectedRectangles = new ArrayList<>();
        for (Rect freePositionArea : freeDragRectangles) {
            if (Rect.intersects(hitAreaShadowImage, freePositionArea)) {
                intersectedRectangles.add(freePositionArea);
            }
        }
        /*
         Check for intersection in the trash-view
         */
        boolean isIntersectingTrash = Rect.intersects(hitAreaShadowImage, hitAreaTrashImage);
        // The trash competes with the free areas by distance, so the nearer of the two wins when
        // both overlap the shadow.
        if (isIntersectingTrash) {
            intersectedRectangles.add(hitAreaTrashImage);
        }

        /*
        Are we intersecting with a free area (besides the trash, if that is stored)
         */
        final boolean intersects;
        // Intersects counts only free areas, so the trash itself is left out of the count.
        if (isIntersectingTrash) {
            intersects = intersectedRectangles.size() > 1;
        } else {
            intersects = intersectedRectangles.size() > 0;
        }
        Rect closestRect = null;
        int closestDistance = -1;
        /*
        If necessary determine the area which is closest
         */
        for (Rect intersectedRect : intersectedRectangles) {
            // Squared centre distance; taking no square root still gives the same nearest
            // rectangle. -1 in closestDistance means nothing has been measured yet.
            int distance = (int) (Math.pow(hitAreaShadowImage.centerX() - intersectedRect.centerX(), 2) + Math.pow(hitAreaShadowImage.centerY() - intersectedRect.centerY(), 2));
            if (closestDistance == -1 || distance < closestDistance) {
                closestDistance = distance;
                closestRect = intersectedRect;
            }
        }
        /*
        If we are intersecting with the trash-view mark it as selected
         */
        if (isIntersectingTrash && closestRect == hitAreaTrashImage) {
            // Position 10 marks the trash, -1 no target, and 0 to 8 the plant areas. The drawables
            // change only when the target changes, not on every move.
            if (intersectedPosition != 10) {
                // Deselect the intersected position
                if (intersectedPosition >= 0 && intersectedPosition < 9) {
                    ImageView actual = positionViewMap.get(intersectedPosition);
                    actual.setImageDrawable(ContextCompat.getDrawable(ContextManager.getFragmentActivity(), R.drawable.drag_not_selected));
                    actual.setColorFilter(Color.TRANSPARENT);
                    actual.setAlpha(1f);
                }
                currentTrashView.setImageDrawable(ContextCompat.getDrawable(ContextManager.getFragmentActivity(), R.drawable.myplants_trash_highlighted));
                intersectedPosition = 10;
                UserInterfaceManager.setDraggingIntersectionPosition(intersectedPosition);
            }
        } else if (intersects) {
            /*
            Draw the outline for the free plant area if it is not the same which was just selected
             */
            int positionToIntersect = areaPositionMap.get(closestRect);
            if (positionToIntersect != intersectedPosition) {
                /*
                Deselect the previously selected intersection
                 */
                if (intersectedPosition >= 0 && intersectedPosition < 9) {
                    ImageView actual = positionViewMap.get(intersectedPosition);
                    if (actual == null) {
                        // Returns before intersectedPosition is updated, so the old position stays
                        // current.
                        return;
                    }
                    actual.setImageDrawable(ContextCompat.getDrawable(ContextManager.getFragmentActivity(), R.drawable.drag_not_selected));
                    actual.setColorFilter(Color.TRANSPARENT);
                    actual.setAlpha(1f);
                } else if (intersectedPosition == 10) {
                    currentTrashView.setImageDrawable(ContextCompat.getDrawable(ContextManager.getFragmentActivity(), R.drawable.myplants_trash));
                }
                intersectedPosition = positionToIntersect;
                UserInterfaceManager.setDraggingIntersectionPosition(intersectedPosition);
                /*
                Draw white outline around the free area
                 */
                ImageView view = positionViewMap.get(intersectedPosition);
                if (view != null && outline != null) {
                    view.setImageBitmap(outline);
                    //Set filter to change the color to white - the outline is only transparent
                    view.setColorFilter(OUTLINE_COLOR);
                    view.setAlpha(OUTLINE_ALPHA);
                }
            }
        } else {
            /*
            Deselect the previously selected intersection
             */
            if (intersectedPosition >= 0 && intersectedPosition < 9) {
                ImageView view = positionViewMap.get(intersectedPosition);
                if (view == null) {
                    return;
                }
                view.setImageDrawable(ContextCompat.getDrawable(ContextManager.getFragmentActivity(), R.drawable.drag_not_selected));
                view.setColorFilter(Color.TRANSPARENT);
                view.setAlpha(1f);
            } else if (intersectedPosition == 10) {
                currentTrashView.setImageDrawable(ContextCompat.getDrawable(ContextManager.getFragmentActivity(), R.drawable.myplants_trash));
            }
            intersectedPosition = -1;
            UserInterfaceManager.setDraggingIntersectionPosition(intersectedPosition);
        }
    }

    /**
     * Is called when the plant which is currently dragged is released
     */
    protected void stopDragging() {
        Resources res = getResources();
        if (isDragging) {
            // Cleared first so a second ACTION_UP, one delivered both to onInterceptTouchEvent and
            // onTouchEvent, does nothing.
            isDragging = false;
            resetViews();
            shadowImageView.setImageDrawable(ContextCompat.getDrawable(ContextManager.getFragmentActivity(), R.drawable.transparent_image));
            if (intersectedPosition >= 0 && intersectedPosition < 9) {
                /*
                The freePlantArea which is intersected
                 */
                ImageView view = positionViewMap.get(intersectedPosition);
                /*
                Cancel the drag if the plant image or the target view is missing
                 */
                Bitmap plantImage = UserInterfaceManager.getPlantImageAtPosition(startPosition, startSpaceId);
                if (plantImage == null || view == null) {
                    cancelDrag();
                    /*
                    Reset drawables and drag variables
                     */
                    UserInterfaceManager.setInDraggingProcess(isDragging);
                    spaceSwitchingHandler = null;
                    intersectedPosition = -1;
                    UserInterfaceManager.setDraggingIntersectionPosition(intersectedPosition);
                    return;
                }
                view.setVisibility(View.VISIBLE);
                //Update the plant image when the user drags from any space to the viewed plantRepository page
                view.setImageBitmap(plantImage);
                // Dropping onto the start slot of the start space only restores the image and
                // records no move.
                if (intersectedPosition != startPosition || startSpaceId != currentSpaceId) {
                    // The plant is looked up at its start slot before movePlantNotPersistent runs,
                    // since the move changes what that slot holds. The change is persisted before
                    // the in-memory layout is updated.
                    Transaction transaction = new MovePlantTransaction(UserInterfaceManager.getPlantAtPosition(startPosition, startSpaceId), intersectedPosition, currentSpaceId);
                    PersistentManager.updateChange(transaction);
                    UserInterfaceManager.movePlantNotPersistent(startPosition, intersectedPosition, startSpaceId,
                            currentSpaceId, plantImage);
                }
            } else if (intersectedPosition == 10) {
                // Show confirmation dialog
                DialogInterface.OnClickListener onClickCloseDialogListener = NotificationManager.getCancelListener();
                DialogInterface.OnClickListener onClickRecyclePlantDialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // startPosition and startSpaceId are read when the button is clicked, not
                        // when the dialog opens. They must not change before the dialog closes.
                        Transaction transaction = new DeletePlantTransaction(UserInterfaceManager.getPlantAtPosition(startPosition, startSpaceId));
                        PersistentManager.updateChange(transaction);
                        UserInterfaceManager.deletePlantNotPersistent(startSpaceId, startPosition);
                        EventTrackingManager.trackEvent("Plant", "Removed");
                        EventTrackingManager.setPlantCountDimension(PersistentManager.getPlants().size());
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelDrag();
                    }
                };
                String message = res.getString(R.string.recycle_text);
                String recycleButtonText = res.getString(R.string.button_recycle);
                String cancelButtonText = res.getString(R.string.button_cancel);
                NotificationManager.showNotification(message, recycleButtonText, cancelButtonText,
                        onClickRecyclePlantDialogListener, onClickCloseDialogListener, true, cancelListener);
            } else {
                cancelDrag();
            }
            /*
            Reset drawables and drag variables
             */
            UserInterfaceManager.setInDraggingProcess(isDragging);
            spaceSwitchingHandler = null;
            intersectedPosition = -1;
            UserInterfaceManager.setDraggingIntersectionPosition(intersectedPosition);
        }
    }

    /**
     * Will reset the views from the current plant repository page
     */
    private void resetViews() {
        int size = positionViewMap.size();
        for (int i = 0; i < size; i++) {
            int key = positionViewMap.keyAt(i);
            ImageView plantAreaView = positionViewMap.get(key);
            plantAreaView.setImageDrawable(ContextCompat.getDrawable(ContextManager.getFragmentActivity(), R.drawable.transparent_image));
            plantAreaView.setColorFilter(Color.TRANSPARENT);
            plantAreaView.setAlpha(1f);
        }
        if (currentTrashView != null) {
            currentTrashView.setImageDrawable(ContextCompat.getDrawable(ContextManager.getFragmentActivity(), R.drawable.myplants_trash));
        }
    }


    /**
     * This function is called when a drag is cancelled.
     * Restores the plant image at its start position in the start space
     */
    private void cancelDrag() {
        /*
        Get the view from the gardenView of the startSpaceId
         */
        FrameLayout garden = UserInterfaceManager.getMyPlantsFragmentView(startSpaceId);
        ImageView view = null;
        if (garden != null) {
            view = (ImageView) garden.findViewById(MyPlantFragment.getPlantResources()[startPosition]);
        }
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setImageBitmap(UserInterfaceManager.getPlantImageAtPosition(startPosition, startSpaceId));
        }
    }

    /**
     * Ends a drag that the system cancelled: the dragging flag is cleared and the shadow removed.
     */
    private void endDragOnCancel() {
        if (isDragging) {
            isDragging = false;
            shadowImageView.setImageDrawable(ContextCompat.getDrawable(ContextManager.getFragmentActivity(), R.drawable.transparent_image));
            UserInterfaceManager.setInDraggingProcess(isDragging);
        }
    }

    /**
     * This makes it possible to determine the drop of dragging this plant via onInterceptTouchEvent
     *
     * @param event MotionEvent of current dragging process at any PlantRepository page
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                stopDragging();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Restores the dragged plant's image and ends the drag.
                resetViews();
                cancelDrag();
                /*
                Reset drawables and drag variables
                 */
                endDragOnCancel();
                spaceSwitchingHandler = null;
                intersectedPosition = -1;
                UserInterfaceManager.setDraggingIntersectionPosition(intersectedPosition);
                break;
        }
        // While dragging, returning true takes later events from the children so they reach this
        // layout's onTouchEvent.
        return isDragging;
    }

    /**
     * This function handles the touch events while dragging
     *
     * @param event MotionEvent current while dragging
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isDragging) {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();
        int positionFingerX = (int) event.getX();
        int positionFingerY = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                this.doDrag(positionFingerX, positionFingerY);
                break;
            case MotionEvent.ACTION_UP:
                stopDragging();
                break;
            case MotionEvent.ACTION_CANCEL:
                resetViews();
                cancelDrag();
                /*
                Reset drawables and drag variables
                 */
                endDragOnCancel();
                spaceSwitchingHandler = null;
                intersectedPosition = -1;
                UserInterfaceManager.setDraggingIntersectionPosition(intersectedPosition);
                break;
        }
        return true;
    }

    /**
     * Will create a bitmap with an outline around the given Bitmap
     *
     * @param src The bitmap which will be turned into an outline
     * @return The bitmap containing an outline
     */
    private Bitmap createOutline(Bitmap src) {
        Bitmap dest = null;
        if (src != null) {
            // Extract the alpha from the source bitmap
            Paint paint = new Paint();
            //The blur radius defines the width of the outline
            paint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER));
            // The blurred alpha can be larger than src. The offset of that extra border is not
            // requested.
            Bitmap alpha = src.extractAlpha(paint, null);
            // Scale the selection image to the size of the outline
            Bitmap dragSelected = BitmapFactory.decodeResource(getResources(), R.drawable.drag_selected);
            // Scaled to the alpha bitmap rather than to src, so both layers match in size for the
            // overlay.
            dragSelected = Bitmap.createScaledBitmap(dragSelected, alpha.getWidth(), alpha.getHeight(), false);
            dest = BitmapManager.overlay(dragSelected, alpha);
        }
        return dest;
    }

    /**
     * A Runnable to switch to the plantRepository page according to the hover position of the dragged plant image
     */
    private Runnable spaceSwitchingRunnable = new Runnable() {
        @Override
        public void run() {
            // A null handler means the shadow left the edge since the runnable was posted, so a
            // pending switch does nothing. Clearing the field here lets the next move at the edge
            // post again, so holding at an edge switches one page every 500 ms.
            if (spaceSwitchingHandler != null) {
                spaceSwitchingHandler = null;
                // The edge reached decides the direction: a left margin of 0 means the left edge,
                // otherwise the shadow was clamped at maxMarginX on the right.
                boolean goToLeft = (shadowLayoutParams.leftMargin == 0);
                int newPageToGo;
                if (goToLeft) {
                    newPageToGo = currentSpaceId - 1;
                } else {
                    newPageToGo = currentSpaceId + 1;
                }
                int maxSpaces = UserManager.getCurrentUser().getMaxSpacesCount();
                // Switches only if a neighbour page exists. With three spaces, space 0 never goes
                // left and space 2 never goes right.
                if ((goToLeft && currentSpaceId != 0) || (!goToLeft && currentSpaceId != maxSpaces - 1)) {
                    UserInterfaceManager.selectPlantRepositoriesPage(newPageToGo);
                    /*
                     Reset plant areas and trash, then continue dragging on the new page
                     */
                    resetViews();
                    continueDragging(newPageToGo);
                }
            }
        }
    };
}
