/*
 * Loads a bitmap from a URL through Glide, using the instance itself as the target, and reports
 * the result to a ResultCallback. load2 starts each attempt, onLoadFailed retries by calling load2
 * again, and onResourceReady or doFailure ends the request.
 */
package com.zentalia.wiimu.common.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import utils.AppUtils2
import callback.ResultCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

internal class BitmapRequest(private val url: String?, private val callback: ResultCallback<Any?>) :
    SimpleTarget<Bitmap>() {
    /**
     * Counts Glide attempts; an empty url never raises it, because no load is started.
     */
    private var tryCount = 0

    private fun doFailure(e: Throwable?) {
        AppUtils2.log("BitmapRequest.doFailure: message = ${e?.message}; url = $url")
        callback.onFailure(e)
    }

    fun load2() {
        if (AppUtils2.isEmpty(url)) {
            this.doFailure(Throwable("url is empty"))
        } else {
            tryCount++
            Glide.with(AppUtils2.getApp()).load(url).asBitmap().into(this)
        }
    }

    override fun onLoadFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {
        super.onLoadFailed(e, errorDrawable)
        AppUtils2.log("BitmapRequest.onLoadFailed.tryTimes = $tryCount")
        // Failures at counts 1, 2 and 3 retry, so a bad url is tried four times before the error
        // reaches the callback.
        if (tryCount <= 3) load2()
        else this.doFailure(e)
    }

    override fun onResourceReady(bitmap: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
        AppUtils2.log("BitmapRequest.onResourceReady.tryTimes = $tryCount")
        callback.onSuccess(bitmap)
    }
}
