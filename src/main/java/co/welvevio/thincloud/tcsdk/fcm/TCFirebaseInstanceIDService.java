/*
 * Handles Firebase token-refresh callbacks by reading the current registration token and passing
 * it to the Thincloud SDK singleton. A ThincloudException is logged and not rethrown.
 */
package co.welvevio.thincloud.tcsdk.fcm;

import android.util.Log;

import co.welvevio.thincloud.tcsdk.ThincloudSDK;
import co.welvevio.thincloud.tcsdk.thincloud.exceptions.ThincloudException;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Reports the Firebase registration token to Thincloud whenever it is refreshed.
 */
public class TCFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "TCFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        try {
            ThincloudSDK.getInstance().reportToken(refreshedToken);
        } catch (ThincloudException e) {
            // A failed report is only logged, so this callback makes no further attempt to send
            // the new token.
            Log.e(TAG, "Failed to get refreshed token", e);
        }

    }
}
