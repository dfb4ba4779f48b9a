/*
 * Snapshots the pager into a bitmap and later installs that bitmap as the pager's background. The
 * background field carries the snapshot between the two calls, and both calls clear it.
 */
package com.dratevex.mobile.android.UI;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;

import com.dratevex.mobile.android.Managers.DeprecationManager;

/**
 * {@link DratevexFragment} holding a {@link ViewPager}. Before a subclass tears down its pages it
 * calls rememberBackground and then setTransitionBackground, so that the pager keeps showing its
 * last look while the fragment fades out, instead of a blank area.
 */
public abstract class DratevexPagerFragment extends DratevexFragment {
    protected ViewPager pager;
    private Bitmap background;

    /**
     * Draws the pager as it is now into a bitmap. Nothing is kept while the pager has no size.
     */
    protected void rememberBackground() {
        // Cleared first, so a failed capture never leaves an older snapshot behind to be installed
        // later.
        background = null;
        // Bitmap.createBitmap throws for a zero width or height, which a pager that has not been
        // laid out yet still has.
        if (pager != null && pager.getWidth() > 0 && pager.getHeight() > 0) {
            background = Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888);
            pager.draw(new Canvas(background));
        }
    }

    /**
     * Puts the remembered picture behind the pager's pages. It belongs to this fragment's own view,
     * so it goes away with it.
     */
    protected void setTransitionBackground() {
        if (pager != null && background != null) {
            DeprecationManager.setViewBackground(pager, new BitmapDrawable(pager.getResources(), background));
        }
        // Cleared in every case, so each snapshot is used at most once and the field does not hold
        // a large bitmap; at ARGB_8888, a 1080 by 1920 pager is about 8.3 MB.
        background = null;
    }
}
