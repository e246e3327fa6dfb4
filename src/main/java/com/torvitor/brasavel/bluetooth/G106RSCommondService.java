/*
 * Drives a BLE peripheral over one GATT service with two characteristics: notifications from the
 * command characteristic collect in bluetoothBuff, and notifications from the continuous
 * characteristic go to continueReceiverBuffer or to a pluggable receiver. Setup runs on a
 * single-thread executor that subscribes to both characteristics through CommandService and caches
 * them, and writes rely on that cache. The run methods walk lists of instruction boxes in order.
 * Each step zeroes the receive counters, writes a command, polls the shared buffer until enough
 * bytes arrive, an idle gap passes or a deadline expires, then checks length and CRC and stores
 * the bytes in a CommandResult. The Acquisition_ins variant stops at the first failure and retries
 * by recursion driven by retry counters on the input objects, while the InstructionBox variants
 * record the error and keep going.
 */
package com.torvitor.brasavel.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;

import com.brasavel.business.business.Acquisition_ins;
import com.brasavel.business.business.Sequence_body;
import com.torvitor.brasavel.business.Instruction;
import com.torvitor.brasavel.business.InstructionBox;
import com.torvitor.brasavel.listener.CharacteristicChangeListener;
import com.torvitor.brasavel.utils.MyAPIs;
import com.torvitor.brasavel.utils.ThreadUtils;
import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.base_log.config.LogConst;
import com.torvitor.base_log.log.ByteArrayLog;
import com.torvitor.base_log.log.LogUtils;
import com.torvitor.base_log.logFile.LogStorePrinter;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered with CommandService as the listener for both characteristics; usually reached through
 * getInstance, though the constructor is public.
 */
public class G106RSCommondService implements CharacteristicChangeListener {

    /**
     * Filled on the first getInstance call; run(List<Acquisition_ins>...) reads replies through
     * this instance rather than through this.
     */
    public static G106RSCommondService commondService;
    /**
     * Poll interval in milliseconds for the two-argument readData; each poll with no new bytes
     * adds this to the idle counter.
     */
    public static final int READ_TIME_SLEEP = 20;
    private static final byte COM_OK = (byte) 0x81;
    private static final byte COM_CRCERROR = (byte) 0x82;
    private static final byte COM_DATAERROR = (byte) 0x84;
    private static final byte COM_INSERROR = (byte) 0x83;
    private static final byte COM_BATTERROR = (byte) 0x85;
    //BLE发包最大间隔时间
    public static final int RECEIVE_TIME_WAITING = 1000;
    public static final int TIME_OUT_PULSER = 5000;
    /**
     * Command/response characteristic: writes go here and its notifications fill bluetoothBuff.
     * All three UUIDs are 16-bit values on the Bluetooth base UUID.
     */
    public static final UUID G106RST_BLUETOOTH_CHARACTERISTIC_UUID = UUID.fromString("0000ff21-0000-1000-8000-00805f9b34fb");
    /**
     * Continuous-stream characteristic: its notifications fill continueReceiverBuffer unless a
     * sample receiver is set.
     */
    public static final UUID G106RST_BLUETOOTH_CONTINUOUS_CHARACTERISTIC_UUID = UUID.fromString("0000ff22-0000-1000-8000-00805f9b34fb");
    /**
     * Service that holds both characteristics; it is passed to every register and lookup call.
     */
    public static final UUID G106RST_BLUETOOTH_SERVICE_UUID = UUID.fromString("0000ff20-0000-1000-8000-00805f9b34fb");
    /**
     * Set by init, init(CommandService) or getCommandService. Most methods dereference it, so one
     * of these must run first.
     */
    public CommandService sCommandService = null;
    /**
     * Fixed at 5000 bytes. A notification that would overflow it is dropped whole, not truncated.
     * runMonitor replaces this array with a possibly larger one for each instruction.
     */
    protected byte[] bluetoothBuff = new byte[5000];
    /**
     * Fill level is continueRecvLen; resetReceiveBuffer does not touch it.
     */
    protected byte[] continueReceiverBuffer = new byte[5000];
    /**
     * recvLen is the fill level of bluetoothBuff and recvPackage the number of packets the monitor
     * receiver accepted; resetReceiveBuffer sets both to zero.
     */
    protected int recvLen, continueRecvLen, recvPackage;
    protected boolean connectStatus = false;
    /**
     * True only while the two-argument readData is polling.
     */
    protected boolean readStatus = false;
    protected boolean FAST_MODE = false; // 当前处于快速采集模式
    public BluetoothGattCharacteristic readWriteCharacteristic;
    public BluetoothGattCharacteristic continuousReader;

    BluetoothState bluetoothState;
    ReentrantLock executeLock = new ReentrantLock(true);
    /**
     * Fair lock held for every append to bluetoothBuff, for its replacement in runMonitor and for
     * counter resets; the polling readers read recvLen without it.
     */
    ReentrantLock bluetoothBuffLock = new ReentrantLock(true);
    /**
     * Guards appends to continueReceiverBuffer and its counter.
     */
    ReentrantLock bluetoothContinueBuffLock = new ReentrantLock(true);
    /**
     * One worker thread with an unbounded queue, so the init tasks run one after another in
     * submission order and never overlap.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(1, 1,
            0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());
    /**
     * When set, command-characteristic notifications go here instead of the default append.
     * runMonitor installs it for its run and clears it afterwards.
     */
    private CommandService.DataContinuousReceiver monitorDataContinuousReceiver;
    /**
     * When set, continuous-characteristic notifications go here and continueReceiverBuffer is left
     * untouched.
     */
    private CommandService.DataContinuousReceiver sampleDataContinuousReceiver;

    public UUID getUUID() {
        return G106RST_BLUETOOTH_CHARACTERISTIC_UUID;
    }

    /**
     * Creates the shared instance on first use and returns that same object on later calls.
     */
    public static G106RSCommondService getInstance() {
        if (commondService == null) {
            commondService = new G106RSCommondService();
        }
        return commondService;
    }

    /**
     * Reuses the cached service unless it is null or has no bluetoothService. Otherwise it starts
     * CommandService, waits 200 ms, and takes whatever CommandService.instance holds at that
     * point; init checks that value for null.
     */
    public CommandService getCommandService() {
        CommandService commandService;
        if (sCommandService == null || sCommandService.bluetoothService == null) {
            // 启动服务，获取CommandService实例
            Intent intent = new Intent(SystemTools.getApplication(), CommandService.class);
            SystemTools.getApplication().startService(intent);
            // 等待一定时间系统分配服务
            ThreadUtils.sleep(200);
            commandService = CommandService.instance;
            sCommandService = commandService;

        }
        commandService = sCommandService;

        return commandService;
    }

    public G106RSCommondService() {
    }

    public CommandResult shakeHand() {
        // Delegates to the cached service, so init must have set sCommandService first.
        return sCommandService.handshakeFirst();
    }

    /**
     * Queues setup on the executor and returns at once. The first run obtains and starts the
     * service; later runs reuse it and only repeat the subscriptions and lookups.
     */
    public void init() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (sCommandService == null) {
                    sCommandService = getCommandService();
                    if (sCommandService == null) {
                        return;
                    }
                    // begin is called only on a freshly obtained service, never on one that was
                    // already cached.
                    sCommandService.begin();
                }
                sCommandService.registerCharacteristicAndNotifyListener(G106RST_BLUETOOTH_SERVICE_UUID, getUUID(), G106RSCommondService.this);//监听服务G106RST_BLUETOOTH_CHARACTERISTIC_UUID特征值的变化
                // Keeps the two subscriptions a second apart, so the second one is issued only
                // after that pause.
                sCommandService.sleep(1000);
                sCommandService.registerCharacteristicAndNotifyListener(G106RST_BLUETOOTH_SERVICE_UUID, G106RST_BLUETOOTH_CONTINUOUS_CHARACTERISTIC_UUID, G106RSCommondService.this);//监听服务G106RST_BLUETOOTH_CONTINUOUS_CHARACTERISTIC_UUID特征值的变化

                // writeData and onCharacteristicChanged use these cached characteristics; they
                // stay null until this task reaches this point.
                readWriteCharacteristic = sCommandService.getCharacteristic(G106RST_BLUETOOTH_SERVICE_UUID, getUUID());//同步特征值
                continuousReader = sCommandService.getCharacteristic(G106RST_BLUETOOTH_SERVICE_UUID, G106RST_BLUETOOTH_CONTINUOUS_CHARACTERISTIC_UUID);
            }
        });
    }

    /**
     * Returns true only when the descriptor exists and its locally cached value is exactly {0x01,
     * 0x00}, the client-configuration value for notifications enabled. An indication value {0x02,
     * 0x00}, a null value or a missing descriptor all give false.
     */
    public boolean isCharacteristicSubscribed(BluetoothGattCharacteristic characteristic, UUID CharacteristicDescriptor_UUID) {
        boolean isSubsctibed = false;
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CharacteristicDescriptor_UUID);
        if (descriptor != null) {
            byte[] val = descriptor.getValue();
            LogUtils.log("订阅状态:"+Arrays.toString(val));
            if (val != null && val.length == 2) {
                if (val[0] == 0x01 && val[1] == 0x00)
                    isSubsctibed = true;
            }
        }
        return isSubsctibed;
    }


    /**
     * Same as init() but binds to the given service. If either cached characteristic is null, the
     * service's characteristic map and listener map are emptied before subscribing, so
     * subscription starts from empty maps.
     */
    public void init(CommandService commandService) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (readWriteCharacteristic == null || continuousReader == null) {
                    commandService.remoteBleService.characteristicMap.clear();
                    commandService.bluetoothService.characteristicChangeListenerMap.clear();
                }
                sCommandService = commandService;
                sCommandService.registerCharacteristicAndNotifyListener(G106RST_BLUETOOTH_SERVICE_UUID, getUUID(), G106RSCommondService.this);//监听服务G106RST_BLUETOOTH_CHARACTERISTIC_UUID特征值的变化
                sCommandService.sleep(1000);
                sCommandService.registerCharacteristicAndNotifyListener(G106RST_BLUETOOTH_SERVICE_UUID, G106RST_BLUETOOTH_CONTINUOUS_CHARACTERISTIC_UUID, G106RSCommondService.this);//监听服务G106RST_BLUETOOTH_CONTINUOUS_CHARACTERISTIC_UUID特征值的变化
                readWriteCharacteristic = sCommandService.getCharacteristic(G106RST_BLUETOOTH_SERVICE_UUID, getUUID());//同步特征值
                continuousReader = sCommandService.getCharacteristic(G106RST_BLUETOOTH_SERVICE_UUID, G106RST_BLUETOOTH_CONTINUOUS_CHARACTERISTIC_UUID);
            }
        });
    }

    /**
     * Removes both listeners by characteristic UUID and drops the cached characteristics; init
     * must run again before the next write.
     */
    public void unregister() {
        sCommandService.unregisterCharacteristicAndNotifyListener(getUUID());
        sCommandService.unregisterCharacteristicAndNotifyListener(G106RST_BLUETOOTH_CONTINUOUS_CHARACTERISTIC_UUID);
        readWriteCharacteristic=null;
        continuousReader=null;

    }

    @Override
    public boolean onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] result = characteristic.getValue();
        if (characteristic.getUuid().equals(readWriteCharacteristic.getUuid())) {
            if (monitorDataContinuousReceiver != null) {
                monitorDataContinuousReceiver.onReceive(result, result.length);
            } else {
                try {
                    bluetoothBuffLock.lock();
                    // Appends only if the whole packet fits. For example, with recvLen 4990 a
                    // 20-byte packet is discarded and recvLen stays 4990, so the waiting reader
                    // sees a short read.
                    if (bluetoothBuff.length >= (recvLen + result.length)) {
                        System.arraycopy(result, 0, bluetoothBuff, recvLen, result.length);
                        recvLen += result.length;
                    }
                } finally {
                    bluetoothBuffLock.unlock();
                }
            }
            return true;
        } else if (characteristic.getUuid().equals(continuousReader.getUuid())) {
            if (sampleDataContinuousReceiver != null) {
                sampleDataContinuousReceiver.onReceive(result, result.length);
            } else {
                try {
                    bluetoothContinueBuffLock.lock();
                    // Same whole-packet-or-nothing rule for the 5000-byte continuous buffer.
                    if ((continueReceiverBuffer.length >= (continueRecvLen + result.length))) {
                        System.arraycopy(result, 0, continueReceiverBuffer, continueRecvLen, result.length);
                        continueRecvLen += result.length;
                    }
                } finally {
                    bluetoothContinueBuffLock.unlock();
                }
            }
            return true;
        }
        return false;
    }
    /**
     * timeout is an absolute wall-clock deadline in epoch milliseconds, not a duration. The
     * connection is checked first, so a missing or closed link raises MSG_CONNECT_PULSER_FAIL even
     * when the deadline has also passed.
     */
    public void checkSuspend(long timeout) {
        if (sCommandService.connection == null || !sCommandService.connection.isConnected())//连接断开
            throw new ProtocolException(ProtocolEvent.MSG_CONNECT_PULSER_FAIL);

        if (System.currentTimeMillis() > timeout) //超时
            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT);
    }

    public void postEvent(Object object){
        // Posts the object to the default EventBus.
        EventBus.getDefault().post(object);
    }


    /**
     * Checks the link, writes one fixed five-byte frame on the command characteristic and returns
     * commandResult unchanged; no reply is read.
     */
    public CommandResult runFF21(CommandResult commandResult) {
        checkSuspend(System.currentTimeMillis() + 20000);//设置超时时间
        writeData(new byte[]{0x01,0x03,0x01,0x01,0x05});
        return commandResult;
    }

    /**
     * currentIndex  当前Ins_box index
     * mStartIndex  当前Ins_box内部index(index=一个Ins_box中的Ins_body index)
     * mResultIndex  当前Ins_box内部index（包含 未执行并重新执行的Instruction） index(index=所有的Ins_body Index)
     *
     * @param insBox      Instruction指令
     * @param currentIndex Instruction index
     * @param mStartIndex  Instruction->Sequence_body() 包开始数
     * @return 执行结果
     */
    public CommandResult run(List<Acquisition_ins> insBox, int currentIndex, int mStartIndex, CommandResult commandResult) {
        LogUtils.log("-------------------------------------\n【编程开始】\n-------------------------------------");

        // Runs outside the try below, so a down link at entry reaches the caller as a thrown
        // ProtocolException before any write.
        checkSuspend(System.currentTimeMillis() + 20000);//设置超时时间
        int mResultIndex = 0;
        // Counts the bodies in all boxes before currentIndex, then adds mStartIndex. For example,
        // box sizes [3, 2] with currentIndex 1 and mStartIndex 1 give 3 + 1 = 4; the increment
        // inside the loop makes it 5, so the reply lands at list position 4, the same slot an
        // uninterrupted run would use.
        for (int i = 0; i < currentIndex; i++) {//设置当前index前面包有几个，及执行结果有效位；
            for (int j = 0; j < insBox.get(i).getSequence_body().size(); j++) {
                mResultIndex++;
            }
        }
        mResultIndex = mResultIndex + mStartIndex;//当前包序号（在非重试情是下与index相同，在重试发生，执行结果数组与包的实际数量约前面多出重试的包数量，重试返回时将新执行结果赋值给旧执行结果位置）
        for (; currentIndex < insBox.size(); currentIndex++) {//循环包
            Acquisition_ins insBoxItem = insBox.get(currentIndex);//当前包
            // Tracks the body being run so a retry resumes there. After a box's last body it
            // becomes 0, and it is copied into mStartIndex after the box, so the next box starts
            // at its first body.
            int nextStartIndex = mStartIndex;//重试位置，最后一条执行完后为下一包的开始位置
            for (; mStartIndex < insBoxItem.getSequence_body().size(); mStartIndex++) {//循环Instruction中的包
                // Only the counters are zeroed; old bytes stay in the array until new appends
                // overwrite them from offset 0.
                resetReceiveBuffer();//清空接收缓存
                mResultIndex++;//当前执行序号
                Sequence_body mInstruction = insBoxItem.getSequence_body().get(mStartIndex);//当前指令
                nextStartIndex = mStartIndex;
                try {
                    //进行当前指令动作，收发；
                    writeData(mInstruction.getIns_content());//发指令
                    LogUtils.log("currentIndex" + currentIndex + "  mStartIndex" + mStartIndex + "  mResultIndex" + mResultIndex);
                    // Reply deadline is 5000 ms plus 200 ms per recv_timeout unit; recv_timeout 10
                    // gives 7000 ms. The one-second idle limit inside readData can still end the
                    // wait earlier.
                    int timeOut = 5000 + mInstruction.getRecv_timeout() * 200;//有超时指令，设置超时时间
                    int receiveLen = mInstruction.getRecv_length();
                    //设置执行结果，包开始收到执行结果，包括无结果也包括超时时超时前执行结果
                    byte[] readData = new byte[receiveLen];
                    // Reads through the static singleton, so the bytes come from that instance's
                    // bluetoothBuff.
                    int len = commondService.readData(readData, receiveLen, timeOut);//取数据
                    // Appends on a first execution and overwrites slot mResultIndex - 1 on a
                    // retry, keeping one entry per body. The bytes are stored before validation,
                    // so a failed step still leaves its partial reply.
                    if (commandResult.getCommandResult().size() < mResultIndex) {
                        commandResult.getCommandResult().add(readData);
                    } else {
                        commandResult.getCommandResult().set(mResultIndex - 1, readData);
                    }
                    //是否有exception处理 二次判断readData.length != receiveLen
                    if (len < receiveLen) {
                        // A short read is reported as a data timeout while the link is up and as a
                        // connection interruption once it is down.
                        if (sCommandService.isPulserConnected()) {
                            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
                        } else {//连接断开
                            throw new ProtocolException(ProtocolEvent.MSG_CONNECTION_INTERRUPTION_IPG);
                        }
                    }
                    // crc_check 0 skips validation. A value of 1 checks the first receiveLen bytes
                    // with validCRC, 2 checks the whole array with validCRCNew, and any other
                    // non-zero value passes unchecked. A step that expects no bytes is never
                    // checked.
                    if (mInstruction.getCrc_check() != 0) {
                        if (receiveLen != 0) {//有返回
                            if (mInstruction.getCrc_check() == 1) {//包含应用层CRC校验
                                if (!MyAPIs.validCRC(readData, receiveLen))
                                    throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                            } else if (mInstruction.getCrc_check() == 2) {//包含应用层CRC校验
                                if (!MyAPIs.validCRCNew(readData))
                                    throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                            }

                        }
                    }
                    //延时完毕进行后续指令
                    if (mStartIndex == (insBoxItem.getSequence_body().size() - 1)) {//如果最后一个点位
                        nextStartIndex = 0;
                    }
                    // The per-instruction delay comes after validation, so a failing step skips
                    // it.
                    sCommandService.sleep(mInstruction.getDelay());
                } catch (ProtocolException e) {//命令返回超时，记录错误信息
                    // Any failure ends this pass. retryInstruction either records the error or
                    // recurses into run, and its result becomes this call's result.
                    return retryInstruction(e, insBox, currentIndex, nextStartIndex, commandResult);
                } catch (Exception e) {//其他异常
                    // Any other exception, such as a runtime error while writing or reading,
                    // becomes MSG_ERROR and takes the same retry path.
                    return retryInstruction(new ProtocolException(ProtocolEvent.MSG_ERROR), insBox, currentIndex, nextStartIndex, commandResult);
                }
            }
            // Box delay is in units of 100 ms; delay 5 pauses 500 ms after the box's last body.
            sCommandService.sleep(insBoxItem.getDelay() * 100);
            mStartIndex = nextStartIndex;
        }
        return commandResult;
    }

    /**
     * 遇到超时重试直接返回并进入递归
     */
    private CommandResult retryInstruction(ProtocolException e, List<Acquisition_ins> insBox, int currentPos, int mStartIndex, CommandResult commandResult) {

        // Retry budgets live on the input objects and are decremented in place, so a later call
        // with the same list starts with the reduced counts.
        Acquisition_ins acquisition_ins = insBox.get(currentPos);

        int cur_retry_cnt = acquisition_ins.getSequence_body().get(mStartIndex).getRetry_cnt();//是否需要重试
        // restart_index names the box whose retry_cnt pays for a restart; an index outside the
        // list disables retrying, and the error is returned as is.
        int restart_Pos = acquisition_ins.getRestart_index();//重试结点

        //判断当前包与重试结点是否有效
        if (restart_Pos < 0 || restart_Pos >= insBox.size()) {
            commandResult.setProtocolException(e);
            return commandResult;
        }
        int parent_retry_cnt = insBox.get(restart_Pos).getRetry_cnt();
        // 如果cur_retry_cnt == 0 && parent_retry_cnt==0 无需进行旧包重试和新包重试，
        if (cur_retry_cnt == 0 && parent_retry_cnt == 0) {
            commandResult.setProtocolException(e);
            return commandResult;
        } else if (cur_retry_cnt == 0) {//当前指令重试次数已用完，进行restart_index对应包的重试
            Acquisition_ins insBoxItem = insBox.get(acquisition_ins.getRestart_index());
            insBoxItem.setRetry_cnt(parent_retry_cnt - 1);
            // Restarts from box restart_index - 1, body 0, clamped at 0: restart_index 2 resumes
            // at box 1 and restart_index 0 at box 0. The failed body's count stays 0, so each
            // further failure of it spends another box retry until that also reaches 0.
            return run(insBox, Math.max(acquisition_ins.getRestart_index() - 1, 0), 0, commandResult);
        } else {// cur_retry_cnt != 0 //进行当前指令的重试
            // Clears any error recorded by an earlier pass, since this retry may still succeed.
            commandResult.setProtocolException(null);//旧包超时不会产生异常，直接置空即可
            Sequence_body mInstructionchild = acquisition_ins.getSequence_body().get(mStartIndex);//当前指令
            mInstructionchild.setRetry_cnt(cur_retry_cnt - 1);//重试计数
            // Same box and body index, so run recomputes the same result slot and overwrites the
            // failed reply.
            return run(insBox, currentPos, mStartIndex, commandResult);//重试当前失败的
        }
    }

    /**
     * 监测指令执行器
     * <p>
     * 逐个执行指令：发指令->收结果->延时；执行期间通过监测接收器收集数据，结束后移除接收器。
     */
    public CommandResult runMonitor(List<InstructionBox> insBox, CommandService commandService, int packageSize, int MAX_IPG, CommandResult commandResult) {
        LogUtils.log("-------------------------------------\n【编程开始】\n-------------------------------------");
        checkSuspend(System.currentTimeMillis() + 20000);
        // The receiver accepts only packets of at least 10 bytes that fit in bluetoothBuff and
        // counts each one in recvPackage, so readMonitorData can subtract per-packet overhead.
        // Shorter packets are ignored.
        setMonitorContinuousReceiver(new CommandService.DataContinuousReceiver() {
            @Override
            public void onReceive(byte[] data, int length) {
                try {
                    bluetoothBuffLock.lock();
                    if (length >= 10 && length <= data.length && bluetoothBuff.length >= (recvLen + length)) {
                        System.arraycopy(data, 0, bluetoothBuff, recvLen, length);
                        recvPackage++;
                        recvLen += length;
                    }
                } finally {
                    bluetoothBuffLock.unlock();
                }
            }

            @Override
            public boolean isStop() {
                return true;
            }
        });
        int mResultIndex = 0;
        // A failing step does not stop this loop: the error is recorded and the next instruction
        // still runs, so commandResult ends up with the last failure seen.
        for (int currentIndex = 0; currentIndex < insBox.size(); currentIndex++) {
            InstructionBox insBoxItem = insBox.get(currentIndex);
            for (int mStartIndex = 0; mStartIndex < insBoxItem.ins_body.length; mStartIndex++) {//循环Instruction中的包
                resetReceiveBuffer();//清空接收缓存
                mResultIndex++;//当前执行序号
                Instruction mInstruction = insBoxItem.ins_body[mStartIndex];//当前指令
                try {
                    //进行当前指令动作，收发；
                    writeData(mInstruction.ins_content);//发指令
                    LogUtils.log("currentIndex" + currentIndex + "  mStartIndex" + mStartIndex + "  mResultIndex" + mResultIndex);
                    post("currentIndex" + currentIndex + "  mStartIndex" + mStartIndex + "  mResultIndex" + mResultIndex);
                    int timeOut = 5000 + mInstruction.recv_timeout * 200;//有超时指令，设置超时时间
                    int receiveLen = mInstruction.recv_length;
                    //设置执行结果，包开始收到执行结果，包括无结果也包括超时时超时前执行结果
                    try {
                        bluetoothBuffLock.lock();
                        // Fresh buffer of at least 5000 bytes or twice the expected length:
                        // recv_length 4000 gives 8000 bytes and recv_length 100 gives 5000.
                        bluetoothBuff = new byte[Math.max(5000, (int) Math.ceil(receiveLen * 2))];
                    } finally {
                        bluetoothBuffLock.unlock();
                    }
                    // The returned array holds every raw byte received, per-packet overhead
                    // included, so len is a raw count and can exceed recv_length.
                    byte[] readData = readMonitorData(mInstruction.recv_length, packageSize, timeOut, MAX_IPG);
                    int len = readData.length;//取数据
                    if (commandResult.getCommandResult().size() < mResultIndex) {
                        commandResult.getCommandResult().add(readData);
                    } else {
                        commandResult.getCommandResult().set(mResultIndex - 1, readData);
                    }
                    //是否有exception处理 二次判断readData.length != receiveLen
                    if (len < receiveLen) {
                        if (commandService.isPulserConnected()) {
                            post("指令执行超时：刺激器未断连" + JsonTools.toString(readData));
                            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
                        } else {//连接断开
                            post("指令执行超时：刺激器已断连" + JsonTools.toString(readData));
                            throw new ProtocolException(ProtocolEvent.MSG_CONNECTION_INTERRUPTION_IPG);
                        }
                    }
                    if (mInstruction.crc_check != 0) {
                        // CRC runs over the whole raw array, because readMonitorData returns the
                        // buffer without removing per-packet bytes.
                        if (readData.length != 0) {//有返回
                            if (mInstruction.crc_check == 1) {//包含应用层CRC校验
                                if (!MyAPIs.validCRC(readData, readData.length)) {
                                    post("crc校验失败：crc_check==1，" + JsonTools.toString(readData));
                                    throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                                }
                            } else if (mInstruction.crc_check == 2) {//包含应用层CRC校验
                                if (!MyAPIs.validCRCNew(readData)) {
                                    post("crc校验失败：crc_check==2，" + JsonTools.toString(readData));
                                    throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                                }
                            }

                        }
                    }
                    //延时完毕进行后续指令
                    if (mInstruction.delay > 0)
                        commandService.sleep(mInstruction.delay);
                } catch (ProtocolException e) {//命令返回超时，记录错误信息
                    // Recorded, and the loop moves on; a later successful step does not clear it.
                    commandResult.setProtocolException(e);
                } catch (Exception e) {//其他异常
                    commandResult.setProtocolException(new ProtocolException(ProtocolEvent.MSG_ERROR));
                }
            }
            // Box delay in units of 100 ms, skipped when zero or negative.
            if (insBoxItem.ins_delay > 0)
                commandService.sleep(insBoxItem.ins_delay * 100);//延时单位：100ms
        }
        // Removes the monitor receiver so later command notifications take the default append path
        // in onCharacteristicChanged.
        setMonitorContinuousReceiver(null);
        return commandResult;
    }

    /**
     * Same stepping and error recording as runMonitor, but with no receiver. Replies arrive
     * through the default append into the 5000-byte bluetoothBuff and are read with the
     * three-argument readData, so a reply longer than 5000 bytes cannot complete.
     */
    public CommandResult run(List<InstructionBox> insBox, CommandService commandService, CommandResult commandResult) {
        LogUtils.log("-------------------------------------\n【编程开始】\n-------------------------------------");
        checkSuspend(System.currentTimeMillis() + 20000);
        int mResultIndex = 0;
        for (int currentIndex = 0; currentIndex < insBox.size(); currentIndex++) {
            InstructionBox insBoxItem = insBox.get(currentIndex);
            for (int mStartIndex = 0; mStartIndex < insBoxItem.ins_body.length; mStartIndex++) {//循环Instruction中的包
                resetReceiveBuffer();//清空接收缓存
                mResultIndex++;//当前执行序号
                Instruction mInstruction = insBoxItem.ins_body[mStartIndex];//当前指令
                try {
                    //进行当前指令动作，收发；
                    writeData(mInstruction.ins_content);//发指令
                    LogUtils.log("currentIndex" + currentIndex + "  mStartIndex" + mStartIndex + "  mResultIndex" + mResultIndex);
                    post("currentIndex" + currentIndex + "  mStartIndex" + mStartIndex + "  mResultIndex" + mResultIndex);
                    int timeOut = 5000 + mInstruction.recv_timeout * 200;//有超时指令，设置超时时间
                    int receiveLen = mInstruction.recv_length;
                    //设置执行结果，包开始收到执行结果，包括无结果也包括超时时超时前执行结果
                    byte[] readData = new byte[receiveLen];
                    int len = readData(readData, receiveLen, timeOut);//取数据
                    if (commandResult.getCommandResult().size() < mResultIndex) {
                        commandResult.getCommandResult().add(readData);
                    } else {
                        commandResult.getCommandResult().set(mResultIndex - 1, readData);
                    }
                    //是否有exception处理 二次判断readData.length != receiveLen
                    if (len < receiveLen) {
                        if (commandService.isPulserConnected()) {
                            post("指令执行超时：刺激器未断连" + JsonTools.toString(readData));
                            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
                        } else {//连接断开
                            post("指令执行超时：刺激器已断连" + JsonTools.toString(readData));
                            throw new ProtocolException(ProtocolEvent.MSG_CONNECTION_INTERRUPTION_IPG);
                        }
                    }
                    if (mInstruction.crc_check != 0) {
                        if (receiveLen != 0) {//有返回
                            if (mInstruction.crc_check == 1) {//包含应用层CRC校验
                                if (!MyAPIs.validCRC(readData, receiveLen)) {
                                    post("crc校验失败：crc_check==1，" + JsonTools.toString(readData));
                                    throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                                }
                            } else if (mInstruction.crc_check == 2) {//包含应用层CRC校验
                                if (!MyAPIs.validCRCNew(readData)) {
                                    post("crc校验失败：crc_check==2，" + JsonTools.toString(readData));
                                    throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                                }
                            }

                        }
                    }
                    //延时完毕进行后续指令
                    if (mInstruction.delay > 0)
                        commandService.sleep(mInstruction.delay);
                } catch (ProtocolException e) {//命令返回超时，记录错误信息
                    commandResult.setProtocolException(e);
                } catch (Exception e) {//其他异常
                    commandResult.setProtocolException(new ProtocolException(ProtocolEvent.MSG_ERROR));
                }
            }
            if (insBoxItem.ins_delay > 0)
                commandService.sleep(insBoxItem.ins_delay * 100);//延时单位：100ms
        }
        return commandResult;
    }

    /**
     * Polls every 20 ms and measures payload as recvLen minus recvPackage * packageSize. For
     * example, three 20-byte packets with packageSize 4 give recvLen 60 and payload 60 - 12 = 48,
     * enough for dataLen 48. It stops when payload reaches dataLen, after more than MAX_IPG ms
     * without growth, or at the deadline.
     */
    public byte[] readMonitorData(int dataLen, int packageSize, int timeOut, int MAX_IPG) {
        byte[] data;
        int lastLen = recvLen;
        int realLen = lastLen - recvPackage * packageSize;//扣除每包packageSize后的长度
        int hIPG = 0;
        long timeoutPoint = System.currentTimeMillis() + timeOut;
        while (true) {
            ThreadUtils.sleep(20);
            int currentLen = recvLen;
            if (currentLen > lastLen) {
                realLen = currentLen - recvPackage * packageSize;
                lastLen = currentLen;
                // Any growth resets the idle counter, so a device that keeps trickling bytes holds
                // the wait open until the overall deadline.
                hIPG = 0;
            } else
                hIPG += 20;
            if (realLen >= dataLen || hIPG > MAX_IPG || System.currentTimeMillis() > timeoutPoint)
                break;
        }
        // On success recvLen is read again after the loop, so packets that arrived after the last
        // poll are included; on failure only lastLen bytes are copied.
        if (realLen >= dataLen) {
            int currentLen = recvLen;
            data = new byte[currentLen];
            System.arraycopy(bluetoothBuff, 0, data, 0, currentLen);
            LogUtils.log(new ByteArrayLog(data, recvLen, sCommandService.remoteBleService.deviceName() + "读取数据【成功】(totalLength " + dataLen + " receivedLength " + lastLen + " PackageCount " + recvPackage + " realLength " + realLen + ") "));
        } else {
            data = new byte[lastLen];
            System.arraycopy(bluetoothBuff, 0, data, 0, lastLen);
            LogUtils.log(new ByteArrayLog(bluetoothBuff, lastLen, sCommandService.remoteBleService.deviceName() + "读取数据【失败】(totalLength " + dataLen + " receivedLength " + lastLen + " PackageCount " + recvPackage + " realLength " + realLen + ") "));
        }
        return data;
    }

    /**
     * 读取数据，直到收满、包间隔超时或总超时
     *
     * @param data    接收数据
     * @param dataLen 期望长度
     * @param timeOut 超时时间
     * @return 实际读取长度
     */
    public int readData(byte[] data, int dataLen, int timeOut) {
        int hIPG = 0;
        int lastLen = recvLen;
        long timeoutPoint = System.currentTimeMillis() + timeOut;
        while (true) {
            ThreadUtils.sleep(20);
            int currentLen = recvLen;
            if (currentLen > lastLen) {
                lastLen = currentLen;
                hIPG = 0;
            } else
                hIPG += 20;
            // Ends on a full reply, after more than RECEIVE_TIME_WAITING ms of silence, or at the
            // deadline. With timeOut 7000 and a device that goes quiet after 10 of 20 bytes, the
            // idle limit ends the wait about 1020 ms later and 10 is returned.
            if (lastLen >= dataLen || hIPG > RECEIVE_TIME_WAITING || System.currentTimeMillis() > timeoutPoint)
                break;
        }
        // Copies exactly dataLen bytes on success even if more arrived, and lastLen bytes
        // otherwise; data must hold at least dataLen bytes.
        if (lastLen >= dataLen) {
            System.arraycopy(bluetoothBuff, 0, data, 0, dataLen);
            LogUtils.log(new ByteArrayLog(data, dataLen, sCommandService.remoteBleService.deviceName() + "读取数据【成功】(" + dataLen + ") "));
            return dataLen;
        } else {
            System.arraycopy(bluetoothBuff, 0, data, 0, lastLen);
            LogUtils.log(new ByteArrayLog(data, lastLen, sCommandService.remoteBleService.deviceName() + "读取数据【失败】(" + dataLen + ") "));
            return lastLen;
        }
    }

    /**
     * Sends a Command and reads its reply in up to two stages: a fixed-length header, then, when a
     * length calculator is present, the full reply whose length it derives from that header.
     * Success requires both of the first two reply bytes to be zero; otherwise the first byte is
     * logged as the error code.
     */
    private boolean sendCommand(Command mCommand) {

        resetReceiveBuffer();

        sendData(mCommand.getCommandData(), mCommand.getCommandLength());

        byte[] rspData = mCommand.getResponseData();
        int rspLength = mCommand.getResponseLength();

        if (readData(rspData, rspLength) < rspLength)
            return false;
        if (mCommand.getResponceLengthCalculater() != null) {
            rspLength = mCommand.getResponceLengthCalculater().calcResponceLength(rspData);
            rspData = new byte[rspLength];
            // The buffer is not reset between stages, so this read copies from offset 0 and the
            // full reply includes the header bytes received first.
            readData(rspData, rspLength);
            mCommand.setResponseData(rspData);
            mCommand.setResponseLength(rspLength);
            LogUtils.log(MyAPIs.toHexString(rspData));
        }
        if ((rspData[0] != 0) || (rspData[1] != 0)) {
            LogUtils.log("错误码：【" + rspData[0] + "】");
            return false;
        }
        return true;
    }

    /**
     * 清空接收缓冲区
     */
    public void resetReceiveBuffer() {
        // Zeroes only the counters, under the same lock as appends, so no notification can land
        // between the two writes. The array contents stay until new appends overwrite them, and
        // continueRecvLen is left alone.
        try {
            bluetoothBuffLock.lock();
            recvLen = 0;
            recvPackage = 0;
        } finally {
            bluetoothBuffLock.unlock();
        }
    }

    /**
     * Uses the remote service's sleep time when isPulserConnetion reports true and 50 otherwise,
     * and passes it with the data to the three-argument writeData.
     */
    public void sendData(byte[] data, int dataLen) {
        RemoteBleService mRemoteBleService = sCommandService.getRemoteBleService();
        if (mRemoteBleService.isPulserConnetion()) {
            writeData(data, dataLen, mRemoteBleService.getSleepTime());
        } else {
            writeData(data, dataLen, 50);
        }
    }

    /**
     * Writes the whole array through the single-argument overload.
     */
    public void writeData(byte[] data, int dataLen, int sleep) {
        writeData(data);
    }

    public void writeData(byte data) {
        writeData(new byte[]{data});
    }

    public void writeData(byte[] data) {
        // Writes to the cached command characteristic through the remote service, so init must
        // have cached it first.
        sCommandService.getRemoteBleService().writeData(data, readWriteCharacteristic);
    }

    /**
     * Has no overall deadline: only a full reply, more than RECEIVE_TIME_WAITING ms of silence, or
     * the remote service reporting a disconnect ends the loop. If the link is already down, no
     * poll happens and the current buffer contents are returned as they are.
     */
    public int readData(byte[] data, int dataLen) {
        int hIPG = 0;
        readStatus = true;
        int lastLen = recvLen;
        RemoteBleService remoteBleService = sCommandService.getRemoteBleService();
        while (remoteBleService.isConnected()) {
            ThreadUtils.sleep(READ_TIME_SLEEP);
            int currentLen = recvLen;
            if (currentLen > lastLen) {
                lastLen = currentLen;
                hIPG = 0;
            } else
                hIPG += READ_TIME_SLEEP;
            if (lastLen >= dataLen || hIPG > RECEIVE_TIME_WAITING)
                break;
        }
        readStatus = false;
        if (lastLen >= dataLen) {
            System.arraycopy(bluetoothBuff, 0, data, 0, dataLen);
            return dataLen;
        } else {
            System.arraycopy(bluetoothBuff, 0, data, 0, lastLen);
            return lastLen;
        }
    }


    /**
     * A non-null receiver takes over continuous-characteristic data; passing null restores
     * buffering into continueReceiverBuffer.
     */
    public void setSampleContinuousReceiver(CommandService.DataContinuousReceiver sDataContinuousReceiver) {
        this.sampleDataContinuousReceiver = sDataContinuousReceiver;
    }

    private void setMonitorContinuousReceiver(CommandService.DataContinuousReceiver sDataContinuousReceiver) {
        this.monitorDataContinuousReceiver = sDataContinuousReceiver;
    }

    private void post(String log) {
        // Writes a warning-level entry tagged EEGDataCollect to the log store; the InstructionBox
        // runners use it for step progress and failure details.
        LogStorePrinter.getInstance().putEvent(log, LogConst.warning, "EEGDataCollect");
    }

}
