/*
 * Drives the app's own CommunicationManager requests directly, with no screen involved, against
 * the local server. An interim user registers, adds a plant, records a watering and lists its
 * plants, and a made-up token is refused. Each request receives a handler, and call yields the
 * value that handler gets, so every step can build on the previous step's answer.
 */
package com.dratevex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.Model.CareAction;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperPlant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app's own requests (CommunicationManager, HttpRequest*Task, TLS) against the server replacement. */
public class ServerContractTest extends AppTestBase {

    @Before
    public void setUp() {
        // Set before any request is made, so the app code under test has an application context to
        // use.
        ContextManager.setApplicationContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void interimUserAddsPlantAndWatersIt() {
        User interim = new User(true);
        interim.setPassword("0123456789abcdef");
        interim.setLocale("en");
        // The interim user becomes current before registering. The returned user, which carries
        // the access token, then replaces it so later requests are made as that account.
        UserManager.setCurrentUser(interim);
        User user = call(h -> CommunicationManager.userRegisterInterim(h, interim));
        assertFalse(user.getSingleAccessToken().isEmpty());
        assertEquals(3, user.getMaxSpacesCount());
        UserManager.setCurrentUser(user);

        Plant plant = new Plant("Lily", 3);
        plant.setSpace(1);
        plant.setDisplayPosition(4);
        Plant added = call(h -> CommunicationManager.plantsAdd(h, plant));
        assertTrue(added.getId() > 0);
        Plant shown = call(h -> CommunicationManager.plantsShow(h, added.getId()));
        assertEquals("Lily", shown.getName());
        assertEquals(user.getId(), shown.getUserId());
        assertEquals(4, shown.getDisplayPosition());
        assertNull(shown.getLastWaterAt());

        CareAction watered = new CareAction();
        watered.setActionType("water.performed");
        // The explicit type argument is needed because the result is discarded, so no assignment
        // target lets the compiler infer it.
        this.<CareAction>call(h -> CommunicationManager.plantsTasks(h, added.getId(), watered));
        Plant after = call(h -> CommunicationManager.plantsShow(h, added.getId()));
        assertNotNull(after.getLastWaterAt());
        // Watering must move the next due date later than it was before the care action.
        assertTrue(after.getNextWaterAt().after(shown.getNextWaterAt()));

        JsonObjectWrapperPlant[] list = call(CommunicationManager::plantsList);
        assertEquals(1, list.length);
        assertEquals(added.getId(), list[0].getPlant().getId());
    }

    @Test
    public void wrongTokenIsRefused() {
        User stranger = new User();
        stranger.setSingleAccessToken("not-a-token");
        UserManager.setCurrentUser(stranger);
        Answer<JsonObjectWrapperPlant[]> answer = new Answer<>();
        // The test expects await to report false, the handler's failure path, for a token the
        // server does not know.
        CommunicationManager.plantsList(answer);
        assertFalse(answer.await());
    }
}
