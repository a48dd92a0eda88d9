// Part of the web stand-in (WebStandIn): the vendor's app support service (support.cloud.example, its test host
// support-test.cloud.example; client FeedbackManager). Its state is the feedback reports sent to it, each with the
// files of the log zip that came with it. POST /apiv1/logs keeps a report and answers its confirmation ID and the
// address of its zip; GET /apiv1/logs lists the reports kept (what a support agent reads), GET /apiv1/logs/ID.zip
// gives a report's zip back.
package standin.web;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class VendorSupport extends Service {
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final Map<String, byte[]> zips = new LinkedHashMap<>();

    VendorSupport() {
        super("support.cloud.example", "support-test.cloud.example");
    }

    @Override
    void handle(Call c) throws Exception {
        if (c.path.equals("/apiv1/logs") && c.method.equals("POST")) {
            String id = "FB" + (1000 + reports.size());
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("confirmationID", id);
            for (String field : new String[]{"feedback_type", "subject", "email", "desc", "ticketid"}) {
                report.put(field, c.form().get(field));
            }
            byte[] zip = filePart(c);
            Map<String, Object> files = new LinkedHashMap<>();
            if (zip != null) {
                zips.put(id, zip);
                try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
                    for (ZipEntry e; (e = in.getNextEntry()) != null; ) files.put(e.getName(), in.readAllBytes().length);
                }
            }
            report.put("files", files);
            reports.add(report);
            c.json(Map.of("confirmationID", id, "downloadUrl", "https://" + c.host + "/apiv1/logs/" + id + ".zip"));
        } else if (c.path.equals("/apiv1/logs")) {
            c.json(reports);
        } else if (c.path.startsWith("/apiv1/logs/") && zips.containsKey(c.path.substring(12).replace(".zip", ""))) {
            byte[] zip = zips.get(c.path.substring(12).replace(".zip", ""));
            c.status = 200;
            c.x.getResponseHeaders().set("Content-Type", "application/zip");
            c.x.sendResponseHeaders(200, zip.length);
            c.x.getResponseBody().write(zip);
        }
    }

    /** The bytes of the multipart form's part named "file", or null (Call.form reads parts as text). */
    private static byte[] filePart(Call c) {
        String type = String.valueOf(c.header("Content-Type"));
        if (!type.startsWith("multipart/form-data")) return null;
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1");
        String raw = new String(c.body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("name=\"file\"").matcher(part);
            if (end < 0 || !m.find() || m.start() > end) continue;
            return part.substring(end + 4, Math.max(end + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }
}
