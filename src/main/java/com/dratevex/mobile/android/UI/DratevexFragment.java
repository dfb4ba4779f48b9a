package com.dratevex.mobile.android.UI;

import android.support.v4.app.Fragment;

/**
 *
 * {@link Fragment} specific for Dratevex.
 *
 */
public class DratevexFragment extends Fragment {

    /**
     * Release resources held by the fragment. Does nothing by default.
     */
    public void releaseResources() {
    }
}
