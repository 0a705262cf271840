/*
 * Stand-in of the update server (http://update.app.example): index.php compares the version code and
 * the APK md5 that UpdateManager posts with the package it serves (data/update/update.json and the
 * file it names) and answers "update" with the file's md5, download url and log, or "none";
 * download/<name> serves the file.
 */
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

final class UpdateStub {

    static final String HOST = "update.app.example";

    static void register(StubServer server) {
        server.route(HOST, call -> {
            JSONObject served = JSONObject.parseObject(StubServer.readData("update/update.json"));
            File file = new File(StubServer.DATA, "update/" + served.getString("filename"));
            if (call.path.startsWith("/download/") && call.path.substring(10).equals(file.getName())) {
                return Files.readAllBytes(file.toPath());
            }
            if (!call.path.equals("/index.php")) {
                call.status = 404;
                return "";
            }
            String md5 = String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))));
            int version = parseInt(call.param("version"));
            JSONObject answer = new JSONObject();
            if (version >= served.getIntValue("version") || md5.equals(call.param("old_md5"))) {
                answer.put("updatetype", "none");
                answer.put("version", version);
                return answer.toJSONString();
            }
            answer.putAll(served);
            answer.put("updatetype", "update");
            answer.put("md5", md5);
            answer.put("downurl", "http://" + HOST + "/download/" + file.getName());
            return answer.toJSONString();
        });
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
