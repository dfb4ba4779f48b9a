/*
 * A base for Robolectric tests that run the real main activity against a local server replacement,
 * which is started once per test class. Before each test it resets static UI state so that the app
 * starts from the welcome flow again. startApp builds the activity and pumps the main looper until
 * the welcome screen is processed, and stopApp tears it down after each test. waitUntil and idle
 * drive the main looper by hand while the server and background tasks run on real threads; the
 * remaining helpers read views, server state and the local database.
 */
package com.dratevex.mobile.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.server.DratevexServer;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/** Starts the server replacement and the app as a phone does, and drives the app's loopers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<DratevexMainActivity> controller;
    protected DratevexMainActivity activity;

    /**
     * Started once per class, not per test; serverPlants keeps only records with the current
     * user's id.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        DratevexServer.start();
    }

    @AfterClass
    public static void stopServer() {
        DratevexServer.stop();
    }

    /** Each test starts as a new process would: these statics outlive a test here. */
    @Before
    public void freshProcess() throws Exception {
        // Set through reflection because the flag is not reachable otherwise; without the reset,
        // startApp's wait would pass at once and return before the garden is ready.
        Field welcomeDone = UserInterfaceManager.class.getDeclaredField("isWelcomeScreenProcessed");
        welcomeDone.setAccessible(true);
        welcomeDone.set(null, false);
        // Puts the add position back to the same starting pair for every test.
        UserInterfaceManager.setAddPosition(new Pair<>(0, -1));
    }

    /** Fresh start up to the garden. */
    protected DratevexMainActivity startApp() {
        // setup takes the activity through creation to a resumed, visible state.
        controller = Robolectric.buildActivity(DratevexMainActivity.class).setup();
        activity = controller.get();
        // Waits until the app sets the flag that freshProcess cleared, then drains the work that
        // setting it triggered.
        waitUntil(() -> UserInterfaceManager.isWelcomeScreenProcessed());
        idle();
        return activity;
    }

    @After
    public void stopApp() {
        // Null when the test never called startApp.
        if (controller != null) {
            // Teardown in the reverse order of setup, so the activity's own cleanup runs before
            // the next test.
            controller.pause().stop().destroy();
            idle();
        }
    }

    /** Runs the main looper while background tasks and the server answer, until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) {
        // A 20-second deadline in wall-clock time, because the server and background tasks run on
        // real threads.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                // The deadline is checked only after a false condition, so a condition that is
                // already true returns at once.
                assertTrue("timed out", System.currentTimeMillis() < end);
                // The main looper runs only when idled here, so results that background tasks post
                // to it appear only at this call.
                shadowOf(Looper.getMainLooper()).idle();
                // The short sleep gives background threads time to progress between polls.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // assertTrue throws an AssertionError, which is not an Exception, so a timeout passes
            // through unchanged; exceptions from the condition or the sleep are wrapped.
            throw new RuntimeException(e);
        }
    }

    /** Lets queued work on the main looper and short background tasks finish. */
    protected static void idle() {
        // Twenty rounds of 20 ms, about 400 ms in all, with no condition checked; work that takes
        // longer needs waitUntil.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption ends the loop early and skips the final idle.
                return;
            }
        }
        // The final idle runs whatever background tasks posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected View view(int id) {
        // Searches the activity that ContextManager returns, not the activity field.
        return ContextManager.getFragmentActivity().findViewById(id);
    }

    protected String text(int id) {
        // Fails with a ClassCastException when the view is not a TextView, and with a
        // NullPointerException when the id is not on screen.
        return ((TextView) view(id)).getText().toString();
    }

    /** The screen in the activity's fragment container. */
    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The current user's plants on the server replacement. */
    protected static List<JsonNode> serverPlants() {
        List<JsonNode> plants = new ArrayList<>();
        // The server state holds every user's plants, so each one is checked against the current
        // user's id.
        for (JsonNode plant : DratevexServer.state().get("plants"))
            if (plant.get("user_id").getIntValue() == UserManager.getCurrentUser().getId()) plants.add(plant);
        return plants;
    }

    /** The server's record of the current user's plant of that name. */
    protected static JsonNode serverPlant(String name) {
        // Returns the first exact name match, or null when there is none; later duplicates are
        // never returned.
        for (JsonNode plant : serverPlants())
            if (name.equals(plant.get("name").getTextValue())) return plant;
        return null;
    }

    /** The current user's plant of that name in the database. */
    protected static Plant localPlant(String name) {
        // Same first-match rule as serverPlant, but over the plants the database holds for the
        // current user.
        for (Plant plant : DatabaseManager.getLocalPlants(UserManager.getCurrentUser()))
            if (name.equals(plant.getName())) return plant;
        return null;
    }

    /** Sends a request through the app's own CommunicationManager and returns its answer; fails on a failure. */
    protected static <T> T call(Consumer<NotifyHandlerGeneric<T>> request) {
        // The request must start the app's call with the given handler; call then pumps the main
        // looper until that handler reports.
        Answer<T> answer = new Answer<>();
        request.accept(answer);
        // A failure report fails the test here, and a missing report fails through waitUntil's
        // timeout.
        assertTrue("request failed", answer.await());
        return answer.value;
    }

    /** A handler that keeps what the app's request task reports. */
    protected static final class Answer<T> extends NotifyHandlerGeneric<T> {
        /**
         * Null until the task reports, then true for success and false for failure; it is volatile
         * because await polls it.
         */
        private volatile Boolean success;
        private T value;

        @Override
        protected void notifyHandlerOnSuccess(T notify) {
            // value is written before the volatile success, so once await sees success it also
            // sees value.
            value = notify;
            success = true;
        }

        @Override
        public void notifyHandlerOnFailure(boolean hasInternet) {
            success = false;
        }

        /** Runs the main looper until the task has reported (its background part runs on its own). */
        boolean await() {
            waitUntil(() -> success != null);
            // Unboxing is safe here, because waitUntil returns only after success was set.
            return success;
        }
    }
}
