/*
 * Supplies sensor reading pages from fixed layout tables chosen by sensor version: version 1 has
 * one page, version 2 has two. Until setInitialized is called, only one page is reported. Every
 * page is treated as changed, so notifying the pager rebuilds them with the current version.
 */
package com.dratevex.mobile.android.UI.Garden;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.R;

/**
 * PagerAdapter for the sensor readings pages
 */
public class SensorPagerAdapterReadings extends PagerAdapter {
    private static final int[] layoutsV1 = new int[]{R.layout.garden_sensor_readings_v1_layout};
    private static final int[] layoutsV2 = new int[]{
            R.layout.garden_sensor_readings_water_and_temp_layout,
            R.layout.garden_sensor_readings_light_layout};
    /**
     * Row index is sensorVersion - 1, so only versions 1 and 2 have layouts.
     */
    private static final int[][] layouts = new int[][]{layoutsV1, layoutsV2};
    private boolean initialized;
    private int sensorVersion;

    public SensorPagerAdapterReadings(){
        initialized = false;
        sensorVersion = 1;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = (LayoutInflater) ContextManager.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Example: version 2 at position 1 inflates the light readings layout.
        View layout = inflater.inflate(layouts[sensorVersion - 1][position], null);
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // Example: version 2 gives 1 page before setInitialized and 2 after.
        return initialized ? layouts[sensorVersion - 1].length : 1;
    }

    /**
     * POSITION_NONE makes ViewPager drop and re-create every page on notifyDataSetChanged, so a
     * new version or page count shows up.
     */
    @Override
    public int getItemPosition(Object object)
    {
        //force redraw
        return POSITION_NONE;
    }

    public void setInitialized(){
        initialized = true;
    }

    /**
     * Takes effect on the next instantiateItem or getCount call; values other than 1 or 2 index
     * outside layouts.
     */
    public void setSensorVersion(int sensorVersion){
        this.sensorVersion = sensorVersion;
    }
}
