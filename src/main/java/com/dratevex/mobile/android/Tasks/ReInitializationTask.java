/*
 * Restores the app after the activity is recreated. Everything runs in onPostExecute on the main
 * thread: it sets up the managers, shows the tabs, returns to the saved tab, picks a current user,
 * and reloads that user's plants and garden.
 */
package com.dratevex.mobile.android.Tasks;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dratevex.mobile.android.Managers.FragmentInstantiationManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.TabManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.UI.Garden.PlantRepositoriesFragment;

public class ReInitializationTask extends AsyncTask<Void, Void, Void> {
    private Bundle savedInstanceState;

    public ReInitializationTask(Bundle savedInstanceState) {
        super();
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    protected Void doInBackground(Void... params) {

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // Restore Managers
        PersistentManager.setupManagers();
        TabManager.showTabs();

        // Switch One View
        int lastTab = savedInstanceState.getInt("tab_index");
        if (lastTab == 0) {
            // Tab 0 is shown by creating the repositories fragment directly rather than by setting
            // the tab index.
            FragmentInstantiationManager.newFragment(PlantRepositoriesFragment.class.getName(), false, false);
        } else {
            TabManager.setCurrentTabIndex(lastTab);
        }

        // Remaining user stuff
        // The last signed-in user becomes current, else the first local user, so at least one
        // local user must exist.
        UserManager.setLastUserAsCurrentUser();
        if (UserManager.getCurrentUser() == null) {
            UserManager.setCurrentUser(UserManager.getLocalUsers().get(0));
        }
        User user = UserManager.getCurrentUser();

        // The user's plants and images are cleared before occupation is set up and plants are
        // loaded, and the garden is then prepared or reloaded from that state.
        UserInterfaceManager.clearPlants(user);
        UserInterfaceManager.clearPlantImages(user);
        PersistentManager.initializeOccupation(user);
        PersistentManager.loadPlants();
        UserInterfaceManager.prepareOrReloadGarden();
    }
}
