package com.dratevex.mobile.android.Managers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the composition of maps and colored icons.
 */
public class BitmapManager {

    /** Maps geographic area identifiers to corresponding drawables. */
    private static final Map<String, Integer> areaIdentifiers;

    static {
        // The keys are the exact area identifiers composeMap accepts; an identifier not listed
        // here is ignored there.
        Map<String, Integer> areaIdentifierMap = new HashMap<String, Integer>();
        areaIdentifierMap.put("africa", R.drawable.africa);
        areaIdentifierMap.put("africa_central", R.drawable.africa_central);
        areaIdentifierMap.put("africa_east", R.drawable.africa_east);
        areaIdentifierMap.put("africa_north", R.drawable.africa_north);
        areaIdentifierMap.put("africa_north_east", R.drawable.africa_north_east);
        areaIdentifierMap.put("africa_north_west", R.drawable.africa_north_west);
        areaIdentifierMap.put("africa_south", R.drawable.africa_south);
        areaIdentifierMap.put("africa_west", R.drawable.africa_west);
        areaIdentifierMap.put("america_central", R.drawable.america_central);
        areaIdentifierMap.put("america_north", R.drawable.america_north);
        areaIdentifierMap.put("america_north_central", R.drawable.america_north_central);
        areaIdentifierMap.put("america_north_east", R.drawable.america_north_east);
        areaIdentifierMap.put("america_north_north", R.drawable.america_north_north);
        areaIdentifierMap.put("america_north_north_east", R.drawable.america_north_north_east);
        areaIdentifierMap.put("america_north_north_west", R.drawable.america_north_north_west);
        areaIdentifierMap.put("america_north_south", R.drawable.america_north_south);
        areaIdentifierMap.put("america_north_south_east", R.drawable.america_north_south_east);
        areaIdentifierMap.put("america_north_south_west", R.drawable.america_north_south_west);
        areaIdentifierMap.put("america_north_west", R.drawable.america_north_west);
        areaIdentifierMap.put("america_south", R.drawable.america_south);
        areaIdentifierMap.put("america_south_central", R.drawable.america_south_central);
        areaIdentifierMap.put("america_south_east", R.drawable.america_south_east);
        areaIdentifierMap.put("america_south_north", R.drawable.america_south_north);
        areaIdentifierMap.put("america_south_south", R.drawable.america_south_south);
        areaIdentifierMap.put("america_south_west", R.drawable.america_south_west);
        areaIdentifierMap.put("arctic", R.drawable.arctic);
        areaIdentifierMap.put("asia", R.drawable.asia);
        areaIdentifierMap.put("asia_central", R.drawable.asia_central);
        areaIdentifierMap.put("asia_east", R.drawable.asia_east);
        areaIdentifierMap.put("asia_north", R.drawable.asia_north);
        areaIdentifierMap.put("asia_north_east", R.drawable.asia_north_east);
        areaIdentifierMap.put("asia_north_west", R.drawable.asia_north_west);
        areaIdentifierMap.put("asia_south", R.drawable.asia_south);
        areaIdentifierMap.put("asia_south_east", R.drawable.asia_south_east);
        areaIdentifierMap.put("asia_west", R.drawable.asia_west);
        areaIdentifierMap.put("australia", R.drawable.australia);
        areaIdentifierMap.put("australia_north", R.drawable.australia_north);
        areaIdentifierMap.put("australia_north_east", R.drawable.australia_north_east);
        areaIdentifierMap.put("australia_south", R.drawable.australia_south);
        areaIdentifierMap.put("australia_south_east", R.drawable.australia_south_east);
        areaIdentifierMap.put("australia_west", R.drawable.australia_west);
        areaIdentifierMap.put("balkans", R.drawable.balkans);
        areaIdentifierMap.put("canada", R.drawable.canada);
        areaIdentifierMap.put("caucasus", R.drawable.caucasus);
        areaIdentifierMap.put("china", R.drawable.china);
        areaIdentifierMap.put("europe", R.drawable.europe);
        areaIdentifierMap.put("europe_central", R.drawable.europe_central);
        areaIdentifierMap.put("europe_east", R.drawable.europe_east);
        areaIdentifierMap.put("europe_north", R.drawable.europe_north);
        areaIdentifierMap.put("europe_north_east", R.drawable.europe_north_east);
        areaIdentifierMap.put("europe_north_west", R.drawable.europe_north_west);
        areaIdentifierMap.put("europe_south", R.drawable.europe_south);
        areaIdentifierMap.put("europe_south_east", R.drawable.europe_south_east);
        areaIdentifierMap.put("europe_south_west", R.drawable.europe_south_west);
        areaIdentifierMap.put("europe_west", R.drawable.europe_west);
        areaIdentifierMap.put("greenland", R.drawable.greenland);
        areaIdentifierMap.put("indies", R.drawable.indies);
        areaIdentifierMap.put("japan", R.drawable.japan);
        areaIdentifierMap.put("mediterranean", R.drawable.mediterranean);
        areaIdentifierMap.put("melanesia", R.drawable.melanesia);
        areaIdentifierMap.put("new_zealand", R.drawable.new_zealand);
        areaIdentifierMap.put("rocky_mountains", R.drawable.rocky_mountains);
        areaIdentifierMap.put("russia", R.drawable.russia);
        areaIdentifierMap.put("sahel", R.drawable.sahel);
        areaIdentifierMap.put("scandinavia", R.drawable.scandinavia);
        areaIdentifierMap.put("turkestan", R.drawable.turkestan);
        areaIdentifierMap.put("west_indies", R.drawable.west_indies);

        // The map is read-only after class initialization, and any put on it throws
        // UnsupportedOperationException.
        areaIdentifiers = Collections.unmodifiableMap(areaIdentifierMap);
    }


    /**
     * Composites a map with given areas highlighted (= colored)
     * @param areas array of strings which identify areas
     * @return an new bitmap of the composited map; the plain base map if the array is empty or
     *         contains only invalid identifiers.
     */
    public static Bitmap composeMap(String[] areas) {
        // The base map defines the result's size, because every area is overlaid onto it. Areas
        // are drawn in array order with later ones on top, and a repeated identifier is drawn
        // again. A null array throws in the loop; null entries are skipped.
        Resources resources = ContextManager.getApplicationContext().getResources();

        BitmapFactory.Options optionToGetOnlySizeOfBitmap = new BitmapFactory.Options();
        optionToGetOnlySizeOfBitmap.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the decode allocates no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeResource(resources, R.drawable.origin_base, optionToGetOnlySizeOfBitmap);

        int scaledBitmapWidth = ScreenManager.getScreenWidthFragment();
        // Keeps the base map's aspect ratio at the fragment width: a 1000x500 base at 720 px gives
        // 360. The double division keeps the ratio from being truncated to a whole number.
        int scaledBitmapHeight =
                (int)(optionToGetOnlySizeOfBitmap.outHeight
                        * ((double)scaledBitmapWidth / optionToGetOnlySizeOfBitmap.outWidth));


        BitmapFactory.Options optionWithAdjustedScale = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution.
        optionWithAdjustedScale.inSampleSize = 1;
        optionWithAdjustedScale.outHeight = scaledBitmapHeight;
        optionWithAdjustedScale.outWidth = scaledBitmapWidth;

        Bitmap resultBitmap =
                BitmapFactory.decodeResource(resources, R.drawable.origin_base, optionWithAdjustedScale);

        for (String area : areas) {
            // Unknown identifiers are skipped silently. Lookup is by exact, case-sensitive key.
            if (area != null && areaIdentifiers.get(area) != null) {
                Bitmap areaBitmap = BitmapFactory.decodeResource(
                        resources, areaIdentifiers.get(area), optionWithAdjustedScale);
                // Overlay recycles the previous composite and the area bitmap, so only
                // resultBitmap may be used after this.
                resultBitmap = overlay(resultBitmap, areaBitmap);
            }
        }
        // The decoder does not read outWidth and outHeight, so the composite is scaled to the
        // fragment width here.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(resultBitmap, scaledBitmapWidth, scaledBitmapHeight, true);
        if (scaledBitmap != resultBitmap) {
            resultBitmap.recycle();
        }
        return scaledBitmap;
    }


    /**
     * Places a bitmap on top of another bitmap on position 0:0 (top-left corner)
     * Both bitmaps must have the same size!
     * @param lowerBitmap bitmap at bottom
     * @param upperBitmap bitmap at top
     * @return new bitmap object with the combined bitmaps
     */
    public static Bitmap overlay(Bitmap lowerBitmap, Bitmap upperBitmap) {
        // Only the lower bitmap's size matters. The upper bitmap is drawn at 0:0 and clipped, and
        // both inputs are recycled.
        return overlay(lowerBitmap, upperBitmap, 0, 0);
    }


    /**
     * Places a bitmap on top of another bitmap at the given position. Both input bitmaps are
     * recycled.
     * @param lowerBitmap bitmap at bottom, defines the size of the result
     * @param upperBitmap bitmap at top
     * @param left horizontal position of the upper bitmap
     * @param top vertical position of the upper bitmap
     * @return new bitmap object with the combined bitmaps
     */
    private static Bitmap overlay(Bitmap lowerBitmap, Bitmap upperBitmap, float left, float top) {
        // The result always takes the lower bitmap's size and config. Any part of the upper bitmap
        // that falls outside it, whether from its size or from a positive or negative offset, is
        // clipped by the canvas.
        int width = lowerBitmap.getWidth();
        int height = lowerBitmap.getHeight();
        Bitmap bitmapOverlay = Bitmap.createBitmap(width, height, lowerBitmap.getConfig());
        Canvas canvas = new Canvas(bitmapOverlay);
        // The identity matrix draws the lower bitmap unscaled at 0:0.
        canvas.drawBitmap(lowerBitmap, new Matrix(), null);
        canvas.drawBitmap(upperBitmap, left, top, null);
        // Both inputs are recycled here. Every caller must treat the bitmaps it passes in as
        // consumed and use only the returned bitmap from then on.
        lowerBitmap.recycle();
        upperBitmap.recycle();
        return bitmapOverlay;
    }


    /**
     * Composites a bitmap object with a pure color.
     * @param color A integer to represent an ARGB value with full alpha value FF.
     * @return New bitmap object with the size X: {@value R.dimen#pot_color_size} Y:
     *         {@value R.dimen#pot_color_size}.
     */
    public static Bitmap composeColorBitmap(int color){
        Resources resources = ContextManager.getApplicationContext().getResources();
        int potColorSize = resources.getDimensionPixelOffset(R.dimen.pot_color_size);
        Bitmap bitmap = Bitmap.createBitmap(potColorSize, potColorSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The new bitmap starts fully transparent, so drawing the color over it leaves exactly
        // that color, alpha included. A color with alpha below FF yields a see-through square.
        canvas.drawColor(color);
        return bitmap;
    }


    /*
     * Adds the given color value to every non-transparent pixel of the drawable and returns the
     * result as a mutable copy.
    */
    private static Bitmap getColoredBitmap(int color, int bitmapResource) {
        Bitmap colorBitmap =
            BitmapFactory.decodeResource(ContextManager.getApplicationContext().getResources(),
                    bitmapResource);
        // Bitmaps decoded from resources are normally immutable. The mutable copy is what allows
        // setPixels below.
        colorBitmap = colorBitmap.copy(colorBitmap.getConfig(), true);
        int colorBitmapHeight = colorBitmap.getHeight();
        int colorBitmapWidth = colorBitmap.getWidth();
        int[] allPixels = new int[colorBitmapHeight * colorBitmapWidth];
        // The stride equals the width, so rows lie back to back in the array and pixel (x, y) is
        // at index y * width + x.
        colorBitmap.getPixels(allPixels, 0, colorBitmapWidth,
                              0, 0, colorBitmapWidth,
                              colorBitmapHeight);
        for(int i = 0; i < colorBitmapHeight * colorBitmapWidth; i++) {
            // Only pixels that are exactly 0, fully transparent black, are left alone. Every other
            // pixel is shifted, including partly transparent ones.
            if(allPixels[i] != Color.TRANSPARENT) {
                // This is a plain int addition on the packed ARGB value, not a per-channel blend,
                // so carries spill into the next channel and overflow wraps. For example, opaque
                // black 0xFF000000 plus 0x00336699 gives 0xFF336699, and plus 0xFFFFFFFF gives
                // 0xFEFFFFFF.
                allPixels[i] = allPixels[i] + color;
            }
        }
        colorBitmap.setPixels(allPixels, 0, colorBitmapWidth,
                              0, 0, colorBitmapWidth,
                              colorBitmapHeight);
        return colorBitmap;
    }


    /**
     * Creates a plant icon
     * @param icon Combined artwork of plant embossing and signs.png
     * @param potColor color which should be used to filter artwork
     * @param basePotBitmapId  pot artwork in black to be colorized
     * @param potShadowBitmapId pots shading artwork
     * @return Return a combined icon with detected pot color out of the parameters icon,
     *         basePotBitmapId and potShadowBitmapId.
     */
    public static Bitmap paintPlant(Bitmap icon, int potColor, int basePotBitmapId,
                                    int potShadowBitmapId) {
        // The black pot artwork is tinted by adding potColor to each non-transparent pixel, as
        // done in getColoredBitmap.
        Bitmap potBitmap = getColoredBitmap(potColor, basePotBitmapId);
        Bitmap colorShadowBitmap =
            BitmapFactory.decodeResource(ContextManager.getApplicationContext().getResources(),
                                         potShadowBitmapId);
        // The shadow is drawn at 0:0 over the tinted pot, and overlay recycles both.
        Bitmap unscaledPlantBitmap = overlay(potBitmap, colorShadowBitmap);
        int width = icon.getWidth();
        int height = icon.getHeight();
        // The pot composite is stretched to exactly the icon's size, so the icon lines up with it
        // at 0:0.
        Bitmap plantBitmap =
            Bitmap.createScaledBitmap(unscaledPlantBitmap, width, height, true);
        // The unscaled composite is only needed as the scaling source and is released once the
        // scaled copy exists.
        unscaledPlantBitmap.recycle();
        // The icon passed in is drawn on top and then recycled by overlay. After this call the
        // caller's icon bitmap can no longer be drawn.
        return overlay(plantBitmap, icon);
    }


    /**
     * Creates a plant icon with the add icon (blue plus) to be placed at first place in the plant
     * collection grid view
     * @param icon Combined artwork of plant embossing and signs.png
     * @param potColor color which should be used to filter artwork
     * @param basePotBitmapId  pot artwork in black to be colorized
     * @param potShadowBitmapId pots shading artwork
     * @return Return a combined icon with detected pot color out of the parameters icon,
     *         basePotBitmapId and potShadowBitmapId with a blue plus overlay.
     */
    public static Bitmap paintPlantWithAddIcon(Bitmap icon, int potColor,
            int basePotBitmapId, int potShadowBitmapId) {
        Bitmap addIcon =
            BitmapFactory.decodeResource(ContextManager.getApplicationContext().getResources(),
                R.drawable.planttypedetail_add_button);
        Bitmap plantBitmap =
            paintPlant(icon, potColor, basePotBitmapId, potShadowBitmapId);
        // The plus is drawn last, at 0:0, and is clipped to the plant icon's size.
        return overlay(plantBitmap, addIcon);
    }


    /**
     * Creates a plant icon with a marked as new red corner
     * @param icon Combined artwork of plant embossing and signs.png
     * @param potColor color which should be used to filter artwork
     * @param basePotBitmapId  pot artwork in black to be colorized
     * @param potShadowBitmapId pots shading artwork
     * @return Return a combined icon with detected pot color out of the parameters icon,
     *         basePotBitmapId and potShadowBitmapId with a corner colored red with the Text "new".
     */
    public static Bitmap paintPlantMarkedAsNew(Bitmap icon, int potColor,
            int basePotBitmapId, int potShadowBitmapId) {
        Resources resources = ContextManager.getApplicationContext().getResources();
        Bitmap newIcon = BitmapFactory.decodeResource(resources, R.drawable.new_badge);

        // The icon's size and config must be read before paintPlant, because paintPlant recycles
        // the icon. Drawing the badge onto a transparent bitmap of the icon's size pads it to that
        // size at 0:0, and any part larger than the icon is clipped.
        Bitmap newIconEnlarged = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), icon.getConfig());
        newIcon = BitmapManager.overlay(newIconEnlarged, newIcon);

        Bitmap plantBitmap = paintPlant(icon, potColor, basePotBitmapId, potShadowBitmapId);

        // The padded badge is shifted by the two dimension offsets. Whatever moves past the plant
        // bitmap's right or bottom edge is clipped.
        return overlay(plantBitmap, newIcon, resources.getDimensionPixelOffset(R.dimen.new_icon_offset_x), resources.getDimensionPixelOffset(R.dimen.new_icon_offset_y));
    }


    /**
     * Creates a plant icon with add icon (blue plus) and marked as new red corner
     * @param icon Combined artwork of plant embossing and signs.png
     * @param potColor color which should be used to filter artwork
     * @param basePotBitmapId pot artwork in black to be colorized
     * @param potShadowBitmapId pots shading artwork
     * @return Return a combined icon with detected pot color out of the parameters icon,
     *         basePotBitmapId and potShadowBitmapId with a corner colored red with the Text "new"
     *         and a blue plus overlay.
     */
    public static Bitmap paintAddIconAsNew(Bitmap icon, int potColor, int basePotBitmapId,
            int potShadowBitmapId) {
        Bitmap newIcon =
            BitmapFactory.decodeResource(ContextManager.getApplicationContext().getResources(),
                R.drawable.planttypedetail_new);

        // As with the plain new badge, the icon's size and config must be read before
        // paintPlantWithAddIcon recycles the icon.
        Bitmap newIconEnlarged = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), icon.getConfig());
        newIcon = BitmapManager.overlay(newIconEnlarged, newIcon);

        Bitmap plantBitmap = paintPlantWithAddIcon(icon, potColor, basePotBitmapId, potShadowBitmapId);

        // The new badge is drawn after the plus, so it lies on top of the add icon where the two
        // overlap.
        return overlay(plantBitmap, newIcon);
    }


    /**
     * Creates a pot shape bitmap: the outline colorized with white, shaded, cut to its lower half
     * and scaled to the pot dimensions.
     * @param basePotBitmapId pot artwork in black to be colorized
     * @param potShadowBitmapId pots shading artwork.
     * @return Bitmap object with the colorized artwork out of the parameter basePotBitmapId
     *         and potShadowBitmapId
     */
    public static Bitmap createPotShapeBitmap(int basePotBitmapId, int potShadowBitmapId) {

        Resources resources = ContextManager.getApplicationContext().getResources();
        // Adding 0xFFFFFFFF to an opaque black outline pixel gives 0xFEFFFFFF, a nearly opaque
        // white.
        Bitmap unscaledBitmap = getColoredBitmap(Color.WHITE, basePotBitmapId);
        Bitmap shapeShadowBitmap =
            BitmapFactory.decodeResource(resources, potShadowBitmapId);
        // The shadow is drawn at 0:0 over the whitened outline. Overlay recycles both, and the
        // composite replaces unscaledBitmap.
        unscaledBitmap = overlay(unscaledBitmap, shapeShadowBitmap);

        // Keeps the bottom half. With an odd height the extra row is dropped from the top: a
        // height of 101 gives 50 rows starting at row 51.
        int newHeight = unscaledBitmap.getHeight() / 2;
        int newWidth = unscaledBitmap.getWidth();
        int bitmapHeight = unscaledBitmap.getHeight();
        int newX = 0;
        int newY = bitmapHeight - newHeight;
        Bitmap unscaledCutOffBitmap = Bitmap.createBitmap(unscaledBitmap, newX, newY, newWidth, newHeight);

        Bitmap shapeBitmap =
            Bitmap.createScaledBitmap(unscaledCutOffBitmap,
                resources.getDimensionPixelOffset(R.dimen.pot_width),
                resources.getDimensionPixelOffset(R.dimen.pot_height), true);
        // Both intermediates are released, and only the scaled shape is returned.
        unscaledBitmap.recycle();
        unscaledCutOffBitmap.recycle();
        return shapeBitmap;
    }


    /*
     * Creates a month view background
     */
    public static Bitmap createMonthViewBackground(boolean inBloomingCheck, int monthNumber){
        Resources resources = ContextManager.getApplicationContext().getResources();
        int viewHeight =
            resources.getDimensionPixelOffset(R.dimen.blooming_month_background_image_size);
        Bitmap monthBitmap = Bitmap.createBitmap(viewHeight, viewHeight,
                                                 Bitmap.Config.ARGB_8888);
        int allPixelNumber = viewHeight * viewHeight;
        int halfViewHeight = viewHeight / 2;
        // The upper color fills whole rows only. With a side of 45, half is 22, so 22 rows take
        // the upper color and the remaining 23 rows the lower one.
        int upperPixelNumber = halfViewHeight * viewHeight;

        int[] allPixels = new int[allPixelNumber];

        int upperColorResource;
        if (inBloomingCheck) {
            upperColorResource = R.color.blooming_month_upper_color;
        } else {
            upperColorResource = R.color.not_blooming_month_upper_color;
        }
        int lowerColorResource;
        if (inBloomingCheck) {
            lowerColorResource = R.color.blooming_month_lower_color;
        } else {
            lowerColorResource = R.color.not_blooming_month_lower_color;
        }
        int upperColor = resources.getColor(upperColorResource);
        int lowerColor = resources.getColor(lowerColorResource);
        int borderStrokeWidth = resources.getDimensionPixelOffset(R.dimen.blooming_month_border_strike_width);
        int textSize = resources.getDimensionPixelOffset(R.dimen.blooming_month_number_text_size);
        int textStrokeWidth = resources.getDimensionPixelOffset(R.dimen.blooming_month_number_text_stroke_size);
        int textColorCoal = resources.getColor(R.color.coal);

        // The stride equals the side length, so the first upperPixelNumber entries are exactly the
        // top rows.
        for(int i = 0; i < upperPixelNumber; i++){
            allPixels[i] = upperColor;
        }
        for(int i = upperPixelNumber; i < allPixelNumber; i++){
            allPixels[i] = lowerColor;
        }
        monthBitmap.setPixels(allPixels, 0, viewHeight,
                              0, 0, viewHeight,
                              viewHeight);

        Canvas canvas = new Canvas(monthBitmap);
        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(resources.getColor(R.color.dratevex_black));
        borderPaint.setStrokeWidth(borderStrokeWidth);
        // A stroke is centered on the rectangle's edges, so only the inner half of the border
        // width is visible inside the bitmap.
        canvas.drawRect(0, 0, viewHeight, viewHeight, borderPaint);

        Paint textPaint = new Paint();
        int textColor;
        if(inBloomingCheck){
            textColor = Color.WHITE;
        } else {
            textColor = textColorCoal;
        }
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setStrokeWidth(textStrokeWidth);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        // monthNumber is zero-based here: 0 is printed as "1".
        String numberText = (monthNumber + 1) + "";
        Rect textBound = new Rect();
        textPaint.getTextBounds(numberText, 0, numberText.length(), textBound);
        float textWidth = textBound.width();
        float textHeight = textBound.height();
        // Centers the text by its measured bounds, with the baseline half the text height below
        // the middle. Example: side 45 and bounds of 11x15 give x 17 and a baseline at 30.
        float offsetX = (viewHeight - textWidth) / 2;
        float offsetY = (viewHeight + textHeight) / 2;
        canvas.drawText(numberText, offsetX, offsetY, textPaint);
        return monthBitmap;
    }


    /**
     * Creates a water gauge bitmap filled to the given level.
     * @param filledRelative a float from 0.0f to 1.0f to define the level of the filling
     * @return bitmap for the corresponding gauge
     */
    public static Bitmap fillWaterGauge(float filledRelative, boolean inDetailViewCheck) {
        Resources resources =
            ContextManager.getApplicationContext().getResources();
        Bitmap resultBitmap;
        if (inDetailViewCheck) {
            resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.water_detail_gauge_empty);
        } else {
            resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.water_gauge_empty);
        }

        Bitmap fillerBitmap;
        if (inDetailViewCheck) {
            fillerBitmap =
                BitmapFactory.decodeResource(resources, R.drawable.water_detail_gauge_filler);
        } else {
            fillerBitmap =
                BitmapFactory.decodeResource(resources, R.drawable.water_gauge_filler);
        }
        int gaugeFillerLowerOffset;
        if (inDetailViewCheck) {
            gaugeFillerLowerOffset =
                resources.getDimensionPixelOffset(R.dimen.water_gauge_filler_lower_offset_detail);
        } else {
            gaugeFillerLowerOffset =
                resources.getDimensionPixelOffset(R.dimen.water_gauge_filler_lower_offset);
        }
        int gaugeFillerUpperOffset;
        if (inDetailViewCheck) {
            gaugeFillerUpperOffset =
                resources.getDimensionPixelOffset(R.dimen.water_gauge_filler_upper_offset_detail);
        } else {
            gaugeFillerUpperOffset =
                resources.getDimensionPixelOffset(R.dimen.water_gauge_filler_upper_offset);
        }
        int bitmapHeight = resultBitmap.getHeight();
        int bitmapWidth = resultBitmap.getWidth();
        // The filler space is the gauge height minus both insets. Example: height 100 with upper
        // 10 and lower 6 leaves 84 px, and a level of 0.5 fills 42 px, from row 52 down to the
        // lower inset.
        int fillerHeight = bitmapHeight - gaugeFillerUpperOffset - gaugeFillerLowerOffset ;
        // The cast truncates toward zero, so tiny levels give 0 and negative levels give a
        // negative height.
        int fillerScaledHeight = (int)(fillerHeight * filledRelative);
        int fillerVerticalOffset = bitmapHeight - gaugeFillerLowerOffset - fillerScaledHeight;
        // A scaled height of 0 or less would make createScaledBitmap throw, so in that case the
        // empty gauge is returned as decoded. Levels above 1.0 raise the top above the upper
        // inset, and anything above row 0 is clipped.
        if(fillerScaledHeight > 0){
            // The filler is stretched to the full gauge width regardless of its own aspect ratio.
            Bitmap scaledFillerBitmap =
                Bitmap.createScaledBitmap(fillerBitmap, bitmapWidth, fillerScaledHeight, true);
            resultBitmap =
                overlay(resultBitmap, scaledFillerBitmap, 0, fillerVerticalOffset);
        }
        // The unscaled filler is released on both paths. The scaled copy has already been recycled
        // by overlay.
        fillerBitmap.recycle();
        return resultBitmap;
    }


    /**
     * Picks the fertilizer gauge bitmap for the given level out of seven steps.
     * @param filledRelative a float from 0.0f to 1.0f to define the level of the filling
     * @return bitmap for the corresponding gauge
     */
    public static Bitmap fillFertilizerGauge(float filledRelative, boolean inDetailViewCheck) {
        Resources resources =
            ContextManager.getApplicationContext().getResources();
        Bitmap resultBitmap;
        // Seven equal bands with thresholds at k/7: 0.5 lies between 3/7 and 4/7 and picks step 4.
        // Values below 1/7, including negatives, pick step 1. Values from 6/7 up, including those
        // above 1.0, pick step 7. NaN fails every comparison and also picks step 7.
        if (filledRelative < (1.0f / 7.0f)) {
            if (inDetailViewCheck) {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.fertilizer_detail_gauge_1);
            } else {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.fertilizer_gauge_1);
            }
        } else if (filledRelative < (2.0f / 7.0f)) {
            if (inDetailViewCheck) {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.fertilizer_detail_gauge_2);
            } else {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.fertilizer_gauge_2);
            }
        } else if (filledRelative < (3.0f / 7.0f)) {
            if (inDetailViewCheck) {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.fertilizer_detail_gauge_3);
            } else {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.fertilizer_gauge_3);
            }
        } else if (filledRelative < (4.0f / 7.0f)) {
            if (inDetailViewCheck) {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.fertilizer_detail_gauge_4);
            } else {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.fertilizer_gauge_4);
            }
        } else if (filledRelative < (5.0f / 7.0f)) {
            if (inDetailViewCheck) {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.fertilizer_detail_gauge_5);
            } else {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.fertilizer_gauge_5);
            }
        } else if (filledRelative < (6.0f / 7.0f)) {
            if (inDetailViewCheck) {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.fertilizer_detail_gauge_6);
            } else {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.fertilizer_gauge_6);
            }
        } else {
            if (inDetailViewCheck) {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.fertilizer_detail_gauge_7);
            } else {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.fertilizer_gauge_7);
            }
        }
        return resultBitmap;
    }


    /**
     * Creates a mist gauge bitmap with the needle placed at the given level.
     * @param filledRelative A float from 0.0f to 1.0f to define the level of the filling.
     * @return  bitmap for the corresponding gauge.
     */
    public static Bitmap fillMistGauge(float filledRelative, boolean inDetailViewCheck) {
        Resources resources =
            ContextManager.getApplicationContext().getResources();
        Bitmap resultBitmap;
        if (inDetailViewCheck) {
            resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.mist_detail_gauge_background);
        } else {
            resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.mist_gauge_background);
        }
        Bitmap fillerBitmap;
        if (inDetailViewCheck) {
            fillerBitmap =
                BitmapFactory.decodeResource(resources, R.drawable.mist_detail_gauge_needle);
        } else {
            fillerBitmap =
                BitmapFactory.decodeResource(resources, R.drawable.mist_gauge_needle);
        }

        int gaugeFillerLowerOffset;
        if (inDetailViewCheck) {
            gaugeFillerLowerOffset =
                resources.getDimensionPixelOffset(R.dimen.mist_gauge_filler_lower_offset_detail);
        } else {
            gaugeFillerLowerOffset =
                resources.getDimensionPixelOffset(R.dimen.mist_gauge_filler_lower_offset);
        }
        int gaugeFillerUpperOffset;
        if (inDetailViewCheck) {
            gaugeFillerUpperOffset =
                resources.getDimensionPixelOffset(R.dimen.mist_gauge_filler_upper_offset_detail);
        } else {
            gaugeFillerUpperOffset =
                resources.getDimensionPixelOffset(R.dimen.mist_gauge_filler_upper_offset);
        }
        int gaugeFillerLeftOffset;
        if (inDetailViewCheck) {
            gaugeFillerLeftOffset =
                resources.getDimensionPixelOffset(R.dimen.mist_gauge_filler_left_offset_detail);
        } else {
            gaugeFillerLeftOffset =
                resources.getDimensionPixelOffset(R.dimen.mist_gauge_filler_left_offset);
        }
        int bitmapHeight = resultBitmap.getHeight();
        // The needle is not scaled; only its top edge moves. Example: height 80, upper 8, lower 12
        // and level 0.25 give 15 px and a top edge at row 53. At level 0 the top edge sits on the
        // lower inset.
        int fillerHeight = bitmapHeight - gaugeFillerUpperOffset - gaugeFillerLowerOffset ;
        int fillerScaledHeight = (int)(fillerHeight * filledRelative);
        int fillerVerticalOffset = bitmapHeight - gaugeFillerLowerOffset - fillerScaledHeight;
        // No height guard is needed because nothing is scaled. Both the background and the needle
        // are recycled by overlay.
        return overlay(resultBitmap, fillerBitmap, gaugeFillerLeftOffset, fillerVerticalOffset);

    }


    /**
     * Picks the light gauge bitmap for the given level out of seven steps.
     * @param filledRelative a float from 0.0f to 1.0f to define the level of the filling.
     * @return bitmap for the corresponding gauge.
     */
    public static Bitmap fillLightGauge(float filledRelative, boolean inDetailViewCheck) {
        Resources resources =
            ContextManager.getApplicationContext().getResources();
        Bitmap resultBitmap;
        // These are the same seven bands as the fertilizer gauge. Negatives pick step 1; values
        // from 6/7 upward and NaN pick step 7.
        if (filledRelative < (1.0f / 7.0f)) {
            if (inDetailViewCheck) {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.light_detail_gauge_1);
            } else {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.light_gauge_1);
            }
        } else if (filledRelative < (2.0f / 7.0f)) {
            if (inDetailViewCheck) {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.light_detail_gauge_2);
            } else {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.light_gauge_2);
            }
        } else if (filledRelative < (3.0f / 7.0f)) {
            if (inDetailViewCheck) {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.light_detail_gauge_3);
            } else {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.light_gauge_3);
            }
        } else if (filledRelative < (4.0f / 7.0f)) {
            if (inDetailViewCheck) {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.light_detail_gauge_4);
            } else {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.light_gauge_4);
            }
        } else if (filledRelative < (5.0f / 7.0f)) {
            if (inDetailViewCheck) {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.light_detail_gauge_5);
            } else {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.light_gauge_5);
            }
        } else if (filledRelative < (6.0f / 7.0f)) {
            if (inDetailViewCheck) {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.light_detail_gauge_6);
            } else {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.light_gauge_6);
            }
        } else {
            if (inDetailViewCheck) {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.light_detail_gauge_7);
            } else {
                resultBitmap = BitmapFactory.decodeResource(resources, R.drawable.light_gauge_7);
            }
        }
        return resultBitmap;
    }


    /**
     * Creates a temperature gauge bitmap filled to the given level.
     * @param filledRelative a float from 0.0f to 1.0f to define the level of the filling.
     * @return bitmap for the corresponding gauge.
     */
    static public Bitmap fillTemperatureGauge(float filledRelative, boolean inDetailViewCheck) {
        Resources resources =
            ContextManager.getApplicationContext().getResources();
        Bitmap resultBitmap;
        if (inDetailViewCheck) {
            resultBitmap =
                BitmapFactory.decodeResource(resources, R.drawable.temperature_detail_gauge_orange);
        } else {
            resultBitmap =
                BitmapFactory.decodeResource(resources, R.drawable.temperature_gauge_orange);
        }
        Bitmap fillerBitmap;
        if (inDetailViewCheck) {
            fillerBitmap =
                BitmapFactory.decodeResource(resources, R.drawable.temperature_detail_gauge_filler_orange);
        } else {
            fillerBitmap =
                BitmapFactory.decodeResource(resources, R.drawable.temperature_gauge_filler_orange);
        }
        int gaugeFillerLowerOffset;
        if (inDetailViewCheck) {
            gaugeFillerLowerOffset =
                resources.getDimensionPixelOffset(R.dimen.temperature_gauge_filler_lower_offset_detail);
        } else {
            gaugeFillerLowerOffset =
                resources.getDimensionPixelOffset(R.dimen.temperature_gauge_filler_lower_offset);
        }
        int gaugeFillerUpperOffset;
        if (inDetailViewCheck) {
            gaugeFillerUpperOffset =
                resources.getDimensionPixelOffset(R.dimen.temperature_gauge_filler_upper_offset_detail);
        } else {
            gaugeFillerUpperOffset =
                resources.getDimensionPixelOffset(R.dimen.temperature_gauge_filler_upper_offset);
        }
        int bitmapHeight = resultBitmap.getHeight();
        int bitmapWidth = resultBitmap.getWidth();
        // The filler arithmetic matches the water gauge: the height minus both insets, scaled by
        // the level, grows upward from the lower inset.
        int fillerHeight = bitmapHeight - gaugeFillerUpperOffset - gaugeFillerLowerOffset;
        int fillerScaledHeight = (int)(fillerHeight * filledRelative);
        int fillerVerticalOffset = bitmapHeight - gaugeFillerLowerOffset - fillerScaledHeight;
        // Filling is skipped for heights of 0 or less, which createScaledBitmap rejects, and the
        // orange base is then returned unfilled.
        if(fillerScaledHeight > 0){
            Bitmap scaledFillerBitmap =
                Bitmap.createScaledBitmap(fillerBitmap, bitmapWidth, fillerScaledHeight, true);
            resultBitmap =
                overlay(resultBitmap, scaledFillerBitmap, 0, fillerVerticalOffset);
        }
        fillerBitmap.recycle();
        return resultBitmap;
    }


    /**
     * Creates a calibration image (= unfilled chart).
     * @param dateDifferenceCalibration number of days till calibration finished.
     * @return Calibration image which represents the time till the calibration is finished.
     */
    public static Bitmap paintCalibrationImage(int dateDifferenceCalibration) {
        int calibrationImageWidth =
            ContextManager.getApplicationContext().getResources().
            getDimensionPixelOffset(R.dimen.calibration_image_width);
        // The background is decoded with a power-of-two sample size, so its width is near the
        // configured width but not exactly it.
        Bitmap calibrationChartBackground =
            createBitmapFromResource(R.drawable.calibration_chart_background, calibrationImageWidth);
        // A difference of 0 shows only the empty background.
        if (dateDifferenceCalibration != 0) {
            Bitmap calibrationChartForeground =
                createBitmapFromResource(R.drawable.calibration_chart_foreground, calibrationImageWidth);
            // Only 1 to 20 days crop the foreground. Values of 21 or more, and negative values,
            // overlay it uncropped.
            if( dateDifferenceCalibration < 21 && dateDifferenceCalibration > 0){
                // The width is the share of 21 days of the background's width, truncated. Example:
                // a width of 420 and 7 days give 140 px, kept from the left edge.
                int width = (int)(dateDifferenceCalibration * (calibrationChartBackground.getWidth() / 21.0));
                // The full foreground is held so it can be recycled after the crop has been copied
                // from it.
                Bitmap uncroppedCalibrationChartForeground = calibrationChartForeground;
                calibrationChartForeground =
                    Bitmap.createBitmap(calibrationChartForeground, 0, 0, width,
                            calibrationChartForeground.getHeight());
                uncroppedCalibrationChartForeground.recycle();
            }
            // Both background and foreground are recycled. The result has the background's size,
            // so a wider foreground is clipped.
            calibrationChartBackground = overlay(calibrationChartBackground, calibrationChartForeground);
        }
        return calibrationChartBackground;
    }


    /**
     * Draws warning badges on a plant bitmap.
     * @param myPlant plant object to be checked for warning badges.
     * @param plantIconBitmap Bitmap icon to have warning badges drawn on.
     * @return Bitmap for the plant icon including the drawn warning badges.
     *         Warning Badges are drawn for:
     *          light, temperature, fertilizer, mist, water, calibration and Smart device.
     */
    public static Bitmap drawBadges(Plant myPlant, Bitmap plantIconBitmap) {
        Resources resources = ContextManager.getApplicationContext().getResources();
        User currentUser = UserManager.getCurrentUser();
        List<Integer> badgeIds = new ArrayList<Integer>();
        // The user is only dereferenced when the plant needs the task, because && short-circuits.
        // The order of these checks is the drawing order, from top to bottom.
        if (myPlant.needsLight() && currentUser.isNotificationTaskLightOnCheck()) {
            badgeIds.add(R.drawable.myplants_light_badge);
        }
        if (myPlant.needsTemperature() && currentUser.isNotificationTaskTemperatureOnCheck()) {
            badgeIds.add(R.drawable.myplants_temperature_badge);
        }
        if (myPlant.needsFertilizer() && currentUser.isNotificationTaskFertilizerOnCheck()) {
            badgeIds.add(R.drawable.myplants_fertilizer_badge);
        }
        if (myPlant.needsMist() && currentUser.isNotificationTaskMistOnCheck()) {
            badgeIds.add(R.drawable.myplants_mist_badge);
        }
        if (myPlant.needsWater() && currentUser.isNotificationTaskWaterOnCheck()) {
            badgeIds.add(R.drawable.myplants_water_badge);
        }
        // The calibration badge does not depend on the user's notification settings.
        if (myPlant.needsCalibrationStart() || myPlant.needsCalibrationCheck()) {
            badgeIds.add(R.drawable.myplants_calibration_badge);
        }
        int numberOfBadges = badgeIds.size();
        // Once any badge or sensor icon is drawn, the bitmap passed in is recycled by overlay and
        // only the returned bitmap stays valid.
        if (numberOfBadges == 0) {
            plantIconBitmap = drawSensorBadge(myPlant, plantIconBitmap);
        } else {
            int offset = resources.getDimensionPixelOffset(R.dimen.badges_offset);
            int startOffset = resources.getDimensionPixelOffset(R.dimen.badges_start_vertical_offset);
            int horizontalOffset = resources.getDimensionPixelOffset(R.dimen.badges_horizontal_offset);

            // Moves the start up by a quarter step per extra badge, so the column of badges spaced
            // half a step apart stays centered on the configured start. Example: offset 40, start
            // 100 and three badges give a start of 80, with badges at 80, 100 and 120.
            startOffset -= (numberOfBadges - 1) * offset / 4;

            int currentVerticalOffset = startOffset;
            for (int resourceId : badgeIds) {
                Bitmap badgeBitmap = BitmapFactory.decodeResource(resources, resourceId);
                plantIconBitmap = overlay(plantIconBitmap, badgeBitmap,
                                          horizontalOffset, currentVerticalOffset);
                // Badges are half a step apart. Later badges in the list are drawn lower and lie
                // on top of earlier ones where they overlap.
                currentVerticalOffset += offset / 2;
            }

            // The sensor badge is drawn last in both branches, so it lies above any warning badge.
            plantIconBitmap = drawSensorBadge(myPlant, plantIconBitmap);
        }
        return plantIconBitmap;
    }


    /**
     * Draws Smart device card icon on a plant bitmap if plant has a assigned Smart device.
     * @param myPlant plant object to be checked for Smart device assignment.
     * @param plantIconBitmap Bitmap icon to have the Smart device card icon drawn on.
     * @return Bitmap of plant icon including the drawn Smart device card icon.
     */
    public static Bitmap drawSensorBadge(Plant myPlant, Bitmap plantIconBitmap) {
        // Without an associated device, the bitmap passed in is returned as is and not recycled.
        // Otherwise it is recycled and a new bitmap is returned.
        if (myPlant.isHasSmartDeviceAssociatedCheck()) {
            Resources resources = ContextManager.getApplicationContext().getResources();
            int verticalOffset = resources.getDimensionPixelOffset(R.dimen.sensor_badge_vertical_offset);
            int horizontalOffset = resources.getDimensionPixelOffset(R.dimen.sensor_badge_horizontal_offset);
            Bitmap sensorBitmap = BitmapFactory.decodeResource(resources, R.drawable.pot_sensor);
            plantIconBitmap = overlay(plantIconBitmap, sensorBitmap,
                                      horizontalOffset, verticalOffset);
        }
        return plantIconBitmap;
    }


    /**
     * Reads the image resources and creates a bitmap for a given drawable id with a define image
     * size.
     * @param drawableId drawable id to be read from an resources xml file
     * @param imageSize define max image size (= widht & height) in pixel.
     * @return Bitmap for the given resource Id with max the defined size.
     */
    public static Bitmap createBitmapFromResource(int drawableId, int imageSize) {
        Resources resources = ContextManager.getApplicationContext().getResources();
        BitmapFactory.Options optionToGetOnlySizeOfBitmap = new BitmapFactory.Options();
        // This first pass only measures the drawable; no bitmap is returned.
        optionToGetOnlySizeOfBitmap.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, drawableId, optionToGetOnlySizeOfBitmap);

        BitmapFactory.Options optionWithAdjustedScale =
            adjustFactoryOption(optionToGetOnlySizeOfBitmap, imageSize);
        return BitmapFactory.decodeResource(resources, drawableId, optionWithAdjustedScale);
    }


    /**
     * Reads the image resources from file and creates a bitmap for a given the define image size.
     * @param path file path of the bitmap.
     * @param imageSize define max image size (= widht & height) in pixel.
     * @return Bitmap for the given resource Id with max the defined size.
     */
    public static Bitmap createBitmapFromFile(String path, int imageSize) {
        BitmapFactory.Options optionToGetOnlySizeOfBitmap = new BitmapFactory.Options();
        optionToGetOnlySizeOfBitmap.inJustDecodeBounds = true;
        // For a missing or undecodable file the bounds stay -1, the sample size stays 1, and the
        // second decode returns null.
        BitmapFactory.decodeFile(path, optionToGetOnlySizeOfBitmap);
        BitmapFactory.Options optionWithAdjustedScale =
            adjustFactoryOption(optionToGetOnlySizeOfBitmap, imageSize);
        return BitmapFactory.decodeFile(path, optionWithAdjustedScale);
    }


    /**
     * Detects the needed factory option for decoding a bitmap file.
     * @param options Set of options for decoding a bitmap.
     * @param widthOrHeight Maximum width or height for the image in pixel.
     * @return BitmapFactory options to decode the image in defined size.
     */
    private static BitmapFactory.Options adjustFactoryOption(
            BitmapFactory.Options options, int widthOrHeight) {
        int widthOriginal = options.outWidth;
        int heightOriginal = options.outHeight;
        int scale = 1;
        // Halves until both halved sides would fall below the target. For images larger than the
        // target, the longer side ends between the target and twice it: 1000x600 with target 200
        // gives scale 4 and about 250x150. A target of 0 or less keeps the condition true for
        // ever, so callers must pass a positive size. A failed bounds decode leaves both sizes at
        // -1, which yields scale 1.
        while ( (widthOriginal / 2) >= widthOrHeight || (heightOriginal / 2) >= widthOrHeight) {
            widthOriginal /= 2;
            heightOriginal /= 2;
            scale *= 2;
        }
        // A fresh options object is used so inJustDecodeBounds from the bounds pass does not carry
        // into the real decode.
        BitmapFactory.Options optionWithAdjustedScale = new BitmapFactory.Options();
        optionWithAdjustedScale.inSampleSize = scale;
        return optionWithAdjustedScale;
    }


    /**
     * Creates a bitmap image object from internet address.
     * @param address File or web address of the bitmap file.
     * @return Bitmap object for the given address or null if bitmap couldn't be created
     *         from streamed bitmap file.
     */
    public static Bitmap getBitmap(String address) {
        URL url;
        InputStream streamIn;
        // Any failure to parse the address or open the stream returns null instead of throwing.
        try {
            url = new URL(address);
            streamIn = url.openStream();
        } catch(Exception e){
            return null;
        }

        Bitmap bitmap = null;
        BitmapFactory.Options optionWithAdjustedScale = new BitmapFactory.Options();
        optionWithAdjustedScale.inSampleSize = 1;
        // decodeStream returns null if the data is not a decodable image. A sample size of 1 keeps
        // full resolution.
        bitmap = BitmapFactory.decodeStream(streamIn, null, optionWithAdjustedScale);
        try {
            streamIn.close();
        } catch (IOException e) {
            // Only closing failed; the bitmap is already decoded.
        }
        return bitmap;
    }


    /**
     * Releases the bitmaps of the bitmap array from memory. Check if bitmap isn't null and isn't
     * recycled.
     */
    public static void releaseBitmapArray(Bitmap[] bitmaps){
        if(bitmaps != null){
            for(Bitmap bitmap: bitmaps){
                // Null and already recycled entries are skipped. The array still references the
                // recycled bitmaps afterwards, so it must not be drawn from again.
                if(bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
        }
    }

}
