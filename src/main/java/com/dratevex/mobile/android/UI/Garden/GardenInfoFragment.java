/*
 * Hosts a two-page ViewPager for the selected garden plant: page 0 is a GardenInfoDetailsFragment
 * and page 1 a PlantTypeDescriptionFragment created with isLibrary set to false. The pages list
 * feeds the adapter and is kept in step with the fragments the child fragment manager actually
 * shows. Selecting a page hides keyboards and sets the action bar title color, black for page 0
 * and white for the other, and touches on page 0 also hide keyboards. Other code reaches the
 * details page through getGardenInfoDetailsFragment.
 */
package com.dratevex.mobile.android.UI.Garden;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dratevex.mobile.android.Managers.KeyboardManager;
import com.dratevex.mobile.android.Managers.TabManager;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.UI.DratevexPagerFragment;
import com.dratevex.mobile.android.UI.PlantLibrary.PlantTypeDescriptionFragment;

import java.util.ArrayList;

/**
 * This class creates two fragment pages for plant info (details of the plant in the garden and
 * the plant type description).
 *
 */
public class GardenInfoFragment extends DratevexPagerFragment {

    /**
     * Fragments in pager order, created in onCreateView; index 0 is the details page and index 1
     * the description page.
     */
    private ArrayList<Fragment> pages;

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int pageNumber) {
            KeyboardManager.hideAllKeyboards();
            int dratevexBlack = getResources().getColor(R.color.dratevex_black);
            // Selecting page 0 makes the title dratevex_black, and selecting page 1 makes it
            // white.
            if (pageNumber == 0) {
                TabManager.setTitleColorOfActionBar(dratevexBlack);
            } else {
                TabManager.setTitleColorOfActionBar(Color.WHITE);
            }
        }

        @Override
        public void onPageScrolled(int pageNumber, float offset, int pixels) {
        }

        @Override
        public void onPageScrollStateChanged(int scrollState) {
        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches on the details page close the keyboard; returning false leaves the event to
            // the pager and its children.
            int currentPage = pager.getCurrentItem();
            if (currentPage == 0) {
                KeyboardManager.hideAllKeyboards();
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View pagerView = inflater.inflate(R.layout.garden_info_layout, container, false);
        pager = (ViewPager) pagerView.findViewById(R.id.pager_garden_info);
        pagerView.setBackgroundColor(Color.TRANSPARENT);

        pages = new ArrayList<Fragment>();

        Fragment fragmentToBeAdded;
        FragmentActivity activity = getActivity();
        String fragmentName;
        Bundle bundle;

        fragmentName = GardenInfoDetailsFragment.class.getName();
        // Created through Fragment.instantiate with the activity as context; the adapter attaches
        // them through the child fragment manager.
        fragmentToBeAdded = Fragment.instantiate(activity, fragmentName);
        pages.add(fragmentToBeAdded);

        fragmentName = PlantTypeDescriptionFragment.class.getName();
        bundle = new Bundle();
        bundle.putBoolean("isLibrary", false);
        fragmentToBeAdded = Fragment.instantiate(activity, fragmentName, bundle);
        pages.add(fragmentToBeAdded);

        // The adapter reads only from pages, so its count is the list size, here 2, and positions
        // map straight to list indexes.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Fragment getItem(int pageNumber) {
                return pages.get(pageNumber);
            }

            // A recreated view gets the pages the child manager restored, without getItem, so the
            // list takes the fragments actually shown.
            @Override
            public Object instantiateItem(ViewGroup container, int pageNumber) {
                Fragment page = (Fragment) super.instantiateItem(container, pageNumber);
                pages.set(pageNumber, page);
                return page;
            }
        };

        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(onPageChangeListener);
        pager.setOnTouchListener(touchListener);
        
        // Posted so the title color is set after the view is attached; the isAdded check skips it
        // if the fragment has gone in the meantime.
        pagerView.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && !isDetached()) {
                    int dratevexBlack = getResources().getColor(R.color.dratevex_black);
                    TabManager.setTitleColorOfActionBar(dratevexBlack);
                }
            }
        });

        return pagerView;
    }

    @Override
    public void onDestroy() {
        // Each page is removed in its own transaction on the activity's fragment manager,
        // committed only while this fragment is not detached; an IllegalStateException from
        // committing is swallowed.
        try {
            FragmentActivity activity = getActivity();
            if (activity != null && pages != null) {
                for (Fragment page : pages) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(page);
                    if (!isDetached()) {
                        fragmentTransaction.commit();
                    }
                }
            }
        } catch (IllegalStateException e) {
            // ignore this
        }
        super.onDestroy();
    }

    public GardenInfoDetailsFragment getGardenInfoDetailsFragment() {
        // Returns null unless the list holds exactly the two pages; otherwise it casts page 0.
        if (pages.size() == 2) {
            return (GardenInfoDetailsFragment) pages.get(0);
        } else {
            return null;
        }
    }

    public ViewPager getPager() {
        return pager;
    }
}
