/*
 * Fetches the smart devices attached to a plant and, if any come back, sets the first one as the
 * plant's device and shows it in the sensor view. An empty answer and a failure both leave the
 * plant unchanged.
 */
package com.dratevex.mobile.android.Managers;

import com.dratevex.mobile.android.Model.Device;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperDevice;

public class DeviceManager {
    public static void updatePlantSensor(final Plant plant) {
        final NotifyHandlerGeneric<JsonObjectWrapperDevice[]> callbackHandler = new NotifyHandlerGeneric<JsonObjectWrapperDevice[]>() {

            @Override
            public void notifyHandlerOnSuccess(final JsonObjectWrapperDevice[] devicesWrapper) {
                // Only the first device is used; an empty array skips both the plant update and
                // the view notification.
                if(devicesWrapper.length != 0) {
                    final Device device = devicesWrapper[0].getDevice();
                    plant.setDevice(device);
                    UserInterfaceManager.notifySensorView(device);
                }
            }

            @Override
            public void notifyHandlerOnFailure(boolean wasCancelled)  {  }
        };
        CommunicationManager.plantsSmartDevicesList(callbackHandler, plant.getId());
    }
}
