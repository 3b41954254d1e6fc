package org.cocos2dx.javascript;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.dravitia.gleesdk.GleeActivity;
import com.dravitia.gleesdk.apiwrapper.gdtadvert.GdtModules;
import com.dravitia.gleesdk.apiwrapper.paysdk.WechatPay;
import com.dravitia.gleesdk.apiwrapper.ttad.TTAdImpl;
import com.dravitia.sdk.BuildConfig;

/**
 * The game's launcher activity: turns this build's modules on and shows a plain launching view
 * until the script calls "hideLaunchingView".
 */
public class AppActivity extends GleeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TTAdImpl.setEnabled(BuildConfig.SUPPORT_TOUTIAO_ADVERT);
        WechatPay.INSTANCE.setEnabled(BuildConfig.SUPPORT_WECHAT_PAY);
        GdtModules.INSTANCE.setEnabled(BuildConfig.NEED_GDT_ADVERT);

        View launchingView = new View(this);
        launchingView.setBackgroundColor(Color.rgb(32, 48, 64));
        setLaunchingView(launchingView);

        super.onCreate(savedInstanceState);
    }
}
