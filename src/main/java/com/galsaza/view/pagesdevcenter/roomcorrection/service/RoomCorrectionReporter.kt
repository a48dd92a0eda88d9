/*
 * Builds one room-correction statistics record and sends it at once through StatisticManager.
 * reportResult copies the detection figures into FftData and lists every audio input device as
 * well as the preferred ones. It puts these into a map together with the result code, the device
 * uuid, and the calibration name and task id from RoomCorrectionState. reportSucceeded is a
 * shortcut that reports with no measured figures, setting only detect_number to SUCCEED.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection.service

import android.os.Build
import com.zentalia.statisticslibrary.StatisticManager
import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioInputDeviceManager
import com.galsaza.view.pagesdevcenter.roomcorrection.model.DetectData
import com.galsaza.view.pagesdevcenter.roomcorrection.model.FftData
import com.galsaza.view.pagesdevcenter.roomcorrection.model.InputData
import com.galsaza.view.pagesdevcenter.roomcorrection.type.FftType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.MeasureType
import com.galsaza.view.pagesdevcenter.roomcorrection.type.RCResultType

object RoomCorrectionReporter {

    /**
     * errorMessage defaults to an empty string and is sent unchanged under uploadError.
     */
    fun reportResult(
        uuid: String?,
        type: RCResultType,
        data: DetectData?,//测试数据
        measureType: MeasureType?,
        errorMessage: String? = ""
    ) {
        val calibrationName: String? = RoomCorrectionState.calibrationName//校准 file 名字
        val taskId: String? = RoomCorrectionState.selectedFilePath//taskId
        // Built even when data is null, in which case every field is null.
        val fftData = FftData().apply {
            fftType = data?.detect_number
            dur_time = data?.dur_time
            end_time = data?.end_time
            average_db = data?.average_db
            start_time = data?.start_time
            wave_dur_time = data?.wave_dur_time
            detect_clip = data?.detect_clip
            average_snr = data?.average_snr
        }


        val availableInputs: MutableList<InputData> = mutableListOf()
        // The !! throws if the manager returns null, so reporting fails rather than sending an
        // empty list.
        val allInputs = AudioInputDeviceManager.getInstance().getInputDevices()!!
        allInputs.forEach {
            val inputData = InputData()
            inputData.portName = it.productName.toString()//端口名称
            inputData.portType = AudioInputDeviceManager.getInstance().portTypeName(it.type)       //输入端口类型
            // The device address is read only on API 28 and above; on older versions selected
            // stays unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                inputData.selected = it.address
            }
            availableInputs.add(inputData)
        }

        val inputs: MutableList<InputData> = mutableListOf()
        // Preferred devices are optional; when there are none, inputs is sent as an empty list.
        if (AudioInputDeviceManager.getInstance().preferredDevices() != null) {
            AudioInputDeviceManager.getInstance().preferredDevices()!!.forEach {
                val inputData = InputData()
                inputData.portName = it.productName.toString()//端口名称
                inputData.portType = AudioInputDeviceManager.getInstance().portTypeName(it.type)       //输入端口类型
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    inputData.selected = it.address
                }
                inputs.add(inputData)
            }
        }


        val hashMap: HashMap<String,Any?> = HashMap()

        // The fft key depends on measureType. Null or STEREO_FIRST uses fft, LEFT_MEASURE uses
        // fft_left and RIGHT_MEASURE uses fft_right; any other value sends no fft entry.
        if (measureType == null || measureType == MeasureType.STEREO_FIRST) {
            hashMap["fft"] = fftData
        }
        if (measureType == MeasureType.LEFT_MEASURE) {
            hashMap["fft_left"] = fftData
        }
        if (measureType == MeasureType.RIGHT_MEASURE) {
            hashMap["fft_right"] = fftData
        }
        hashMap["availableInputs"] = availableInputs
        hashMap["uploadError"] = errorMessage
        hashMap["inputs"] = inputs
        hashMap["parsedPath"] = calibrationName
        hashMap["taskId"] = taskId
        hashMap["type"] = type.code
        hashMap["uuid"] = uuid

        // Sent immediately at INFO level under the RoomCorrection tag.
        StatisticManager.getInstance()
            .ReportRecord_now("INFO",
                "RoomCorrection",
                hashMap)
    }

    /**
     * Passes a null measureType, so the data goes under the fft key. Only detect_number is set,
     * and the result type comes from the caller, so it can be PLAY_ERROR as well.
     */
    fun reportSucceeded(uuidName: String?, type: RCResultType, errorMessage: String? = "") {
        val data = DetectData()
        data.detect_number = FftType.SUCCEED.code
        reportResult(uuidName, type, data, null, errorMessage)
    }

}
