/*
 * Handles up and back navigation by combining pager, tab and fragment back-stack state. navigateUp
 * unwinds the back stack, running behind the garden progress dialog when the garden tab is active.
 * navigateBack tries, in order, resetting the current pager, unwinding a single back-stack entry
 * and switching to the garden tab, and reports whether any of these consumed the event.
 */
package com.dratevex.mobile.android.Managers;

import android.support.v4.app.FragmentActivity;

public class NavigationManager
{
    public static void navigateUp()
    {
        if(TabManager.getCurrentTabIndex() == TabManager.MY_GARDEN_TAB_INDEX)
        {
            // On the garden tab the release runs inside the Runnable passed to the garden progress
            // dialog, not directly.
            UserInterfaceManager.showProgressDialogGarden(new Runnable()
            {
                @Override
                public void run()
                {
                    FragmentInstantiationManager.releaseFragment();
                }
            });
        }
        else
        {
            FragmentInstantiationManager.releaseFragment();
        }
    }

    public static boolean navigateBack()
    {
        boolean navigatedBack = false;
        final FragmentActivity activity = ContextManager.getFragmentActivity();

        if (activity != null)
        {
            // A pager reset takes priority; the fragment back stack is only looked at when no
            // pager moved.
            final boolean pagerWasPaged = UserInterfaceManager.resetCurrentPager();

            if (!pagerWasPaged)
            {
                final boolean isInMyPlantFragment = TabManager.getCurrentTabIndex() == TabManager.MY_GARDEN_TAB_INDEX;
                final int backStackCount = activity.getSupportFragmentManager().getBackStackEntryCount();

                // Only a depth of exactly one unwinds the stack. With 0 or 2 or more entries on
                // the garden tab, no branch applies and the method returns false.
                if (backStackCount == 1)
                {
                    FragmentInstantiationManager.releaseFragment();
                    navigatedBack = true;
                }
                else if (!isInMyPlantFragment && UserInterfaceManager.isWelcomeScreenProcessed())
                {
                    // Not on the garden tab during the welcome process: switch to the garden tab.
                    TabManager.setCurrentTabIndex(TabManager.MY_GARDEN_TAB_INDEX);
                    navigatedBack = true;
                }
            }
            else
            {
                // pager was reset, which counts as navigating back
                navigatedBack = true;
            }
        }
        else
        {
            // without an activity the back event is treated as handled
            navigatedBack = true;
        }

        return navigatedBack;
    }
}
