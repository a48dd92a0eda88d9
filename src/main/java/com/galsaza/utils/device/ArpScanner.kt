/*
 * Lists the hosts in the neighbour table, with a hostname for each. getNeighborIps takes the first
 * column of each line. On Android Q and later that input is the `ip neigh show` output, and on
 * earlier releases it is /proc/net/arp. scanArpItems filters those addresses and does a blocking
 * reverse lookup for each one that remains.
 */
package com.galsaza.utils.device

import android.os.Build
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.ShellUtils
import io.reactivex.disposables.CompositeDisposable
import java.net.InetAddress

object ArpScanner {

    private val disposables = CompositeDisposable()

    @JvmStatic
    fun scanArpItems(): ArrayList<ArpItem> {
        val output = ArrayList<ArpItem>()
        val macs = mutableListOf<String>()
        for (mac in getNeighborIps()) {
            if (mac.endsWith(".1") || mac.endsWith(".254") || mac.contains(":")) continue
            macs.add(mac)
        }
        macs.forEach {
            val inetAddress = InetAddress.getByName(it)
            var hostname = inetAddress.hostName
            // When no name is found, hostName is just the address text, so the canonical name is
            // used instead.
            if (hostname == null || IPUtils.isIpAddress(inetAddress.hostName)) {
                hostname = inetAddress.canonicalHostName
            }
            val arpItem = ArpItem(it, hostname)
            output.add(arpItem)
        }

        return output
    }

    fun isAudioHost(hostName: String): Boolean {
        return hostName.contains("audio", ignoreCase = true)
    }

    fun getNeighborIps(): ArrayList<String> {
        val output = ArrayList<String>()
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and later the table is read through the ip command, run without root.
                val scanResult = ShellUtils.execCmd("ip neigh show", false)
                val results = scanResult.successMsg
                if (results.isNotEmpty()) {
                    val ipResults = results.split("\n")
                    ipResults.forEach {
                        // Splits on runs of spaces and keeps the first column, which is the
                        // neighbour address.
                        val item = it.split("[ ]+".toRegex())
                        output.add(item[0])
                    }
                }
            } else {
                val arpResult = FileIOUtils.readFile2String("/proc/net/arp")
                if (arpResult.isNullOrEmpty()) return output

                val arpResults = arpResult.split("\n")

                // Skip the header row and any trailing blank lines.
                val ipResults = arpResults
                    .dropWhile { it.startsWith("IP") }
                    .dropLastWhile { it.isBlank() }
                ipResults.forEach {
                    val item = it.split("[ ]+".toRegex())
                    output.add(item[0])
                }
            }
        } catch (e: Exception) {
        }
        return output
    }
}
