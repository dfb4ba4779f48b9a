/*
 * Removes every child view from a linear layout in onPostExecute, on the main thread, once its
 * empty background step finishes.
 */
package com.dratevex.mobile.android.Tasks;

import android.os.AsyncTask;
import android.widget.LinearLayout;

public class RemoveAllViewsFromLinearLayoutTask extends AsyncTask<Void, Void, Void> {

    private LinearLayout view;

    public RemoveAllViewsFromLinearLayoutTask(LinearLayout view) {
        super();
        this.view = view;
    }

    @Override
    protected Void doInBackground(Void... params) {

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Unlike the release tasks, this has no null check, so the layout passed in must not be
        // null.
        this.view.removeAllViews();
    }
}
