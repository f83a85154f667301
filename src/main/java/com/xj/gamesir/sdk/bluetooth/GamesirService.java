/*
 * An unbound service that starts SPP connections on request: each start intent carrying a
 * FoundDevice under "SPP_DEVICE" is handed to BluetoothInstance.connectToSpp. On destroy it closes
 * the host connection if GamesirBTConnector reports a link, and it ignores any error this raises.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.xj.gamesir.sdk.FoundDevice;

public class GamesirService extends Service {

    public static final String TAG = "GamesirListener";
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        LogUtil.d(TAG, "GamesirService -->onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "dis--> 2 --> GamesirService -->onDestroy()");
        try {
            if (GamesirBTConnector.isConnected()) {
                BluetoothInstance.getInstance().getBTConnector().closeConnectionWithHost();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "GamesirService -->onStartCommand() id = " + Thread.currentThread().getId());
        // A null intent can arrive when the system restarts the service, and in that case no
        // connection is attempted.
        if (intent != null) {
            FoundDevice sppDevice = intent.getParcelableExtra("SPP_DEVICE");
            BluetoothInstance.getInstance().connectToSpp(context, sppDevice);
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
