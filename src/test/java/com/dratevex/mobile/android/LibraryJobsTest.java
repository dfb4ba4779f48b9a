package com.dratevex.mobile.android;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevex.mobile.android.Managers.TabManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LibraryJobsTest extends AppTestBase {

    /** Job 34: the library lists the server's plant types; search filters; sort switches the order. */
    @Test
    public void browseSearchAndSortLibrary() {
        startApp();
        ListView list = openLibrary();
        assertEquals("Aloe vera", rowTitle(list, 0));
        ((EditText) view(R.id.editTextSearchBox)).setText("ficus");
        waitUntil(() -> list.getCount() == 1);
        assertEquals("Rubber plant", rowTitle(list, 0));
        ((EditText) view(R.id.editTextSearchBox)).setText("no such plant");
        waitUntil(() -> list.getCount() == 0);
        ((EditText) view(R.id.editTextSearchBox)).setText("");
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
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, list.getItemIdAtPosition(6));
        assertEquals(1, ((ViewPager) view(R.id.pager_library)).getCurrentItem());
        assertDescription();
    }

    /** Swiss cheese plant's page: names, instructions, one bloom colour, 12 months, origin map. */
    private void assertDescription() {
        waitUntil(() -> ((LinearLayout) view(R.id.anthesisMonthsScrollLinearLayout)).getChildCount() == 12
                && ((ImageView) view(R.id.originBaseImageView)).getDrawable() != null
                && ((LinearLayout) view(R.id.bloomColorsScrollLinearLayout)).getChildCount() == 1);
        View header = view(R.id.listItemPlantTypeDescription);
        assertEquals("Swiss cheese plant", text(header, R.id.list_title));
        assertEquals("Monstera deliciosa", text(header, R.id.list_detail));
        assertEquals("Feed monthly in spring and summer.", text(view(R.id.fertilizerInstructionsTextView), 0));
    }

    private static String text(View v, int id) {
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }

    private ListView openLibrary() {
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(TabManager.LIBRARY_TAB_INDEX));
        waitUntil(() -> view(android.R.id.list) != null && ((ListView) view(android.R.id.list)).getCount() == 7);
        return (ListView) view(android.R.id.list);
    }

    private static String rowTitle(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_title)).getText().toString();
    }

    private static String rowDetail(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_detail)).getText().toString();
    }
}
