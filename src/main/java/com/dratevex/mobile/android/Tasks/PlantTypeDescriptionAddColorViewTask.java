/*
 * Adds one labelled color swatch to a given LinearLayout. A color key such as "pink" is looked up
 * in two fixed maps, one giving the color resource and one the name string; doInBackground turns
 * these into a swatch drawable and display text. onPostExecute then inflates a TextView with the
 * swatch above the text and appends it, provided the plant library or garden info fragment is
 * attached. The task registers itself with PersistentManager when built and unregisters at the
 * start of onPostExecute.
 */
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

public class PlantTypeDescriptionAddColorViewTask extends AsyncTask<Void, Void, Void> {
    /**
     * Color key to color resource; keys and resource names can differ, e.g. "brown" maps to
     * R.color.espresso_metallic and "black" to R.color.black_glossy.
     */
    private static final Map<String, Integer> colorIdentifiers;
    /**
     * Color key to name string resource; it holds the same 23 keys as colorIdentifiers, so a key
     * found in one is found in the other.
     */
    private static final Map<String, Integer> colorNames;
    static {
        Map<String, Integer> modifiableColorIdentifiers = new HashMap<String, Integer>();
        modifiableColorIdentifiers.put("apricot", R.color.apricot);
        modifiableColorIdentifiers.put("black", R.color.black_glossy);
        modifiableColorIdentifiers.put("blue", R.color.blue1);
        modifiableColorIdentifiers.put("brown", R.color.espresso_metallic);
        modifiableColorIdentifiers.put("coral", R.color.coral);
        modifiableColorIdentifiers.put("cream", R.color.cream);
        modifiableColorIdentifiers.put("green", R.color.green1);
        modifiableColorIdentifiers.put("gray", R.color.gray);
        modifiableColorIdentifiers.put("indigo", R.color.indigo);
        modifiableColorIdentifiers.put("lilac", R.color.lilac);
        modifiableColorIdentifiers.put("magenta", R.color.magenta);
        modifiableColorIdentifiers.put("maroon", R.color.maroon);
        modifiableColorIdentifiers.put("mauve", R.color.mauve);
        modifiableColorIdentifiers.put("orange", R.color.orange2);
        modifiableColorIdentifiers.put("pale_pink", R.color.pale_pink);
        modifiableColorIdentifiers.put("pink", R.color.pink);
        modifiableColorIdentifiers.put("purple", R.color.purple);
        modifiableColorIdentifiers.put("red", R.color.red);
        modifiableColorIdentifiers.put("red_purple", R.color.red_purple);
        modifiableColorIdentifiers.put("rose", R.color.rose);
        modifiableColorIdentifiers.put("violet", R.color.violet);
        modifiableColorIdentifiers.put("white", R.color.white);
        modifiableColorIdentifiers.put("yellow", R.color.yellow);
        // Both maps are wrapped read-only once filled, so the lookups stay fixed after class
        // initialization.
        colorIdentifiers = Collections.unmodifiableMap(modifiableColorIdentifiers);

        Map<String, Integer> modifiableColorNames = new HashMap<String, Integer>();
        modifiableColorNames.put("apricot", R.string.apricot);
        modifiableColorNames.put("black", R.string.black);
        modifiableColorNames.put("blue", R.string.blue);
        modifiableColorNames.put("brown", R.string.brown);
        modifiableColorNames.put("coral", R.string.coral);
        modifiableColorNames.put("cream", R.string.cream);
        modifiableColorNames.put("green", R.string.green);
        modifiableColorNames.put("gray", R.string.gray);
        modifiableColorNames.put("indigo", R.string.indigo);
        modifiableColorNames.put("lilac", R.string.lilac);
        modifiableColorNames.put("magenta", R.string.magenta);
        modifiableColorNames.put("maroon", R.string.maroon);
        modifiableColorNames.put("mauve", R.string.mauve);
        modifiableColorNames.put("orange", R.string.orange);
        modifiableColorNames.put("pale_pink", R.string.pale_pink);
        modifiableColorNames.put("pink", R.string.pink);
        modifiableColorNames.put("purple", R.string.purple);
        modifiableColorNames.put("red", R.string.red);
        modifiableColorNames.put("red_purple", R.string.red_purple);
        modifiableColorNames.put("rose", R.string.rose);
        modifiableColorNames.put("violet", R.string.violet);
        modifiableColorNames.put("white", R.string.white);
        modifiableColorNames.put("yellow", R.string.yellow);
        colorNames = Collections.unmodifiableMap(modifiableColorNames);
    }

    /**
     * Holds the color key until doInBackground replaces it with the display name that
     * onPostExecute shows.
     */
    private String colorName;
    private Drawable colorDrawable;
    private LinearLayout linearLayout;

    /**
     * The task adds itself to the running list here and is removed in onPostExecute.
     */
    public PlantTypeDescriptionAddColorViewTask(String colorName, LinearLayout linearLayout) {
        this.colorName = colorName;
        this.linearLayout = linearLayout;
        PersistentManager.addRunningTask(this);
    }

    @Override
    protected Void doInBackground(Void... params) {
        FragmentActivity activity = ContextManager.getFragmentActivity();
        // With no activity here nothing is prepared: colorDrawable stays null and colorName keeps
        // the raw key, which onPostExecute would then show as text with no swatch.
        if (activity != null) {
            if (!this.isCancelled()) {
                Resources resources = activity.getResources();

                // A key absent from colorIdentifiers makes get return null, and unboxing it throws
                // a NullPointerException; keys are case-sensitive, so "Pink" is not found.
                int color = resources.getColor(colorIdentifiers.get(colorName));
                Bitmap colorBitmap = BitmapManager.composeColorBitmap(color);
                colorDrawable = new BitmapDrawable(resources, colorBitmap);

                // This overwrites the key, so it must come after the colorIdentifiers lookup
                // above; "pale_pink" becomes the text of R.string.pale_pink.
                colorName = resources.getString(colorNames.get(colorName));
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Unregistering comes first, so the task leaves the running list even when nothing is
        // displayed.
        PersistentManager.removeRunningTask(this);
        FragmentActivity activity = ContextManager.getFragmentActivity();

        if (activity != null) {
            // check if we are currently attached to either the plant library or the garden info fragment,
            // if not we don't need to continue onPostExecute
            if (FragmentInstantiationManager.isFragmentAttached(PlantLibraryFragment.class.getName())
                    || FragmentInstantiationManager.isFragmentAttached(GardenInfoFragment.class.getName())) {
                LayoutInflater layoutInflater = activity.getLayoutInflater();

                TextView imageTextView = (TextView) layoutInflater.inflate(R.layout.description_color, null);
                imageTextView.setText(colorName);
                // The swatch goes in the top slot, above the name, at the bitmap's own size.
                imageTextView.setCompoundDrawablesWithIntrinsicBounds(null, colorDrawable, null, null);
                // Each task appends exactly one view to the layout.
                this.linearLayout.addView(imageTextView);
            }
        }
    }
}
