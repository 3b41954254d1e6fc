package com.dravitia.gleesdk;

/**
 * The optional extra analytics sink that AppsFlyerSDK.setFabricLogger takes.
 */
public interface LogHandler {
    void logEvent(String data);

    void logLogin(String type, String userId);
}
