/*
 * Six public boolean flags, all true by default, that BindDialog reads to choose its bind options.
 */
package com.dravitia.gleesdk.model;

public class Support {

    public boolean google = true;
    public boolean visitor = true;
    public boolean facebook = true;
    public boolean wechat = true;
    public boolean gamecenter = true;
    public boolean account = true;

}
