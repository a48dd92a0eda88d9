/*
 * Runs periodic diagnostic requests against the app's currently selected device and passes each
 * outcome to a caller's listener. startTasks maps each TestTask to a schedule method, which
 * creates a Timer and a TimerTask for that test if they are missing. Every 2000 ms the task calls
 * a fetch method, which sends a request and reports a short success or error string through
 * ResultCallback. The task then prefixes that string with the device IP, the tag and the test
 * name, logs it, and forwards it to TaskListener. The Timer and task fields are the shared state
 * for each test, and cancelAll stops and clears them all so a later startTasks begins fresh.
 */
package com.galsaza.service

import app.avtransport.AvTransportCommands
import app.device.command.DeviceCommands
import app.net.retry.ApiResponse
import app.net.retry.HttpApiBase
import app.net.retry.ResponseCallback
import pandora.PandoraHelper
import app.elmetec.ElmeTecService
import app.queue.QueueActions
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceInfoParam
import com.galsaza.model.DeviceManager
import com.galsaza.model.deezer.DeezerUserInfoItem
import deezer.DeezerHelper
import amazonmusic.AmazonMusicHelper
import tunein.TuneInHelper
import ixsavex.IxsaVexHelper
import iheart.JalsaLinHelper
import account.DeezerAuth
import logging.Logger2
import lp.callback.StringCallback
import callback.ResultCallback as ActionCallbackBase
import app.pririlor.VeltabexHelper
import app.rhapsody2.RhapsodyController
import app.soundcloud.SoundCloudHelper
import tidal.TidalHelper
import java.util.Timer
import java.util.TimerTask
import org.teleal.cling.model.meta.Device
import org.teleal.cling.protocol.SsdpDeviceInfo

/*
Repeatedly runs test requests against the selected device and reports each result to a listener.
 */

private typealias ActionCallback = ActionCallbackBase<MutableMap<*, *>?>

class TestUpnp {

    companion object {
        /**
         * Created lazily on first access, with the lazy delegate synchronizing so that concurrent
         * first readers get the same object. The constructor stays public, so any other instance
         * would keep its own separate timers and tasks.
         */
        val sIntance: TestUpnp by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TestUpnp() }
    }

    // Middle part of every forwarded message, between the device IP and the test name, e.g.
    // "<IP>:Test_UPNP:getInfoEx:success".
    val tag = "Test_UPNP"
    // Each constant selects exactly one schedule method in startTasks; GetUserInfo fans out to
    // every account lookup in checkServiceAccounts.
    enum class TestTask{
        GetControlDeviceInfo,
        GetStatusEx,
        GetInfoEx,
        GetUserInfo,
        GetCurrentQueue
    }
    // There is one Timer per test, so each test runs on its own Timer background thread and
    // cancelling one does not touch the others. Null means the test was never started or was
    // cleared by cancelAll; a cancelled Timer cannot accept new tasks, which is why cancelAll
    // nulls it.
    private var controlDeviceInfoTimer: Timer? = null
    private var statusExTimer: Timer? = null
    private var infoExTimer: Timer? = null
    private var userInfoTimer: Timer?=null
    private var currentQueueTimer: Timer?=null

    // Non-null while the task is scheduled; the schedule methods treat null as the signal to build
    // and schedule a fresh task on the matching Timer.
    private var currentQueueTask: TimerTask? =null
    // Receives the raw outcome of one fetch: a short fixed message such as "success", or an error
    // string that carries the exception text.
    interface ResultCallback{
        fun onError(errormsg:String)
        fun onSuccess(msg:String)
    }

    // Receives the outcome after the scheduled task has prefixed it with device IP, tag and test
    // name. It has the same shape as ResultCallback but is the interface that callers of
    // startTasks implement.
    interface TaskListener{
        fun onError(errormsg:String)
        fun onSuccess(msg:String)
    }
    private var infoExTask: TimerTask? = null
    private var controlDeviceInfoTask: TimerTask?=null
    private var userInfoTask: TimerTask?=null
    private var statusExTask: TimerTask? = null

    // Both values are milliseconds. Timer.schedule(task, delay, period) first runs a task 2000 ms
    // after scheduling and then repeats with fixed delay, each run starting about 2000 ms after
    // the previous run actually started, or later if the timer thread was busy.
    private val delay:Long=2000
    private val period:Long=2000

    fun fetchCurrentQueue(listener:ResultCallback){
        // A null from the lookup is reported to the listener instead of reaching the
        // request.
        val mDev: Device? = DeviceManager.getInstance().getMediaRenderByuuid(WAApplication.instance.selectedDevice.uuid);
        if (mDev == null) { listener.onError("error e: device not found"); return }
        // The "CurrentQueue" argument names the queue to browse; the returned map is dropped and
        // only success or failure is reported. A null exception still yields a message, "error
        // e:null".
        QueueActions.browseQueue(mDev, "CurrentQueue", object: ActionCallback {
            override fun onFailure(exception: Throwable?) {
                listener.onError("error e:"+exception)
            }

            override fun onSuccess(data: MutableMap<*, *>?) {
                listener.onSuccess("success")
            }

        })
    }

    /**
     * Reports through ActionCallback from DeviceService.fetchControlDeviceInfo. Only the outcome is passed
     * on; the returned map is ignored.
     */
    fun fetchControlDeviceInfo(listener: ResultCallback){
        // Same lookup as fetchCurrentQueue: the selected device's uuid must match a known media
        // renderer, or the listener gets the not-found error and no request is sent.
        val mDev: Device? = DeviceManager.getInstance().getMediaRenderByuuid(WAApplication.instance.selectedDevice.uuid);
        if (mDev == null) { listener.onError("error e: device not found"); return }
        DeviceService.fetchControlDeviceInfo(mDev, object: ActionCallback {
            override fun onFailure(exception: Throwable?) {
                listener.onError("error e:"+exception)
            }

            override fun onSuccess(data: MutableMap<*, *>?) {
                listener.onSuccess("success")
            }

        })
    }

    // Asks the AV transport commands of the selected renderer; as with the other fetches, only the
    // outcome reaches the listener and the returned map is discarded.
    fun fetchInfoEx(listener:ResultCallback){
        val mDev: Device? = DeviceManager.getInstance().getMediaRenderByuuid(WAApplication.instance.selectedDevice.uuid);
        if (mDev == null) { listener.onError("error e: device not found"); return }
        AvTransportCommands.getInfoEx(mDev, object : ActionCallback {
            override fun onFailure(exception: Throwable?) {
                listener.onError("error e:"+exception)
            }

            override fun onSuccess(data: MutableMap<*, *>?) {
                listener.onSuccess("success")
            }

        })
    }

    fun fetchStatusEx(listener:ResultCallback){

        // Unlike the other fetches, no media renderer lookup is made; the request goes over HTTP
        // to the device's IP, using the scheme taken from the SSDP entry.
        val mSlave = WAApplication.instance.selectedDevice
        // If SSDP holds no entry for this uuid, run is skipped and the listener receives neither
        // success nor error for this round.
        var info_multiroom: SsdpDeviceInfo.Entry? = SsdpDeviceInfo.getInstance().get(mSlave.uuid)
        info_multiroom?.run {
            // The entry's security is passed as the security argument, which picks the HttpApiBase
            // scheme and is also set on the request parameters.
            requestDeviceInfo(mSlave.IP, this.security, mSlave.uuid, listener)
        }

    }


    // Declared as a member, while the other account checks are local functions;
    // checkServiceAccounts calls it second, after Amazon Music. onProgress is also reported as
    // success, so one lookup may produce several success messages.
    private fun getTidalAccountInfo(listener:ResultCallback) {
        TidalHelper.getUserInfo(WAApplication.instance.selectedDevice, object: StringCallback {
            override fun onFailure(e: Exception?) {
                listener.onError("Tidal error e:"+e)
            }

            override fun onSuccess(s: String?) {
                listener.onSuccess("Tidal success")
            }

            override fun onProgress(progress: String?) {
                listener.onSuccess("Tidal success")
            }

        })
    }

    // Starts twelve account lookups one after another, each with its own callback. Each lookup
    // reports to the same listener separately, so one call yields one message per lookup that
    // calls back, plus more whenever onProgress fires.
    fun checkServiceAccounts(listener:ResultCallback){
        // A local function is visible only after its declaration, so each check is declared just
        // before its call; moving a call above its declaration will not compile.
        fun getAmazonMusicInfo(listener:ResultCallback) {
            AmazonMusicHelper.fetchUserInfo(WAApplication.instance.selectedDevice, object: StringCallback {
                override fun onFailure(e: java.lang.Exception?) {
                    listener.onError("AmazonMusic error e:"+e)
                }

                override fun onSuccess(s: String?) {
                    listener.onSuccess(" AmazonMusic success")
                }

                // Progress is reported as success, so a lookup that reports progress and then
                // fails gives the listener both a success and an error.
                override fun onProgress(progress: String?) {
                    listener.onSuccess("AmazonMusic success")
                }
            })
        }

        getAmazonMusicInfo(listener)
        getTidalAccountInfo(listener)

        fun checkTuneIn(listener:ResultCallback){
            TuneInHelper.fetchUserInfo(WAApplication.instance.selectedDevice, object : StringCallback {
                override fun onFailure(e: java.lang.Exception?) {
                    listener.onError("TuneIn error e:"+e)
                }
                override fun onSuccess(s: String?) {
                    listener.onSuccess("TuneIn success")
                }

                override fun onProgress(progress: String?) {
                    listener.onSuccess("TuneIn success")
                }
            })
        }
        checkTuneIn(listener)

        fun checkIxsaVex(listener:ResultCallback){
            IxsaVexHelper.fetchUserInfo(WAApplication.instance.selectedDevice, false, object : StringCallback {
                override fun onFailure(e: java.lang.Exception?) {
                    listener.onError("IxsaVex error e:"+e)
                }

                override fun onSuccess(s: String?) {
                    listener.onSuccess("IxsaVex success")
                }

                override fun onProgress(progress: String?) {
                    listener.onSuccess("IxsaVex success")
                }
            })
        }
        checkIxsaVex(listener)

        fun checkElmeTec(listener: ResultCallback){
            // Only the stream info load stands in for this service's check; its result string is
            // ignored.
            ElmeTecService.loadStreamInfo(WAApplication.instance.selectedDevice, false, object : StringCallback {
                override fun onFailure(exception: java.lang.Exception?) {
                    listener.onError("ElmeTec error e:"+exception)
                }

                override fun onSuccess(result: String?) {
                    listener.onSuccess("ElmeTec success")
                }

                override fun onProgress(progress: String?) {
                    listener.onSuccess("ElmeTec success")
                }

            })
        }
        checkElmeTec(listener)

        fun checkSoundCloud(listener: ResultCallback){
            SoundCloudHelper.fetchUserInfo(WAApplication.instance.selectedDevice, false, object : StringCallback {
                override fun onFailure(exception: java.lang.Exception?) {
                    listener.onError("SoundCloud error e:"+exception)
                }

                override fun onSuccess(result: String?) {
                    listener.onSuccess("SoundCloud success")
                }

                override fun onProgress(progress: String?) {
                    listener.onSuccess("SoundCloud success")
                }
            })
        }
        checkSoundCloud(listener)

        fun checkRhapsody(listener: ResultCallback){
            // The listener reports this service under the label "Torraria".
            RhapsodyController.connectService(WAApplication.instance.selectedDevice, "Rhapsody", object : StringCallback {
                override fun onFailure(e: java.lang.Exception?) {
                    listener.onError("Torraria error e:"+e)
                }
                override fun onSuccess(msg: String?) {
                    listener.onSuccess("Torraria success")
                }

                override fun onProgress(msg: String?) {
                    listener.onSuccess("Torraria success")
                }
            })
        }

        checkRhapsody(listener)

        fun checkVeltabex(listener: ResultCallback){
            val device = WAApplication.instance.selectedDevice
            VeltabexHelper.getUserInfo(device, object : StringCallback {
                override fun onFailure(e: java.lang.Exception?) {
                   listener.onError("Veltabex error e:"+e)
                }

                override fun onSuccess(success: String?) {
                    listener.onSuccess("Veltabex success")
                }

                override fun onProgress(progress: String?) {
                    listener.onSuccess("Veltabex success")
                }

            })

        }
        checkVeltabex(listener)

        fun checkDeezer(listener: ResultCallback){
            // Messages from this DeezerHelper lookup carry the label "Deezer2", while checkDeezer2
            // below reports as "Deezer". Anyone matching messages must go by the labels, not the
            // function names.
            DeezerHelper.fetchUserInfo(WAApplication.instance.selectedDevice, object:StringCallback {
                override fun onFailure(e: java.lang.Exception?) {
                    listener.onError("Deezer2 error e:"+e)
                }

                override fun onSuccess(msg: String?) {
                    listener.onSuccess("Deezer2 success")
                }

                override fun onProgress(msg: String?) {
                    listener.onSuccess("Deezer2 success")
                }
            })

        }
        checkDeezer(listener)

        fun checkPandora(listener: ResultCallback){
            PandoraHelper.fetchUserInfo(WAApplication.instance.selectedDevice, object : StringCallback {
                override fun onFailure(e: java.lang.Exception?) {
                    listener.onError("Pandora error e:"+e)
                }

                override fun onSuccess(s: String?) {
                    listener.onSuccess("Pandora success")
                }

                override fun onProgress(progress: String?) {
                    listener.onSuccess("Pandora success")
                }
            })
        }
        checkPandora(listener)

        fun checkJalsaLin(listener: ResultCallback){
            // Here the callback is the second argument and the boolean follows it, whereas the
            // IxsaVex, ElmeTec and SoundCloud calls take the boolean before the callback.
            JalsaLinHelper.fetchUserInfo(WAApplication.instance.selectedDevice, object: StringCallback {
                override fun onFailure(e: java.lang.Exception?) {
                    listener.onError("JalsaLin error e:"+e)
                }

                override fun onSuccess(msg: String?) {
                    listener.onSuccess("JalsaLin success")
                }

                override fun onProgress(msg: String?) {
                    listener.onSuccess("JalsaLin success")
                }
            }, false)
        }
        checkJalsaLin(listener)

        fun checkDeezer2(listener: ResultCallback){
            // The selected device is not passed here; DeezerAuth is asked for the "Deezer" user
            // info, and its callback has only onFailure and onSuccess, with no progress step.
            DeezerAuth.getInstance().getUserInfo("Deezer", object : DeezerAuth.DeezerAuthCallback {
                override fun onFailure(e: Throwable?) {
                    listener.onError("Deezer error e:"+e)
                }

                override fun onSuccess(item: DeezerUserInfoItem?) {
                    listener.onSuccess("Deezer success")
                }

            })
        }
        checkDeezer2(listener)

    }
    // The Timer and task are built only when missing, so the listener captured here is the one
    // from the first call after cancelAll. Later calls with a different listener do not replace
    // it.
    fun scheduleCurrentQueue(listener: TaskListener){
        if(currentQueueTimer == null){
            currentQueueTimer=Timer()
        }
        val isNewTask = currentQueueTask == null
        if(currentQueueTask==null){
            currentQueueTask = object : TimerTask() {
                override fun run() {
                    fetchCurrentQueue(object :ResultCallback{
                        override fun onError(errormsg: String) {
                            // The IP is read when the result arrives, not when the request was
                            // sent, so if the selected device changes in between, the prefix names
                            // the new device. Example failure:
                            // "<IP>:Test_UPNP:BrowseCurrentQueue:error e: device not found".
                            Logger2.e("MUZO-UI",WAApplication.instance.selectedDevice.IP +":"+tag+":BrowseCurrentQueue:"+errormsg)
                            listener.onError(WAApplication.instance.selectedDevice.IP +":"+tag+":BrowseCurrentQueue:"+errormsg)
                        }
                        override fun onSuccess(msg: String) {
                            Logger2.e("MUZO-UI",WAApplication.instance.selectedDevice.IP +":"+tag+":BrowseCurrentQueue:"+msg)
                            listener.onSuccess(WAApplication.instance.selectedDevice.IP +":"+tag+":BrowseCurrentQueue:"+msg)
                        }

                    })
                }
            }
        }

        // A TimerTask can be scheduled only once, so a second call before cancelAll, or a repeated
        // GetCurrentQueue in startTasks, leaves the task already scheduled. cancelAll nulls the
        // task so the next call builds a new one.
        if (isNewTask) currentQueueTimer?.schedule(currentQueueTask,delay,period)
    }
    fun scheduleInfoEx(listener:TaskListener){
        if(infoExTimer == null){
            infoExTimer=Timer()
        }
        // Same guard as scheduleCurrentQueue. Each run starts a fresh fetchInfoEx, which looks the
        // device up again, so a renderer that disappears turns later runs into not-found errors
        // while the timer keeps firing.
        val isNewTask = infoExTask == null
        if(infoExTask==null){
            infoExTask = object : TimerTask() {
                override fun run() {
                    fetchInfoEx(object :ResultCallback{
                        override fun onError(errormsg: String) {
                            Logger2.e("MUZO-UI",WAApplication.instance.selectedDevice.IP +":"+tag+":getInfoEx:"+errormsg)
                            listener.onError(WAApplication.instance.selectedDevice.IP +":"+tag+":getInfoEx:"+errormsg)
                        }

                        override fun onSuccess(msg: String) {
                            Logger2.e("MUZO-UI",WAApplication.instance.selectedDevice.IP +":"+tag+":getInfoEx:"+msg)
                            listener.onSuccess(WAApplication.instance.selectedDevice.IP +":"+tag+":getInfoEx:"+msg)
                        }

                    })
                }
            }
        }

        if (isNewTask) infoExTimer?.schedule(infoExTask,delay,period)
    }
    fun scheduleUserInfo(listener: TaskListener){
        if(userInfoTimer==null){
            userInfoTimer=Timer()
        }
        // Each run calls checkServiceAccounts, so every period all twelve lookups start again.
        // Each message is tagged getuserinfo with the service label inside, e.g.
        // "<IP>:Test_UPNP:getuserinfo:Pandora error e:<exception>".
        val isNewTask = userInfoTask == null
        if(userInfoTask==null){
            userInfoTask = object: TimerTask(){
                override fun run() {
                    checkServiceAccounts(object :  ResultCallback{
                        override fun onError(errormsg: String) {
                            Logger2.e("MUZO-UI",WAApplication.instance.selectedDevice.IP +":"+tag+":getuserinfo:"+errormsg)
                            listener.onError(WAApplication.instance.selectedDevice.IP +":"+tag+":getuserinfo:"+errormsg)
                        }

                        override fun onSuccess(msg: String) {
                            Logger2.e("MUZO-UI",WAApplication.instance.selectedDevice.IP +":"+tag+":getuserinfo:"+msg)
                            listener.onSuccess(WAApplication.instance.selectedDevice.IP +":"+tag+":getuserinfo:"+msg)

                        }
                    })
                }
            }
        }

        if (isNewTask) userInfoTimer?.schedule(userInfoTask,delay,period)
    }
    fun scheduleControlDeviceInfo(listener: TaskListener) {
        if (controlDeviceInfoTimer == null) {
            controlDeviceInfoTimer = Timer()
        }
        val isNewTask = controlDeviceInfoTask == null
        if (controlDeviceInfoTask == null) {
            controlDeviceInfoTask = object : TimerTask() {
                override fun run() {
                    fetchControlDeviceInfo(object : ResultCallback {
                        override fun onError(errormsg: String) {
                            Logger2.e("MUZO-UI",WAApplication.instance.selectedDevice.IP +":"+tag+":getcontrolDeviceInfo:"+errormsg)
                            listener.onError(WAApplication.instance.selectedDevice.IP +":"+tag+":getcontrolDeviceInfo:"+errormsg)
                        }

                        override fun onSuccess(msg: String) {
                            // Here the listener is called before the log line, the reverse of the
                            // other tasks; if the listener throws, this success is not logged.
                            listener.onSuccess(WAApplication.instance.selectedDevice.IP +":"+tag+":getcontrolDeviceInfo:"+msg)
                            Logger2.e("MUZO-UI",WAApplication.instance.selectedDevice.IP +":"+tag+":getcontrolDeviceInfo:"+msg)
                        }
                    }
                    )
                }
            }
        }

            if (isNewTask) controlDeviceInfoTimer?.schedule(controlDeviceInfoTask, delay, period)

    }

    fun scheduleStatusEx(listener: TaskListener){
        if(statusExTimer==null){
            statusExTimer=Timer()
        }
        val isNewTask = statusExTask == null
        if(statusExTask == null){
            statusExTask = object: TimerTask(){
                override fun run() {
                    // fetchStatusEx may report nothing for a run when the SSDP entry is missing,
                    // so silence from this test can mean there is no entry rather than a pending
                    // request.
                    fetchStatusEx(object:ResultCallback{
                        override fun onError(errormsg: String) {
                            Logger2.e("MUZO-UI",WAApplication.instance.selectedDevice.IP +":"+tag+":statusEx:"+errormsg)
                            listener.onError(WAApplication.instance.selectedDevice.IP +":"+tag+":statusEx:"+errormsg)
                        }

                        override fun onSuccess(msg: String) {
                            Logger2.e("MUZO-UI",WAApplication.instance.selectedDevice.IP +":"+tag+":statusEx:"+msg)
                            listener.onSuccess(WAApplication.instance.selectedDevice.IP +":"+tag+":statusEx:"+msg)
                        }

                    })
                }
            }
        }

        if (isNewTask) statusExTimer?.schedule(statusExTask,delay,period)
    }

    // Timer.cancel discards the tasks scheduled on it, but a run that is already executing may
    // still finish, and callbacks still in flight may reach the listener after this returns.
    // Nulling every field is what lets the schedule methods build new Timers and tasks, because
    // scheduling on a cancelled Timer, or rescheduling a used TimerTask, throws
    // IllegalStateException.
    fun cancelAll(){
        if(controlDeviceInfoTimer!=null) {
            controlDeviceInfoTimer?.cancel()
            controlDeviceInfoTimer = null
        }
        if(controlDeviceInfoTask!=null){
            controlDeviceInfoTask?.cancel()
            controlDeviceInfoTask=null
        }
        if(statusExTimer!=null) {
            statusExTimer?.cancel()
            statusExTimer = null
        }
        if(statusExTask!=null){
            statusExTask?.cancel()
            statusExTask=null
        }
        if(infoExTimer!=null){
            infoExTimer?.cancel()
            infoExTimer=null
        }
        if(infoExTask!=null){
            infoExTask?.cancel()
            infoExTask=null
        }
        if(userInfoTimer!=null){
            userInfoTimer?.cancel()
            userInfoTimer=null
        }
        if(userInfoTask!=null){
            userInfoTask?.cancel()
            userInfoTask=null
        }
        if(currentQueueTimer!=null){
            currentQueueTimer?.cancel()
            currentQueueTimer=null
        }
        if(currentQueueTask!=null){
            currentQueueTask?.cancel()
            currentQueueTask=null
        }
    }
    /**
     * Each entry schedules its test. An empty list starts nothing, and a repeated entry keeps the
     * task already scheduled.
     */
    fun startTasks(items:List<TestTask>, listener: TaskListener){
        // Every constant is checked for each entry; since the constants are distinct, only one
        // branch matches. Example: [GetInfoEx, GetStatusEx] starts two timers, both first firing
        // 2000 ms later.
        for(task in items){
            if(task==TestTask.GetControlDeviceInfo){
                scheduleControlDeviceInfo(listener)
            }
            if(task==TestTask.GetStatusEx){
                scheduleStatusEx(listener)
            }
            if(task==TestTask.GetInfoEx){
                scheduleInfoEx(listener)
            }
            if(task==TestTask.GetUserInfo){
                scheduleUserInfo(listener)
            }
            if(task==TestTask.GetCurrentQueue){
                scheduleCurrentQueue(listener)
            }

        }
    }

    // uuid is accepted but not used by the request
    private fun requestDeviceInfo(ip: String, security: String, uuid: String, listener: ResultCallback) {
        val api = HttpApiBase.forScheme(security)
        val param: DeviceInfoParam = DeviceInfoParam()
        param.IP = ip
        param.security=security
        // The failure text is "error e" followed directly by the exception, without the colon that
        // the other fetches use.
        api.getAsync(DeviceCommands.getStatusEx(param),object : ResponseCallback() {
            override fun onFailure(e: Exception) {
                listener.onError("error e"+e)
            }

            override fun onSuccess(response: Any) {
                // The base class's onSuccess runs before the listener is told of success.
                super.onSuccess(response)
                val res = response as ApiResponse
                listener.onSuccess("success")
            }

        })
    }

}
