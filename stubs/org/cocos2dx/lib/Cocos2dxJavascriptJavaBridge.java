// Stand-in for the Cocos2d-x script engine: it prints each script it is handed to standard output.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        System.out.println(value);
        return 0;
    }
}
