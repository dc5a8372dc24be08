/*
 * Turns each public request method into a path under BASE_URL, an optional JSON body and a target
 * type, and hands them to send. send builds and enqueues the OkHttp call. Its callback runs on
 * OkHttp's thread: it reads the body, turns a non-2xx status into an IOException whose text comes
 * from errorText, decodes a successful body with Gson, and passes the outcome to deliver, which
 * posts it to the main thread. The lazily created singleton holds one OkHttpClient and one Gson
 * that serve every call, and answers to calls made together may arrive in any order.
 */
package com.zalnevik.gradsgate.library.application;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalnevik.gradsgate.library.listener.CompletionListener;
import com.zalnevik.gradsgate.library.listener.GetObjectListener;
import com.zalnevik.gradsgate.library.model.FeedItem;
import com.zalnevik.gradsgate.library.model.Step2Models.Step2Response;
import com.zalnevik.gradsgate.library.model.donate.DonateModel;
import com.zalnevik.gradsgate.library.model.meeting.MeetingMapper;
import com.zalnevik.gradsgate.library.model.meeting.MeetingsListMapper;
import com.zalnevik.gradsgate.library.model.option.Option;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Base64;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's calls to its server. Each sends the user's token in the "token" header, reads the JSON
 * answer with Gson and calls its listener on the main thread, with an Exception on an I/O failure
 * or a non-2xx answer (its message is the server's "error" text when there is one).
 */
public class NetworkController {

    /** A setting: the system property gradsgate.baseUrl, else the server on this machine. */
    public static String BASE_URL = System.getProperty("gradsgate.baseUrl", "http://127.0.0.1:8089/");

    /**
     * Created on the first getInstance call and kept for as long as the class stays loaded.
     */
    private static NetworkController instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    public static synchronized NetworkController getInstance() {
        if (instance == null) instance = new NetworkController();
        return instance;
    }

    public void getFreeDates(String token, String email, GetObjectListener<List<String>> listener) {
        send(token, null, listOf(String.class), listener, "mentors", email, "dates");
    }

    public void meetingListRequest(String token, boolean isMentors, GetObjectListener<MeetingsListMapper> listener) {
        // isMentors picks the path, mentors when true and meetings when false; both answers decode
        // to MeetingsListMapper.
        send(token, null, MeetingsListMapper.class, listener, isMentors ? "mentors" : "meetings");
    }

    public void calendarBookRequest(String token, String email, GetObjectListener<String> listener) {
        // An empty JSON object is posted only to make this a POST to mentors/{email}/book.
        send(token, new JsonObject(), String.class, listener, "mentors", email, "book");
    }

    /** date is dd-MM-yyyy. */
    public void getMeetingTimes(String date, String email, String token, GetObjectListener<MeetingMapper> listener) {
        // A GET on the same path that setMeetingTimes posts to.
        send(token, null, MeetingMapper.class, listener, "mentors", email, "times", date);
    }

    public void setMeetingTimes(String email, String date, String time, String zone, String token, GetObjectListener<String> listener) {
        JsonObject body = new JsonObject();
        body.addProperty("time", time);
        body.addProperty("zone", zone);
        send(token, body, String.class, listener, "mentors", email, "times", date);
    }

    public void updateResumePDF(byte[] pdf, String token, CompletionListener listener) {
        JsonObject body = new JsonObject();
        // The PDF bytes are sent as one standard Base64 string in the JSON body.
        body.addProperty("pdf", Base64.getEncoder().encodeToString(pdf));
        // JsonElement accepts any JSON answer; the result is discarded and only the error reaches
        // the listener.
        send(token, body, JsonElement.class, (r, e) -> listener.done(e), "resume");
    }

    public void inviteJoinGroup(String groupId, String userId, String token, GetObjectListener<String> listener) {
        JsonObject body = new JsonObject();
        body.addProperty("user_id", userId);
        send(token, body, String.class, listener, "groups", groupId, "invite");
    }

    public void groupInviteUsersRequest(String groupId, String token, GetObjectListener<List<Option>> listener) {
        send(token, null, listOf(Option.class), listener, "groups", groupId, "invitable");
    }

    public void joinJOB(String postId, String token, GetObjectListener<String> listener) {
        send(token, new JsonObject(), String.class, listener, "posts", postId, "join");
    }

    /** extra is not sent: the server needs only the post id. */
    public void postRequest(String postId, String extra, String token, GetObjectListener<FeedItem> listener) {
        send(token, null, FeedItem.class, listener, "posts", postId);
    }

    public void changeLikePostStatus(String postId, String token, CompletionListener listener) {
        send(token, new JsonObject(), JsonElement.class, (r, e) -> listener.done(e), "posts", postId, "like");
    }

    public void postLikesRequest(String postId, String token, GetObjectListener<List<Option>> listener) {
        send(token, null, listOf(Option.class), listener, "posts", postId, "likes");
    }

    public void userProfileRequest(String userId, String token, GetObjectListener<FeedItem> listener) {
        send(token, null, FeedItem.class, listener, "users", userId);
    }

    /** page is 1-based; an empty list past the end. */
    public void donateListRequest(int page, String token, GetObjectListener<List<DonateModel>> listener) {
        // The page number becomes the last path segment, for example donations/3.
        send(token, null, listOf(DonateModel.class), listener, "donations", String.valueOf(page));
    }

    public void step2FormRequest(String token, GetObjectListener<Step2Response> listener) {
        send(token, null, Step2Response.class, listener, "step2");
    }

    /**
     * The step2 path answers a GET with the form and a POST with the submission.
     */
    public void step2Submit(JsonObject body, String token, GetObjectListener<String> listener) {
        send(token, body, String.class, listener, "step2");
    }

    private static Type listOf(Class<?> type) {
        // Gives Gson the full List<T> type so that elements decode as T, for example List<Option>,
        // rather than as plain maps.
        return TypeToken.getParameterized(List.class, type).getType();
    }

    /** GET BASE_URL + path, or POST body as JSON when there is one; the answer is read as type. */
    private <T> void send(String token, JsonObject body, Type type, GetObjectListener<T> listener, String... path) {
        // BASE_URL is read on every call, so changing it affects later requests; HttpUrl.get
        // throws on a malformed value.
        HttpUrl.Builder url = HttpUrl.get(BASE_URL).newBuilder();
        // addPathSegment percent-encodes each part, so an email or a value containing a slash
        // stays one segment; a null part becomes the text null.
        for (String segment : path) url.addPathSegment(String.valueOf(segment));
        // A missing token is sent as an empty header, because OkHttp rejects a null header value.
        Request.Builder request = new Request.Builder().url(url.build()).header("token", token == null ? "" : token);
        // Without a body, the builder keeps its default method, GET.
        if (body != null) request.post(RequestBody.create(body.toString(), MediaType.get("application/json")));
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody responseBody = response.body()) {
                    String text = responseBody.string();
                    // For example, a 404 whose body is {"error":"Not found"} fails with the
                    // message Not found.
                    if (!response.isSuccessful()) throw new IOException(errorText(text, response.code()));
                    // Gson returns null for an empty body, so an empty 2xx answer reaches the
                    // listener as a null result with no error; a body that does not fit the type
                    // fails with Gson's exception.
                    T result = gson.fromJson(text, type);
                    deliver(listener, result, null);
                } catch (Exception e) {
                    deliver(listener, null, e);
                }
            }
        });
    }

    private static String errorText(String text, int code) {
        try {
            return JsonParser.parseString(text).getAsJsonObject().get("error").getAsString();
        } catch (Exception e) {
            // For example, a plain-text answer with status 500 gives the message HTTP 500.
            return "HTTP " + code;
        }
    }

    private static <T> void deliver(GetObjectListener<T> listener, T result, Exception e) {
        // Every outcome, success or error, goes through the main looper, so listeners can update
        // views directly.
        new Handler(Looper.getMainLooper()).post(() -> listener.done(result, e));
    }
}
