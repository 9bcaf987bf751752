package com.renbevia.smartplus.room;

import android.content.Context;
import androidx.preference.PreferenceManager;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import com.renbevia.smartplus.SmartPlusApplication;

/**
 * The app's local database. Callers use both AppDatabase.instance and AppDatabase.getInstance(),
 * and both the getter and the property form of the DAOs; queries run on the caller's thread.
 * The database is the one of the running application: a new Application (as each Robolectric test
 * makes) gets its own, also through an instance taken earlier.
 */
@Database(entities = {UserEntity.class, DeviceEntity.class, ProvisionedDeviceEntity.class},
        version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static Context openedFor;

    public static AppDatabase instance = getInstance();

    public static synchronized AppDatabase getInstance() {
        Context context = SmartPlusApplication.appContext;
        if (instance == null || openedFor != context) {
            if (instance != null) {
                instance.close();
            }
            instance = Room.databaseBuilder(context, AppDatabase.class, "smartplus.db")
                    .allowMainThreadQueries()
                    .build();
            openedFor = context;
        }
        return instance;
    }

    public UserDao getUserDao() {
        return getInstance().userDao();
    }

    public DeviceDao getDeviceDao() {
        return getInstance().deviceDao();
    }

    public ProvisionedDeviceDao getProvisionedDeviceDao() {
        return getInstance().provisionedDeviceDao();
    }

    abstract UserDao userDao();

    abstract DeviceDao deviceDao();

    abstract ProvisionedDeviceDao provisionedDeviceDao();

    // the network version becomes the signed-in user's timestamp
    public void updateUserTimestamp(long timestamp) {
        String userId = PreferenceManager.getDefaultSharedPreferences(SmartPlusApplication.appContext)
                .getString("user_id", "");
        for (UserEntity user : getUserDao().getUsers()) {
            if (userId != null && userId.equals(user.userId)) {
                user.timestamp = timestamp;
                getUserDao().updateUser(user);
            }
        }
    }
}
