/*
 * Stand-in for the Bluetooth of a G114-family implant, on Robolectric's Bluetooth shadows: NOT a
 * real device. Once the controller has opened it (EcgImplant.bluetoothSwitch), the app connects to
 * it under EcgImplant.address. It offers the pulser service (FF12: write FF01, notify FF02 with its
 * 0x2902 descriptor); each frame written to FF01 is answered on FF02 by EcgImplant.answer, and a
 * collection start then streams the collection's packets on FF02, one a notification, starting a
 * moment after the answer. Confirmations come over the radio a moment later, as a device does; a descriptor write's at once.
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

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class EcgImplantStandIn {

    public static final UUID SERVICE = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");

    /** Time from the start's answer to the first packet, and between two packets. */
    static final long FIRST_PACKET_MS = 200;
    static final long PACKET_MS = 1;

    public final EcgImplant implant;

    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ecg-implant-standin");
        t.setDaemon(true);
        return t;
    });
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private ScheduledFuture<?> flush;
    private ScheduledFuture<?> stream;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public EcgImplantStandIn(EcgImplant implant) {
        this.implant = implant;
    }

    /** Makes the implant reachable under its address. */
    public BluetoothDevice install() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(implant.address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName("G114");
        shadowDevice.setGattConnectionInterceptor(this::onNewGatt);
        return device;
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        gatt = newGatt;
        app = shadowGatt.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(PinsBleDeviceStandIn.CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        shadowGatt.setGattCallback(new Relay());
        radio.schedule(() -> app.onConnectionStateChange(newGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED),
                20, TimeUnit.MILLISECONDS);
    }

    private void receive(byte[] chunk) {
        if (chunk == null) return;
        synchronized (this) {
            pending.write(chunk, 0, chunk.length);
            if (flush != null) flush.cancel(false);
            if (PinsDeviceModel.crc16(pending.toByteArray(), pending.size()) != 0) {
                flush = radio.schedule(this::frameComplete, PinsBleDeviceStandIn.QUIET_MS, TimeUnit.MILLISECONDS);
                return;
            }
        }
        radio.execute(this::frameComplete);
    }

    private void frameComplete() {
        byte[] frame;
        synchronized (this) {
            frame = pending.toByteArray();
            pending.reset();
        }
        if (frame.length == 0) return;
        byte[] answer = implant.answer(frame);
        if (answer == null) return;
        send(answer);
        if ((frame[0] & 0xFF) == EcgImplant.START && answer[0] == (byte) PinsDeviceModel.OK) {
            startStream(implant.collection((frame[1] & 0xFF) | (frame[2] & 0xFF) << 8));
        }
    }

    private void send(byte[] value) {
        for (int at = 0; at < value.length; at += PinsBleDeviceStandIn.NOTIFY_SIZE) {
            notify.setValue(Arrays.copyOfRange(value, at, Math.min(value.length, at + PinsBleDeviceStandIn.NOTIFY_SIZE)));
            app.onCharacteristicChanged(gatt, notify);
        }
    }

    private void startStream(List<byte[]> packets) {
        int[] next = {0};
        stream = radio.scheduleAtFixedRate(() -> {
            if (next[0] >= packets.size() || Shadow.<ShadowBluetoothGatt>extract(gatt).isClosed()) {
                stream.cancel(false);
                return;
            }
            byte[] p = packets.get(next[0]++);
            implant.streamed.add(p);
            send(p);
        }, FIRST_PACKET_MS, PACKET_MS, TimeUnit.MILLISECONDS);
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
            // at once: the app's own waits for a subscription (SystemClock sleeps) take no time on the host
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            if (WRITE.equals(c.getUuid())) receive(c.getValue());
        }
    }
}
