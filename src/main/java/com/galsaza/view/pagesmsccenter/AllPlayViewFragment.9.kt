package com.galsaza.view.pagesmsccenter

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.cpiz.android.bubbleview.BubbleTextView
import com.zentalia.baseui.LoadingBaseFragment
import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceInfoExt
import com.galsaza.model.DeviceItem
import com.galsaza.model.DlnaPlayerStatus
import com.galsaza.model.newiheartradio.model.JalsaLinAlbumInfo
import com.galsaza.service.delayvolume.DelayedTimer
import com.galsaza.utils.TouchUtils
import app.elmetec.ElmeTecService
import tidal.TidalHelper
import config.AppConfig
import config.ThemeColors
import v4.AppContext
import logging.Logger2
import app.resources3.ResourceUtils
import palette.ColorPalette
import threading.ThreadUtils2
import `is`.SourceTypeUtils
import java.util.Observer

class AllPlayViewFragment : LoadingBaseFragment(), Observer {

    private var shadowPercentView: ImageView? = null
    private var albumArtView2: ImageView? = null
    private var albumArtView3: ImageView? = null
    private var atmosModeView: ImageView? = null
    private var artistView: TextView? = null
    private var titleView: TextView? = null
    private var artistText: TextView? = null
    private var qualityText: TextView? = null
    private var controlsLayout: LinearLayout? = null
    private var rootView: View? = null
    private var controlPanel: RelativeLayout? = null
    private var currentTimeText: TextView? = null
    private var bottomText: TextView? = null
    private var infoText: TextView? = null
    private var progressBar: SeekBar? = null
    private var volumeSeekBar: SeekBar? = null
    private var dividerView: View? = null
    private var bubbleTextView: BubbleTextView? = null
    private var favoriteIcon: ImageView? = null

    private var uiHandler2: Handler? = null
    private var isFirstLoad = false
    private var currentTrackName: String? = null
    private var lastPlayStatus: String? = null
    private var lastDeviceUuid: String? = null
    private val progressTimer = DelayedTimer()

    companion object {
        fun getBitmap(): Bitmap? = getSharedBitmap()

        private fun applyPalette(view: AllPlayViewFragment, palette: ColorPalette?) {
            val primary = palette?.primarySample()
            val secondary = palette?.secondarySample()
            val tertiary = palette?.tertiarySample()
            val fourth = palette?.fourthSample()
            val color = when {
                primary != null -> primary.color()
                secondary != null -> secondary.color()
                tertiary != null -> tertiary.color()
                fourth != null -> fourth.color()
                else -> -1
            }
            if (view.albumArtView2?.visibility != View.VISIBLE) {
                view.albumArtView2?.visibility = View.VISIBLE
            }
            if (view.shadowPercentView?.visibility != View.VISIBLE) {
                view.shadowPercentView?.visibility = View.VISIBLE
            }
            Logger2.e("", "$color vshadow?.visibility=" + view.albumArtView2?.visibility)
            if (color != -1) {
                view.albumArtView2?.setBackgroundColor(color)
            } else {
                view.albumArtView2?.setBackgroundColor(ThemeColors.hintTextColor)
            }
            view.shadowPercentView?.setImageResource(R.drawable.play_vew_shadow_percent)
        }

        fun forwardTrackingState(view: AllPlayViewFragment, isTracking: Boolean) {
            view.setVisibleFlag(isTracking)
        }

        fun updateCurrentTimeWithTick(view: AllPlayViewFragment, timeSec: Long) {
            view.addToFavorites(timeSec)
        }

        fun getBackgroundView(view: AllPlayViewFragment): View? = view.rootView

        fun getTrackKey(view: AllPlayViewFragment): String? = view.lastDeviceUuid
    }

    private fun updateQualityInfo(deviceInfo: DeviceInfoExt?) {
        var bitrate = deviceInfo?.albumInfo?.bitrate_s
        var format = deviceInfo?.albumInfo?.format_s
        var sampleRate = deviceInfo?.albumInfo?.rate_hz

        var rateNum = 0L
        if ("0" == bitrate) bitrate = ""
        if ("0" == format) format = ""
        if ("0" == sampleRate) sampleRate = ""
        if (!TextUtils.isEmpty(format)) {
            if (format?.contains("32") == true) format = "24"
            format = "$format-bit/"
        }
        if (!TextUtils.isEmpty(sampleRate)) {
            rateNum = try {
                sampleRate!!.toLong()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                0L
            }
            if (rateNum > 1000L) {
                var rateStr = ((rateNum / 1000.0).toString())
                if (rateStr.endsWith(".0")) {
                    rateStr = rateStr.replace(".0".toRegex(), "")
                }
                sampleRate = "$rateStr"
            }
        }
        val fullText = if (!TextUtils.isEmpty(bitrate) && !TextUtils.isEmpty(format) && !TextUtils.isEmpty(sampleRate)) {
            "$bitrate$format$sampleRate"
        } else {
            "$format$sampleRate"
        }
        currentTrackName = fullText
        if (artistView != null) {
            if (TextUtils.isEmpty(currentTrackName) || "CAST".equals(deviceInfo?.dlnaPlayMedium, true)) {
                // cast 不显示质量信息
                if (controlPanel != null) {
                    controlPanel?.visibility = View.GONE
                    artistView?.visibility = View.GONE
                }
            } else {
                artistView?.text = currentTrackName
                if (controlPanel != null) {
                    controlPanel?.visibility = View.VISIBLE
                    artistView?.visibility = View.VISIBLE
                }
            }
        }
        if (isAuxSource()) {
            artistView?.background = ResourceUtils.getDrawableByName("bg_quality")
        } else {
            artistView?.background = null
        }
    }

    private fun applySourceControls(deviceInfo: DeviceInfoExt?) {
        if (deviceInfo == null) return
        val source = deviceInfo.dlnaTrackSource
        if (StringUtils.isBlank(source)) return
        if (source!!.contains("Douban")) {
            setControlsEnabled(booleanArrayOf(true, true, false, false, true, true))
        } else if (source.contains("Pandora")) {
            setControlsEnabled(booleanArrayOf(false, true, false, false, true, true))
        } else if (source.contains("TuneIn")) {
            setControlsEnabled(booleanArrayOf(true, true, false, false, true, false))
        } else if (source.contains("bralaVio")) {
            if (AppConfig.radioExtraControlEnabled) {
                setControlsEnabled(booleanArrayOf(true, false, true, false, true, false))
            } else {
                setControlsEnabled(booleanArrayOf(true, false, false, false, true, false))
            }
        } else if (deviceInfo.isRadioParadise()) {
            if (AppConfig.radioExtraControlEnabled) {
                setControlsEnabled(booleanArrayOf(false, false, true, false, true, false))
            } else {
                setControlsEnabled(booleanArrayOf(false, false, false, false, true, false))
            }
        } else if (source.contains("jalsaLin")) {
            setControlsEnabled(booleanArrayOf(false, false, false, false, true, false))
            if (deviceInfo.albumInfo is JalsaLinAlbumInfo) {
                val liveInfo = deviceInfo.albumInfo as JalsaLinAlbumInfo
                if (liveInfo.stationType.uppercase() == "LIVE") {
                    favoriteIcon?.isEnabled = liveInfo.skiplimit != 3
                } else {
                    favoriteIcon?.isEnabled = false
                }
            }
        } else if (source.equals("RadioNet", true)) {
            setControlsEnabled(booleanArrayOf(false, true, false, false, true, false))
        } else if (source.contains("Qingtingfm")) {
            setControlsEnabled(booleanArrayOf(false, true, false, false, true, false))
        } else if (SourceTypeUtils.isFullControlSource(source)) {
            setControlsEnabled(booleanArrayOf(false, true, true, true, true, true))
        } else if (source.contains("Ximalaya")) {
            setControlsEnabled(booleanArrayOf(false, true, false, false, true, false))
        } else if (source.contains("CustomRadio")) {
            setControlsEnabled(booleanArrayOf(false, false, false, false, true, false))
        } else if (source.contains("ElmeTec")) {
            var prevEnabled = true
            var nextEnabled = true
            if (deviceInfo.albumInfo != null && deviceInfo.albumInfo.behavior != null) {
                prevEnabled = if (deviceInfo.albumInfo.behavior.prev != null) {
                    deviceInfo.albumInfo.behavior.prev.enabled
                } else {
                    true
                }
                nextEnabled = if (deviceInfo.albumInfo.behavior.next != null) {
                    deviceInfo.albumInfo.behavior.next.enabled
                } else {
                    true
                }
            }
            if (!ElmeTecService.isNewStreamVersion(WAApplication.instance.currentDevice)) {
                nextEnabled = false
                prevEnabled = nextEnabled
            }
            setControlsEnabled(booleanArrayOf(false, false, false, prevEnabled, true, nextEnabled))
        } else if (deviceInfo.isZentaliaRadioPlay()) {
            setControlsEnabled(booleanArrayOf(false, false, false, false, true, false))
        }
    }

    private fun savePreference(key: String, value: String) {
        if (activity != null) {
            val preferences: SharedPreferences = requireActivity().getSharedPreferences("PrimeMusicConfig", 0)
            val editor = preferences.edit()
            editor.putString(key, value)
            editor.apply()
        }
    }

    private fun updateRemainingTime(elapsedTime: Long) {
        if (getCurrentDeviceInfo() == null) return
        val totalTime = getCurrentDeviceInfo()?.dlnaTotalTime
        if (totalTime != null) {
            if (totalTime == 0L) {
                infoText?.text = "00:00"
            } else {
                val totalTimeTick: Long = totalTime - elapsedTime
                infoText?.text = "-" + DlnaPlayerStatus.getTimeTick(totalTimeTick)
            }
        }
    }

    private fun tintProgressBar() {
        val progressDrawable = (progressBar?.progressDrawable as? LayerDrawable)
        progressDrawable?.findDrawableByLayerId(android.R.id.background)?.setTint(ResourceUtils.colorWithAlpha(0.2f, ThemeColors.titleTextColor))
        progressDrawable?.findDrawableByLayerId(android.R.id.secondaryProgress)?.setTint(ResourceUtils.colorWithAlpha(0.2f, ThemeColors.titleTextColor))
        progressDrawable?.findDrawableByLayerId(android.R.id.progress)?.setTint(ThemeColors.titleTextColor)
        TouchUtils.expandTouchArea(progressBar)
    }

    private fun updateQualityLabel2(deviceInfo: DeviceInfoExt?) {
        if (!TextUtils.equals(deviceInfo?.dlnaTrackSource, "Tidal")) return

        // 如果是Atmos，不展示音质信息
        val albumAtmosValue = deviceInfo?.albumInfo?.atmos
        if (TextUtils.equals(albumAtmosValue, "1")) {
            qualityText?.visibility = View.GONE
            return
        }

        if (!TidalHelper.isTidal2Device(WAApplication.instance.currentDevice, false)) return

        var quality: String? = ""
        val actualQuality: String? = deviceInfo?.albumInfo?.actualQuality

        if (TidalHelper.supportsTidal22(WAApplication.instance.currentDevice)) {
            when (actualQuality) {
                "LOSSLESS" -> quality = "HIGH"
                "HI_RES_LOSSLESS" -> quality = "FLAC"
                "", "HIGH" -> {}
                "HI_RES" -> quality = ""
            }
        } else {
            when (deviceInfo?.albumInfo?.quality) {
                0 -> quality = AppContext.getString(R.string.new_tidal_NORMAL)
                1 -> quality = AppContext.getString(R.string.new_tidal_HIGH)
                2 -> quality = AppContext.getString(R.string.new_tidal_HIFI)
                3 -> quality = AppContext.getString(R.string.new_tidal_MASTER)
            }
        }
        if (!TextUtils.isEmpty(quality)) {
            qualityText?.visibility = View.VISIBLE
            qualityText?.setBackgroundResource(R.drawable.shape_quality_bg)
            qualityText?.textSize = 10f
            qualityText?.setTextColor(AppContext.context.getColor(R.color.white))
            qualityText?.paint?.isFakeBoldText = false
            qualityText?.text = quality
        } else {
            qualityText?.visibility = View.GONE
        }
    }

    private fun setTextAsync(textView: TextView?, value: Int) {
        if (textView == null || value < 0) return
        ThreadUtils2.runOnUi { textView.text = "$value" }
    }

    private fun updateProgress(deviceInfo: DeviceInfoExt?) {
        if (deviceInfo != null) {
            if (bottomText != null && currentTimeText != null) {
                if (progressBar != null) {
                    val isJalsaLinLive: Boolean = deviceInfo.isJalsaLinLive()
                    if (isJalsaLinLive || deviceInfo.isZentaliaRadioPlay() || deviceInfo.isLive()) {
                        infoText?.visibility = View.INVISIBLE
                        currentTimeText?.text = "Live"
                        progressBar?.thumb = null
                        progressBar?.isEnabled = false
                        progressBar?.progress = 0
                        return
                    }

                    var currentTimeSeconds = deviceInfo.dlnaTickTime
                    var totalTimeSeconds = deviceInfo.dlnaTotalTime
                    if (deviceInfo.dlnaPlayStatus == "STOPPED") {
                        progressBar?.isEnabled = false
                    } else {
                        progressBar?.isEnabled = true xor deviceInfo.isLive()
                    }
                    if (deviceInfo.isTuneInPlay() && currentTimeSeconds >= 360000L || deviceInfo.isAirPlay() || deviceInfo.isSoundtrack() || deviceInfo.isJalsaLinCustom() || deviceInfo.isCast() || deviceInfo.isNewJalsaLin()) {
                        progressBar?.isEnabled = false
                        progressBar?.thumb = null
                    }
                    if (isSeekLocked(deviceInfo)) {
                        resetProgressBar()
                    }

                    val currentText = "${currentTimeText?.text}"
                    val bottomDisplayText = "${bottomText?.text}"
                    // 当前时间与总时长相同时，改用界面上显示的时间
                    if (currentTimeSeconds == totalTimeSeconds) {
                        if (deviceInfo.isAlexaOrPandora() || deviceInfo.isNewJalsaLin()) {
                            currentTimeSeconds = 0L
                            totalTimeSeconds = currentTimeSeconds
                        } else {
                            val normalizedCurrent = currentText.trim { it <= ' ' }
                            val normalizedBottom = bottomDisplayText.trim { it <= ' ' }
                            if (normalizedCurrent == normalizedBottom) {
                                currentTimeSeconds = 0L
                                totalTimeSeconds = currentTimeSeconds
                            } else {
                                val calculatedTime: Long =
                                    DlnaPlayerStatus.fromTimeString(currentText)
                                currentTimeSeconds = calculatedTime
                                if (1L + calculatedTime < totalTimeSeconds) {
                                    deviceInfo.dlnaTickTime = calculatedTime
                                } else {
                                    currentTimeSeconds = 0L
                                    totalTimeSeconds = currentTimeSeconds
                                }
                            }
                        }
                    }
                    if (!deviceInfo.isTuneInPlay() && currentTimeSeconds > totalTimeSeconds) {
                        currentTimeSeconds = 0L
                        totalTimeSeconds = currentTimeSeconds
                    }
                    if (progressBar?.isEnabled == false && !isSeekLocked(deviceInfo) && deviceInfo.isAirPlay() == false && deviceInfo.isAmazonMusic() == false && deviceInfo.isSoundtrack() == false && deviceInfo.isCast() == false && deviceInfo.isBluetoothPlay() == false && deviceInfo.isJalsaLinCustom() == false) {
                        updateCurrentTime(0L)
                        updateTotalTime(0L)
                        progressBar?.progress = 0
                    } else {
                        updateTotalTime(totalTimeSeconds)
                        progressBar?.max = totalTimeSeconds.toInt()

                        if (isFirstLoad) {
                            val bar = progressBar
                            if (bar != null) {
                                val progressDiff = (bar.progress - currentTimeSeconds).toInt()
                                if (progressDiff !in 1..2) {
                                    progressBar?.progress = currentTimeSeconds.toInt()
                                    updateCurrentTime(currentTimeSeconds)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun getCurrentDevice(): DeviceItem? = WAApplication.instance.currentDevice
}
