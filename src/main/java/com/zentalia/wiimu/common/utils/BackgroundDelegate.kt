package com.zentalia.wiimu.common.utils

import android.graphics.Bitmap
import android.view.View
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

/** Loads the image at [url] and makes it the background of [view], with corners of [radius] px when that is positive. */
class BackgroundDelegate(private val view: View, private val url: String, private val radius: Int) {

    fun execute() {
        Glide.with(view.context).load(url).asBitmap().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                view.background = RoundedBitmapDrawableFactory.create(view.resources, resource).apply {
                    if (radius > 0) cornerRadius = radius.toFloat()
                }
            }
        })
    }
}
