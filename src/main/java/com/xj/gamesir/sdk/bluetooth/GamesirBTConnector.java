/*
 * Opens an RFCOMM link to one controller on an AsyncTask background thread, retrying on failure,
 * then hands the socket's input stream to a GamesirDataParser on its own thread. A successful
 * connect broadcasts ACTION_SPP_CONNECTED and records the address in BluetoothInstance.
 * closeConnectionWithHost reverses this with ACTION_SPP_DISCONNECTED and removes the address. The
 * create helpers reach socket factories by reflection looked up once when the class loads, and
 * BluetoothInstance can end the retries through stopRetryConnect.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import com.xj.gamesir.sdk.FoundDevice;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Runs one SPP connection attempt, with its retries, on a background thread. Each instance keeps
 * its own socket and dataParser. connected is static, so it is shared by every instance and the
 * most recent change overwrites it.
 */
public class GamesirBTConnector extends AsyncTask<Void, Void, Void> {


	public static final int HIDP_CONTROL_CHANNEL = 17;
	public static final int HIDP_INTERRUPT_CHANNEL = 19;
	
	/**
	 * Looked up once at class load. findMethod turns a missing method into null, and the create
	 * methods then throw NoSuchMethodException instead of failing on null.
	 */
	private static final Method insecureRfcommMethod = findMethod(BluetoothDevice.class,
			"createInsecureRfcommSocket", new Class[] { int.class });
	private static final Method rfcommMethod = findMethod(BluetoothDevice.class, "createRfcommSocket",
			new Class[] { int.class });
	/**
	 * A non-public constructor resolved with getDeclaredConstructor and made accessible; null when
	 * it does not exist.
	 */
	private static final Constructor lcapConstructor = findConstructor(BluetoothSocket.class, new Class[] {
	    int.class, 
	    int.class, 
	    boolean.class, 
	    boolean.class, 
	    BluetoothDevice.class, 
	    int.class, 
	    ParcelUuid.class });

	private BluetoothSocket socket;
	private static boolean connected = false;
	private FoundDevice device;
	private final BluetoothDevice bluetoothDevice;
	private UUID uuid;
	/**
	 * Counts failures in the current attempt chain. It is reset to 0 on success and when the chain
	 * gives up.
	 */
	private int retryCount = 0;
	private GamesirDataParser dataParser;
	private Context context;
	public OutputStream outputStream1;
	/**
	 * Read only at the start of doInBackground.
	 */
	private boolean cancelled = false;

	public GamesirBTConnector(FoundDevice device, String uuid, Context context) {
		super();
		this.device = device;
		bluetoothDevice = device.getBluetoothDevice();
        // UUID.fromString throws IllegalArgumentException for a malformed string, so a bad uuid
        // fails at construction.
        this.uuid = UUID.fromString(uuid);
        this.context = context;
	}

	private static Constructor findConstructor(Class clazz, Class[] parameterTypes) {
		try {
			Constructor constructor = clazz.getDeclaredConstructor(parameterTypes);
			if (!constructor.isAccessible())
				constructor.setAccessible(true);
			return constructor;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * getMethod finds only public methods, while findConstructor also finds non-public ones.
	 */
	private static Method findMethod(Class clazz, String methodName, Class[] parameterTypes) {
		try {
			return clazz.getMethod(methodName, parameterTypes);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isConnected() {
		return connected;
	}

	public static void setConnected(Boolean b) {
		connected = b;
	}

	/**
	 * Attempts an RFCOMM (SPP) connection to the device, retrying up to three times.
	 */

	protected void L2cap_spp_connect_process() {
		Log.e("GamesirListener", "L2cap_spp_connect_process  id = "+Thread.currentThread().getId());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			try {
				// The first attempt resolves the channel through the service record for uuid. The
				// fallback below skips that lookup and uses channel 1.
				socket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
				try {
					socket.connect();
				} catch (Exception e) {
					// Fall back to RFCOMM channel 1, closing the failed socket first
					socket.close();
					socket = createRfcommSocket(1);
					socket.connect();
				}
				
				// Only the first connected device is stored as the found device; later devices
				// leave it alone.
				if (BluetoothInstance.getInstance().getFoundDevice() == null) {
               	 BluetoothInstance.getInstance().setFoundDevice(device);
				}
               
	           try {
	            	// Any exception from here on is caught with nothing done. The socket stays
	            	// connected and retryCount is still reset, but then no broadcast is sent and
	            	// no address is recorded.
	            	dataParser = new GamesirDataParser(device.getBluetoothDevice(),socket.getInputStream(), context);
					new Thread(dataParser).start();
	                LogUtil.d("GamesirListener", "3--> GamesirBTConnector SEND BroadcastReceiver ACTION_SPP_CONNECTED");
	            	Intent intent = new Intent();
	        		intent.setAction("ACTION_SPP_CONNECTED");
	        		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device.getBluetoothDevice());
	        		context.sendBroadcast(intent);

	        		BluetoothInstance.getInstance().putDeviceToConnectedDevice(device.getBluetoothDevice().getAddress());
	           } catch (Exception e) {

	           }

				retryCount = 0;
				
			} catch (Exception e) {
				
				e.printStackTrace();
				// The failed socket is closed before any retry makes a new one.
				try {
					if (socket != null) {
						socket.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Example: failures raise retryCount to 1, 2 and 3, each followed by a recursive
				// attempt on the same thread. The fourth failure makes it 4 and the chain stops,
				// so there are at most four attempts. After stopRetryConnect sets 4, the next
				// failure reaches 5 and stops at once.
				retryCount++;
				if (retryCount <= 3) {
					Log.e("GamesirListener", "retry --> " + retryCount + "  connect error  \t" + e.toString()+"  Threadid = "+Thread.currentThread().getId());
					L2cap_spp_connect_process();
				} else {
					// Discovery is forced only while the shared static connected flag is false.
					if (!connected) {
						BluetoothInstance.getInstance().forceDiscovery();
					}
					retryCount = 0;
				}
			}
		}
	}

	/**
	 * The parser is stopped first. The input stream's hash code is read while the socket is still
	 * open, because removeDeviceFromConnectedDevice uses it to look up and remove the gamepad
	 * index. With no socket the hash stays 0. The finally block always broadcasts
	 * ACTION_SPP_DISCONNECTED and removes the address, even when closing fails.
	 */
	public void closeConnectionWithHost() {
			if(dataParser!=null)
	        dataParser.terminateStopDriver();

		int streamHashCode = 0;

		try {
			if (socket != null) {
				streamHashCode = socket.getInputStream().hashCode();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			if (socket != null) {
				socket.close();
				// Cleared only when a socket existed and closed without error.
				setConnected(false);
			}
		} catch (IOException ex) {
			Log.e("GamesirListener","closeConnectionWithHost "+ex.toString());
		} finally {


    		Log.e("GamesirListener", "dis--> 3 --> GamesirBTConnector SEND BroadcastReceiver ACTION_SPP_DISCONNECTED");
        	Intent intent = new Intent();
    		intent.setAction("ACTION_SPP_DISCONNECTED");
    		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device.getBluetoothDevice());
    		context.sendBroadcast(intent);

        	BluetoothInstance.getInstance().removeDeviceFromConnectedDevice(device.getBluetoothDevice().getAddress(),streamHashCode);

		}
    }
	
	/**
	 * Same as createLCAPSocket except that both boolean arguments are false instead of true.
	 */
	public BluetoothSocket createInsecureLCAPSocket(int channel) throws Exception {
		if (lcapConstructor == null) {
			throw new NoSuchMethodException("new BluetoothSocket");
		}
		try {
			// 3 is the L2CAP socket type
			return (BluetoothSocket) lcapConstructor.newInstance(BluetoothSocket.TYPE_L2CAP, -1, false, false, bluetoothDevice,
					channel, null);
		} catch (InvocationTargetException e) {
			// Rethrows the underlying exception so callers see the real failure. A cause that is
			// an Error, or a missing cause, leaves the reflective wrapper to be thrown.
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			} else {
				throw e;
			}
		}
	}

	/**
	 * Reflective call to createInsecureRfcommSocket for a fixed channel, with no service record
	 * lookup.
	 */
	public BluetoothSocket createInsecureRfcommSocket(int channel) throws Exception {
		if (insecureRfcommMethod == null) {
			throw new NoSuchMethodException("createInsecureRfcommSocket");
		}
		try {
			return (BluetoothSocket) insecureRfcommMethod.invoke(bluetoothDevice, channel);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			} else {
				throw e;
			}
		}
	}

	public BluetoothSocket createLCAPSocket(int channel) throws Exception {
		if (lcapConstructor == null) {
			throw new NoSuchMethodException("new BluetoothSocket");
		}
		try {
			// 3 is the L2CAP socket type
			return (BluetoothSocket) lcapConstructor.newInstance(BluetoothSocket.TYPE_L2CAP, -1, true, true, bluetoothDevice,
					channel, null);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			} else {
				throw e;
			}
		}
	}

	/**
	 * Used by the fallback in L2cap_spp_connect_process, with channel 1.
	 */
	public BluetoothSocket createRfcommSocket(int channel) throws Exception {
		if (rfcommMethod == null) {
			throw new NoSuchMethodException("createRfcommSocket");
		}
		try {
			return (BluetoothSocket) rfcommMethod.invoke(bluetoothDevice, channel);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			} else {
				throw e;
			}
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		LogUtil.d("GamesirListener", "GamesirBTConnector -->doInBackground() id = "+Thread.currentThread().getId());
		// cancelled is checked only here, so terminateConnectionAttempts after the attempt has
		// begun does not stop its retries; stopRetryConnect does.
		if(cancelled){
			return null;
		}
		L2cap_spp_connect_process();
		
		return null;
	}

	public BluetoothSocket getSocket() {
		return socket;
	}
	
	public void stopRetryConnect() {
		// 4 is already above the retry limit of 3, so the next failure ends the chain without
		// another attempt.
		retryCount = 4;
	}
	
	public void terminateConnectionAttempts(){
		cancelled = true;
	}
}
