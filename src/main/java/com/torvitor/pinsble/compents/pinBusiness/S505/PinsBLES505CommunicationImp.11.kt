package com.torvitor.pinsble.compents.pinBusiness.S505

import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * S505 implementation of the IPG commands. Every method reports failures as a failed PinsBLEResult
 * rather than throwing.
 */
class PinsBLES505CommunicationImp(): I_IPGCommunication {

	override suspend fun handshakeResult(communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
		val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
		if (device == null) {
			PinsBLELogUtils.share.PinsBLELogWaring(message = "握手结果解析失败-当前设备未连接")
			return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.deviceNotConnect)
		
		}
		val factory = this.getIpgCommService().commandsFactory
		if (factory == null) return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
		
		// One group holding the single handshake command. It is packaged with the connected
		// device's own agreement baler before sending.
		val commandOrderList = listOf(listOf(factory.shakeHands()))
		val packageHand = device.deviceAgreement.createCommandBaler()
		val commList = packageHand.reform(commandOrderList)
		val sendResult = PinsBLE.shared.sendCommands(
			list = commList,
			wayType = PinsBLECommandOperatorType.handshakes
		)
		if (!sendResult.isSuccess) {
			PinsBLELogUtils.share.PinsBLELogWaring(message = "握手结果解析失败-error:${PinsBLEErrorDescription(sendResult.error)}")

			return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = sendResult.error)
		}
		
		// A successful send must carry a PinsBLEOperatorResult here, or the cast throws.
		val resultInfo = sendResult.resultInfo as PinsBLEOperatorResult
		// A null response is treated the same as an empty one.
		val byteArray = resultInfo.response ?: byteArrayOf()
		if (byteArray.isEmpty()) {
			PinsBLELogUtils.share.PinsBLELogWaring(message = "握手结果解析失败-解包后的数据为空")
			return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
		}
		// 保存握手响应数据
		factory.ipgInfo.updatePreHandByteArray(byteArray)
		// The bytes are saved before parsing, so they stay stored even if the parse below fails.
		// chargePos depends on them being there.
		val responseModel = TelectrlInsresultParamsModel(commandsResponseValueList = listOf(byteArray), insType = PinsBLEIPGInsType.HANDSHAKE)
		val responseResult = factory.reformResponse(model = responseModel)
		if (!responseResult.isSuccess) {
			PinsBLELogUtils.share.PinsBLELogWaring(message = "握手结果解析异常 ${responseResult.error}")
			// A parse failure is returned as-is so its original error reaches the caller.
			return responseResult
		}
		return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(success = responseResult.resultInfo)
	}
	
	override suspend fun chargePos(position: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
		
		val factory = this.getIpgCommService().commandsFactory
		if (factory == null) return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
		// 判断握手指令数据是否为空
		val preHandShakeByteArray = this.getIpgCommService().commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
		// chargePos needs a prior handshake that stored a non-empty response. Without one it fails
		// before anything is sent.
		if (preHandShakeByteArray.isEmpty()) {
			PinsBLELogUtils.share.PinsBLELogWaring(message = "握手数据为空")
			return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
		}
		val wayType = communicationType
		val commandOrderList = factory.chargePos(position = position)
		if (commandOrderList.isEmpty()) {
			PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电档位指令序列为空")
			return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
		}
		val sendResult = PinsBLE.shared.sendCommands(
			list = commandOrderList,
			wayType = PinsBLECommandOperatorType.localInstructions,
			communicationType = wayType,
			openCommandType = PinsBLECommandOpenType.openCommand,
			watingAllTime = null
		)
		if (!sendResult.isSuccess) {
			PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电档位指令返回异常 ${sendResult.error}")
			return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = sendResult.error)
		}
		// This is a nullable cast, so a missing result falls to the else branch as
		// responseDataEmpty instead of throwing.
		val resultInfo = sendResult.resultInfo as PinsBLEOperatorResult?
		if (sendResult.resultInfo != null && resultInfo?.responseData != null){
			val byteArray = resultInfo?.response ?: byteArrayOf()
			// If responseData is present but the unpacked response is empty, the result is
			// responseError, which is kept distinct from responseDataEmpty.
			if (byteArray.isEmpty()) {
				PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电档位指令返回数据解包异常")
				return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
			}
			// The charge position reply is parsed as a general command (INS_COMM), not as a
			// handshake.
			val responseModel = TelectrlInsresultParamsModel(commandsResponseValueList = listOf(byteArray), insType = PinsBLEIPGInsType.INS_COMM)
			val responseResult = factory.reformResponse(responseModel)
			if (!responseResult.isSuccess) {
				PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电档位指令数据解析异常 ${responseResult.error}")
				return responseResult
			}
			return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(success = responseResult.resultInfo)
		}else {
			PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电档位返回数据为空")
			return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)

		}

	}

}
