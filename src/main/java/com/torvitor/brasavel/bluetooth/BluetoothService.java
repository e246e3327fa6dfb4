/*
 * Drives one Bluetooth LE link to an external controller. It opens a GATT connection, finds which
 * of several known service layouts the device exposes, turns on notifications and performs a
 * password handshake, then offers blocking read helpers and chunked write helpers. Control moves
 * from connect through onConnectionStateChange (optionally via onMtuChanged) to service discovery,
 * then to buildConnect and initService on a worker thread, and finally to authorication, which is
 * started either by buildConnect or by onDescriptorWrite. Incoming notifications are appended by
 * the GATT callback to bluetoothBuff and counted in recvLen, while the readData-style methods poll
 * that counter from another thread and copy from the buffer start, so callers are expected to call
 * resetReceiveBuffer before a request whose reply they will read. connectStatus and bluetoothState
 * are shared between callback and worker threads and decide when polling loops stop and when
 * isConnected reports true.
 */
package com.torvitor.brasavel.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import com.torvitor.brasavel.commond.StimulatorConst;
import com.torvitor.brasavel.config.BlueConst;
import com.torvitor.brasavel.listener.BLEConnectListener;
import com.torvitor.brasavel.listener.CharacteristicChangeListener;
import com.torvitor.brasavel.utils.BluetoothUtils;
import com.torvitor.brasavel.utils.ThreadUtils;
import com.torvitor.brasavel.utils.UiUtils;
import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_log.config.LogConst;
import com.torvitor.base_log.log.ByteArrayLog;
import com.torvitor.base_log.log.LogUtils;
import com.torvitor.base_log.logFile.LogStorePrinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Kept as one static instance per hosting Service through getInstance, and the constructor is
 * protected. Hooks such as isPulserConnetion, deviceName, initService, authorication and
 * readCharacteristic are overridable, so a subclass can change the connection, logging and
 * write-splitting branches that test them.
 */
@SuppressWarnings("ALL")
public class BluetoothService {
    static final boolean SUPPORT_P401 = false;

    /**
     * Milliseconds. Used as the handshake reply timeout in authorication and as the idle limit in
     * the readData loops. There, idle time is summed in READ_TIME_SLEEP steps, so the limit is
     * passed after 51 polls without new bytes (1020 ms of counted idle).
     */
    public static final int RECEIVE_TIME_WAITING = 1000;
    /**
     * Poll interval in milliseconds for every read loop; idle time is counted by adding this value
     * per poll rather than by reading the clock.
     */
    public static final int READ_TIME_SLEEP = 20;
    /**
     * A disconnect callback carrying status ERROR_133 or ERROR_14 makes onConnectionStateChange
     * close the link and immediately call reconnect.
     */
    public static final int ERROR_133 = 133;
    public static final int ERROR_14 = 14;
    public static final int ERROR_62 = 62;

    /**
     * Sent as one write per handshake attempt in authorication; the reply is then compared byte
     * for byte against OK, OK200, OK300 and OKBOOT.
     */
    static byte[] CONNECT_PWD = new byte[]{0x54, 0x45, 0x4c, 0x45, 0x50, 0x49, 0x4e, 0x53};
    // 当前状态
    protected volatile BluetoothState bluetoothState;
    /**
     * Five bytes like OK200 and OK300, while OKBOOT is six. This is why authorication first waits
     * for six bytes and then re-reads five when the sixth is zero. A match sets userControllerType
     * to 0.
     */
    static byte[] OK = new byte[]{0x4F, 0x4B, 0x00, 0x00, 0x00};
    //ASCII  OK200
    static byte[] OK200 = new byte[]{0x4F, 0x4B, 0x32, 0x30, 0x30};
    //ASCII  OK300
    static byte[] OK300 = new byte[]{0x4F, 0x4B, 0x33, 0x30, 0x30};
    //ASCII  OKBOOT
    static byte[] OKBOOT = new byte[]{0x4F, 0x4B, 0x42, 0x4F, 0x4F, 0x54};
    // 特征uuid
    public static final UUID m_serviceUUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /**
     * In the first service layout this one characteristic serves both as the notification source
     * and as the write target.
     */
    public static final UUID m_readCharacterUUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    // 特征uuid 利尔达/碧德（定制）
    public static final UUID m_serviceUUID2 = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
    /**
     * Unlike the first and third layouts, this one has a separate write characteristic
     * (m_writeCharacterUUID2), and initService requires both to be present.
     */
    public static final UUID m_readCharacterUUID2 = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static final UUID m_writeCharacterUUID2 = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    // 特征uuid 碧德
    public static final UUID m_serviceUUID3 = UUID.fromString("0000FFB0-0000-1000-8000-00805f9b34fb");
    /**
     * The third layout, like the first, reads and writes through the same characteristic.
     */
    public static final UUID m_readCharacterUUID3 = UUID.fromString("0000FFB2-0000-1000-8000-00805f9b34fb");
    //通知
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    //R803 Service
    public static final UUID mR803ServiceUUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    /**
     * initService only requires the read characteristic of this pair to exist. A missing write
     * characteristic leaves m_writeCharacter null, and writeData(byte[]) then does nothing.
     */
    public static final UUID R803Service_write_characteristicUUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID R803Service_read_characteristicUUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID ff07ServiceUUID = UUID.fromString("6E400007-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID ff07Service_read_characteristicUUID = UUID.fromString("6E400009-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID ff07Service_write_characteristicUUID = UUID.fromString("6E400008-B5A3-F393-E0A9-E50E24DCCA9E");
    //走安全通道的特征
    public static final UUID m_serviceUUIDSafe = UUID.fromString("0000ff30-0000-1000-8000-00805f9b34fb");
    public static final UUID m_CharacterUUIDSafe = UUID.fromString("0000ff31-0000-1000-8000-00805f9b34fb");
    //走连接通道的特征
    public static final UUID m_CharacterUUIDConnect = UUID.fromString("0000ff32-0000-1000-8000-00805f9b34fb");

    /**
     * Replaced by each connect call and closed by disconnect. writeDataSafe writes through this
     * field of the instance returned by CommandService.instance.getRemoteBleService() rather than
     * through its own.
     */
    public BluetoothGatt m_bluetoothGatt;

    /**
     * Built once in the constructor and passed to every connectGatt call, so callbacks from each
     * new connection update the same fields of this instance.
     */
    protected final BluetoothGattCallback m_fGattCallback;
    /**
     * Set by initService. onCharacteristicChanged reads it for every notification not taken by a
     * listener or the safe channel, so notifications are expected only after initService has run.
     */
    protected BluetoothGattCharacteristic m_readCharacter;
    /**
     * Target of writeData(byte[]). While it is null, that method and every chunked writer built on
     * it return without writing.
     */
    protected BluetoothGattCharacteristic m_writeCharacter;
    //连接通道
    protected BluetoothGattCharacteristic m_CharacterConnect;
    //安全通道
    protected BluetoothGattCharacteristic m_CharacterSafe;
    protected BluetoothGattCharacteristic configCharacter;

    /**
     * Number of valid bytes at the start of bluetoothBuff. It grows in appendReceivedData on the
     * GATT callback thread and is read by the polling readers; resetReceiveBuffer,
     * setStartHeartData, connect and disconnect set it back to 0.
     */
    public volatile int recvLen;

    //可以接受所有数据
    public Map<String, CharacteristicChangeListener> characteristicChangeListenerMap = new HashMap<>();

    /**
     * Fixed 5000-byte receive area. Once recvLen reaches its end, further bytes are dropped until
     * the count is reset.
     */
    protected byte[] bluetoothBuff = new byte[5000];
    protected List<byte[]> getHeartData = new ArrayList<>();
    /**
     * Collects whole notification packets, one array per packet, while startHeartData is true.
     */
    protected CommandResult commandResult = new CommandResult();
    /**
     * When true, read-characteristic notifications go to setData as separate packets instead of
     * into bluetoothBuff. setStartHeartData turns it on and resetReceiveBuffer turns it off.
     */
    protected boolean startHeartData = false;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this instance; the idle monitor runnable runs there.
     */
    Handler handler = new Handler();

    Context context;
    protected BluetoothManager m_bluetoothManager;
    protected BluetoothAdapter m_bluetoothAdapter;

    /**
     * Remembered by both connect overloads so reconnect can reuse it.
     */
    String address;
    /**
     * True from the STATE_CONNECTED callback until disconnect or a new connect clears it. The
     * handshake and all read loops stop waiting once it turns false.
     */
    protected boolean connectStatus = false;
    /**
     * -1 until authorication matches a reply, then 0 to 3 as in the USER_CONTROLLER_TYPE
     * constants. A value of 0 makes the chunked writers send byte by byte.
     */
    protected int userControllerType = -1;
    /**
     * Cleared before each chunk by the checked writers and set by onCharacteristicWrite when a
     * write to m_writeCharacter succeeds.
     */
    boolean writeSuccess = false;
    /**
     * Set once the device confirms a descriptor write (onDescriptorWrite with GATT_SUCCESS).
     */
    volatile boolean descriptorWritten = false;


    /**
     * Mirrors bluetoothState for outcomes, but disconnect does not clear it. The final result (for
     * example CONNECT_FOBBID after a failed handshake) therefore stays readable after the link is
     * torn down; only connect resets it.
     */
    protected BluetoothState bluetoothFinishState = null;
    /**
     * Timestamp of the last step logged by checkConnectTime; connect(address, ipgModule) starts
     * it.
     */
    long connectDuringTime = 0;
    //true走安全通道，false走连接通道
    protected boolean safeOrConnect = true;

    /**
     * authorication writes the matching literals 0 to 3 into userControllerType for OK, OK200,
     * OK300 and OKBOOT.
     */
    public static final int USER_CONTROLLER_TYPE_100 = 0;//早期型号
    public static final int USER_CONTROLLER_TYPE_200 = 1; //OK200
    public static final int USER_CONTROLLER_TYPE_300 = 2; //OK300
    public static final int USER_CONTROLLER_TYPE_OKBOOT = 3; //OKBOOT

    /**
     * Static packet counters for heart-data mode. setData increments DataLength per packet, and
     * the idle runnable keeps the last value it saw in mDataLength to tell whether more packets
     * arrived.
     */
    public static int DataLength = 0;
    public static int mDataLength = 0;

    /**
     * Returns the shared instance, replacing it when a different Service object (compared by
     * reference) asks. The old instance is first torn down with disconnect(4), which closes its
     * GATT link.
     */
    public static BluetoothService getInstance(Service service) {
        if (instance == null || instance.getContext() != service) {
            if (instance != null) {
                instance.disconnect(4);
            }
            instance = new BluetoothService(service);
        }
        return instance;
    }


    /**
     * Logs the milliseconds since the previous step, adds errTip with that duration to the log
     * list when errTip is not empty, then restarts the timer. Example: a previous step at 10000 ms
     * and now 10350 ms stores "350ms" under errTip.
     */
    private void checkConnectTime(String tip, String errTip) {
        long duringTime = System.currentTimeMillis() - this.connectDuringTime;
        this.postLog(tip + ":" + System.currentTimeMillis() + "\n与上一步时间间隔：" + duringTime);
        if (!errTip.isEmpty()) {
            this.addLogList(errTip, duringTime + "ms", false);
        }
        this.connectDuringTime = System.currentTimeMillis();
    }

    /**
     * Reads the adapter from the system BluetoothManager once. The constructor is protected, so
     * instances come from getInstance or a subclass.
     */
    protected BluetoothService(Service service) {
        context = service;
        m_bluetoothManager = (BluetoothManager) service.getSystemService(Context.BLUETOOTH_SERVICE);
        m_bluetoothAdapter = m_bluetoothManager.getAdapter();

        m_fGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                int newState) {
                postLog(deviceName() + "onConnectionStateChange status:" + status + ";newState:" + newState);

                // bluetoothFinishState is set to CONNECT_FIRST_SUCCESS here, but bluetoothState
                // stays null until authorication finishes, so isConnected remains false during the
                // handshake.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    checkConnectTime("连接成功的时间", "开始连接~蓝牙连接成功");
                    connectStatus = true;
                    bluetoothFinishState = BluetoothState.CONNECT_FIRST_SUCCESS;
                    //连接成功
                    postLog(deviceName() + "蓝牙已连接" + gatt.getDevice().getAddress());

                    // These two models request a larger MTU first, and service discovery is
                    // deferred to onMtuChanged; other models start discovery at once.
                    if (ipgModule == StimulatorConst.MODEL_G106RS || ipgModule == StimulatorConst.MODEL_G107R) {
                        m_bluetoothGatt.requestMtu(251);
                    } else {
                        m_bluetoothGatt.discoverServices();
                        checkConnectTime(" 开始发现服务时间", "");

                    }
                } else {
                    //断开
                    if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                        // Statuses 133 and 14 skip the state updates below: the link is closed and
                        // a fresh connection to the same address and model is started right away.
                        if (status == ERROR_133 || status == ERROR_14) {
                            postLog(deviceName() + "【ERROR 】" + status);
                            disconnect(2);//自己断后续要重连
                            reconnect();
                            return;
                        }
                        bluetoothState = BluetoothState.CONNECT_SUSPEND;
                        bluetoothFinishState = BluetoothState.CONNECT_SUSPEND;
                        // connectStatus separates a drop of an established link (torn down with
                        // type 1, no reconnect) from a failure before connecting, which is only
                        // logged. Both cases leave CONNECT_SUSPEND in the two state fields.
                        if (connectStatus) {
                            //设备主动断连时
                            postLog("系統断连回调：status:" + status + ";newState:" + newState + " MAC:" + gatt.getDevice().getAddress());
                            disconnect(1);//不重连
                        } else {
                            postLog(deviceName() + "【蓝牙连接断开】status:" + status + ";newState:" + newState + " MAC:" + gatt.getDevice().getAddress());
                            return;
                        }
                    }
                }
            }

            // Reached only for the models that requested an MTU. Discovery starts whatever the
            // status, so a refused MTU change still proceeds.
            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                m_bluetoothGatt.discoverServices();
                postLog("修改蓝牙mtu成功,当前mtu=" + mtu);
            }

            // On any status other than GATT_SUCCESS this callback takes no further step.
            // buildConnect runs on a new thread because authorication sleeps and polls recvLen,
            // which only grows when later callbacks are delivered.
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                LogUtils.log(deviceName() + "发现服务：onServicesDiscovered status:" + status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    checkConnectTime("发现服务成功", "开始发现服务~发现服务成功");

                    new Thread() {
                        @Override
                        public void run() {
                            buildConnect();
                        }
                    }.start();

                }
            }

            // Only setCharacteristicNotification2 writes a descriptor, so this path starts the
            // handshake for the second, third and R803 layouts; for the first layout buildConnect
            // starts it instead.
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

                super.onDescriptorWrite(gatt, descriptor, status);
                descriptorWritten = status == BluetoothGatt.GATT_SUCCESS;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    checkConnectTime("订阅特征成功", "开始订阅特征~特征订阅完成");
                    if (!isPulserConnetion()) {
                        //正常的连接鉴权
                        new Thread() {
                            @Override
                            public void run() {
                                authorication();
                            }
                        }.start();
                    }
                } else {
                    checkConnectTime("订阅特征失败:" + JsonTools.toString(descriptor.getUuid()), "开始订阅特征~订阅特征失败");
                    // For a pulser connection a failed subscription is only logged and the link
                    // stays open. Otherwise it is closed with type 2, and no reconnect is issued
                    // here.
                    if (!isPulserConnetion()) {
                        //连接失败
                        disconnect(2);//自己断
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                String characteristicUUID = characteristic.getUuid().toString();
                LogUtils.log("收到数据->" + characteristicUUID + ":" + JsonTools.toString(characteristic.getValue()));
                // Dispatch order: a listener registered under the UUID string (UUID.toString form,
                // lowercase) gets the packet first and consumes it by returning true; then the
                // safe channel is checked; then the read characteristic.
                if (characteristicChangeListenerMap.get(characteristicUUID) != null) {
                    CharacteristicChangeListener characteristicChangeListener = characteristicChangeListenerMap.get(characteristicUUID);
                    Objects.requireNonNull(characteristicChangeListener);
                    if (characteristicChangeListener.onCharacteristicChanged(gatt, characteristic)) {
                        return;
                    }
                }

                // Data on the safe channel always goes to the byte buffer, even while
                // startHeartData is set.
                if (m_CharacterSafe != null && characteristic.getUuid().equals(m_CharacterSafe.getUuid())) {
                    //走安全通道的读取方式，数据不走接收线程
                    byte[] newData = characteristic.getValue();
                    long time = System.currentTimeMillis();
                    appendReceivedData(newData);
                    return;
                }


                if (characteristic.getUuid() != m_readCharacter.getUuid()) {
                    return;
                }
                // In heart-data mode each notification is kept as its own packet through setData;
                // otherwise its bytes are appended to bluetoothBuff for the readData methods.
                if (startHeartData) {
                    byte[] newData = m_readCharacter.getValue();
                    long time = System.currentTimeMillis();
                    setData(newData);
                } else {
                    byte[] newData = m_readCharacter.getValue();
                    long time = System.currentTimeMillis();
                    if (characteristic.getUuid().equals(m_readCharacter.getUuid())) {
                        appendReceivedData(newData);
                    } else {
                        LogUtils.log("【不是指定UUID的数据，忽略】uuid:" + characteristic.getUuid());
                    }
                }

            }

            // Forwards to the protected readCharacteristic so a subclass can handle read results;
            // here they are only logged.
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt,
                                             BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                readCharacteristic(gatt, characteristic, status);
            }

            // Only a successful write to m_writeCharacter sets writeSuccess; the checked chunk
            // writers poll this flag after their wait.
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                              int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (characteristic.getUuid() == m_writeCharacter.getUuid()) {
                        writeSuccess = true;
                    }
                }
            }
        };
    }

    /**
     * Copies only what fits. With recvLen 4990 and a 20-byte packet, 10 bytes are stored, 10 are
     * dropped and logged, and recvLen becomes 5000. Math.max keeps the free space at zero rather
     * than negative. A null packet is ignored.
     */
    private void appendReceivedData(byte[] newData) {
        if (newData == null) {
            return;
        }
        int space = Math.max(bluetoothBuff.length - recvLen, 0);
        int count = Math.min(newData.length, space);
        if (count < newData.length) {
            LogUtils.log(deviceName() + "接收缓冲区已满，丢弃数据(" + (newData.length - count) + ")");
        }
        System.arraycopy(newData, 0, bluetoothBuff, recvLen, count);
        recvLen += count;
    }

    protected void readCharacteristic(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic, int status) {
        LogUtils.log("不会在这吧" + characteristic.getValue());
    }

    // 重启蓝牙模块
    public void repaireBluetoothModule() {
        LogUtils.log("重启蓝牙模块");
        if (m_bluetoothAdapter.isEnabled()) {
            m_bluetoothAdapter.disable();
            SystemClock.sleep(1000);
        }
        m_bluetoothAdapter.enable();
        SystemClock.sleep(1000);
    }

    /**
     * 打开蓝牙模块
     */
    public void openBluetoothModule() {
        LogUtils.log("打开蓝牙模块");
        if (!m_bluetoothAdapter.isEnabled()) {
            m_bluetoothAdapter.enable();
            SystemClock.sleep(1000);
        }
    }

    /**
     * Last service looked up by initService or buildConnect.
     */
    BluetoothGattService gattService;

    /**
     * Runs on the thread started by onServicesDiscovered. A failed initService marks the
     * connection failed in both state fields without disconnecting.
     */
    protected void buildConnect() {
        //1、订阅特征
        //2、订阅成功（连接成功）
        if (initService()) {
            // Only a device exposing m_serviceUUID starts authorication here. Its layout
            // subscribes without a descriptor write and so gets no onDescriptorWrite; the other
            // layouts start the handshake from that callback.
            gattService = m_bluetoothGatt.getService(m_serviceUUID);
            //获取到特征
            if (gattService != null) {
                LogUtils.log(deviceName() + "蓝牙获取Characteristic完成");
                new Thread() {
                    @Override
                    public void run() {
                        authorication();//鉴权
                    }
                }.start();
            }
        } else {
            postLog("订阅特征失败");
            // isPulserConnetion returns false in this class, so the CONNECT_FOBBID branch runs
            // unless a subclass overrides it.
            if (isPulserConnetion()) {
                bluetoothState = BluetoothState.CONNECT_PULSER_ERROR;
                bluetoothFinishState = BluetoothState.CONNECT_PULSER_ERROR;
            } else {
                bluetoothState = BluetoothState.CONNECT_FOBBID;
                bluetoothFinishState = BluetoothState.CONNECT_FOBBID;
            }
        }
    }

    /**
     * Shared instance managed by getInstance.
     */
    static BluetoothService instance;

    public BluetoothState getBluetoothState() {
        return bluetoothState;
    }

    public BluetoothState getBluetoothFinishState() {
        return bluetoothFinishState;
    }

    /**
     * True only when the link is up and authorication has set CONNECT_SUCCESS. The readData loops
     * test it, so they return at once before the handshake completes.
     */
    public boolean isConnected() {
        return this.connectStatus && bluetoothState == BluetoothState.CONNECT_SUCCESS;
    }

    /**
     * Link state alone, ignoring the handshake, unlike isConnected.
     */
    public boolean getConnectState() {
        return this.connectStatus;
    }

    /**
     * Same steps as connect(address, ipgModule), but it keeps the previous ipgModule and does not
     * restart the step timer, record the device type or clear listeners. The returned future
     * carries the start time; when already connected, no new GATT object is created.
     */
    public BleConnectFuture connect(String address) {
        this.address = address;
        if (isConnected()) {
            postLog("蓝牙早已经连接：" + address);
            return new BleConnectFuture(this, System.currentTimeMillis());
        }
        bluetoothState = null;
        bluetoothFinishState = null;
        LogUtils.log(deviceName() + "连接蓝牙" + address);
        postLog(deviceName() + "连接蓝牙" + address);
        // The previous GATT object is disconnected and closed before a new one is made, and the
        // receive count is reset, so stale bytes from the old link are not read.
        if (m_bluetoothGatt != null) {
            m_bluetoothGatt.disconnect();
            m_bluetoothGatt.close();
            recvLen = 0;
            bluetoothState = null;
            connectStatus = false;
        }

        BluetoothDevice bluetoothDevice = m_bluetoothAdapter.getRemoteDevice(address);
        postLog("获取蓝牙对象：" + bluetoothDevice);
        // From API 23 (M) the LE transport is forced; autoConnect false asks for a direct
        // connection rather than waiting in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            m_bluetoothGatt = bluetoothDevice.connectGatt(context, false, m_fGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            m_bluetoothGatt = bluetoothDevice.connectGatt(context, false, m_fGattCallback);
        }
        return new BleConnectFuture(this, System.currentTimeMillis());
    }

    /**
     * Model code passed to connect. It decides whether an MTU request precedes discovery and
     * whether listeners are cleared before connecting.
     */
    int ipgModule;

    public BleConnectFuture connect(String address, int ipgModule) {

        connectDuringTime = System.currentTimeMillis();

        this.address = address;
        this.ipgModule = ipgModule;

        // Records the controller name in the log store for non-pulser connections only.
        if (!isPulserConnetion()) {
            LogStorePrinter.getInstance().putDeviceType(BluetoothUtils.getControllerName());
        }

        // For G106RS all registered listeners are dropped, so its notifications take the built-in
        // buffer path.
        if (ipgModule == StimulatorConst.MODEL_G106RS) {
            this.characteristicChangeListenerMap.clear();
        }

        // The early return comes after the address, model and listener changes, so those take
        // effect even when the link is already up.
        if (isConnected()) {
            postLog("蓝牙早已经连接：" + address);
            return new BleConnectFuture(this, System.currentTimeMillis());
        }
        bluetoothState = null;
        bluetoothFinishState = null;
        postLog(deviceName() + "连接蓝牙" + address);
        if (m_bluetoothGatt != null) {
            m_bluetoothGatt.disconnect();
            m_bluetoothGatt.close();
            recvLen = 0;
            bluetoothState = null;
            connectStatus = false;
        }

        BluetoothDevice bluetoothDevice = m_bluetoothAdapter.getRemoteDevice(address);
        postLog("获取蓝牙对象：" + bluetoothDevice);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            m_bluetoothGatt = bluetoothDevice.connectGatt(context, false, m_fGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            m_bluetoothGatt = bluetoothDevice.connectGatt(context, false, m_fGattCallback);
        }
        return new BleConnectFuture(this, System.currentTimeMillis());
    }

    /**
     * Reuses the address and model from the last connect call.
     */
    public BleConnectFuture reconnect() {
        return connect(address, ipgModule);
    }

    /**
     * @param type 1:被动断连。2：主动断连，可以重试。3：用户主动断连，不重试。4:已经断连，仅重置本地变量状态。5：主动断连，不重试
     */
    public void disconnect(int type) {
        if (type == 1) {
            postLog(deviceName() + "被动断连");
        } else if (type == 2) {
            postLog(deviceName() + "主动断连，可以重试");
        } else if (type == 3) {
            postLog(deviceName() + "用户主动断连，不重试");
        } else if (type == 4) {
            postLog(deviceName() + "已经断连了，仅重置本地变量状态");
        } else if (type == 5) {
            postLog(deviceName() + "主动断连，不重试");
        } else {
            postLog(deviceName() + "已经断连了，仅重置本地变量状态");
        }


        // disconnect ends the link first and close then releases the client handle.
        if (m_bluetoothGatt != null) {
            LogUtils.log("调用gatt断连");
            m_bluetoothGatt.disconnect();
        }
        if (m_bluetoothGatt != null) {
            m_bluetoothGatt.close();
        }
        // Resets the receive count and both flags that isConnected reads, so polling readers stop
        // on their next check.
        recvLen = 0;
        bluetoothState = null;
        connectStatus = false;
    }

    /**
     * 初始化服务 订阅特征
     */
    protected boolean initService() {
        gattService = m_bluetoothGatt.getService(m_serviceUUID);
        if (gattService != null) {
            LogUtils.log(deviceName() + "蓝牙设备类型：【华茂】");
            m_readCharacter = gattService.getCharacteristic(m_readCharacterUUID);
            // Read and write share one characteristic in this layout.
            m_writeCharacter = gattService.getCharacteristic(m_readCharacterUUID);
            if (m_readCharacter == null) {
                LogUtils.log(deviceName() + "蓝牙设备类型：【华茂】 获取特征失败");
                return false;
            } else {
                return setCharacteristicNotification(m_readCharacter, true);
            }
        }

        gattService = m_bluetoothGatt.getService(m_serviceUUID2);
        if (gattService != null) {
            LogUtils.log(deviceName() + "蓝牙设备类型：【利尔达/碧德（定制）】");
            m_readCharacter = gattService.getCharacteristic(m_readCharacterUUID2);
            m_writeCharacter = gattService.getCharacteristic(m_writeCharacterUUID2);
            // This layout needs both characteristics; a missing one fails the whole setup.
            if (m_readCharacter != null && m_writeCharacter != null) {
                return setCharacteristicNotification2(m_readCharacter, true);
            } else {
                postLog(deviceName() + "蓝牙设备类型：【利尔达/碧德（定制）】获取特征失败");
                return false;
            }
        }

        gattService = m_bluetoothGatt.getService(m_serviceUUID3);
        if (gattService != null) {
            LogUtils.log(deviceName() + "蓝牙设备类型：【碧德】");
            m_readCharacter = gattService.getCharacteristic(m_readCharacterUUID3);
            m_writeCharacter = gattService.getCharacteristic(m_readCharacterUUID3);
            if (m_readCharacter == null) {
                postLog(deviceName() + "蓝牙设备类型：【碧德】获取特征失败");
                return false;
            } else {
                return setCharacteristicNotification2(m_readCharacter, true);
            }

        }


        gattService = m_bluetoothGatt.getService(mR803ServiceUUID);
        if (gattService != null) {
            m_readCharacter = gattService.getCharacteristic(R803Service_read_characteristicUUID);
            m_writeCharacter = gattService.getCharacteristic(R803Service_write_characteristicUUID);
            if (m_readCharacter == null) {
                postLog(deviceName() + "蓝牙设备类型：【碧德】获取特征失败");
                return false;
            } else {
                return setCharacteristicNotification2(m_readCharacter, true);
            }

        }

        // No known service was found, so buildConnect then sets CONNECT_FOBBID.
        postLog(deviceName() + "获取服务失败");
        return false;
    }

    /**
     * 鉴权
     */
    protected void authorication() {
        for (int i = 0; true; i++) {
            if (bluetoothState == BluetoothState.CONNECT_SUCCESS) {
                break;
            }
            ThreadUtils.sleep(100);
            resetReceiveBuffer();
            // A link lost before sending marks the attempt forbidden and resets local state with
            // disconnect(4).
            if (!connectStatus) {
                bluetoothState = BluetoothState.CONNECT_FOBBID;
                bluetoothFinishState = BluetoothState.CONNECT_FOBBID;

                postLog("发密码前蓝牙断开");
                disconnect(4);
                break;
            }

            checkConnectTime("第" + (i + 1) + "次发密码：" + JsonTools.toString(CONNECT_PWD) + "\n本次密码超时时间1s", "特征订阅完成-" + "第" + (i + 1) + "次发密码：");
            writeData(CONNECT_PWD);
            // Six bytes are awaited because OKBOOT is the longest reply, so a five-byte reply
            // waits the full second and comes back zero-padded. Example: OK200 arrives and the
            // sixth byte is 0. The re-read below, with no wait, returns exactly its five bytes, so
            // Arrays.equals can match the five-byte constants, which need equal length.
            byte[] heatCondition = readDataDirect(6, RECEIVE_TIME_WAITING);
            if (heatCondition[5] == 0) {
                heatCondition = readDataDirect(5, 0);//把密码返回的0也读取到防止粘包
            }
            checkConnectTime("发密码返回结果：" + JsonTools.toString(heatCondition), "发密码返回数据");

            if (Arrays.equals(heatCondition, OK)) {
                userControllerType = 0;
                postLog("患者控制器通过验证（早期型号）");
                break;
            } else if (Arrays.equals(heatCondition, OK200)) {
                userControllerType = 1;
                postLog("患者控制器通过验证（包转200）");
                break;
            } else if (Arrays.equals(heatCondition, OK300)) {
                userControllerType = 2;
                postLog("患者控制器通过验证（新协议300）");
                break;
            } else if (Arrays.equals(heatCondition, OKBOOT)) {
                userControllerType = 3;
                LogUtils.log("患者控制器通过验证（OKBOOT）");
                postLog("患者控制器通过验证（OKBOOT）");
                break;
            } else {
                // i starts at 0, so i >= 4 is the fifth failed attempt. The link is then closed
                // with type 2, and connectStatus false keeps CONNECT_SUCCESS from being set below.
                if (i >= 4) {// 5次没成功断开
                    bluetoothState = BluetoothState.CONNECT_FOBBID;
                    bluetoothFinishState = BluetoothState.CONNECT_FOBBID;
                    postLog("患者控制器验证不通过");
                    disconnect(2);//自己断

                    break;
                } else {
                    continue;
                }
            }
        }
        // Runs after failures too, when userControllerType may still be -1.
        LogStorePrinter.getInstance().putBleAgreement(BluetoothUtils.getControllerType(userControllerType));
        if (connectStatus) {
            bluetoothState = BluetoothState.CONNECT_SUCCESS;
        }
    }


    /**
     * 直接读数据
     */
    public byte[] readDataDirect(int expectedReadLen, int receiveWaitingTime) {
        byte[] data = new byte[expectedReadLen];

        int recv_len = recvLen;
        long _st = System.currentTimeMillis() + receiveWaitingTime;
        for (; ; ) {
            if (!connectStatus) {
                break;
            }
            ThreadUtils.sleep(READ_TIME_SLEEP);
            // recv_len only moves forward; if the buffer is reset mid-wait, the old count is kept.
            recv_len = recvLen > recv_len ? recvLen : recv_len;
            if (recv_len >= expectedReadLen || System.currentTimeMillis() > _st) {
                break;
            }
        }

        if (!connectStatus) {
            postLog("体外设备连接已经断开，停止读取密码返回");
        }


        if (recv_len >= expectedReadLen) {
            System.arraycopy(bluetoothBuff, 0, data, 0, expectedReadLen);
            LogUtils.log(new ByteArrayLog(data, expectedReadLen, deviceName() + "读取数据【成功】(" + expectedReadLen + ") "));
            return data;
        } else {
            System.arraycopy(bluetoothBuff, 0, data, 0, recv_len);
            LogUtils.log(new ByteArrayLog(data, recv_len, deviceName() + "读取数据【失败】(" + expectedReadLen + ") "));
            return data;
        }
    }

    /**
     * Stops when len bytes are present, after more than RECEIVE_TIME_WAITING of counted idle time,
     * at the wall-clock deadline, or when the link or CommandService stops. Returns how many bytes
     * it copied from the buffer start into data, which needs room for len. Example: with len 10, 7
     * bytes followed by silence return 7 after about 1 s idle. CommandService.instance must exist.
     */
    public int readData(byte[] data, int len, int receiveWaitingTime) {
        CommandService mCommandService = CommandService.instance;

        int idletime = 0;
        int recv_len = recvLen;
        long _st = System.currentTimeMillis() + receiveWaitingTime;
        while (isConnected() && mCommandService.isRunning()) {
            ThreadUtils.sleep(READ_TIME_SLEEP);
            if (recvLen > recv_len) {
                recv_len = recvLen;
                idletime = 0;
            } else {
                idletime += READ_TIME_SLEEP;
            }
            if (recv_len >= len || idletime > RECEIVE_TIME_WAITING || System.currentTimeMillis() > _st) {
                break;
            }
        }

        if (recv_len >= len) {
            System.arraycopy(bluetoothBuff, 0, data, 0, len);
            LogUtils.log(new ByteArrayLog(data, len, deviceName() + "读取数据【成功】(" + len + ") "));
            return len;
        } else {
            System.arraycopy(bluetoothBuff, 0, data, 0, recv_len);
            LogUtils.log(new ByteArrayLog(data, recv_len, deviceName() + "读取数据【失败】(" + len + ") "));
            return recv_len;
        }
    }


    /**
     * Static flag set by the idle monitor and cleared by each setData call.
     */
    protected static boolean haveFinished = false;
    /**
     * Idle monitor for heart-data mode. It compares DataLength with the last snapshot; if the
     * count grew, it snapshots and checks again 5 s later, otherwise it marks finished and clears
     * the handler. Example: posted at 20 s with 3 packets (snapshot 0), it reschedules; at 25 s
     * the count is still 3, so haveFinished becomes true.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (DataLength > mDataLength) {
                mDataLength = DataLength;
                handler.postDelayed(runnable, 5000);
            } else {
                haveFinished = true;
                handler.removeCallbacksAndMessages(null);
            }
        }
    };

    /**
     * Runs on the GATT callback thread. The first packet of a collection clears the list, and a
     * first packet not 14 bytes long throws ProtocolException out of onCharacteristicChanged.
     * Every packet clears haveFinished, so only the idle monitor can report completion.
     */
    private void setData(byte[] newData) {
        if (DataLength == 0) {
            commandResult.commandResult.clear();
        }
        DataLength++;
        if (commandResult.commandResult.isEmpty() && newData.length != 14) {
            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
        }
        commandResult.commandResult.add(newData);
        //等待收到的最后一个数据
        haveFinished = false;
    }

    /**
     * True once the idle monitor saw no new packets across a 5 s check.
     */
    public boolean isHaveFinished() {
        return haveFinished;
    }

    public CommandResult getCommandResult() {
        return commandResult;
    }


    //closeReceiveWaitingTime为true时，空闲超过1秒钟则中断
    public int readData(byte[] data, int len, int receiveWaitingTime, boolean closeReceiveWaitingTime) {
        CommandService mCommandService = CommandService.instance;

        int idletime = 0;
        int recv_len = recvLen;
        long _st = System.currentTimeMillis() + receiveWaitingTime;
        while (isConnected() && mCommandService.isRunning()) {
            ThreadUtils.sleep(READ_TIME_SLEEP);
            if (recvLen > recv_len) {
                recv_len = recvLen;
                idletime = 0;
            } else {
                idletime += READ_TIME_SLEEP;
            }
            if (recv_len >= len || (closeReceiveWaitingTime && idletime > RECEIVE_TIME_WAITING) || System.currentTimeMillis() > _st) {
                break;
            }
        }

        if (recv_len >= len) {
            System.arraycopy(bluetoothBuff, 0, data, 0, len);
            LogUtils.log(new ByteArrayLog(data, len, deviceName() + "读取数据【成功】(" + len + ") "));
            return len;
        } else {
            System.arraycopy(bluetoothBuff, 0, data, 0, recv_len);
            LogUtils.log(new ByteArrayLog(data, recv_len, deviceName() + "读取数据【失败】(" + len + ") "));
            return recv_len;
        }
    }


    /**
     * All or nothing: a short read returns BlueConst.EMPTY_BYTE instead of a partial array.
     */
    public byte[] readData(int len, int receiveWaitingTime) {
        byte[] data = new byte[len];
        int recv_len = readData(data, len, receiveWaitingTime);
        if (recv_len >= len) {
            return data;
        } else {
            return BlueConst.EMPTY_BYTE;
        }
    }

    /**
     * Scans from start for the first eofByte among received bytes, then waits until len bytes
     * counted from that marker, marker included, are present. Returns 0 if the marker never
     * appeared, otherwise the number of bytes copied from the marker. Example: buffer 01 AA 05 06,
     * eofByte AA, start 0 and len 3 copy AA 05 06 and return 3.
     */
    public int readData(byte[] data, byte eofByte, int start, int len, int receiveWaitingTime) {
        int recv_len = recvLen;
        int eof_index = -1;
        CommandService mCommandService = CommandService.instance;

        int idletime = 0;
        long _st = System.currentTimeMillis() + receiveWaitingTime;
        while (isConnected() && mCommandService.isRunning()) {
            ThreadUtils.sleep(READ_TIME_SLEEP);
            if (recvLen > recv_len) {
                recv_len = recvLen;
                idletime = 0;
            } else {
                idletime += READ_TIME_SLEEP;
            }
            if (idletime > RECEIVE_TIME_WAITING || System.currentTimeMillis() > _st)
                break;
            // Once found, the marker index is fixed, and later polls only wait for enough bytes
            // after it.
            if (eof_index == -1) {
                for (int i = start; i < recv_len; i++) {
                    if (bluetoothBuff[i] == eofByte) {
                        eof_index = i;
                        break;
                    }
                }
            } else {
                if (recv_len >= eof_index + len) {
                    break;
                }
            }
        }
        if (eof_index == -1) {
            return 0;
        }
        if (recv_len >= eof_index + len) {
            System.arraycopy(bluetoothBuff, eof_index, data, 0, len);
            LogUtils.log(new ByteArrayLog(data, len, deviceName() + "读取数据【成功】(" + len + ") "));
            return len;
        } else {
            System.arraycopy(bluetoothBuff, eof_index, data, 0, recv_len - eof_index);
            LogUtils.log(new ByteArrayLog(data, recv_len - eof_index, deviceName() + "读取数据【失败】(" + len + ") "));
            return recv_len - eof_index;
        }
    }

    /**
     * Like the single-marker overload, but a byte matching any of eofBytes[0] to eofBytes[3]
     * counts as the marker. eofBytes therefore needs at least four entries, and later entries are
     * not checked.
     */
    public int readData(byte[] data, byte[] eofBytes, int start, int len, int receiveWaitingTime) {
        int recv_len = recvLen;
        int eof_index = -1;
        CommandService mCommandService = CommandService.instance;
        int idletime = 0;
        long _st = System.currentTimeMillis() + receiveWaitingTime;
        while (isConnected() && mCommandService.isRunning()) {
            ThreadUtils.sleep(READ_TIME_SLEEP);
            if (recvLen > recv_len) {
                recv_len = recvLen;
                idletime = 0;
            } else {
                idletime += READ_TIME_SLEEP;
            }
            if (idletime > RECEIVE_TIME_WAITING || System.currentTimeMillis() > _st) {
                break;
            }
            if (eof_index == -1) {
                for (int i = start; i < recv_len; i++) {
                    if (bluetoothBuff[i] == eofBytes[0] || bluetoothBuff[i] == eofBytes[1] || bluetoothBuff[i] == eofBytes[2] || bluetoothBuff[i] == eofBytes[3]) {
                        eof_index = i;
                        break;
                    }
                }
            } else {
                if (recv_len >= eof_index + len) {
                    break;
                }
            }
        }
        if (eof_index == -1) {
            return 0;
        }
        if (recv_len >= eof_index + len) {
            System.arraycopy(bluetoothBuff, eof_index, data, 0, len);
            LogUtils.log(new ByteArrayLog(data, len, deviceName() + "读取数据【成功】(" + len + ") "));
            return len;
        } else {
            System.arraycopy(bluetoothBuff, eof_index, data, 0, recv_len - eof_index);
            LogUtils.log(new ByteArrayLog(data, recv_len - eof_index, deviceName() + "读取数据【失败】(" + len + ") "));
            return recv_len - eof_index;
        }
    }

    /**
     * Returns BlueConst.EMPTY_BYTE unless all len bytes after the marker arrived.
     */
    public byte[] readData(byte eofByte, int start, int len, int receiveWaitingTime) {
        byte[] data = new byte[len];
        int recv_len = readData(data, eofByte, start, len, receiveWaitingTime);
        if (recv_len >= len) {
            return data;
        } else {
            return BlueConst.EMPTY_BYTE;
        }
    }


    /**
     * Enables notification delivery on the client only. It writes no descriptor, so no
     * onDescriptorWrite follows.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (m_bluetoothGatt == null) {
            postLog(deviceName() + "调用订阅特征方法失败：m_bluetoothGatt==null");
            return false;
        }
        boolean success = m_bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        if (success) {
            postLog(deviceName() + "调用订阅特征方法成功:" + JsonTools.toString(characteristic.getUuid()));
        } else {
            postLog(deviceName() + "调用订阅特征方法失败");
        }
        return success;
    }

    /**
     * Besides the local enable, it writes the notification value to the client configuration
     * descriptor when the characteristic has one; the device's answer arrives in
     * onDescriptorWrite, which starts the handshake. The returned value is the local enable result
     * only, and without the descriptor no callback follows.
     */
    public boolean setCharacteristicNotification2(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (m_bluetoothGatt == null) {
            postLog(deviceName() + "调用订阅特征方法失败：m_bluetoothGatt==null");
            return false;
        }
        boolean success = m_bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        final BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (clientConfig != null) {
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            m_bluetoothGatt.writeDescriptor(clientConfig);
        }
        if (success) {
            checkConnectTime("开始订阅特征:" + JsonTools.toString(characteristic.getUuid()), "");
        } else {
            postLog(deviceName() + "订阅特征方法调用失败：" + JsonTools.toString(characteristic.getUuid()));
        }
        return success;
    }

    public void writeData(byte onedata) {
        byte[] data = new byte[1];
        data[0] = onedata;
        writeData(data);
    }

    /**
     * The field safeOrConnect picks the safe or the connect characteristic, and the write goes
     * through the GATT object of CommandService.instance.getRemoteBleService(). Nothing is sent
     * when the chosen characteristic is null.
     */
    public void writeDataSafe(byte[] bytes) {
        if (safeOrConnect) {
            if (m_CharacterSafe == null) {
                return;
            }
            m_CharacterSafe.setValue(bytes);
            CommandService.instance.getRemoteBleService().m_bluetoothGatt.writeCharacteristic(m_CharacterSafe);
        } else {
            if (m_CharacterConnect == null) {
                return;
            }
            m_CharacterConnect.setValue(bytes);
            CommandService.instance.getRemoteBleService().m_bluetoothGatt.writeCharacteristic(m_CharacterConnect);
        }
        LogUtils.log(new ByteArrayLog(bytes, "-> 蓝牙安全写出数据" + deviceName()));
    }

    /**
     * Default chunk size for the split writers; pulser connections replace it with the value from
     * UiUtils.SendCommandplitLength.
     */
    int PACKET_SIZE = 15;

    /**
     * Splits elen bytes into chunks, sleeping gap ms after each full chunk. The loop stops while
     * more than one chunk remains, so the tail is always sent last: elen 40 with size 15 gives 15,
     * 15, 10, and elen 30 gives 15, 15. The parameter only chooses writeDataSafe over writeData;
     * writeDataSafe still reads the field to pick its characteristic.
     */
    public void writeData(boolean safeOrConnect, byte[] bytes, int elen, int gap) {

        int subArrayInt = PACKET_SIZE;
        if (isPulserConnetion()) {
            subArrayInt = UiUtils.SendCommandplitLength(CommandService.instance.ackData, subArrayInt);
        }

        int i;
        int start = 0;
        int end = 0;

        for (i = 0; i < elen - subArrayInt; i += subArrayInt) {
            end += subArrayInt;
            if (safeOrConnect) {
                writeDataSafe(ArrayUtils.subarray(bytes, start, end));
            } else {
                writeData(ArrayUtils.subarray(bytes, start, end));
            }
            start = end;
            ThreadUtils.sleep(gap);
        }
        if (safeOrConnect) {
            writeDataSafe(ArrayUtils.subarray(bytes, start, elen));
        } else {
            writeData(ArrayUtils.subarray(bytes, start, elen));
        }
    }


    /**
     * Returns right after queuing. The write outcome comes later in onCharacteristicWrite, and the
     * boolean from writeCharacteristic is not examined.
     */
    public void writeData(byte[] bytes) {
        if (m_writeCharacter == null || m_bluetoothGatt == null) {
            return;
        }
        m_writeCharacter.setValue(bytes);
        m_bluetoothGatt.writeCharacteristic(m_writeCharacter);
        LogUtils.log(new ByteArrayLog(bytes, "-> 写出数据" + deviceName()));
    }

    /**
     * Type 0 controllers get one byte per write with gap ms between bytes (elen writes, elen - 1
     * sleeps), so bytes must hold at least one byte. Others get chunks: after each full chunk the
     * method waits 1.2 × gap (gap 50 gives 60 ms) and stops if onCharacteristicWrite has not
     * flagged success. The final chunk is not checked. Before the handshake, type -1 takes the
     * chunk path.
     */
    public void writeData(byte[] bytes, int elen, int gap) {
        int subArrayInt = PACKET_SIZE;
        if (isPulserConnetion()) {
            subArrayInt = UiUtils.SendCommandplitLength(CommandService.instance.ackData, subArrayInt);
        }
        int i;
        int start = 0;
        int end = 0;
        if (userControllerType == USER_CONTROLLER_TYPE_100) {
            writeData(bytes[0]);
            for (i = 1; i < elen; i += 1) {
                ThreadUtils.sleep(gap);
                writeData(bytes[i]);
            }
        } else {
            for (i = 0; i < elen - subArrayInt; i += subArrayInt) {
                end += subArrayInt;
                writeSuccess = false;
                writeData(ArrayUtils.subarray(bytes, start, end));
                //写完就有回调的话，那时间乘以1.2
                ThreadUtils.sleep((int) (gap * 1.2));
                //考虑发送包的顺序不一致带来的影响
                if (writeSuccess == false) {
                    LogUtils.log(deviceName() + "【ERROR】写入数据失败，停止写入");
                    return;
                }
                start = end;
            }
            writeData(ArrayUtils.subarray(bytes, start, elen));
        }
    }

    /**
     * Same as writeData(bytes, elen, gap), except that a pulser connection derives its chunk size
     * from a base of 20 rather than PACKET_SIZE.
     */
    public void writeDataLength20(byte[] bytes, int elen, int gap) {

        int subArrayInt = PACKET_SIZE;
        if (isPulserConnetion()) {
            subArrayInt = UiUtils.SendCommandplitLength(CommandService.instance.ackData, 20);
        }
        int i;
        int start = 0;
        int end = 0;
        if (userControllerType == USER_CONTROLLER_TYPE_100) {
            writeData(bytes[0]);
            for (i = 1; i < elen; i += 1) {
                ThreadUtils.sleep(gap);
                writeData(bytes[i]);
            }
        } else {
            for (i = 0; i < elen - subArrayInt; i += subArrayInt) {
                end += subArrayInt;
                writeSuccess = false;
                writeData(ArrayUtils.subarray(bytes, start, end));
                //写完就有回调的话，那时间乘以1.2
                ThreadUtils.sleep((int) (gap * 1.2));
                //考虑发送包的顺序不一致带来的影响
                if (writeSuccess == false) {
                    LogUtils.log(deviceName() + "【ERROR】写入数据失败，停止写入");
                    return;
                }
                start = end;
            }
            writeData(ArrayUtils.subarray(bytes, start, elen));
        }
    }


    /**
     * Chunked like writeData(bytes, elen, gap), but with no byte-by-byte mode, a plain gap sleep
     * and no writeSuccess check, so every chunk is sent whatever the callbacks report.
     */
    public void writeDataNew(byte[] bytes, int elen, int gap) {
        int subArrayInt = PACKET_SIZE;
        if (isPulserConnetion()) {
            subArrayInt = UiUtils.SendCommandplitLength(CommandService.instance.ackData, subArrayInt);
        }

        int i;
        int start = 0;
        int end = 0;

        for (i = 0; i < elen - subArrayInt; i += subArrayInt) {
            end += subArrayInt;
            writeSuccess = false;
            writeData(ArrayUtils.subarray(bytes, start, end));
            start = end;
            ThreadUtils.sleep(gap);
        }
        writeData(ArrayUtils.subarray(bytes, start, elen));
    }


    public Context getContext() {
        return context;
    }


    /**
     * 0:早期型号 1:OK200 2:OK300 3:OKBOOT
     */
    public int getUserControllerType() {
        return userControllerType;
    }


    //重置接收buff
    public void resetReceiveBuffer() {
        recvLen = 0;
        startHeartData = false;
    }

    /**
     * 连接通道和安全通道走哪个
     */
    public void setSafeOrConnect(boolean safeOrConnect) {
        this.safeOrConnect = safeOrConnect;
    }

    //开启监听蓝牙心跳
    public void setStartHeartData() {
        this.startHeartData = true;
        recvLen = 0;
    }

    /**
     * Resets the packet collection and schedules the first idle check 20 s later, so
     * isHaveFinished cannot be true for at least 20 s.
     */
    public void setCommandResultClean() {
        commandResult.commandResult.clear();
        haveFinished = false;
        DataLength = 0;
        mDataLength = 0;
        handler.postDelayed(runnable, 20000);
    }

    public int getRecvLen() {
        return recvLen;
    }


    /**
     * The key must match characteristic.getUuid().toString() exactly, which is lowercase; a second
     * registration under the same key replaces the first.
     */
    public void registerCharacteristicChangeListener(String UUID, CharacteristicChangeListener characteristicChangeListener) {
        characteristicChangeListenerMap.put(UUID, characteristicChangeListener);
    }

    public void unregisterCharacteristicChangeListener(String UUID) {
        characteristicChangeListenerMap.remove(UUID);
    }

    public void registerConnectStatesChangeListener(BLEConnectListener connectListener) {

    }

    /**
     * Every message goes to the event store at warning level with a fixed prefix and tag, and also
     * to LogUtils.
     */
    protected void postLog(final String log) {
        LogStorePrinter.getInstance().putEvent("蓝牙通信-" + log, LogConst.warning, "IpgDiagnostics");
        LogUtils.log(log);
    }

    /**
     * Skipped for pulser connections.
     */
    protected void addLogList(String key, String value, boolean isHistory) {
        if (!isPulserConnetion()) {
            LogStorePrinter.getInstance().addLogList(key, value, isHistory);
        }
    }

    /**
     * BOND_NONE when no GATT object exists.
     */
    public int getBondState() {
        return m_bluetoothGatt == null ? BluetoothDevice.BOND_NONE : m_bluetoothGatt.getDevice().getBondState();
    }

    /**
     * false without a GATT object; otherwise it returns whether bonding could be started, and the
     * system reports the result later.
     */
    public boolean createBond() {
        return m_bluetoothGatt == null ? false : m_bluetoothGatt.getDevice().createBond();
    }

    /**
     * Returns false here; connect, the subscription-failure branches, the write chunk sizes and
     * addLogList all branch on it.
     */
    public boolean isPulserConnetion() {
        return false;
    }

    // 用于区分是蓝牙还是体外脉冲的Tag
    public String deviceName() {
        return "【PPM】";
    }
}
