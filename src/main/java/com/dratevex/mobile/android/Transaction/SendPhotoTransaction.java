/*
 * Uploads a photo for a plant by passing both to CommunicationManager.plantsPhotosAdd along with
 * an anonymous callback. On a success reply the callback sets the plant's photo array to hold just
 * the returned photo. It then stores the plant locally and reports the store result to
 * PersistentManager.successNotification. On a failure reply it reports false. isReady holds the
 * transaction back while the plant's id still equals its default id, and the constructor sets a
 * non-critical error message.
 */
package com.dratevex.mobile.android.Transaction;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.Model.PlantPhoto;
import com.dratevex.mobile.android.R;

//=======================================================================
// - SendPhotoTransaction
// Instance of transaction class for sending a photo for a given plant
//=======================================================================
public class SendPhotoTransaction extends Transaction {

    /**
     * Assigned from DatabaseManager.storePlant in the success callback before every success
     * report, so its initial true is never reported on its own.
     */
    private boolean isTransactionSuccessful = true;
    private PlantPhoto  photo;
    private Plant       plant;

    //------------------------------------------------------------------------
    // + isReady
    //------------------------------------------------------------------------
    @Override
    public boolean isReady() {
        // Returns false while getId() equals getDefaultId(), so a plant still carrying its default
        // id is reported as not ready.
        return (plant.getId() != plant.getDefaultId());
    }

    //------------------------------------------------------------------------
    // + Constructor
    //------------------------------------------------------------------------
    public SendPhotoTransaction(PlantPhoto photo, Plant plant) {
        this.photo  = photo;
        this.plant  = plant;

        setErrorMessage(ContextManager.getApplicationContext().getResources().
            getString(R.string.send_photo_error_message));
    }

    //------------------------------------------------------------------------
    // + commit
    //------------------------------------------------------------------------
    @Override
    public void commit() {
        NotifyHandlerGeneric<PlantPhoto> callbackHandler = new NotifyHandlerGeneric<PlantPhoto>() {
            @Override
            public void notifyHandlerOnSuccess(PlantPhoto photo) {
                // The parameter shadows the photo field, so the array holds the photo the server
                // returned, not the one originally sent.
                PlantPhoto photoCollection[] = {photo};
                plant.setPlantPhotos(photoCollection);
                // The outcome reported is whether the plant with its photo was stored.
                isTransactionSuccessful = DatabaseManager.storePlant(plant);
                PersistentManager.successNotification(SendPhotoTransaction.this, isTransactionSuccessful);
            }

            @Override
            public void notifyHandlerOnFailure(boolean userRequest) {
                PersistentManager.successNotification(SendPhotoTransaction.this, false);
            }
        };

        CommunicationManager.plantsPhotosAdd(callbackHandler, photo, plant);
    }
}
