package com.zentalia.wiimu.common.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.view.View
import utils.AppUtils2
import callback.ResultCallback
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * <p> Compression Utils<p>
 */
object ImageUtils {

    private fun isInvalidBitmap(bmp: Bitmap?) =
        bmp == null || bmp.width == 0 || bmp.height == 0

    @JvmStatic
    fun loadBackground(view: View, url: String, radius: Int = -1) {
        BackgroundDelegate(view, url, radius).execute()
    }

    /**
     * Generate a byte array with given [Bitmap].
     */
    fun toBytes(bmp: Bitmap?, format: Bitmap.CompressFormat?): ByteArray? {
        if (bmp == null) return null
        val baos = ByteArrayOutputStream()
        // With a null format nothing is written, and an empty array is returned.
        format?.let { bmp.compress(it, 100, baos) }
        val ret = baos.toByteArray()
        try {
            baos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ret
    }

    /**
     * Shrink a [Bitmap] to given [limit]-byte size.
     */
    fun shrinkToSize(src: Bitmap, limit: Long): Bitmap {
        // Downsamples first, then recompresses at quality 50. If decoding that result fails, src
        // is returned instead.
        return compressToLimit(src, limit).let { compressQuality(it, 50) ?: src }
    }

    /**
     * Compress a [Bitmap] to specific size.**This method may recycle [src].**
     * @param src the bitmap to compress
     * @param size new maximum size of the output (unit: byte)
     * @return the byte array of result
     */
    fun compressToSize(src: Bitmap, size: Long, recycle: Boolean): ByteArray? {
        // Returns null for a null, zero-sized or recycled-dimension bitmap, and for a non-positive
        // size.
        if (isInvalidBitmap(src) || size <= 0) return null

        val baos = ByteArrayOutputStream()
        var options = 100
        src.compress(Bitmap.CompressFormat.JPEG, options, baos)
        if (baos.size() <= size) {
            return baos.toByteArray().also {
                if (recycle && !src.isRecycled) {
                    src.recycle()
                }
            }
        }
        baos.reset()
        // Even quality 0 does not fit here, so the smallest possible encoding is returned, even
        // though it exceeds size.
        src.compress(Bitmap.CompressFormat.JPEG, 0, baos)
        if (baos.size() >= size) {
            return baos.toByteArray().also {
                if (recycle && !src.isRecycled) {
                    src.recycle()
                }
            }
        }
        // Binary search over JPEG quality 0..100. It stops early on an exact byte match. Otherwise
        // it narrows until min >= max.
        var min = 0
        var max = 100
        while (min < max) {
            options = (min + max) / 2
            baos.reset()
            src.compress(Bitmap.CompressFormat.JPEG, options, baos)
            val t = baos.size().toLong()
            if (t == size) break
            if (t > size) max = options - 1
            else min = options + 1
        }
        // If the last step lowered max, the buffer holds a too-large encoding, so it is redone at
        // max.
        if (max == options - 1) {
            baos.reset()
            src.compress(Bitmap.CompressFormat.JPEG, max, baos)
        }
        // src is recycled only after its bytes are captured, so the result stays usable.
        return baos.toByteArray().also {
            if (recycle && !src.isRecycled) {
                src.recycle()
            }
        }
    }

    /**
     * Compress the quality of given [src] to [quality].*This operation will not change its size.*
     */
    fun compressQuality(src: Bitmap, quality: Int): Bitmap? {
        return recompressJpeg(src, quality, false)
    }

    /**
     * Re-compress a [Bitmap] as JPEG with the given [quality].*This method will not shrink its size.*
     *   This method recycles [src] when [recycle] is true.
     */
    fun recompressJpeg(src: Bitmap, quality: Int, recycle: Boolean): Bitmap? {
        if (isInvalidBitmap(src)) return null
        // The returned bitmap is a fresh decode of the JPEG bytes, not src itself. It is null if
        // decoding fails.
        return ByteArrayOutputStream().let { baos ->
            src.compress(Bitmap.CompressFormat.JPEG, quality, baos)
            baos.toByteArray().also {
                if (recycle && !src.isRecycled) {
                    src.recycle()
                }
            }
        }.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    }

    /**
     * Compress a [Bitmap] towards at most [limit]-byte size.
     */
    fun compressToLimit(src: Bitmap, limit: Long): Bitmap {
        return downsampleIfLarger(src, limit, false)
    }

    /**
     * If [src]'s JPEG size greater than the given [limit]-byte, downsampling it.
     *   This method may recycle [src] when [recycleSrc] is true.
     * check size with [getJpegSize].
     * @return the downsampled bitmap, or [src] if its size is not greater than [limit]
     */
    fun downsampleIfLarger(src: Bitmap, limit: Long, recycleSrc: Boolean): Bitmap {
        var ret = src
        // This encodes src once at quality 100 just to measure its size.
        if (getJpegSize(src) > limit) {
            compressToSize(src, limit, recycleSrc).let {
                val options = BitmapFactory.Options()
                // decode at half width and height
                options.inSampleSize = 2
                ret = BitmapFactory.decodeByteArray(it, 0, it?.size ?: 0, options)
            }
        }
        return ret
    }

    @Throws(IOException::class)
    fun loadAnimatedDrawable(resId: Int): AnimatedImageDrawable? {
        // Returns null when the resource decodes to a non-animated drawable. ImageDecoder needs
        // API 28 or later.
        return (ImageDecoder.decodeDrawable(
            ImageDecoder.createSource(AppUtils2.getApp().resources,
            resId
        )
        ) as? AnimatedImageDrawable)
    }

    fun getJpegSize(src: Bitmap?): Int {
        return toBytes(src, Bitmap.CompressFormat.JPEG)?.size ?: 0
    }

    fun loadBitmap(url: String?, callback: ResultCallback<Any?>) {
        BitmapRequest(url, callback).load2()
    }
}
