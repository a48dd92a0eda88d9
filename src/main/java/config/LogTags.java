/*
 * Builds the list of log tag names, likely for the app to filter or toggle its log output.
 */
package config;

import java.util.ArrayList;

public interface LogTags {

    /**
     * Returns a new raw-typed list of 22 tag strings in insertion order on every call, so callers
     * may edit their copy without changing others, but must cast each element to String.
     */
    static ArrayList getLogTags(){
        ArrayList lisTags = new ArrayList();
        lisTags.add("DeviceLifecycle");      // 设备生命周期
        lisTags.add("UPnP");
        lisTags.add("Subscribe");         // 事件订阅
        lisTags.add("AVTransport");       // 媒体播放控制
        lisTags.add("RenderingControl");  // 音量控制
        lisTags.add("PlayQueue");         // 播放队列
        lisTags.add("OTA");               // OTA升级
        lisTags.add("Media-Server");      // 媒体服务器
        lisTags.add("Log-Tag");
        lisTags.add("UI");                // UI 部分
        lisTags.add("Wi-Fi");
        lisTags.add("MCU");
        lisTags.add("Location");
        lisTags.add("DirectConnect");
        lisTags.add("Device");
        lisTags.add("ExtraBonjour");
        lisTags.add("Ping");
        lisTags.add("Volume");
        lisTags.add("IP_Cache");
        lisTags.add("ARP");
        lisTags.add("Music-Search");     // 音乐搜索
        lisTags.add("LightManager");
        return lisTags;

    }
}
