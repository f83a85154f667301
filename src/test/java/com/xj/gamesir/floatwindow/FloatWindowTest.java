/*
 * Robolectric tests of a floating window service: after creation its periodic checks add a small
 * icon to the window manager while the app is in the foreground. A tap swaps the icon for a panel
 * of cells, and the panel's labels, found by numeric view ids, follow HID and SPP state. Tests
 * drive the panel by clicks, broadcasts and a fake HID proxy, then read the window list and the
 * label texts. State in MyWindowManager and BluetoothInstance is static, so setUp resets it before
 * creating the service.
 */
package com.xj.gamesir.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.GamesirService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<FloatWindowService> controller;

	@Before
	public void setUp() {
		// The flags are static, so a connection left by an earlier test would otherwise change the
		// labels read here.
		MyWindowManager.isHIDConnnected = MyWindowManager.isSPPConnnected = MyWindowManager.isBLEConnnected = false;
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		// BluetoothInstance keeps the adapter of the first test that loaded it
		ReflectionHelpers.setStaticField(BluetoothInstance.class, "adapter", BluetoothAdapter.getDefaultAdapter());
		// Only onCreate runs, with no start command, yet the icon still appears in openPanel, so
		// the checks start from creation.
		controller = Robolectric.buildService(FloatWindowService.class).create();
	}

	@After
	public void tearDown() {
		controller.destroy().unbind();
		idle();
	}

	@Test
	public void windowOpensInForegroundAndClosesInBackground() throws Exception {
		FloatWindowBigView panel = openPanel();
		float density = app.getResources().getDisplayMetrics().density;
		// Dp become pixels rounded to the nearest pixel: at density 1.5, 400 gives 600.5, which
		// the cast truncates to 600.
		assertEquals((int) (400 * density + 0.5f), panel.getLayoutParams().width);
		assertEquals((int) (150 * density + 0.5f), panel.getLayoutParams().height);
		assertEquals(7, ((ViewGroup) panel.getChildAt(0)).getChildCount()); // four cells, three rules
		assertEquals("不支持GCM", text(panel, 10004));
		assertFalse(((View) panel.findViewById(10004).getParent()).isEnabled());

		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		// The package's only listed process becomes cached, as if the app were in the background,
		// so the checks remove every window.
		info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
		awaitWindows(0);
	}

	@Test
	public void hideAndSettingsCloseThePanel() throws Exception {
		((ViewGroup) openPanel().getChildAt(0)).getChildAt(6).performClick();
		// The click on index 6, the last of the row's seven children, closes the panel and leaves
		// one window that is not the panel: the icon.
		assertEquals(1, windows().size());
		assertFalse(windows().get(0) instanceof FloatWindowBigView);

		// The icon tap reopens the panel; clicking the first child of its third child then starts
		// Bluetooth settings and closes the panel.
		windows().get(0).performClick();
		((ViewGroup) ((FloatWindowBigView) windows().get(0)).getChildAt(2)).getChildAt(0).performClick();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		assertFalse(windows().get(0) instanceof FloatWindowBigView);
	}

	@Test
	public void hidCellConnectsPadAndConnectedListRefreshesLabels() throws Exception {
		BluetoothDevice pad = pad();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With the pad as the only bonded device and HID_HOST answered by the fake proxy, the
		// panel reads HID state from HidHost.
		shadowOf(adapter).setBondedDevices(Collections.singleton(pad));
		HidHost host = new HidHost();
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HID_HOST, host);
		FloatWindowBigView panel = openPanel();
		assertEquals("连接", text(panel, 10001));

		// each use closes the proxy, as the system hands a new one per request
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HID_HOST, host);
		((View) panel.findViewById(10001).getParent()).performClick();
		// Clicking the HID cell, the parent of label 10001, passed the bonded pad to the proxy's
		// connect.
		assertSame(pad, host.connecting);

		host.connected.add(pad);
		// Hiding and reopening builds a new panel that asks the proxy again and now finds the pad
		// connected.
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HID_HOST, host);
		((ViewGroup) panel.getChildAt(0)).getChildAt(6).performClick();
		windows().get(0).performClick();
		panel = (FloatWindowBigView) windows().get(0);
		assertEquals("连接成功", text(panel, 10001));
		assertEquals("Gamesir-G3s HID模式已连接", text(panel, 10003));
	}

	@Test
	public void sppConnectBroadcastRefreshesOpenPanel() throws Exception {
		FloatWindowBigView panel = openPanel();
		app.sendBroadcast(new Intent("ACTION_SPP_CONNECTED").putExtra(BluetoothDevice.EXTRA_DEVICE, pad()));
		// idle delivers the broadcast, and the panel already on screen relabels itself without
		// being reopened.
		idle();
		assertEquals("断开", text(panel, 10002));
		assertEquals("Gamesir-G3s SPP模式已连接", text(panel, 10003));

		((View) panel.findViewById(10002).getParent()).performClick();
		// Tapping the SPP cell while SPP is connected asks to stop GamesirService, which the
		// shadow application records.
		assertEquals(GamesirService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		app.sendBroadcast(new Intent("ACTION_SPP_DISCONNECTED").putExtra(BluetoothDevice.EXTRA_DEVICE, pad()));
		idle();
		assertEquals("连接", text(panel, 10002));
		assertEquals("请在上方选择手柄连接模式", text(panel, 10003));
	}

	/**
	 * Fake HID proxy: connect records its argument, and every query answers from the connected
	 * list.
	 */
	public static class HidHost implements BluetoothProfile {
		final List<BluetoothDevice> connected = new ArrayList<>();
		BluetoothDevice connecting;

		/**
		 * Not an override of BluetoothProfile; it lets the test check which pad the HID cell asked
		 * for.
		 */
		public boolean connect(BluetoothDevice device) {
			connecting = device;
			return true;
		}

		@Override
		public List<BluetoothDevice> getConnectedDevices() {
			return connected;
		}

		@Override
		public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
			return connected;
		}

		@Override
		public int getConnectionState(BluetoothDevice device) {
			return connected.contains(device) ? STATE_CONNECTED : STATE_DISCONNECTED;
		}

		// hidden members of the interface in the framework jar
		public void onServiceConnected(IBinder service) {
		}

		public void onServiceDisconnected() {
		}

		public BluetoothAdapter getAdapter() {
			return null;
		}
	}

	private static BluetoothDevice pad() {
		BluetoothDevice pad = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(pad).setName("Gamesir-G3s");
		shadowOf(pad).setBondState(BluetoothDevice.BOND_BONDED);
		return pad;
	}

	/** Lets the service's checks show the small icon, then taps it. */
	private FloatWindowBigView openPanel() throws InterruptedException {
		awaitWindows(1);
		windows().get(0).performClick();
		return (FloatWindowBigView) windows().get(0);
	}

	// The checks run every 200 ms on the service's timer: waits up to 2 s for them.
	private void awaitWindows(int count) throws InterruptedException {
		for (int i = 0; i < 100 && windows().size() != count; i++) {
			Thread.sleep(20);
			// idle between sleeps runs main-looper work queued in the meantime; after 100 tries
			// the assert reports the count.
			idle();
		}
		assertEquals(count, windows().size());
	}

	private List<View> windows() {
		return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private static String text(View panel, int id) {
		return ((TextView) panel.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
