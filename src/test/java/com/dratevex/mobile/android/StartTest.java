package com.dratevex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dratevex.mobile.android.Managers.UserManager;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void freshStartCreatesInterimUserAndOpensGarden() {
        startApp();
        assertNotNull(UserManager.getCurrentUser());
        assertEquals(4, activity.getActionBar().getTabCount());
    }
}
