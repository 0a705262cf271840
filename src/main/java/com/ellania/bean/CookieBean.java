/*
 * A mutable holder for one cookie string, read and written only through its getter and setter.
 */
package com.ellania.bean;

/**
 * The portal's game cookie, exchanged for the user centre's cookie.
 */
public class CookieBean {
    private String cookie;

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
