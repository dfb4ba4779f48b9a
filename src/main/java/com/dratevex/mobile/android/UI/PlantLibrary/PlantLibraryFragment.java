/*
 * Hosts the plant library's view pager, using a LibraryPagerAdapter built on the child fragment
 * manager, and hides any open keyboard whenever a page is selected or the pager is touched. Other
 * classes reach the pager and the adapter through the getters. onDestroy calls releaseResources,
 * which clears the pager.
 */
package com.dratevex.mobile.android.UI.PlantLibrary;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dratevex.mobile.android.Managers.KeyboardManager;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.UI.DratevexPagerFragment;

public class PlantLibraryFragment extends DratevexPagerFragment
{
	private LibraryPagerAdapter adapter;
	
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() 
	{
		@Override
		public void onPageSelected(int position) 
		{
			KeyboardManager.hideAllKeyboards();
		}

		@Override
		public void onPageScrollStateChanged(int state) 
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
		{
		}
	};
	
	View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			KeyboardManager.hideAllKeyboards();
			// Returning false leaves the touch unconsumed, so the pager still scrolls.
			return false;
		}
	};
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {    	
        View v = inflater.inflate(R.layout.plant_library_layout, container, false);
        adapter = new LibraryPagerAdapter(getChildFragmentManager());
		pager = (ViewPager) v.findViewById(R.id.pager_library);
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(onPageChangeListener);
		pager.setOnTouchListener(touchListener);
		// A limit of 2 on either side of any of the three pages keeps every page alive while the
		// user pages through them.
		pager.setOffscreenPageLimit(2);
        return v;
    }
	
	@Override
	public void onDestroy()
	{
		releaseResources();
		
		super.onDestroy();
	}
	
	@Override
	public void releaseResources()
	{
		// Because of the null check and clearing pager afterwards, a second call does nothing;
		// getPager returns null after release.
		if (pager != null)
		{
			rememberBackground();
			setTransitionBackground();
			((LibraryPagerAdapter) pager.getAdapter()).release(getChildFragmentManager());
		}
		
		pager = null;
	}
	
	public ViewPager getPager()
	{
		return pager;
	}
	
	public LibraryPagerAdapter getAdapter()
	{
		return adapter;
	}
}
