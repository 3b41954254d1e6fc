package com.dravitia.gleesdk.apiwrapper.paysdk;

import com.alibaba.fastjson.JSONObject;

/**
 * One way to pay, registered with PayWrapper under its payWay name.
 */
public interface PayInterface {
    void pay(JSONObject data);
}
