/*
 * Carries the daily sign-in reply: a flag for whether the sign-in counted and the coins it added.
 */
package com.ellania.bean;

/**
 * Reply of the daily sign-in: whether it counted and the coins it added.
 */
public class SignResult {
    private boolean result;
    /**
     * Stays 0 unless it is set.
     */
    private int addedCoins;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public int getAddedCoins() {
        return addedCoins;
    }

    public void setAddedCoins(int addedCoins) {
        this.addedCoins = addedCoins;
    }
}
