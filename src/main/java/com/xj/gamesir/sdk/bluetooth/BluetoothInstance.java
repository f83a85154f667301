/*
 * Keeps one lazily created object that wraps the default Bluetooth adapter and drives the
 * controller connection paths: classic discovery, HID connection of paired devices, SPP connection
 * through GamesirService or a GamesirBTConnector task, and a timed BLE scan. The adapter is a
 * static field read at class load and is null on hardware without Bluetooth; doesBluetoothExist
 * repeats the lookup. connectedDevices holds the addresses that connectors report as connected,
 * and the SPP paired-device loop skips them. The registered btConnector lets forceDiscovery end
 * that task's retries before discovery restarts.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.xj.gamesir.sdk.FoundDevice;
import com.xj.gamesir.sdk.GamesirIndex;
import com.xj.gamesir.sdk.GamesirUnityInput;
import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;

import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

public class BluetoothInstance {

	/**
	 * Return codes of discover. They tell which branch ran, not whether the adapter accepted the
	 * start request, because the result of startDiscovery is not read.
	 */
	public static final int DISCOVERY_ADAPTER_NULL = 0;
	public static final int DISCOVERY_ALREADY_ONGOING = 1;
	public static final int DISCOVERY_STARTED = 2;
	public static final int DISCOVERY_RESTARTED = 3;
	
	private static BluetoothInstance instance;
	static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Read only in the constructor, so it must be set before the first getInstance call to have
	 * any effect.
	 */
	public static boolean forceOpenBluetooth = false;
	private FoundDevice foundDevice;
	/**
	 * Maps an address to the marker "1", which only shows presence. ConcurrentHashMap rejects null
	 * keys, so a null address throws in get and put.
	 */
	private ConcurrentHashMap connectedDevices = new ConcurrentHashMap();
	private GamesirBTConnector btConnector;
	private BleScanCallback scanCallback;
	private Timer scanTimer;

	String address;
	Context context;

    BluetoothBLeService bleService;

    /**
     * When forceOpenBluetooth is set and the adapter is off or missing, asks initBluetooth to
     * enable it. initBluetooth returns false when no adapter exists.
     */
    private BluetoothInstance() {
		if (forceOpenBluetooth && !isOn()) {
			initBluetooth();
		}
	}
	
	public static BluetoothInstance getInstance() {
		if (instance == null) {
			instance = new BluetoothInstance();
			return instance;
		}
		return instance;
	}

	/**
	 * Example: with discovery running and cancel true, it cancels, starts again and returns
	 * DISCOVERY_RESTARTED. With cancel false it returns DISCOVERY_ALREADY_ONGOING and leaves the
	 * scan alone. When idle it starts a scan and returns DISCOVERY_STARTED.
	 */
	private static int discover(boolean cancel) {
		if (adapter == null) {
			return DISCOVERY_ADAPTER_NULL;
		}
		int status;
		if (adapter.isDiscovering()) {
			if (!cancel) {
				return DISCOVERY_ALREADY_ONGOING;
			}
			adapter.cancelDiscovery();
			status = DISCOVERY_RESTARTED;
		} else {
			status = DISCOVERY_STARTED;
		}
		adapter.startDiscovery();
		return status;
	}

	/**
	 * Disables the adapter; unless close is set, an ongoing discovery is cancelled first.
	 */
	private boolean disableAdapter(boolean close) {
		// No adapter counts as already off, so true is returned.
		if (adapter == null) {
			return true;
		}

		if (!close) {
			if (adapter.isDiscovering()) {
				adapter.cancelDiscovery();
			}

		}
		return adapter.disable();
	}

	final ServiceConnection serviceConnection = new BleServiceConnection(this);

	/**
	 * Stores the context. A timed scan starts through scanLeDevice only when the hardware reports
	 * the BLE feature; otherwise it shows a short toast and scans nothing.
	 */
	public void autoConnectToGCM(Context context) {

	this.context = context;

        LogUtil.d("GamesirListener", "autoConnectToBLE  --- START");
        
		// Use this check to determine whether BLE is supported on the device.
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(context, "该设备不支持GCM", Toast.LENGTH_SHORT).show();
		} else {
			scanLeDevice(context, true);
		}
    }

    /**
     * Looks the default adapter up again only while the static field is null.
     */
    public boolean doesBluetoothExist() {
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }

        return adapter == null ? false : true;
    }


	/**
	 * Clears the SPP flag and asks HidConncetUtil to connect every bonded device whose name passes
	 * checkHidDeviceName. Discovery is then forced in both branches, whether or not any device
	 * matched. The local foundDevice hides the field, so the stored found device stays unchanged.
	 */
	public void connectToHIDFromPairedDevices (Context context) {
		
		FoundDevice foundDevice;
		
		Log.e("test","connectToHIDFromPairedDevices");

		setConnSPP(false);
		
		LogUtil.d("GamesirListener", "connectToHIDFromPairedDevices  --- START");
        // Get a set of currently paired devices

		Set pairedDevices = getBondedDevices();
		if (pairedDevices.size() > 0) {
			LogUtil.d("GamesirListener", "pairedDevices.size() = "+pairedDevices.size());

			for (Iterator iterator = pairedDevices.iterator(); iterator.hasNext();) {
				BluetoothDevice bondedDevice = (BluetoothDevice) iterator.next();
				if (GamesirUtil.checkHidDeviceName(bondedDevice.getName())) {
					foundDevice = new FoundDevice(bondedDevice.getName(), bondedDevice);
					LogUtil.d("GamesirListener", "connectToHIDFromPairedDevices-->connectToHID");
					connectToHid(context,foundDevice);
				}
			}
			forceDiscovery();
		} else {
			LogUtil.d("GamesirListener", "pairedDevices.size()< =0----forceDiscovery");
			forceDiscovery();
		}
	}
	
    public void connectToHid(Context context,FoundDevice foundDevice) {
    	HidConncetUtil hid = new HidConncetUtil((context.getApplicationContext()));
    	hid.connect(foundDevice.getBluetoothDevice());
    }
    
	/**
	 * Sets the SPP flag and starts GamesirService for each bonded device with a matching name that
	 * is not already in connectedDevices. Discovery is forced only when no service start happened:
	 * no bonded devices, no name match, or every match already connected. Example: two matching
	 * devices, one of them connected, start one service and skip discovery.
	 */
	public void connectToSPPFromPairedDevices(Context context) {

		boolean connSPP;
		setConnSPP(true);
		
		LogUtil.d("GamesirListener", "1--> connectToSPPFromPairedDevices" );
		// Get a set of currently paired devices
		Set pairedDevices = getBondedDevices();
		// If there are paired devices, attempt to connect

		if (pairedDevices.size() > 0) {
			connSPP = false;
			LogUtil.d("GamesirListener", "pairedDevices.size() = "+pairedDevices.size());
	
			for (Iterator iterator = pairedDevices.iterator(); iterator.hasNext();) {
				BluetoothDevice bondedDevice = (BluetoothDevice) iterator.next();
				if (GamesirUtil.checkHidDeviceName(bondedDevice.getName())) {
					FoundDevice device = new FoundDevice(bondedDevice.getName(), bondedDevice);
					
					if (!this.isConnected(bondedDevice.getAddress())) {
						LogUtil.d("GamesirListener", "2--> connectToSPPFromPairedDevices--> startServiceConnectToSPP"  );
						startServiceConnectToSPP(context, device);
						connSPP = true;
					} else {
						
						LogUtil.e("GamesirListener", bondedDevice.getAddress() +"  has connected");
					}

          		}
			}
			if (!connSPP) {
				forceDiscovery();
			}
		} else {
			LogUtil.d("GamesirListener", "pairedDevices.size()< =0----forceDiscovery");
			forceDiscovery();
		}
	}

	/**
	 * Ends the retry chain of the registered connector, if any, before discovery. A running scan
	 * is always cancelled and restarted; see discover for the return codes.
	 */
	public int forceDiscovery() {
		if(getBTConnector() != null){
			getBTConnector().stopRetryConnect();
		}
		return discover(true);
	}
	
	public GamesirBTConnector getBTConnector() {
		return btConnector;
	}


	/**
	 * Needs a non-null adapter, as do the other getters below that read it without a check.
	 */
	public Set getBondedDevices() {
		return adapter.getBondedDevices();
	}
	
	public String getDeviceAddress() {
		return adapter.getAddress();
	}
	
	public BluetoothDevice getDeviceByMAC(String address) {
		return adapter.getRemoteDevice(address);
	}
	
	public String getDeviceName() {
		return adapter.getName();
	}

    public FoundDevice getFoundDevice() {
		return this.foundDevice;
	}
    
    /**
     * Returns the result of the enable request when the adapter is off, true when it is already
     * on, and false when there is no adapter.
     */
    public boolean initBluetooth() {
        if (!doesBluetoothExist()) {
            return false;
        }

        if (!adapter.isEnabled()) {
            return adapter.enable();
        } else {
        	
            return true;
        }
    }

    public boolean isConnected(String address) {
		return connectedDevices.get(address) == null ? false : true;
	}

    public boolean isConnSPP() {
        return connSpp;
    }

    public boolean isDiscovering() {
        return adapter.isDiscovering();
    }

    public boolean isOn() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Adds the address only when it is absent, so repeated reports of the same device keep a
     * single entry.
     */
    public void putDeviceToConnectedDevice(String address) {
		LogUtil.d("GamesirListener", "4--> putDeviceToConnectedDevice put macAddress " + address);
        if (this.connectedDevices.get(address) == null) {
            this.connectedDevices.put(address, "1");
    		LogUtil.d("GamesirListener", "4--> putDeviceToConnectedDevice put macAddress " + address + " ok");
        }
    }
    
	/**
	 * On every call, sends an all-zero message for the gamepad index tied to streamHashCode, even
	 * when the address was never recorded. It then drops the address and finally removes that
	 * index.
	 */
	public void removeDeviceFromConnectedDevice(String address, int streamHashCode) {
		LogUtil.d("GamesirListener", "dis--> 4 --> removeDeviceFromConnectedDevice  mac = " + address + "  hashCode = " + streamHashCode);
		GamesirUnityInput.messgae(GamesirIndex.getGamapadIndex(streamHashCode),
				"0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,");

		if (this.connectedDevices.get(address) != null) {
			LogUtil.d("GamesirListener", "dis--> 4 --> removeDeviceFromConnectedDevice  mac = " + address + "  hashCode = " + streamHashCode+" OK");
			this.connectedDevices.remove(address);
		}
		GamesirIndex.removeGamapadIndex(streamHashCode);
	}

	/**
	 * Does nothing below API 18. With enable false it stops the scan that uses the callback from
	 * the latest enable call; before any enable call that callback is null.
	 */
	public void scanLeDevice(Context context, final boolean enable) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

			if (enable) {
				// Kept so that a later call with enable false stops this scan.
				scanCallback = new BleScanCallback(this);

				// Stop scanning after 10 seconds
				// One Timer serves every scan. The timeout task fires after 10 * 1000 = 10000 ms.
				if (scanTimer == null) {
					scanTimer = new Timer(true);
				}
				scanTimer.schedule(new ScanTimeoutTask(this, scanCallback, context), 10 * 1000);
                LogUtil.d("GamesirListener", "autoConnectToBLE  --- startLeScan");
				adapter.startLeScan(scanCallback);
				// The start broadcast follows the scan request, and the stop broadcast in the
				// other branch follows stopLeScan.
				context.sendBroadcast(new Intent("ACTION_BLE_SCAN_START"));
                
			} else {
				adapter.stopLeScan(scanCallback);
                context.sendBroadcast(new Intent("ACTION_BLE_SCAN_STOP"));
			}

		}
	}

	public void setBTConnector(GamesirBTConnector btTask) {
		this.btConnector = btTask;
	}

	public void setConnSPP(boolean connSPP) {
		this.connSpp = connSPP;
	}

	public void setDeviceName(String name) {
		adapter.setName(name);
	}

	public void setFoundDevice(FoundDevice fdevice) {
		this.foundDevice = fdevice;
	}


	public int startDiscovery() {
		return discover(false);
	}

	/**
	 * The FoundDevice travels as the SPP_DEVICE extra of the start intent. startService on a
	 * service that is already running delivers another start command, not a second instance.
	 */
	public void startServiceConnectToSPP(Context context,FoundDevice device) {
		
		Intent intent = new Intent(context, GamesirService.class);
		intent.putExtra("SPP_DEVICE", device);
		context.startService(intent);
	}

	/**
	 * Returns false without an adapter; otherwise returns the result of the cancel request.
	 */
	public boolean stopDiscovery() {
		if (!doesBluetoothExist()) {
			return false;
		}
		return adapter.cancelDiscovery();
	}
	
    /**
     * Turns off the bluetooth adapter, cancelling any ongoing discovery first.
     */
    public boolean turnOffBluetooth() {
        return disableAdapter(false);
    }

    /**
     * Turns off the bluetooth adapter without cancelling an ongoing discovery.
     */
    public boolean turnOffBluetoothGracefully() {
        return disableAdapter(true);
    }

    /**
     * Set false by the HID paired-device path and true by the SPP path; read through isConnSPP.
     */
    private boolean connSpp;
    private boolean autoConnecting = false;

    /**
     * Builds a connector for the device and the fixed RFCOMM UUID and registers it on the
     * singleton, so forceDiscovery can stop its retries. It then runs the connector as an
     * AsyncTask.
     */
    public void connectToSpp(Context context,FoundDevice device) {
	LogUtil.d("GamesirListener", "BluetoothInstance -->connectToSpp() id = "+Thread.currentThread().getId());
	GamesirBTConnector task = new GamesirBTConnector(device,"00001101-0000-1000-8000-00805f9b34fb",context);
	BluetoothInstance.getInstance().setBTConnector(task);
    task.execute();
}

    /**
     * Stores the context and disconnects through bleService, which must already be set or the call
     * throws.
     */
    public void disConnectGCM(Context context) {
    	this.context = context;
        LogUtil.d("GamesirListener", "----disBleConnect  ");
				bleService.disconnect();


    }

	/**
	 * Stopping GamesirService is the only step. The same service class is started by
	 * startServiceConnectToSPP.
	 */
	public void disConnectSPP(Context context) {

		LogUtil.d("GamesirListener", "dis--> 1 --> disConnectSPP");
		Intent intent = new Intent(context, GamesirService.class);
		context.stopService(intent);

	}
}
