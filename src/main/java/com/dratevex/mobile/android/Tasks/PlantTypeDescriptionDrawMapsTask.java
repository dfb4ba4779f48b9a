/*
 * Builds a composite map of a plant type's origins on a background thread and shows it in the
 * origin image view once done, but only while a plant library or garden info fragment is attached.
 * The constructor registers the task with PersistentManager and onPostExecute unregisters it, so
 * the task is listed only while it runs. Both release methods drop the bitmap and clear the view's
 * drawable and click listener; releaseResources queues that clearing in a ReleaseImageViewTask,
 * while releaseResourcesNow does it at once.
 */
package com.dratevex.mobile.android.Tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.dratevex.mobile.android.Managers.BitmapManager;
import com.dratevex.mobile.android.Managers.FragmentInstantiationManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Model.PlantType;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.UI.Garden.GardenInfoFragment;
import com.dratevex.mobile.android.UI.PlantLibrary.PlantLibraryFragment;

public class PlantTypeDescriptionDrawMapsTask extends AsyncTask<Void, Void, Void> {

    private ImageView originsImageView;
    private Bitmap composedMap;
    private PlantType plantType;

    public PlantTypeDescriptionDrawMapsTask(PlantType plantType, View rootView) {
        this.plantType = plantType;
        // The view is looked up once, on the constructing thread, so the background step never
        // touches the view hierarchy.
        this.originsImageView = (ImageView) rootView.findViewById(R.id.originBaseImageView);

        PersistentManager.addRunningTask(this);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A task cancelled before this point skips composing and leaves composedMap null.
        if (!isCancelled()) {
            this.composedMap = BitmapManager.composeMap(this.plantType.getOrigins());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        PersistentManager.removeRunningTask(this);

        // The bitmap is still composed when neither fragment is attached; it is simply not shown.
        if ((FragmentInstantiationManager.isFragmentAttached(PlantLibraryFragment.class.getName()) || FragmentInstantiationManager.isFragmentAttached(GardenInfoFragment.class.getName())) && this.originsImageView != null)
        {
            this.originsImageView.setImageBitmap(composedMap);
        }
    }

    public void releaseResources() {
        ReleaseImageViewTask releaseImageViewTask = new ReleaseImageViewTask(this.originsImageView);
        // The view is cleared later, in that task's onPostExecute, while the bitmap reference
        // below is dropped right away.
        releaseImageViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        this.composedMap = null;
    }

    public void releaseResourcesNow() {
        // Same clearing as releaseResources, but done immediately on the calling thread.
        if (originsImageView != null) {
            this.originsImageView.setImageDrawable(null);
            this.originsImageView.setOnClickListener(null);
        }
        this.composedMap = null;
    }
}
