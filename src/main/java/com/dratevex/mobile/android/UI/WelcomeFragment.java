/*
 * Shows the welcome layout and nothing more. It holds no state and wires no listeners, so anything
 * shown on it changes only through other code that reaches its views.
 */
package com.dratevex.mobile.android.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratevex.mobile.android.R;

/**
 * Start screen shown while the application initializes. Its startProgressBar is filled by
 * UserInterfaceManager.showGardenIfPrepared, which replaces this fragment by the garden once every
 * start condition is reported.
 */
public class WelcomeFragment extends DratevexFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.welcome_layout, container, false);
    }
}
