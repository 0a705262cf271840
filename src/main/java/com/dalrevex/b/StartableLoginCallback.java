package com.dalrevex.b;

public interface StartableLoginCallback extends LoginCallback {
    void onStart();
}
