/*
 * Stand-in for ShareSDK's Platform (not served): a share target known by its NAME, and the share
 * parameters that a ShareContentCustomizeCallback may change before OnekeyShare.show hands them on.
 */
package cn.sharesdk.framework;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;

    private final String name;

    /**
     * Built from a bare name here; ShareSDK's Platform is abstract and is obtained through
     * ShareSDK.getPlatform.
     */
    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static class ShareParams {
        public int shareType;
        public String title;
        public String text;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
