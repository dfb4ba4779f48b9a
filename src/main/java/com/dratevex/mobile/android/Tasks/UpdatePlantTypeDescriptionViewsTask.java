/*
 * Fills the plant type description screen from one PlantType in three stages that follow the
 * AsyncTask lifecycle. onPreExecute runs on the UI thread: it sets the title, detail and
 * instruction texts, shows or hides the color and month sections, and puts a copy of the tapped
 * list item's icon in the header. doInBackground re-reads the plant type for the selected garden
 * plant when not in library mode. It then resolves the icon and photo URLs and the flowering
 * drawable, and queues color and month view tasks. onPostExecute loads the icons and photo and
 * starts the map drawing task, but only while the library or garden info fragment is attached.
 */
package com.dratevex.mobile.android.Tasks;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.ForeignCollection;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.FragmentInstantiationManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.Model.PlantType;
import com.dratevex.mobile.android.Model.PlantTypePhoto;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.UI.Garden.GardenInfoFragment;
import com.dratevex.mobile.android.UI.PlantLibrary.IconLoader;
import com.dratevex.mobile.android.UI.PlantLibrary.PlantLibraryFragment;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;

/**
 * Registers itself with PersistentManager as a running task on construction and unregisters in
 * onPostExecute. isLibrary switches between the library flow and the garden plant flow.
 */
public class UpdatePlantTypeDescriptionViewsTask extends AsyncTask<Void, Void, Void> {
    private View fragmentView;
    /**
     * Optional list row that was tapped; when null the header icon is left untouched in
     * onPreExecute.
     */
    private View listItemView;
    private PlantType plantType;
    private String plantTypeIconUrl;
    private boolean isLibrary;
    /**
     * Icon URL resolved in doInBackground and used in onPostExecute only in garden mode.
     */
    private String urlPlantTypeImage;
    /**
     * First photo URL of the plant type, stays null when it has no photos.
     */
    private String urlPhoto;

    private Drawable floweringDrawable;
    /**
     * Map task for this plant type, created in doInBackground and started in onPostExecute.
     */
    private PlantTypeDescriptionDrawMapsTask drawMapsTask;

    private ImageView actualImageView;
    private ImageView photoImageView;
    private ImageView floweringImageView;
    /**
     * Private copy of the list row's bitmap shown in the header until the real icon loads.
     */
    private Bitmap imageViewBitmapWithoutAddIcon;
    /**
     * Header image's drawing cache taken before the swap; it is recycled on the background thread.
     */
    private Bitmap imageViewBitmapPrevious;

    /**
     * The plantType passed in is the final one in library mode; in garden mode doInBackground may
     * replace it from the selected plant.
     */
    public UpdatePlantTypeDescriptionViewsTask(View fragmentView, PlantType selectedPlantPlantType, View listItemView, String plantTypeIconUrl, boolean isLibrary) {
        this.plantTypeIconUrl = plantTypeIconUrl;
        plantType = selectedPlantPlantType;
        this.fragmentView = fragmentView;
        this.listItemView = listItemView;
        this.isLibrary = isLibrary;
        PersistentManager.addRunningTask(this);
    }

    /**
     * The booleans below are taken before plantType is dereferenced, so a null plantType hides all
     * four color and month sections.
     */
    @Override
    protected void onPreExecute() {
        boolean doesHaveBloomColors = (plantType != null && plantType.getFlowerColors().length > 0);
        boolean doesHaveLeafColors = (plantType != null && plantType.getLeafColors().length > 0);
        boolean doesHaveFruitColors = (plantType != null && plantType.getFruitColors().length > 0);
        boolean doesHaveBloomMonths = (plantType != null && plantType.getFlowerAnthesisMonths().length > 0);
        initializeColors(doesHaveBloomColors, R.id.bloomColorsScrollLinearLayout, R.id.bloomColorsTextView);
        initializeColors(doesHaveLeafColors, R.id.leafColorsScrollLinearLayout, R.id.leafColorsTextView);
        initializeColors(doesHaveFruitColors, R.id.fruitColorsScrollLinearLayout, R.id.fruitColorsTextView);
        initializeBloomingMonths(doesHaveBloomMonths, R.id.anthesisMonthsScrollLinearLayout, R.id.anthesisMonthsTextView);
        // Title, detail and icon views live inside the header row of the fragment view, not
        // directly under fragmentView.
        RelativeLayout listItemLayout = (RelativeLayout) fragmentView
                .findViewById(R.id.listItemPlantTypeDescription);
        TextView actualTitleView = (TextView) listItemLayout.findViewById(R.id.list_title);
        TextView actualDetailView = (TextView) listItemLayout.findViewById(R.id.list_detail);
        actualImageView = (ImageView) listItemLayout.findViewById(R.id.list_image);
        if (listItemView != null) {
            ImageView listItemImageView = (ImageView) listItemView.findViewById(R.id.list_image);
            // Assumes the row's image drawable is a BitmapDrawable; any other drawable type fails
            // the cast.
            imageViewBitmapWithoutAddIcon = ((BitmapDrawable) listItemImageView.getDrawable()).getBitmap();
            if (imageViewBitmapWithoutAddIcon != null) {
                // Copying keeps the header independent of the list row's bitmap, which the list
                // may reuse or recycle.
                imageViewBitmapWithoutAddIcon = imageViewBitmapWithoutAddIcon.copy(imageViewBitmapWithoutAddIcon.getConfig(), imageViewBitmapWithoutAddIcon.isMutable());
                // Saved before setImageBitmap so that the old cache can be recycled later in
                // doInBackground.
                imageViewBitmapPrevious = actualImageView.getDrawingCache();
                actualImageView.setImageBitmap(imageViewBitmapWithoutAddIcon);
            }
        }
        actualTitleView.setText(plantType.getCommonName());
        actualDetailView.setText(plantType.getScientificName());
        // Each pair of title and text views is hidden when its value is null or empty, so sections
        // without data take no space.
        setDescriptionText(plantType.getGenericInstructionWater(), R.id.wateringTitleTextView, R.id.wateringInstructionsTextView);
        setDescriptionText(plantType.getGenericInstructionFertilizer(), R.id.fertilizerTitleTextView, R.id.fertilizerInstructionsTextView);
        setDescriptionText(plantType.getGenericInstructionMist(), R.id.mistTitleTextView, R.id.mistInstructionsTextView);
        setDescriptionText(plantType.getGenericInstructionLight(), R.id.lightTitleTextView, R.id.lightInstructionsTextView);
        setDescriptionText(plantType.getGenericInstructionTemperature(), R.id.temperatureTitleTextView, R.id.temperatureInstructionsTextView);
        setDescriptionText(plantType.getGenericAdviceAcidity(), R.id.acidityAdviceTitleTextView, R.id.acidityAdviceTextView);
        setDescriptionText(plantType.getToxicity(), R.id.toxicityTitleTextView, R.id.toxicityTextView);
        setDescriptionText(plantType.getClimate(), R.id.climateTitleTextView, R.id.climateTextView);
        setDescriptionText(plantType.getFamilyName(), R.id.familyTitleTextView, R.id.familyTextView);
        setDescriptionText(plantType.getGrowthForm(), R.id.growthFormTitleTextView, R.id.growthFormTextView);
        setDescriptionText(plantType.getHardiness(), R.id.hardinessZoneTitleTextView, R.id.hardinessZoneTextView);
        setDescriptionText(plantType.getToxicityAnimals(), R.id.toxicityForAnimalsTitleTextView, R.id.toxicityForAnimalsTextView);

        TextView phRangeTextView = (TextView) fragmentView.findViewById(R.id.phRangeTextView);
        // Shows the bounds as given, e.g. min 5.5 and max 7.0 give "5.5 - 7.0".
        phRangeTextView.setText(plantType.getGenericAdviceAcidityPhMin() + " - " + plantType.getGenericAdviceAcidityPhMax());
        photoImageView = (ImageView) fragmentView.findViewById(R.id.photoImageView);
        floweringImageView = (ImageView) fragmentView.findViewById(R.id.floweringImage);
        // In library mode tapping the header icon opens the add plant page; in garden mode no
        // listener is set.
        if (isLibrary) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInterfaceManager.selectLibraryAddPlantPage();
                }
            };
            actualImageView.setOnClickListener(clickListener);
        }
    }

    /**
     * Does nothing but the short sleep when cancelled or when no activity is available, leaving
     * URLs and drawables null.
     */
    @Override
    protected Void doInBackground(Void... params) {
        FragmentActivity fragmentActivity = ContextManager.getFragmentActivity();
        if (!isCancelled() && fragmentActivity != null) {
            // In garden mode the plant type is reloaded by the selected plant's family id,
            // replacing the constructor's value. It returns early if none results, so
            // onPostExecute sees plantType null and skips its work.
            if (!isLibrary) {
                Plant selectedPlant = UserInterfaceManager.getSelectedPlant();
                if (selectedPlant != null) {
                    plantType = PersistentManager.getPlantType(selectedPlant.getPlantTypeFamilyId());
                }
                if (plantType == null) {
                    return null;
                }
            }
            urlPlantTypeImage = plantType.getPlantTypeIcon().getIconUrl();
            // A map task left from an earlier run on this instance is released before being
            // replaced.
            if (drawMapsTask != null) {
                drawMapsTask.releaseResourcesNow();
            }
            drawMapsTask = new PlantTypeDescriptionDrawMapsTask(plantType, fragmentView);
            // Only the first photo is used. The iterator is closed right away because an ORMLite
            // foreign collection keeps a database cursor open until its last iterator is closed.
            ForeignCollection<PlantTypePhoto> plantTypePhotos = plantType.plantTypePhotoCollection;
            if (!plantTypePhotos.isEmpty()) {
                PlantTypePhoto plantTypePhoto = plantTypePhotos.iterator().next();
                try {
                    plantTypePhotos.closeLastIterator();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                urlPhoto = plantTypePhoto.getDataUrl();
                // Swaps the file name for the smaller variant, e.g. ".../original.png" becomes
                // ".../iphone.png"; other URLs pass unchanged.
                if (urlPhoto.endsWith("original.png")) {
                    urlPhoto = urlPhoto.replace("original.png", "iphone.png");
                }
            }
            // Picks the check mark or the false icon here; it is set on the view later in
            // onPostExecute on the UI thread.
            if (plantType.isFloweringCheck()) {
                floweringDrawable = ContextCompat.getDrawable(fragmentActivity, R.drawable.checkmark);
            } else {
                floweringDrawable = ContextCompat.getDrawable(fragmentActivity, R.drawable.false_icon);
            }
            // setColors only posts work to the UI thread, so the color views appear asynchronously
            // after this method returns.
            setColors(plantType.getFlowerColors(), R.id.bloomColorsScrollLinearLayout);
            setColors(plantType.getLeafColors(), R.id.leafColorsScrollLinearLayout);
            setColors(plantType.getFruitColors(), R.id.fruitColorsScrollLinearLayout);
            // Months are shifted by half a year only when the current user is in the southern
            // hemisphere and the plant type asks for it.
            setBloomingMonths(plantType.getFlowerAnthesisMonths(), R.id.anthesisMonthsScrollLinearLayout, (UserManager.getCurrentUser()
                    .isOnSouthernHemisphere() && plantType.doesConsiderHemisphere()));
            // The old header cache is recycled only if onPreExecute replaced it and it is not
            // already recycled.
            if (imageViewBitmapPrevious != null && !imageViewBitmapPrevious.isRecycled()) {
                imageViewBitmapPrevious.recycle();
            }
        }
        // Runs on every path except the early return, including cancellation, so onPostExecute is
        // delayed by at least 100 ms.
        try {
            Thread.sleep(100);
        } catch (InterruptedException ignored) {

        }
        return null;
    }

    /**
     * Skips all view updates when the activity is gone, when neither fragment is attached, or when
     * plantType is null. The running task entry is removed first in every case.
     */
    @Override
    protected void onPostExecute(Void voidResult) {
        PersistentManager.removeRunningTask(this);
        FragmentActivity fragmentActivity = ContextManager.getFragmentActivity();
        if (fragmentActivity != null &&
                (FragmentInstantiationManager.isFragmentAttached(PlantLibraryFragment.class.getName())
                        || FragmentInstantiationManager.isFragmentAttached(GardenInfoFragment.class.getName()))
                && plantType != null) {
            if (isLibrary) {
                int isNewNumberOfDays = fragmentActivity.getResources().getInteger(R.integer.is_new_number_of_days);
                Date liveSince = plantType.getLiveSince();
                // A plant type counts as new when it has a live since date and the difference from
                // now is below the is_new_number_of_days integer resource.
                boolean isNewPlantType = (liveSince != null && UserInterfaceManager.getDateDifference(liveSince, new Date()) < isNewNumberOfDays);
                if (plantTypeIconUrl != null) {
                    IconLoader.displayPlantLibraryIconWithAddIcon(plantTypeIconUrl, actualImageView, isNewPlantType);
                }
            } else {
                // Garden mode shows the plain icon from the URL resolved in doInBackground,
                // without the add overlay.
                IconLoader.displayPlantLibraryIcon(urlPlantTypeImage, actualImageView, false);
            }
            // Runs on the thread pool so map drawing can proceed in parallel with other AsyncTasks
            // instead of waiting on the serial executor.
            drawMapsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Clears the photo view before loading the new photo; a null urlPhoto is passed on to
            // IconLoader as is.
            releasePlantPicture();
            IconLoader.displayPhoto(fragmentActivity, urlPhoto, photoImageView, R.drawable.no_photo_loading);
            floweringImageView.setImageDrawable(floweringDrawable);
        }
    }

    /**
     * Shows or hides one color section with its label. When shown, it clears earlier text views
     * from the layout so colors from a previous plant type are not stacked with the new ones.
     */
    private void initializeColors(boolean doesHaveColors, int linearLayoutId, int textViewId) {
        LinearLayout colorsLinearLayout = (LinearLayout) fragmentView.findViewById(linearLayoutId);
        TextView colorsTextView = (TextView) fragmentView.findViewById(textViewId);
        if (doesHaveColors) {
            colorsLinearLayout.setVisibility(View.VISIBLE);
            colorsTextView.setVisibility(View.VISIBLE);
            UserInterfaceManager.releaseTextViewsFromLayoutNow(fragmentView, linearLayoutId);
        } else {
            colorsLinearLayout.setVisibility(View.GONE);
            colorsTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Same visibility and clearing rule as initializeColors, applied to the blooming months strip.
     */
    private void initializeBloomingMonths(boolean doesHaveBloomingMonths, int linearLayoutId, int textViewId) {
        LinearLayout bloomingMonthsLinearLayout = (LinearLayout) fragmentView.findViewById(linearLayoutId);
        TextView bloomingMonthsTextView = (TextView) fragmentView.findViewById(textViewId);
        if (doesHaveBloomingMonths) {
            bloomingMonthsLinearLayout.setVisibility(View.VISIBLE);
            bloomingMonthsTextView.setVisibility(View.VISIBLE);
            UserInterfaceManager.releaseTextViewsFromLayoutNow(fragmentView, linearLayoutId);
        } else {
            bloomingMonthsLinearLayout.setVisibility(View.GONE);
            bloomingMonthsTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty and null values are treated alike: both hide the title and the text view.
     */
    private void setDescriptionText(String data, int titleViewId, int textViewId) {
        if (data == null || data.length() <= 0) {
            fragmentView.findViewById(titleViewId).setVisibility(View.GONE);
            fragmentView.findViewById(textViewId).setVisibility(View.GONE);
        } else {
            fragmentView.findViewById(titleViewId).setVisibility(View.VISIBLE);
            TextView detailTextView = (TextView) fragmentView.findViewById(textViewId);
            detailTextView.setVisibility(View.VISIBLE);
            detailTextView.setText(data);
        }
    }

    /**
     * Called off the UI thread, so each color posts a Runnable that starts its own
     * PlantTypeDescriptionAddColorViewTask on the UI thread. One task is created per color name,
     * in array order.
     */
    private void setColors(String[] colors, final int resourceID) {
        final LinearLayout linearLayout = (LinearLayout) fragmentView.findViewById(resourceID);
        if (colors.length > 0) {
            for (final String colorName : colors) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        PlantTypeDescriptionAddColorViewTask addColorViewsTask = new PlantTypeDescriptionAddColorViewTask(colorName, linearLayout);
                        addColorViewsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                };
                ContextManager.getFragmentActivity().runOnUiThread(runnable);
            }
        }
    }

    /**
     * Always draws exactly 12 month views when the array is non-empty: gaps become plain slots and
     * each listed month becomes one highlighted slot at position lastMonth, in ascending order.
     * For {"3","5"} the slots are 0-1 plain, 2 highlighted, 3 plain, 4 highlighted, 5-11
     * plain. Each entry must parse as an integer or Integer.valueOf throws.
     */
    private void setBloomingMonths(String[] months, int linearLayoutId, boolean considerSouthernHemisphere) {
        LinearLayout linearLayout = (LinearLayout) fragmentView.findViewById(linearLayoutId);
        if (months.length > 0) {
            int lastMonth = 0;
            int[] bloomingSlots = new int[months.length];
            for (int i = 0; i < months.length; i++) {
                // Months in the array are 1-based and become 0-based slot indexes, e.g. "1"
                // becomes 0.
                int currentMonth = Integer.valueOf(months[i]) - 1;
                // if On Southern Hemisphere and the plant type has blooming months set to consider hemisphere - the months are inversed
                if (considerSouthernHemisphere) {
                    // Adds six months with wraparound, e.g. month "11" gives 10, then 16 % 12 = 4,
                    // and month "1" gives 0, then 6.
                    currentMonth = (currentMonth + 6) % 12;
                }
                bloomingSlots[i] = currentMonth;
            }
            // The shift can wrap late months to the start of the year, so the slots are drawn in
            // ascending order.
            Arrays.sort(bloomingSlots);
            for (int currentMonth : bloomingSlots) {
                // Fills plain slots up to the next highlighted month. When a month is repeated,
                // lastMonth is already past it, so the repeat highlights the following slot
                // instead.
                while (lastMonth < currentMonth && lastMonth < 12) {
                    PlantTypeDescriptionDrawMonthViewsTask drawMonthViewsTask = new PlantTypeDescriptionDrawMonthViewsTask(lastMonth, false, linearLayout);
                    drawMonthViewsTask.execute();
                    lastMonth++;
                }
                // Guards against indexes of 12 or more, which add no highlighted slot.
                if (lastMonth < 12) {
                    PlantTypeDescriptionDrawMonthViewsTask drawMonthViewsTask = new PlantTypeDescriptionDrawMonthViewsTask(lastMonth, true, linearLayout);
                    drawMonthViewsTask.execute();
                    lastMonth++;
                }
            }
            // Pads the strip with plain slots after the last highlighted month up to 12.
            while (lastMonth < 12) {
                PlantTypeDescriptionDrawMonthViewsTask drawMonthViewsTask = new PlantTypeDescriptionDrawMonthViewsTask(lastMonth, false, linearLayout);
                drawMonthViewsTask.execute();
                lastMonth++;
            }
        }
    }

    /**
     * Differs from releaseResourcesNow only in calling the map task's releaseResources instead of
     * releaseResourcesNow. It clears the photo view and drops both bitmap references.
     */
    public void releaseResources() {
        if (drawMapsTask != null) {
            drawMapsTask.releaseResources();
        }
        releasePlantPicture();
        imageViewBitmapWithoutAddIcon = null;
        imageViewBitmapPrevious = null;
    }

    /**
     * Same cleanup as releaseResources but uses the map task's immediate release.
     */
    public void releaseResourcesNow() {
        if (drawMapsTask != null) {
            drawMapsTask.releaseResourcesNow();
        }
        releasePlantPicture();
        imageViewBitmapWithoutAddIcon = null;
        imageViewBitmapPrevious = null;
    }

    /**
     * Touches the view only while an activity exists; it clears the photo image but keeps the
     * view's visibility.
     */
    private void releasePlantPicture() {
        FragmentActivity fragmentActivity = ContextManager.getFragmentActivity();
        if (fragmentActivity != null) {
            ImageView plantPictureImageView = (ImageView) fragmentView.findViewById(R.id.photoImageView);
            if (plantPictureImageView != null) {
                plantPictureImageView.setImageDrawable(null);
            }
        }
    }
}
