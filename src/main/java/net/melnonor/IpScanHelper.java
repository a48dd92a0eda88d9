/*
 * Helpers for scanning the local network: text cached in files under an "ipscan" folder in the app
 * cache directory, IPv4 string-to-int conversion, a same-subnet check and a reachability ping.
 * File creation, deletion and writing take one shared reentrant lock, so a write that calls
 * getCacheFile, and through it createCacheFile, can take the lock again on the same thread.
 */
package net.melnonor;

import android.text.TextUtils;

import com.galsaza.app.WAApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;


public abstract class IpScanHelper {

    public static final String ipScanDir = WAApplication.instance.getCacheDir().getAbsolutePath()
            + File.separator + "ipscan";

    private static ReentrantLock lock = new ReentrantLock();

    public static ConcurrentHashMap cache = new ConcurrentHashMap();

    static {
        // Runs once when the class loads, so the cache folder exists before any file in it is
        // used.
        File f = new File(ipScanDir);
        if (!f.exists() || !f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * 将 ip 转为 int
     */
    public static int ipToInt(String ipString) {

        // A string that does not have exactly four dot-separated parts gives 0; a part that is not
        // a number makes parseInt throw.
        String[] numbers = ipString.split("\\.");
        if (numbers.length != 4) {
            return 0;
        } else {

            byte[] bytes = new byte[numbers.length];
            int i = 0;

            for (int count = numbers.length; i < count; ++i) {
                bytes[i] = (byte) Integer.parseInt(numbers[i]);
            }

            return bytesToInt(bytes);
        }
    }

    private static int bytesToInt(byte[] bytes) {

        // Each shifted byte is masked to its own 8 bits (0xFF00, 0xFF0000, 0xFF000000) so that
        // sign extension of bytes of 128 or more does not spill into the higher bytes.
        int i = bytes[0] & 255 | bytes[1] << 8 & '\uff00' | bytes[2] << 16 & 16711680 | bytes[3] << 24 & -16777216;
        return i;
    }

    public static boolean isReachable2(String ip, int timeOut) {
        // The reachability check waits up to 3000 ms in pingHost.
        return pingHost(ip);
    }


    public static File createCacheFile(String path) {
        lock.lock();
        File f = new File(path);
        // If creation fails, the error is printed and the File is still returned, even though it
        // may not exist.
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        lock.unlock();
        return f;
    }


    public static boolean isSameSubnet(String ip1, String ip2) {
        long ip1long = Integer.toUnsignedLong(ipToInt(ip1)), ip2long = Integer.toUnsignedLong(ipToInt(ip2));
        ip1long = 0xFFFFFFL & ip1long;
        ip2long = 0xFFFFFFL & ip2long;
        return (int) ip1long == (int) ip2long;
    }

    public static boolean isSupportedModel(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        // Returns true only for a non-empty SSID that starts with one of the listed prefixes.
        if (ssid.startsWith("HMDX") || ssid.startsWith("bk") || ssid.startsWith("HX-P590")
                || ssid.startsWith("HX-P790")
                || ssid.startsWith("HX-W200")) {
            return true;
        }
        return false;
    }

    public static boolean pingHost(String ip) {
        try {
            // A name that cannot be resolved throws UnknownHostException, which is an IOException,
            // so it returns false.
            InetAddress addr = InetAddress.getByName(ip);
            return addr.isReachable(3000);

        } catch (IOException e) {
            return false;
        }
    }


    public static void deleteCacheFile(String path) {
        lock.lock();
        // The path is taken relative to the cache folder; a null path deletes nothing.
        File f = path == null ? null : new File(ipScanDir + File.separator + path);
        if (f != null) {
            // The file is deleted at once. A missing file is left missing.
            f.delete();
        }
        lock.unlock();
    }


    public static File getCacheFile(String key) {
        if (key == null) {
            return null;
        } else {
            String path = ipScanDir + File.separator + key;
            File f = new File(path);
            // An existing file is returned without taking the lock; only creation is locked.
            return f.exists() ? f : createCacheFile(path);
        }
    }


    public static void writeToCache(final String content, final String key) {
        lock.lock();

        // A null key gives a null file, so opening the stream throws, and the catch below prints
        // that error.
        File f = getCacheFile(key);
        FileOutputStream out = null;
        try {
            // Passing false truncates the file, so each write replaces the whole cached content;
            // the text is encoded in the platform default charset.
            out = new FileOutputStream(f, false);
            out.write(content.getBytes());
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (AssertionError e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        lock.unlock();
    }
}
