/* Stand-in for ShareSDK's share UI themes (not served); the system share sheet has one look. */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    /**
     * ShareSDK's enum also has SKYBLUE, which is absent here.
     */
    CLASSIC
}
