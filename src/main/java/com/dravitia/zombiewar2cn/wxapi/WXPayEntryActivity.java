/*
 * Adds nothing; WechatPayResult handles every payment result.
 */
package com.dravitia.zombiewar2cn.wxapi;

import com.dravitia.gleesdk.apiwrapper.paysdk.WechatPayResult;

public class WXPayEntryActivity extends WechatPayResult {

}
