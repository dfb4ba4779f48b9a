/*
 * Swaps fragments in the activity's single fragment_container and keeps a static record of the
 * fragment name last put there. newFragment builds the fragment by class name, replaces the
 * container content, optionally pushes a back-stack entry, and commits only while the application
 * is shown. releaseFragment unwinds the whole back stack, and clean removes the current fragment
 * and blanks the name. getFragment and isFragmentAttached answer by comparing against that
 * recorded name, so their answers depend on every navigation going through this class.
 */
package com.dratevex.mobile.android.Managers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.UI.DratevexFragment;

/**
 * Tracks fragment class names as plain strings. releaseFragment takes the name of the root
 * fragment it returns to.
 */
public class FragmentInstantiationManager
{
    /**
     * Written by newFragment, releaseFragment and clean; compared by getFragment and
     * isFragmentAttached.
     */
    private static String currentFragmentName;

    public static Fragment newFragment(String fragmentName, boolean toBackStack, boolean animation)
    {
        FragmentActivity activity = ContextManager.getFragmentActivity();
        // The name is recorded even when the application is not shown, a case where the
        // transaction below is never committed but the fragment is still returned.
        currentFragmentName = fragmentName;

        // fragmentName must be a fully qualified Fragment class name, because Fragment.instantiate
        // creates the fragment from it by reflection.
        Fragment newFragment = Fragment.instantiate(activity, fragmentName);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (animation)
        {
            transaction.setCustomAnimations(R.anim.fade_in_animator, R.anim.fade_out_animator, R.anim.fade_in_animator, R.anim.fade_out_animator);
        }

        transaction.replace(R.id.fragment_container, newFragment);

        if (toBackStack)
        {
            transaction.addToBackStack(fragmentName);
        }

        if (ContextManager.isApplicationShown())
        {
            Fragment prevFragment = getCurrentFragment();

            // The fragment being replaced frees its resources before the commit, but only if it is
            // a DratevexFragment.
            if (prevFragment instanceof DratevexFragment)
            {
                ((DratevexFragment) prevFragment).releaseResources();
            }

            // A commit after the state is saved still shows the new fragment; only the saved
            // state misses it. executePendingTransactions makes the new fragment findable at once.
            try
            {
                transaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
            catch (IllegalStateException exception)
            {
            }
        }

        return newFragment;
    }

    public static Fragment newFragment(String fragmentName, boolean toBackStack)
    {
        // Defaults to the fade animation.
        return newFragment(fragmentName, toBackStack, true);
    }

    public static Fragment newFragment(String fragmentName)
    {
        // Defaults to adding a back-stack entry and to the fade animation.
        return newFragment(fragmentName, true);
    }

    public static void releaseFragment()
    {
        KeyboardManager.hideAllKeyboards();
        final FragmentActivity activity = ContextManager.getFragmentActivity();
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Pops the entire back stack, not one entry, so the name is the root fragment's that is
        // shown then.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        currentFragmentName = getCurrentFragment().getClass().getName();
        TabManager.showTabs();
    }

    public static void clean()
    {
        try
        {
            FragmentManager fragmentManager = ContextManager.getFragmentActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // commit is not allowed after the state is saved; the resulting IllegalStateException
            // is swallowed and the name is cleared anyway.
            fragmentTransaction.remove(getCurrentFragment());
            fragmentTransaction.commit();
        }
        catch (IllegalStateException exception)
        {
        }
        currentFragmentName = "";
    }

    public static Fragment getFragment(final String fragmentName)
    {
        Fragment currentFragment = null;
        // Returns the container's fragment only when the name matches the recorded one, otherwise
        // null; a null fragmentName throws here.
        if (fragmentName.equals(currentFragmentName))
        {
            currentFragment = getCurrentFragment();
        }
        return currentFragment;
    }

    private static Fragment getCurrentFragment()
    {
        final FragmentActivity activity = ContextManager.getFragmentActivity();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static boolean isFragmentAttached(String fragmentName)
    {
        return fragmentName.equals(currentFragmentName);
    }
}
