/*
 * Every report method builds its record with enqueue while holding the instance lock.
 * ReportRecord_now and AddModule then call flush, which writes all pending records and hands an
 * upload to a single background thread. Nothing is kept until init has supplied params whose
 * isEnabled is true, and nothing is written until init has created the database helper. Uploads
 * run one at a time, so each one reads the table after the previous one has deleted what the
 * backend accepted.
 */
package com.zentalia.statisticslibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentalia.statisticslibrary.bean.BLEConnectModel;
import com.zentalia.statisticslibrary.bean.InitParams;
import com.zentalia.statisticslibrary.model.LPPrintLogListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Keeps the app's usage and error records (level, event name, JSON details, the device being
 * operated, app version, time) in a local database and sends them to the statistics backend.
 * Records "now" are written at once; "delay" records wait in memory and are written with the next
 * "now" record or on closeDB. Each write is followed by an upload of what the database holds; the
 * records the backend took leave it, the others wait for the next upload.
 */
public class StatisticManager {
    private static final String TAG = "StatisticManager";
    /** The backend: it takes a JSON array of records per POST. */
    static final String BACKEND = "https://statistics.cloud.example/v1/records";
    private static StatisticManager instance;

    private final Gson gson = new Gson();
    /**
     * Records waiting to be written; touched only while holding the instance lock.
     */
    private final List<ContentValues> pending = new ArrayList<>();
    /**
     * A single thread, so uploads never overlap or run out of order.
     */
    private final ExecutorService uploader = Executors.newSingleThreadExecutor();
    private final OkHttpClient client = new OkHttpClient();
    private SQLiteOpenHelper helper;
    private InitParams params;
    private LPPrintLogListener logListener;
    private String deviceUuid;
    private boolean debug;

    public static synchronized StatisticManager getInstance() {
        if (instance == null) instance = new StatisticManager();
        return instance;
    }

    /**
     * A second call replaces params and listener but keeps the first database helper and its
     * context.
     */
    public synchronized void init(Context context, InitParams params, LPPrintLogListener listener) {
        this.params = params;
        this.logListener = listener;
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "statistics.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // The id column orders the records and lets upload delete exactly the ones it
                    // sent.
                    db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT, level TEXT, module TEXT,"
                            + " payload TEXT, device TEXT, app_version TEXT, code_version TEXT, time INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    public void setSwitchDebug(boolean debug, Context context) {
        this.debug = debug;
    }

    /**
     * Stamped on each record enqueued after this call; earlier records keep the value they already
     * had.
     */
    public void SetNowOptionDevice(String uuid) {
        this.deviceUuid = uuid;
    }

    public void ReportRecord_now(String level, String module, Map<?, ?> info) {
        synchronized (this) {
            // When enqueue drops the record, the flush is skipped, so no write or upload follows.
            if (!enqueue(level, module, gson.toJson(info))) return;
        }
        flush();
    }

    public void ReportRecord_delay(String level, String module, Map<?, ?> info) {
        synchronized (this) {
            // Kept only in memory; it reaches the database with the next flush.
            enqueue(level, module, gson.toJson(info));
        }
    }

    public void AddModule(BLEConnectModel model) {
        synchronized (this) {
            // The model already supplies its payload as text, so it is stored without going
            // through Gson.
            if (!enqueue(model.getLevel(), model.getModule(), model.getPayload())) return;
        }
        flush();
    }

    /**
     * Writes whatever is pending and queues a last upload before closing the helper.
     */
    public synchronized void closeDB() {
        flush();
        if (helper != null) helper.close();
    }

    private boolean enqueue(String level, String module, String payload) {
        // With no params, or with reporting off, the record is dropped rather than kept for later.
        if (params == null || !params.isEnabled()) return false;
        ContentValues values = new ContentValues();
        values.put("level", level);
        values.put("module", module);
        values.put("payload", payload);
        values.put("device", deviceUuid);
        values.put("app_version", params.getAppVersion());
        values.put("code_version", params.getCodeVersion());
        values.put("time", System.currentTimeMillis());
        pending.add(values);
        // In debug mode, each kept record is echoed to the log listener.
        if (debug && logListener != null) logListener.d(TAG, level + " " + module + " " + payload);
        return true;
    }

    private synchronized void flush() {
        // When nothing is pending, no upload is queued either.
        if (helper == null || pending.isEmpty()) return;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            for (ContentValues values : pending) db.insert("records", null, values);
            // The list is cleared only after every insert succeeded; on an exception it keeps its
            // records for the next flush.
            pending.clear();
        } catch (Exception e) {
            if (logListener != null) logListener.e(TAG, "write failed: " + e.getMessage());
        }
        // Queued even after a failed write, so records stored earlier still go out.
        uploader.execute(this::upload);
    }

    /** Sends the records of the database to the backend and drops those it took. */
    private void upload() {
        JsonArray records = new JsonArray();
        // Highest id read; it stays -1 for an empty table, and then nothing is sent.
        long last = -1;
        synchronized (this) {
            try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT id, level, module, payload, device,"
                    + " app_version, code_version, time FROM records ORDER BY id", null)) {
                while (c.moveToNext()) {
                    JsonObject record = new JsonObject();
                    record.addProperty("level", c.getString(1));
                    record.addProperty("module", c.getString(2));
                    // The stored JSON is parsed back, so info goes out as a nested object rather
                    // than a quoted string.
                    record.add("info", JsonParser.parseString(c.getString(3)));
                    record.addProperty("device", c.getString(4));
                    record.addProperty("appVersion", c.getString(5));
                    record.addProperty("codeVersion", c.getString(6));
                    record.addProperty("time", c.getLong(7));
                    records.add(record);
                    last = c.getLong(0);
                }
            } catch (Exception e) {
                if (logListener != null) logListener.e(TAG, "read failed: " + e.getMessage());
                return;
            }
        }
        if (last < 0) return;
        Request request = new Request.Builder().url(BACKEND)
                .post(RequestBody.create(gson.toJson(records), MediaType.parse("application/json"))).build();
        // The request runs outside the lock, so reporting is not held up by the network.
        try (Response response = client.newCall(request).execute()) {
            // Any answer outside the 2xx range counts as a failure, so nothing is deleted.
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            synchronized (this) {
                // Deletes up to the last id sent, e.g. ids 1–7 after sending 7. Records written
                // during the upload get higher ids and stay.
                helper.getWritableDatabase().delete("records", "id <= ?", new String[]{String.valueOf(last)});
            }
        } catch (Exception e) {
            // Records that failed to upload stay in the table for the next upload.
            if (logListener != null) logListener.w(TAG, "upload failed, kept for the next: " + e.getMessage());
        }
    }
}
