package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothGattDescriptor
import android.content.pm.PackageManager
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.PinsBLEConfig
import com.torvitor.pinsble.PinsBLENotifyCharacteristicConfig
import com.torvitor.pinsble.compents.pinBusiness.G108R.G108RParserInstructionParamsReformer
import com.torvitor.pinsble.compents.pinBusiness.PLSPatientInfoModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionProgramPatientParamsModel
import com.torvitor.pinsble.compents.pinBusiness.remoteParser.ParserFollowUpScene
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.G106RSCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.G131_2CommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.ParserHandleType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLEconnection.central.PinsBLEConnectionManager
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLESemaphoreError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.I_ParserServerHandle
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest.startCheck
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.remoteProgram.sendRemoteParam
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformerKey
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBLEUtils
import com.torvitor.pinsble.utils.PinsBleTimer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
        // the controller that an earlier test left connected; a new process has none
        PinsBLE.shared.patientProgrammer = null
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
        PinsBLE.shared.ipgCommService.parserHandle = null
        PinsBLE.shared.parserHandleType = ParserHandleType.local
    }

    /** Runs [block] while the stand-in advertises every 100 ms, as a powered controller does. */
    private fun <T> advertising(block: () -> T): T = repeating({ standIn.advertise(); Thread.sleep(100) }, block)

    /**
     * Runs [block] as on a busy machine: the library's timer lock is taken 50 ms at a time, so the
     * app's thread, which takes it once it has written a command and started the answer's poll, is
     * held up before it waits while the timer thread reads the answer.
     */
    private fun <T> busy(block: () -> T): T =
        repeating({ synchronized(PinsBleTimer.shared) { Thread.sleep(50) }; Thread.sleep(1) }, block)

    /** Runs [block] while another thread repeats [step]. */
    private fun <T> repeating(step: () -> Unit, block: () -> T): T {
        val on = AtomicBoolean(true)
        val other = thread(isDaemon = true) { while (on.get()) step() }
        try { return block() } finally { on.set(false); other.join() }
    }

    /** Scans until the stand-in's advertisement shows up, as the bind screen does. */
    private fun scanController(): PinsBLEDevice {
        val found = CopyOnWriteArrayList<PinsBLEDevice>()
        runBlocking { PinsBLE.shared.scanDevices(5000L) { list, _ -> found.addAll(list) } }
        repeat(50) {
            if (found.none { it.deviceId == standIn.address }) { standIn.advertise(); Thread.sleep(100) }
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

    /** The 0x8D answer (no program left for a new group) carries its own error code, not the unknown answer code's. */
    @Test
    fun answerCode0x8DIsToldApartFromAnUnknownCode() {
        connectController()
        model.failNextAnswers(0x8D, 100)
        val error = await { PinsBLE.shared.patientProgrammerVolumeSetting(4, it) }.second
        assertEquals(PinsBLECommandError.answerBackCode0x8D, error)
        assertNotEquals(PinsBLECommandError.answerBackCodeUnknown.errorCode.first, error!!.errorCode.first)
    }

    /** Switching the controller's notifications off writes the disable value to the characteristic's 0x2902 descriptor. */
    @Test
    fun notificationsSwitchedOffWriteTheDisableValue() {
        connectController()
        val controller = PinsBLE.shared.patientProgrammer!!
        val off = PinsBLENotifyCharacteristicConfig(false, PinsBleDeviceStandIn.SERVICE.toString(), PinsBleDeviceStandIn.NOTIFY.toString())
        assertTrue(runBlocking { controller.notifyBLECharacteristicValueChange(off) }.isSuccess)
        val cccd = controller.bluetoothGatt!!.getService(PinsBleDeviceStandIn.SERVICE)
            .getCharacteristic(PinsBleDeviceStandIn.NOTIFY).getDescriptor(PinsBLEConfig.CLIENT_CHARACTERISTIC_CONFIG)
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, cccd.value)
    }

    /** Notifications asked on a characteristic that has no 0x2902 descriptor (the write one) fail, without a crash. */
    @Test
    fun notificationsOnACharacteristicWithoutItsDescriptorFail() {
        connectController()
        val on = PinsBLENotifyCharacteristicConfig(true, PinsBleDeviceStandIn.SERVICE.toString(), PinsBleDeviceStandIn.WRITE.toString())
        assertFalse(runBlocking { PinsBLE.shared.patientProgrammer!!.notifyBLECharacteristicValueChange(on) }.isSuccess)
    }

    /** Cancelling the task hands an operation that waits for its answer the empty result. */
    @Test
    fun cancelledTaskHandsTheWaitingOperationTheEmptyResult() {
        val started = CountDownLatch(1)
        var answer: PinsBLEResult<Any?, PinsBLEError>? = null
        val waiter = thread { answer = runBlocking {
            BLESemaphoreBlockingManager.shared.syncAddOperation<PinsBLEResult<Any?, PinsBLEError>>("test", "cancel") { started.countDown() }
        } }
        assertTrue(started.await(5, TimeUnit.SECONDS))
        PinsBLE.shared.cancelTask()
        waiter.join(5000)
        assertEquals(PinsBLESemaphoreError.emptyResult, answer?.error)
    }

    /** After a cancelled task, an operation scheduled later on the blocking manager still runs. */
    @Test
    fun operationScheduledAfterACancelledTaskRuns() {
        PinsBLE.shared.cancelTask()
        val ran = CountDownLatch(1)
        val manager = BLESemaphoreBlockingManager.shared
        manager.addOperationAsyncAfter("test", "later", 0) { ran.countDown() }
        // the operation then waits on the main thread for its answer, which another thread gives
        repeating({ Thread.sleep(50); manager.setResult(true, "test", "later") }) { shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(0, ran.count)
    }

    /** An operation scheduled after a delay hands its caller, on a worker thread, the answer that comes for it. */
    @Test
    fun delayedOperationHandsItsCallerTheAnswer() {
        val manager = BLESemaphoreBlockingManager.shared
        var answer: String? = null
        // the device answers from its own thread once the operation has sent its command
        val caller = thread { answer = manager.syncAddOperationAfter<String>("test", "after", 100) {
            thread { Thread.sleep(100); manager.setResult("answer", "test", "after") } } }
        // the operation runs on the main thread once its delay has passed
        repeat(100) { if (caller.isAlive) { shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS); caller.join(50) } }
        assertEquals("answer", answer)
    }

    /** An operation scheduled after a delay goes on when the device answers before it waits. */
    @Test
    fun delayedOperationAnsweredBeforeItWaitsGoesOn() {
        val manager = BLESemaphoreBlockingManager.shared
        manager.addOperationAsyncAfter("test", "early", 100) { manager.setResult(true, "test", "early") }
        // the wait on the main thread is bounded: after 5 s a late answer ends it
        val done = CountDownLatch(1)
        thread(isDaemon = true) { if (!done.await(5, TimeUnit.SECONDS)) manager.setResult(false, "test", "early") }
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS)
        done.countDown()
        assertEquals(true, manager.getTargetResult("test", "early"))
    }

    /**
     * One instruction group as the doctor's side hands it to the app's remote programming:
     * [content] closed by its CRC16, answered by [answerLength] bytes.
     */
    private fun instruction(answerLength: Int, vararg content: Int, bale: Boolean = false): String {
        val frame = ByteArray(content.size + 2) { if (it < content.size) content[it].toByte() else 0 }
        PinsBLEUtils.generateCRC(frame, content.size)
        val bytes = frame.map { it.toInt() and 0xFF }
        // for an OK300 controller the group's ins_array is the whole bale closed by its CRC16, as the parser packs it
        val array = if (!bale) bytes else PinsBLEAgreement.OK300.createCommandBaler()
            .reform(listOf(listOf(PinsBLECommand(PinsBLECommandType.paserSevice, value = frame, responseLength = answerLength))))
            .single().value!!.let { b -> b.copyOf(b.size + 2).also { PinsBLEUtils.generateCRC(it, b.size) } }
            .map { it.toInt() and 0xFF }
        val body = mapOf("index" to 1, "length" to frame.size, "recv_length" to answerLength, "recv_timeout" to 5,
            "retry_cnt" to 1, "restart_cnt" to 0, "delay" to 0, "crc_check" to 1, "ins_content" to bytes, "res" to 0)
        return JSON.toJSONString(listOf(mapOf("ins_head" to 0, "ins_length" to frame.size, "ins_sequence_cnt" to 1,
            "ins_total_timeout" to 5, "ins_crc" to 0, "ins_array" to array, "ins_recv_length" to answerLength,
            "ins_delay" to 0, "ins_body" to listOf(body))))
    }

    /** One command of a remote programming session, as the app's command runner passes it on. */
    private fun remote(commandType: String, model: Int, parameter: String = "") = advertising {
        runBlocking {
            PinsBLE.shared.sendRemoteParam(JSON.toJSONString(mapOf("Commandtype" to commandType, "Model" to model,
                "Parameter" to parameter)), PinsBLECommandType.telemetry)
        }
    }

    /** Connects the controller and opens the session with the handshake through it (Model 1: PPM). */
    private fun remoteSession() {
        val bound = connectController()
        PinsBLE.shared.saveBindDevice(bound.deviceId, bound.type, bound.sn, bound.originName)
        val handshake = remote("HandShake", 1)
        assertTrue("handshake: ${handshake.error}", handshake.isSuccess)
    }

    /** A programming instruction of the session switches the implant's stimulation on. */
    @Test
    fun remoteInstructionSwitchesStimulationOn() {
        remoteSession()
        assertFalse(model.stimulationOn)
        val on = remote("OnOffSti", model.ipgTypeCode, instruction(3, 'E'.code, 1))
        assertTrue("switch: ${on.error}", on.isSuccess)
        assertTrue(model.stimulationOn)
    }

    /** Through a controller that speaks OK300, the instruction goes out in its bale and switches stimulation on. */
    @Test
    fun remoteInstructionReachesTheImplantThroughAnOK300Controller() {
        model.agreement = PinsDeviceModel.Agreement.OK300
        remoteSession()
        assertEquals(PinsBLEAgreement.OK300, PinsBLE.shared.patientProgrammer?.deviceAgreement)
        assertFalse(model.stimulationOn)
        val on = remote("OnOffSti", model.ipgTypeCode, instruction(3, 'E'.code, 1, bale = true))
        assertTrue("switch: ${on.error}", on.isSuccess)
        assertTrue(model.stimulationOn)
    }

    /** An implant answer with a wrong answer code fails a remote instruction (a read of the implant). */
    @Test
    fun remoteInstructionWithWrongAnswerCodeFails() {
        remoteSession()
        model.failNextAnswers(0x89, 100)
        val read = remote("Telemetry", model.ipgTypeCode, instruction(5, 'L'.code))
        assertFalse(read.isSuccess)
        assertNotNull(read.error)
        assertEquals('L'.code, model.received.last()[0].toInt())
    }

    /** What the parser was asked to report, and the instruction types it was asked for. */
    private val reported = CopyOnWriteArrayList<Map<String, Any?>>()
    private val asked = CopyOnWriteArrayList<PinsBLEIPGInsType>()
    /** What the parser answers a self-check's report. */
    private var diagnosisAnswer: Map<String, Any> = mapOf("result_code" to 200)

    /**
     * The parser service's part, as a caller hands it to the library (ipgCommService.parserHandle):
     * it packages a read of the implant as the battery check and keeps what it is asked to report.
     */
    private val parser = object : I_ParserServerHandle {
        override suspend fun callParserInstruction(args: ParserServiceParams) = PinsBLEResult<Map<String, Any>, PinsBLEError>()
            .success(mapOf("result_code" to 200, "instruction_body" to instruction(5, 'L'.code))).also { asked.add(args.cmdType) }

        override suspend fun callParserInsresulit(args: ParserServiceParams): PinsBLEResult<Map<String, Any>, PinsBLEError> {
            reported.add(args.args)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(if (args.cmdType == PinsBLEIPGInsType.IPG_DIAGNOSIS) diagnosisAnswer else mapOf("result_code" to 200))
        }
    }

    /**
     * The implant's self-check as the remote check screen starts it, with the local parser: the
     * implant answers the packaged read, and its answer goes to the parser's report and back; also
     * on a busy machine, where the controller's answers are read before the app's thread waits.
     */
    @Test
    fun selfCheckReadsTheImplantThroughTheParser() {
        model.ipgTypeCode = 45
        model.ipgBattery = 58
        bindWithLocalParser()
        val done = CountDownLatch(1)
        var answer: Triple<PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?>? = null
        advertising { busy {
            PinsBLE.shared.ipgSelfDiagnosis(PatientProgrammerCommuType.PPMBLE, PinsBLECommandType.telemetry, null, null,
                ParserFollowUpScene.ipgSelfCheck()) { info, result, error ->
                answer = Triple(info, result, error)
                done.countDown()
            }
            assertTrue("no completion", done.await(60, TimeUnit.SECONDS))
        } }
        val (info, result, error) = answer!!
        assertNull(error)
        assertEquals(PinsBLEDeviceType.G101C, info!!.ipgType)
        assertEquals('L'.code, model.received.last()[0].toInt())
        val rawdata = reported.single()["rawdata"] as ByteArray
        assertEquals(58, rawdata[1].toInt())
        assertEquals(45, result!!["tele_model"])
        assertEquals(JsonTools.toString(rawdata), result["tele_result"])
    }

    /** The controller connected and bound as the app binds it, the local [parser] handed to the library. */
    private fun bindWithLocalParser() {
        val bound = connectController()
        PinsBLE.shared.saveBindDevice(bound.deviceId, bound.type, bound.sn, bound.originName)
        PinsBLE.shared.parserHandleType = ParserHandleType.local
        PinsBLE.shared.ipgCommService.parserHandle = parser
    }

    /**
     * A G108R's self-check whose report asks for a next instruction: the instruction runs on the
     * implant, and its type and the implant's answer go back to the parser.
     */
    @Test
    fun selfCheckRunsTheNextInstructionTheReportAsksFor() {
        bindWithLocalParser()
        PinsBLE.shared.parserHandleType = ParserHandleType.remote
        diagnosisAnswer = mapOf("result_code" to 200, "result_body" to "[{\"level\":1}]",
            "next" to mapOf("CmdType" to "OnOffSti", "instruction_body" to instruction(3, 'E'.code, 1)))
        val done = CountDownLatch(1)
        var error: PinsBLEError? = null
        advertising {
            PinsBLE.shared.ipgSelfDiagnosis(PatientProgrammerCommuType.PPM, PinsBLECommandType.telemetry, null, null,
                ParserFollowUpScene.ipgSelfCheck()) { _, _, e -> error = e; done.countDown() }
            assertTrue("no completion", done.await(60, TimeUnit.SECONDS))
        }
        assertNull(error)
        assertTrue(model.stimulationOn)
        assertEquals("OnOffSti", reported.last()["CmdType"])
        assertNotNull(reported.last()["ResultString"])
    }

    /** Setting the patient's information asks the parser for the patient-information instruction. */
    @Test
    fun patientInfoSetAsksTheParserForThePatientInfoInstruction() {
        model.ipgTypeCode = 45
        bindWithLocalParser()
        val done = CountDownLatch(1)
        advertising {
            val first = runBlocking { PinsBLE.shared.connect(setOf(PinsBLEConnectOption.FIRST_TELEMETRY),
                PinsBLECommandOperatorType.parserServiceInstructions, PatientProgrammerCommuType.PPMBLE, 20000L) }
            assertTrue("telemetry: ${first.error}", first.isSuccess)
            PinsBLE.shared.patientInfoSet(PLSPatientInfoModel(), PatientProgrammerCommuType.PPMBLE) { _, _, _ -> done.countDown() }
            assertTrue("no completion", done.await(60, TimeUnit.SECONDS))
        }
        assertEquals(PinsBLEIPGInsType.PATIENT_SET, asked.last())
    }

    /**
     * A change of the frequency (group 1, program L1-P1) is written into the nested origin of the
     * parse data that the G108R's programming instruction hands the parser.
     */
    @Test
    fun programmingInstructionCarriesTheChangedNestedOrigin() {
        val parseData = """{"groups":{"parser":{"G1":{"proms":{"parser":{"L1-P1":{"freq":{"origin":100}}}}}}}}"""
        val params = ParserServiceInstructionProgramPatientParamsModel().apply {
            handshakeResult = ByteArray(20)
            promsType = 2
            data = 130
            parserServiceTeleproData = JSON.parseObject(parseData)
        }
        val instruction = runBlocking { G108RParserInstructionParamsReformer().programPatientBasicParamsReformer(params) }
        assertTrue("reform: ${instruction.error}", instruction.isSuccess)
        assertEquals(JSON.parseObject(parseData.replace("100", "130")),
            JSON.parseObject(instruction.resultInfo!![PinsBLEIPGResReformerKey.extendArgs.rawValue] as String))
    }

    /** The implant's serial from the confirm handshake, whose layout is shifted by one byte (type at 2, serial at 4..6). */
    @Test
    fun confirmHandshakeGivesTheImplantSerial() {
        PinsBLE.shared.bluetoothIpg = null
        val pre = ByteArray(20).also { it[1] = 36 }
        val confirm = ByteArray(25).also { it[2] = 36; it[4] = 1; it[5] = 2 }
        val ipgInfo = PinsBLEIpgInfo().init(pre, confirm, true)!!
        assertEquals(PinsBLEDeviceType.G108R, ipgInfo.ipgType)
        assertEquals(PinsBLEDeviceType.G108R.serialString(1 + 2 * 256), ipgInfo.serial)
    }

    /** The device test's check on a G132 implant: its handshake and its patient-information request are answered. */
    @Test
    fun g132CheckReadsThePatientInformation() {
        model.ipgTypeCode = 10
        connectController()
        val factory = PinsBLE.shared.ipgCommService.commandsFactory
        PinsBLE.shared.ipgCommService.commandsFactory = G131_2CommandFactory(PinsBLEIpgInfo())
        val done = CountDownLatch(1)
        var check: PinsBLEResult<*, PinsBLEError>? = null
        thread(isDaemon = true) { check = runBlocking { PinsBLE.shared.startCheck() }; done.countDown() }
        try {
            advertising { assertTrue("no answer", done.await(30, TimeUnit.SECONDS)) }
        } finally {
            PinsBLE.shared.ipgCommService.commandsFactory = factory
        }
        assertTrue("check: ${check?.error}", check!!.isSuccess)
        assertEquals(0x30, model.received.last()[0].toInt())
    }

    /** A G106RS implant's random whose counter byte is 0xFF: the counter carries into its high byte. */
    @Test
    fun g106rsSecurityAnswerCountsTheRandomUnsigned() {
        val random = byteArrayOf(0, 0, 0x12, 0x34, 0xFF.toByte(), 0)
        val value = G106RSCommandFactory(PinsBLEIpgInfo()).securityAuthForIPGRandom(random, true).value!!
        val check = byteArrayOf(0x12, 0x34, 0, 1, value[2], value[3], 0, 0)
        PinsBLEUtils.generateCRC(check, check.size - 2)
        assertArrayEquals(check.copyOfRange(6, 8), value.copyOfRange(4, 6))
    }
}
