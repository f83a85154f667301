/*
 * Robolectric tests of the BLE path through BluetoothInstance and BluetoothBLeService: a scan
 * result for a named pad stops the scan and leads the bound service to open a GATT client. Once
 * the client is connected and the Gamesir service is discovered, the code writes {7, 1} and
 * broadcasts ACTION_GATT_CONNECTED. A notification on the report characteristic then becomes a
 * Unity input message. The other tests check that stopping a scan removes its callback, and that
 * reinitialising, reconnecting and unbinding close the GATT clients.
 */
package com.xj.gamesir.sdk.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brimemex.wlwzint.UnityMessages;
import com.xj.gamesir.sdk.GamesirIndex;
import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;
import com.xj.gamesir.sdk.bluetooth.ble.SampleGattAttributes;

import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmConnectTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void freeIndex() {
        // GamesirIndex is used through static calls, so its state outlives a test; this runs after
        // every test, pass or fail.
        GamesirIndex.removeGamapadIndex(1000);
    }

    private static BluetoothGattCharacteristic add(BluetoothGattService service, String uuid, int property) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), property, 0);
        service.addCharacteristic(c);
        return c;
    }

    @Test
    public void scanBindsConnectsEncodesAndReportReachesUnity() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothBLeService ble = Robolectric.buildService(BluetoothBLeService.class).create().get();
        // Without this, the bind made by autoConnectToGCM would not reach the service instance
        // created above; binding to this component hands back its binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothBLeService.class), ble.onBind(null));
        BluetoothDevice pad = BluetoothInstance.adapter.getRemoteDevice("00:11:22:33:44:03");
        shadowOf(pad).setName("Gamesir-BLE");

        BluetoothInstance.getInstance().autoConnectToGCM(app);
        // Feeds the one registered scan callback a result for the pad; the next assert shows that
        // the callback stops the scan itself.
        shadowOf(BluetoothInstance.adapter).getSingleLeScanCallback().onLeScan(pad, -40, new byte[0]);
        assertTrue(shadowOf(BluetoothInstance.adapter).getLeScanCallbacks().isEmpty());
        // Runs the connect step that follows the scan on the main looper, after which the pad has
        // a GATT client.
        shadowOf(Looper.getMainLooper()).idle();

        BluetoothGatt gatt = shadowOf(pad).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString(SampleGattAttributes.GAMESIR_BLE_SERVICE_UUID_STR), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(service, SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_CONTROL_UUID_STR,
                BluetoothGattCharacteristic.PROPERTY_WRITE);
        BluetoothGattCharacteristic report = add(service,
                SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        shadowOf(gatt).addDiscoverableService(service);
        // Discovery returns the one Gamesir service with a write and a notify characteristic;
        // reporting the connection makes the code discover it and write to the control
        // characteristic.
        shadowOf(gatt).notifyConnection(pad.getAddress());
        assertArrayEquals(new byte[] {7, 1}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(BluetoothBLeService.ACTION_GATT_CONNECTED, shadowOf(app).getBroadcastIntents().get(
                shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        report.setValue(new byte[] {(byte) 161, 0, (byte) 0xff, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0});
        // UnityMessages records what is sent to Unity while it is open, so only the message from
        // this notification is captured.
        try (UnityMessages unity = new UnityMessages()) {
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, report);
            assertEquals(Arrays.asList("Platform OnGamepadInput 1,1,0,0,0,0,0,0,0,0,0,1,0,0,0,0,0,"
                    + "1.0,0.0,0.0,0.0,0.0,0.0,0.0,-1.0,"), unity.all());
        }
    }

    @Test
    public void stopEndsTheRunningScan() {
        BluetoothInstance.getInstance().scanLeDevice(app, true);
        // Starting a scan registers exactly one LE callback, and stopping it removes that same
        // callback.
        assertEquals(1, shadowOf(BluetoothInstance.adapter).getLeScanCallbacks().size());
        BluetoothInstance.getInstance().scanLeDevice(app, false);
        assertTrue(shadowOf(BluetoothInstance.adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void reinitReconnectAndUnbindReleaseTheGattClients() {
        BluetoothBLeService ble = Robolectric.buildService(BluetoothBLeService.class).create().get();
        BluetoothDevice pad = BluetoothInstance.adapter.getRemoteDevice("00:11:22:33:44:04");
        assertTrue(ble.initialize());
        assertTrue(ble.initialize());
        ble.connect(pad.getAddress());
        ble.connect(pad.getAddress());
        // A second connect closes the first GATT client instead of leaving two open; disconnect
        // followed by onUnbind closes the second.
        assertTrue(shadowOf(shadowOf(pad).getBluetoothGatts().get(0)).isClosed());
        ble.disconnect();
        ble.onUnbind(null);
        assertTrue(shadowOf(shadowOf(pad).getBluetoothGatts().get(1)).isClosed());
    }
}
