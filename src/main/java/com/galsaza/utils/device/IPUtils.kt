/*
 * Provides network checks for hosts on the local Wi-Fi network: TCP reachability with a second
 * port as fallback, same-subnet tests and a process-based ping. Subnet tests turn the Wi-Fi
 * address, the target and the Wi-Fi netmask into 32-bit ints and compare them after masking. Any
 * lookup or parse failure counts as not on the subnet. Ping results reach the caller as 1 or 0
 * through a ResponseCallback. The same callback type is handed to the socket thread the class
 * starts.
 */
package com.galsaza.utils.device

import android.os.Build
import android.text.TextUtils
import app.net.retry.ResponseCallback
import com.blankj.utilcode.util.NetworkUtils
import com.galsaza.utils.mcu.Socket8819CommThread
import logging.Logger2
import java.io.IOException
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

object IPUtils {

    // 指定端口连接失败时，再尝试 59152 端口
    @JvmStatic
    @Throws(IOException::class)
    fun isHostReachable(ip: String, port: Int): Boolean {
        // Each attempt has a 5000 ms limit, so an unreachable host can take about ten seconds
        // before false is returned.
        return if (canConnect(ip, port, 5000)) true else canConnect(ip, 59152, 5000)
    }

    @JvmStatic
    fun canConnect(ip: String, port: Int, timeoutMillis: Int): Boolean {
        val socket = Socket()
        // Any connect failure or timeout is caught and gives false. The socket is closed in
        // finally whether or not the connect worked.
        try {
            socket.soTimeout = timeoutMillis
            socket.connect(InetSocketAddress(ip, port), timeoutMillis)
            return socket.isConnected
        } catch (e: Exception) {
            return false
        } finally {
            try {
                if (!socket.isClosed) {
                    socket.close()
                }
            } catch (e: Exception) {
            }
        }
    }


    @JvmStatic
    fun startSocketThread(
        uuid: String?,
        ip: String?,
        port: Int,
        callback: ResponseCallback
    ) {
        val socketThread = Socket8819CommThread(uuid, ip, port)
        // The callback is set before start, so the thread has it from its first run.
        socketThread.setCallback(callback)
        socketThread.start()
    }

    private fun getGatewayIp(): Int {
        val gatewayIP = BigInteger(InetAddress.getByName(NetworkUtils.getNetMaskByWifi()).address).toInt();
        return if (gatewayIP == 0) {
            -256 // IP: 255.255.255.0
        } else {
            gatewayIP
        }
    }

    @JvmStatic
    fun isIpAddress(ip: String): Boolean {
        return ipRegex.matches(ip)
    }

    val ipRegex by lazy { "(\\d+\\.){3}\\d+".toRegex() }

    @JvmStatic
    fun isOnLocalSubnet(targetIp: String): Boolean {
        try {
            // A missing Wi-Fi address, or any exception such as a bad mask string, returns false.
            val localIp = NetworkUtils.getIpAddressByWifi()
            val netMask: Int = getGatewayIp()
            if (TextUtils.isEmpty(localIp)) {
                return false
            }
            return isSameSubnet(localIp, targetIp, netMask)
        } catch (e: Exception) {
            return false
        }
    }

    private fun isSameSubnet(ip1: String, ip2: String, netMask: Int): Boolean {
        try {
            val ipInt1: Int = BigInteger(InetAddress.getByName(ip1).getAddress()).toInt()
            val ipInt2: Int = BigInteger(InetAddress.getByName(ip2).getAddress()).toInt()
            // Newer SDKs compare unsigned longs and older ones plain ints. Masking keeps the same
            // bits either way, so both give the same equality.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                if (Integer.toUnsignedLong(ipInt1) and Integer.toUnsignedLong(netMask)
                    != Integer.toUnsignedLong(ipInt2) and Integer.toUnsignedLong(netMask)
                ) {
                    return false
                }
            } else {
                if (ipInt1 and netMask != ipInt2 and netMask) return false
            }
        } catch (e: Exception) {
            return false
        }
        return true
    }

    fun ping(uuid: String, ip: String, count: Int, callback: ResponseCallback) {
        var countNew = count
        // A non-positive count is raised to 1, so ping always sends at least one packet.
        if(countNew<=0) countNew=1
        var p: Process? = null
        try {
            p = Runtime.getRuntime().exec(arrayOf("ping", "-c", countNew.toString(), "-i", "1", ip))

            val inputReader = InputStreamReader(p.inputStream)

            val buffReader = LineNumberReader(inputReader)
            val inStr = StringBuilder()
            var line: String? = ""
            // All output is read to the end before waitFor, so the process cannot stall on a full
            // output pipe.
            while (buffReader.readLine().also { line = it } != null) inStr.append(line).append(
                '\n'
            )
            Logger2.debug(" PingResult:$inStr")
            val result = inStr.toString()

            // 0 is reported when ping exits with an error, for total packet loss or when exec
            // fails; any other output reports 1.
            if (p.waitFor() != 0 || result.indexOf("100% packet loss") != -1) {
                callback.onResponse(0)
            } else {
                callback.onResponse(1)
            }
        } catch (e: java.lang.Exception) {
            callback.onResponse(0)
        } finally {
            // destroy runs in finally, so the ping process is released even after an exception.
            p?.destroy()
        }
    }
}
