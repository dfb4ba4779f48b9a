/*
 * Runs app start-up on the UI thread after an empty background step: if an activity is available
 * it sets up the managers, shows the welcome fragment, loads the user, asks for the garden to be
 * shown once the start-screen condition is met, and opens the change log dialog on a first run.
 */
package com.dratevex.mobile.android.Tasks;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.dratevex.mobile.android.ChangeLog;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.FragmentInstantiationManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.UI.WelcomeFragment;

public class InitializationTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
        // No background work; returning at once hands the whole setup to onPostExecute on the UI
        // thread.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        FragmentActivity activity = ContextManager.getFragmentActivity();

        if (activity != null) {
            // set up the managers
            PersistentManager.setupManagers();

            // show the welcome fragment, load the user and show the garden once it is prepared
            FragmentInstantiationManager.newFragment(WelcomeFragment.class.getName(), false, false);
            UserManager.loadUser();
            UserInterfaceManager.showGardenIfPrepared(UserInterfaceManager.START_SCREEN_PROCESSED_CONDITION);
            ChangeLog cl = new ChangeLog(activity);
            // The change log dialog opens only when ChangeLog reports a first run.
            if (cl.firstRun())
                cl.getLogDialog().show();

        }
    }

}
