/* Stand-in for ShareSDK's ShortMessage platform (not served): its name, which OnekeyShare.setPlatform takes. */
package cn.sharesdk.system.text;

public class ShortMessage {

    public static final String NAME = "ShortMessage";
}
