/*
 * Supplies the library pager's pages. It starts with only the list page, and libraryLoaded adds
 * the description page at index 1 and the add-plant page at index 2. getDescriptionFragment and
 * getAddPlantFragment return those pages, or null until all three exist.
 */
package com.dratevex.mobile.android.UI.PlantLibrary;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dratevex.mobile.android.Managers.ContextManager;

import java.util.ArrayList;

public class LibraryPagerAdapter extends FragmentPagerAdapter 
{
	private ArrayList<Fragment> pages = new ArrayList<Fragment>();
			
	public LibraryPagerAdapter(FragmentManager fragmentManager)
	{
		super(fragmentManager);
		
		String fragmentName = PlantLibraryListFragment.class.getName();
		// Pages are created up front and kept in the list, so getItem returns the same instances
		// on every call.
		Fragment fragmentToBeAdded = Fragment.instantiate(ContextManager.getApplicationContext(), fragmentName);
		pages.add(fragmentToBeAdded);
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() 
	{
		return pages == null ? 0 : pages.size();
	}

	@Override
	public Fragment getItem(int position) 
	{
		return pages == null ? null : pages.get(position);
	}
	
    /**
     * Does not call the base implementation, so fragments that scroll out of range stay attached
     * instead of being detached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) 
    {
    }
	
	public PlantTypeDescriptionFragment getDescriptionFragment()
	{
		return pages.size() == 3 ? (PlantTypeDescriptionFragment) pages.get(1) : null;
	}
	
	public AddPlantFragment getAddPlantFragment()
	{
		return pages.size() == 3 ? (AddPlantFragment) pages.get(2) : null;
	}
	
	public void libraryLoaded()
	{
		// The size check means repeated calls add the extra pages only once.
		if (pages.size() == 1)
		{
			Context context = ContextManager.getApplicationContext();
			
			// the plant type description fragment.
			Bundle bundle = new Bundle();
			bundle.putBoolean("isLibrary", true);
			
			String fragmentName = PlantTypeDescriptionFragment.class.getName();
			Fragment fragmentToBeAdded = Fragment.instantiate(context, fragmentName, bundle);
			pages.add(fragmentToBeAdded);
			
			// the add plant library fragment.
			fragmentName = AddPlantFragment.class.getName();
			fragmentToBeAdded = Fragment.instantiate(context, fragmentName);
			pages.add(fragmentToBeAdded);

			notifyDataSetChanged();
		}
	}
	
	public void release(FragmentManager fragmentManager)
	{
	}
}
