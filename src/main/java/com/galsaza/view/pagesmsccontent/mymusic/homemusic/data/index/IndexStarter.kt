/*
 * Keeps the running index Worker of each server in a shared concurrent map keyed by server uuid,
 * and routes start requests through it. start ignores a null server. If a worker for that uuid is
 * still registered, start passes it the new callback through restart. Otherwise it creates,
 * registers and starts a fresh Worker, which removes its own entry when it finishes.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import utils.AppUtils2
import yk.ProgressListener
import java.util.concurrent.ConcurrentHashMap

private val workerMap = ConcurrentHashMap<String, Worker>()

/** The running index worker of each server, by server uuid. */
internal fun workers(): MutableMap<String, Worker> = workerMap

object IndexStarter {

    /**
     * The worker is registered before it starts, so a start call made while it runs finds it and
     * restarts it instead of launching a second one.
     */
    private fun launch(server: NasServer, callback: ProgressListener?) {
        AppUtils2.log("IndexWorker.internalStart")
        val taskWorker = Worker(server, callback)
        workers()[server.uuid] = taskWorker
        taskWorker.start()
    }

    @JvmStatic
    fun start(server: NasServer?, callback: ProgressListener?) {
        AppUtils2.log("IndexWorker.start： $server")
        if (server == null)
            return
        var taskWorker = workers()[server.uuid]
        if (taskWorker != null) {
            taskWorker.restart(callback)
        } else {
            launch(server, callback)
        }
    }
}
