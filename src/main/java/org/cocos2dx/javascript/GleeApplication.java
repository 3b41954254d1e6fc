/*
 * Runs app-wide startup. GleeActivity.onApplicationCreate runs first. The AppsFlyer key is then
 * read from the manifest meta-data; if it is present, AppsFlyer starts with a listener that only
 * logs and with debug logging on, and if it is absent, a message is logged.
 * AppsFlyerSDK.onApplicationCreate runs last. Each stage has its own try, so a failure in the
 * AppsFlyer lookup still lets the last call run.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dravitia.gleesdk.AppsFlyerSDK;
import com.dravitia.gleesdk.GleeActivity;

import java.util.Map;

//用于Application 全局初始化
public class GleeApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        GleeActivity.onApplicationCreate(this);

        try {
            // metaData is null when the app declares no meta-data, and the exception this raises
            // is caught below.
            String appsFlyerKey = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("com.dravitia.gleesdk.GleeActivity.APPS_FLYER_KEY");

            if (appsFlyerKey != null) {
                // Initialize the AppsFlyer SDK when the application is created.
                AppsFlyerLib.getInstance().init(appsFlyerKey, new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    // Each attribute is logged on its own line under the tag LOG_TAG; nothing is
                    // stored.
                    for (String attrName : conversionData.keySet())
                        Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                    for (String attrName : attributionData.keySet())
                        Log.d("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
                }

            }, getApplicationContext());
                // Tracking starts only after init has been given the key and the listener.
                AppsFlyerLib.getInstance().startTracking(this);
                AppsFlyerLib.getInstance().setDebugLog(true);
                Log.d("AppsFlyer", "AppsFlyer startTracking");
        } else {
            Log.d("AppsFlyer", "AppsFlyer no config");
        }
    } catch (Exception e){
        // A failed lookup or init is only printed, so app startup goes on.
        e.printStackTrace();
    }

        //转调用 SDK 的初始化接口
        try {
            // This runs whether or not an AppsFlyer key was found.
            AppsFlyerSDK.onApplicationCreate(this);
            Log.d("AppsFlyer", "log startTracking");
        } catch (Exception e) {
            Log.d("AppsFlyer", "log init crashed onApplicationCreate");
            e.printStackTrace();
        }

    }
}
