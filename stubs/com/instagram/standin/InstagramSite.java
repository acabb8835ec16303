// Stand-in for Instagram's web site (https://www.instagram.com), a server that can't be had here: it serves each post's
// page as PostLoader reads it (meta tags and window._sharedData) and the post's files, from the post data its caller gives.
package com.instagram.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS on 127.0.0.1:443 only. The app reaches it as www.instagram.com through its JVM's settings:
 * -Djdk.net.hosts.file=stubs/instagram/hosts and -Djavax.net.ssl.trustStore=stubs/instagram/site.p12
 * (that key store is also the server's; password "standin"). Pages: /p/SHORTCODE/; files: /media/SHORTCODE/NAME;
 * profile pictures: /profile/USERNAME.jpg (also the cover of a video). The home page / has no post; others answer 404.
 */
public final class InstagramSite {
    public static final String ORIGIN = "https://www.instagram.com";

    /** One file of a post. */
    public static final class Media {
        final String name;
        final byte[] bytes;
        final boolean isVideo;

        public Media(String name, byte[] bytes, boolean isVideo) {
            this.name = name;
            this.bytes = bytes;
            this.isVideo = isVideo;
        }
    }

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1000);

    private InstagramSite(HttpsServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts the site with the key store the JVM trusts (javax.net.ssl.trustStore), or stubs/instagram/site.p12. */
    public static InstagramSite start() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore", "stubs/instagram/site.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        // the first provider's TLS: Conscrypt in a Robolectric test, else the JDK's, which is started here at once, as
        // it cannot start once a test has put Conscrypt first
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        ssl.createSSLEngine();
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "instagram-standin");
            t.setDaemon(true);
            return t;
        });
        InstagramSite site = new InstagramSite(server, executor);
        server.createContext("/", site::handle);
        server.setExecutor(executor);
        server.start();
        return site;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Link of the post page, as the app is given it. */
    public static String postUrl(String shortcode) {
        return ORIGIN + "/p/" + shortcode + "/";
    }

    /** Publishes a post: its page and its files (one image, one video, or several files). */
    public void addPost(String shortcode, String fullName, String userName, byte[] profilePicture, String caption, List<Media> media) {
        String picture = ORIGIN + "/profile/" + userName + ".jpg";
        files.put("/profile/" + userName + ".jpg", profilePicture);
        List<String> nodes = new ArrayList<>();
        for (Media m : media) {
            String url = ORIGIN + "/media/" + shortcode + "/" + m.name;
            files.put("/media/" + shortcode + "/" + m.name, m.bytes);
            String cover = m.isVideo ? picture : url;
            nodes.add("\"__typename\":\"" + (m.isVideo ? "GraphVideo" : "GraphImage") + "\",\"id\":\"" + nextId.getAndIncrement()
                    + "\",\"is_video\":" + m.isVideo + ",\"display_url\":" + quote(cover)
                    + ",\"display_resources\":[{\"src\":" + quote(cover) + ",\"config_width\":640,\"config_height\":640}]"
                    + (m.isVideo ? ",\"video_url\":" + quote(url) : ""));
        }
        StringBuilder json = new StringBuilder("{\"entry_data\":{\"PostPage\":[{\"graphql\":{\"shortcode_media\":{");
        if (nodes.size() == 1) {
            json.append(nodes.get(0));
        } else {
            json.append("\"__typename\":\"GraphSidecar\",\"id\":\"").append(nextId.getAndIncrement()).append("\",\"is_video\":false");
            json.append(",\"edge_sidecar_to_children\":{\"edges\":[");
            for (int i = 0; i < nodes.size(); i++) {
                json.append(i > 0 ? "," : "").append("{\"node\":{").append(nodes.get(i)).append("}}");
            }
            json.append("]}");
        }
        json.append(",\"shortcode\":").append(quote(shortcode));
        json.append(",\"edge_media_to_caption\":{\"edges\":[{\"node\":{\"text\":").append(quote(caption)).append("}}]}");
        json.append(",\"owner\":{\"full_name\":").append(quote(fullName)).append(",\"username\":").append(quote(userName))
                .append(",\"profile_pic_url\":").append(quote(picture)).append("}}}}]}}");
        // as link previews do, the title holds the caption's first line only; the script holds all of it
        String title = fullName + " on Instagram: \"" + caption.split("\n", 2)[0] + "\"";
        String description = "0 Likes, 0 Comments - " + fullName + " (@" + userName + ") on Instagram: \"" + caption + "\"";
        boolean video = media.size() == 1 && media.get(0).isVideo;
        String html = "<!DOCTYPE html>\n<html lang=\"en\"><head>\n<meta charset=\"utf-8\">\n"
                + "<title>" + escape(title) + "</title>\n"
                + "<meta name=\"medium\" content=\"" + (video ? "video" : "image") + "\">\n"
                + "<meta property=\"og:title\" content=\"" + escape(title) + "\">\n"
                + "<meta property=\"og:description\" content=\"" + escape(description) + "\">\n"
                + "<meta property=\"og:url\" content=\"" + escape(postUrl(shortcode)) + "\">\n"
                + "</head><body>\n<script type=\"text/javascript\">window._sharedData = " + json + ";</script>\n</body></html>\n";
        pages.put("/p/" + shortcode + "/", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Publishes the posts of a properties file, each key SHORTCODE.field: fullName, userName, caption,
     * profilePicture (a file) and media (files, comma-separated; .mp4 ones are videos); files relative to its folder.
     */
    public void addPosts(File file) throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        File dir = file.getAbsoluteFile().getParentFile();
        for (String key : props.stringPropertyNames()) {
            if (!key.endsWith(".media")) {
                continue;
            }
            String shortcode = key.substring(0, key.length() - ".media".length());
            List<Media> media = new ArrayList<>();
            for (String name : props.getProperty(key).split(",")) {
                name = name.trim();
                media.add(new Media(name, Files.readAllBytes(new File(dir, name).toPath()), name.endsWith(".mp4")));
            }
            addPost(shortcode, props.getProperty(shortcode + ".fullName"), props.getProperty(shortcode + ".userName"),
                    Files.readAllBytes(new File(dir, props.getProperty(shortcode + ".profilePicture")).toPath()),
                    props.getProperty(shortcode + ".caption", ""), media);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = pages.get(path.endsWith("/") ? path : path + "/");
        String type = "text/html; charset=utf-8";
        int code = 200;
        if (body == null && files.containsKey(path)) {
            body = files.get(path);
            type = path.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        } else if (body == null) {
            code = path.equals("/") ? 200 : 404;
            body = (code == 200 ? "<!DOCTYPE html>\n<html><head><title>Instagram</title></head><body>Log in to see photos and videos.</body></html>\n"
                    : "<!DOCTYPE html>\n<html><head><title>Page Not Found</title></head><body>Sorry, this page isn't available.</body></html>\n")
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A JSON string, with "<" escaped so that no text can close the script. */
    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20 || c == '<') {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    /** Text for an HTML attribute; line breaks as character references, since PostLoader joins the page's lines. */
    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "&#10;");
    }
}
