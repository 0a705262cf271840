/*
 * Holds a user profile read from a JSON object by fromJson, on top of the inherited ApiResponse
 * fields, and answers two derived questions: whether any phone is on file and whether the email
 * counts as verified. fromJson maps snake_case keys such as email_status and m_uid onto the
 * fields, and the getters, setters and toString expose them.
 */
package com.zendevan.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo extends ApiResponse implements Serializable {

    private int id;
    private String username;
    private String email;
    /**
     * Read from email_status; isEmailVerified treats only the value 1 as verified.
     */
    private int emailStatus;
    private String phone;
    /**
     * Read from phone_redundancy; hasAnyPhone accepts it in place of phone.
     */
    private String phoneRedundancy;
    private String mUid;
    private String regTime;
    private String loginIp;
    private String regIp;
    private String area;
    private String bday;
    private String loginTime;
    private String name;
    private int gid;
    private int gender;
    private String qq;
    private String uid;

    /**
     * Fields absent from the JSON get the defaults of optInt and optString, 0 or an empty string,
     * so an id of 0 cannot be told apart from an absent id.
     */
    public static UserInfo fromJson(String json) {
        UserInfo user = new UserInfo();
        try {
            // Input that is not a JSON object, such as a plain word, throws here and sends control
            // to the outer catch, which returns the untouched instance with null strings and zero
            // ints.
            JSONObject jsonUser = new JSONObject(json);
            // Each key is read in its own try, so a failure in one setter would not stop the
            // remaining fields from being read.
            try {
                // optInt also converts a numeric string, so an id given as "12" in the JSON
                // becomes 12.
                user.setId(jsonUser.optInt("id"));
            } catch (Exception e) {
            }
            try {
                user.setUsername(jsonUser.optString("username"));
            } catch (Exception e) {
            }
            try {
                user.setEmail(jsonUser.optString("email"));
            } catch (Exception e) {
            }
            try {
                user.setEmailStatus(jsonUser.optInt("email_status"));
            } catch (Exception e) {
            }
            try {
                user.setPhone(jsonUser.optString("phone"));
            } catch (Exception e) {
            }
            try {
                user.setPhoneRedundancy(jsonUser.optString("phone_redundancy"));
            } catch (Exception e) {
            }
            try {
                // The m_uid key fills mUid, which is kept apart from the uid read from its own key
                // further down.
                user.setMUid(jsonUser.optString("m_uid"));
            } catch (Exception e) {
            }
            try {
                user.setRegTime(jsonUser.optString("reg_time"));
            } catch (Exception e) {
            }
            try {
                user.setLoginIp(jsonUser.optString("login_ip"));
            } catch (Exception e) {
            }
            try {
                user.setRegIp(jsonUser.optString("reg_ip"));
            } catch (Exception e) {
            }
            try {
                user.setArea(jsonUser.optString("area"));
            } catch (Exception e) {
            }
            try {
                user.setBday(jsonUser.optString("bday"));
            } catch (Exception e) {
            }
            try {
                user.setLoginTime(jsonUser.optString("login_time"));
            } catch (Exception e) {
            }
            try {
                user.setName(jsonUser.optString("name"));
            } catch (Exception e) {
            }
            try {
                // An integer key that is absent or not numeric gives 0 through optInt.
                user.setGid(jsonUser.optInt("gid"));
            } catch (Exception e) {
            }
            try {
                user.setGender(jsonUser.optInt("gender"));
            } catch (Exception e) {
            }
            try {
                user.setQq(jsonUser.optString("qq"));
            } catch (Exception e) {
            }
            try {
                user.setUid(jsonUser.optString("uid"));
            } catch (Exception e) {
            }
        } catch (Exception e) {
            // Reaching this return means the JSON text itself failed to parse, before any field
            // was set.
            return user;
        }
        return user;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean hasAnyPhone() {
        // True when either phone field is non-empty; for example an empty phone with a non-empty
        // phone_redundancy still gives true, while both empty or null give false.
        return !TextUtils.isEmpty(phone) || !TextUtils.isEmpty(phoneRedundancy);
    }

    public void setEmailStatus(int emailStatus) {
        this.emailStatus = emailStatus;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isEmailVerified() {
        // Requires both a non-empty email and status 1; an email with status 0, or status 1 with
        // an empty email, both give false.
        return !TextUtils.isEmpty(email) && emailStatus == 1;
    }

    public int getId() {
        return id;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setPhoneRedundancy(String phoneRedundancy) {
        this.phoneRedundancy = phoneRedundancy;
    }

    public int getEmailStatus() {
        return emailStatus;
    }

    public void setMUid(String mUid) {
        this.mUid = mUid;
    }

    public String getPhone() {
        return phone;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public String getPhoneRedundancy() {
        return phoneRedundancy;
    }

    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }

    public String getMUid() {
        return mUid;
    }

    public void setRegIp(String regIp) {
        this.regIp = regIp;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public void setBday(String bday) {
        this.bday = bday;
    }

    public String getRegIp() {
        return regIp;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getArea() {
        return area;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBday() {
        return bday;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public int getGid() {
        return gid;
    }

    public int getGender() {
        return gender;
    }

    public String getQq() {
        return qq;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Labels use the JSON key names, such as email_status and m_uid, rather than the field names.
     */
    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", email='" + email + '\'' +
                ", email_status=" + emailStatus +
                ", phone='" + phone + '\'' +
                ", phone_redundancy='" + phoneRedundancy + '\'' +
                ", m_uid='" + mUid + '\'' +
                ", reg_time='" + regTime + '\'' +
                ", login_ip='" + loginIp + '\'' +
                ", reg_ip='" + regIp + '\'' +
                ", area='" + area + '\'' +
                ", bday='" + bday + '\'' +
                ", login_time='" + loginTime + '\'' +
                ", name='" + name + '\'' +
                ", gid=" + gid +
                ", gender=" + gender +
                ", qq='" + qq + '\'' +
                '}';
    }
}
