/*
 * Inflates every layout resource under a Holo Light theme, measures it at exactly 320 by 480
 * pixels and lays it out. Any layout that throws on the way fails the test, and the garden page
 * layout must also give its bottom background a height.
 */
package com.dratevex.mobile.android;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflatesAndLaysOut() throws Exception {
        // The Holo theme wrapper lets the theme attributes used in the layouts resolve.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Holo_Light);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Reads the int ids in R.layout by reflection, so every layout is covered without listing
        // them.
        for (Field layout : R.layout.class.getFields()) {
            View view = inflater.inflate(layout.getInt(null), null);
            view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 320, 480);
            if (layout.getName().equals("my_plant_layout_repository")) {
                // The garden's vertical scale is this view's height divided by garden_default_height.
                assertTrue(view.findViewById(R.id.garden_background_bottom).getHeight() > 0);
            }
        }
    }
}
