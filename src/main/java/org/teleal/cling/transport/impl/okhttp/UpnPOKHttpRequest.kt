/*
 * Sends UPnP stream requests over HTTP and turns each reply into a StreamResponseMessage.
 * sendRequest first adds an XML Content-Type to requests that have a body and lack one, then
 * chooses a path by method. GET and POST go through RxHttp builders. SUBSCRIBE, UNSUBSCRIBE and
 * NOTIFY build an OkHttp Request by hand with the method name as given and run it on the shared
 * ApiRequest client. On every path each value of each message header is sent as its own header
 * line. The reply's status, headers and body are then copied into the Cling response.
 */
package org.teleal.cling.transport.impl.okhttp

import app.http.HeaderMap
import logging.Logger2
import com.galsaza.utils.cloudRequest.rxhttp.ApiRequest
import java.io.IOException
import java.util.LinkedList
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.teleal.cling.model.message.StreamRequestMessage
import org.teleal.cling.model.message.StreamResponseMessage
import org.teleal.cling.model.message.UpnpHeaders
import org.teleal.cling.model.message.UpnpMessage
import org.teleal.cling.model.message.UpnpRequest
import org.teleal.cling.model.message.UpnpRequest.Method
import org.teleal.cling.model.message.UpnpResponse
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.param.RxHttpJsonParam
import rxhttp.wrapper.param.RxHttpNoBodyParam

/**
 * UpnPOKHttpRequest
 * UPnP OKHttp 客户端请求实现类
 */
object UpnPOKHttpRequest {
    
    /**
     * executeWithMethod
     * 使用指定的请求方法执行 HTTP 请求（用于 SUBSCRIBE、UNSUBSCRIBE、NOTIFY 等方法）
     */
    private fun executeWithMethod(
        message: StreamRequestMessage,
        upnpRequestOperation: UpnpRequest,
        method: Method
    ): Response? {
        val url = upnpRequestOperation.getURI().toString()
        val rBuilder = Request.Builder()
        rBuilder.url(url)

        val headers = message.headers
        // Each value becomes its own header line, so a header with several values is sent as
        // repeated lines. Null or empty value lists add nothing.
        for ((key, values) in headers.entries) {
            if (values != null && values.size > 0) {
                for (itemValue in values) {
                    rBuilder.addHeader(key, itemValue)
                }
            }
        }

        // The message body is sent when present; otherwise the request goes out without a payload.
        // OkHttp accepts that because these methods don't require a body.
        val req = rBuilder.method(method.httpName.toString(), if (message.body != null) message.bodyString.toRequestBody() else null)
        if (req != null) {
            val request = req.build()
            if (null != request) {
                val client = ApiRequest.getOkHttpClient()
                // execute() is synchronous, so the calling thread blocks until the device answers
                // or the call fails.
                val execute = client.newCall(request)
                // Failures are printed and rethrown as IOException to the caller.
                try {
                    val resp = execute.execute()
                    return resp
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw if (e is IOException) e else IOException(e)
                }
            }
        }
        return null
    }
    
    /**
     * sendGet
     * 执行 HTTP Get 请求，返回响应数据
     */
    private fun sendGet(message: StreamRequestMessage, upnpRequestOperation: UpnpRequest): Response? {
        val url = upnpRequestOperation.getURI().toString()
        val getParams = RxHttp.get(url)

        val headers = message.headers
        addGetHeaders(getParams, headers)

        // Turns off RxHttp's common-parameter assembly for this request, so only the headers
        // copied from the message are added.
        getParams.setAssemblyEnabled(false)

        // Runs synchronously and returns the raw OkHttp Response, whose body sendRequest reads
        // later.
        return getParams.execute()
    }
    
    /**
     * sendPost
     * 执行 HTTP Post 请求，返回响应数据
     */
    private fun sendPost(message: StreamRequestMessage, upnpRequestOperation: UpnpRequest): Response? {
        val url = upnpRequestOperation.getURI().toString()
        val getParams = RxHttp.postBody(url)

        val headers = message.headers
        addPostHeaders(getParams, headers)

        val body = message.body
        // A message without a body is posted without setting one.
        if (body != null) {
            val reqString = message.bodyString
            getParams.setBody(reqString)
        }

        getParams.setAssemblyEnabled(false)

        return getParams.execute()
    }

    /**
     * addGetHeaders
     * 为 OKHttp 请求添加头部信息
     */
    fun addGetHeaders(bodyParam: RxHttpNoBodyParam, headers: HeaderMap) {
        for ((key, values) in headers.entries) {
            if (values != null && values.size > 0) {
                for (itemValue in values) {
                    bodyParam.addHeader(key, itemValue)
                }
            }
        }
    }

    /**
     * addPostHeaders
     * 为 OKHttp POST 请求添加头部信息
     */
    fun addPostHeaders(bodyParam: RxHttpJsonParam, headers: HeaderMap) {
        for ((key, values) in headers.entries) {
            if (values != null && values.size > 0) {
                for (itemValue in values) {
                    bodyParam.addHeader(key, itemValue)
                }
            }
        }
    }

    /**
     * prepareRequest
     * A request with a body and no Content-Type is sent as UTF-8 XML (SOAP and GENA bodies are XML).
     */
    private fun prepareRequest(message: StreamRequestMessage) {
        // For example, a SOAP POST with a body and no Content-Type gains text/xml;
        // charset="utf-8". An existing Content-Type is kept, and body-less requests get none. The
        // header is added to the message itself, so sending the same message again finds it and
        // adds nothing.
        if (message.body != null && message.headers.getFirstHeader("Content-Type") == null) {
            message.headers.add("Content-Type", "text/xml; charset=\"utf-8\"")
        }
    }

    /**
     * sendRequest
     * 发送 HTTP 请求并返回 UPnP 响应消息
     * @param requestMessage - 待发送的 UPnP 请求消息
     * @param upnpRequestOperation - UPnP 请求对象
     * @return StreamResponseMessage - 服务器响应消息
     * @throws IOException - 当设备不可用或连接失败时抛出异常
     */
    @Throws(IOException::class)
    fun sendRequest(requestMessage: StreamRequestMessage, upnpRequestOperation: UpnpRequest): StreamResponseMessage {
        // 预处理请求消息
        prepareRequest(requestMessage)

        // This stays null when the method is unhandled; a failed request throws IOException.
        var response: Response? = null
        when (upnpRequestOperation.getMethod()) {
            Method.GET -> {
                response = sendGet(requestMessage, upnpRequestOperation)
            }
            Method.POST -> {
                response = sendPost(requestMessage, upnpRequestOperation)
            }
            Method.SUBSCRIBE -> {
                response = executeWithMethod(requestMessage, upnpRequestOperation, Method.SUBSCRIBE)
            }
            Method.UNSUBSCRIBE -> {
                response = executeWithMethod(requestMessage, upnpRequestOperation, Method.UNSUBSCRIBE)
            }
            Method.NOTIFY -> {
                response = executeWithMethod(requestMessage, upnpRequestOperation, Method.NOTIFY)
            }
            else -> {
                // For methods not listed above, the caller receives a response message with a null
                // status and empty headers.
                Logger2.debug("UPNP-SEARCH", "UpnPOKHttpRequest:otherMethod " + upnpRequestOperation.getMethod())
                Exception(upnpRequestOperation.getMethod().toString())
            }
        }

        // 构建响应消息
        val code = response?.code
        val statusMessage = response?.message
        val statusCode = code
        val statusMsg = statusMessage
        // bytes() reads the whole body into memory and closes it. The text copy below uses the
        // platform's default charset.
        val responseBytesData = response?.body?.bytes()
        val requestContent = if (responseBytesData != null) String(responseBytesData) else null
        // For example, a reply of 200 "OK" becomes UpnpResponse(200, "OK"). With no response, the
        // status is null.
        var upnpResponse: UpnpResponse? = if (statusCode != null) UpnpResponse(statusCode, statusMsg) else null
        val responseMessage = StreamResponseMessage(upnpResponse)
        responseMessage.headers = UpnpHeaders(extractHeaders(response))

        // A zero-length body leaves the message body unset. Text or untyped content is stored as a
        // string, anything else as raw bytes.
        if (responseBytesData != null && responseBytesData.isNotEmpty()) {
            if (responseMessage.isContentTypeMissingOrText) {
                responseMessage.setBody(UpnpMessage.BodyType.STRING, requestContent)
            } else {
                responseMessage.setBody(UpnpMessage.BodyType.BYTES, responseBytesData)
            }
        }

        return responseMessage
    }

    /**
     * headers[key] returns only the last value for a name, so a repeated response header ends up
     * as a one-element list. A null response gives an empty map.
     */
    fun extractHeaders(response: Response?): Map<String, List<String>> {
        val headersMap = mutableMapOf<String, List<String>>()
        
        if (response == null){
            return headersMap
        }
        val headers = response.headers
        for (key in headers.names()) {
            val value = headers[key]
            val valueList:MutableList<String> = LinkedList()
            if (value != null) {
                valueList.add(value)
            }
            headersMap[key] = valueList
        }
        return headersMap
    }
}
