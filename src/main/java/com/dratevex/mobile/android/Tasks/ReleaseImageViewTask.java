/*
 * Clears an image view's drawable and click listener in onPostExecute, on the main thread, after
 * an empty background step, so the release happens only after the task passes through its
 * executor; a null view is ignored.
 */
package com.dratevex.mobile.android.Tasks;

import android.os.AsyncTask;
import android.widget.ImageView;

public class ReleaseImageViewTask extends AsyncTask<Void, Void, Void> {

    private ImageView view;

    public ReleaseImageViewTask(ImageView view) {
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
            this.view.setImageDrawable(null);
            this.view.setOnClickListener(null);
        }
    }
}
