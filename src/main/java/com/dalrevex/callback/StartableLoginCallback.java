/*
 * A LoginCallback that UnionManager.tryAutoLogin also tells when an attempt begins.
 */
package com.dalrevex.callback;

public interface StartableLoginCallback extends LoginCallback {
    void onStart();
}
