/*
 * Reads 12-byte controller packets from a Bluetooth SPP input stream on its own thread and turns
 * each one into a comma-separated state string for Unity. Sticks, triggers, buttons and the D-pad
 * are decoded into the axes and buttonStates arrays, which keep their values between packets. A
 * packet that fails the header check therefore re-sends the previous state. run marks the
 * connector as connected, sets driverStarted and loops until isRunning or driverStarted is
 * cleared. After more than ten failed reads it broadcasts a disconnect, removes the device from
 * BluetoothInstance and closes the stream.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.xj.gamesir.sdk.GamesirIndex;
import com.xj.gamesir.sdk.GamesirUnityInput;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GamesirDataParser implements Runnable {

    public static final String DRIVER_NAME = "HID.";
    public static final String DISPLAY_NAME = "Wiimote (HID)";

    // 一个数据包的大小
    private static final int PACKAGE_SIZE = 12;

    /**
     * Indices 0-3 come from packet bytes 2-5 and range over -1..1. Indices 4-5 come from bytes 6-7
     * and are held to 0..1. Indices 6-7 are the D-pad x and y.
     */
    private float[] axes = new float[8];// 轴值：6个摇杆/扳机轴 + 2个十字键轴
    /**
     * Each slot holds 0 or 1. Slots 0-9 and 14-15 come from packet bytes 8 and 9, and slots 10-13
     * are D-pad up, down, left and right.
     */
    private int[] buttonStates = new int[16];// 按键数
    /**
     * D-pad bitmask with 0x01 up, 0x02 down, 0x04 left and 0x08 right. It is rewritten on every
     * packet that passes the header check.
     */
    public int hatchange = 0;

    private String lastData = "";// 上一个数值
    private StringBuilder dataBuilder = new StringBuilder();// 字符串构建
    /**
     * Volatile so that a terminateStopDriver call from another thread is seen at the loop's next
     * check.
     */
    private volatile boolean driverStarted = false;
    /**
     * Cleared by the read loop itself after too many failures, or from outside to end the loop.
     */
    public volatile boolean isRunning = true;

    private BluetoothDevice device;// 用于解析的蓝牙设备
    private InputStream inputStream;// 蓝牙数据输入流
    private Context context;

    private Intent keyIntent;

    public GamesirDataParser(BluetoothDevice device, InputStream inputStream, Context context) {
        this.device = device;
        this.inputStream = inputStream;
        this.context = context;
        keyIntent = new Intent();
        keyIntent.setAction("KEY_CODE_FROM_SERVICE_SDK");
    }

    /**
     * 数据转换
     *
     * @param rawValue 原始数值
     */
    private static float normalizeAxis(int rawValue) {
        // Maps 0..255 to about -1..1, snaps the last 2% at each end to ±1, and zeroes a ±2% dead
        // zone. For example, raw 255 gives 127/128 = 0.992, which becomes 1. Raw 130 gives 0.0156,
        // which becomes 0, and raw 0 gives -1.
        float value = (rawValue - 128.0f) / 128.0f;
        if (value < -0.98)
            value = -1f;
        if (value > 0.98)
            value = 1f;
        // 死区
        if (value > -0.02 && value < 0.02)
            value = 0f;
        return value;
    }

    public String getDriverName() {
        return DRIVER_NAME;
    }

    /**
     * 开始解析
     */
    @Override
    public void run() {
        runSPPDataParser();
    }

    /**
     * 使用SPP方式解析
     */
    public void runSPPDataParser() {
        // Set before any data is read, so GamesirService.onDestroy treats the link as connected
        // even if no packet ever arrives.
        GamesirBTConnector.setConnected(true);
        // driverStarted must be true before the while check, or the loop would exit without
        // reading anything.
        terminateStartDriver();
        byte[] raw = new byte[128];// 造一个byte[]数组用于保存原始数据
        int[] value = new int[32];// 造一个int[]数组用于转换byte[]
        // Captured once so the same key identifies this stream for the gamepad index and for
        // removal after the stream is closed.
        int streamHashCode = inputStream.hashCode();
        // Counts failures over the whole session, because a successful packet does not reset it.
        int count = 0;// 读取出错的累计次数
        DataInputStream packets = new DataInputStream(inputStream);
        // The flags are checked only between packets, so a readFully that is blocked keeps the
        // thread until data arrives or the read throws.
        while (isRunning && driverStarted) {
            try {
                // Reads one whole 12-byte packet, over as many reads as it takes; raw and value are
                // sized larger than that. End of stream throws EOFException, a read error below.
                int deviceRead = PACKAGE_SIZE;
                packets.readFully(raw, 0, deviceRead);// 读满一个数据包 并写入raw

                // 转化raw为value
                for (int i = 0; i < deviceRead; i++) {
                    // Turns a signed Java byte into 0..255. For example, byte -60 becomes 196,
                    // which is 0xc4.
                    value[i] = (raw[i] >= 0) ? raw[i] : raw[i] + 256;
                }

                // 处理原始数据
                if (value[1] == 0xc4) {// 数据包必须是0xc4
                    axes[0] = normalizeAxis(value[2]);
                    axes[1] = normalizeAxis(value[3]);
                    axes[2] = normalizeAxis(value[4]);
                    axes[3] = normalizeAxis(value[5]);
                    axes[4] = normalizeAxis(value[6]);
                    // Triggers are held to 0..1. Any raw value up to 130 normalises to 0 or below
                    // and ends as 0; for example, raw 64 gives -0.5, which becomes 0.
                    if (axes[4] > 0.98)
                        axes[4] = 1;
                    if (axes[4] < 0.002)
                        axes[4] = 0.0f;
                    axes[5] = normalizeAxis(value[7]);
                    if (axes[5] > 0.98)
                        axes[5] = 1;
                    if (axes[5] < 0.002)
                        axes[5] = 0.0f;

                    // 解析按键变量
                    if ((value[8] & 0x01) == 0x01) {
                        if (buttonStates[0] != 1) {
                            buttonStates[0] = 1;
                        }
                    } else {
                        if (buttonStates[0] != 0) {
                            buttonStates[0] = 0;
                        }
                    }
                    if ((value[8] & 0x02) == 0x02) {
                        if (buttonStates[1] != 1) {
                            buttonStates[1] = 1;
                        }
                    } else {
                        if (buttonStates[1] != 0) {
                            buttonStates[1] = 0;
                        }
                    }
                    if ((value[8] & 0x08) == 0x08) {
                        if (buttonStates[2] != 1) {
                            buttonStates[2] = 1;
                        }
                    } else {
                        if (buttonStates[2] != 0) {
                            buttonStates[2] = 0;
                        }
                    }
                    if ((value[8] & 0x10) == 0x10) {
                        if (buttonStates[3] != 1) {
                            buttonStates[3] = 1;
                        }
                    } else {
                        if (buttonStates[3] != 0) {
                            buttonStates[3] = 0;
                        }
                    }
                    if ((value[8] & 0x40) == 0x40) {
                        if (buttonStates[4] != 1) {
                            buttonStates[4] = 1;
                        }
                    } else {
                        if (buttonStates[4] != 0) {
                            buttonStates[4] = 0;
                        }
                    }
                    if ((value[8] & 0x80) == 0x80) {
                        if (buttonStates[5] != 1) {
                            buttonStates[5] = 1;
                        }
                    } else {
                        if (buttonStates[5] != 0) {
                            buttonStates[5] = 0;
                        }
                    }
                    // Byte 9 bits 0x01 to 0x08 map to buttons 6-9, and bits 0x20 and 0x40 map to
                    // buttons 14 and 15, after the D-pad slots. Bits 0x10 and 0x80 are not read.
                    if ((value[9] & 0x01) == 0x01) {
                        if (buttonStates[6] != 1) {
                            buttonStates[6] = 1;
                        }
                    } else {
                        if (buttonStates[6] != 0) {
                            buttonStates[6] = 0;
                        }
                    }
                    if ((value[9] & 0x02) == 0x02) {
                        if (buttonStates[7] != 1) {
                            buttonStates[7] = 1;
                        }
                    } else {
                        if (buttonStates[7] != 0) {
                            buttonStates[7] = 0;
                        }
                    }
                    if ((value[9] & 0x04) == 0x04) {
                        if (buttonStates[8] != 1) {
                            buttonStates[8] = 1;
                        }
                    } else {
                        if (buttonStates[8] != 0) {
                            buttonStates[8] = 0;
                        }
                    }
                    if ((value[9] & 0x08) == 0x08) {
                        if (buttonStates[9] != 1) {
                            buttonStates[9] = 1;
                        }
                    } else {
                        if (buttonStates[9] != 0) {
                            buttonStates[9] = 0;
                        }
                    }
                    if ((value[9] & 0x20) == 0x20) {
                        if (buttonStates[14] != 1) {
                            buttonStates[14] = 1;
                        }
                    } else {
                        if (buttonStates[14] != 0) {
                            buttonStates[14] = 0;
                        }
                    }
                    if ((value[9] & 0x40) == 0x40) {
                        if (buttonStates[15] != 1) {
                            buttonStates[15] = 1;
                        }
                    } else {
                        if (buttonStates[15] != 0) {
                            buttonStates[15] = 0;
                        }
                    }

                    // 更改当前的十字键状态
                    switch (value[10] & 0x0F) {
                        case 0x1:
                            // up
                            hatchange = 0x01;
                            axes[6] = 0;
                            axes[7] = -1;
                            break;
                        case 0x2:
                            // up-right
                            hatchange = 0x01 | 0x08;
                            axes[6] = 1;
                            axes[7] = -1;
                            break;
                        case 0x3:
                            // right
                            hatchange = 0x08;
                            axes[6] = 1;
                            axes[7] = 0;
                            break;
                        case 0x4:
                            // down-right
                            hatchange = 0x02 | 0x08;
                            axes[6] = 1;
                            axes[7] = 1;
                            break;
                        case 0x5:
                            // down
                            hatchange = 0x02;
                            axes[6] = 0;
                            axes[7] = 1;
                            break;
                        case 0x6:
                            // down-left
                            hatchange = 0x02 | 0x04;
                            axes[6] = -1;
                            axes[7] = 1;
                            break;
                        case 0x7:
                            // left
                            hatchange = 0x04;
                            axes[6] = -1;
                            axes[7] = 0;
                            break;
                        case 0x8:
                            // up-left
                            hatchange = 0x04 | 0x01;
                            axes[6] = -1;
                            axes[7] = -1;
                            break;
                        default:
                            hatchange = 0x00;
                            axes[6] = 0;
                            axes[7] = 0;
                            break;
                    }
                    // 对于十字键按键
                    if ((hatchange & 0x01) == 0x01) {//up
                        if (buttonStates[10] != 1) {
                            buttonStates[10] = 1;
                        }
                    } else {
                        if (buttonStates[10] != 0) {
                            buttonStates[10] = 0;
                        }
                    }
                    if ((hatchange & 0x02) == 0x02) {//down

                        if (buttonStates[11] != 1) {
                            buttonStates[11] = 1;
                        }

                    } else {
                        if (buttonStates[11] != 0) {
                            buttonStates[11] = 0;
                        }
                    }
                    if ((hatchange & 0x04) == 0x04) {//left
                        if (buttonStates[12] != 1) {
                            buttonStates[12] = 1;
                        }
                    } else {
                        if (buttonStates[12] != 0) {
                            buttonStates[12] = 0;
                        }
                    }
                    if ((hatchange & 0x08) == 0x08) {//right
                        if (buttonStates[13] != 1) {
                            buttonStates[13] = 1;
                        }
                    } else {
                        if (buttonStates[13] != 0) {
                            buttonStates[13] = 0;
                        }
                    }

                }

                // 追加按键数据到StringBuilder
                for (int index = 0; index < buttonStates.length; index++) {
                    dataBuilder.append(buttonStates[index]);
                    dataBuilder.append(",");
                }
                // 追加轴数据到StringBuilder
                for (int index = 0; index < axes.length; index++) {
                    dataBuilder.append(axes[index]);
                    dataBuilder.append(",");
                }

                // 储存数据
                lastData = dataBuilder.toString();

                // 重置构建
                dataBuilder.delete(0, dataBuilder.length());

                // 向unity传递数据
                GamesirUnityInput.messgae(GamesirIndex.getGamapadIndex(streamHashCode), lastData);

            } catch (Exception e) {
                // Catches end of stream, read errors and any other exception. The loop then
                // retries immediately, and the eleventh failure starts the teardown below.
                count++;
                // 累计超过10次读取出错，终止连接
                if (count > 10) {
                    // 结束线程
                    isRunning = false;
                    Intent intent = new Intent();
                    intent.setAction("ACTION_SPP_DISCONNECTED");
                    intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                    context.sendBroadcast(intent);
                    // The device is removed by address and by the hash code captured at start,
                    // which still matches after the stream is closed.
                    BluetoothInstance.getInstance().removeDeviceFromConnectedDevice(device.getAddress(), streamHashCode);
                    try {
                        inputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Must run before the loop condition is tested. runSPPDataParser calls it itself.
     */
    public void terminateStartDriver() {
        driverStarted = true;
    }

    /**
     * Ends the loop only after the current read returns, and leaves the stream open.
     */
    public void terminateStopDriver() {
        driverStarted = false;
    }

}
