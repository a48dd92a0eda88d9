package app.logging;

import android.content.Context;
import android.net.Uri;

import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.firmware.DeviceInfoParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.device.command.DeviceCommands;
import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.net.retry.ResponseCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's support service, at baseUrl: solution articles for a subject, support tickets, and
 * the upload of a feedback report with its log folder as one zip.
 */
public class FeedbackManager {

    public static String baseUrl = "https://support.cloud.example/";

    private static final FeedbackManager instance = new FeedbackManager();
    private static final String PREFS = "feedback";
    private static final String KEY_EMAIL = "ticket_email";

    private final OkHttpClient client = new OkHttpClient();

    public interface UploadCallback {
        void onSuccess(ApiResponse response);

        void onFailure(Exception e);
    }

    public static FeedbackManager getInstance() {
        return instance;
    }

    /** The requests go to the support service's test host from now on. */
    public static void useTestEnvironment() {
        baseUrl = "https://support-test.cloud.example/";
    }

    /** The articles that match the subject: a JSON array of {title, url}, the url relative to baseUrl. */
    public static void searchSolutions(String subject, ResponseCallback callback) {
        HttpApiBase.forScheme(Uri.parse(baseUrl).getScheme())
                .getAsync(baseUrl + "apiv1/solutions?term=" + Uri.encode(subject), callback);
    }

    /** The tickets opened with this e-mail address: a JSON array of {id, subject, description_text, type, created_at, requester_id}. */
    public static void listTickets(String email, ResponseCallback callback) {
        HttpApiBase.forScheme(Uri.parse(baseUrl).getScheme())
                .getAsync(baseUrl + "apiv1/freshdesk/app/tickets?email=" + Uri.encode(email), callback);
    }

    /** Opens a ticket for the report; the answer carries the ticket's "id". */
    public static void submitTicket(LogInfoItem item, String issueType, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("subject", item.subject).put("email", item.email).put("description", item.desc)
                    .put("type", issueType).put("app", item.appName);
        } catch (JSONException e) {
            callback.onFailure(e);
            return;
        }
        HttpApiBase.forScheme(Uri.parse(baseUrl).getScheme())
                .postJsonWithHeaders(baseUrl + "apiv1/freshdesk/app/tickets", callback, null, body.toString());
    }

    /** Sends the report's fields and its log folder (item.filePath, zipped) as one multipart form. */
    public void uploadLogs(LogInfoItem item, UploadCallback callback) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("feedback_type", item.feedback_type)
                .addFormDataPart("subject", item.subject)
                .addFormDataPart("email", item.email)
                .addFormDataPart("desc", item.desc)
                .addFormDataPart("ticketid", item.ticketid);
        File logs = new File(item.filePath);
        if (logs.exists()) {
            try {
                form.addFormDataPart("file", logs.getName() + ".zip",
                        RequestBody.create(zip(logs), MediaType.parse("application/zip")));
            } catch (IOException e) {
                callback.onFailure(e);
                return;
            }
        }
        Request request = new Request.Builder().url(baseUrl + "apiv1/logs").post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ApiResponse answer = new ApiResponse();
                answer.code = response.code();
                answer.headers = response.headers();
                answer.body = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful()) {
                    callback.onSuccess(answer);
                } else {
                    callback.onFailure(new IOException("upload failed: " + response.code()));
                }
            }
        });
    }

    /** The e-mail address the last report was sent with, offered again on the next one. */
    public static void saveTicketEmail(Context context, String email) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_EMAIL, email).apply();
    }

    public static String getTicketEmail(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_EMAIL, "");
    }

    /** Adds the uploaded logs (link and confirmation id) and the issue type to the ticket opened by submitTicket. */
    public static void updateTicket(Context context, LogInfoItem item, String confirmationId, String downloadUrl,
                                    String issueType, String ticketId, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("description", item.desc + logLines(confirmationId, downloadUrl)).put("type", issueType);
        } catch (JSONException e) {
            callback.onFailure(e);
            return;
        }
        HttpApiBase.forScheme(Uri.parse(baseUrl).getScheme())
                .putJsonWithHeaders(baseUrl + "apiv1/freshdesk/app/tickets/" + ticketId, callback, null, body.toString());
    }

    /** Answers an earlier ticket of the user (requesterId) with the report and its uploaded logs, as a note. */
    public static void replyTicket(LogInfoItem item, String ticketId, String requesterId, String downloadUrl,
                                   String confirmationId, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("body", item.desc + logLines(confirmationId, downloadUrl)).put("user_id", requesterId).put("private", false);
        } catch (JSONException e) {
            callback.onFailure(e);
            return;
        }
        HttpApiBase.forScheme(Uri.parse(baseUrl).getScheme())
                .postJsonWithHeaders(baseUrl + "apiv1/freshdesk/app/tickets/" + ticketId + "/notes", callback, null, body.toString());
    }

    private static String logLines(String confirmationId, String downloadUrl) {
        return "\n\nConfirmation ID: " + confirmationId + "\nLogs: " + downloadUrl;
    }

    /**
     * Has each speaker write its system log (getsyslog) and saves the log file into
     * LogHelper.firmwareLogDirectory as "<ip>.log". The callback (may be null) is told once every
     * speaker is done: onSuccess when at least one log was saved, else onFailure.
     */
    public void downloadFirmwareLogs(List deviceList, UploadCallback callback) {
        if (deviceList == null || deviceList.isEmpty()) {
            if (callback != null) callback.onFailure(new IOException("no device"));
            return;
        }
        new File(LogHelper.firmwareLogDirectory).mkdirs();
        AtomicInteger left = new AtomicInteger(deviceList.size());
        ApiResponse[] saved = new ApiResponse[1];
        for (Object o : deviceList) {
            DeviceInfoParam device = (DeviceInfoParam) o;
            com.galsaza.model.DeviceInfoParam target = new com.galsaza.model.DeviceInfoParam();
            target.IP = device.bMasterDev ? device.masterDevIP : device.slaveDevIP;
            target.security = device.security;
            HttpApiBase api = HttpApiBase.forScheme(target.security);
            ResponseCallback done = new ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    ApiResponse response = (ApiResponse) data;
                    byte[] bytes = response.bytes != null ? response.bytes : String.valueOf(response.body).getBytes();
                    try (FileOutputStream out = new FileOutputStream(new File(LogHelper.firmwareLogDirectory, target.IP + ".log"))) {
                        out.write(bytes);
                        saved[0] = response;
                    } catch (IOException ignored) {
                        // this speaker's log is left out
                    }
                    finish();
                }

                @Override
                public void onFailure(Exception e) {
                    finish();
                }

                private void finish() {
                    if (left.decrementAndGet() > 0 || callback == null) return;
                    if (saved[0] != null) callback.onSuccess(saved[0]);
                    else callback.onFailure(new IOException("no firmware log"));
                }
            };
            api.getAsync(DeviceCommands.getSysLog(target), new ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    api.getAsync(DeviceCommands.getSysLogUrl(target), done);
                }

                @Override
                public void onFailure(Exception e) {
                    done.onFailure(e);
                }
            });
        }
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            zip(folder.isDirectory() ? folder.listFiles() : new File[]{folder}, "", out);
        }
        return bytes.toByteArray();
    }

    /** The files, and those of the folders among them (the App, Crash and Firmware logs), under their path. */
    private static void zip(File[] files, String path, ZipOutputStream out) throws IOException {
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                zip(file.listFiles(), path + file.getName() + "/", out);
                continue;
            }
            out.putNextEntry(new ZipEntry(path + file.getName()));
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            out.closeEntry();
        }
    }
}
