package com.renbevia.smartplus;

import android.app.Service;

import androidx.lifecycle.MutableLiveData;

import co.welvevio.thincloud.tcsdk.ThincloudSDK;
import co.welvevio.thincloud.tcsdk.thincloud.exceptions.ThincloudException;

import com.renbevia.smartplus.room.AppDatabase;
import com.renbevia.smartplus.room.UserDao;
import com.renbevia.smartplus.room.UserEntity;

import timber.log.Timber;

/**
 * Keeps the e-mail of the signed-in ThinCloud account and tells when the cloud no longer knows that account
 * (its access token is then of no use): the account is signed out and the registered sync service stopped.
 */
public class ThinCloudTokenManager {
    private static ThinCloudTokenManager instance;

    public final MutableLiveData<Boolean> isAccessTokenExpired = new MutableLiveData<>(false);

    private String mEmailId = "";
    private Service mService;

    public static synchronized ThinCloudTokenManager getInstance() {
        if (instance == null) {
            instance = new ThinCloudTokenManager();
        }
        return instance;
    }

    public void setMEmailId(String emailId) {
        mEmailId = emailId;
    }

    public void register(Service service) {
        mService = service;
    }

    // The cloud account was deleted: sign out and drop its local user
    public void deleteUser() {
        try {
            ThincloudSDK.logout();
        } catch (ThincloudException e) {
            Timber.e(e);
        }
        UserDao userDao = AppDatabase.getInstance().getUserDao();
        for (UserEntity user : userDao.getUsers()) {
            if (mEmailId.equalsIgnoreCase(user.email)) {
                userDao.deleteUser(user);
            }
        }
        if (mService != null) {
            mService.stopSelf();
        }
    }
}
