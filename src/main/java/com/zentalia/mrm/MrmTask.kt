/*
 * Base for a task run between a master and a slave device that reports a string result or a
 * throwable through callbacks.
 */
package com.zentalia.mrm

import com.galsaza.model.DeviceItem
import io.reactivex.disposables.CompositeDisposable

abstract class MrmTask(val master: DeviceItem, val slave: DeviceItem) {

    val connectTimeout = 15000

    val responseTimeout = 30000

    val disposables = CompositeDisposable()

    abstract fun execute(onSuccess: (String) -> Unit, onError: (Throwable) -> Unit)
}
