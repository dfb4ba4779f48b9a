package com.dratevex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.Transaction.UpdateGardenTransaction;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class GardenJobsTest extends AppTestBase {

    /** Starts the app, puts the plants on the server for its user, then runs the app's garden sync. */
    private void startWithPlants(Plant... plants) {
        startApp();
        for (Plant plant : plants) {
            AtomicReference<Plant> added = new AtomicReference<>();
            CommunicationManager.plantsAdd(new NotifyHandlerGeneric<Plant>() {
                @Override
                protected void notifyHandlerOnSuccess(Plant notify) {
                    added.set(notify);
                }

                @Override
                public void notifyHandlerOnFailure(boolean hasInternet) {
                }
            }, plant);
            waitUntil(() -> added.get() != null);
        }
        PersistentManager.updateChange(new UpdateGardenTransaction());
        for (Plant plant : plants)
            waitUntil(() -> UserInterfaceManager.getPlantImageAtPosition(plant.getDisplayPosition(), plant.getSpace()) != null);
        idle();
    }

    private static Plant plant(String name, int space, int position) {
        Plant plant = new Plant(name, 1);
        plant.setSpace(space);
        plant.setDisplayPosition(position);
        return plant;
    }

    private ImageView slot(int space, int position) {
        return (ImageView) UserInterfaceManager.getMyPlantsFragmentView(space)
                .findViewById(com.dratevex.mobile.android.UI.Garden.MyPlantFragment.getPlantResources()[position]);
    }

    @Test
    public void gardenShowsPlantsOfEachSpaceAndSwipes() {
        startWithPlants(plant("Lily", 0, 4), plant("Fern", 1, 2));
        assertTrue(slot(0, 4).getDrawable() instanceof BitmapDrawable);
        assertTrue(slot(1, 2).getDrawable() instanceof BitmapDrawable);
        ViewPager pager = (ViewPager) view(R.id.pager_garden_repositories);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        idle();
        assertEquals(1, pager.getCurrentItem());
    }
}
