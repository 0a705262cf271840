/*
 * One feedback post, read from the service's JSON through parse. Missing text fields become "",
 * and the picture lists are never null. The reply fields stay null when the post has no reply
 * object.
 */
package com.welvalor.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One feedback post of a list page, with the service's reply when it has one.
 */
public class FeedbackItem {

    private String userName;
    private String publishTime;
    private String content;
    /**
     * Small pictures from "thumbs"; largePictureUrls holds "pictures".
     */
    private ArrayList<String> pictureUrls;
    private ArrayList<String> largePictureUrls;
    private String replyName;
    private String replyTime;
    private String replyContent;

    /**
     * optString returns "" for a missing key, so a post without "content" has an empty text, not
     * null.
     */
    static FeedbackItem parse(JSONObject json) {
        FeedbackItem item = new FeedbackItem();
        item.userName = json.optString("user_name");
        item.publishTime = json.optString("time");
        item.content = json.optString("content");
        item.pictureUrls = strings(json.optJSONArray("thumbs"));
        item.largePictureUrls = strings(json.optJSONArray("pictures"));
        JSONObject reply = json.optJSONObject("reply");
        // With no "reply" object, replyName, replyTime and replyContent all stay null, which tells
        // you the post has no reply.
        if (reply != null) {
            item.replyName = reply.optString("name");
            item.replyTime = reply.optString("time");
            item.replyContent = reply.optString("content");
        }
        return item;
    }

    private static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        // A missing array gives an empty list; ["a","b"] gives a list of two, and items that
        // aren't strings are turned into text.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public String getUserName() {
        return userName;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<String> getPictureUrls() {
        return pictureUrls;
    }

    public ArrayList<String> getLargePictureUrls() {
        return largePictureUrls;
    }

    public String getReplyName() {
        return replyName;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public String getReplyContent() {
        return replyContent;
    }
}
