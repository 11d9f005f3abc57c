/*
 * Stand-in for the camera cloud's records API (console.records.example), a small working replacement
 * written for this project. It keeps each camera's recording segments (added through addSegment) and
 * snapshot images (addImage), and answers the two paths that CloudOpenAPI builds:
 *   GET /API/cameras/{cid}/videos[?start=&end=]  the camera's segments whose RecordDate is in [start, end]
 *                                                 (all of them without a range) as {"videos":[...]};
 *   GET /API/cameras/{cid}/images?timestamp=      the camera's latest image taken at or before timestamp.
 * A camera it holds nothing for gets 404 with an empty body. The user/device tokens come from the native
 * cloud service, which has no stand-in, so they are not checked.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class RecordsApi {

    private static final Map<String, List<Map<String, Object>>> SEGMENTS = new ConcurrentHashMap<>();
    private static final Map<String, TreeMap<Long, byte[]>> IMAGES = new ConcurrentHashMap<>();

    public static void register(CloudServer server) {
        server.route("/API/cameras/", RecordsApi::handle);
    }

    public static synchronized void addSegment(String cid, String name, String url, int videoFrames,
                                               int audioFrames, long recordDate) {
        Map<String, Object> segment = new LinkedHashMap<>();
        segment.put("segmentname", name);
        segment.put("segmentUrl", url);
        segment.put("VideoFrameNum", videoFrames);
        segment.put("AudioFrameNum", audioFrames);
        segment.put("RecordDate", recordDate);
        SEGMENTS.computeIfAbsent(cid, k -> new ArrayList<>()).add(segment);
    }

    public static synchronized void addImage(String cid, long timestamp, byte[] jpeg) {
        IMAGES.computeIfAbsent(cid, k -> new TreeMap<>()).put(timestamp, jpeg);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().split("/");
        Map<String, String> params = CloudServer.params(exchange);
        // parts: "", "API", "cameras", cid, "videos" | "images"
        String cid = parts.length == 5 ? parts[3] : "";
        String what = parts.length == 5 ? parts[4] : "";
        if (what.equals("videos") && SEGMENTS.containsKey(cid)) {
            long start = params.containsKey("start") ? Long.parseLong(params.get("start")) : Long.MIN_VALUE;
            long end = params.containsKey("end") ? Long.parseLong(params.get("end")) : Long.MAX_VALUE;
            List<Map<String, Object>> videos = new ArrayList<>();
            for (Map<String, Object> segment : SEGMENTS.get(cid)) {
                long date = (Long) segment.get("RecordDate");
                if (date >= start && date <= end) {
                    videos.add(segment);
                }
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("videos", videos);
            CloudServer.json(exchange, new Gson().toJson(body));
        } else if (what.equals("images") && IMAGES.containsKey(cid) && params.containsKey("timestamp")) {
            Map.Entry<Long, byte[]> image = IMAGES.get(cid).floorEntry(Long.parseLong(params.get("timestamp")));
            if (image == null) {
                CloudServer.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                CloudServer.send(exchange, 200, "image/jpeg", image.getValue());
            }
        } else {
            CloudServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }
}
