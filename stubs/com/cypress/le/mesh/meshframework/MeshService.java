// Stand-in for the Cypress BLE mesh SDK's background service
// (com.cypress.le.mesh.meshframework.MeshService): MeshController.initialize binds it, so that the
// app's "is the mesh service running" checks see it among the running services.
package com.cypress.le.mesh.meshframework;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class MeshService extends Service {
    private final IBinder mBinder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
