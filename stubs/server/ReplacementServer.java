// Stands in for the Snap n Move app's own server (catalogue, media upload and the push it owes,
// feedback, order items and mover quotes, resized images) and for Google's place autocomplete,
// place details and geocoding web APIs. Listens on 127.0.0.1 only; keeps everything in memory.
// Data: catalogue.json, movers.json, places.json in the folder named by the system property
// snapnmove.serverData (default "stubs/server/", relative to the project root).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ReplacementServer implements HttpHandler {

    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Order {
        final String id;
        final Map<String, String> fields;
        final byte[] zip;
        final Map<String, Map<String, Object>> items = new LinkedHashMap<String, Map<String, Object>>();
        int seq;

        Order(String id, Map<String, String> fields, byte[] zip) {
            this.id = id;
            this.fields = fields;
            this.zip = zip;
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([\\w-]+)");
    private static final Pattern SID = Pattern.compile("sid=([0-9a-f]+)");

    private HttpServer http;
    private final Map<String, Map<String, Object>> catalogue = new LinkedHashMap<String, Map<String, Object>>();
    private String boxItem;
    private List<Object> movers;
    private List<Object> places;
    private final Map<String, Color> pictures = new HashMap<String, Color>();
    private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, Order> sessions = new HashMap<String, Order>();
    private final List<Map<String, String>> devices = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> pushes = new ArrayList<Map<String, String>>();
    private int nextOrder = 1001;

    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer s = new ReplacementServer();
        s.load(System.getProperty("snapnmove.serverData", "stubs/server/"));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.http.createContext("/", s);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Replacement server at " + s.baseUrl());
    }

    /** Points the app's ServerConfig (snapnmove.baseUrl, snapnmove.mapsUrl) at this server. */
    public static void pointAppAt(ReplacementServer s) {
        System.setProperty("snapnmove.baseUrl", s.baseUrl());
        System.setProperty("snapnmove.mapsUrl", s.baseUrl() + "maps/api/");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The oldest push the server owes the device (GCM extras u, r, m, i, o), or null; removes it. */
    public synchronized Map<String, String> takePush() {
        return pushes.isEmpty() ? null : pushes.remove(0);
    }

    /** Form fields of each register-device call. */
    public synchronized List<Map<String, String>> devices() {
        return new ArrayList<Map<String, String>>(devices);
    }

    /** Form fields of each feed-back call. */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<Map<String, String>>(feedback);
    }

    @SuppressWarnings("unchecked")
    private void load(String dir) throws IOException {
        Map<String, Object> cat = (Map<String, Object>) Json.parse(read(dir + "catalogue.json"));
        boxItem = (String) cat.get("boxItem");
        for (Object o : (List<Object>) cat.get("items")) {
            Map<String, Object> item = (Map<String, Object>) o;
            catalogue.put((String) item.get("id"), item);
            pictures.put((String) item.get("i"), Color.getHSBColor((item.get("i").hashCode() & 255) / 255f, 0.6f, 0.8f));
        }
        movers = (List<Object>) Json.parse(read(dir + "movers.json"));
        for (Object o : movers) {
            Map<String, Object> m = (Map<String, Object>) o;
            Color colour = new Color(Integer.parseInt((String) m.get("colour"), 16));
            pictures.put((String) m.get("logo"), colour);
            Map<String, Object> y = (Map<String, Object>) m.get("y");
            if (y != null) {
                pictures.put((String) y.get("ril"), colour);
                pictures.put((String) ((Map<String, Object>) y.get("rv")).get("rim"), colour);
                pictures.put((String) ((Map<String, Object>) y.get("rv")).get("ui"), colour.darker());
            }
        }
        places = (List<Object>) Json.parse(read(dir + "places.json"));
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String method = ex.getRequestMethod();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher cm = CHARSET.matcher(type == null ? "" : type);
        // Without a charset, JSON is read as UTF-8 (its only encoding) and other bodies as ISO-8859-1.
        Charset cs = cm.find() ? Charset.forName(cm.group(1))
                : type != null && type.startsWith("application/json") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
        try {
            if (path.startsWith("api/image/resize/")) {
                send(ex, 200, "image/png", image(path.substring("api/image/resize/".length())));
                return;
            }
            Object reply;
            if (path.startsWith("api/inventory/inventory/")) reply = catalogueReply();
            else if (path.equals("api/mediaRequest/register-device")) reply = register(form(new String(body, cs), cs));
            else if (path.equals("api/mediaRequest/index")) reply = upload(type, body);
            else if (path.equals("api/mediaRequest/feed-back")) reply = feedback(form(new String(body, cs), cs));
            else if (path.startsWith("api/order/convert/")) reply = convert(ex, path.substring("api/order/convert/".length()));
            else if (path.equals("api/truck/item")) reply = truckItem(method, session(ex), query, new String(body, cs));
            else if (path.endsWith("place/autocomplete/json")) reply = autocomplete(query.get("input"));
            else if (path.endsWith("place/details/json")) reply = details(query.get("placeid"));
            else if (path.endsWith("geocode/json")) reply = geocode(query.get("latlng"));
            else throw new Fail(404, "no such endpoint: " + path);
            send(ex, 200, "application/json", Json.write(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            int code = e instanceof Fail ? ((Fail) e).code : 400;
            send(ex, code, "application/json", Json.write(map("status", "error", "msg", e.getMessage())).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    // ---- the app's own server ----

    private Object catalogueReply() {
        Map<String, Object> items = new LinkedHashMap<String, Object>();
        for (Map<String, Object> c : catalogue.values()) {
            Map<String, Object> entry = new LinkedHashMap<String, Object>(c);
            entry.remove("u");
            items.put((String) c.get("id"), entry);
        }
        return map("items", items);
    }

    private Object register(Map<String, String> fields) {
        if (fields.isEmpty()) throw new Fail(400, "no registration fields");
        devices.add(fields);
        return map("status", "success");
    }

    private Object feedback(Map<String, String> fields) {
        if (fields.get("m") == null || fields.get("m").trim().isEmpty()) return map("msg", "empty message");
        feedback.add(fields);
        return map("msg", "success");
    }

    private Object upload(String type, byte[] body) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        byte[] zip = null;
        for (Map.Entry<String, Object> e : multipart(type, body).entrySet()) {
            if (e.getValue() instanceof byte[]) zip = (byte[]) e.getValue();
            else fields.put(e.getKey(), (String) e.getValue());
        }
        String id = fields.get("id");
        if (id == null || id.trim().isEmpty() || zip == null) return map("status", "error", "msg", "id and zip are required");
        Map<String, String> push = new LinkedHashMap<String, String>();
        if (zip.length > 1 && zip[0] == 'P' && zip[1] == 'K') {
            Order o = new Order(Integer.toString(nextOrder++), fields, zip);
            orders.put(o.id, o);
            int boxes = fields.get("bx") == null || !fields.get("bx").trim().matches("\\d+") ? 0 : Integer.parseInt(fields.get("bx").trim());
            if (boxes > 0 && catalogue.containsKey(boxItem)) {
                o.items.put(boxItem + ":" + (++o.seq), item("", true, false, (long) boxes, "", new LinkedHashMap<String, Object>()));
            }
            push.put("u", baseUrl() + "app/order?o=" + o.id);
            push.put("r", "true");
            push.put("m", movers.size() + " movers have quoted your move");
            push.put("i", id);
            push.put("o", o.id);
        } else {
            push.put("r", "false");
            push.put("m", "");
            push.put("i", id);
        }
        pushes.add(push);
        return map("status", "success");
    }

    private Object convert(HttpExchange ex, String orderId) {
        Order o = orders.get(orderId);
        if (o == null) throw new Fail(404, "unknown order " + orderId);
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, o);
        ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
        return map("items", map("items", items(o)), "quotes", quotes(o), "sid", sid);
    }

    private Order session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = SID.matcher(cookie == null ? "" : cookie);
        Order o = m.find() ? sessions.get(m.group(1)) : null;
        if (o == null) throw new Fail(401, "no session; call api/order/convert/<orderId> first");
        return o;
    }

    @SuppressWarnings("unchecked")
    private Object truckItem(String method, Order o, Map<String, String> query, String body) {
        if (method.equals("DELETE")) {
            if (o.items.remove(query.get("pk")) == null) throw new Fail(404, "unknown pk " + query.get("pk"));
        } else {
            Map<String, Object> in = (Map<String, Object>) Json.parse(body);
            Map<String, Object> it;
            if (method.equals("POST")) {
                String inv = String.valueOf(in.get("pid"));
                if (!catalogue.containsKey(inv)) throw new Fail(400, "unknown item " + inv);
                it = item("", false, false, 0L, "", null);
                o.items.put(inv + ":" + (++o.seq), it);
            } else {
                it = o.items.get(String.valueOf(in.get("pk")));
                if (it == null) throw new Fail(404, "unknown pk " + in.get("pk"));
            }
            Map<String, Object> options = new LinkedHashMap<String, Object>();
            if (in.get("opt") instanceof List) {
                for (Object answer : (List<Object>) in.get("opt")) options.putAll((Map<String, Object>) answer);
            }
            String image = (String) in.get("image");
            if (image != null && !image.isEmpty()) {
                String name = "photo-" + o.id + "-" + (photos.size() + 1) + ".jpg";
                photos.put(name, Base64.getMimeDecoder().decode(image));
                it.put("image", name);
            }
            it.put("fitelevatorfrom", in.get("fits_all_elevators"));
            it.put("assembly", in.get("assembly"));
            it.put("q", Long.parseLong(String.valueOf(in.get("q"))));
            it.put("comment", in.get("comment"));
            it.put("options", options);
        }
        return map("items", items(o), "quotes", quotes(o));
    }

    private static Map<String, Object> item(String image, boolean fits, boolean assembly, Long q, String comment, Object options) {
        return map("image", image, "fitelevatorfrom", fits, "assembly", assembly, "q", q, "comment", comment, "options", options);
    }

    private static Map<String, Object> items(Order o) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Map<String, Object>> e : o.items.entrySet()) out.put(e.getKey(), map("items", e.getValue()));
        return out;
    }

    /** One quote per mover: base + rate x (sum of quantity x catalogue units). */
    @SuppressWarnings("unchecked")
    private List<Object> quotes(Order o) {
        long units = 0;
        for (Map.Entry<String, Map<String, Object>> e : o.items.entrySet()) {
            Map<String, Object> c = catalogue.get(e.getKey().split(":")[0]);
            units += num(e.getValue().get("q")) * num(c.get("u"));
        }
        String images = "//127.0.0.1:" + getPort() + "/api/image/resize/80/80/";
        List<Object> out = new ArrayList<Object>();
        for (Object each : movers) {
            Map<String, Object> quote = new LinkedHashMap<String, Object>((Map<String, Object>) each);
            long price = num(quote.remove("base")) + num(quote.remove("rate")) * units;
            quote.remove("colour");
            quote.put("m", baseUrl() + "images/" + quote.remove("logo"));
            quote.put("f", map("qf", String.format(Locale.US, "$%,d", price), "q", price));
            if (quote.get("y") != null) {
                Map<String, Object> y = new LinkedHashMap<String, Object>((Map<String, Object>) quote.get("y"));
                Map<String, Object> rv = new LinkedHashMap<String, Object>((Map<String, Object>) y.get("rv"));
                y.put("ril", images + y.get("ril"));
                rv.put("rim", images + rv.get("rim"));
                rv.put("ui", images + rv.get("ui"));
                y.put("rv", rv);
                quote.put("y", y);
            }
            out.add(quote);
        }
        return out;
    }

    private byte[] image(String rest) {
        String[] p = rest.split("/", 3);
        if (p.length < 3) throw new Fail(404, "no image");
        int w = Integer.parseInt(p[0]);
        int h = Integer.parseInt(p[1]);
        BufferedImage src = null;
        try {
            if (photos.containsKey(p[2])) {
                src = ImageIO.read(new ByteArrayInputStream(photos.get(p[2])));
            } else if (pictures.containsKey(p[2])) {
                src = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = src.createGraphics();
                g.setColor(pictures.get(p[2]));
                g.fillRect(0, 0, 16, 16);
                g.setColor(Color.WHITE);
                g.fillOval(4, 4, 8, 8);
                g.dispose();
            }
            if (src == null) throw new Fail(404, "unknown image " + p[2]);
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ImageIO.write(out, "png", b);
            return b.toByteArray();
        } catch (IOException e) {
            throw new Fail(404, "unreadable image " + p[2]);
        }
    }

    // ---- Google web APIs ----

    @SuppressWarnings("unchecked")
    private Object autocomplete(String input) {
        // None of the three Google handlers reads a key parameter, so no API key is checked,
        // unlike Google's web service, which answers REQUEST_DENIED without one. A missing or
        // blank input gives INVALID_REQUEST with no predictions, as Google does for a missing
        // input.
        if (input == null || input.trim().isEmpty()) return map("status", "INVALID_REQUEST", "predictions", new ArrayList<Object>());
        List<Object> predictions = new ArrayList<Object>();
        for (Object each : places) {
            Map<String, Object> pl = (Map<String, Object>) each;
            String text = pl.get("name") + ", " + pl.get("address");
            // Matching is a case-insensitive substring test on "name, address" built from
            // places.json, not Google's ranked prediction. For example, input " main " is trimmed
            // and lowered and matches a place whose address holds "Main St". Predictions keep the
            // order of places.json.
            if (text.toLowerCase(Locale.ROOT).contains(input.trim().toLowerCase(Locale.ROOT))) {
                // Each prediction carries only description and place_id, without the terms,
                // matched_substrings and structured_formatting fields that Google adds to its
                // predictions.
                predictions.add(map("description", text, "place_id", pl.get("id")));
            }
        }
        return map("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions);
    }

    /**
     * A place_id that is missing or not in places.json gives NOT_FOUND here, while Google answers
     * INVALID_REQUEST when place_id is missing. A found place is reported through place(), so it
     * carries far fewer fields than a Google details result.
     */
    @SuppressWarnings("unchecked")
    private Object details(String placeId) {
        for (Object each : places) {
            Map<String, Object> pl = (Map<String, Object>) each;
            if (pl.get("id").equals(placeId)) return map("status", "OK", "result", place(pl));
        }
        return map("status", "NOT_FOUND");
    }

    /**
     * Reverse geocoding here always returns exactly one result, the nearest entry in places.json
     * however far away it is. Google can instead return several results, or ZERO_RESULTS. Each
     * coordinate is only checked against a signed digits-and-dots pattern, not for its range, so a
     * latlng of "95,200" is accepted.
     */
    @SuppressWarnings("unchecked")
    private Object geocode(String latlng) {
        String[] ll = latlng == null ? new String[0] : latlng.split(",");
        if (ll.length != 2 || !ll[0].trim().matches("-?[\\d.]+") || !ll[1].trim().matches("-?[\\d.]+")) {
            return map("status", "INVALID_REQUEST", "results", new ArrayList<Object>());
        }
        double lat = Double.parseDouble(ll[0].trim());
        double lng = Double.parseDouble(ll[1].trim());
        Map<String, Object> best = null;
        double bestD = Double.MAX_VALUE;
        for (Object each : places) {
            Map<String, Object> pl = (Map<String, Object>) each;
            double dy = ((Number) pl.get("lat")).doubleValue() - lat;
            // The longitude difference is scaled by the cosine of the requested latitude, so
            // squared distances compare as on a flat local projection. For example, at latitude 60
            // the cosine is 0.5, so one degree of longitude counts as half a degree of latitude.
            double dx = (((Number) pl.get("lng")).doubleValue() - lng) * Math.cos(Math.toRadians(lat));
            if (dx * dx + dy * dy < bestD) {
                bestD = dx * dx + dy * dy;
                best = pl;
            }
        }
        return map("status", "OK", "results", Arrays.asList(place(best)));
    }

    /**
     * The result has only place_id, name, formatted_address and geometry.location, without the
     * address_components and types that Google returns with each result.
     */
    private static Map<String, Object> place(Map<String, Object> pl) {
        return map("place_id", pl.get("id"), "name", pl.get("name"), "formatted_address", pl.get("address"),
                "geometry", map("location", map("lat", pl.get("lat"), "lng", pl.get("lng"))));
    }

    // ---- helpers ----

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static long num(Object v) {
        return Long.parseLong(String.valueOf(v));
    }

    private static Map<String, String> form(String s, Charset cs) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), cs), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), cs));
        }
        return m;
    }

    /** multipart/form-data: file parts (with a filename) as byte[], the others as String. */
    private static Map<String, Object> multipart(String type, byte[] body) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!bm.find()) throw new Fail(400, "not multipart/form-data");
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Object> parts = new LinkedHashMap<String, Object>();
        int at = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (at >= 0) {
            int start = at + delim.length - 2;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            Matcher nm = PART_NAME.matcher(head);
            Matcher cm = CHARSET.matcher(head);
            if (nm.find()) {
                parts.put(nm.group(1), head.contains("filename=") ? data
                        : new String(data, cm.find() ? Charset.forName(cm.group(1)) : StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
