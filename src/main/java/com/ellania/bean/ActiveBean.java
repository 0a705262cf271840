/*
 * A plain generic holder pairing an int row type with data of type T for that row, through getters
 * and setters only.
 */
package com.ellania.bean;

/**
 * One row of the activity list: its view type and what it shows.
 */
public class ActiveBean<T> {
    private int type;
    private T data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
