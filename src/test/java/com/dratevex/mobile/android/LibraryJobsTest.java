package com.dratevex.mobile.android;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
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
