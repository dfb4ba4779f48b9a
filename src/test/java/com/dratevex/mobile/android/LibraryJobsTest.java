/*
 * Drives the plant library and plant info screens: browsing, searching and sorting the server's
 * plant types, opening a type's description, and adding a plant, including into the slot chosen in
 * the garden. It also covers editing that plant, changing its pot and adding a photo. openLibrary
 * selects the library tab and waits for the list of seven types. addPlantAndDone picks row 6 and
 * fills the add page, and addPlant also waits for the stored plant to get a server id. Results are
 * read back from the local store, the server's JSON and the drawn views; Gallery answers the image
 * picker's content URI with a file path.
 */
package com.dratevex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.FragmentInstantiationManager;
import com.dratevex.mobile.android.Managers.TabManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.UI.Garden.PlantRepositoriesFragment;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Plant info, plant library and adding plants (issue 10). */
public class LibraryJobsTest extends AppTestBase {


    /** Job 34: the library lists the server's plant types; search filters; sort switches the order. */
    @Test
    public void browseSearchAndSortLibrary() {
        startApp();
        ListView list = openLibrary();
        // In the default order Aloe vera comes first.
        assertEquals("Aloe vera", rowTitle(list, 0));
        ((EditText) view(R.id.editTextSearchBox)).setText("ficus");
        waitUntil(() -> list.getCount() == 1);
        assertEquals("Rubber plant", rowTitle(list, 0));
        ((EditText) view(R.id.editTextSearchBox)).setText("devil's");
        waitUntil(() -> list.getCount() == 1 && "Golden pothos".equals(rowTitle(list, 0)));
        ((EditText) view(R.id.editTextSearchBox)).setText("no such plant");
        waitUntil(() -> list.getCount() == 0);
        ((EditText) view(R.id.editTextSearchBox)).setText("");
        // Emptying the box brings back all seven types.
        waitUntil(() -> list.getCount() == 7);
        view(R.id.buttonSortingOptions).performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Dracaena trifasciata".equals(rowDetail(list, 1)));
        assertEquals("Aloe vera", rowDetail(list, 0));
    }

    /** Job 35: tapping a plant type opens its description page. */
    @Test
    public void tapPlantTypeShowsDescription() {
        startApp();
        ListView list = openLibrary();
        ((ViewPager) view(R.id.pager_library)).setCurrentItem(1);
        idle();
        assertEquals("Aloe vera", text(view(R.id.listItemPlantTypeDescription), R.id.list_title));
        // performItemClick needs the row view, position and id. Row 6 is Swiss cheese plant, as
        // assertDescription checks.
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, list.getItemIdAtPosition(6));
        assertEquals(1, ((ViewPager) view(R.id.pager_library)).getCurrentItem());
        assertDescription();
        assertEquals("[5, 6, 7]", bloomingMonths());
        // On the southern hemisphere June to August move to December to February.
        UserManager.getCurrentUser().setOnSouthernHemisphere(true);
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, list.getItemIdAtPosition(6));
        assertDescription();
        assertEquals("[0, 1, 11]", bloomingMonths());
    }

    /** The months the blooming calendar highlights, 0 for January. */
    private String bloomingMonths() {
        LinearLayout months = (LinearLayout) view(R.id.anthesisMonthsScrollLinearLayout);
        // A month counts as highlighted when its top drawable has the blooming colour at the pixel
        // 3 from the left and 3 from the bottom.
        int blooming = activity.getResources().getColor(R.color.blooming_month_lower_color);
        List<Integer> highlighted = new ArrayList<>();
        for (int i = 0; i < months.getChildCount(); i++) {
            // Index 1 of getCompoundDrawables is the top drawable.
            Bitmap month = ((BitmapDrawable) ((TextView) months.getChildAt(i)).getCompoundDrawables()[1]).getBitmap();
            if (month.getPixel(3, month.getHeight() - 3) == blooming) highlighted.add(i);
        }
        return highlighted.toString();
    }

    /** Jobs 12 and 36: a tapped empty slot, then the add page's fields and Done; the plant lands there. */
    @Test
    public void addPlantFromChosenSlot() {
        Plant plant = startWithPlantInSlot7();
        assertEquals(7, plant.getDisplayPosition());
        assertEquals(0, plant.getSpace());
        assertEquals("Monty", UserInterfaceManager.getPlantAtPosition(7, 0).getName());
        // The server holds only the plant just added, at index 0.
        JsonNode onServer = serverPlants().get(0);
        assertEquals(plant.getId(), onServer.get("id").getIntValue());
        assertEquals("Kitchen", onServer.get("location_name").getTextValue());
        assertEquals("balcony", onServer.get("location_type").getTextValue());
        assertEquals(1, onServer.get("plant_type_family_id").getIntValue());
        assertEquals(3, onServer.get("pot_shape").getIntValue());
        // The server keeps colours shifted left 8 bits plus 0xFF, dropping alpha and appending it
        // at the end; 0xFF123456 becomes 0x123456FF.
        assertEquals((activity.getResources().getColor(R.color.red) << 8) + 0xFF, onServer.get("pot_color").getIntValue());
        assertEquals(7, onServer.get("display_position").getIntValue());
    }

    /** Job 25: name, location and note are saved as each field loses focus; the garden shows the name. */
    @Test
    public void editNameLocationAndNote() {
        startWithPlantInSlot7();
        openInfo();
        EditText name = (EditText) view(R.id.infoPlantNameEditText);
        EditText location = (EditText) view(R.id.infoPlantLocationEditText);
        EditText note = (EditText) view(R.id.infoNoteEditText);
        // Each field is focused and then typed into, and saving happens when a field loses focus.
        // That is why the last field, note, needs the final requestFocus on name.
        name.requestFocus();
        name.setText("Monstera");
        location.requestFocus();
        location.setText("Hall");
        note.requestFocus();
        note.setText("Repot in May");
        name.requestFocus();
        // Waits on the new name and the note together; the plant is found under "Monstera" only
        // once the name is stored.
        waitUntil(() -> localPlant("Monstera") != null && "Repot in May".equals(localPlant("Monstera").getNote()));
        assertEquals("Repot in May", serverPlants().get(0).path("note").getTextValue());
        assertEquals("Monstera", serverPlants().get(0).path("name").getTextValue());
        assertEquals("Hall", serverPlants().get(0).path("location_name").getTextValue());
        assertEquals("Hall", localPlant("Monstera").getLocationName());
        activity.onBackPressed();
        // Back returns to the garden; the repositories fragment must be attached before slots are
        // touched.
        waitUntil(() -> FragmentInstantiationManager.isFragmentAttached(PlantRepositoriesFragment.class.getName()));
        idle();
        // Tapping the plant shows its overlay with the updated name.
        slot7().performClick();
        assertEquals("Monstera", text(UserInterfaceManager.getMyPlantsFragmentView(0), R.id.gardenPlantNameText));
    }

    /** Job 26: a colour and a shape from the strips are stored on the server and in the DB, and redrawn. */
    @Test
    public void changePotColourAndShape() {
        startWithPlantInSlot7();
        openInfo();
        // Opens the colour and shape strips; the shape strip is ready once it holds five entries.
        view(R.id.infoChangePotText).performClick();
        LinearLayout colours = (LinearLayout) view(R.id.infoPlantChooseColorLinearLayout);
        LinearLayout shapes = (LinearLayout) view(R.id.infoPlantChooseShapeLinearLayout);
        waitUntil(() -> shapes.getChildCount() == 5);
        Bitmap before = UserInterfaceManager.getPlantImageAtPosition(7, 0);
        // Colour 7 is blue1 and shape 4 is the fifth shape.
        colours.getChildAt(7).performClick();
        shapes.getChildAt(4).performClick();
        int blue = (activity.getResources().getColor(R.color.blue1) << 8) + 0xFF;
        // Shape index 4 goes to the server as 5 while the local store keeps 4, so the server's
        // shape numbers start at 1; likewise index 2 became 3 when adding.
        waitUntil(() -> serverPlants().get(0).get("pot_shape").getIntValue() == 5 && localPlant("Monty").getPotShapeSos() == 4);
        assertEquals(blue, serverPlants().get(0).get("pot_color").getIntValue());
        Plant stored = localPlant("Monty");
        // Locally the colour stays in its plain Android form, not the shifted server form.
        assertEquals(activity.getResources().getColor(R.color.blue1), stored.getPotColorSos());
        // Compares identity: the redraw must produce a new bitmap object for slot 7.
        waitUntil(() -> UserInterfaceManager.getPlantImageAtPosition(7, 0) != before);
    }

    /** Job 27: a picked image is shown, uploaded and stored as the plant's photo. */
    @Test
    public void addPhotoFromPicker() throws Exception {
        startWithPlantInSlot7();
        openInfo();
        // Copies a PNG from the app's sources into app storage to serve as the picked image.
        File image = new File(activity.getFilesDir(), "leaf.png");
        Files.copy(Paths.get("src/main/res/drawable/africa.png"), image.toPath());
        Robolectric.setupContentProvider(Gallery.class, "media");
        Gallery.path = image.getPath();
        ImageView photoView = (ImageView) view(R.id.infoPhotoImage);
        Drawable noPhoto = photoView.getDrawable();
        photoView.performClick();
        // The tap starts a picker for a result; the test answers it as if image 1 had been chosen.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertNotSame(noPhoto, photoView.getDrawable());
        assertNotNull(((BitmapDrawable) photoView.getDrawable()).getBitmap());
        waitUntil(() -> localPlant("Monty").getPlantPhotos().length == 1);
        JsonNode photo = serverPlants().get(0).get("plant_photos").get(0);
        // The server's recorded size equals the picked file's length.
        assertEquals(image.length(), photo.get("data_file_size").getLongValue());
        assertEquals(photo.get("data_url").getTextValue(), localPlant("Monty").getPlantPhotos()[0].getDataUrl());
    }

    /** The gallery's MediaStore rows as the picker's content Uri resolves them: the file path in "_data". */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can set it before the picker's result is delivered.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets one row holding the set path in the DATA column, whatever URI,
            // projection or selection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        /**
         * Only query carries data; the other operations return fixed values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Job 28: the info screen's second page describes the plant's type. */
    @Test
    public void infoShowsPlantTypeDescription() {
        startWithPlantInSlot7();
        openInfo();
        // The tab switches the info pager to page 1.
        view(R.id.plantInfoTab).performClick();
        assertEquals(1, ((ViewPager) view(R.id.pager_garden_info)).getCurrentItem());
        assertDescription();
    }

    /** Job 36's checks: the initial type; no nickname adds nothing; else the next free slot; then the plant limit. */
    @Test
    public void addPlantChecksTypeNicknameAndLimit() {
        startApp();
        openLibrary();
        ((ViewPager) view(R.id.pager_library)).setCurrentItem(2);
        idle();
        // The add page shows the first type before any type is chosen.
        assertEquals("Aloe vera", text(view(R.id.listItemAddPlant), R.id.list_title));
        ((ViewPager) view(R.id.pager_library)).setCurrentItem(0);
        ListView list = (ListView) view(android.R.id.list);
        // Chooses Swiss cheese plant, opens its add page through the header image and taps Done
        // with no nickname.
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, list.getItemIdAtPosition(6));
        view(R.id.listItemPlantTypeDescription).findViewById(R.id.list_image).performClick();
        view(R.id.addPlantButtonDone).performClick();
        // A missing nickname gives an alert, and nothing reaches the server.
        assertAlert(R.string.add_plant_missing_attributes_error_message);
        assertEquals(0, serverPlants().size());
        openLibrary();
        // In an empty garden the first plant takes slot 0 of space 0.
        Plant first = addPlant("First");
        assertEquals(0, first.getDisplayPosition());
        assertEquals(0, first.getSpace());
        UserManager.getCurrentUser().setMaxPlantCount(1); // an account that may hold one plant
        openLibrary();
        // The failure shows as an alert from the add transaction; neither the server nor the local
        // database gets the second plant.
        addPlantAndDone("Second");
        waitUntil(() -> alertShows(R.string.plant_added_max_plants_transaction_error_message));
        assertEquals(1, serverPlants().size());
        assertEquals(1, DatabaseManager.getLocalPlants(UserManager.getCurrentUser()).size());
    }

    /** Starts, taps the empty slot 7 twice (job 12) and adds "Monty" there from the library. */
    private Plant startWithPlantInSlot7() {
        startApp();
        // Two taps on the empty slot open the library for it.
        slot7().performClick();
        slot7().performClick();
        // Seven plant types are on the server, so a count of 7 means the list has loaded.
        waitUntil(() -> view(android.R.id.list) != null && ((ListView) view(android.R.id.list)).getCount() == 7);
        return addPlant("Monty");
    }

    private View slot7() {
        return UserInterfaceManager.getMyPlantsFragmentView(0).findViewById(R.id.gardenPlant7);
    }

    /** Selects the plant in slot 7 and taps Info. */
    private void openInfo() {
        // Selects the plant so that its overlay offers Info.
        slot7().performClick();
        UserInterfaceManager.getMyPlantsFragmentView(0).findViewById(R.id.gardenPlantInfoButton).performClick();
        waitUntil(() -> view(R.id.infoPlantNameEditText) != null);
        idle();
    }

    private void assertAlert(int message) {
        // Idles first so that a pending alert gets shown.
        idle();
        assertTrue(alertShows(message));
    }

    private boolean alertShows(int message) {
        // Looks through every dialog shown so far, skipping progress dialogs and closed ones, for
        // an alert with the given message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog) && dialog instanceof AlertDialog
                    && activity.getString(message).equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
                return true;
            }
        }
        return false;
    }

    /** From the open library: picks Swiss cheese plant, fills the add page, Done; the plant as stored. */
    private Plant addPlant(String name) {
        addPlantAndDone(name);
        // A positive id shows the server's answer has been stored locally.
        waitUntil(() -> localPlant(name) != null && localPlant(name).getId() > 0);
        return localPlant(name);
    }

    private void addPlantAndDone(String name) {
        ListView list = (ListView) view(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, list.getItemIdAtPosition(6));
        // Tapping the image in the description header opens the add page, page 2 of the library
        // pager.
        view(R.id.listItemPlantTypeDescription).findViewById(R.id.list_image).performClick();
        assertEquals(2, ((ViewPager) view(R.id.pager_library)).getCurrentItem());
        LinearLayout shapes = (LinearLayout) view(R.id.addPlantChooseShapeLinearLayout);
        // Waits for the shapes to load before any choice is made.
        waitUntil(() -> shapes.getChildCount() == 5);
        ((EditText) view(R.id.addPlantNameEditText)).setText(name);
        ((EditText) view(R.id.addPlantLocationEditText)).setText("Kitchen");
        ((Spinner) view(R.id.addPlantLocationTypeSpinner)).setSelection(2);
        ((LinearLayout) view(R.id.addPlantChooseColorLinearLayout)).getChildAt(3).performClick();
        // Location type 2, colour 3 and shape 2 end up on the server as balcony, red and pot shape
        // 3, as addPlantFromChosenSlot checks.
        shapes.getChildAt(2).performClick();
        view(R.id.addPlantButtonDone).performClick();
        // Done returns to the garden; the attached repositories fragment marks the end of the add.
        waitUntil(() -> FragmentInstantiationManager.isFragmentAttached(PlantRepositoriesFragment.class.getName()));
    }



    /** Swiss cheese plant's page: names, instructions, one bloom colour, 12 months, origin map. */
    private void assertDescription() {
        // The page fills in parts, so this waits for all twelve months, the origin map and the one
        // bloom colour.
        waitUntil(() -> ((LinearLayout) view(R.id.anthesisMonthsScrollLinearLayout)).getChildCount() == 12
                && ((ImageView) view(R.id.originBaseImageView)).getDrawable() != null
                && ((LinearLayout) view(R.id.bloomColorsScrollLinearLayout)).getChildCount() == 1);
        View header = view(R.id.listItemPlantTypeDescription);
        assertEquals("Swiss cheese plant", text(header, R.id.list_title));
        assertEquals("Monstera deliciosa", text(header, R.id.list_detail));
        assertEquals("Feed monthly in spring and summer.", text(view(R.id.fertilizerInstructionsTextView), 0));
    }

    private static String text(View v, int id) {
        // Id 0 means the given view is itself the TextView, as used for the fertilizer
        // instructions.
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }

    private ListView openLibrary() {
        // Selects the library tab through the action bar, as a user would.
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(TabManager.LIBRARY_TAB_INDEX));
        waitUntil(() -> view(android.R.id.list) != null && ((ListView) view(android.R.id.list)).getCount() == 7);
        return (ListView) view(android.R.id.list);
    }

    private static String rowTitle(ListView list, int i) {
        // Builds a fresh row view from the adapter instead of reading a laid-out child, so rows
        // that are off screen can be read too.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_title)).getText().toString();
    }

    private static String rowDetail(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_detail)).getText().toString();
    }
}
