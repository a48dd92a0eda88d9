/*
 * Holds OTA timing settings read once from a JSON asset: createConfiguration lazily parses the
 * asset text from getConfigJson into a single shared instance, and later calls return that
 * instance.
 */
package com.galsaza.action.ota2.model;

import android.content.Context;

import com.galsaza.app.WAApplication;
import com.galsaza.view.iotaccountcontrol.utils.GsonUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class LPOTAConfiguration implements Serializable {

    public static final String CONFIGURATION_FILE_NAME = "ota_configuration.json";
    /**
     * volatile makes the instance written inside the lock visible to the unlocked first check in
     * createConfiguration.
     */
    private static volatile LPOTAConfiguration sConfiguration;

    public String firmwareType = "";
    public String mcuType = "";
    public long firmWareDownloadTime = 0;
    public long firmWareWriteTime = 0;
    public long firmWareRebootTime = 0;
    public long mcuDownloadTime = 0;
    public long mcuWriteTime = 0;
    public long mcuRebootTime = 0;

    public static LPOTAConfiguration createConfiguration() {
        // Double-checked locking: the outer check skips the lock once the instance is set, and the
        // inner one stops two threads that both saw null from parsing twice.
        if (sConfiguration == null) {
            synchronized (LPOTAConfiguration.class) {
                if (sConfiguration == null) {
                    sConfiguration = GsonUtil.parseJsonToBean2(
                            getConfigJson(WAApplication.instance, CONFIGURATION_FILE_NAME),
                            LPOTAConfiguration.class);
                }
            }
        }
        return sConfiguration;
    }

    public static String getConfigJson(Context context, String fileName) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try (InputStream inputStream = context.getAssets().open(fileName)) {
            // Read the json building a byte array
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            byte[] byteBuffer = new byte[1024];
            int byteCount;
            // Copies in 1024-byte chunks until read returns -1; on an IOException the text read so
            // far is returned, which is empty if the asset could not be opened.
            while ((byteCount = bis.read(byteBuffer)) != -1) {
                outputStream.write(byteBuffer, 0, byteCount);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Decodes with the platform default charset; closing a ByteArrayOutputStream has no
        // effect, so it is still readable here.
        return outputStream.toString();
    }

    @Override
    public String toString() {
        return "LPOTAConfiguration{"
            + "firmWareDownloadTime=" + firmWareDownloadTime
            + ", firmWareWriteTime=" + firmWareWriteTime
            + ", firmWareRebootTime=" + firmWareRebootTime
            + ", mcuDownloadTime=" + mcuDownloadTime
            + ", mcuWriteTime=" + mcuWriteTime
            + ", mcuRebootTime=" + mcuRebootTime
            + '}';
    }
}
