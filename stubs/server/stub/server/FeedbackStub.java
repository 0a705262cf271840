/*
 * Stand-in of the feedback server (http://service.example/feedback/...): every call carries appid and
 * "post", the JSON of the call XORed with the app's secret (data/feedback/apps.json) and Base64-encoded.
 * add stores a post (with the ids of pictures uploaded before), uploadImage stores a picture and
 * answers its id, list and list/my page the posts (all, or the caller's mobileid) newest first by
 * startindex/reqnum with their replies (data/feedback/seed.json holds an answered one); image/<id>
 * serves a stored picture. Answers: {"code":0,"message":..,"data":..}, code 1 on a refused call.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class FeedbackStub {

    static final String HOST = "service.example";

    private final List<JSONObject> posts = new ArrayList<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    static void register(StubServer server) throws IOException {
        FeedbackStub stub = new FeedbackStub();
        JSONArray seed = JSONArray.parseArray(StubServer.readData("feedback/seed.json"));
        for (int i = 0; i < seed.size(); i++) {
            stub.posts.add(seed.getJSONObject(i));
        }
        JSONObject apps = JSONObject.parseObject(StubServer.readData("feedback/apps.json"));
        server.route(HOST, call -> stub.handle(call, apps));
    }

    private synchronized Object handle(StubServer.Call call, JSONObject apps) {
        if (call.path.startsWith("/feedback/image/") && images.containsKey(call.path.substring(16))) {
            return images.get(call.path.substring(16));
        }
        String secret = apps.getString(String.valueOf(call.param("appid")));
        JSONObject post = secret == null ? null : decode(call.param("post"), secret);
        if (post == null) {
            return answer(1, "unknown app or bad post", null);
        }
        switch (call.path) {
            case "/feedback/add":
                if (post.getString("feedback") == null || post.getString("feedback").trim().isEmpty()) {
                    return answer(1, "feedback is empty", null);
                }
                post.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                posts.add(post);
                return answer(0, "ok", posts.size());
            case "/feedback/uploadImage":
                if (call.files.get("big") == null) {
                    return answer(1, "no picture", null);
                }
                String id = String.valueOf(images.size() + 1);
                images.put(id, call.files.get("big"));
                return answer(0, "ok", id);
            case "/feedback/list":
            case "/feedback/list/my":
                return list(call.path.endsWith("/my") ? post.getString("mobileid") : null,
                        post.getIntValue("startindex"), post.getIntValue("reqnum"));
            default:
                call.status = 404;
                return "";
        }
    }

    private String list(String mobileId, int start, int size) {
        List<JSONObject> chosen = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (mobileId == null || mobileId.equals(posts.get(i).getString("mobileid"))) {
                chosen.add(posts.get(i));
            }
        }
        JSONArray list = new JSONArray();
        for (int i = start; i < chosen.size() && i < start + size; i++) {
            JSONObject post = chosen.get(i);
            JSONObject item = new JSONObject();
            String device = post.getString("mobileid");
            item.put("user_name", "用户" + device.substring(Math.max(0, device.length() - 4)));
            item.put("time", post.getString("time"));
            item.put("content", post.getString("feedback"));
            JSONArray thumbs = new JSONArray();
            for (String imageId : String.valueOf(post.getString("img_ids")).split(",")) {
                if (images.containsKey(imageId)) {
                    thumbs.add("http://" + HOST + "/feedback/image/" + imageId);
                }
            }
            item.put("thumbs", thumbs);
            item.put("pictures", thumbs);
            item.put("reply", post.getJSONObject("reply"));
            list.add(item);
        }
        JSONObject data = new JSONObject();
        data.put("list", list);
        data.put("next", start + size < chosen.size() ? start + size : 0);
        return answer(0, "ok", data);
    }

    /** Undoes AppUtil.xorEncodeBase64: Base64, then XOR with the secret's bytes; null when it is no JSON. */
    private static JSONObject decode(String post, String secret) {
        try {
            byte[] bytes = Base64.getDecoder().decode(post);
            byte[] key = secret.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] ^= key[i % key.length];
            }
            return JSONObject.parseObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private static String answer(int code, String message, Object data) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("message", message);
        answer.put("data", data);
        return answer.toJSONString();
    }
}
