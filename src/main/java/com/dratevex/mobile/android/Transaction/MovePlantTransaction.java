/*
 * Moves a plant to a display position within a space and refuses the move if that slot is already
 * taken. The constructor reads the target space's occupation array from PersistentManager, checks
 * the slot and picks the matching error message. commit either reports failure at once or sends
 * the plant, with its new position and space, through CommunicationManager.plantsUpdate. On
 * success the handler saves the returned plant through PersistentManager.addOrUpdatePlant.
 */
package com.dratevex.mobile.android.Transaction;

import android.content.Context;
import android.content.res.Resources;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.R;

public class MovePlantTransaction extends Transaction{


    private Plant plant;
    private boolean isTransactionSuccessful = true;
    private int newDisplayPosition;
    private int newSpace;
    /**
     * Computed once in the constructor, so a slot that is filled or freed before commit runs is
     * not noticed.
     */
    private boolean isDisplayPositionOccupied;

    public MovePlantTransaction(Plant plant,int newDisplayPosition, int space) {
        this.plant = plant;
        this.newDisplayPosition=newDisplayPosition;
        newSpace=space;
        boolean[] plantOccupation= PersistentManager.getPlantOccupation(newSpace);
        // newDisplayPosition indexes the occupation array directly, so it must lie between 0 and
        // the array length minus one.
        isDisplayPositionOccupied=plantOccupation[newDisplayPosition];

        Context context = ContextManager.getApplicationContext();
        Resources resources = context.getResources();


        if(isDisplayPositionOccupied){
            this.setErrorMessage(resources.getString(R.string.plant_moved_position_occupied_transaction_error_message));
        }else {
            this.setErrorMessage(resources.getString(R.string.plant_moved_transaction_error_message));
        }
    }

    @Override
    public void commit() {

        // An occupied slot fails at once without a network request, and the occupied-position
        // error message chosen above applies.
        if(isDisplayPositionOccupied){
            PersistentManager.successNotification(MovePlantTransaction.this, false);
        }else {
            NotifyHandlerGeneric<Plant> callbackHandler = new NotifyHandlerGeneric<Plant>() {

                @Override
                public void notifyHandlerOnSuccess(Plant notification) {
                    // commit set the new position and space before sending, so unless the update
                    // call changed the object, these reads return the requested values rather than
                    // the previous ones.
                    int oldDp=plant.getDisplayPosition();
                    int oldSpace=plant.getSpace();

                    plant=notification;
                    if(plant != null){
                        isTransactionSuccessful = PersistentManager.addOrUpdatePlant(plant);
                    }

                    if(plant != null){
                        // The requested position and space are copied onto the returned plant only
                        // after addOrUpdatePlant has been called with it.
                        plant.setDisplayPosition(oldDp);
                    }

                    if(plant != null){
                        plant.setSpace(oldSpace);
                    }
                    PersistentManager.successNotification(MovePlantTransaction.this, isTransactionSuccessful);
                }

                @Override
                public void notifyHandlerOnFailure(boolean wasCancelled) {
                    PersistentManager.successNotification(MovePlantTransaction.this, false);
                }

            };

            // The caller's plant takes the new slot before the request and keeps it even if the
            // update fails.
            plant.setDisplayPosition(newDisplayPosition);
            plant.setSpace(newSpace);

            CommunicationManager.plantsUpdate(callbackHandler, plant, plant.getId());
        }


    }

    @Override
    public boolean isReady() {
        return plant.getId() != plant.getDefaultId();
    }
}
