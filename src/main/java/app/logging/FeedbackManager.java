package app.logging;

import android.net.Uri;

import com.galsaza.action.log.LogInfoItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            File[] files = folder.isDirectory() ? folder.listFiles() : new File[]{folder};
            for (File file : files == null ? new File[0] : files) {
                if (!file.isFile()) continue;
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
