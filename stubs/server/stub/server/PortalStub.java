/*
 * Stand-in of the game portal (https://www.portal.example, GameApi). It serves banners per area,
 * goods pages, popups and the game list from data/portal/portal.json, and keeps per user of the user
 * centre (whose login cookie /api/user/cookie exchanges for a game cookie, after asking the user-centre
 * stand-in whose cookie it is) the coins, the coin records and the day of the last sign-in. Game
 * packages (zip) are served from data/portal under /files/.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class PortalStub {

    static final String HOST = "www.portal.example";
    private static final int RECORDS_PER_PAGE = 10;

    /** One user of the portal, known by the user centre's id. */
    private static final class User {
        String name;
        int coins;
        LocalDate signedOn;
        final List<JSONObject> records = new ArrayList<>();
    }

    private final Map<Integer, User> usersById = new ConcurrentHashMap<>();
    private final Map<String, User> usersByGameCookie = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        PortalStub portal = new PortalStub();
        server.route(HOST, portal::handle);
    }

    private Object handle(StubServer.Call call) throws Exception {
        JSONObject data = JSONObject.parseObject(StubServer.readData("portal/portal.json"));
        switch (call.path) {
            case "/api/user/cookie":
                return transformCookie(call, data);
            case "/api/user/info":
                return withUser(call, user -> userInfo(user));
            case "/api/sign":
                return withUser(call, user -> sign(user, data));
            case "/api/coin/records":
                return withUser(call, user -> records(user, call));
            case "/api/banner":
                return ok(data.getJSONObject("banners").getJSONArray(String.valueOf(call.param("area"))));
            case "/api/gifts":
                return ok(page(data.getJSONArray("goods"), data.getIntValue("goodsPerPage"), call.param("page")));
            case "/api/act/guide":
                return ok(data.getJSONArray("popups"));
            case "/api/game/list":
                return ok(data.getJSONArray("games"));
            default:
                if (call.path.startsWith("/files/")) {
                    return Files.readAllBytes(new File(StubServer.DATA, "portal/" + new File(call.path).getName()).toPath());
                }
                call.status = 404;
                return "";
        }
    }

    private String transformCookie(StubServer.Call call, JSONObject data) {
        Integer id = UserCenterStub.userIdOf(call.param("cookie"));
        if (id == null) {
            return fail(401, "not logged in");
        }
        User user = usersById.computeIfAbsent(id, key -> {
            User created = new User();
            String phone = call.param("phone");
            created.name = phone == null || phone.isEmpty() ? "player" : phone;
            addCoins(created, data.getIntValue("welcomeCoins"), "welcome", "gift");
            return created;
        });
        String gameCookie = "game_" + UUID.randomUUID().toString().replace("-", "");
        usersByGameCookie.put(gameCookie, user);
        JSONObject cookie = new JSONObject();
        cookie.put("cookie", gameCookie);
        return ok(cookie);
    }

    private interface UserAnswer {
        String answer(User user);
    }

    private String withUser(StubServer.Call call, UserAnswer answer) {
        String cookie = call.header("Cookie");
        User user = cookie == null ? null : usersByGameCookie.get(cookie);
        if (user == null) {
            return fail(401, "not logged in");
        }
        synchronized (user) {
            return answer.answer(user);
        }
    }

    private static String userInfo(User user) {
        JSONObject info = new JSONObject();
        info.put("name", user.name);
        info.put("coins", String.valueOf(user.coins));
        info.put("img", "");
        info.put("vipPoint", "0");
        info.put("is_send", "1"); // the welcome coins were sent when the user first came
        return ok(info);
    }

    private static String sign(User user, JSONObject data) {
        JSONObject result = new JSONObject();
        boolean counted = !LocalDate.now().equals(user.signedOn);
        int added = counted ? data.getIntValue("signCoins") : 0;
        if (counted) {
            user.signedOn = LocalDate.now();
            addCoins(user, added, "sign-in", "sign");
        }
        result.put("result", counted);
        result.put("addedCoins", added);
        return ok(result);
    }

    private static String records(User user, StubServer.Call call) {
        JSONArray chosen = new JSONArray();
        for (int i = user.records.size() - 1; i >= 0; i--) {
            JSONObject record = user.records.get(i);
            if (call.param("type") == null || call.param("type").equals(record.getString("type"))) {
                chosen.add(record);
            }
        }
        return ok(page(chosen, RECORDS_PER_PAGE, call.param("page")));
    }

    private static void addCoins(User user, int coins, String name, String type) {
        user.coins += coins;
        JSONObject record = new JSONObject();
        record.put("name", name);
        record.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        record.put("coin", (coins < 0 ? "" : "+") + coins);
        record.put("type", type);
        user.records.add(record);
    }

    /** Page n (from 1) of the items: {list, total_page, page_index}. */
    private static JSONObject page(JSONArray items, int perPage, String pageParam) {
        int page = Math.max(1, pageParam == null ? 1 : Integer.parseInt(pageParam));
        int total = Math.max(1, (items.size() + perPage - 1) / perPage);
        JSONObject answer = new JSONObject();
        answer.put("list", new JSONArray(items.subList(Math.min(items.size(), (page - 1) * perPage),
                Math.min(items.size(), page * perPage))));
        answer.put("total_page", total);
        answer.put("page_index", page);
        return answer;
    }

    private static String ok(Object data) {
        JSONObject answer = new JSONObject();
        answer.put("code", 200);
        answer.put("msg", "ok");
        answer.put("data", data);
        return answer.toJSONString();
    }

    private static String fail(int code, String msg) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer.toJSONString();
    }
}
