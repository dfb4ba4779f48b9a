/*
 * Fills two pickers on a fragment, one of pot colors and one of pot shapes, and repaints the plant
 * preview whenever a swatch is tapped. The constructor registers the task with PersistentManager
 * and looks up both LinearLayouts; doInBackground prepares the two click listeners and renders one
 * bitmap per shape; onPostExecute unregisters the task and, while the plant library or garden info
 * fragment is attached, inflates one view per color and per shape bitmap. The current choice lives
 * in the ColorAndShapeOfPotSelectionListener, which each click updates and reads back, so a click
 * on one picker keeps the other picker's earlier choice.
 */
package com.dratevex.mobile.android.Tasks;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dratevex.mobile.android.Managers.BitmapManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.FragmentInstantiationManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.UI.Garden.GardenInfoFragment;
import com.dratevex.mobile.android.UI.PlantLibrary.PlantLibraryFragment;

public class AddShapeAndColorForPotTask extends AsyncTask<Void, Void, Void> {
    /**
     * Color clicks paint with getShapeOutlineResource and getShapeShadowResource, and shape clicks
     * with getColor, so these getters are expected to return the latest value passed to the
     * matching setter.
     */
    public interface ColorAndShapeOfPotSelectionListener {
        public void onPotShapeIndexSelected(int index);

        public void onShapeOutlineResourceSelected(int outlineResource);

        public void onShapeShadowResourceSelected(int shadowResource);

        public void onColorSelected(int color);

        public void onColorResourceSelected(int colorResource);

        public int getShapeOutlineResource();

        public int getShapeShadowResource();

        public int getColor();
    }

    /**
     * Swatch order: the view at position i of the color layout maps back to colors[i], so
     * reordering this array reorders both the swatches and that lookup.
     */
    private static final int colors[] = { R.color.yellow, R.color.orange1, R.color.orange2, R.color.red, R.color.rose1, R.color.rose2,
            R.color.rose3, R.color.blue1, R.color.blue2, R.color.blue3, R.color.green1, R.color.green2, R.color.green3, R.color.white,
            R.color.coal };

    private ColorAndShapeOfPotSelectionListener selectionListener;
    private View.OnClickListener onClickListenerColor, onClickListenerShape;
    /**
     * One bitmap per pot shape, filled in doInBackground and shown in onPostExecute; either
     * release method sets it to null, after which onPostExecute adds no shape views.
     */
    private Bitmap[] shapeBitmaps;
    private View fragmentView;
    private LinearLayout linearLayoutColors, linearLayoutShapes;
    private ImageView plantImageView;
    /**
     * Layout ids are kept so the release methods can clear the same two layouts.
     */
    private int linearLayoutResourceColor, linearLayoutResourceShape;

    /**
     * fragmentView must be non-null because both picker layouts are looked up in it at once; the
     * task is registered here and unregistered in onPostExecute.
     */
    public AddShapeAndColorForPotTask(View fragmentView, ColorAndShapeOfPotSelectionListener selectionListener, ImageView plantImageView,
            int linearLayoutResourceColor, int linearLayoutResourceShape) {
        PersistentManager.addRunningTask(this);
        this.fragmentView = fragmentView;
        this.selectionListener = selectionListener;
        this.plantImageView = plantImageView;
        this.linearLayoutResourceColor = linearLayoutResourceColor;
        this.linearLayoutResourceShape = linearLayoutResourceShape;
        this.linearLayoutColors = (LinearLayout) fragmentView.findViewById(linearLayoutResourceColor);
        this.linearLayoutShapes = (LinearLayout) fragmentView.findViewById(linearLayoutResourceShape);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A task cancelled before this point prepares nothing, leaving shapeBitmaps null.
        if (!this.isCancelled()) {
            // setup the pot colors
            onClickListenerColor = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentActivity activity = ContextManager.getFragmentActivity();

                    if (activity != null) {
                        Resources resources = activity.getResources();

                        // find the index of the item that was selected
                        int colorIndex = ((ViewGroup) view.getParent()).indexOfChild(view);
                        // colorIndex is a sibling position, so the layout must hold only the
                        // swatches added in onPostExecute, in colors order; tapping the third
                        // swatch gives index 2 and R.color.orange2.
                        int colorResource = colors[colorIndex];
                        int color = resources.getColor(colorResource);

                        // get a new bitmap of the plant from the user interface manager
                        Bitmap icon = UserInterfaceManager.getSelectedPlantIconBitmap();
                        // With no plant icon the preview stays as it is, but the color is still
                        // recorded below.
                        if (icon != null) {
                            // Painting works on a copy with the same config and mutability, so the
                            // bitmap from getSelectedPlantIconBitmap is never passed to
                            // paintPlant.
                            icon = icon.copy(icon.getConfig(), icon.isMutable());
                            icon = BitmapManager.paintPlant(icon, color, selectionListener.getShapeOutlineResource(),
                                    selectionListener.getShapeShadowResource());
                            plantImageView.setImageBitmap(icon);
                        }

                        // set the color
                        selectionListener.onColorResourceSelected(colorResource);
                        selectionListener.onColorSelected(color);
                    }
                }
            };
            UserInterfaceManager.releaseImageViewsFromLayoutNow(fragmentView, linearLayoutResourceColor);

            // setup the pot shapes
            onClickListenerShape = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentActivity activity = ContextManager.getFragmentActivity();

                    if (activity != null) {
                        // find the index of the item that was selected
                        int potShapeIndex = ((ViewGroup) view.getParent()).indexOfChild(view);

                        // get the shape from the user interface manager
                        int[] shapesOutlines = UserInterfaceManager.getShapesOutlines();
                        int[] shapesShadows = UserInterfaceManager.getShapesShadows();
                        // One index picks from both arrays, so outlines and shadows must be paired
                        // by position and hold at least as many entries as the shape layout has
                        // children.
                        int shapeOutlineResource = shapesOutlines[potShapeIndex];
                        int shapeShadowResource = shapesShadows[potShapeIndex];

                        // The shape is stored in the listener before the color is read; the
                        // painting below uses these local resources rather than the listener's
                        // getters.
                        selectionListener.onPotShapeIndexSelected(potShapeIndex);
                        selectionListener.onShapeOutlineResourceSelected(shapeOutlineResource);
                        selectionListener.onShapeShadowResourceSelected(shapeShadowResource);

                        // get the color from the selection listener
                        int color = selectionListener.getColor();

                        // get a new bitmap of the plant from the user interface manager
                        Bitmap icon = UserInterfaceManager.getSelectedPlantIconBitmap();
                        if (icon != null) {
                            icon = icon.copy(icon.getConfig(), icon.isMutable());
                            icon = BitmapManager.paintPlant(icon, color, shapeOutlineResource, shapeShadowResource);
                            plantImageView.setImageBitmap(icon);
                        }

                        // set the shape
                        selectionListener.onPotShapeIndexSelected(potShapeIndex);
                        selectionListener.onShapeOutlineResourceSelected(shapeOutlineResource);
                        selectionListener.onShapeShadowResourceSelected(shapeShadowResource);
                    }
                }
            };
            UserInterfaceManager.releaseImageViewsFromLayoutNow(fragmentView, linearLayoutResourceShape);

            // create the shape bitmaps
            int[] shapesOutlines = UserInterfaceManager.getShapesOutlines();
            int[] shapesShadows = UserInterfaceManager.getShapesShadows();
            // shapesShadows is indexed up to the outline count, so it must be at least as long as
            // shapesOutlines.
            int numberOfShapes = shapesOutlines.length;

            // A NullPointerException here is swallowed: the array keeps the bitmaps made so far
            // with null in the later slots, and onPostExecute still adds a view for every slot.
            try {
                this.shapeBitmaps = new Bitmap[numberOfShapes];
                for (int i = 0; i < numberOfShapes; ++i) {
                    shapeBitmaps[i] = BitmapManager.createPotShapeBitmap(shapesOutlines[i], shapesShadows[i]);
                }
            } catch (NullPointerException e) {

            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Unregistering comes first, so the task leaves the running list even when no activity or
        // matching fragment is present.
        PersistentManager.removeRunningTask(this);

        // check if we are currently attached to either the plant library or the garden info fragment,
        // if not we don't need to continue onPostExecute
        FragmentActivity activity = ContextManager.getFragmentActivity();
        if (activity != null) {
            // Views are only added while one of these two fragments is attached; otherwise the
            // prepared results are dropped.
            if (FragmentInstantiationManager.isFragmentAttached(PlantLibraryFragment.class.getName())
                    || FragmentInstantiationManager.isFragmentAttached(GardenInfoFragment.class.getName())) {
                Resources resources = activity.getResources();
                LayoutInflater layoutInflater = activity.getLayoutInflater();

                // generate the pot colors
                for (int color : colors) {
                    // The loop variable enters as a color resource id and is replaced by the
                    // resolved color value.
                    color = resources.getColor(color);

                    ImageView colorImageView = (ImageView) layoutInflater.inflate(R.layout.pot_color, null);
                    colorImageView.setImageBitmap(BitmapManager.composeColorBitmap(color));
                    colorImageView.setOnClickListener(this.onClickListenerColor);
                    // Swatches are appended in colors order, which the color click handler relies
                    // on to map a position back to a resource.
                    this.linearLayoutColors.addView(colorImageView);
                }

                // generate the pot shapes
                if (this.shapeBitmaps != null) {
                    for (Bitmap bitmap : this.shapeBitmaps) {
                        ImageView shapeImageView = (ImageView) layoutInflater.inflate(R.layout.pot_shape, null);
                        shapeImageView.setImageBitmap(bitmap);
                        shapeImageView.setOnClickListener(this.onClickListenerShape);
                        this.linearLayoutShapes.addView(shapeImageView);
                    }
                }
            }
        }
    }

    /**
     * Clears both picker layouts through releaseImageViewsFromLayout, then the shape bitmaps;
     * nulling the field stops onPostExecute from adding views for bitmaps already released.
     */
    public void releaseResources() {
        if (fragmentView != null) {
            UserInterfaceManager.releaseImageViewsFromLayout(fragmentView, linearLayoutResourceColor);
        }

        if (fragmentView != null) {
            UserInterfaceManager.releaseImageViewsFromLayout(fragmentView, linearLayoutResourceShape);
        }

        BitmapManager.releaseBitmapArray(shapeBitmaps);
        this.shapeBitmaps = null;
    }

    /**
     * Same steps as releaseResources, but through releaseImageViewsFromLayoutNow for the two
     * layouts.
     */
    public void releaseResourcesNow() {
        if (fragmentView != null) {
            UserInterfaceManager.releaseImageViewsFromLayoutNow(fragmentView, linearLayoutResourceColor);
        }

        if (fragmentView != null) {
            UserInterfaceManager.releaseImageViewsFromLayoutNow(fragmentView, linearLayoutResourceShape);
        }

        BitmapManager.releaseBitmapArray(shapeBitmaps);
        this.shapeBitmaps = null;
    }
}
