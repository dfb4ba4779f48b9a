/*
 * Serves a fixed list of two layouts as pager pages. Each page's key object is its inflated view,
 * which is added to the collection on instantiate and removed on destroy.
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
 * PagerAdapter for the sensor info pages. GardenSensorFragment fills their views without null
 * checks, so there are no more pages than the default offscreen limit keeps alive (two).
 */
public class SensorPagerAdapterInfo extends PagerAdapter {
    private static final int[] layouts = new int[]{
            R.layout.garden_sensor_info_device_layout,
            R.layout.garden_sensor_info_transmission_layout};

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // Inflates with the application context rather than an activity, so the pages take the
        // application theme.
        LayoutInflater inflater = (LayoutInflater) ContextManager.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a null root, the layout params of the layout's root element are not applied here;
        // the view is added to the collection right after.
        View layout = inflater.inflate(layouts[position], null);
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This identity check works only because instantiateItem returns the view itself as the
        // key.
        return view == object;
    }

    @Override
    public int getCount() {
        // The count follows the array, and position indexes the array directly, so the only valid
        // positions are 0 and 1.
        return layouts.length;
    }
}
