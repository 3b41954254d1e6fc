package org.cocos2dx.lib;

/**
 * A native action the game script can call by name with a JSON string of params.
 */
public interface GleeBridgeAction {
    void logic(String params, GleeBridgeCallback callback);
}
