/*
 * Supplies the width available to the fragment container, with the display width as a fallback,
 * and caches both in static fields. getScreenWidthFragment initializes lazily, reading the display
 * size through prepareScreenSizeInformation, and keeps the first non-zero width it finds until
 * reset clears it.
 */
package com.dratevex.mobile.android.Managers;

import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.widget.FrameLayout;

import com.dratevex.mobile.android.R;

public class ScreenManager {
    private static int containerWidth;
    private static int screenWidth;
    private static Point screenSize;
    private static boolean initialized = false;

    public static void initialize() {
        prepareScreenSizeInformation();
        initialized = true;
    }

    public static void reset() {
        ScreenManager.screenWidth = 0;
        ScreenManager.screenSize = null;
        ScreenManager.containerWidth = 0;
    }

    private static void prepareScreenSizeInformation() {
        if(ScreenManager.screenSize == null) {
            Display display = ContextManager.getFragmentActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            ScreenManager.screenWidth = size.x;
        }
    }

    /**
     * Before the container is laid out its width is 0, so the display width stands in, halved in
     * landscape: a 1920-pixel landscape display yields 960. That fallback is cached like a
     * measured width.
     */
    public static int getScreenWidthFragment() {
        if(!initialized) {
            initialize();
        }

        if(containerWidth != 0) {
           return containerWidth;
        }

        FrameLayout container = (FrameLayout) ContextManager.getFragmentActivity().findViewById(R.id.fragment_container);
        containerWidth = container.getWidth();
        if(containerWidth == 0) {
            int screenWidth = getScreenWidth();
            boolean isLandscape = ContextManager.getFragmentActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if(isLandscape) {
                screenWidth = screenWidth / 2;
            }
            containerWidth = screenWidth;
        }
        return containerWidth;
    }

    public static int getScreenWidth() {
        prepareScreenSizeInformation();
        return screenWidth;
    }
}
