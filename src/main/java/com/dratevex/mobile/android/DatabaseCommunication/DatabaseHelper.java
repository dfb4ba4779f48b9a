package com.dratevex.mobile.android.DatabaseCommunication;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.DatabaseManager;
import com.dratevex.mobile.android.Managers.PreferenceManager;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Model.Device;
import com.dratevex.mobile.android.Model.NotificationDays;
import com.dratevex.mobile.android.Model.Plant;
import com.dratevex.mobile.android.Model.PlantPhoto;
import com.dratevex.mobile.android.Model.PlantType;
import com.dratevex.mobile.android.Model.PlantTypeIcon;
import com.dratevex.mobile.android.Model.PlantTypeInfo;
import com.dratevex.mobile.android.Model.PlantTypePhoto;
import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.R;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Database helper class used to manage the creation and upgrading the database.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this makes onUpgrade run with the old version. Each new version needs its own case
     * in that switch.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "Dratevex.db";
    /**
     * The first entry of this archive is the target directory. The following entries are the icon
     * files.
     */
    private static final String ASSET_PLANT_ICON_FILE_NAME = "uil-images.zip";

    /**
     * This is static and set by every constructor call. copyDataBase writes to it, so a helper
     * must be constructed before any copy.
     */
    private static String databasePath;

    private Dao<Plant, Integer> plantDao = null;
    private Dao<PlantType, Integer> plantTypeDao = null;
    private Dao<PlantTypeInfo, Integer> plantTypeInfoDao = null;
    private Dao<User, Integer> userDao = null;
    private Dao<PlantPhoto, Integer> plantPhotoDao = null;
    private Dao<PlantTypePhoto, Integer> plantTypePhotoDao = null;
    private Dao<PlantTypeIcon, Integer> plantTypeIconDao = null;
    private Dao<Device, Integer> deviceDao = null;
    private Dao<NotificationDays, Integer> notificationDaysDao = null;

    /**
     * Constructor of the database handler class storing the database environment and the database name.
     * Further it calls the constructor of its super class.
     *
     * @param context the current application context
     */
    public DatabaseHelper(Context context) {

        // The ormlite_config raw resource supplies the table configurations.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);

        // Store the path to the pre-build database.
        databasePath = context.getDatabasePath(DATABASE_NAME).getPath();
    }

    /**
     * Creates all database tables.
     *
     * @param database         a specific database
     * @param connectionSource a connection source to which the new tables are added
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Creates empty tables; the prepopulated content comes later when copyDataBase overwrites
        // the file. Any SQLException is rethrown unchecked, so opening fails.
        try {
            TableUtils.createTable(connectionSource, Plant.class);
            TableUtils.createTable(connectionSource, PlantType.class);
            TableUtils.createTable(connectionSource, PlantTypeInfo.class);
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, PlantPhoto.class);
            TableUtils.createTable(connectionSource, PlantTypeIcon.class);
            TableUtils.createTable(connectionSource, PlantTypePhoto.class);
            TableUtils.createTable(connectionSource, Device.class);
            TableUtils.createTable(connectionSource, NotificationDays.class);
        }
        catch (SQLException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Executed the database initialization.
     */
    public void createDataBase() {

        // Runs in the background. showGardenIfPrepared is called when it finishes.
        new DataBaseInitializationTask(this).execute();
    }

    /**
     * Makes the prepopulated DB available.
     */
    private static void copyDataBase() throws IOException {

        // ContextManager must already hold the application context.
        AssetManager assetManager = ContextManager.getApplicationContext().getAssets();

        Resources resources = ContextManager.getApplicationContext().getResources();
        String dbName = resources.getString(R.string.assets_database_name);

        InputStream myInput = assetManager.open(dbName);

        try {
            DatabaseHelper.copyFile(myInput, DatabaseHelper.databasePath);
        }
        finally {
            myInput.close();
        }

        // After any successful copy this flag stays true, which stops the reload path in the init
        // task.
        setAssetsUpgraded();
    }

    /**
     * Copies plant icons from the assets to the cache.
     */
    private static void copyPlantIconFile() throws IOException {

        Context context = ContextManager.getApplicationContext();
        AssetFileDescriptor fileDescriptor = context.getAssets().openFd(ASSET_PLANT_ICON_FILE_NAME);
        // The free-space check compares against the size of the archive file.
        long plantIconsFileSize = fileDescriptor.getLength();
        fileDescriptor.close();

        File cacheDirectory = StorageUtils.getCacheDirectory(context);

        // With too little space nothing is copied and no error is raised.
        if (cacheDirectory.getFreeSpace() >= plantIconsFileSize) {

            // Extract the plant icons from the assets to the cache.
            ZipInputStream inputStream = new ZipInputStream(context.getAssets()
                    .open(ASSET_PLANT_ICON_FILE_NAME));

            try {
                ZipEntry zipEntry = inputStream.getNextEntry();

                String directoryPath = cacheDirectory.getAbsolutePath() + "/";
                // Each entry name is resolved under the cache directory.
                File uilImagesDirectory = new File(directoryPath + zipEntry.getName());

                // If the directory cannot be created, no icons are extracted.
                if (uilImagesDirectory.isDirectory() || uilImagesDirectory.mkdirs()) {

                    zipEntry = inputStream.getNextEntry();

                    while (zipEntry != null) {

                        copyFile(inputStream, directoryPath + zipEntry.getName());
                        inputStream.closeEntry();

                        zipEntry = inputStream.getNextEntry();
                    }
                }
            }
            finally {
                inputStream.close();
            }
        }
    }

    /**
     * Copies files from the assets to the cache.
     *
     * @param inputStream    the InputStream of the source file
     * @param outFileName    the filepath of the destination file
     */
    private static void copyFile(InputStream inputStream, String outFileName) throws IOException {

        // Creates the destination or truncates an existing file.
        OutputStream myOutput = new FileOutputStream(outFileName);    //Open output stream.

        int length;
        // Copies in 1 KB chunks until read signals end of stream.
        byte[] buffer = new byte[1024];

        try {
            //Copy the DB to the empty DB.
            while ((length = inputStream.read(buffer)) > 0) {

                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
        }
        finally {
            myOutput.close();
        }
    }

    /**
     * Indicates whether the database is prepopulated and therefore does not need to be copied again.
     *
     * @return true if the Database is fully initialized
     */
    private static boolean isDataBaseInitialized() {

        // Default false, so a fresh install takes the full copy path.
        return PreferenceManager.getBooleanPreference(R.string.database_initialization_file_name,
                        R.string.database_initialization_value_name, false);
    }

    /**
     * Sets the "initialized" flag for the database.
     *
     * @param isInitialized true if the database is initialized
     */
    private static void setDataBaseInitialized(boolean isInitialized) {
        PreferenceManager.editBooleanPreference(R.string.database_initialization_file_name,
                R.string.database_initialization_value_name, isInitialized);
    }

    /**
     * Indicates whether the assets of the application have been changed.
     *
     * @return true if the assets have been changed
     */
    private static boolean areAssetsUpgraded() {

        // False when the database is initialized but copyDataBase never set this flag. The init
        // task then reloads from the assets.
        return PreferenceManager.getBooleanPreference(R.string.database_initialization_file_name,
                R.string.database_assets_upgraded_value_name, false);
    }

    /**
     * Sets a flag indicating that the assets of the application have been changed.
     */
    private static void setAssetsUpgraded() {

        PreferenceManager.editBooleanPreference(R.string.database_initialization_file_name,
                R.string.database_assets_upgraded_value_name, true);
    }

    /**
     * Upgrades the table structure of the database.
     *
     * @param database         a specific database
     * @param connectionSource a connection source in which the tables are changed
     * @param oldVersion       the previous database version
     * @param newVersion       the current database version
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {

        // Use switch case for executing all upgrading sql statements in a row.
        // Important: Do not place any break instructions.
        switch (oldVersion) {
            // The cases fall through so an old version runs every later step. For example, from 2
            // the version 3 and version 4 statements both run. New steps go above the final break.
            case 1:
                //@formatter:off

                // Added in DB version 2.
                database.execSQL("ALTER TABLE `users` ADD COLUMN onSouthernHemisphere BOOLEAN;");
                database.execSQL("ALTER TABLE `plant_types` ADD COLUMN considersHemisphere BOOLEAN;");
                //@formatter:on
            case 2:

                //@formatter:off

                // Added in DB version 3.
                database.execSQL("ALTER TABLE `plants` ADD COLUMN vdmLastWaterSource TEXT;");
                //@formatter:on
            case 3:
                //@formatter:off

                // Added in DB version 4.
                database.execSQL("ALTER TABLE `users` ADD COLUMN trackingId TEXT;");

                // ADD COLUMN fails if the column already exists, so each case must run only once
                // for its version.
                database.execSQL("ALTER TABLE `devices` ADD COLUMN hardwareProductGeneration TEXT;");
                database.execSQL("ALTER TABLE `devices` ADD COLUMN hardwareProductName TEXT;");

                database.execSQL("ALTER TABLE `devices` ADD COLUMN recentIrlightReadingTime TEXT;");
                database.execSQL("ALTER TABLE `devices` ADD COLUMN recentIrlightReadingValue TEXT;");

                database.execSQL("ALTER TABLE `devices` ADD COLUMN recentSoiltemperatureReadingTime TEXT;");
                database.execSQL("ALTER TABLE `devices` ADD COLUMN recentSoiltemperatureReadingValue TEXT;");
                //@formatter:on
                break;
        }
    }

    /**
     * Replaces the existing database with a copy taken from the assets.
     * I.e. the already existing database is dropped
     * and a new database is copied from the assets.
     * @param dataBaseHelper the database helper in which the database is reloaded
     */
    private static void reloadDatabaseFromAssets(DatabaseHelper dataBaseHelper) {

        // An IOException is ignored and leaves the freshly created empty tables in place.
        try {

            // Drop the current database.
            ContextManager.getApplicationContext().deleteDatabase(DATABASE_NAME);

            // Recreate the database from the assets.
            dataBaseHelper.getReadableDatabase();
            // Deleting and then reopening recreates the file and schema before the asset copy
            // overwrites it.
            DatabaseHelper.copyDataBase();
        }
        catch (IOException myError) {
            // Nothing to do here.
        }
    }

    /**
     * Returns the Database Access Object (DAO) for our Plant class. It will create it or just give the cached value.
     *
     * @throws SQLException while retrieving the DAO object.
     */
    public Dao<Plant, Integer> getPlantDao() throws SQLException {

        // Cached per helper instance and cleared in close, so it is fetched again after reopening.
        if (plantDao == null) {

            plantDao = getDao(Plant.class);
        }

        return plantDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our PlantType class. It will create it or just give the cached value.
     *
     * @throws SQLException while retrieving the DAO object.
     */
    public Dao<PlantType, Integer> getPlantTypeDao() throws SQLException {

        if (plantTypeDao == null) {

            plantTypeDao = getDao(PlantType.class);
        }

        return plantTypeDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our PlantTypeInfo class. It will create it or just give the cached value.
     *
     * @throws SQLException while retrieving the DAO object.
     */
    public Dao<PlantTypeInfo, Integer> getPlantTypeInfoDao() throws SQLException {

        if (plantTypeInfoDao == null) {

            plantTypeInfoDao = getDao(PlantTypeInfo.class);
        }

        return plantTypeInfoDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our User class. It will create it or just give the cached value.
     *
     * @throws SQLException while retrieving the DAO object.
     */
    public Dao<User, Integer> getUserDao() throws SQLException {

        if (userDao == null) {

            userDao = getDao(User.class);
        }

        return userDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our PlantPhoto class. It will create it or just give the cached value.
     *
     * @throws SQLException while retrieving the DAO object.
     */
    public Dao<PlantPhoto, Integer> getPlantPhotoDao() throws SQLException {

        if (plantPhotoDao == null) {

            plantPhotoDao = getDao(PlantPhoto.class);
        }

        return plantPhotoDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our PlantTypePhoto class. It will create it or just give the cached value.
     *
     * @throws SQLException while retrieving the DAO object.
     */
    public Dao<PlantTypePhoto, Integer> getPlantTypePhotoDao() throws SQLException {

        if (plantTypePhotoDao == null) {

            plantTypePhotoDao = getDao(PlantTypePhoto.class);
        }

        return plantTypePhotoDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our PlantTypeIcon class. It will create it or just give the cached value.
     *
     * @throws SQLException while retrieving the DAO object.
     */
    public Dao<PlantTypeIcon, Integer> getPlantTypeIconDao() throws SQLException {

        if (plantTypeIconDao == null) {

            plantTypeIconDao = getDao(PlantTypeIcon.class);
        }

        return plantTypeIconDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our Device class. It will create it or just give
     * the cached value.
     *
     * @throws SQLException while retrieving the DAO object.
     */
    public Dao<Device, Integer> getDeviceDao() throws SQLException {

        if (deviceDao == null) {

            deviceDao = getDao(Device.class);
        }

        return deviceDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our NotificationDays class. It will create it or just give
     * the cached value.
     *
     * @throws SQLException while retrieving the DAO object.
     */
    public Dao<NotificationDays, Integer> getNotificationDaysDao() throws SQLException {

        if (notificationDaysDao == null) {

            notificationDaysDao = getDao(NotificationDays.class);
        }

        return notificationDaysDao;
    }

    /**
     * Release a database access object by setting it to null.
     */
    @Override
    public void close() {

        // Cached DAOs are dropped after the connection closes.
        super.close();

        plantDao = null;
        plantTypeDao = null;
        plantTypeInfoDao = null;
        userDao = null;
        plantPhotoDao = null;
        plantTypePhotoDao = null;
        plantTypeIconDao = null;
        deviceDao = null;
        notificationDaysDao = null;
    }

    /**
     * An asynchronous task whose purpose is to execute tasks concerning the database
     * and the cache initialisation.
     */
    private static class DataBaseInitializationTask extends AsyncTask<Void, Void, Void> {

        /**
         * Held until the work finishes, then cleared.
         */
        private DatabaseHelper databaseHelper;

        /**
         * Creates a new task whose purpose is to execute tasks concerning the database
         * and the cache initialisation.
         */
        private DataBaseInitializationTask(DatabaseHelper databaseHelper) {

            this.databaseHelper = databaseHelper;
        }

        /**
         * Initialises the database and cache.
         */
        protected Void doInBackground(Void... params) {

            try {

                // Three paths: a first run copies the database and icons. An initialized database
                // without the assets flag reloads. Otherwise only a locale change triggers a copy.
                if (!isDataBaseInitialized()) {

                    // Opening first creates the file and schema, then the asset copy overwrites it
                    // at databasePath.
                    databaseHelper.getReadableDatabase();
                    DatabaseHelper.copyDataBase();
                    DatabaseHelper.copyPlantIconFile();
                    // The flag is set only after all copies succeed. An IOException leaves it
                    // false, so the next start repeats the copy.
                    DatabaseHelper.setDataBaseInitialized(true);
                }
                else if (!areAssetsUpgraded()) {

                    // The asset database needs to be loaded instead of the one stored on the device.
                    DatabaseHelper.reloadDatabaseFromAssets(databaseHelper);
                }
                else {

                    // Check language.
                    String currentLocale = ContextManager.getApplicationContext().getResources().getString(R.string.locale_name);
                    // With no stored locale the values differ and the reload runs.
                    String previousLocale = PreferenceManager.getStringPreference(R.string.previous_locale_file_name, R.string.previous_locale_value_name, "");

                    if (!currentLocale.equals(previousLocale)) {

                        // The app is running on a different language.
                        // Import the right content from the assets.

                        // Remember the users and plants to restore them later.
                        List<User> users = DatabaseManager.getLocalUsers();
                        // Users and plants are read before the copy overwrites the file, and
                        // written back after it.
                        List<Plant> plants = DatabaseManager.getLocalPlants();

                        // Reload the database again from assets. The initialized flag stays set, so
                        // after a failed copy the next start takes this path again and keeps the
                        // users and plants.
                        DatabaseHelper.copyDataBase();

                        // Re-insert users and plants.
                        DatabaseManager.storeUsers(users);
                        DatabaseManager.storePlants(plants);

                        // Prepare the timer string.
                        Resources resources = ContextManager.getApplicationContext().getResources();
                        String sinceFormat = resources.getString(R.string.since_format);
                        // Locale.US keeps the formatted text independent of the device language.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(sinceFormat, Locale.US);
                        int sinceYear = resources.getInteger(R.integer.since_year);
                        int sinceMonth = resources.getInteger(R.integer.since_month);
                        int sinceDay = resources.getInteger(R.integer.since_day);
                        Calendar calendar = Calendar.getInstance();
                        // Calendar months are zero-based, so since_month 0 means January. The time
                        // of day stays the current one.
                        calendar.set(sinceYear, sinceMonth, sinceDay);
                        String sinceTimeString = simpleDateFormat.format(calendar.getTime());

                        // Set the since value.
                        PreferenceManager.editStringPreference(R.string.since_file_name, R.string.since_value_name, sinceTimeString);

                        // The locale is stored last, so a failure before this point keeps the
                        // mismatch and the reload repeats.
                        PreferenceManager.editStringPreference(R.string.previous_locale_file_name, R.string.previous_locale_value_name, currentLocale);
                    }
                }
            }
            catch (IOException myError) {

                // The initialisation is abandoned in this case.
            }

            databaseHelper = null;

            return null;
        }

        protected void onPostExecute(Void result) {

            // Runs on the UI thread after the background work, whichever path was taken and even
            // after a failure.
            UserInterfaceManager.showGardenIfPrepared(UserInterfaceManager.DATA_BASE_PREPARED_CONDITION);
        }
    }
}
