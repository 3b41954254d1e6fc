// Stand-in for the Cocos2d-x engine's helper: it hands out the running Cocos2dxActivity.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    static Cocos2dxActivity sActivity;

    public static Cocos2dxActivity getActivity() {
        return sActivity;
    }
}
