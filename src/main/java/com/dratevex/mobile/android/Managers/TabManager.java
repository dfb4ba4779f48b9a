package com.dratevex.mobile.android.Managers;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.UI.FeedbackFragment;
import com.dratevex.mobile.android.UI.Garden.PlantRepositoriesFragment;
import com.dratevex.mobile.android.UI.PlantLibrary.PlantLibraryFragment;
import com.dratevex.mobile.android.UI.Settings.SettingsFragment;

/**
 * This manager class manages the action bar tabs.
 */
public class TabManager {
    /**
     * Tab position indexes both tabIcons and tabFragmentClasses, so these values and both arrays
     * must stay in the same order.
     */
    public final static int MY_GARDEN_TAB_INDEX     = 0;
    public final static int LIBRARY_TAB_INDEX       = 1;
    public final static int FEEDBACK_TAB_INDEX      = 2;
    public final static int SETTINGS_TAB_INDEX      = 3;

    /**
     * Because this starts at MY_GARDEN_TAB_INDEX, a first selection of the garden tab creates no
     * fragment through the listener.
     */
    private static int lastSelectedTabIndex         = MY_GARDEN_TAB_INDEX;

    private static final int[] tabIcons = {
            R.drawable.my_plant_tab,
            R.drawable.plant_library_tab,
            R.drawable.feedback_tab,
            R.drawable.settings_tab
    };

    private static final Class<?>[] tabFragmentClasses = {
            PlantRepositoriesFragment.class,
            PlantLibraryFragment.class,
            FeedbackFragment.class,
            SettingsFragment.class
    };

    /**
     * Construct and prepare tabs.
     */
    public static void prepareTabs() {
        FragmentActivity fragmentActivity = ContextManager.getFragmentActivity();
        ActionBar actionBar = fragmentActivity.getActionBar();

        if(actionBar != null) {
            // Removing first keeps repeated calls from adding a second set of tabs. Tab positions
            // follow the order of tabIcons.
            actionBar.removeAllTabs();
            // A new activity starts on the garden, also when the process kept an older index.
            lastSelectedTabIndex = MY_GARDEN_TAB_INDEX;

            for (int currentTabIcon : tabIcons) {
                ActionBar.Tab actionBarTab = actionBar.newTab();
                actionBarTab.setIcon(ContextCompat.getDrawable(fragmentActivity, currentTabIcon));
                ActionBar.TabListener actionBarTabListener = new DratevexTabListener();
                actionBarTab.setTabListener(actionBarTabListener);

                actionBar.addTab(actionBarTab);
            }
        }
    }

    /**
     * Shows navigation tabs on the action bar.
     */
    public static void showTabs() {
        ActionBar actionBar = ContextManager.getFragmentActivity().getActionBar();
        if(actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    /**
     * Shows a action bar back navigation button.
     */
    public static void showUpNavigation() {
        Context applicationContext = ContextManager.getApplicationContext();
        if(applicationContext != null) {
            ActionBar actionBar = ContextManager.getFragmentActivity().getActionBar();
            if(actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            }
        }
    }

    /**
     * Switch to the my garden tab and show its fragment.
     */
    public static void showMyGardenTab() {
        // Tab mode is switched on first, because selecting a navigation item has no meaning in
        // standard mode.
        TabManager.showTabs();
        KeyboardManager.hideAllKeyboards();
        ActionBar actionBar = ContextManager.getFragmentActivity().getActionBar();
        if(actionBar != null) {
            actionBar.setSelectedNavigationItem(TabManager.MY_GARDEN_TAB_INDEX);
        }
    }

    /**
     * Switch to the library tab and show its fragment.
     */
    public static void showLibraryTab() {
        TabManager.showTabs();
        KeyboardManager.hideAllKeyboards();
        ActionBar actionBar = ContextManager.getFragmentActivity().getActionBar();
        if(actionBar != null) {
            actionBar.setSelectedNavigationItem(TabManager.LIBRARY_TAB_INDEX);
        }
    }

    /**
     * Switch to the feedback tab and show its fragment.
     */
    public static void showFeedbackTab() {
        TabManager.showTabs();
        KeyboardManager.hideAllKeyboards();
        ActionBar actionBar = ContextManager.getFragmentActivity().getActionBar();
        if(actionBar != null) {
            actionBar.setSelectedNavigationItem(TabManager.FEEDBACK_TAB_INDEX);
        }
    }

    /**
     * Switch to the settings tab and show its fragment.
     */
    public static void showSettingsTab() {
        TabManager.showTabs();
        KeyboardManager.hideAllKeyboards();
        ActionBar actionBar = ContextManager.getFragmentActivity().getActionBar();
        if(actionBar != null) {
            actionBar.setSelectedNavigationItem(TabManager.SETTINGS_TAB_INDEX);
        }
    }

    /**
     * Sets the title of the current action bar.
     *
     * @param title The title to be set.
     */
    public static void setTitleOfActionBar(String title) {
        FragmentActivity fragmentActivity = ContextManager.getFragmentActivity();

        // Titles and backgrounds change only in standard mode, where up navigation is shown. In
        // tab mode, or without an activity or action bar, this returns silently.
        if(fragmentActivity == null || fragmentActivity.getActionBar() == null
           || fragmentActivity.getActionBar().getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD) {
            return;
        }

        // The layout must contain a view with this id, or this throws.
        TextView customTitle = (TextView) fragmentActivity.findViewById(R.id.customActionBarTitle);
        customTitle.setText(title);
    }

    /**
     * Sets the background of the action bar to white transparent.
     */
    public static void setActionBarBackgroundShadow() {
        FragmentActivity fragmentActivity = ContextManager.getFragmentActivity();

        if(fragmentActivity == null || fragmentActivity.getActionBar() == null
           || fragmentActivity.getActionBar().getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD) {
            return;
        }

        fragmentActivity.getActionBar().setBackgroundDrawable(new ColorDrawable(fragmentActivity.getResources().getColor(R.color.white_transparent)));
    }

    /**
     * Removes the background of the action bar.
     */
    public static void removeActionBarBackgroundShadow() {
        FragmentActivity fragmentActivity = ContextManager.getFragmentActivity();

        if(fragmentActivity == null || fragmentActivity.getActionBar() == null
           || fragmentActivity.getActionBar().getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD) {
            return;
        }

        fragmentActivity.getActionBar().setBackgroundDrawable(new ColorDrawable(fragmentActivity.getResources().getColor(android.R.color.transparent)));
    }

    /**
     * Sets the text color of the current action bar.
     *
     * @param titleColor The color to be set.
     */
    public static void setTitleColorOfActionBar(int titleColor) {
        FragmentActivity fragmentActivity = ContextManager.getFragmentActivity();

        if(fragmentActivity == null || fragmentActivity.getActionBar() == null
           || fragmentActivity.getActionBar().getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD) {
            return;
        }

        TextView customTitle = (TextView) fragmentActivity.findViewById(R.id.customActionBarTitle);
        customTitle.setTextColor(titleColor);
    }

    /**
     * The index last recorded by the tab listener, not read from the action bar.
     */
    public static int getCurrentTabIndex() {
        return lastSelectedTabIndex;
    }

    /**
     * Selecting through the action bar lets the listener run, which updates lastSelectedTabIndex
     * and swaps the fragment. Without an action bar this does nothing.
     */
    public static void setCurrentTabIndex(int index) {
        ActionBar actionBar = ContextManager.getFragmentActivity().getActionBar();
        if(actionBar != null){
            actionBar.setSelectedNavigationItem(index);
        }
    }

    /**
     * Listener to handle tab switching.
     */
    private static class DratevexTabListener implements ActionBar.TabListener {
        /**
         * Called when a tab enters the selected state.
         * This method will be invoked when a tab is selected.
         *
         * @see ActionBar.TabListener
         */
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            // Pops the whole back stack, including its first entry, so every selection starts at
            // the tab's root screen. Pops and keyboard hiding happen even when the same tab is
            // chosen again. A new fragment is created only when the position changed.
            final int position = tab.getPosition();

            FragmentManager fragmentManager = ContextManager.getFragmentActivity().getSupportFragmentManager();
            if(fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            KeyboardManager.hideAllKeyboards();

            if(lastSelectedTabIndex != position) {
                final Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        // Tab position indexes the fragment class, so the arrays must keep the tab
                        // order.
                        FragmentInstantiationManager.newFragment(tabFragmentClasses[position].getName(),
                                false);
                    }
                };

                // The garden tab runs the action through its progress dialog. Other tabs defer it
                // to a later main-thread message instead of replacing the fragment inside this
                // callback.
                if(position == TabManager.MY_GARDEN_TAB_INDEX) {
                    UserInterfaceManager.showProgressDialogGarden(action);
                }
                // for any other tab run asynchron
                else {
                    new TabSwitchCallBackTask(action).execute();
                }
            }
            // Recorded even when unchanged, so getCurrentTabIndex always reflects the last
            // selection.
            lastSelectedTabIndex = position;
        }

        /**
         * Called when a tab exits the selected state.
         * This method will be invoked when a tab is unselected.
         *
         * @see ActionBar.TabListener
         */
        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        }

        /**
         * Called when a tab that is already selected is chosen again by the user.
         * Some applications may use this action to return to the top level of a category.
         * This method will not be invoked on tab removal.
         *
         * @see ActionBar.TabListener
         */
        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            // The same tab chosen again returns to its root screen, as onTabSelected describes.
            onTabSelected(tab, fragmentTransaction);
        }
    }

    /**
     * Asynchronous task that posts a runnable once it has finished.
     */
    private static class TabSwitchCallBackTask extends AsyncTask<Void, Void, Void> {
        /**
         * The background step is empty. The task only delays the callback: onPostExecute runs on
         * the main thread, and posting through a new Handler queues the callback behind messages
         * already waiting there.
         */
        private Runnable callback;

        private TabSwitchCallBackTask(Runnable callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... v) {
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if(callback != null) {
                new Handler().post(callback);
            }
        }
    }
}
