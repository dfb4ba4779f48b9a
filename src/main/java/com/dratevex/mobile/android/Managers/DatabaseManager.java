/*
 * Reads and writes the app's local ORMLite tables for plants, plant types, users and devices
 * through one static DatabaseHelper. initializeDatabaseManager takes the helper from
 * OpenHelperManager, releaseDatabaseManager gives it back and clears the field, and
 * getDatabaseHelper initializes lazily. The query and store methods read the field directly, so
 * the helper must be set before they run; if it is null, the resulting exception is caught like
 * any other. Reads return null on any exception, and stores, refreshes and deletes return false,
 * so callers see failure only through the return value. Stores write a row's related record
 * (photo, icon, notification days) before the row itself, and list stores run inside
 * callBatchTasks.
 */
package com.dratevex.mobile.android.Managers;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.dratevex.mobile.android.DatabaseCommunication.DatabaseHelper;
import com.dratevex.mobile.android.Model.Device;
import com.dratevex.mobile.android.Model.NotificationDays;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.Model.PlantPhoto;
import com.dratevex.mobile.android.Model.PlantType;
import com.dratevex.mobile.android.Model.PlantTypeIcon;
import com.dratevex.mobile.android.Model.PlantTypeInfo;
import com.dratevex.mobile.android.Model.PlantTypePhoto;
import com.dratevex.mobile.android.Model.User;

import java.util.List;
import java.util.concurrent.Callable;

public class DatabaseManager {
    /**
     * Shared by every static method below; null until initializeDatabaseManager runs and null
     * again after releaseDatabaseManager.
     */
    private static DatabaseHelper databaseHelper;
    private final static boolean SUCCESSFUL = true;
    private final static boolean UNSUCCESSFUL = false;

    /**
     * Returns the plants whose userId column equals the user's id, or null if the query or any
     * refresh throws, which includes a null user.
     */
    public static List<Plant> getLocalPlants(final User currentUser) {
        List<Plant> plants = null;
        try {
            final Dao<Plant, Integer> plantDao = databaseHelper.getPlantDao();
            final Dao<PlantPhoto, Integer> plantPhotoDao = databaseHelper.getPlantPhotoDao();
            plants = plantDao.queryForEq("userId", currentUser.getId());
            for (Plant plant : plants) {
                PlantPhoto[] plantPhotos = plant.getPlantPhotos();
                if (plantPhotos != null && plantPhotos.length > 0) {
                    // Only index 0 is reloaded from the photo table; any further photos keep just
                    // what the plant query filled in.
                    plantPhotoDao.refresh(plantPhotos[0]);
                }
            }
        } catch (Exception exception) {
            plants = null;
        }
        return plants;
    }

    /**
     * Same as the per-user overload, but returns the plants of every user.
     */
    public static List<Plant> getLocalPlants(){
        List<Plant> plants = null;
        try {
            final Dao<Plant, Integer> plantDao = databaseHelper.getPlantDao();
            final Dao<PlantPhoto, Integer> plantPhotoDao = databaseHelper.getPlantPhotoDao();
            plants = plantDao.queryForAll();
            for (Plant plant : plants) {
                PlantPhoto[] plantPhotos = plant.getPlantPhotos();
                if (plantPhotos != null && plantPhotos.length > 0) {
                    plantPhotoDao.refresh(plantPhotos[0]);
                }
            }
        } catch (Exception exception) {
            plants = null;
        }
        return plants;
    }

    /**
     * Matching on the id column gives zero or one row, and each match has its icon reloaded.
     * Returns null when nothing matches or anything throws, because the catch leaves
     * resultPlantType at null.
     */
    public static PlantType getPlantType(int plantTypeId) {
        PlantType resultPlantType = null;
        try {
            final Dao<PlantType, Integer> plantTypeDao = databaseHelper.getPlantTypeDao();
            final Dao<PlantTypeIcon, Integer> plantTypeIconDao = databaseHelper.getPlantTypeIconDao();
            List<PlantType> plantTypes = plantTypeDao.queryForEq("id", plantTypeId);
            for (PlantType plantType : plantTypes) {
                plantTypeIconDao.refresh(plantType.getPlantTypeIcon());
            }
            resultPlantType = plantTypes.size() == 0 ? null : plantTypes.get(0);
        } catch (Exception exception) {
        }
        return resultPlantType;
    }

    /**
     * Returns every stored user with its notification days reloaded, or null if the query or any
     * refresh throws.
     */
    public static List<User> getLocalUsers() {
        List<User> users = null;
        try {
            final Dao<User, Integer> userDao = databaseHelper.getUserDao();
            final Dao<NotificationDays, Integer> notificationDaysDao = databaseHelper.getNotificationDaysDao();
            users = userDao.queryForAll();
            for (User user : users) {
                notificationDaysDao.refresh(user.getNotificationDays());
            }
        } catch (Exception exception) {
            users = null;
        }
        return users;
    }

    /**
     * Looks a user up by token and returns the first match with its notification days reloaded, or
     * null on no match or on any exception.
     */
    public static User getLocalUser(String singleAccessToken) {
        User user = null;
        try {
            final Dao<User, Integer> userDao = databaseHelper.getUserDao();
            final Dao<NotificationDays, Integer> notificationDaysDao = databaseHelper.getNotificationDaysDao();
            List<User> users = userDao.queryForEq("singleAccessToken", singleAccessToken);
            // The size check keeps get(0) from throwing on an empty result; the same check then
            // picks null as the result.
            if(users.size()>0) {
                notificationDaysDao.refresh(users.get(0).getNotificationDays());
            }
            user = users.size() == 0 ? null : users.get(0);
        } catch (Exception exception) {
        }
        return user;
    }

    /**
     * The flag starts true and is ANDed with "created or updated" for the first photo and then for
     * the plant. For example, if the photo is updated but the plant reports neither status, true &
     * false gives false. The two writes are separate, so a photo already written stays stored even
     * when the plant write then throws.
     */
    public static boolean storePlant(final Plant plant) {
        boolean isOperationSuccessful = UNSUCCESSFUL;
        try {
            boolean operationSuccessful = SUCCESSFUL;
            final Dao<Plant, Integer> plantDao = databaseHelper.getPlantDao();
            final Dao<PlantPhoto, Integer> plantPhotoDao = databaseHelper.getPlantPhotoDao();
            PlantPhoto[] plantPhotos = plant.getPlantPhotos();
            if (plantPhotos != null && plantPhotos.length > 0) {
                Dao.CreateOrUpdateStatus createOrUpdateStatus = plantPhotoDao.createOrUpdate(plantPhotos[0]);
                operationSuccessful &= createOrUpdateStatus.isCreated() || createOrUpdateStatus.isUpdated();
            }
            Dao.CreateOrUpdateStatus createOrUpdateStatus = plantDao.createOrUpdate(plant);
            operationSuccessful &= createOrUpdateStatus.isCreated() || createOrUpdateStatus.isUpdated();
            isOperationSuccessful = operationSuccessful;
        } catch (Exception exception) {
        }
        return isOperationSuccessful;
    }

    /**
     * callBatchTasks returns the Boolean from the callable, so the result is true only if every
     * photo and plant write reported created or updated. An empty list gives true, and any
     * exception gives false.
     */
    public static boolean storePlants(final List<Plant> plants) {
        boolean isOperationSuccessful = UNSUCCESSFUL;
        try {
            final Dao<Plant, Integer> plantDao = databaseHelper.getPlantDao();
            final Dao<PlantPhoto, Integer> plantPhotoDao = databaseHelper.getPlantPhotoDao();
            isOperationSuccessful = plantDao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    boolean operationSuccessful = SUCCESSFUL;
                    for (Plant newPlant : plants) {
                        PlantPhoto[] plantPhotos = newPlant.getPlantPhotos();
                        if (plantPhotos != null && plantPhotos.length > 0) {
                            Dao.CreateOrUpdateStatus createOrUpdateStatus = plantPhotoDao.createOrUpdate(plantPhotos[0]);
                            // A false status only clears the flag; the loop still writes the
                            // remaining plants.
                            operationSuccessful &= createOrUpdateStatus.isCreated() || createOrUpdateStatus.isUpdated();
                        }
                        Dao.CreateOrUpdateStatus createOrUpdateStatus = plantDao.createOrUpdate(newPlant);
                        operationSuccessful &= createOrUpdateStatus.isCreated() || createOrUpdateStatus.isUpdated();
                    }
                    return operationSuccessful;
                }
            });
        } catch (Exception exception) {
        }
        return isOperationSuccessful;
    }

    /**
     * Same batch pattern as storePlants, with no related records; an empty list returns true.
     */
    public static boolean storeDevices(final List<Device> devices) {
        boolean isOperationSuccessful = UNSUCCESSFUL;
        try {
            final Dao<Device, Integer> deviceDao = databaseHelper.getDeviceDao();
            isOperationSuccessful = deviceDao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    boolean operationSuccessful = SUCCESSFUL;
                    for (Device newDevice : devices) {
                        Dao.CreateOrUpdateStatus createOrUpdateStatus = deviceDao.createOrUpdate(newDevice);
                        operationSuccessful &= createOrUpdateStatus.isCreated() || createOrUpdateStatus.isUpdated();
                    }
                    return operationSuccessful;
                }
            });
        } catch (Exception exception) {
        }
        return isOperationSuccessful;
    }

    /**
     * For each type the icon is written first, then the type, then each of its photos, and finally
     * a PlantTypeInfo row built from the type. All run in one batch on the plant type DAO.
     */
    public static boolean storePlantTypes(final List<PlantType> plantTypes) {
        boolean isOperationSuccessful = UNSUCCESSFUL;
        try {
            final Dao<PlantType, Integer> plantTypeDao = databaseHelper.getPlantTypeDao();
            final Dao<PlantTypeInfo, Integer> plantTypeInfoDao = databaseHelper.getPlantTypeInfoDao();
            final Dao<PlantTypeIcon, Integer> plantTypeIconDao = databaseHelper.getPlantTypeIconDao();
            final Dao<PlantTypePhoto, Integer> plantTypePhotoDao = databaseHelper.getPlantTypePhotoDao();
            isOperationSuccessful = plantTypeDao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    boolean operationSuccessful = SUCCESSFUL;
                    for (PlantType newPlantType : plantTypes) {
                        PlantTypeIcon plantTypeIcon = newPlantType.getPlantTypeIcon();
                        Dao.CreateOrUpdateStatus createOrUpdateStatus = plantTypeIconDao.createOrUpdate(plantTypeIcon);
                        operationSuccessful &= createOrUpdateStatus.isCreated() || createOrUpdateStatus.isUpdated();
                        createOrUpdateStatus = plantTypeDao.createOrUpdate(newPlantType);
                        operationSuccessful &= createOrUpdateStatus.isCreated() || createOrUpdateStatus.isUpdated();
                        if (newPlantType.getPlantTypePhotos() != null) {
                            for (PlantTypePhoto plantTypePhoto : newPlantType.getPlantTypePhotos()) {
                                // Each photo is linked back to its type before it is written, so
                                // the stored photo row carries that reference.
                                plantTypePhoto.setPlantType(newPlantType);
                                createOrUpdateStatus = plantTypePhotoDao.createOrUpdate(plantTypePhoto);
                                operationSuccessful &= createOrUpdateStatus.isCreated() || createOrUpdateStatus.isUpdated();
                            }
                        }
                        // This clears the photo list on the caller's object before PlantTypeInfo
                        // is built from it, so after the call the passed types have no photos set.
                        newPlantType.setPlantTypePhotos(null);
                        // The status of this write is not ANDed into the result; only an exception
                        // here affects it.
                        plantTypeInfoDao.createOrUpdate(new PlantTypeInfo(newPlantType));
                    }
                    return operationSuccessful;
                }
            });
        } catch (Exception exception) {
        }
        return isOperationSuccessful;
    }

    /**
     * Notification days are written before the user, and both statuses must report created or
     * updated for true; any exception gives false.
     */
    public static boolean storeUser(final User user) {
        boolean isOperationSuccessful = UNSUCCESSFUL;
        try {
            boolean operationSuccessful = SUCCESSFUL;
            final Dao<User, Integer> userDao = databaseHelper.getUserDao();
            final Dao<NotificationDays, Integer> notificationDaysDao = databaseHelper.getNotificationDaysDao();
            Dao.CreateOrUpdateStatus createOrUpdateStatus = notificationDaysDao.createOrUpdate(user.getNotificationDays());
            operationSuccessful &= createOrUpdateStatus.isCreated() || createOrUpdateStatus.isUpdated();
            createOrUpdateStatus = userDao.createOrUpdate(user);
            operationSuccessful &= createOrUpdateStatus.isCreated() || createOrUpdateStatus.isUpdated();
            isOperationSuccessful = operationSuccessful;
        } catch (Exception exception) {
        }
        return isOperationSuccessful;
    }

    /**
     * Batch version of storeUser, with the same write order for each user; an empty list returns
     * true.
     */
    public static boolean storeUsers(final List<User> users) {
        boolean isOperationSuccessful = UNSUCCESSFUL;
        try {
            final Dao<User, Integer> userDao = databaseHelper.getUserDao();
            final Dao<NotificationDays, Integer> notificationDaysDao = databaseHelper.getNotificationDaysDao();
            isOperationSuccessful = userDao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    boolean operationSuccessful = SUCCESSFUL;
                    for (User user : users) {
                        Dao.CreateOrUpdateStatus createOrUpdateStatus = notificationDaysDao.createOrUpdate(user.getNotificationDays());
                        operationSuccessful &= createOrUpdateStatus.isCreated() || createOrUpdateStatus.isUpdated();
                        createOrUpdateStatus = userDao.createOrUpdate(user);
                        operationSuccessful &= createOrUpdateStatus.isCreated() || createOrUpdateStatus.isUpdated();
                    }
                    return operationSuccessful;
                }
            });
        } catch (Exception exception) {
        }
        return isOperationSuccessful;
    }

    /**
     * Reloads the plant's fields from the row with the same id. The result is true only when
     * exactly one row was found, so a plant that was never stored or was already deleted gives
     * false.
     */
    public static boolean refreshPlant(Plant plant) {
        boolean isOperationSuccessful = UNSUCCESSFUL;
        try {
            final Dao<Plant, Integer> plantDao = databaseHelper.getPlantDao();
            int numberOfRefreshedEntries = plantDao.refresh(plant);
            if (numberOfRefreshedEntries == 1) {
                isOperationSuccessful = SUCCESSFUL;
            }
        } catch (Exception exception) {
        }
        return isOperationSuccessful;
    }

    /**
     * Same as refreshPlant, but for a user row.
     */
    public static boolean refreshUser(User user) {
        boolean isOperationSuccessful = UNSUCCESSFUL;
        try {
            final Dao<User, Integer> userDao = databaseHelper.getUserDao();
            int numberOfRefreshedEntries = userDao.refresh(user);
            if (numberOfRefreshedEntries == 1) {
                isOperationSuccessful = SUCCESSFUL;
            }
        } catch (Exception exception) {
        }
        return isOperationSuccessful;
    }

    /**
     * The counter starts at the number of matching plants, and each delete subtracts the rows it
     * removed. For example, 3 plants each deleted once gives 3 - 1 - 1 - 1 = 0, which returns
     * true. With no plants the counter starts at 0, which also returns true.
     */
    public static boolean deletePlants(final User currentUser) {
        boolean isOperationSuccessful = UNSUCCESSFUL;
        try {
            final Dao<Plant, Integer> plantDao = databaseHelper.getPlantDao();
            List<Plant> plants = plantDao.queryForEq("userId", currentUser.getId());
            int numberOfDeletedPlants = plants.size();
            for (Plant plant : plants) {
                numberOfDeletedPlants -= plantDao.delete(plant);
            }
            if (numberOfDeletedPlants == 0) {
                isOperationSuccessful = SUCCESSFUL;
            }
        } catch (Exception exception) {
        }
        return isOperationSuccessful;
    }

    /**
     * True only when exactly one row was deleted; a plant with no stored row gives 0 and false.
     */
    public static boolean deletePlant(final Plant plant) {
        boolean isOperationSuccessful = UNSUCCESSFUL;
        try {
            final Dao<Plant, Integer> plantDao = databaseHelper.getPlantDao();
            int numberOfDeletedPlant = plantDao.delete(plant);
            if (numberOfDeletedPlant == 1) {
                isOperationSuccessful = SUCCESSFUL;
            }
        } catch (Exception exception) {
        }
        return isOperationSuccessful;
    }

    /**
     * createDataBase runs on the reference-counted instance from OpenHelperManager, which must be
     * balanced by releaseDatabaseManager. One helper keeps one connection source for all DAOs.
     */
    public static void initializeDatabaseManager() {
        final Context context = ContextManager.getApplicationContext();
        databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        databaseHelper.createDataBase();
    }

    /**
     * Gives back the reference taken by initializeDatabaseManager. Clearing the field makes the
     * next getDatabaseHelper call initialize again.
     */
    public static void releaseDatabaseManager() {
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
    }

    /**
     * Creates the helper on first use. Callers that go through this method never see null unless
     * initialization throws.
     */
    public static DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            initializeDatabaseManager();
        }
        return databaseHelper;
    }
}
