/*
 * Carries a contact phone and email built by fromJson, on top of the ApiResponse fields it
 * inherits.
 */
package com.zendevan.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ContactInfo extends ApiResponse implements Serializable {
    private String phone;
    private String email;

    public static ContactInfo fromJson(String json) {
        ContactInfo contactUser = new ContactInfo();
        // Input that is not a JSON object yields the empty instance with null phone and email;
        // absent keys yield empty strings instead.
        try {
            JSONObject jsonUser = new JSONObject(json);
            contactUser.setPhone(jsonUser.optString("phone"));
            contactUser.setEmail(jsonUser.optString("email"));
        } catch (Exception e) {
            return contactUser;
        }
        return contactUser;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
