/*
 * Turns a JSON response string into one page of feedback items and the start index of the next
 * page. parse fills the page in one pass, and the getters only read what it stored; getItems hands
 * out the live list.
 */
package com.welvalor.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the feedback list: {"code":0,"data":{"list":[...],"next":startindex of the next page, 0 at the end}}.
 */
public class FeedbackPage {

    private boolean success;
    private List<FeedbackItem> items = new ArrayList<>();
    private int nextPage;

    /** Null when the response is not such a page. */
    public static FeedbackPage parse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            FeedbackPage page = new FeedbackPage();
            // A missing code reads as -1, so only an explicit 0 marks success. Items are still
            // parsed when code is not 0.
            page.success = json.optInt("code", -1) == 0;
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                page.nextPage = data.optInt("next");
                JSONArray list = data.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    page.items.add(FeedbackItem.parse(list.getJSONObject(i)));
                }
            }
            return page;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public List<FeedbackItem> getItems() {
        return items;
    }

    public int getNextPage() {
        return nextPage;
    }
}
