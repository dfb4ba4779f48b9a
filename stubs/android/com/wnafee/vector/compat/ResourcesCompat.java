// Stand-in for vector-compat's com.wnafee.vector.compat.ResourcesCompat (not available here):
// the platform draws vector drawables itself, so this hands on to support-v4's ContextCompat.
package com.wnafee.vector.compat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public final class ResourcesCompat {
    private ResourcesCompat() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
