package com.dratevex.mobile.android.Tasks;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratevex.mobile.android.Managers.BitmapManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.FragmentInstantiationManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.UI.Garden.GardenInfoFragment;
import com.dratevex.mobile.android.UI.PlantLibrary.PlantLibraryFragment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds one labelled color swatch to a plant type description. The swatch and the localized name
 * are prepared in the background, and the view is added on the UI thread.
 */
public class PlantTypeDescriptionAddColorViewTask extends AsyncTask<Void, Void, Void> {
    private static final Map<String, Integer> colorIdentifiers;
    private static final Map<String, Integer> colorNames;
    static {
        // Both maps must share the same keys. A colorName missing from either makes get return
        // null, and unboxing that null throws NullPointerException in doInBackground.
        Map<String, Integer> colorIdentifiers2 = new HashMap<String, Integer>();
        colorIdentifiers2.put("apricot", R.color.apricot);
        colorIdentifiers2.put("black", R.color.black_glossy);
        colorIdentifiers2.put("blue", R.color.blue1);
        colorIdentifiers2.put("brown", R.color.espresso_metallic);
        colorIdentifiers2.put("coral", R.color.coral);
        colorIdentifiers2.put("cream", R.color.cream);
        colorIdentifiers2.put("green", R.color.green1);
        colorIdentifiers2.put("gray", R.color.gray);
        colorIdentifiers2.put("indigo", R.color.indigo);
        colorIdentifiers2.put("lilac", R.color.lilac);
        colorIdentifiers2.put("magenta", R.color.magenta);
        colorIdentifiers2.put("maroon", R.color.maroon);
        colorIdentifiers2.put("mauve", R.color.mauve);
        colorIdentifiers2.put("orange", R.color.orange2);
        colorIdentifiers2.put("pale_pink", R.color.pale_pink);
        colorIdentifiers2.put("pink", R.color.pink);
        colorIdentifiers2.put("purple", R.color.purple);
        colorIdentifiers2.put("red", R.color.red);
        colorIdentifiers2.put("red_purple", R.color.red_purple);
        colorIdentifiers2.put("rose", R.color.rose);
        colorIdentifiers2.put("violet", R.color.violet);
        colorIdentifiers2.put("white", R.color.white);
        colorIdentifiers2.put("yellow", R.color.yellow);
        // Wrapped as unmodifiable, so the shared static lookup cannot change after class loading.
        colorIdentifiers = Collections.unmodifiableMap(colorIdentifiers2);

        Map<String, Integer> colorNames2 = new HashMap<String, Integer>();
        colorNames2.put("apricot", R.string.apricot);
        colorNames2.put("black", R.string.black);
        colorNames2.put("blue", R.string.blue);
        colorNames2.put("brown", R.string.brown);
        colorNames2.put("coral", R.string.coral);
        colorNames2.put("cream", R.string.cream);
        colorNames2.put("green", R.string.green);
        colorNames2.put("gray", R.string.gray);
        colorNames2.put("indigo", R.string.indigo);
        colorNames2.put("lilac", R.string.lilac);
        colorNames2.put("magenta", R.string.magenta);
        colorNames2.put("maroon", R.string.maroon);
        colorNames2.put("mauve", R.string.mauve);
        colorNames2.put("orange", R.string.orange);
        colorNames2.put("pale_pink", R.string.pale_pink);
        colorNames2.put("pink", R.string.pink);
        colorNames2.put("purple", R.string.purple);
        colorNames2.put("red", R.string.red);
        colorNames2.put("red_purple", R.string.red_purple);
        colorNames2.put("rose", R.string.rose);
        colorNames2.put("violet", R.string.violet);
        colorNames2.put("white", R.string.white);
        colorNames2.put("yellow", R.string.yellow);
        colorNames = Collections.unmodifiableMap(colorNames2);
    }

    /**
     * Holds the lookup key on input and, after doInBackground, the localized display name.
     */
    private String colorName;
    private Drawable colorDrawable;
    private LinearLayout linearLayout;

    public PlantTypeDescriptionAddColorViewTask(String colorName, LinearLayout linearLayout) {
        this.colorName = colorName;
        this.linearLayout = linearLayout;
        PersistentManager.addRunningTask(this);
    }

    @Override
    protected Void doInBackground(Void... params) {
        FragmentActivity activity = ContextManager.getFragmentActivity();
        if (activity != null) {
            if (!this.isCancelled()) {
                Resources resources = activity.getResources();

                // Keys need not match resource names. For example, "brown" resolves to
                // R.color.espresso_metallic.
                int color = resources.getColor(colorIdentifiers.get(colorName));
                Bitmap colorBitmap = BitmapManager.composeColorBitmap(color);
                colorDrawable = new BitmapDrawable(resources, colorBitmap);

                // colorName is overwritten here, so both map lookups must happen before this line.
                colorName = resources.getString(colorNames.get(colorName));
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Deregisters before the attachment check, so the task leaves the running list even when
        // no view is added.
        PersistentManager.removeRunningTask(this);
        FragmentActivity activity = ContextManager.getFragmentActivity();

        // If doInBackground found no activity or was cancelled, colorName is still the raw key and
        // colorDrawable is null, and that is what gets shown.
        if (activity != null) {
            // check if we are currently attached to either the plant library or the garden info fragment,
            // if not we don't need to continue onPostExecute
            if (FragmentInstantiationManager.isFragmentAttached(PlantLibraryFragment.class.getName())
                    || FragmentInstantiationManager.isFragmentAttached(GardenInfoFragment.class.getName())) {
                LayoutInflater layoutInflater = activity.getLayoutInflater();

                TextView imageTextView = (TextView) layoutInflater.inflate(R.layout.description_color, null);
                imageTextView.setText(colorName);
                // Putting the drawable in the top slot places the swatch above its name.
                imageTextView.setCompoundDrawablesWithIntrinsicBounds(null, colorDrawable, null, null);
                this.linearLayout.addView(imageTextView);
            }
        }
    }
}
