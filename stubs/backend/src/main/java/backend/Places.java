// Stands in for the Google web APIs the app calls (https://maps.googleapis.com/maps/api/...: Places nearby search,
// place photo, Distance Matrix), computed from stubs/backend/places.json; distances are great-circle distances.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class Places {
    static final String KEY = System.getProperty("places.key", "AIza-local-places-key");
    static JsonNode places;

    static void load(File file) throws IOException {
        places = Backend.M.readTree(file);
    }

    static void handle(HttpExchange ex) {
        int code = 200;
        byte[] out;
        String type = "application/json;charset=UTF-8";
        try {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            String path = ex.getRequestURI().getPath();
            ObjectNode res = Backend.M.createObjectNode();
            if (!KEY.equals(q.get("key"))) {
                res.put("status", "REQUEST_DENIED").put("error_message", "The provided API key is invalid.");
                if (path.endsWith("/place/photo")) code = 403;
            } else if (path.equals("/maps/api/place/nearbysearch/json")) {
                nearby(q, res);
            } else if (path.equals("/maps/api/distancematrix/json")) {
                distanceMatrix(q, res);
            } else if (path.equals("/maps/api/place/photo")) {
                byte[] png = photo(q);
                if (png != null) {
                    out = png;
                    type = "image/png";
                    send(ex, 200, type, out);
                    return;
                }
                code = 404;
                res.put("status", "NOT_FOUND");
            } else {
                code = 404;
                res.put("status", "NOT_FOUND");
            }
            out = Backend.M.writeValueAsBytes(res);
        } catch (RuntimeException | IOException e) {
            code = 400;
            out = ("{\"status\":\"INVALID_REQUEST\",\"error_message\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        send(ex, code, type, out);
    }

    static void send(HttpExchange ex, int code, String type, byte[] out) {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + code);
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(out); }
        } catch (IOException e) {
            System.out.println("response not sent: " + e);
        }
    }

    static double[] latLng(String s) {
        String[] p = s.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    /** Great-circle distance in metres. */
    static long metres(double[] a, double[] b) {
        double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]), dLa = la2 - la1, dLo = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    /** Places within radius having one of the types (all when none are asked), nearest first. */
    static void nearby(Map<String, String> q, ObjectNode res) {
        double[] at = latLng(q.get("location"));
        double radius = Double.parseDouble(q.getOrDefault("radius", "50000"));
        Set<String> types = new HashSet<>(Arrays.asList(q.getOrDefault("type", "").split("[|,]")));
        types.remove("");
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode p : places) {
            boolean typed = types.isEmpty();
            for (JsonNode t : p.get("types")) typed |= types.contains(t.asText());
            if (typed && metres(at, new double[]{p.get("lat").asDouble(), p.get("lng").asDouble()}) <= radius) found.add(p);
        }
        found.sort(Comparator.comparingLong(p -> metres(at, new double[]{p.get("lat").asDouble(), p.get("lng").asDouble()})));
        ArrayNode results = res.put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK").putArray("results");
        res.putArray("html_attributions");
        for (JsonNode p : found) {
            ObjectNode r = results.addObject().put("place_id", p.get("placeId").asText()).put("name", p.get("name").asText())
                    .put("vicinity", p.get("address").asText()).put("formatted_address", p.get("address").asText());
            r.putObject("geometry").putObject("location").put("lat", p.get("lat").asDouble()).put("lng", p.get("lng").asDouble());
            r.set("types", p.get("types"));
            if (p.has("photo")) r.putArray("photos").addObject().put("photo_reference", p.get("photo").get("reference").asText())
                    .put("width", p.get("photo").get("width").asInt()).put("height", p.get("photo").get("height").asInt()).putArray("html_attributions");
        }
    }

    static void distanceMatrix(Map<String, String> q, ObjectNode res) {
        String[] origins = q.get("origins").split("\\|"), destinations = q.get("destinations").split("\\|");
        ArrayNode rows = res.put("status", "OK").putArray("rows");
        res.set("origin_addresses", Backend.M.valueToTree(origins));
        res.set("destination_addresses", Backend.M.valueToTree(destinations));
        for (String o : origins) {
            ArrayNode elements = rows.addObject().putArray("elements");
            for (String d : destinations) {
                long m = metres(latLng(o), latLng(d));
                ObjectNode e = elements.addObject().put("status", "OK");
                e.putObject("distance").put("value", m).put("text", m < 1000 ? m + " m" : String.format(Locale.ROOT, "%.1f km", m / 1000.0));
                long s = Math.round(m / (50 / 3.6));
                e.putObject("duration").put("value", s).put("text", Math.max(1, s / 60) + " min");
            }
        }
    }

    /** A plain placeholder: the photo's size scaled to maxwidth/maxheight, one solid disc in the place's colour. */
    static byte[] photo(Map<String, String> q) throws IOException {
        for (JsonNode p : places) {
            JsonNode ph = p.get("photo");
            if (ph == null || !ph.get("reference").asText().equals(q.get("photoreference"))) continue;
            double w = ph.get("width").asInt(), h = ph.get("height").asInt();
            double f = Math.min(1, Math.min(Double.parseDouble(q.getOrDefault("maxwidth", "1600")) / w, Double.parseDouble(q.getOrDefault("maxheight", "1600")) / h));
            BufferedImage img = new BufferedImage(Math.max(1, (int) (w * f)), Math.max(1, (int) (h * f)), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.setColor(Color.decode(ph.get("color").asText()));
            int d = Math.min(img.getWidth(), img.getHeight());
            g.fillOval((img.getWidth() - d) / 2, (img.getHeight() - d) / 2, d, d);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bytes);
            return bytes.toByteArray();
        }
        return null;
    }
}
