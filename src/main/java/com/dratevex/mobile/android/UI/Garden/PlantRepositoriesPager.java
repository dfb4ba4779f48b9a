/*
 * Pager that stops intercepting touches while a plant is being dragged, so finger moves reach the
 * garden's drag handling instead of turning the page.
 */
package com.dratevex.mobile.android.UI.Garden;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dratevex.mobile.android.Managers.UserInterfaceManager;

public class PlantRepositoriesPager extends ViewPager {

    public PlantRepositoriesPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        return !UserInterfaceManager.isInDraggingProcess() && super.onInterceptTouchEvent(event);
    }
}
