/*
 * Callers build with create, may set the mode and index, then call upload. It takes the folder's
 * plain files and zips them on a background thread into a file beside the folder. It then posts
 * them as a multipart form and deletes the zip once the call ends. Every callback, including the
 * empty-folder case, is posted to the main looper. One OkHttp client is shared by all builders.
 */
package com.galsaza.utils.cloudRequest.upload

import android.os.Handler
import android.os.Looper
import callback.RequestCallback
import com.galsaza.model.DeviceItem
import com.galsaza.utils.cloudRequest.upload.model.UploadResponse
import com.galsaza.utils.cloudRequest.upload.model.UrlMode
import com.google.gson.Gson
import net.lingala.zip4j.ZipFile
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Uploads the files of a room-correction folder, zipped, to the cloud's auto-EQ service for the
 * device: the upload kind (UrlMode) and key index go with it. The answer (UploadResponse, with the
 * analysis task id) or the failure reaches the callback on the main thread.
 */
class UploadRequestBuilder private constructor(private val device: DeviceItem?, private val directory: String) {
    private var urlMode = UrlMode.NORMAL
    private var index = 0

    fun setUrlMode(urlMode: UrlMode): UploadRequestBuilder {
        this.urlMode = urlMode
        return this
    }

    fun setIndex(index: Int): UploadRequestBuilder {
        this.index = index
        return this
    }

    fun upload(callback: RequestCallback<Any?>?) {
        val mainHandler = Handler(Looper.getMainLooper())
        // Only direct files are taken and subfolders are skipped. A missing or unreadable
        // directory gives null, which is reported as nothing to upload.
        val files = File(directory).listFiles()?.filter { it.isFile }
        if (files.isNullOrEmpty()) {
            mainHandler.post { callback?.onFailure(IOException("nothing to upload in $directory")) }
            return
        }
        Thread {
            // The zip lies outside the folder being packed. Its name follows the mode, so CHECK
            // gives upload_check.zip and uploads of different modes use different files.
            val zip = File(File(directory).parentFile, "upload_${urlMode.name.lowercase()}.zip")
            val request = try {
                // A leftover zip from an earlier run is removed first, since zip4j would otherwise
                // add to the existing archive.
                zip.delete()
                ZipFile(zip).use { it.addFiles(files) }
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("deviceUid", device?.uuid ?: "")
                    .addFormDataPart("mode", urlMode.name)
                    .addFormDataPart("type", index.toString())
                    .addFormDataPart("file", zip.name, zip.asRequestBody("application/zip".toMediaType()))
                    .build()
                Request.Builder().url("${MediaItemRegistry.baseUrl()}/autoEQ/upload").post(body).build()
            } catch (e: Exception) {
                // When zipping or building the request fails, no call is made and the zip is not
                // deleted here.
                mainHandler.post { callback?.onFailure(e) }
                return@Thread
            }
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    zip.delete()
                    mainHandler.post { callback?.onFailure(e) }
                }

                override fun onResponse(call: Call, response: Response) {
                    zip.delete()
                    val text = response.body?.string()
                    val result = try {
                        // A non-2xx status or a body Gson cannot parse both yield null, and the
                        // main-thread post turns that into onFailure carrying the status code and
                        // body text.
                        if (response.isSuccessful) Gson().fromJson(text, UploadResponse::class.java) else null
                    } catch (e: Exception) {
                        null
                    }
                    mainHandler.post {
                        if (result != null) callback?.onSuccess(result)
                        else callback?.onFailure(IOException("upload failed: ${response.code} $text"))
                    }
                }
            })
        }.start()
    }

    companion object {
        private val client = OkHttpClient()

        @JvmStatic
        fun create(device: DeviceItem?, directory: String): UploadRequestBuilder = UploadRequestBuilder(device, directory)
    }
}
