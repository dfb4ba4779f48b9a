package com.dratevex.mobile.android.UI.Garden;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.dratevex.mobile.android.R;

/**
 * 
 * This is a custom ViewPager for the plant info panel where the pages contain horizontal
 * scroll views. The issue here is the Viewpager capture the horizontal scroll event which the
 * scroll views also need. This ViewPager suppresses the paging on touches inside these scroll views.
 * 
 * 
 */
public class GardenInfoPager extends ViewPager {

    public GardenInfoPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only pages 0 and 1 hold horizontal scroll views. Any other index keeps the standard
        // ViewPager interception.
        int pageId = getCurrentItem();
        boolean standardReturnValue;
        if (pageId == 1) {
            // A touch inside any listed scroll view returns false, so the scroll view receives the
            // drag instead of the pager.
            if (isHitAreaNotTouched(R.id.bloomColorsScrollView, event)
                    && isHitAreaNotTouched(R.id.leafColorsScrollView, event)
                    && isHitAreaNotTouched(R.id.fruitColorsScrollView, event)
                    && isHitAreaNotTouched(R.id.anthesisMonthsScrollView, event)) {
                // if none of the horizontal scroll views is touched, return the standard return
                // value of the pager
                standardReturnValue = super.onInterceptTouchEvent(event);
            } else {
                // if one is touched, return false, so the scroll view gets the event
                standardReturnValue = false;
            }
        } else if (pageId == 0) {
            if (isHitAreaNotTouched(R.id.infoPlantChooseColorScrollView, event)
                    && isHitAreaNotTouched(R.id.infoPlantChooseShapeScrollView, event)) {
                standardReturnValue = super.onInterceptTouchEvent(event);
            } else {
                standardReturnValue = false;
            }
        } else {
            standardReturnValue = super.onInterceptTouchEvent(event);
        }
        return standardReturnValue;
    }

    /**
     * Returns true when the scroll view is not found, so an absent view never blocks paging.
     */
    private boolean isHitAreaNotTouched(int scrollViewId, MotionEvent event) {
        HorizontalScrollView scrollview = (HorizontalScrollView) findViewById(scrollViewId);
        Rect pagerRectangle = new Rect();
        getGlobalVisibleRect(pagerRectangle);
        if (scrollview == null) {
            // the scroll view is not part of the current layout
            return true;
        } else {
            Rect scrollRectangle = new Rect();
            scrollview.getGlobalVisibleRect(scrollRectangle);
            // Event coordinates are relative to the pager, so the pager's top is added to compare
            // against a screen rectangle: a touch at y 50 in a pager with top 200 is tested at
            // 250. X is not shifted, which assumes the pager's left edge is at 0.
            return !scrollRectangle.contains((int) event.getX(), (int) event.getY() + pagerRectangle.top);
        }

    }
}
