package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLEconnection.central.PinsBLEConnectionManager
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.device.PinsBleDeviceStandIn
import stubs.device.PinsDeviceModel
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/** The library's controller jobs against the device stand-in in stubs/. */
@RunWith(RobolectricTestRunner::class)
class PinsBLEControllerTest {
    private val model = PinsDeviceModel()
    private val standIn = PinsBleDeviceStandIn("AA:BB:CC:DD:EE:01", model)
    private val appType = PinsBLE.shared.appType

    @Before
    fun setUp() {
        val app: Application = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        standIn.install()
        PinsBLE.shared.application = app
        // an app type whose controllers sign in with the link password (no charger security exchange)
        PinsBLE.shared.appType = PinsBLEAppType.s507
        PinsBLEConnectionManager.instance.init(app)
    }

    @After
    fun tearDown() {
        // the controller is switched off, so the next test meets a fresh one
        standIn.dropLink()
        Thread.sleep(200)
        runBlocking { PinsBLE.shared.disconnectPatientProgrammer() }
        PinsBLE.shared.appType = appType
    }

    /** Runs [block] while the stand-in advertises every 100 ms, as a powered controller does. */
    private fun <T> advertising(block: () -> T): T {
        val on = AtomicBoolean(true)
        val radio = thread(isDaemon = true) { while (on.get()) { standIn.advertise(); Thread.sleep(100) } }
        try { return block() } finally { on.set(false); radio.join() }
    }

    /** Scans until the stand-in's advertisement shows up, as the bind screen does. */
    private fun scanController(): PinsBLEDevice {
        val found = CopyOnWriteArrayList<PinsBLEDevice>()
        runBlocking { PinsBLE.shared.scanDevices(5000L) { list, _ -> found.addAll(list) } }
        repeat(50) {
            if (found.isEmpty()) { standIn.advertise(); Thread.sleep(100) }
        }
        PinsBLE.shared.stopScan()
        return found.first { it.deviceId == standIn.address }
    }

    private fun connectController(): PinsBLEBindDevice {
        val bind = runBlocking { PinsBLE.shared.patientProgrammerBind(setOf(), scanController(), 20000L) }
        assertTrue("bind: ${bind.error}", bind.isSuccess)
        val connect = advertising { runBlocking { PinsBLE.shared.connectPatientProgrammer(setOf(), bind.resultInfo!!, 20000L, false) } }
        assertTrue("connect: ${connect.error}", connect.isSuccess)
        return bind.resultInfo!!
    }

    @Test
    fun scanBindAndConnectTheControllerWithItsPassword() {
        val device = scanController()
        assertEquals(PinsBLEDeviceType.R803, device.deviceType)
        assertEquals(model.controllerSerial, device.serialString)

        val bind = runBlocking { PinsBLE.shared.patientProgrammerBind(setOf(), device, 20000L) }
        assertTrue("bind: ${bind.error}", bind.isSuccess)
        assertEquals(standIn.address, bind.resultInfo?.deviceId)

        val connect = advertising {
            runBlocking { PinsBLE.shared.connectPatientProgrammer(setOf(), bind.resultInfo!!, 20000L, false) }
        }
        assertTrue("connect: ${connect.error}", connect.isSuccess)
        assertArrayEquals(PinsDeviceModel.PASSWORD, model.received.first())
        assertEquals(PinsBLEAgreement.OK200, PinsBLE.shared.patientProgrammer?.deviceAgreement)
    }

    /** First telemetry over the controller (PPM): handshake, the implant's model and serial, its protocol metadata. */
    @Test
    fun implantBehindTheControllerHandshakes() {
        val bound = connectController()
        PinsBLE.shared.saveBindDevice(bound.deviceId, bound.type, bound.sn, bound.originName)
        val connect = advertising {
            runBlocking {
                PinsBLE.shared.connect(setOf(PinsBLEConnectOption.FIRST_TELEMETRY), PinsBLECommandOperatorType.telemetry,
                    PatientProgrammerCommuType.PPM, 20000L)
            }
        }
        assertTrue("connect: ${connect.error}", connect.isSuccess)
        val ipgInfo = PinsBLE.shared.ipgCommService.commandsFactory!!.ipgInfo
        assertEquals(PinsBLEDeviceType.G108R, ipgInfo.ipgType)
        val hs = ipgInfo.handShakeResule
        assertEquals(model.ipgSerial, (hs[3].toInt() and 0xFF) or (hs[4].toInt() and 0xFF shl 8) or (hs[5].toInt() and 0xFF shl 16))
        assertEquals(0x20, model.received.first { it.size == 1 }[0].toInt())
        assertTrue(ipgInfo.protocolMetaInfo.isNotEmpty())
    }

    /** Runs one callback-style job of the library and waits for its completion. */
    private fun await(job: ((Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) -> Unit):
            Pair<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?> {
        val done = CountDownLatch(1)
        var answer: Pair<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?> = null to null
        job { map, error -> answer = map to error; done.countDown() }
        assertTrue("no completion", done.await(60, TimeUnit.SECONDS))
        return answer
    }

    @Test
    fun chargingStatusIsReadFromTheController() {
        connectController()
        model.chargeStatus = 2
        val (status, error) = await { PinsBLE.shared.obtainChargerChargingStatus(it) }
        assertNull(error)
        assertEquals(2, status!![PinsBLEPatientProgrammarResReformerKey.ipgChargeStatus]?.parser)
        assertEquals(model.chargeEfficiency, status[PinsBLEPatientProgrammarResReformerKey.ipgChargeEfficiency]?.parser)
        assertEquals(0x31, model.received.last()[0].toInt() and 0xFF)
    }

    @Test
    fun volumeSettingReachesTheController() {
        connectController()
        val (_, error) = await { PinsBLE.shared.patientProgrammerVolumeSetting(5, it) }
        assertNull(error)
        assertEquals(5, model.volume)
    }

    /** A wrong answer code, a broken CRC and a silent controller each end a command in an error. */
    @Test
    fun wrongAnswerCodeBadCrcAndSilenceFail() {
        connectController()
        model.failNextAnswers(0x89, 100)
        assertNotNull(await { PinsBLE.shared.patientProgrammerVolumeSetting(4, it) }.second)

        model.breakNextCrcs(100)
        assertNotNull(await { PinsBLE.shared.patientProgrammerVolumeSetting(4, it) }.second)

        model.stayQuiet(100)
        assertNotNull(await { PinsBLE.shared.patientProgrammerVolumeSetting(4, it) }.second)
    }
}
