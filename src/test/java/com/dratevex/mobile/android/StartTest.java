package com.dratevex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.ProgressBar;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.UI.Garden.PlantRepositoriesFragment;
import com.dratevex.mobile.android.UI.WelcomeFragment;
import com.dratevex.server.DratevexServer;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestBase {

    @Test
    public void freshStartCreatesInterimUserAndOpensGarden() {
        controller = Robolectric.buildActivity(DratevexMainActivity.class).setup();
        activity = controller.get();
        waitUntil(() -> screen() instanceof WelcomeFragment);
        ProgressBar bar = (ProgressBar) view(R.id.startProgressBar);
        assertTrue(bar.getProgress() > 0);
        waitUntil(() -> screen() instanceof PlantRepositoriesFragment);
        assertEquals(4, activity.getActionBar().getTabCount());
        assertEquals(UserManager.getCurrentUser().getSingleAccessToken(), serverUser().get("single_access_token").getTextValue());
        assertNotNull(DatabaseManager.getPlantType(7));
        assertEquals(1, changeLogsShown());
    }

    @Test
    public void returningStartRestoresUserAndRefreshesGarden() {
        start();
        int userId = UserManager.getCurrentUser().getId();
        int users = DratevexServer.state().get("users").size();
        addPlantOnServer("Fern");
        controller.pause().stop().destroy();
        idle();
        start();
        waitUntil(() -> DatabaseManager.getLocalPlants().size() == 1);
        assertEquals("Fern", PersistentManager.getPlants().get(0).getName());
        assertEquals(userId, UserManager.getCurrentUser().getId());
        assertEquals(users, DratevexServer.state().get("users").size());
        assertEquals(1, changeLogsShown());
    }

    /** A start up to the garden, through the welcome screen. */
    private void start() {
        controller = Robolectric.buildActivity(DratevexMainActivity.class).setup();
        activity = controller.get();
        waitUntil(() -> screen() instanceof WelcomeFragment);
        waitUntil(() -> screen() instanceof PlantRepositoriesFragment);
    }

    private static void addPlantOnServer(String name) {
        Plant plant = new Plant(name, 1);
        plant.setPotShape(1);
        plant.setSpace(0);
        plant.setDisplayPosition(0);
        int plants = DratevexServer.state().get("plants").size();
        CommunicationManager.plantsAdd(new NotifyHandlerGeneric<Plant>() {
            public void notifyHandlerOnFailure(boolean hasInternet) {
            }

            protected void notifyHandlerOnSuccess(Plant plant) {
            }
        }, plant);
        waitUntil(() -> DratevexServer.state().get("plants").size() > plants);
    }

    /** The server's record of the current user. */
    private static JsonNode serverUser() {
        for (JsonNode user : DratevexServer.state().get("users"))
            if (user.get("id").asInt() == UserManager.getCurrentUser().getId()) return user;
        return null;
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private int changeLogsShown() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (activity.getString(R.string.changelog_title).equals(shadowOf(dialog).getTitle())) count++;
        return count;
    }
}
