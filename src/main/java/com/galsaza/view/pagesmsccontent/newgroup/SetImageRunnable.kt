/*
 * Shows a bitmap in an ImageView, or loads resId through ImageLoader when the bitmap is null. It
 * is packaged as a Runnable so it can be posted to a thread.
 */
package com.galsaza.view.pagesmsccontent.newgroup

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader

class SetImageRunnable(private val bitmap:Bitmap?,private val view:ImageView,private val context:Context,private val resId:Int) : Runnable {
    override fun run() {
        // Without a bitmap, fall back to the given resource
        if(bitmap == null) {
            ImageLoader.loadResource(view,context,resId);
        }else {
            view.setImageBitmap(bitmap)
        }
    }
}
