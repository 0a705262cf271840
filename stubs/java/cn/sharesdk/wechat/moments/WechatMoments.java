/* Stand-in for ShareSDK's WechatMoments platform (not served): its name, which OnekeyShare.setPlatform takes. */
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
