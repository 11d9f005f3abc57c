/*
 * Stand-in for the maker's web pages that the app shows in activity_web (a small working replacement
 * written for this project): GET /web/<page>.html serves a plain HTML page for each page it knows.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class PagesApi {

    private static final Map<String, String> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put("index", "Official website");
        PAGES.put("guide", "User guide");
        PAGES.put("agreement", "User agreement");
        PAGES.put("help", "Help");
    }

    public static void register(CloudServer server) {
        server.route("/web/", ex -> {
            String page = ex.getRequestURI().getPath().substring("/web/".length()).replace(".html", "");
            String title = PAGES.get(page);
            CloudServer.send(ex, title == null ? 404 : 200, "text/html; charset=utf-8", (title == null ? "no such page"
                    : "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        });
    }
}
