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
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperPlant;

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's own requests (CommunicationManager, HttpRequest*Task, TLS) against the server replacement. */
public class ServerContractTest extends AppTestBase {

    @Before
    public void setUp() {
        ContextManager.setApplicationContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void interimUserAddsPlantAndWatersIt() {
        User interim = new User(true);
        interim.setPassword("0123456789abcdef");
        interim.setLocale("en");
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
        this.<CareAction>call(h -> CommunicationManager.plantsTasks(h, added.getId(), watered));
        Plant after = call(h -> CommunicationManager.plantsShow(h, added.getId()));
        assertNotNull(after.getLastWaterAt());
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
        CommunicationManager.plantsList(answer);
        assertFalse(answer.await());
    }

    private <T> T call(Consumer<NotifyHandlerGeneric<T>> request) {
        Answer<T> answer = new Answer<>();
        request.accept(answer);
        assertTrue("request failed", answer.await());
        return answer.value;
    }

    private static final class Answer<T> extends NotifyHandlerGeneric<T> {
        private volatile Boolean success;
        private T value;

        @Override
        protected void notifyHandlerOnSuccess(T notify) {
            value = notify;
            success = true;
        }

        @Override
        public void notifyHandlerOnFailure(boolean hasInternet) {
            success = false;
        }

        /** Runs the main looper until the task has reported (its background part runs on its own). */
        boolean await() {
            long end = System.currentTimeMillis() + 20000;
            while (success == null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.yield();
            }
            assertNotNull("no answer", success);
            return success;
        }
    }
}
