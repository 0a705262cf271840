/*
 * ConfigResponse parses a configuration JSON object into two optional lists. pullList entries
 * carry a name, package, sign and lowest version. verifyList entries carry a name, package and
 * sign. UnionManager.loadAccountConfig turns the verify list into its package-to-sign map. A list
 * stays null when its key is absent, which callers must tell apart from an empty list.
 */
package com.dalrevex.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigResponse {

    /**
     * Null when the key was absent or parsing failed.
     */
    private List<PullItem> pullList;
    private List<VerifyItem> verifyList;

    /**
     * Returns null only for null or empty input. Any JSON error is caught and its stack trace
     * printed. Because both setters run only after both lists are built, a failure anywhere leaves
     * a non-null config with both lists null.
     */
    public static ConfigResponse parse(String json) {
        ConfigResponse config = null;
        if (!TextUtils.isEmpty(json)) {
            config = new ConfigResponse();
            try {
                JSONObject obj = new JSONObject(json);
                List<PullItem> pullItems = null;
                if (obj.has("pullList")) {
                    pullItems = new ArrayList<PullItem>();
                    // The value is read as a string and parsed again. This means an actual JSON
                    // array and a string that holds an array text are both accepted.
                    String pullJson = obj.optString("pullList");
                    JSONArray array = new JSONArray(pullJson);
                    for (int i = 0; i < array.length(); i++) {
                        // An element that is not an object throws, which abandons the whole parse.
                        JSONObject item = array.getJSONObject(i);
                        if (null != item) {
                            // Missing fields become empty strings.
                            String pname = item.optString("pname");
                            String packageName = item.optString("package_name");
                            String sign = item.optString("sign");
                            // A missing or non-numeric lowest_version becomes 0.
                            int lowestVersion = item.optInt("lowest_version");
                            pullItems.add(new PullItem(pname, packageName, sign, lowestVersion));
                        }
                    }
                }

                List<VerifyItem> verifyItems = null;
                if (obj.has("verifyList")) {
                    verifyItems = new ArrayList<VerifyItem>();
                    // Read as a string and parsed again, as for pullList.
                    String verifyJson = obj.optString("verifyList");
                    JSONArray array = new JSONArray(verifyJson);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        if (null != item) {
                            String pname = item.optString("pname");
                            String packageName = item.optString("package_name");
                            String sign = item.optString("sign");
                            verifyItems.add(new VerifyItem(pname, packageName, sign));
                        }
                    }
                }

                config.setPullList(pullItems);
                config.setVerifyList(verifyItems);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return config;
    }

    public List<PullItem> getPullList() {
        return pullList;
    }

    public void setPullList(List<PullItem> pullList) {
        this.pullList = pullList;
    }

    public List<VerifyItem> getVerifyList() {
        return verifyList;
    }

    public void setVerifyList(List<VerifyItem> verifyList) {
        this.verifyList = verifyList;
    }

    /**
     * One pullList entry, with lowestVersion 0 when the JSON had none.
     */
    public static class PullItem {

        private String pname;
        private String packageName;
        private String sign;
        private int lowestVersion;

        public PullItem(String pname, String packageName, String sign, int lowestVersion) {
            this.pname = pname;
            this.packageName = packageName;
            this.sign = sign;
            this.lowestVersion = lowestVersion;
        }

        public String getPname() {
            return pname;
        }

        public void setLowestVersion(int lowestVersion) {
            this.lowestVersion = lowestVersion;
        }

        public void setPname(String pname) {
            this.pname = pname;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public int getLowestVersion() {
            return lowestVersion;
        }
    }

    /**
     * One verifyList entry; loadAccountConfig maps its packageName to its sign.
     */
    public static class VerifyItem {

        private String pname;
        private String packageName;
        private String sign;

        public VerifyItem(String pname, String packageName, String sign) {
            this.pname = pname;
            this.packageName = packageName;
            this.sign = sign;
        }

        public String getPname() {
            return pname;
        }

        public void setPname(String pname) {
            this.pname = pname;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
