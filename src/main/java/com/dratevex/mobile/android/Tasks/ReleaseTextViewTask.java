/*
 * Removes a text view's compound drawables and click listener in onPostExecute, on the main
 * thread, after an empty background step; a null view is skipped.
 */
package com.dratevex.mobile.android.Tasks;

import android.os.AsyncTask;
import android.widget.TextView;

public class ReleaseTextViewTask extends AsyncTask<Void, Void, Void> {

    private TextView view;

    public ReleaseTextViewTask(TextView view) {
        super();
        this.view = view;
    }

    @Override
    protected Void doInBackground(Void... params) {

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (view != null) {
            this.view.setCompoundDrawables(null, null, null, null);
            this.view.setOnClickListener(null);
        }
    }
}
