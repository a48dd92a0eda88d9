/*
 * Works out which speakers must join or leave a master speaker's group from a user's selection,
 * then carries out those changes as per-device tasks and reports the outcome to a listener and to
 * TrackReporter. manageMultiRoom matches devices with DeviceHelper.isSameDeviceName and goes
 * through applyMultiRoomChanges, which may hand the master role to a joining device.
 * multiRoomMRM4Protocol matches by plain uuid equality and goes through groupDevices, which
 * validates the lists and then either ungroups everything in one request or runs MRM 4.0 join/exit
 * tasks. Every task list ends in executeMultiRoomTasks, which counts callbacks and fires once all
 * tasks have answered. groupingSucceeded and startTime live on the object, so every grouping run
 * shares them; they are reset at the start of each run and read when its report is sent.
 */
package com.zentalia.mrm

import app.analytics.TrackReporter
import android.text.TextUtils
import com.galsaza.action.DeviceSettingAction
import com.galsaza.model.DeviceItem
import com.galsaza.service.UpnpDeviceManager
import app.device.DeviceHelper
import logging.Logger2
import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import java.util.concurrent.atomic.AtomicInteger

/**  
  * 主入口方法:   manageMultiRoom&multiRoomMRM4Protocol  
  * 主入口方法下有:MrmUtils.getGroupMembers  
  * 依赖于：DeviceHelper
 */
object CompatibleMultiRoomManager {

    /**
     * Used only by manageMultiRoom; onCompleted carries no result, so the success count from
     * applyMultiRoomChanges never reaches it.
     */
    interface CompletionListener { fun onCompleted() }

    /**
     * 组网是否成功
     */
    @JvmStatic
    var groupingSucceeded = true

    /**
     * 组网开始的时间
     */
    var startTime: Long = 0
        /**
         * Set only at the start of groupDevices and applyMultiRoomChanges; each report sends the
         * time elapsed since then, in milliseconds cast to Int.
         */
        private set

    /**
     * 执行多房间任务
     * @param tasks 任务列表
     * @param onComplete 完成回调
     */
    private fun runMultiRoomTasks(tasks: List<MrmTask>?, onComplete: (Int) -> Unit) {
        executeMultiRoomTasks(tasks, onComplete)
    }

    /**
     * 执行多房间任务
     * @param tasks 任务列表
     * @param onComplete 完成回调
     */
    private fun executeMultiRoomTasks(tasks: List<MrmTask>?, onComplete: (Int) -> Unit) {
        // A null or empty list calls onComplete(0) at once, and no task starts.
        if (tasks.isNullOrEmpty()) { onComplete(0); return }
        val total = tasks.size
        // completeCount counts successes and finishedCount counts every answer; onComplete fires
        // once, when finishedCount reaches total. For example, with 3 tasks of which 1 fails, it
        // gets 2 after the third callback.
        val completeCount = AtomicInteger(0)
        val errorCount = AtomicInteger(0)
        val finishedCount = AtomicInteger(0)
        for (task in tasks) {
            // Pauses the calling thread for 500 ms before each task starts, so starting n tasks
            // blocks for about n × 0.5 s.
            Thread.sleep(500)
            // Each task must call exactly one of its callbacks once; if a task never answers,
            // onComplete is never called.
            task.execute(
                onSuccess = {
                    completeCount.addAndGet(1)
                    if (finishedCount.incrementAndGet() == total) { onComplete(completeCount.get()) }
                },
                onError = { error ->
                    Logger2.error("ZentaliaMRM", "组网失败 $error")
                    groupingSucceeded = false
                    errorCount.addAndGet(1)
                    if (finishedCount.incrementAndGet() == total) { onComplete(completeCount.get()) }
                }
            )
        }
    }



    /**
     * 日志中协议标识
     */
    private fun protocolTag(item: DeviceItem): String {
        // The tag only labels log lines; it depends solely on MrmUtils.hasWmrmVersion.
        return if (MrmUtils.hasWmrmVersion(item)) "A98" else "A31"
    }

    /**
     * 组网管理
     * @param master 主设备
     * @param joinList 加入组网设备列表
     * @param exitList 退出组网设备列表
     * @param onComplete 完成回调
     */
    private fun groupDevices(
        master: DeviceItem?,
        joinList: ArrayList<DeviceItem>,
        exitList: ArrayList<DeviceItem>,
        onComplete: (String) -> Unit
    ) {

        Logger2.info("ZentaliaMRM", "MRM 开始组网")
        // The shared flag and start time are reset before validation, so even the early exits
        // below leave them set for this run.
        groupingSucceeded = true
        startTime = System.currentTimeMillis()
        // A null master or an empty change set returns the other-error status with no tracking
        // report.
        if (master == null) {
            Logger2.info("ZentaliaMRM","组网结束,主设备为空")
            onComplete(MrmUtils.getOtherErrorStatus())
            return
        }
        if (joinList.isEmpty() && exitList.isEmpty()) {
            Logger2.info("ZentaliaMRM","组网结束,加解组设备都为空")
            onComplete(MrmUtils.getOtherErrorStatus())
            return
        }
        // 打印完整的主音箱列表（含主音箱与子设备）
        Logger2.info("ZentaliaMRM", "主音箱: ${master.Name}  ${protocolTag(master)}  ${master.uuid}")
        // Fetched once and reused by the one-shot ungroup check below.
        val existMembers = MrmUtils.getGroupMembers(master)
        for (member in existMembers) {
            Logger2.info("ZentaliaMRM", "   子音箱: ${member.Name}  ${protocolTag(member)}  ${member.uuid}")
        }

        // 打印加组/解组列表
        for (item in exitList) {
            Logger2.info("ZentaliaMRM", "解组: ${item.Name}  ${protocolTag(item)}  ${item.uuid}")
        }
        for (item in joinList) {
            Logger2.info("ZentaliaMRM", "加组: ${item.Name}  ${protocolTag(item)}  ${item.uuid}")
        }

        // With nothing to join, an exit list as long as the current member list means every member
        // is leaving. One config request through UngroupCallback then replaces per-device tasks.
        // Example: members B and C, and only the master selected, give exit = 2 and join = 0.
        if (joinList.size >= 0 && joinList.size == 0) {
            val current = existMembers
            if (exitList.size == current.size) {

                Logger2.info("ZentaliaMRM", "一键解组+++")
                // The rest of this path runs in UngroupCallback once the request answers.
                DeviceSettingAction.getDeviceConfig(master, UngroupCallback(master, joinList, exitList, onComplete))
                return
            }
        }

        if (joinList.isNotEmpty()) {
            val first = joinList[0]
            for (i in 1 until joinList.size) {
                val current = joinList[i]
                // Every joining device must have the same wmrm_version as the first one.
                // TextUtils.equals treats two nulls as equal.
                if (!TextUtils.equals(current.devStatus.wmrm_version, first.devStatus.wmrm_version)) {
                    Logger2.info("ZentaliaMRM","组网结束,加组设备版本号不一致")
                    onComplete(MrmUtils.getDiffVersionStatus())
                    groupingSucceeded = false
                    // Status 0 with code 3 is reported for a version mismatch; the task paths
                    // report code 1.
                    TrackReporter.getInstance().reportMultiRoom(
                        master, joinList, exitList,
                        0, 3,
                        (System.currentTimeMillis() - startTime).toInt()
                    )
                    return
                }
            }
        }
        // Joins and exits can both be non-empty here; both go to the MRM 4.0 tasks.
        manageMRM4Protocol(master, joinList, exitList, onComplete)
    }

    /**
     * 多房间管理
     */
    private fun applyMultiRoomChanges(
        master: DeviceItem,
        joinList: ArrayList<DeviceItem>,
        exitList: ArrayList<DeviceItem>,
        onComplete: (Int) -> Unit
    ) {

        Logger2.info("ZentaliaMRM", "开始组网")
        Logger2.info("ZentaliaMRM", "主音箱: ${master.Name}  ${protocolTag(master)}  ${master.uuid}")
        // Same reset as in groupDevices, done before any task is built.
        groupingSucceeded = true
        startTime = System.currentTimeMillis()
        val existMembers = MrmUtils.getGroupMembers(master)
        for (member in existMembers) {
            Logger2.info("ZentaliaMRM", "   子音箱: ${member.Name}  ${protocolTag(member)}  ${member.uuid}")
        }

        for (item in exitList) {
            Logger2.info("ZentaliaMRM", "解组: ${item.Name}  ${protocolTag(item)}  ${item.uuid}")
        }
        for (item in joinList) {
            Logger2.info("ZentaliaMRM", "加组: ${item.Name}  ${protocolTag(item)}  ${item.uuid}")
        }

        // Unlike groupDevices, an empty change set here completes normally with 0 and sends no
        // report.
        if (joinList.isEmpty() && exitList.isEmpty()) {
            Logger2.info("ZentaliaMRM","组网结束")
            onComplete(0)
            return
        }
        // Holds the first joining device for which hasWmrmVersion is false; it stays null if every
        // joining device has a version.
        var a98Member: DeviceItem? = null
        for (item in joinList) {
            if (!MrmUtils.hasWmrmVersion(item)) { a98Member = item; break }
        }

        // 分支1：A98 主音箱，加组设备中第一个 A31 设备成为新主音箱
        if (MrmUtils.hasWmrmVersion(master) && a98Member != null) {
            // The chosen device is removed from joinList so it is not joined to itself. Because
            // the list is mutated, the later report sees the shortened list.
            Logger2.info("ZentaliaMRM", "主音箱由 ${master.Name} 变成 ${a98Member.Name}")
            joinList.remove(a98Member)
            val tasks = ArrayList<MrmTask>()
            // Exits still run against the old master, and joins target the new one.
            for (item in exitList) { tasks.add(MultiRoomExitTask(master, item)) }
            for (item in joinList) { tasks.add(MultiRoomJoinTask(a98Member, item)) }
            // 原组成员复制给新主
            val oldExisting = ArrayList<DeviceItem>()
            // Old members that are not leaving are re-joined under the new master. Example:
            // members A and B, with B exiting, add one join task for A.
            for (e in existMembers) {
                var inExit = false
                for (ex in exitList) { if (DeviceHelper.getInstance().isSameDeviceName(ex.uuid, e.uuid)) { inExit = true; break } }
                if (!inExit) oldExisting.add(e)
            }
            for (e in oldExisting) { tasks.add(MultiRoomJoinTask(a98Member, e)) }
            // result is the count of tasks that succeeded.
            executeMultiRoomTasks(tasks, { result ->
                Logger2.info("ZentaliaMRM", "组网结束")
                onComplete(result)
                TrackReporter.getInstance().reportMultiRoom(
                    master, joinList, exitList,
                    if (groupingSucceeded) 1 else 0, 1,
                    (System.currentTimeMillis() - startTime).toInt()
                )
            })
        } else if (MrmUtils.hasWmrmVersion(master)) {
            // 分支2：A98 主音箱正常加解组
            val tasks = ArrayList<MrmTask>()
            // Branches 2 and 3 build identical task lists (joins, then exits against the same
            // master); only branch 1 queues exits first.
            for (item in joinList) { tasks.add(MultiRoomJoinTask(master, item)) }
            for (item in exitList) { tasks.add(MultiRoomExitTask(master, item)) }
            executeMultiRoomTasks(tasks, { result ->
                Logger2.info("ZentaliaMRM", "组网结束 $result")
                onComplete(result)
                // Status 1 is sent only if no task's onError ran during this run.
                TrackReporter.getInstance().reportMultiRoom(
                    master, joinList, exitList,
                    if (groupingSucceeded) 1 else 0, 1,
                    (System.currentTimeMillis() - startTime).toInt()
                )
            })
        } else {
            // 分支3：A31 主音箱
            val tasks = ArrayList<MrmTask>()
            for (item in joinList) { tasks.add(MultiRoomJoinTask(master, item)) }
            for (item in exitList) { tasks.add(MultiRoomExitTask(master, item)) }
            executeMultiRoomTasks(tasks, { result ->
                Logger2.info("ZentaliaMRM", "组网结束 $result")
                onComplete(result)
                TrackReporter.getInstance().reportMultiRoom(
                    master, joinList, exitList,
                    if (groupingSucceeded) 1 else 0, 1,
                    (System.currentTimeMillis() - startTime).toInt()
                )
            })
        }
    }

    /**
     * 对外入口：多房间管理
     * @param current 主设备
     * @param selectedList 选中的设备列表
     * @param listener 完成回调
     */
    fun manageMultiRoom(
        current: DeviceItem,
        selectedList: List<DeviceItem>,
        listener: CompletionListener
    ) {
        // The master is dropped from the selection, so selecting it never makes it join itself.
        val otherDevices = ArrayList<DeviceItem>()
        for (item in selectedList) { if (item.uuid != current.uuid) { otherDevices.add(item) } }



        // diff 逻辑：
        // 1) 加入的是 selectedDevice(选中) 减去 原子成员  —— 按 UUID 比对
        // 2) 退出的是 原子成员 减去 selectedDevice(选中)  —— 按 UUID 比对
        val joinList = ArrayList<DeviceItem>()
        val exitList = ArrayList<DeviceItem>()
        val members = MrmUtils.getGroupMembers(current)
        // join = selected - members
        for (s in otherDevices) {
            // join = selected − members and exit = members − selected. Example: members {B, C} and
            // selection {master, B, D} give join {D} and exit {C}.
            var exists = false
            for (m in members) {
                if (DeviceHelper.getInstance().isSameDeviceName(m.uuid, s.uuid)) { exists = true; break }
            }
            if (!exists) joinList.add(s)
        }
        // exit = members - selected
        for (m in members) {
            var selectedHas = false
            for (s in otherDevices) {
                if (DeviceHelper.getInstance().isSameDeviceName(s.uuid, m.uuid)) { selectedHas = true; break }
            }
            if (!selectedHas) exitList.add(m)
        }
        // The lambda ignores the success count and only signals completion.
        applyMultiRoomChanges(current, joinList, exitList) { listener.onCompleted() }
    }

    /**
     * MRM 4.0 协议加解组
     * @param master 主设备
     * @param joinList 加入组网设备列表
     * @param exitList 退出组网设备列表
     * @param onComplete 完成回调
     */
    fun manageMRM4Protocol(
        master: DeviceItem,
        joinList: ArrayList<DeviceItem>,
        exitList: ArrayList<DeviceItem>,
        onComplete: (String) -> Unit
    ) {
        // Joins are queued before exits, using the MRM 4.0 task types.
        val tasks = ArrayList<MrmTask>()
        for (item in joinList) { tasks.add(MultiRoomMRM4ProtocolJoinTask(master, item)) }
        for (item in exitList) { tasks.add(MultiRoomMRM4ProtocolExitTask(master, item)) }
        runMultiRoomTasks(tasks) {
            Logger2.info("ZentaliaMRM", "组网结束")
            // The success count is not used: the listener always gets the success status, and
            // failures show only in the reported flag.
            onComplete(MrmUtils.getSuccessStatus())
            TrackReporter.getInstance().reportMultiRoom(
                master, joinList, exitList,
                if (groupingSucceeded) 1 else 0, 1,
                (System.currentTimeMillis() - startTime).toInt()
            )
        }
    }

    /**
     * 对外入口：多房间管理 (MRM 4.0)
     * @param current 主设备
     * @param selectedList 选中的设备列表
     * @param listener 完成回调
     */
    fun multiRoomMRM4Protocol(current: DeviceItem, selectedList: List<DeviceItem>, listener: MrmGroupCallback) {
        // Same diff as manageMultiRoom, but with ==, so only identical uuid strings count as the
        // same device.
        val otherDevices = ArrayList<DeviceItem>()
        for (item in selectedList) { if (item.uuid != current.uuid) { otherDevices.add(item) } }
        val joinList = ArrayList<DeviceItem>()
        val exitList = ArrayList<DeviceItem>()
        val members = MrmUtils.getGroupMembers(current)
        // join = selectedList - members
        for (s in otherDevices) {
            var exists = false
            for (m in members) { if (m.uuid == s.uuid) { exists = true; break } }
            if (!exists) joinList.add(s)
        }
        // exit = members - selectedList
        for (m in members) {
            var selectedHas = false
            for (s in otherDevices) { if (s.uuid == m.uuid) { selectedHas = true; break } }
            if (!selectedHas) exitList.add(m)
        }
        // 交给 groupDevices 处理，并通过回调返回
        groupDevices(current, joinList, exitList) { result ->
            listener.onResult(result)
        }
    }

    /**
     * 一键解组专用回调
     */
    internal class UngroupCallback(
        private val master: DeviceItem,
        private val joinList: ArrayList<DeviceItem>,
        private val exitList: ArrayList<DeviceItem>,
        private val onComplete: (String) -> Unit
    ) : ResponseCallback() {

        /**
         * Also reached from the polling thread in onSuccess when the slave list never clears; in
         * that case it runs on that background thread.
         */
        override fun onError(error: Exception?) {
            super.onError(error)
            Logger2.info("ZentaliaMRM", "一键解组失败:${error?.localizedMessage}")
            onComplete(MrmUtils.getOtherErrorStatus())
            groupingSucceeded = false
            TrackReporter.getInstance().reportMultiRoom(
                master, joinList, exitList,
                if (groupingSucceeded) 1 else 0, 1,
                (System.currentTimeMillis() - startTime).toInt()
            )
        }

        /**
         * The request answering only starts a background poll; the result reported below does not
         * wait for that poll.
         */
        override fun onSuccess(result: Any?) {
            super.onSuccess(result)
            Logger2.info("ZentaliaMRM", "一键解组成功:${(result as? ApiResponse)?.body ?: ""}")

            // Polls at most 7 times (retryCount 0 to 6), 5 s apart, so it gives up after about 35
            // s.
            Thread {
                var retryCount = 0
                while (retryCount <= 6) {
                    // the master as the app lists it now: a speaker whose group changed is found again as a new item
                    val listed = UpnpDeviceManager.getInstance().getDeviceItemByUuid(master.uuid) ?: master
                    Logger2.info("ZentaliaMRM", "slave list = ${listed.slaveListJson}")
                    val slaveDevices = DeviceHelper.getInstance().parseSlaveDevices(listed.slaveListJson)
                    val json = listed.slaveListJson
                    // Retries while the JSON lacks "wmrm_version" or still lists slaves. It
                    // proceeds once the field is present and parsing yields null or an empty list.
                    if (!json.contains("wmrm_version") || (slaveDevices != null && slaveDevices.size != 0)) {
                        retryCount++
                        Thread.sleep(5000)
                        continue
                    }
                    // Each exited device is rewritten as a standalone master and registered again
                    // in UpnpDeviceManager under its new uuid.
                    for (exit in exitList) {
                        exit.devStatus.group = 0
                        exit.Router = ""
                        exit.devStatus.master_uuid = ""
                        exit.pendSlave = "master"
                        // Must run before the next line, because it reads exit.uuid before that
                        // line overwrites it with the urn form.
                        exit.devStatus.uuid = DeviceHelper.getInstance().groupUuid(exit.uuid)
                        exit.uuid = DeviceHelper.getInstance().toUuidUrn(exit.uuid)
                        exit.devStatus.upnp_uuid = exit.uuid
                        Logger2.info("ZentaliaMRM", "一键解组成功恢复主设备:${exit.Name}")
                        UpnpDeviceManager.getInstance().addDeviceItemByUuid(exit.uuid, exit)
                    }
                    // Success is signalled once, and break leaves retryCount at 6 or below, so the
                    // failure check below is skipped.
                    onComplete(MrmUtils.getSuccessStatus())
                    break
                }
                // True only when all 7 polls failed.
                if (retryCount > 6) {
                    onError(Exception("ungroup failed"))
                }
            }.start()

            // Set right after the poll thread starts, so this report reflects only the request's
            // success.
            groupingSucceeded = true
            TrackReporter.getInstance().reportMultiRoom(
                master, joinList, exitList,
                if (groupingSucceeded) 1 else 0, 1,
                (System.currentTimeMillis() - startTime).toInt()
            )
        }
    }
}
