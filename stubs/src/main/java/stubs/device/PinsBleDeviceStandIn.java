/*
 * Stand-in for the patient controller and the implant behind it, on Robolectric's Bluetooth
 * shadows: NOT a real device. It advertises a scan result, accepts the GATT connection, offers
 * the transparent service the BLE library looks for (6E400001: write 6E400002, notify 6E400003
 * with its 0x2902 descriptor), collects the written chunks into frames and notifies the answers
 * that PinsDeviceModel computes from them. Service discovery, the MTU and the descriptor write
 * are confirmed over the radio a moment later, as a device does. A frame that is
 * complete by its documented form (the password, a handshake byte, a CRC-closed command, a whole
 * bale) is answered at once; any other frame once the writes have paused. The older stack polls
 * with SystemClock.sleep, which returns at once under Robolectric, so its waits are short. An
 * older controller (legacyController) offers the FFB0 service with one characteristic FFB2 for
 * both ways instead; advertisements also reach the older startLeScan callbacks
 * (advertiseToLeScans), and a controller that restarts (its firmware update) drops the link;
 * the newer controller also offers its security service (6E400020, one characteristic 6E400021
 * for both ways) for the R80x charger security exchange.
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
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PinsBleDeviceStandIn {

    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** A frame is complete once no chunk has come for this long (the app writes every 50 ms). */
    static final long QUIET_MS = 150;
    /** Bytes per notification. */
    static final int NOTIFY_SIZE = 20;
    /** The time a GATT confirmation takes over the radio. */
    static final long CONFIRM_MS = 20;

    public final PinsDeviceModel model;
    public final String address;
    public final String name;

    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pins-device-standin");
        t.setDaemon(true);
        return t;
    });
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private ScheduledFuture<?> flush;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    /** Whether the scanner keeps an advertisement for scans started later (one is enough). */
    private boolean offered;

    /** A controller advertised as "PINS-R803 &lt;serial&gt;". */
    public PinsBleDeviceStandIn(String address, PinsDeviceModel model) {
        this(address, "PINS-R803 " + model.controllerSerial, model);
    }

    public PinsBleDeviceStandIn(String address, String name, PinsDeviceModel model) {
        this.address = address;
        this.name = name;
        this.model = model;
    }

    /** Turns Bluetooth on and makes the device reachable under its address. */
    public BluetoothDevice install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::onNewGatt);
        return device;
    }

    /** Offers one advertisement: to scans running now and to those started later. */
    public ScanResult advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address),
                ScanRecord.parseFromBytes(advertisingData()), -52, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        // Added once: the host's scanner is no concurrent map, and the app's scans read it on their own threads.
        if (!offered) {
            scanner.addScanResult(result);
            offered = true;
        }
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            ScanCallback callback = scan.scanCallback();
            if (callback != null && matches(scan.scanFilters(), result)) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        return result;
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) return true;
        for (ScanFilter f : filters) if (f.matches(result)) return true;
        return false;
    }

    /** Flags, the complete local name and the 128-bit service UUID. */
    private byte[] advertisingData() {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        out.write(17);
        out.write(0x07);
        long lsb = layout[0].getLeastSignificantBits();
        long msb = layout[0].getMostSignificantBits();
        for (int i = 0; i < 8; i++) out.write((int) (lsb >>> (8 * i)));
        for (int i = 0; i < 8; i++) out.write((int) (msb >>> (8 * i)));
        return out.toByteArray();
    }

    /** The link drops, as when the device goes out of range. */
    public void dropLink() {
        BluetoothGatt g = gatt;
        if (g != null) {
            radio.execute(() -> app.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
        }
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        gatt = newGatt;
        app = shadowGatt.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(layout[0], BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(layout[1],
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | (layout[1].equals(layout[2]) ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0),
                BluetoothGattCharacteristic.PERMISSION_WRITE
                        | (layout[1].equals(layout[2]) ? BluetoothGattCharacteristic.PERMISSION_READ : 0));
        notify = layout[1].equals(layout[2]) ? write : new BluetoothGattCharacteristic(layout[2],
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        if (notify != write) service.addCharacteristic(notify);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        if (layout[0].equals(SERVICE)) addSecurityService(shadowGatt);
        shadowGatt.setGattCallback(new Relay());
        radio.schedule(() -> app.onConnectionStateChange(newGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED),
                20, TimeUnit.MILLISECONDS);
    }

    private void receive(byte[] chunk) {
        if (chunk == null) return;
        synchronized (this) {
            pending.write(chunk, 0, chunk.length);
            if (flush != null) flush.cancel(false);
            if (!model.isComplete(pending.toByteArray())) {
                flush = radio.schedule(this::frameComplete, QUIET_MS, TimeUnit.MILLISECONDS);
                return;
            }
        }
        frameComplete();
    }

    /**
     * A confirmation that comes over the radio one connection interval later; none reaches an app
     * that has closed that GATT client, as on Android.
     */
    private void later(BluetoothGatt g, Runnable confirmation) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(g);
        radio.schedule(() -> {
            if (!shadowGatt.isClosed()) confirmation.run();
        }, CONFIRM_MS, TimeUnit.MILLISECONDS);
    }

    private void frameComplete() {
        byte[] frame;
        synchronized (this) {
            frame = pending.toByteArray();
            pending.reset();
        }
        if (frame.length == 0) return;
        for (byte[] answer : model.answer(frame)) {
            for (int at = 0; at < answer.length; at += NOTIFY_SIZE) {
                notify.setValue(Arrays.copyOfRange(answer, at, Math.min(answer.length, at + NOTIFY_SIZE)));
                app.onCharacteristicChanged(gatt, notify);
            }
        }
        if (model.takeRestart()) radio.schedule(this::dropLink, RESTART_MS, TimeUnit.MILLISECONDS);
    }

    /** Passes every callback on to the app and takes the written bytes as the device's input. */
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
            later(g, () -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            if (layout[1].equals(c.getUuid())) receive(c.getValue());
            else if (SECURITY_CHARACTERISTIC.equals(c.getUuid())) receiveSecurity(c.getValue());
        }
    }

    /** The older controllers' service (FFB0) and its one characteristic (FFB2) for both ways. */
    public static final UUID FFB0 = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    public static final UUID FFB2 = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    /** A restarting controller answers first and drops the link this much later. */
    static final long RESTART_MS = 300;

    /** Service, write and notify characteristic. */
    private UUID[] layout = {SERVICE, WRITE, NOTIFY};

    /** An older controller advertised as "PINS-R802 &lt;serial&gt;", on the FFB0 service. */
    public static PinsBleDeviceStandIn legacyController(String address, PinsDeviceModel model) {
        PinsBleDeviceStandIn d = new PinsBleDeviceStandIn(address, "PINS-R802 " + model.controllerSerial, model);
        d.layout = new UUID[]{FFB0, FFB2, FFB2};
        return d;
    }

    /**
     * Offers one advertisement, with its whole record, to the scans started with the older
     * BluetoothAdapter.startLeScan (they filter it themselves); on the calling (main) thread.
     */
    public void advertiseToLeScans() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        for (BluetoothAdapter.LeScanCallback callback : new java.util.ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
            callback.onLeScan(device, -52, advertisingData());
        }
    }

    /** The newer controllers' security service and its one characteristic for both ways. */
    public static final UUID SECURITY_SERVICE = UUID.fromString("6e400020-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID SECURITY_CHARACTERISTIC = UUID.fromString("6e400021-b5a3-f393-e0a9-e50e24dcca9e");

    private final ByteArrayOutputStream securityPending = new ByteArrayOutputStream();
    private BluetoothGattCharacteristic security;

    private void addSecurityService(ShadowBluetoothGatt shadowGatt) {
        BluetoothGattService service = new BluetoothGattService(SECURITY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        security = new BluetoothGattCharacteristic(SECURITY_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        security.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(security);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(security);
    }

    /** Collects a frame written to the security characteristic and notifies its answer there. */
    private void receiveSecurity(byte[] chunk) {
        if (chunk == null) return;
        byte[] frame;
        synchronized (this) {
            securityPending.write(chunk, 0, chunk.length);
            if (!model.isComplete(securityPending.toByteArray())) return;
            frame = securityPending.toByteArray();
            securityPending.reset();
        }
        byte[] answer = model.answerSecurity(frame);
        for (int at = 0; at < answer.length; at += NOTIFY_SIZE) {
            security.setValue(Arrays.copyOfRange(answer, at, Math.min(answer.length, at + NOTIFY_SIZE)));
            app.onCharacteristicChanged(gatt, security);
        }
    }
}
