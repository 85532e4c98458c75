/*
 * Runs a local HTTP server for the app's list requests. start creates it once per JVM and records
 * its URL in a system property. The constructor reads the two TSV files into JSON-ready maps and a
 * list of media names it will serve. handle routes each request by its last path segment. Media
 * requests are checked before the static failNext counter, so that counter makes the next
 * non-media requests answer 503 before any routing. Every other answer is Gson JSON or a 404.
 */
package com.rennotor.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

/**
 * Stand-in for the music web API, which can't be had here: serves the songs of songs.tsv and the
 * stations of radio.tsv on 127.0.0.1, pages of 20 as the app asks for them (page -1 first, then
 * 0, 1, ...; total is the last page that has songs), and the media files they link to.
 */
public final class MusicApi implements HttpHandler {
    /** The setting that points the app at the API (read by AppConstants). */
    public static final String URL_PROPERTY = "music.api.url";
    private static final int PAGE = 20;
    private static final String DIR = "stubs/musicapi/";
    private final Gson gson = new Gson();
    private final List<Map<String, Object>> songs = new ArrayList<>();
    private final List<Map<String, Object>> featured = new ArrayList<>();
    private final List<Map<String, Object>> radios = new ArrayList<>();
    private final List<String> held = new ArrayList<>();
    private static int failing;

    /**
     * Starts the stand-in once per JVM on a free port of 127.0.0.1, unless the setting already
     * names an API, and returns the API's base URL.
     */
    public static synchronized String start() throws IOException {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/music_api/";
            server.createContext("/music_api/", new MusicApi(url));
            server.start();
            System.setProperty(URL_PROPERTY, url);
        }
        return url;
    }

    /** The next n list requests (*.php) answer 503, as a server that is briefly down does. */
    public static synchronized void failNext(int n) {
        failing = n;
    }

    private static synchronized boolean fails() {
        if (failing == 0) return false;
        failing--;
        return true;
    }

    private MusicApi(String base) throws IOException {
        for (String line : Files.readAllLines(Paths.get(DIR + "songs.tsv"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            Map<String, Object> song = new LinkedHashMap<>();
            song.put("id", Integer.parseInt(f[0]));
            song.put("fileName", f[1]);
            song.put("artistName", f[2]);
            song.put("fileSize", f[4]);
            song.put("songDuration", f[5]);
            song.put("file_mp3_link", base + "media/song" + f[0] + ".mp3");
            song.put("albumImage", base + "media/art" + f[0] + ".png");
            songs.add(song);
            if (f[3].equals("1")) featured.add(song);
            if (f[6].equals("held")) held.add("song" + f[0] + ".mp3");
            held.add("art" + f[0] + ".png");
        }
        for (String name : Files.readAllLines(Paths.get(DIR + "radio.tsv"), StandardCharsets.UTF_8)) {
            if (name.startsWith("#")) continue;
            Map<String, Object> radio = new LinkedHashMap<>();
            int n = radios.size() + 1;
            radio.put("name", name);
            radio.put("stream_url", base + "media/radio" + n + ".mp3");
            radio.put("image_path", base + "media/art" + n + ".png");
            radios.add(radio);
            held.add("radio" + n + ".mp3");
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Object body;
        if (path.contains("/media/")) {
            media(exchange, name);
            return;
        } else if (fails()) {
            send(exchange, 503, "text/plain", "Unavailable".getBytes(StandardCharsets.UTF_8));
            return;
        } else if (name.equals("all_music_list.php")) {
            body = page(songs, query);
        } else if (name.equals("featured_all_music_list.php")) {
            body = page(featured, query);
        } else if (name.equals("search_music.php")) {
            String keyword = query.containsKey("keyword") ? query.get("keyword").toLowerCase() : "";
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> song : songs) {
                if ((song.get("fileName") + "\n" + song.get("artistName")).toLowerCase().contains(keyword)) {
                    found.add(song);
                }
            }
            body = page(found, query);
        } else if (name.equals("random_music_list.php")) {
            List<Map<String, Object>> shuffled = new ArrayList<>(songs);
            Collections.shuffle(shuffled);
            body = Collections.singletonMap("songArrayList", shuffled.subList(0, Math.min(PAGE, shuffled.size())));
        } else if (name.equals("online_radio.php")) {
            body = Collections.singletonMap("radioArrayList", radios);
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** Page P is the songs from (P + 1) * 20; total is the last page that has songs, -1 for none. */
    private static Map<String, Object> page(List<Map<String, Object>> list, Map<String, String> query) {
        int page = Integer.parseInt(query.containsKey("page") ? query.get("page") : "-1");
        int from = Math.min(list.size(), Math.max(0, (page + 1) * PAGE));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("songArrayList", list.subList(from, Math.min(list.size(), from + PAGE)));
        result.put("total", Math.max(-1, (list.size() + PAGE - 1) / PAGE - 2));
        return result;
    }

    private void media(HttpExchange exchange, String name) throws IOException {
        if (!held.contains(name)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else if (name.endsWith(".png")) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, 0x1565c0);
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else {
            send(exchange, 200, "audio/mpeg", new byte[1024]);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(code, head ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(body);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return result;
    }
}
