/*
 * Stops the library pager from taking horizontal swipes that are meant for the scrolling strips
 * inside its pages. On page 1 it checks the bloom, leaf, fruit and anthesis strips, on page 2 the
 * pot color and shape strips, and on any other page it behaves like a plain ViewPager.
 */
package com.dratevex.mobile.android.UI.PlantLibrary;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.dratevex.mobile.android.R;

public class LibraryPager extends ViewPager 
{
	public LibraryPager(Context context, AttributeSet attrs) 
	{
    	super(context, attrs);
    }
    
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) 
	{
		boolean result = false;
		int pageId = getCurrentItem();
		
    	if (pageId == 1)
    	{
    		// The checks short-circuit: once a strip is hit, the base class is not consulted and
    		// the touch is left to the strip.
    		result = isHitAreaNotTouched(R.id.bloomColorsScrollView, e) && 
    				isHitAreaNotTouched(R.id.leafColorsScrollView, e) && 
    				isHitAreaNotTouched(R.id.fruitColorsScrollView, e) && 
    				isHitAreaNotTouched(R.id.anthesisMonthsScrollView, e) &&
    				super.onInterceptTouchEvent(e);
    	}
    	else if (pageId == 2)
    	{
    		result = isHitAreaNotTouched(R.id.addPlantChooseColorScrollView, e) && 
    				isHitAreaNotTouched(R.id.addPlantChooseShapeScrollView, e) && 
    				super.onInterceptTouchEvent(e);
    	}
    	else
    	{
    		result = super.onInterceptTouchEvent(e);
    	}
    	
    	return result;
	}

	private boolean isHitAreaNotTouched(int scrollViewId, MotionEvent e) 
	{
		HorizontalScrollView scrollview = (HorizontalScrollView) findViewById(scrollViewId);
		Rect pagerRectangle = new Rect();
		getGlobalVisibleRect(pagerRectangle);

		if (scrollview != null)
		{
			Rect scrollRectangle = new Rect();
			scrollview.getGlobalVisibleRect(scrollRectangle);

			// Touch coordinates are relative to the pager while the rectangle is global, so the
			// pager's top is added to y and x gets no offset. A strip that cannot be found counts
			// as not touched.
			if(scrollRectangle.contains((int) e.getX(), (int) e.getY() + pagerRectangle.top))
			{
				// Hit on scroll view, so do not intercept.
				return false;
			}
		}
		
		return true;
	}
}
