/*
 * Builds one month cell of a plant's calendar strip. In the background it takes the short month
 * name for the default locale and a background bitmap from BitmapManager that depends on whether
 * the plant blooms that month. On the main thread it then inflates a text view with that name and
 * the bitmap above it and appends it to the given layout. Like the maps task, it registers with
 * PersistentManager in its constructor and unregisters when it posts. No cell is added unless an
 * activity is available and a plant library or garden info fragment is attached.
 */
package com.dratevex.mobile.android.Tasks;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratevex.mobile.android.Managers.BitmapManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.FragmentInstantiationManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.UI.Garden.GardenInfoFragment;
import com.dratevex.mobile.android.UI.PlantLibrary.PlantLibraryFragment;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class PlantTypeDescriptionDrawMonthViewsTask extends AsyncTask<Void, Void, Void> {

    private LinearLayout linearLayout;
    private Drawable colorDrawable;
    private String monthName;
    private int monthNumber;
    private boolean isBloomingMonth;

    /**
     * monthNumber indexes DateFormatSymbols months from zero, so 0 is January and 11 is December.
     */
    public PlantTypeDescriptionDrawMonthViewsTask(int monthNumber, boolean isBloomingMonth, LinearLayout linearLayout) {
        this.monthNumber = monthNumber;
        this.isBloomingMonth = isBloomingMonth;
        this.linearLayout = linearLayout;

        PersistentManager.addRunningTask(this);
    }

    @Override
    protected Void doInBackground(Void... params) {
        FragmentActivity fragmentActivity = ContextManager.getFragmentActivity();
        // Without an activity there are no resources to build the drawable, so monthName and
        // colorDrawable stay null.
        if (fragmentActivity != null && !isCancelled()) {
            Resources resources = fragmentActivity.getResources();

            this.monthName = DateFormatSymbols.getInstance(Locale.getDefault()).getMonths()[this.monthNumber];
            // Names longer than three characters keep only their first three, so "September"
            // becomes "Sep"; shorter names stay whole.
            if (this.monthName != null && this.monthName.length() > 3) {
                this.monthName = this.monthName.substring(0, 3);
            }
            Bitmap colorBitmap = BitmapManager.createMonthViewBackground(isBloomingMonth, monthNumber);
            colorDrawable = new BitmapDrawable(resources,colorBitmap);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        PersistentManager.removeRunningTask(this);
        FragmentActivity fragmentActivity = ContextManager.getFragmentActivity();

        if (fragmentActivity != null && (FragmentInstantiationManager.isFragmentAttached(PlantLibraryFragment.class.getName()) || FragmentInstantiationManager.isFragmentAttached(GardenInfoFragment.class.getName())))
        {
            TextView textView = (TextView) fragmentActivity.getLayoutInflater().inflate(R.layout.blooming_month_text_view, null);
            textView.setText(this.monthName);
            // The drawable goes in the top slot, so the colored background sits above the month
            // name.
            textView.setCompoundDrawablesWithIntrinsicBounds(null, this.colorDrawable, null, null);
            // Each task appends one cell, so cells appear in the order the tasks finish.
            this.linearLayout.addView(textView);
        }
    }
}
