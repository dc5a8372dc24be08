// Stand-in for the app's server: answers NetworkController's calls from data.json, on loopback only.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Run: java -cp gson.jar stubs/server/stubserver/StubServer.java [port]. Slots in data.json are
 * "yyyy-MM-dd HH:mm" or "+days HH:mm" (days from today); a Friday moves to the Saturday.
 */
public class StubServer {
    public final JsonObject data;
    private final String step2;
    private final Map<String, byte[]> resumes = new HashMap<>();
    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port() + "/");
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port, Paths.get(System.getProperty("stubserver.dir", "stubs/server")));
    }

    private StubServer(int port, Path dir) throws IOException {
        data = JsonParser.parseString(Files.readString(dir.resolve("data.json"))).getAsJsonObject();
        Path form = dir.resolve("step2.json");
        step2 = Files.exists(form) ? Files.readString(form) : null;
        for (Map.Entry<String, JsonElement> mentor : data.getAsJsonObject("slots").entrySet()) {
            JsonArray slots = new JsonArray();
            for (JsonElement slot : mentor.getValue().getAsJsonArray()) {
                String[] s = slot.getAsString().split(" ");
                LocalDate day = s[0].startsWith("+") ? LocalDate.now().plusDays(Integer.parseInt(s[0].substring(1))) : LocalDate.parse(s[0]);
                if (day.getDayOfWeek() == DayOfWeek.FRIDAY) day = day.plusDays(1);
                slots.add(day + " " + s[1]);
            }
            mentor.setValue(slots);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        int code = 200;
        String type = "application/json";
        byte[] out;
        try {
            Object answer = answer(x);
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = "application/pdf";
            } else {
                // image addresses in the data point at this server, which has no images to give
                String base = "http://" + x.getRequestHeaders().getFirst("Host") + "/";
                out = gson.toJson(answer).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = e instanceof Fail ? ((Fail) e).code : 400;
            JsonObject error = new JsonObject();
            error.addProperty("error", e.getMessage());
            out = error.toString().getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(out);
        }
    }

    private Object answer(HttpExchange x) throws IOException {
        String[] p = x.getRequestURI().getPath().substring(1).split("/");
        StringBuilder route = new StringBuilder(x.getRequestMethod());
        for (int i = 0; i < p.length; i++) route.append(i == 0 ? " " : "/").append(i % 2 == 1 ? "*" : p[i]);
        String text = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        if (route.toString().equals("GET view-resume/*")) {
            byte[] pdf = resumes.get(userId(p[1]));
            if (pdf == null) throw new Fail(404, "No resume");
            return pdf;
        }
        String me = userId(x.getRequestHeaders().getFirst("token"));
        switch (route.toString()) {
            case "GET meetings":
            case "GET mentors":
                JsonObject list = new JsonObject();
                list.add("data", data.get(p[0]));
                return list;
            case "GET mentors/*/dates":
                mentor(p[1]);
                TreeSet<String> dates = new TreeSet<>();
                for (JsonElement slot : slots(p[1])) dates.add(slot.getAsString().substring(0, 10));
                return dates;
            case "GET mentors/*/times/*": {
                mentor(p[1]);
                String day = LocalDate.parse(p[3], DateTimeFormatter.ofPattern("dd-MM-yyyy")) + " ";
                TreeSet<String> times = new TreeSet<>();
                for (JsonElement slot : slots(p[1]))
                    if (slot.getAsString().startsWith(day)) times.add(slot.getAsString().substring(11));
                JsonObject mapper = new JsonObject();
                mapper.add("freeSlots", gson.toJsonTree(times));
                return mapper;
            }
            case "POST mentors/*/times/*": {
                JsonObject mentor = mentor(p[1]);
                String time = body.get("time").getAsString();
                String slot = LocalDate.parse(p[3], DateTimeFormatter.ofPattern("dd-MM-yyyy")) + " " + time;
                if (!slots(p[1]).remove(new JsonPrimitive(slot))) throw new Fail(409, "This time is no longer free");
                body.addProperty("user_id", me);
                body.addProperty("email", p[1]);
                body.addProperty("date", p[3]);
                data.getAsJsonArray("bookings").add(body);
                return "Your meeting with " + mentor.get("mentor_name").getAsString() + " on " + p[3] + " at " + time
                        + " (" + body.get("zone").getAsString() + ") is booked.";
            }
            case "POST mentors/*/book": {
                JsonObject mentor = mentor(p[1]);
                body.addProperty("user_id", me);
                body.addProperty("email", p[1]);
                data.getAsJsonArray("book_requests").add(body);
                return "<p>Your request to meet <b>" + mentor.get("mentor_name").getAsString()
                        + "</b> was sent.</p><p>The mentor will answer you by email.</p>";
            }
            case "POST resume":
                resumes.put(me, Base64.getDecoder().decode(body.get("pdf").getAsString()));
                return "Resume saved";
            case "GET groups/*/invitable": {
                JsonObject group = find("groups", p[1]);
                JsonArray users = new JsonArray();
                for (String id : data.getAsJsonObject("users").keySet())
                    if (!group.getAsJsonArray("members").contains(new JsonPrimitive(id))
                            && !group.getAsJsonArray("invited").contains(new JsonPrimitive(id))) users.add(option(id));
                return users;
            }
            case "POST groups/*/invite": {
                JsonObject group = find("groups", p[1]);
                String id = body.get("user_id").getAsString();
                find("users", id);
                group.getAsJsonArray("invited").add(id);
                return "Invited";
            }
            case "GET posts/*": {
                JsonObject post = find("posts", p[1]).deepCopy();
                JsonObject author = find("users", post.get("user_id").getAsString());
                for (String key : new String[]{"user_fname", "user_lname", "user_image"}) post.add(key, author.get(key));
                JsonArray likes = array(post, "likes");
                if (array(post, "applicants").contains(new JsonPrimitive(me)))
                    post.addProperty("job_status", "Applied");
                post.remove("likes");
                post.remove("applicants");
                post.addProperty("post_id", p[1]);
                post.addProperty("likes_count", String.valueOf(likes.size()));
                post.addProperty("user_post_like_status", likes.contains(new JsonPrimitive(me)));
                post.addProperty("comments_count", String.valueOf(array(post, "comments").size()));
                return post;
            }
            case "POST posts/*/like": {
                JsonArray likes = array(find("posts", p[1]), "likes");
                if (!likes.remove(new JsonPrimitive(me))) likes.add(me);
                JsonObject status = new JsonObject();
                status.addProperty("likes_count", String.valueOf(likes.size()));
                status.addProperty("user_post_like_status", likes.contains(new JsonPrimitive(me)));
                return status;
            }
            case "GET posts/*/likes": {
                JsonArray users = new JsonArray();
                for (JsonElement id : array(find("posts", p[1]), "likes")) users.add(option(id.getAsString()));
                return users;
            }
            case "POST posts/*/join": {
                JsonArray applicants = array(find("posts", p[1]), "applicants");
                if (!applicants.contains(new JsonPrimitive(me))) applicants.add(me);
                return "Applied";
            }
            case "GET users/*": {
                JsonObject user = find("users", p[1]).deepCopy();
                user.remove("token");
                user.addProperty("user_id", p[1]);
                return user;
            }
            case "GET donations/*": {
                JsonArray all = data.getAsJsonArray("donations"), page = new JsonArray();
                for (int i = (Integer.parseInt(p[1]) - 1) * 3; i >= 0 && i < all.size() && page.size() < 3; i++) page.add(all.get(i));
                return page;
            }
            case "GET step2":
                if (step2 == null) throw new Fail(404, "No form");
                return JsonParser.parseString(step2);
            case "POST step2":
                data.getAsJsonObject("step2").add(me, body);
                return "Your details were saved";
            default:
                throw new Fail(404, "Unknown call " + route);
        }
    }

    private String userId(String token) {
        for (Map.Entry<String, JsonElement> user : data.getAsJsonObject("users").entrySet())
            if (user.getValue().getAsJsonObject().get("token") != null
                    && user.getValue().getAsJsonObject().get("token").getAsString().equals(token)) return user.getKey();
        throw new Fail(401, "Unknown token");
    }

    private JsonObject find(String table, String id) {
        JsonElement row = data.getAsJsonObject(table).get(id);
        if (row == null) throw new Fail(404, "Unknown " + table + " id " + id);
        return row.getAsJsonObject();
    }

    private JsonObject mentor(String email) {
        for (String list : new String[]{"meetings", "mentors"})
            for (JsonElement row : data.getAsJsonArray(list))
                if (email.equals(row.getAsJsonObject().get("email").getAsString())) return row.getAsJsonObject();
        throw new Fail(404, "Unknown mentor " + email);
    }

    private static JsonArray array(JsonObject row, String key) {
        if (!row.has(key)) row.add(key, new JsonArray());
        return row.getAsJsonArray(key);
    }

    private JsonArray slots(String email) {
        JsonElement slots = data.getAsJsonObject("slots").get(email);
        return slots == null ? new JsonArray() : slots.getAsJsonArray();
    }

    private JsonObject option(String id) {
        JsonObject user = find("users", id), option = new JsonObject();
        option.addProperty("id", id);
        option.addProperty("name", user.get("user_fname").getAsString() + " " + user.get("user_lname").getAsString());
        return option;
    }
}
