/*
 * Holds process-wide static state for the current user's garden: a queue of transactions committed
 * one at a time, a grid of occupied display positions per space, cached plant and device lists,
 * and the AsyncTasks in flight. setupManagers (through init) creates the queue and the task list,
 * and initializeOccupation creates the grid; reset sets all three back to null. Plant reads fall
 * back to DatabaseManager when the cache is null or empty, and addOrUpdatePlant and deletePlant
 * write through DatabaseManager and then reload the cache. updateChange enqueues transactions, and
 * successNotification retires the head and commits the first ready one that follows.
 */
package com.dratevex.mobile.android.Managers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Pair;

import com.dratevex.mobile.android.Model.Device;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.Model.PlantType;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.Transaction.Transaction;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/*
 * Manager for everything that concerns persistently stored objects:
 * Pending transactions, occupation of displayed plants, storage of plants and so on.
 */
public class PersistentManager {
    /**
     * Number of display positions in each space. It sizes the second dimension of the occupation
     * grid in initializeOccupation and bounds the position loop in getNextFreePosition, so
     * positions run from 0 to 8.
     */
    public static final int MAXIMAL_NUMBER_OF_ADDED_PLANTS = 9;
    public static final int REQUEST_CODE_SELECT_PICTURE = 1;
    public static final int REQUEST_CODE_GOOGLE_SERVICES = 2;

    /**
     * Shared queue of transactions in submission order. A committed transaction stays at the head
     * until successNotification polls it. The field is null before init and after reset.
     */
    private static Queue<Transaction> pendingTransactions;
    private static List<AsyncTask<?,?,?>> runningTasks;
    /**
     * Indexed as [spaceId][position], with one row for each space the user is allowed; true marks
     * an occupied position.
     */
    private static boolean[][] plantOccupation;
    /**
     * Both hold -1 until setFreePosition stores a position and its space together.
     */
    private static int freeDisplayPosition = -1;
    private static int freeSpace = -1;
    private static List<Plant> plants;
    private static List<Device> devices;

    /*
     * Handling data stored persistently
     */

    public static void updateChange(Transaction transaction) {
        // A ready transaction is committed at once only when nothing is queued. If anything is
        // queued it waits even when ready, and successNotification starts it later.
        if (pendingTransactions.size() == 0 && transaction.isReady()) {
            // no pending transactions: commit immediately, then keep it queued until its result arrives
            transaction.commit();
            // Adding it after the commit puts it at the head, where the poll in
            // successNotification removes it once its result arrives.
            pendingTransactions.add(transaction);
        } else {
            // otherwise it waits in the queue
            pendingTransactions.add(transaction);
        }
    }

    /**
     * Called when a transaction's result arrives. Example: with the queue [A, B, C], where A just
     * finished, B is not ready and C is ready, the poll leaves [B, C]. The loop collects B and
     * commits C, and the rotation turns the queue into [C, B], so the committed C is again at the
     * head.
     */
    public static void successNotification(Transaction transaction, boolean success) {
        if (!success) {
            Context context = ContextManager.getApplicationContext();
            // Returning here also skips the poll below, so the finished transaction stays at the
            // head of the queue.
            if (context == null) {
                return;
            }

            boolean isOnline = false;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if ((cm.getActiveNetworkInfo() != null) && cm.getActiveNetworkInfo().isConnected()) {
                isOnline = true;
            }
            // Online failures show the transaction's own message; offline failures show the
            // generic no-connection resource string instead.
            String message = isOnline ? transaction.getErrorMessage() : context.getResources().getString(R.string.no_internet_connection_error_message);
            ErrorHandlingManager.showAlertDialog(message, transaction.isErrorCritical());
            UserInterfaceManager.prepareOrReloadGarden();
        }

        if(pendingTransactions!=null){
            pendingTransactions.poll();
        } else {
            // reset() dropped the queue, so there is nothing left to commit.
            return;
        }
        // Collects the not-ready transactions that stand in front of the first ready one.
        Queue<Transaction> dependingTransactions = new LinkedList<Transaction>();

        for (Transaction pendingTransaction : pendingTransactions) {
            if (pendingTransaction.isReady()) {
                // commit the first transaction that is ready
                pendingTransaction.commit();
                break;
            } else {
                // transactions that are not ready yet are moved to the back of the queue
                dependingTransactions.add(pendingTransaction);
            }
        }

        // Each poll removes one collected entry from the front and re-adds it at the back, keeping
        // their order. If no transaction was ready, every entry is rotated once, the order ends
        // unchanged and nothing is committed.
        for (Transaction dependingTransaction : dependingTransactions) {
            pendingTransactions.poll();
            pendingTransactions.add(dependingTransaction);
        }

    }

    /**
     * Returns the live row rather than a copy, so writes to it change the stored grid. An unset
     * grid throws NullPointerException, and an out-of-range spaceId throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean[] getPlantOccupation(int spaceId) {
        return plantOccupation[spaceId];
    }

    public static void setPlantOccupation(int index, boolean occupied, int spaceId) {
        plantOccupation[spaceId][index] = occupied;
    }

    /**
     * Stores the caller's array reference itself, so later changes made through either reference
     * are shared.
     */
    public static void setPlantOccupation(boolean[][] plantOccupation) {
        PersistentManager.plantOccupation = plantOccupation;
    }

    /* returns true, when maximum of allowed plants is already added, false otherwise */
    public static boolean checkIsMaximumPlantLimitOfCurrentUserReached() {
        // Needs a current user. The count comes from the database, not from the cached list.
        User currentUser = UserManager.getCurrentUser();

        int userLimit = currentUser.getMaxPlantCount();
        List<Plant> plants = DatabaseManager.getLocalPlants(currentUser);

        // A null list counts as zero plants. Example: a limit of 5 with 5 stored plants returns
        // true.
        return  (plants!=null?plants.size():0) >= userLimit;
    }

    public static PlantType getPlantType(int plantTypeId) {
        return DatabaseManager.getPlantType(plantTypeId);
    }

    public static boolean setPlantTypes(List<PlantType> plantTypes) {
            // An empty list returns true without touching the database.
            return  plantTypes.size() != 0 ? DatabaseManager.storePlantTypes(plantTypes) : true;
    }

    public static List<Plant> getPlants() {
        // The cache is reloaded when it is null or empty, so a user with no plants hits the
        // database on every call.
        if(plants == null || plants.size() == 0) {
            plants = DatabaseManager.getLocalPlants(UserManager.getCurrentUser());
        }
        return PersistentManager.plants;
    }

    // return the number of plants with an associated smart device
    public static int countPlantsWithAssociatedDevice(){
        int sensorPlantCount = 0;
        // Reads the cached field directly rather than through getPlants, so it counts 0 until
        // plants have been loaded.
        if (plants == null) {
            return sensorPlantCount;
        }
        for(Plant plant: plants) {
            if (plant != null && plant.isHasSmartDeviceAssociated()) {
                sensorPlantCount++;
            }
        }
        return sensorPlantCount;
    }

    public static boolean isWeatherForecastEnabled() {
        return checkWeatherForecastPreconditions() && checkWeatherForecastEnabled(UserManager.getCurrentUser());
    }

    public static boolean checkWeatherForecastPreconditions() {
        boolean checkEnabled = false;
        if (plants != null) {
            int plantsPrecondition = 0;
             for (Plant plant : plants) {
                // outdoor plant with an associated smart device
                if (plant != null && plant.isHasSmartDeviceAssociated() && plant.getLocationType().equals("outdoors")) {
                    plantsPrecondition++;
                }
            }
            // precondition should be at least one plant fulfilling all sensor conditions
            if(plantsPrecondition > 0) {
                checkEnabled = true;
            }
        }
        return checkEnabled;
    }
    public static boolean checkWeatherForecastEnabled(User currentUser) {
        boolean checkEnabled = false;
        // the user needs a latitude and longitude (west and south are negative)
        if (currentUser != null) {
            Float latitude = currentUser.getLatitude();
            Float longitude = currentUser.getLongitude();
            // The Float values are unboxed for the comparison, so a coordinate of exactly 0 counts
            // as unset. Example: latitude 0.0 with longitude 10.5 disables the forecast.
            if (latitude != null && latitude != 0.0F && longitude != null && longitude != 0.0F) {
                checkEnabled = true;
            }
        }

        return checkEnabled;
    }

    public static List<Plant> loadPlants() {
        User user = UserManager.getCurrentUser();

        // Without a user, the cached list is left as it is.
        if(user == null) {
            return null;
        }else {
            plants = DatabaseManager.getLocalPlants(user);
            return plants;
        }
    }



    /**
     * Replaces the cache with the caller's list, deletes the current user's stored plants and
     * stores the new list. Only the result of the store is returned.
     */
    public static boolean setPlants(List<Plant> plants) {
        PersistentManager.plants = plants;
        DatabaseManager.deletePlants(UserManager.getCurrentUser());
        return DatabaseManager.storePlants(plants);
    }

    public static boolean setDevices(List<Device> devices) {
        // Unlike setPlants, this deletes no stored devices first.
        PersistentManager.devices = devices;
        return DatabaseManager.storeDevices(devices);
    }

    public static boolean addOrUpdatePlant(Plant newPlant) {
        boolean isSuccessful = DatabaseManager.storePlant(newPlant);
        // Clearing the cached list also empties it for every holder of the same reference, and it
        // makes getPlants reload the plants from the database after the store.
        if(plants != null)
            plants.clear();
        plants = getPlants();
        return isSuccessful;
    }

    public static boolean deletePlant(Plant plant) {
        boolean isSuccessful = DatabaseManager.deletePlant(plant);
        // Same reload as in addOrUpdatePlant, done after the deletion.
        if(plants != null)
            plants.clear();
        plants = getPlants();
        return isSuccessful;
    }

    public static void addRunningTask(AsyncTask<?,?,?> task) {
        // Before init and after reset the list is null, and tasks are not tracked.
        if(runningTasks != null) {
            runningTasks.add(task);
        }
    }

    public static void removeRunningTask(AsyncTask<?,?,?> task) {
        if(runningTasks != null) {
            runningTasks.remove(task);
        }
    }

    public static void cancelAllRunningAsynchronousTasks() {
        if(runningTasks != null) {
            for(AsyncTask<?,?,?> task : runningTasks) {
                // cancel(false) lets a running doInBackground finish, but AsyncTask then calls
                // onCancelled instead of onPostExecute.
                task.cancel(false);
            }
            // Queued transactions are dropped together with the tasks, and only when the task list
            // exists.
            pendingTransactions.clear();
        }


    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column.
     * getColumnIndexOrThrow throws IllegalArgumentException when that column is missing, and the
     * finally block still closes the cursor.
     */
    public static String getPicturePath(Uri uri) {
        String picturePath = null;

        String[] projection = {MediaStore.Images.Media.DATA};
        Context context = ContextManager.getApplicationContext();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row of the result is read. Without a cursor or a row the method
                // returns null.
                if (cursor.moveToFirst()) {
                    picturePath = cursor.getString(columnIndex);
                }
            } finally {
                cursor.close();
            }
        }
        return picturePath;
    }

    public static int getFreePosition() {
        return freeDisplayPosition;
    }

    public static int getFreeSpace() {
        return freeSpace;
    }

    public static void setFreePosition(int freePosition, int spaceId) {
        freeDisplayPosition = freePosition;
        freeSpace = spaceId;
    }

    public static List<Device> getDevices() {
        return devices;
    }

    /**
     * Scans the spaces in order, and positions 0 to 8 within each space. It returns the first
     * false cell as (position, spaceId), or null when all cells are occupied. Example: if space 0
     * is full and positions 0 to 2 of space 1 are occupied, the result is (3, 1).
     */
    public static Pair<Integer, Integer> getNextFreePosition() {
        Pair<Integer, Integer> nextFreePosition = null;
        User user= UserManager.getCurrentUser();
        int spacesLimit = user.getMaxSpacesCount();

        for(int spaceId = 0; spaceId < spacesLimit; spaceId++) {
            for (int position = 0; position < PersistentManager.MAXIMAL_NUMBER_OF_ADDED_PLANTS; position++) {
                // take the first unoccupied position
                if (!getPlantOccupation(spaceId)[position]) {
                    nextFreePosition = new Pair<Integer, Integer>(position, spaceId);
                    // The break leaves only the inner loop; the check below returns before the
                    // next space is scanned.
                    break;
                }
            }

            if(nextFreePosition != null)
                return nextFreePosition;
        }
        return nextFreePosition;
    }


    /**
     * Order matters: the database is initialized before init, whose getPlants call reads it. With
     * no fragment activity nothing runs, and the queue and task list stay null.
     */
    public static void setupManagers() {
        Context activity = ContextManager.getFragmentActivity();

        if (activity != null) {
            initializeImageLoader(activity);
            DatabaseManager.initializeDatabaseManager();
            init();
            TabManager.prepareTabs();
        }
    }

    /**
     * The memory cache limit is 2 * 1024 * 1024 = 2,097,152 bytes, and the disc cache holds up to
     * 800 files.
     */
    public static void initializeImageLoader(Context activity) {
        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .discCacheFileCount(800).enableLogging().build();
        ImageLoader.getInstance().init(config);
    }

    public static void init() {
        UserInterfaceManager.resetGardenConditions();
        // Fresh collections discard anything that was queued or tracked before.
        pendingTransactions = new LinkedList<Transaction>();
        runningTasks = new LinkedList<AsyncTask<?, ?, ?>>();
        getPlants();
    }

    public static void initializeOccupation(User currentUser) {
        if(currentUser != null) {
            // A null user leaves the existing grid in place.
            plantOccupation = new boolean[currentUser.getMaxSpacesCount()][MAXIMAL_NUMBER_OF_ADDED_PLANTS];
        }
    }

    /**
     * Nulls the shared state and clears the user and both contexts in the other managers.
     * setupManagers (or init) and initializeOccupation must run again before the queue or the grid
     * is used.
     */
    public static void reset() {
        pendingTransactions = null;
        plantOccupation = null;
        plants = null;
        runningTasks = null;
        UserManager.setCurrentUser(null);
        UserInterfaceManager.resetProgressDialogs();
        ContextManager.setApplicationContext(null);
        ContextManager.setFragmentActivity(null);
    }
}
