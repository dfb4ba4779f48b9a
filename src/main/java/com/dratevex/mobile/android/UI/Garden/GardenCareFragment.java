package com.dratevex.mobile.android.UI.Garden;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratevex.mobile.android.Managers.KeyboardManager;
import com.dratevex.mobile.android.Managers.TabManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.UI.DratevexPagerFragment;

import java.util.ArrayList;

/**
 *
 * Fragment which includes the {@link GardenCareDetailsFragment} and
 * {@link GardenCareOverviewFragment}.
 *
 */
public class GardenCareFragment extends DratevexPagerFragment {

	// Pages list of GardenCareFragment contains detailed and overview Fragment
	private ArrayList<Fragment> pages;

	/**
	 * Create the garden care view with its pager.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.garden_care_layout, container, false);

		// Create ViewPager and set its Adapter
		pager = (ViewPager) view.findViewById(R.id.pager_garden_care);
		view.setBackgroundColor(Color.TRANSPARENT);

		// The page order is fixed: index 0 is the overview and index 1 is the details page. The
		// two getters and onPageSelected depend on these positions.
		pages = new ArrayList<Fragment>();

		Fragment fragmentToBeAdded;
		FragmentActivity activity = getActivity();
		String fragmentName = GardenCareOverviewFragment.class.getName();
		// First page: GardenCareOverviewFragment
		fragmentToBeAdded = Fragment.instantiate(activity, fragmentName);
		pages.add(fragmentToBeAdded);
		fragmentName = GardenCareDetailsFragment.class.getName();
		// Second page: GardenCareDetailsFragment
		fragmentToBeAdded = Fragment.instantiate(activity, fragmentName);
		pages.add(fragmentToBeAdded);

		// getItem hands out the fragments built above rather than creating new ones, and
		// instantiateItem keeps the list on the pages shown. That way the getters return the same
		// instances the pager shows.
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public Fragment getItem(int position) {
				return pages.get(position);
			}

			// A recreated view gets the pages the child manager restored, without getItem, so
			// the list takes the fragments actually shown.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Fragment page = (Fragment) super.instantiateItem(container, position);
				pages.set(position, page);
				return page;
			}
		};
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(onPageChangeListener);

		// Posted to run after the current layout pass. The isAdded and isDetached check skips the
		// colour change if the fragment has left in the meantime.
		view.post(new Runnable() {
			@Override
			public void run() {
				if (isAdded() && !isDetached()) {
					TabManager.setTitleColorOfActionBar(Color.WHITE);
				}
			}
		});

		return view;
	}

	/**
	 * On page change listener. Adjusts the action bar title color to the selected page.
	 */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int pageNumber) {
			KeyboardManager.hideAllKeyboards();

			// If next page GardenCareDetailsFragment adjust title color of action bar
			int color = Color.WHITE;
			Resources resources = getResources();
			int dratevexBlack = resources.getColor(R.color.dratevex_black);

			int careRowNumber = UserInterfaceManager.getCareRowNumber();
			// Only the details page with care row number 1 gets the dark title. Every other case
			// resets the title to white.
			if ((pageNumber == 1) && (careRowNumber == 1)) {
				color = dratevexBlack;
			}

			TabManager.setTitleColorOfActionBar(color);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * On destroy remove the page fragments from the activity's fragment manager.
	 */
	@Override
	public void onDestroy() {
		try {

			FragmentActivity activity = getActivity();
			// The activity is null once the fragment is detached, and pages stays null if
			// onCreateView never ran.
			if ((activity != null) && (pages != null)) {
				for (Fragment page : pages) {
					FragmentManager manager = activity.getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = manager.beginTransaction();
					fragmentTransaction.remove(page);
					// The removal is only committed while the fragment is not detached. An
					// IllegalStateException from committing after state was saved is caught, so
					// super.onDestroy always runs.
					if (!isDetached()) {
						fragmentTransaction.commit();
					}
				}
			}
		} catch (IllegalStateException e) {
		}
		super.onDestroy();
	}

	/**
	 * Return the GardenCareOverviewFragment from the pages list of GardenCareFragment
	 * 
	 * @return the GardenCareOverviewFragment element of the pages list
	 */
	public GardenCareOverviewFragment getGardenCareOverviewFragment() {
		// Returns null unless both pages were built.
		if (pages.size() == 2) {
			return (GardenCareOverviewFragment) pages.get(0);
		}
		return null;
	}

	/**
	 * Return the GardenCareDetailsFragment from the pages list of GardenCareFragment
	 * 
	 * @return the GardenCareDetailsFragment element of the pages list
	 */
	public GardenCareDetailsFragment getGardenCareDetailsFragment() {
		if (pages.size() == 2) {
			return (GardenCareDetailsFragment) pages.get(1);
		}
		return null;
	}

	/**
	 * @return the pager of this fragment
	 */
	public ViewPager getPager() {
		return pager;
	}
}
