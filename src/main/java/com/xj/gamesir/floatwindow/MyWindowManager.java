/*
 * The static fields are shared by the receivers, the click listeners and the service's runnables:
 * flags and the device name are written by connect callbacks and read when the panel's labels are
 * rewritten. At most one icon, one panel and one receiver exist at a time. Tapping the icon swaps
 * it for the panel, and the remove methods and unregisterReceiver undo each step. A view field is
 * non-null exactly while that view is added, so every create returns early when its field is set
 * and every remove clears the field after removeView.
 */
package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;

import java.io.InputStream;

/**
 * Holds the connection state the panel shows, and adds and removes the small connect icon and the
 * big panel as overlay windows. Window calls run on the main thread.
 */
public class MyWindowManager {

	/**
	 * Set by HidConncetUtil from whether the HID host profile proxy could be requested at all.
	 */
	public static boolean isHIDSupport = false;
	/**
	 * Written by HidConnectListCallback; the SPP and BLE flags below are written by
	 * ConnectStateReceiver.
	 */
	public static boolean isHIDConnnected = false;
	public static boolean isSPPConnnected = false;
	public static boolean isBLEConnnected = false;
	public static boolean isUSBConnnected = false;
	/**
	 * Only ever overwritten by a connect, never cleared on disconnect, so it keeps the last
	 * connected device's name.
	 */
	public static String conn_dev_name = "";

	// Gravity of the small icon for each Config.ICON_LOCATION value, 1 to 8.
	private static final int[] ICON_GRAVITY = {0, Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
			Gravity.TOP | Gravity.RIGHT, Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.CENTER_VERTICAL | Gravity.RIGHT,
			Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT};

	private static View smallWindow;
	private static FloatWindowBigView bigWindow;
	private static ConnectStateReceiver receiver;
	/**
	 * The application context the receiver was registered on, kept so unregisterReceiver uses that
	 * same context even when later callers pass the service.
	 */
	private static Context receiverContext;

	/**
	 * Checked by ForegroundCheckTask and OpenDialogRunnable so a queued open does not add a second
	 * window.
	 */
	static boolean isWindowShowing() {
		return smallWindow != null || bigWindow != null;
	}

	/**
	 * Shows the connect icon while Config.displayConnectIcon is set. The first call also starts
	 * receiving the SDK's connect and disconnect broadcasts, until unregisterReceiver.
	 */
	static void createSmallWindow(final Context context) {
		// Registration comes before the displayConnectIcon check, so the flags follow connect
		// broadcasts even when no icon is shown.
		if (receiver == null) {
			receiver = new ConnectStateReceiver();
			receiverContext = context.getApplicationContext();
			IntentFilter filter = new IntentFilter("ACTION_SPP_CONNECTED");
			filter.addAction("ACTION_SPP_DISCONNECTED");
			filter.addAction(BluetoothBLeService.ACTION_GATT_CONNECTED);
			filter.addAction(BluetoothBLeService.ACTION_GATT_DISCONNECTED);
			// From Tiramisu on, a receiver registered at runtime must state whether other apps may
			// reach it; this one is not exported.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				receiverContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				receiverContext.registerReceiver(receiver, filter);
			}
		}
		if (smallWindow != null || !Config.displayConnectIcon) {
			return;
		}
		TextView icon = new TextView(context);
		icon.setText("手柄");
		icon.setGravity(Gravity.CENTER);
		// try-with-resources closes the asset stream; if the asset fails to load, the exception is
		// printed and the icon still shows without its background.
		try (InputStream is = context.getAssets().open("gamesir_icon.png")) {
			icon.setBackground(Drawable.createFromStream(is, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeSmallWindow(context);
				createBigWindow(context);
			}
		});
		// 48 dp rounded to whole pixels: at density 2.75, 48 * 2.75 + 0.5 = 132.5, which the cast
		// cuts to 132.
		int size = (int) (48 * context.getResources().getDisplayMetrics().density + 0.5f);
		smallWindow = icon;
		// The gravity table has a placeholder at index 0, so ICON_LOCATION 3 picks TOP | RIGHT; a
		// value outside 0 to 8 throws.
		windowManager(context).addView(icon, params(size, size, ICON_GRAVITY[Config.ICON_LOCATION]));
	}

	static void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			windowManager(context).removeView(smallWindow);
			smallWindow = null;
		}
	}

	static void createBigWindow(Context context) {
		if (bigWindow != null) {
			return;
		}
		bigWindow = new FloatWindowBigView(context);
		windowManager(context).addView(bigWindow,
				params(FloatWindowBigView.viewWidth, FloatWindowBigView.viewHeight, Gravity.CENTER));
	}

	static void removeBigWindow(Context context) {
		if (bigWindow != null) {
			windowManager(context).removeView(bigWindow);
			bigWindow = null;
		}
	}

	/** Rewrites an open panel's labels from the current state. */
	static void refreshBigWindow() {
		if (bigWindow != null) {
			// The ids are passed in the order the refresh takes its labels: info, HID, SPP, then
			// BLE.
			FloatWindowBigView.refreshConnectState(bigWindow, (TextView) bigWindow.findViewById(10003),
					(TextView) bigWindow.findViewById(10001), (TextView) bigWindow.findViewById(10002),
					(TextView) bigWindow.findViewById(10004));
		}
	}

	static void unregisterReceiver() {
		if (receiver != null) {
			// Must use the context the receiver was registered on, which is why that context is
			// kept.
			receiverContext.unregisterReceiver(receiver);
			receiver = null;
			receiverContext = null;
		}
	}

	private static WindowManager windowManager(Context context) {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	private static WindowManager.LayoutParams params(int width, int height, int gravity) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// From O on, overlays must use TYPE_APPLICATION_OVERLAY; older releases take TYPE_PHONE.
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		// NOT_FOCUSABLE leaves key and gamepad input with the game, and NOT_TOUCH_MODAL passes
		// touches outside the window to the windows behind it.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = gravity;
		params.width = width;
		params.height = height;
		return params;
	}
}
