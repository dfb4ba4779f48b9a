package com.dratevex.mobile.android;

import static org.junit.Assert.assertEquals;

import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

    @Test
    public void storedValueIsReadBackAndMissingKeyGivesDefault() {
        ContextManager.setApplicationContext(RuntimeEnvironment.getApplication());
        assertEquals("none", PreferenceManager.getStringPreference(R.string.app_name, R.string.app_name, "none"));
        PreferenceManager.editStringPreference(R.string.app_name, R.string.app_name, "kept");
        assertEquals("kept", PreferenceManager.getStringPreference(R.string.app_name, R.string.app_name, "none"));
    }
}
