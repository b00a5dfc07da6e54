// Stand-in for the video site, which can't be reached here. It serves a page for each video id
// (/watch?v=ID or /videos/ID) and the videos themselves (/files/ID.mp4) from a folder. The page of
// an id whose ID.mp4 is in the folder carries that file's link, in an og:video tag and JSON-escaped
// as hd_src; any other id's page holds no video.
package videosite;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoSite {
    private static final Pattern VIDEO_ID = Pattern.compile("[?&]v=([^&#]+)|/videos/(\\d+)");

    /** Starts the site on 127.0.0.1 at port (0 picks a free one), serving the videos in folder. */
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            byte[] body = null;
            if (uri.getPath().startsWith("/files/")) {
                File video = new File(folder, new File(uri.getPath()).getName());
                if (video.isFile()) {
                    body = Files.readAllBytes(video.toPath());
                    exchange.getResponseHeaders().set("Content-Type", "video/mp4");
                }
            } else {
                Matcher id = VIDEO_ID.matcher(uri.toString());
                if (id.find()) {
                    String name = (id.group(1) != null ? id.group(1) : id.group(2)) + ".mp4";
                    String link = host + "/files/" + name;
                    String page = new File(folder, new File(name).getName()).isFile()
                            ? "<meta property=\"og:video\" content=\"" + link + "\">"
                            + "<script>{\"hd_src\":\"" + link.replace("/", "\\/") + "\"}</script>"
                            : "<p>This video isn't available.</p>";
                    body = ("<html><head><title>Video</title></head><body>" + page + "</body></html>")
                            .getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                }
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    /** Arguments: the port, then the folder of ID.mp4 files. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Video site at http://127.0.0.1:" + server.getAddress().getPort()
                + "/watch?v=ID for each ID.mp4 in " + args[1]);
    }
}
