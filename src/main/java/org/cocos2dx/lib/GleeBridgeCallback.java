package org.cocos2dx.lib;

/**
 * Answers one script call. Call it on the GL thread.
 */
public interface GleeBridgeCallback {
    void callback(String result);
}
