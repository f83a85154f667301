/*
 * Robolectric tests of the SPP path: connecting from the paired devices starts GamesirService,
 * which opens an RFCOMM socket and reads reports from it away from the main looper. The tests
 * write bytes into the shadow socket's input and poll until the matching Unity message, connection
 * flag or broadcast appears. Ending the stream or destroying the service sends an all-zero input
 * message, broadcasts ACTION_SPP_DISCONNECTED and clears the connection state. GamesirBTConnector
 * and the BluetoothInstance singleton hold that state, so each test destroys its service before
 * ending.
 */
package com.xj.gamesir.sdk.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.brimemex.wlwzint.UnityMessages;
import com.xj.gamesir.sdk.FoundDevice;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class SppConnectTest {
    private static final String PAD = "00:11:22:33:44:01";
    private static final String PAD2 = "00:11:22:33:44:05";
    private final Application app = RuntimeEnvironment.getApplication();

    private BluetoothDevice bond(String address, String name) {
        BluetoothDevice device = BluetoothInstance.adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 500 tries, about 5 s, without idling the main looper, so
        // only work on other threads can make progress.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean broadcast(String action) {
        // Matches any broadcast sent so far in the test, not only the latest one.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    /** Bonds a G3s and a BLE pad, connects SPP from the paired devices, and waits for the link. */
    private ServiceController<GamesirService> connect() throws Exception {
        shadowOf(BluetoothInstance.adapter).setBondedDevices(new HashSet<>(Arrays.asList(
                bond(PAD, "Gamesir-G3s"), bond("00:11:22:33:44:02", "Gamesir-BLE"))));
        BluetoothInstance.getInstance().connectToSPPFromPairedDevices(app);
        Intent started = shadowOf(app).getNextStartedService();
        // Two pads are bonded, but exactly one service start is queued; the wait below confirms
        // that PAD, the G3s, is the one linked.
        assertNull(shadowOf(app).getNextStartedService());
        // The shadow application only records the start intent, so the test builds the service
        // from that intent and runs onStartCommand.
        ServiceController<GamesirService> service =
                Robolectric.buildService(GamesirService.class, started).create().startCommand(0, 1);
        await(() -> GamesirBTConnector.isConnected() && BluetoothInstance.getInstance().isConnected(PAD));
        assertTrue(broadcast("ACTION_SPP_CONNECTED"));
        return service;
    }

    @Test
    public void reportFromTheSocketReachesUnity() throws Exception {
        ServiceController<GamesirService> service = connect();
        // The shadow device hands back the same socket until reset, so this new request returns
        // the socket the service is reading, and its feeder reaches that reader.
        OutputStream feeder = shadowOf(BluetoothInstance.adapter.getRemoteDevice(PAD)
                .createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder();
        try (UnityMessages unity = new UnityMessages()) {
            feeder.write(new byte[] {0, (byte) 0xc4, (byte) 0xff, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0, 0, 1, 0, 1, 0});
            feeder.flush();
            await(() -> unity.has("Platform OnGamepadInput 1,1,0,0,0,0,0,0,0,0,0,1,0,0,0,0,0,"
                    + "1.0,0.0,0.0,0.0,0.0,0.0,0.0,-1.0,"));
        }
        service.destroy();
    }

    @Test
    public void packetSplitOverTwoReadsIsParsedWholeAndEndOfStreamDisconnects() throws Exception {
        ServiceController<GamesirService> service = connect();
        BluetoothSocket socket = BluetoothInstance.adapter.getRemoteDevice(PAD)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        InputStream in = socket.getInputStream();
        String pressed = "Platform OnGamepadInput 1,1,0,0,0,0,0,0,0,0,0,1,0,0,0,0,0,"
                + "1.0,0.0,0.0,0.0,0.0,0.0,0.0,-1.0,";
        try (UnityMessages unity = new UnityMessages()) {
            // These six bytes and the six below are the single packet of the first test, split in
            // two.
            feeder.write(new byte[] {0, (byte) 0xc4, (byte) 0xff, (byte) 0x80, (byte) 0x80, (byte) 0x80});
            feeder.flush();
            // the parser has taken the first half before the second is sent
            await(() -> {
                try {
                    // Nothing left to read means the reader has consumed the first half and is
                    // waiting for the rest.
                    return in.available() == 0;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            feeder.write(new byte[] {0, 0, 1, 0, 1, 0});
            feeder.flush();
            await(() -> unity.has(pressed));
            // Closing the feeder ends the stream, which the service treats as a disconnect.
            feeder.close();
            await(() -> !BluetoothInstance.getInstance().isConnected(PAD));
            // The end of stream adds one all-zero input message after the pressed one.
            assertEquals(Arrays.asList(pressed, "Platform OnGamepadInput 1," + "0,".repeat(24)), unity.all());
        }
        assertTrue(broadcast("ACTION_SPP_DISCONNECTED"));
        service.destroy();
    }

    @Test
    public void closingTheFirstOfTwoPadsClosesItsOwnSocket() throws Exception {
        ServiceController<GamesirService> service = connect();
        GamesirBTConnector first = BluetoothInstance.getInstance().getBTConnector();
        BluetoothSocket firstSocket = first.getSocket();
        ShadowBluetoothDevice.reset(); // the shadow hands out one socket until reset; the second pad gets a new one
        BluetoothInstance.getInstance().connectToSpp(app, new FoundDevice("Gamesir-G3s", bond(PAD2, "Gamesir-G3s")));
        await(() -> BluetoothInstance.getInstance().isConnected(PAD2));
        GamesirBTConnector second = BluetoothInstance.getInstance().getBTConnector();

        // Each connector owns its socket, so closing the first leaves the second pad linked.
        first.closeConnectionWithHost();
        assertFalse(firstSocket.isConnected());
        assertTrue(second.getSocket().isConnected());
        second.closeConnectionWithHost();
        service.destroy();
    }

    @Test
    public void closingSendsZerosAndFreesThePad() throws Exception {
        ServiceController<GamesirService> service = connect();
        try (UnityMessages unity = new UnityMessages()) {
            // Destroying the service alone sends exactly one all-zero input message, broadcasts
            // the disconnect and clears both connected flags.
            service.destroy();
            assertEquals(Arrays.asList("Platform OnGamepadInput 1," + "0,".repeat(24)), unity.all());
        }
        assertTrue(broadcast("ACTION_SPP_DISCONNECTED"));
        assertFalse(BluetoothInstance.getInstance().isConnected(PAD));
        assertFalse(GamesirBTConnector.isConnected());
    }
}
