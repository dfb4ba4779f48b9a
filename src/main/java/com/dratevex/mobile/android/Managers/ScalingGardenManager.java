/*
 * Rescales the garden screen from a fixed design size to the space it actually gets on the device.
 * initialize computes two static factors once: the horizontal one from the fragment width and the
 * vertical one from the garden background's height. The scaling and positioning methods then
 * multiply design dimensions or existing layout params by these factors. Sizes, text and most
 * offsets use the vertical factor so shapes keep their proportions, and only a plant's horizontal
 * spot uses the horizontal one.
 */
package com.dratevex.mobile.android.Managers;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratevex.mobile.android.R;

public class ScalingGardenManager {
    /**
     * Design-size x offsets for the nine plant spots, indexed by spot number; spotCoordinatesY
     * must keep the same length and order, as positionPlant reads both with one index.
     */
    private static final int[] spotCoordinatesX = {
            R.dimen.garden_spot_0_x,
            R.dimen.garden_spot_1_x,
            R.dimen.garden_spot_2_x,
            R.dimen.garden_spot_3_x,
            R.dimen.garden_spot_4_x,
            R.dimen.garden_spot_5_x,
            R.dimen.garden_spot_6_x,
            R.dimen.garden_spot_7_x,
            R.dimen.garden_spot_8_x
    };

    private static final int[] spotCoordinatesY = {
            R.dimen.garden_spot_0_y,
            R.dimen.garden_spot_1_y,
            R.dimen.garden_spot_2_y,
            R.dimen.garden_spot_3_y,
            R.dimen.garden_spot_4_y,
            R.dimen.garden_spot_5_y,
            R.dimen.garden_spot_6_y,
            R.dimen.garden_spot_7_y,
            R.dimen.garden_spot_8_y
    };

    /**
     * Guards initialize so the factors are computed once; positionPlant does nothing while it is
     * false, but scaleGardenComponents and setOverlayPosition do not check it.
     */
    private static boolean initialized = false;
    private static int defaultWidth;
    private static int defaultHeight;
    /**
     * Actual width or height divided by the design size, so 1.0 means the design fits exactly;
     * both stay 0 before initialize and after reset, which turns every scaled size into 0.
     */
    private static double relativeDimensionFactorX;
    private static double relativeDimensionFactorY;
    private static int plantImageBottomMargin;

    public static void initialize(View gardenBackground) {
        if(!initialized) {
            int fallBackWidth = gardenBackground.getWidth();
            int fallBackHeight = gardenBackground.getHeight();

            Resources resources = ContextManager.getFragmentActivity().getResources();
            defaultWidth = resources.getDimensionPixelOffset(R.dimen.garden_default_width);
            defaultHeight = resources.getDimensionPixelOffset(R.dimen.garden_default_height);

            // Runs after the design size is loaded because the factors divide by it, and before
            // the bottom margin below is scaled with the vertical factor.
            adjustRelativeDimensionFactor(fallBackWidth, fallBackHeight);

            plantImageBottomMargin = (int)(resources.getDimensionPixelOffset(R.dimen.garden_plant_image_margin_bottom) * relativeDimensionFactorY);

            initialized = true;
        }
    }

    /**
     * Each call multiplies the current layout params again, so it belongs once per freshly
     * inflated layout and after initialize, since zero factors give zero sizes.
     */
    public static void scaleGardenComponents(FrameLayout frameLayout) {
        scaleTrash((ImageView)frameLayout.findViewById(R.id.trashView));
        scaleIndicator((FrameLayout)frameLayout.findViewById(R.id.spaceIndicatorLayout));
        scaleHighlighting((ImageView) frameLayout.findViewById(R.id.gardenPlantHighlighted));
        scaleOverlay((RelativeLayout) frameLayout.findViewById(R.id.gardenPlantOverlay));
    }

    public static void reset() {
        relativeDimensionFactorX = 0d;
        relativeDimensionFactorY = 0d;
        initialized = false;
    }

    /**
     * spotNumber must be 0 to 8, the length of both spot tables, or the array read throws; the
     * leaf must already be measured and held in a FrameLayout.
     */
    public static void positionPlant(int spotNumber, ImageView leaf) {
        if(initialized) {
            Resources resources     = ContextManager.getApplicationContext().getResources();
            int       defaultSpotX  = resources.getDimensionPixelOffset(spotCoordinatesX[spotNumber]);
            int       defaultSpotY  = resources.getDimensionPixelOffset(spotCoordinatesY[spotNumber]);
            int       plantWidth    = leaf.getWidth();
            int       plantHeight   = leaf.getHeight();
            // The leaf is sized by the vertical factor but placed by the horizontal one; this
            // shift keeps its centre where a plant scaled horizontally would be centred. Example:
            // X 1.5, Y 1.0, width 100, spot x 200 give shift 25, left margin 325 and centre 375,
            // which equals 200 × 1.5 + 150 / 2.
            int       shiftX        = (int) (((relativeDimensionFactorX - relativeDimensionFactorY) * plantWidth) / 2);
            int       xPosition     = (int) (defaultSpotX * relativeDimensionFactorX) + shiftX;
            int       yPosition     = (int) (defaultSpotY * relativeDimensionFactorY);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) leaf.getLayoutParams();
            layoutParams.leftMargin   = xPosition;
            layoutParams.bottomMargin = yPosition;
            layoutParams.width        = (int) (plantWidth * relativeDimensionFactorY);
            layoutParams.height       = (int) (plantHeight * relativeDimensionFactorY);

            leaf.setLayoutParams(layoutParams);
        }
    }

    /**
     * Centres the overlay box above the plant and the highlighting inside it, all as left and
     * bottom margins; it uses the factors unchecked, so initialize must run first.
     */
    @SuppressLint("RtlHardcoded")
    public static void setOverlayPosition(ImageView plantImage, RelativeLayout overlay, ImageView highlighting) {
        FrameLayout.LayoutParams layoutParamsPlant = (FrameLayout.LayoutParams) plantImage.getLayoutParams();
        Resources resources = ContextManager.getFragmentActivity().getResources();
        int plantLayoutWidth = (int) (resources.getDimensionPixelOffset(R.dimen.garden_plant_layout_width) * relativeDimensionFactorY);
        int plantLayoutHeight = (int) (resources.getDimensionPixelOffset(R.dimen.garden_plant_layout_height) * relativeDimensionFactorY);

        // Plant centre minus half the scaled overlay width, e.g. plant left 300, measured width
        // 100 and overlay width 160 give 300 + 50 - 80 = 270.
        int leftMarginOverlay = layoutParamsPlant.leftMargin + plantImage.getWidth() / 2 - plantLayoutWidth / 2;
        int bottomMarginOverlay = layoutParamsPlant.bottomMargin + plantImageBottomMargin;

        FrameLayout.LayoutParams layoutParamsOverlay = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        layoutParamsOverlay.leftMargin = leftMarginOverlay;
        layoutParamsOverlay.bottomMargin = bottomMarginOverlay;
        overlay.setLayoutParams(layoutParamsOverlay);

        int highlightingWidth = (int)(resources.getDimensionPixelOffset(R.dimen.garden_plant_highlighted_width) * relativeDimensionFactorY);
        int highlightingHeight = (int)(resources.getDimensionPixelOffset(R.dimen.garden_plant_highlighted_height) * relativeDimensionFactorY);
        int highlightingMarginTop = (int)(resources.getDimensionPixelOffset(R.dimen.garden_plant_highlighted_margin_top) * relativeDimensionFactorY);

        int leftMarginHighlighting = leftMarginOverlay + (plantLayoutWidth - highlightingWidth) / 2;
        // The overlay's top edge is its bottom margin plus its height; the highlighting's top sits
        // the scaled top margin below that edge, and its bottom one height lower.
        int bottomMarginHighlighting = bottomMarginOverlay + plantLayoutHeight - highlightingMarginTop - highlightingHeight;

        FrameLayout.LayoutParams layoutParamsHighlighting = (FrameLayout.LayoutParams) highlighting.getLayoutParams();
        layoutParamsHighlighting.gravity = Gravity.START | Gravity.BOTTOM;
        layoutParamsHighlighting.leftMargin = leftMarginHighlighting;
        layoutParamsHighlighting.bottomMargin = bottomMarginHighlighting;
        highlighting.setLayoutParams(layoutParamsHighlighting);
    }

    /**
     * The width source falls through three cases: ScreenManager's fragment width, then the
     * container's current width if that is 0, then the background width. Example: 1080 over a
     * design width of 720 gives 1.5.
     */
    private static void adjustRelativeDimensionFactor(int fallBackWidth, int fallBackHeight) {
        FragmentActivity fragmentActivity = ContextManager.getFragmentActivity();
        int screenWidth = ScreenManager.getScreenWidthFragment();
        int fragmentWidth = fragmentActivity.findViewById(R.id.fragment_container).getWidth();
        if(screenWidth == 0) {
            screenWidth = fragmentWidth;
        }

        relativeDimensionFactorX = (double) ((screenWidth != 0) ? screenWidth : fallBackWidth) / defaultWidth;
        relativeDimensionFactorY = (double) fallBackHeight / defaultHeight;
    }

    private static void scaleTrash(ImageView trash) {
        scaleFrameLayoutView(trash);
    }

    private static void scaleIndicator(FrameLayout indicatorLayout) {
        scaleFrameLayoutView(indicatorLayout);

        int subViewsCount = indicatorLayout.getChildCount();
        for(int i = 0; i < subViewsCount; i++) {
            scaleFrameLayoutView(indicatorLayout.getChildAt(i));
        }

        TextView indicatorTextView = (TextView) indicatorLayout.findViewById(R.id.spaceIndicator);
        // getTextSize returns pixels, so the size is scaled and set back in pixels; the cast drops
        // any fraction.
        indicatorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(indicatorTextView.getTextSize() * relativeDimensionFactorY));
    }

    private static void scaleHighlighting(ImageView highlighting) {
        scaleFrameLayoutView(highlighting);
    }

    private static void scaleOverlay(RelativeLayout overlay) {
        scaleFrameLayoutView(overlay);

        int subViewsCount = overlay.getChildCount();
        for(int i = 0; i < subViewsCount; i++) {
            scaleRelativeLayoutView(overlay.getChildAt(i));
        }

        TextView plantName = (TextView) overlay.findViewById(R.id.gardenPlantNameText);
        plantName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (plantName.getTextSize() * relativeDimensionFactorY));
    }

    /**
     * Horizontal sizes and margins also use the vertical factor, keeping proportions; the int cast
     * truncates, e.g. 25 × 1.5 = 37.5 becomes 37.
     */
    private static void scaleFrameLayoutView(View view) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = (int) (layoutParams.width * relativeDimensionFactorY);
        layoutParams.height = (int) (layoutParams.height * relativeDimensionFactorY);
        layoutParams.leftMargin = (int) (layoutParams.leftMargin * relativeDimensionFactorY);
        layoutParams.rightMargin = (int) (layoutParams.rightMargin * relativeDimensionFactorY);
        layoutParams.topMargin = (int) (layoutParams.topMargin * relativeDimensionFactorY);
        layoutParams.bottomMargin = (int) (layoutParams.bottomMargin * relativeDimensionFactorY);
        view.setLayoutParams(layoutParams);
    }

    private static void scaleRelativeLayoutView(View view) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = (int) (layoutParams.width * relativeDimensionFactorY);
        layoutParams.height = (int) (layoutParams.height * relativeDimensionFactorY);
        layoutParams.leftMargin = (int) (layoutParams.leftMargin * relativeDimensionFactorY);
        layoutParams.rightMargin = (int) (layoutParams.rightMargin * relativeDimensionFactorY);
        layoutParams.topMargin = (int) (layoutParams.topMargin * relativeDimensionFactorY);
        layoutParams.bottomMargin = (int) (layoutParams.bottomMargin * relativeDimensionFactorY);
        view.setLayoutParams(layoutParams);
    }
}
