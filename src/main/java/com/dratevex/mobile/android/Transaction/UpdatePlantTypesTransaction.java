/*
 * Fetches the plant type list from the server and saves it locally together with a GMT timestamp
 * of when the save happened. commit hands a callback to CommunicationManager. On success, the
 * received wrappers go to an AsyncTask that converts and stores them off the main thread, then
 * reports back on the UI thread. The task registers itself with PersistentManager when it is
 * created and deregisters in onPostExecute. The transaction's outcome is reported to
 * PersistentManager.successNotification only after the storage work finishes, or straight away if
 * the request fails.
 */
package com.dratevex.mobile.android.Transaction;

import android.os.AsyncTask;

import com.dratevex.mobile.android.Managers.CommunicationManager;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.PreferenceManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Model.NotifyHandlerGeneric;
import com.dratevex.mobile.android.Model.PlantType;
import com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers.JsonObjectWrapperPlantType;
import com.dratevex.mobile.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

// Refresh the plant types list and store the time of the refresh
public class UpdatePlantTypesTransaction extends Transaction {

    /**
     * A failure here uses the start-up synchronization message as the critical error text.
     */
    public UpdatePlantTypesTransaction() {
        setCriticalErrorMessage(ContextManager.getApplicationContext().getResources().getString(R.string.start_up_synchronization_error_message));
    }

    /**
     * There is no precondition, so the transaction can be committed at any time.
     */
    @Override
    public boolean isReady() {
        return true;
    }

	@Override
	public void commit() {
        // Both callback branches end in a successNotification call: the failure branch directly,
        // the success branch through the background task.
        NotifyHandlerGeneric<JsonObjectWrapperPlantType []> callbackHandler = new NotifyHandlerGeneric<JsonObjectWrapperPlantType[]>() {
            @Override
            public void notifyHandlerOnSuccess(JsonObjectWrapperPlantType [] notification) {
                // Unwrapping and storing are moved off the callback's thread; the transaction is
                // passed in because the static nested task has no implicit outer reference.
                UnwrapAndStoreInBackgroundTask unwrapAndStoreTask = new UnwrapAndStoreInBackgroundTask(notification, UpdatePlantTypesTransaction.this);
                unwrapAndStoreTask.execute();
            }

			@Override
			public void notifyHandlerOnFailure(boolean wasCancelled) {
                // A cancelled request and any other failure are reported the same way, as
                // unsuccessful.
                PersistentManager.successNotification(UpdatePlantTypesTransaction.this, false);
			}
		};
        CommunicationManager.plantTypesList(callbackHandler);
    }

    /**
     * A static class keeps the task from holding an implicit reference to the enclosing
     * transaction; it holds only the explicit currentTransaction field.
     */
    private static class UnwrapAndStoreInBackgroundTask extends AsyncTask<Void, Void, Void> {

        private JsonObjectWrapperPlantType [] plantTypesWrapper;
        /**
         * Defaults to false, so a task that skips its work because it was cancelled reports
         * failure.
         */
        private boolean isTransactionSuccessful;
        private Transaction currentTransaction;

        private UnwrapAndStoreInBackgroundTask(JsonObjectWrapperPlantType [] wrapper, Transaction currentTransaction) {
            plantTypesWrapper = wrapper;
            this.currentTransaction = currentTransaction;
            // Registered on construction, so it is tracked from before execute() until
            // removeRunningTask in onPostExecute.
            PersistentManager.addRunningTask(this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // When cancelled before starting, nothing is stored and the refresh timestamp is left
            // unchanged.
            if (!isCancelled()) {
                int plantTypesCount = plantTypesWrapper.length;
                ArrayList<PlantType> plantTypesList = new ArrayList<>(plantTypesCount);
                for (int i = 0; i < plantTypesCount; i++) {
                    // The index always equals the current size, so this appends and keeps the
                    // server order; the list is presized to the array length.
                    plantTypesList.add(i, plantTypesWrapper[i].getPlantType());
                }
                // The timestamp below is written whatever setPlantTypes returns; only the reported
                // success depends on it.
                isTransactionSuccessful = PersistentManager.setPlantTypes(plantTypesList);
                // Set last time refreshed for plant types to current System time
                String sinceFormat = ContextManager.getApplicationContext().getResources().getString(R.string.since_format);
                SimpleDateFormat sinceSimpleDateFormat = new SimpleDateFormat(sinceFormat, Locale.US);
                // Locale.US and GMT keep the stored text independent of the device language and
                // time zone.
                sinceSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                Calendar systemTimeCalendar = Calendar.getInstance();
                String sinceTimeString = sinceSimpleDateFormat.format(systemTimeCalendar.getTime());
                PreferenceManager.editStringPreference(R.string.since_file_name, R.string.since_value_name, sinceTimeString);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // AsyncTask runs this on the UI thread after doInBackground returns, so deregistration
            // and the UI update happen there.
            PersistentManager.removeRunningTask(this);
            UserInterfaceManager.showGardenIfPrepared(UserInterfaceManager.PLANT_TYPES_DOWNLOADED_CONDITION);
            // Reporting comes last, after the garden has had the chance to show with the
            // downloaded types.
            PersistentManager.successNotification(currentTransaction, isTransactionSuccessful);
        }
    }
}
