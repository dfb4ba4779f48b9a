/*
 * Stands in for the app's REST server at https://api.plantsensor.example/v3/, which can't be had
 * here. It does the work of the contract in ../shared/reference/api.md with its state in memory:
 * users, plants with photos and care dates, plant types from plant_types.json beside it, feedback,
 * GCM devices and a stand-in soil sensor. HTTPS on port 443 of the address the JVM resolves for
 * api.plantsensor.example (-Djdk.net.hosts.file), with the certificate in server.p12, which
 * src/main/res/raw/dratevex_keystore.bks trusts; images (data_url) over plain http on port 80.
 */
package com.dratevex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.util.StdDateFormat;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public final class DratevexServer {
    public static final String HOST = "api.plantsensor.example";
    /** The key the app sends as app_key (R.string.app_key_without_prefix). */
    public static final String APP_KEY = "dratevex-android";
    private static final File DIR = new File(System.getProperty("dratevex.server.dir", "stubs/server"));
    private static final char[] KEYSTORE_PASSWORD = "dratevex".toCharArray();
    private static final String IMAGES = "http://" + HOST;
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final long DAY = 24 * 3600 * 1000L;
    private static final String[] CARE = {"water", "mist", "fertilizer"};
    private static final List<String> DAYS = Arrays.asList("mon", "tue", "wed", "thu", "fri", "sat", "sun");
    private static final List<String> LOCATION_TYPES = Arrays.asList("", "indoors", "outdoors", "balcony", "patio");
    // Set by the server itself or never changed by a client.
    private static final List<String> USER_OWN = Arrays.asList("id", "single_access_token", "interim", "email",
            "password", "max_plant_count", "max_spaces_count", "on_southern_hemisphere");
    private static final List<String> PLANT_OWN = Arrays.asList("id", "user_id", "created_at", "updated_at",
            "plant_photos", "has_smart_device_associated");

    private static HttpsServer https;
    private static HttpServer http;
    private static ExecutorService pool;
    private static ArrayNode plantTypes;
    private static int nextId;
    private static final Map<Integer, ObjectNode> users = new HashMap<>();
    private static final Map<String, Integer> tokens = new HashMap<>();
    private static final Map<Integer, String> passwords = new HashMap<>();
    private static final Map<Integer, ObjectNode> plants = new HashMap<>();
    /** Per plant: skipped care times and the watering interval learnt by calibration. */
    private static final Map<Integer, Map<String, Long>> schedules = new HashMap<>();
    private static final Map<Integer, ObjectNode> devices = new HashMap<>();
    private static final Map<Integer, Integer> pendingSensors = new HashMap<>();
    private static final Map<Integer, byte[]> photos = new HashMap<>();
    private static final ArrayNode feedback = JSON.createArrayNode();
    private static final ObjectNode gcmDevices = JSON.createObjectNode();

    private DratevexServer() {}

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Serving https://" + HOST + "/v3/ on " + InetAddress.getByName(HOST).getHostAddress()
                + ":443 (images on port 80); Ctrl-C stops.");
    }

    /** Starts both listeners with empty state; does nothing when already running. */
    public static synchronized void start() throws Exception {
        if (https != null) return;
        // All state lives only in these static maps and is emptied here, so stopping and starting
        // again loses every user, plant, photo and token.
        clear();
        plantTypes = (ArrayNode) JSON.readTree(new File(DIR, "plant_types.json"));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, "server.p12"))) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        InetAddress address = InetAddress.getByName(HOST);
        pool = Executors.newCachedThreadPool();
        https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", DratevexServer::serveApi);
        https.setExecutor(pool);
        http = HttpServer.create(new InetSocketAddress(address, 80), 50);
        http.createContext("/", DratevexServer::serveImage);
        http.setExecutor(pool);
        https.start();
        http.start();
    }

    public static synchronized void stop() {
        if (https == null) return;
        https.stop(0);
        http.stop(0);
        pool.shutdownNow();
        https = null;
        http = null;
    }

    /** A copy of what the server holds, for tests: users, plants, devices, feedback, gcm_devices. */
    public static synchronized ObjectNode state() {
        ObjectNode state = JSON.createObjectNode();
        state.putArray("users").addAll(new ArrayList<JsonNode>(users.values()));
        state.putArray("plants").addAll(new ArrayList<JsonNode>(plants.values()));
        state.putArray("devices").addAll(new ArrayList<JsonNode>(devices.values()));
        state.put("feedback", feedback);
        state.put("gcm_devices", gcmDevices);
        try {
            return (ObjectNode) JSON.readTree(JSON.writeValueAsString(state));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear() {
        nextId = 1;
        for (Map<?, ?> map : Arrays.asList(users, tokens, passwords, plants, schedules, devices, pendingSensors, photos))
            map.clear();
        feedback.removeAll();
        gcmDevices.removeAll();
    }

    // ---------------------------------------------------------------- transport

    /** Ends a request with a status other than 2xx. */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Reply {
        final int status;
        final JsonNode body;

        Reply(int status, JsonNode body) {
            this.status = status;
            this.body = body;
        }
    }

    private record Part(String name, String filename, String charset, String type, byte[] data) {}

    private static final class Request {
        final String method;
        final String[] path;
        final Map<String, String> query;
        final String contentType;
        final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            // "/v3//user/..." (pages with a leading slash) is the same as "/v3/user/...".
            String requestPath = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            if (!requestPath.startsWith("/v3/")) throw new Fail(404, "not under /v3/");
            path = requestPath.substring(4).split("/");
            query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            body = exchange.getRequestBody().readAllBytes();
        }

        /** The JSON object sent; an empty body (sent with a JSON content type) is an empty object. */
        ObjectNode json() {
            if (new String(body, StandardCharsets.UTF_8).trim().isEmpty()) return JSON.createObjectNode();
            try {
                JsonNode node = JSON.readTree(new String(body, StandardCharsets.UTF_8));
                if (node.isObject()) return (ObjectNode) node;
            } catch (IOException e) {
                // below
            }
            throw new Fail(400, "body is not a JSON object");
        }

        Map<String, Part> parts() {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
            if (!contentType.startsWith("multipart/form-data") || !boundary.find()) throw new Fail(400, "not multipart");
            byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            Map<String, Part> parts = new HashMap<>();
            int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
            while (at >= -2) {
                int start = at + delimiter.length + 2;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int end = indexOf(body, delimiter, start);
                if (headersEnd < 0 || end < 0 || headersEnd > end) break;
                String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
                String name = find(headers, "[; ]name=\"([^\"]*)\"");
                if (name != null)
                    parts.put(name, new Part(name, find(headers, "filename=\"([^\"]*)\""),
                            find(headers, "charset=([\\w-]+)"), find(headers, "(?i)content-type: *([^;\\r\\n]+)"),
                            Arrays.copyOfRange(body, headersEnd + 4, end)));
                at = end;
            }
            return parts;
        }
    }

    private static void serveApi(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            synchronized (DratevexServer.class) {
                reply = route(request);
            }
        } catch (Fail f) {
            ObjectNode error = JSON.createObjectNode();
            error.put("error", f.getMessage());
            reply = new Reply(f.status, error);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, null);
        }
        byte[] out = reply.body == null ? new byte[0] : JSON.writeValueAsBytes(reply.body);
        send(exchange, reply.status, "application/json; charset=utf-8", out);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] out) throws IOException {
        if (out.length > 0) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Plant type images are plain generated placeholders; plant photos are served as uploaded. */
    private static void serveImage(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        byte[] out = null;
        String type = "image/png";
        if (path.length == 4 && path[1].equals("photos") && path[2].matches("\\d+")) {
            synchronized (DratevexServer.class) {
                out = photos.get(Integer.parseInt(path[2]));
            }
            type = URLDecoder.decode(path[3], StandardCharsets.UTF_8).endsWith(".png") ? type : "image/jpeg";
        } else if (path.length > 2 && path[1].equals("plant_types")) {
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x4CAF50 ^ (exchange.getRequestURI().getPath().hashCode() & 0x3F3F3F)));
            g.fillOval(8, 8, 80, 80);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            out = png.toByteArray();
        }
        exchange.getRequestBody().readAllBytes();
        if (out == null) send(exchange, 404, type, new byte[0]);
        else send(exchange, 200, type, out);
    }

    // ---------------------------------------------------------------- calls

    private static Reply route(Request request) {
        if (!APP_KEY.equals(request.query.get("app_key"))) throw new Fail(401, "unknown app_key");
        String[] segments = request.path;
        String call = request.method + " " + String.join("/", segments).replaceAll("^plants/[^/]+", "plants/ID");
        switch (call) {
            case "POST user/interim":
                return new Reply(201, wrap("user", createUser(request.json(), true)));
            case "POST user":
                return register(request.json());
            case "GET user":
                return login(request.query);
            default:
        }
        Integer userId = tokens.get(request.query.get("user_credentials"));
        if (userId == null) throw new Fail(401, "missing or unknown user_credentials");
        ObjectNode user = users.get(userId);
        ObjectNode plant = segments[0].equals("plants") && segments.length > 1 ? ownPlant(userId, segments[1]) : null;
        if (call.startsWith("PUT user/plant_pending_sensor_connection/") && segments.length == 3) {
            pendingSensors.put(userId, ownPlant(userId, segments[2]).get("id").asInt());
            return new Reply(200, status("pending"));
        }
        if (call.startsWith("DELETE plants/ID/smart_devices/") && segments.length == 4)
            return dissociate(plant, segments[3]);
        switch (call) {
            case "GET user/me":
                return new Reply(200, wrap("user", user));
            case "PUT user":
                mergeUser(user, request.json());
                return new Reply(200, wrap("user", user));
            case "PUT user/settings":
                JsonNode inner = request.json().get("user");
                if (inner == null || !inner.isObject()) throw new Fail(422, "settings go in {\"user\":{...}}");
                mergeUser(user, (ObjectNode) inner);
                return new Reply(200, wrap("user", user));
            case "PUT user/gcm_device":
                String registrationId = request.json().path("registration_id").getTextValue();
                if (registrationId == null || registrationId.isEmpty()) throw new Fail(422, "registration_id missing");
                gcmDevices.put(String.valueOf(userId), registrationId);
                return new Reply(204, null);
            case "GET user/plant_pending_sensor_connection":
                return associate(userId);
            case "DELETE user/plant_pending_sensor_connection":
                pendingSensors.remove(userId);
                return new Reply(204, null);
            case "GET plant_types":
                return new Reply(200, plantTypes(request.query));
            case "POST feedback":
                return addFeedback(userId, request);
            case "GET plants":
                ArrayNode list = JSON.createArrayNode();
                for (ObjectNode p : plants.values())
                    if (p.get("user_id").asInt() == userId) list.add(wrap("plant", p));
                return new Reply(200, list);
            case "POST plants":
                return new Reply(201, wrap("plant", addPlant(user, request.json())));
            case "GET plants/ID":
                return new Reply(200, wrap("plant", plant));
            case "PUT plants/ID":
                mergePlant(user, plant, request.json());
                return new Reply(200, wrap("plant", plant));
            case "DELETE plants/ID":
                int plantId = plant.get("id").asInt();
                plants.remove(plantId);
                devices.remove(plantId);
                pendingSensors.values().remove(plantId);
                return new Reply(204, null);
            case "POST plants/ID/photos":
                return new Reply(201, wrap("plant_photo", addPhoto(plant, request.parts().get("photo[data]"))));
            case "GET plants/ID/smart_devices":
                return new Reply(200, smartDevices(plant));
            case "PUT plants/ID/tasks":
                JsonNode action = request.json().path("care_action").path("action_type");
                if (!action.isTextual()) throw new Fail(422, "care_action.action_type missing");
                careAction(plant, action.getTextValue());
                return new Reply(204, null);
            default:
                throw new Fail(404, "no call " + call);
        }
    }

    private static ObjectNode createUser(ObjectNode body, boolean interim) {
        int id = nextId++;
        ObjectNode user = JSON.createObjectNode();
        user.put("id", id);
        user.put("single_access_token", newToken());
        user.put("interim", interim);
        user.put("tracking_id", "u" + id);
        user.putNull("email");
        user.put("locale", "en");
        user.put("time_zone", "UTC");
        user.putNull("latitude");
        user.putNull("longitude");
        for (String task : new String[] {"water", "mist", "fertilizer", "temperature", "light"})
            user.put("notification_task_" + task + "_on", true);
        long now = System.currentTimeMillis();
        user.put("notification_preferred_time", date(now - now % DAY + 8 * 3600 * 1000L));
        ObjectNode days = user.putObject("notification_days");
        for (String day : DAYS) days.put(day, true);
        user.put("max_plant_count", 27);
        user.put("max_spaces_count", 3);
        mergeUser(user, body);
        users.put(id, user);
        tokens.put(user.get("single_access_token").getTextValue(), id);
        passwords.put(id, body.path("password").getTextValue());
        return user;
    }

    /** Registers the account of the interim user whose token is sent, or a new one. */
    private static Reply register(ObjectNode body) {
        String email = body.path("email").getTextValue();
        String password = body.path("password").getTextValue();
        if (email == null || !email.contains("@") || password == null || password.isEmpty())
            throw new Fail(422, "email and password needed");
        if (userByEmail(email) != null) throw new Fail(422, "email taken");
        Integer id = tokens.get(body.path("single_access_token").getTextValue());
        ObjectNode user = id != null ? users.get(id) : createUser(body, false);
        user.put("email", email);
        user.put("interim", false);
        passwords.put(user.get("id").asInt(), password);
        return new Reply(201, wrap("user", user));
    }

    private static Reply login(Map<String, String> query) {
        ObjectNode user = userByEmail(query.get("email"));
        if (user == null || !String.valueOf(query.get("password")).equals(passwords.get(user.get("id").asInt())))
            throw new Fail(401, "wrong e-mail or password");
        if (query.get("device_udid") != null) user.put("device_udid", query.get("device_udid"));
        return new Reply(200, wrap("user", user));
    }

    private static ObjectNode userByEmail(String email) {
        for (ObjectNode user : users.values())
            if (email != null && email.equalsIgnoreCase(user.path("email").getTextValue())) return user;
        return null;
    }

    private static void mergeUser(ObjectNode user, ObjectNode body) {
        for (Iterator<Map.Entry<String, JsonNode>> it = body.getFields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            String key = field.getKey();
            if (USER_OWN.contains(key)) continue;
            if (key.equals("notification_days")) {
                for (String day : DAYS)
                    if (field.getValue().has(day)) ((ObjectNode) user.get(key)).put(day, field.getValue().get(day).asBoolean());
            } else {
                user.put(key, normalised(key, field.getValue()));
            }
        }
        JsonNode latitude = user.get("latitude");
        user.put("on_southern_hemisphere", latitude.isNumber() && latitude.asDouble() < 0);
    }

    private static ObjectNode ownPlant(int userId, String id) {
        ObjectNode plant = plants.get(toInt(id));
        if (plant == null || plant.get("user_id").asInt() != userId) throw new Fail(404, "no plant " + id);
        return plant;
    }

    private static ObjectNode addPlant(ObjectNode user, ObjectNode body) {
        int userId = user.get("id").asInt();
        int count = 0;
        for (ObjectNode p : plants.values()) if (p.get("user_id").asInt() == userId) count++;
        if (count >= user.get("max_plant_count").asInt()) throw new Fail(422, "no room for more plants");
        ObjectNode plant = JSON.createObjectNode();
        plant.put("id", nextId);
        plant.put("user_id", userId);
        plant.put("created_at", date(System.currentTimeMillis()));
        plant.put("location_type", "indoors");
        plant.put("pot_shape", 1);
        plant.put("pot_color", (0x4CAF50 << 8) + 0xFF);
        plant.put("space", 0);
        plant.put("display_position", 0);
        plant.putArray("plant_photos");
        plant.put("has_smart_device_associated", false);
        plant.put("vdm_precalibrated", false);
        // A new plant begins with the watering calibration, as the app asks.
        plant.put("vdm_calibration_in_progress", body.path("vdm_calibration_in_progress").asBoolean());
        plant.put("vdm_calibration_start_pending", body.path("vdm_calibration_start_pending").asBoolean());
        mergePlant(user, plant, body);
        plants.put(nextId++, plant);
        return plant;
    }

    /** Merges the fields a client may set, checks them, and works out the care schedule again. */
    private static void mergePlant(ObjectNode user, ObjectNode plant, ObjectNode body) {
        ObjectNode merged = JSON.createObjectNode();
        merged.putAll(plant);
        for (Iterator<Map.Entry<String, JsonNode>> it = body.getFields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            String key = field.getKey();
            if (!PLANT_OWN.contains(key) && !key.matches("(vdm|next|wcd)_.*"))
                merged.put(key, normalised(key, field.getValue()));
        }
        int space = merged.path("space").asInt(-1);
        int position = merged.path("display_position").asInt(-1);
        int shape = merged.path("pot_shape").asInt();
        if (space < 0 || space >= user.get("max_spaces_count").asInt() || position < 0 || position > 8)
            throw new Fail(422, "no such place in the garden");
        if (shape < 1 || shape > 5) throw new Fail(422, "pot_shape is 1..5");
        if (!merged.path("location_type").isNull() && !LOCATION_TYPES.contains(merged.path("location_type").asText()))
            throw new Fail(422, "unknown location_type");
        plant.putAll(merged);
        reschedule(plant);
    }

    private static ObjectNode addPhoto(ObjectNode plant, Part part) {
        if (part == null || part.data().length == 0) throw new Fail(422, "photo[data] missing");
        int id = nextId++;
        photos.put(id, part.data());
        String name = part.filename() == null ? "photo.jpg" : part.filename().replaceAll("[^\\w.-]", "_");
        ObjectNode photo = JSON.createObjectNode();
        photo.put("id", id);
        photo.put("plant_id", plant.get("id").asInt());
        photo.put("data_file_name", name);
        photo.put("data_content_type", part.type() == null ? "application/octet-stream" : part.type());
        photo.put("data_file_size", part.data().length);
        photo.put("data_url", IMAGES + "/photos/" + id + "/" + name);
        plant.putArray("plant_photos").add(photo);
        return photo;
    }

    /**
     * Care actions arrive as "<what>.<how>": water/mist/fertilize performed or skipped, the
     * calibration steps, or a sensor advice code of the plant with ".performed".
     */
    private static void careAction(ObjectNode plant, String actionType) {
        long now = System.currentTimeMillis();
        Map<String, Long> schedule = schedules.get(plant.get("id").asInt());
        int dot = actionType.lastIndexOf('.');
        String what = dot < 0 ? actionType : actionType.substring(0, dot);
        String how = dot < 0 ? "" : actionType.substring(dot + 1);
        String care = what.equals("fertilize") ? "fertilizer" : what;
        if (Arrays.asList(CARE).contains(care) && how.equals("performed")) {
            plant.put("last_" + care + "_at", date(now));
            schedule.remove(care + "_skipped");
            if (care.equals("water")) plant.put("vdm_last_water_source", "user");
        } else if (Arrays.asList(CARE).contains(care) && how.equals("skipped")) {
            schedule.put(care + "_skipped", now);
        } else if (what.equals("calibration")) {
            calibrate(plant, how, now, schedule);
        } else if (how.equals("performed") && what.equals(plant.path("vdm_temperature_advice").getTextValue())) {
            plant.put("vdm_temperature_pending", false);
        } else if (how.equals("performed") && what.equals(plant.path("vdm_light_advice").getTextValue())) {
            plant.put("vdm_light_pending", false);
        } else if (!how.equals("performed")) {
            throw new Fail(422, "unknown action_type " + actionType);
        }
        reschedule(plant);
    }

    /** Watering calibration: watered (or restarted), checked daily, ended when the soil is dry. */
    private static void calibrate(ObjectNode plant, String step, long now, Map<String, Long> schedule) {
        switch (step) {
            case "watered":
            case "restarted":
                plant.put("wcd_calibration_started_at", date(now));
                plant.putNull("wcd_calibration_checked_at");
                plant.putNull("wcd_calibration_ended_at");
                plant.put("last_water_at", date(now));
                plant.put("vdm_last_water_source", "user");
                plant.put("vdm_calibration_in_progress", true);
                plant.put("vdm_calibration_start_pending", false);
                break;
            case "is_not_dry":
                plant.put("wcd_calibration_checked_at", date(now));
                break;
            case "is_dry":
                Long started = time(plant.get("wcd_calibration_started_at"));
                if (started == null) throw new Fail(422, "calibration was not started");
                schedule.put("water_days", Math.max(1, Math.round((now - started) / (double) DAY)));
                plant.put("wcd_calibration_checked_at", date(now));
                plant.put("wcd_calibration_ended_at", date(now));
                plant.put("vdm_calibration_in_progress", false);
                break;
            default:
                throw new Fail(422, "unknown calibration step " + step);
        }
        // The app reads the last check date as the day of the check the user is to make next.
        plant.put("vdm_last_calibration_check_at", date(now + DAY));
        plant.put("vdm_next_calibration_check_at", date(now + DAY));
    }

    /** next_*_at, the pending flags and the gauge levels from the last care dates and intervals. */
    private static void reschedule(ObjectNode plant) {
        long now = System.currentTimeMillis();
        Map<String, Long> schedule = schedules.computeIfAbsent(plant.get("id").asInt(), k -> new HashMap<>());
        JsonNode intervals = JSON.createObjectNode();
        for (JsonNode type : plantTypes)
            if (type.path("id").asInt() == plant.path("plant_type_family_id").asInt()) intervals = type.path("care");
        for (String care : CARE) {
            long days = schedule.containsKey(care + "_days") ? schedule.get(care + "_days")
                    : intervals.path(care).asInt(care.equals("mist") ? 0 : care.equals("water") ? 7 : 30);
            if (days <= 0) {
                plant.putNull("next_" + care + "_at");
                plant.put("vdm_" + care + "_pending", false);
                continue;
            }
            Long last = time(plant.get("last_" + care + "_at"));
            long from = Math.max(last == null ? time(plant.get("created_at")) : last,
                    schedule.getOrDefault(care + "_skipped", 0L));
            long next = from + days * DAY;
            plant.put("next_" + care + "_at", date(next));
            plant.put("vdm_" + care + "_pending", next <= now);
            plant.put("vdm_" + care + "_level", Math.round(100 * Math.max(0, Math.min(1, (next - now) / (double) (days * DAY)))) / 100.0);
        }
        Long check = time(plant.get("vdm_next_calibration_check_at"));
        plant.put("vdm_calibration_check_pending",
                plant.path("vdm_calibration_in_progress").asBoolean() && check != null && check <= now);
        plant.put("updated_at", date(now));
    }

    private static ArrayNode plantTypes(Map<String, String> query) {
        Long since = query.containsKey("since") ? time(JSON.getNodeFactory().textNode(query.get("since"))) : Long.valueOf(0);
        if (since == null) throw new Fail(422, "since is not a date");
        int version = toInt(query.getOrDefault("sos_version", "1"));
        ArrayNode list = JSON.createArrayNode();
        for (JsonNode type : plantTypes) {
            if (time(type.get("updated_at")) <= since || type.path("sos_version").asInt(1) > version) continue;
            ObjectNode copy = JSON.createObjectNode();
            copy.putAll((ObjectNode) type);
            copy.remove(Arrays.asList("care", "sos_version"));
            list.addObject().put("plant_type", copy);
        }
        return list;
    }

    private static Reply addFeedback(int userId, Request request) {
        Part part = request.contentType.startsWith("multipart/") ? request.parts().get("matter") : null;
        String matter = part == null ? request.query.get("matter")
                : new String(part.data(), Charset.forName(part.charset() == null ? "ISO-8859-1" : part.charset()));
        if (matter == null || matter.trim().isEmpty()) throw new Fail(422, "matter missing");
        ObjectNode item = feedback.addObject();
        item.put("user_id", userId);
        item.put("matter", matter);
        item.put("feedback_type", request.query.getOrDefault("feedback_type", "1"));
        item.put("created_at", date(System.currentTimeMillis()));
        return new Reply(201, null);
    }

    // ---------------------------------------------------------------- the stand-in sensor

    /** Whether the stand-in sensor's button gets pressed; while not, a pending association stays "false". */
    public static volatile boolean sensorButtonPressed = true;

    /** The stand-in sensor answers the first poll after the start: the button counts as pressed. */
    private static Reply associate(int userId) {
        // No hardware is involved: while sensorButtonPressed is true, the first poll after a
        // pending PUT already reports "true", and with no pending plant it reports "timeout".
        if (!sensorButtonPressed && pendingSensors.containsKey(userId)) return new Reply(200, status("false"));
        Integer plantId = pendingSensors.remove(userId);
        ObjectNode plant = plantId == null ? null : plants.get(plantId);
        if (plant == null) return new Reply(200, status("timeout"));
        long now = System.currentTimeMillis();
        ObjectNode device = JSON.createObjectNode();
        // The MAC address is made from the plant id, not read from a device: plant 300 (0x12C)
        // gives 00:1B:44:00:01:2C.
        device.put("mac_address", String.format("00:1B:44:%02X:%02X:%02X", plantId >> 16 & 255, plantId >> 8 & 255, plantId & 255));
        device.put("hardware_product_name", "Plant sensor");
        device.put("hardware_product_type", "indoor");
        device.put("hardware_product_generation", "plant_sensor_2");
        device.put("associated_since", date(now));
        device.put("number_of_readings", 0);
        device.put("virtual_battery_level", 1.0);
        devices.put(plantId, device);
        plant.put("has_smart_device_associated", true);
        // Its readings (21.5 °C, 1200 lx) suit the temperature and ask for more light.
        plant.put("vdm_temperature_level", 0.8);
        plant.put("vdm_temperature_pending", false);
        plant.put("vdm_temperature_instruction", "21.5 °C suits it.");
        plant.put("vdm_light_level", 0.2);
        plant.put("vdm_light_pending", true);
        plant.put("vdm_light_advice", "light_too_low");
        plant.put("vdm_light_instruction", "Move it to a brighter place.");
        return new Reply(200, status("true"));
    }

    /** Each look at the sensor gets a fresh transmission with a soil, air and light reading. */
    private static ArrayNode smartDevices(ObjectNode plant) {
        ArrayNode list = JSON.createArrayNode();
        ObjectNode device = devices.get(plant.get("id").asInt());
        if (device == null) return list;
        long now = System.currentTimeMillis();
        // The readings are the same fixed values on every call, and each GET adds three: the first
        // call gives 3 readings and battery 0.997, and the battery stops falling at 0.005 once the
        // count passes 995.
        int count = device.get("number_of_readings").asInt() + 3;
        device.put("last_transmission", date(now));
        device.put("next_transmission", date(now + 15 * 60 * 1000L));
        device.put("number_of_readings", count);
        device.put("number_of_recent_readings", 3);
        device.put("virtual_battery_level", Math.max(5, 1000 - count) / 1000.0);
        ArrayNode readings = device.putArray("latest_readings");
        String[][] values = {{"1", "soil_moisture-soil", "0.35", "35 %"}, {"2", "temperature-air", "21.5", "21.5 °C"},
                {"4", "illuminance-air", "1200", "1200 lx"}};
        for (String[] v : values) {
            ObjectNode reading = readings.addObject();
            reading.put("sensor_type", toInt(v[0]));
            reading.put("sensor_class", v[1]);
            reading.put("read_at", date(now));
            reading.put("si_value", v[2]);
            reading.put("display_value", v[3]);
        }
        list.add(wrap("device", device));
        return list;
    }

    private static Reply dissociate(ObjectNode plant, String mac) {
        int plantId = plant.get("id").asInt();
        ObjectNode device = devices.get(plantId);
        if (device == null || !device.get("mac_address").asText().equalsIgnoreCase(mac))
            throw new Fail(404, "no sensor " + mac + " at plant " + plantId);
        devices.remove(plantId);
        plant.put("has_smart_device_associated", false);
        return new Reply(204, null);
    }

    // ---------------------------------------------------------------- helpers

    private static ObjectNode wrap(String root, JsonNode value) {
        ObjectNode wrapper = JSON.createObjectNode();
        wrapper.put(root, value);
        return wrapper;
    }

    private static ObjectNode status(String status) {
        ObjectNode node = JSON.createObjectNode();
        node.put("status", status);
        return node;
    }

    /** Dates sent by the app (e.g. "…T05:30:15.123+0000") are kept in the server's own format. */
    private static JsonNode normalised(String key, JsonNode value) {
        if (!key.matches(".*_(at|time|until|since)") || value.isNull()) return value;
        Long time = time(value);
        if (time == null) throw new Fail(422, key + " is not a date");
        return JSON.getNodeFactory().textNode(date(time));
    }

    private static String date(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static Long time(JsonNode value) {
        if (value == null || value.isNull()) return null;
        if (value.isNumber()) return value.asLong();
        try {
            return new StdDateFormat().parse(value.asText()).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new Fail(404, "not a number: " + text);
        }
    }

    private static String newToken() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        return token.toString();
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
