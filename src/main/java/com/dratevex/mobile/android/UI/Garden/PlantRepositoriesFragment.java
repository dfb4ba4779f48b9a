/*
 * Hosts the garden spaces in a pager, with one MyPlantFragment per space. The page fragments are
 * built once per instance and served through the child fragment manager. A static lastPage keeps
 * the shown space across recreations, and each page change hides the plant overlay on every page.
 */
package com.dratevex.mobile.android.UI.Garden;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dratevex.mobile.android.Managers.TimeTransitionManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.UI.DratevexPagerFragment;

import java.util.ArrayList;

/**
 * container fragment paging through the plant repositories (one page per space)
 */
public class PlantRepositoriesFragment extends DratevexPagerFragment {
    /**
     * Static, so it survives this fragment being recreated; the posted runnable in onCreateView
     * jumps back to it.
     */
    public static int lastPage = 0;
    private ArrayList<MyPlantFragment> pages;
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            lastPage = position;

            if(pages != null && pages.size() > 0) {
                for (MyPlantFragment page : pages) {
                    page.hidePlantOverlay();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.garden_repositories_layout, container, false);

        pager = (ViewPager) view.findViewById(R.id.pager_garden_repositories);

        view.setBackgroundColor(Color.TRANSPARENT);

        User currentUser = UserManager.getCurrentUser();
        // Without a current user, three pages are built here, while MyPlantFragment falls back to
        // one space for its indicator.
        int numberOfSpaces = currentUser == null ? 3 : currentUser.getMaxSpacesCount();

        // Pages and the time-transition setup are created only on the first view creation. Later
        // views reuse the same fragment objects.
        if(pages == null) {
            TimeTransitionManager.handleTimeTransition(numberOfSpaces);
            pages = new ArrayList<>();
            FragmentActivity activity = getActivity();

            for (int i = 0; i < numberOfSpaces; i++) {

                String fragmentName = MyPlantFragment.class.getName();
                Bundle bundle = new Bundle();
                bundle.putInt("spaceNumber", i);
                MyPlantFragment fragmentToBeAdded = (MyPlantFragment) Fragment.instantiate(activity, fragmentName, bundle);

                pages.add(fragmentToBeAdded);
            }
        }

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return pages == null ? 0 : pages.size();
            }

            @Override
            public Fragment getItem(int position) {
                return pages == null ? null : pages.get(position);
            }
        };

        pager.addOnPageChangeListener(onPageChangeListener);

        // ViewPager keeps one page on each side by default. With 3 spaces the limit becomes 2, so
        // page 2 stays alive while page 0 is shown.
        if(numberOfSpaces > 2)
            pager.setOffscreenPageLimit(numberOfSpaces-1);

        pager.setAdapter(adapter);
        // Posted so the saved page is selected after the adapter is attached. The null check
        // covers releaseResources clearing the pager before the runnable runs.
        pager.post(new Runnable() {
            @Override
            public void run() {
                if(pager != null) {
                    pager.setCurrentItem(lastPage, false);
                    pager.getAdapter().notifyDataSetChanged();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        UserInterfaceManager.dismissProgressDialogGarden();
    }

    @Override
    public void onDestroy() {
        releaseResources();

        super.onDestroy();
    }

    @Override
    public void releaseResources() {
        // Background handling runs only while a pager exists, and the pager is then dropped. An
        // IllegalStateException from these calls is swallowed.
        try {
            if (pager != null) {
                rememberBackground();
                setTransitionBackground();
            }
            pager = null;
        }catch(IllegalStateException ignored){}
    }

    public FrameLayout getFragmentView(int spaceId){
        FrameLayout fragmentView = null;

        // Returns null for an index outside the built pages; pages must already exist from
        // onCreateView.
        if(spaceId >= 0 && spaceId < pages.size()){
            fragmentView = pages.get(spaceId).getFragmentView();
        }
        return fragmentView;
    }

    public ViewPager getPager(){
        return pager;
    }
}
