/*
 * Serializable holder for a user's coins, img, vip point, name and is_send values, all kept as
 * strings.
 */
package com.ellania.bean;

import java.io.Serializable;

public class GameUser implements Serializable {
    private String coins;
    private String img;
    private String vipPoint;
    private String name;
    private String is_send;

    public String getIs_send() {
        return is_send;
    }

    public void setIs_send(String is_send) {
        this.is_send = is_send;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVipPoint() {
        return vipPoint;
    }

    public void setVipPoint(String vipPoint) {
        this.vipPoint = vipPoint;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        // A null argument is ignored, so the last non-null coin value stays; the other setters
        // accept null.
        if (coins != null) {
            this.coins = coins;
        }
    }
}
