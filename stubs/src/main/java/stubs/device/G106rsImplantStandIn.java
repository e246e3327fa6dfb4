/*
 * Stand-in for a G106RS implant's own Bluetooth, on Robolectric's Bluetooth shadows: NOT a real
 * device. Once the controller has opened it (PinsDeviceModel answers D5 or D7 with implantAddress), it
 * advertises every 100 ms and the app connects to it directly. It offers the pulser service (FF12: write FF01, notify FF02) and
 * the G106RS service (FF20: FF21 write and notify, FF22 notify), each notify with its 0x2902
 * descriptor. Frames on FF01 are answered on FF02 by PinsDeviceModel.answerImplant (the
 * handshake, the parser's commands); EEG and monitor-record commands on FF21 by answerCollection on FF21, and a start
 * streams the model's sample frames on FF22 until they end or a stop comes. Confirmations come
 * over the radio a moment later, as a device does; a descriptor write's at once, with descriptorStatus,
 * as the app's own waits for a subscription (SystemClock sleeps) take no time on the host.
 */
package stubs.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class G106rsImplantStandIn {

    public static final UUID PULSER_SERVICE = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
    public static final UUID PULSER_WRITE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID PULSER_NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static final UUID EEG_SERVICE = UUID.fromString("0000ff20-0000-1000-8000-00805f9b34fb");
    public static final UUID EEG_COMMAND = UUID.fromString("0000ff21-0000-1000-8000-00805f9b34fb");
    public static final UUID EEG_SAMPLES = UUID.fromString("0000ff22-0000-1000-8000-00805f9b34fb");

    /** Time between two sample frames. */
    static final long FRAME_MS = 2;

    public final PinsDeviceModel model;

    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "g106rs-implant-standin");
        t.setDaemon(true);
        return t;
    });
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private ScheduledFuture<?> flush;
    private ScheduledFuture<?> stream;
    private ScheduledFuture<?> advertising;
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic pulserNotify;
    private BluetoothGattCharacteristic eegCommand;
    private BluetoothGattCharacteristic eegSamples;
    /** The status the implant confirms a descriptor write with; a test sets a refusal. */
    public int descriptorStatus = BluetoothGatt.GATT_SUCCESS;

    public G106rsImplantStandIn(PinsDeviceModel model) {
        this.model = model;
    }

    /** Makes the implant reachable under the model's implantAddress. */
    public BluetoothDevice install() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(model.implantAddress);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(NAME);
        shadowDevice.setGattConnectionInterceptor(this::onNewGatt);
        // for its test only: Robolectric's reset after a test drops the default adapter, and the advertising stops with it
        advertising = radio.scheduleAtFixedRate(() -> {
            if (ReflectionHelpers.getStaticField(BluetoothAdapter.class, "sAdapter") != adapter) advertising.cancel(false);
            else if (model.implantBluetoothOpen) advertise();
        }, 100, 100, TimeUnit.MILLISECONDS);
        return device;
    }

    /** The name a G106RS implant advertises (the BLE library tells the model by its GPRS prefix). */
    static final String NAME = "GPRS0106";

    /** One advertisement (flags, name, the pulser service) to the scans running now. */
    public void advertise() {
        byte[] name = NAME.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(2);
        data.write(0x01);
        data.write(0x06);
        data.write(name.length + 1);
        data.write(0x09);
        data.write(name, 0, name.length);
        data.write(3);
        data.write(0x03);
        data.write(0x12);
        data.write(0xFF);
        ScanResult result = new ScanResult(adapter.getRemoteDevice(model.implantAddress),
                ScanRecord.parseFromBytes(data.toByteArray()), -60, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            ScanCallback callback = scan.scanCallback();
            if (callback == null) continue;
            boolean wanted = scan.scanFilters() == null || scan.scanFilters().isEmpty();
            for (ScanFilter f : scan.scanFilters() == null ? List.<ScanFilter>of() : scan.scanFilters()) wanted |= f.matches(result);
            if (wanted) callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private static BluetoothGattCharacteristic notifying(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(PinsBleDeviceStandIn.CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        gatt = newGatt;
        app = shadowGatt.getGattCallback();
        BluetoothGattService pulser = new BluetoothGattService(PULSER_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        pulser.addCharacteristic(new BluetoothGattCharacteristic(PULSER_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        pulserNotify = notifying(PULSER_NOTIFY, 0);
        pulser.addCharacteristic(pulserNotify);
        BluetoothGattService eeg = new BluetoothGattService(EEG_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        eegCommand = notifying(EEG_COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE);
        eegSamples = notifying(EEG_SAMPLES, 0);
        eeg.addCharacteristic(eegCommand);
        eeg.addCharacteristic(eegSamples);
        for (BluetoothGattService s : Arrays.asList(pulser, eeg)) {
            shadowGatt.addDiscoverableService(s);
        }
        for (BluetoothGattCharacteristic c : Arrays.asList(pulserNotify, eegCommand, eegSamples)) {
            shadowGatt.allowCharacteristicNotification(c);
        }
        shadowGatt.setGattCallback(new Relay());
        radio.schedule(() -> app.onConnectionStateChange(newGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED),
                20, TimeUnit.MILLISECONDS);
    }

    private void notify(BluetoothGattCharacteristic c, byte[] value) {
        for (int at = 0; at < value.length; at += PinsBleDeviceStandIn.NOTIFY_SIZE) {
            c.setValue(Arrays.copyOfRange(value, at, Math.min(value.length, at + PinsBleDeviceStandIn.NOTIFY_SIZE)));
            app.onCharacteristicChanged(gatt, c);
        }
    }

    private void receive(byte[] chunk) {
        if (chunk == null) return;
        synchronized (this) {
            pending.write(chunk, 0, chunk.length);
            if (flush != null) flush.cancel(false);
            if (!model.isComplete(pending.toByteArray())) {
                flush = radio.schedule(this::frameComplete, PinsBleDeviceStandIn.QUIET_MS, TimeUnit.MILLISECONDS);
                return;
            }
        }
        frameComplete();
    }

    private void frameComplete() {
        byte[] frame;
        synchronized (this) {
            frame = pending.toByteArray();
            pending.reset();
        }
        if (frame.length == 0) return;
        for (byte[] answer : model.answerImplant(frame)) {
            notify(pulserNotify, answer);
        }
    }

    /** An EEG or monitor-record command: answered on FF21 (a package a notification); a start streams, a stop ends the stream. */
    private void eegCommand(byte[] frame) {
        List<byte[]> answers = model.answerCollection(frame);
        byte[] answer = answers.get(0);
        int op = frame[0] & 0xFF;
        radio.execute(() -> {
            for (byte[] a : answers) notify(eegCommand, a);
            if (answer[0] != (byte) PinsDeviceModel.OK) return;
            if (op == PinsDeviceModel.EEG_STOP && stream != null) stream.cancel(false);
            if (op == PinsDeviceModel.EEG_START) startStream(model.eegFrames(frame[1] & 0xFF));
        });
    }

    private void startStream(List<byte[]> frames) {
        int[] next = {0};
        stream = radio.scheduleAtFixedRate(() -> {
            if (next[0] >= frames.size()) {
                stream.cancel(false);
                return;
            }
            byte[] f = frames.get(next[0]++);
            synchronized (model.streamed) {
                model.streamed.write(f, 0, f.length);
            }
            eegSamples.setValue(f);
            app.onCharacteristicChanged(gatt, eegSamples);
        }, FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
    }

    /** A confirmation over the radio; none reaches an app that has closed that GATT client. */
    private void later(BluetoothGatt g, Runnable confirmation) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(g);
        radio.schedule(() -> {
            if (!shadowGatt.isClosed()) confirmation.run();
        }, PinsBleDeviceStandIn.CONFIRM_MS, TimeUnit.MILLISECONDS);
    }

    /** Passes every callback on to the app and takes the written bytes as the implant's input. */
    private class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            later(g, () -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            later(g, () -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            later(g, () -> app.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, descriptorStatus);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            if (PULSER_WRITE.equals(c.getUuid())) receive(c.getValue());
            if (EEG_COMMAND.equals(c.getUuid()) && c.getValue() != null) eegCommand(c.getValue().clone());
        }
    }
}
