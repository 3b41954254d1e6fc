/*
 * Serves bridge actions named "ironsrc:IronSource.*" with TTAdSdk rewarded video, so script
 * written against those names runs on this SDK. init registers the actions plus the fullscreen,
 * banner and feed ones, but only when enabled and not yet initialized. The init action later runs
 * doInit, which starts the SDK and the TTAdNative that every loader shares. Rewarded ads flow
 * through loadAd, guarded by onLoading, into sttRewardVideoAd; the show action consumes that ad,
 * and closing it starts the next load. Playback events reach the script through BridgeAPI.emit.
 */
package com.dravitia.gleesdk.apiwrapper.ttad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.GleeBridge;
import org.cocos2dx.lib.GleeBridgeAction;
import org.cocos2dx.lib.GleeBridgeCallback;

public class TTAdImpl{

    /**
     * Must be true before init is called, or init registers nothing.
     */
    public static boolean ttadEnabled = false;
    public static void setEnabled(boolean enabled){
        ttadEnabled = enabled;
    }
    public static boolean getEnabled(){
        return ttadEnabled;
    }

    /**
     * Read from meta data in init and used for every rewarded load.
     */
    private static String ttSlotId = "";
    
    /**
     * Throws until doInit has set sInit.
     */
    public static TTAdManager get() {
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }
    /**
     * Set only by doInit; init checks it, so registration is skipped once the SDK is running.
     */
    private static boolean sInit;
    public static void init() {
        if (!sInit  && ttadEnabled) {
            ttSlotId = BridgeAPI.INSTANCE.getMetaValue("TTAD_VEDIO_ADVERT_SLOTID");
            // SDK startup is deferred until the script calls this action; it runs on the UI thread
            // and then answers with an empty string.
            GleeBridge.registerAction("ironsrc:IronSource.init", new GleeBridgeAction() {
                @Override
                public void logic(final String params, final GleeBridgeCallback cb) {
                    Log.d("ironsrc", "ironsrc:IronSource.init");
                    Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                        public void run() {
                            TTAdImpl.doInit();
                            BridgeAPI.INSTANCE.doCallback(cb, "");
                        }
                    });
                }
            });
            // Only acknowledges the call; events are delivered through emit regardless of this
            // call.
            GleeBridge.registerAction("ironsrc:IronSource.setRewardedVideoListener", new GleeBridgeAction() {
                @Override
                public void logic(final String params, final GleeBridgeCallback cb) {
                    Log.d("ironsrc", "ironsrc:IronSource.setRewardedVideoListener");
                    Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                        public void run() {
                            BridgeAPI.INSTANCE.doCallback(cb, "");
                        }
                    });
                }
            });
            // Answers {"available": true|false}, where true means a cached ad has its listener
            // attached.
            GleeBridge.registerAction("ironsrc:IronSource.isRewardedVideoAvailable", new GleeBridgeAction() {
                @Override
                public void logic(final String params, final GleeBridgeCallback cb) {
                    Log.d("ironsrc", "ironsrc:IronSource.isRewardedVideoAvailable");
                    Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                        public void run() {
                            boolean available = isAdLoaded();

                            JSONObject callbackparam = new JSONObject();
                            callbackparam.put("available", available);

                            BridgeAPI.INSTANCE.doCallback(cb, callbackparam.toJSONString());

                            // The load starts after the reply is sent, so the reply is not
                            // delayed; readiness is announced later by
                            // onRewardedVideoAvailabilityChanged.
                            if (!available)
                                loadAd(ttSlotId, 1);
                        }
                    });
                }
            });
            // Clears the field so each cached ad is shown at most once; the callback fires even
            // when no ad was ready, and playback outcomes arrive only as emitted events.
            GleeBridge.registerAction("ironsrc:IronSource.showRewardedVideo", new GleeBridgeAction() {
                @Override
                public void logic(final String params, final GleeBridgeCallback cb) {
                    Log.d("ironsrc", "ironsrc:IronSource.showRewardedVideo");
                    Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                        public void run() {
                            if (sttRewardVideoAd != null) {
                                sttRewardVideoAd.showRewardVideoAd(Cocos2dxHelper.getActivity());
                                sttRewardVideoAd = null;
                            }
                            BridgeAPI.INSTANCE.doCallback(cb, "");
                        }
                    });
                }
            });

            sttRewardVideoAd = null;
            //注册全屏广告回调
            TTAdFullscreenAd.INSTANCE.registerListener();
            //注册banner广告
            TTAdBannerAdvert.INSTANCE.registerActions();
            //注册信息流广告
            TTAdFeedAdvert.INSTANCE.registerActions();
        }
    }


    /**
     * sInit must be set before get(), which would otherwise throw. buildConfig runs first as an
     * argument, filling MTTAdConfig before the feed placement id is read at the end.
     */
    private static void doInit(){
        TTAdSdk.init(Cocos2dxHelper.getActivity().getApplicationContext(), buildConfig(Cocos2dxHelper.getActivity().getApplicationContext()));
        sInit = true;

        sTTAdNative = get().createAdNative(Cocos2dxHelper.getActivity());
        sttRewardVideoAd = null;

        //开始初始化全屏广告
        TTAdFullscreenAd.INSTANCE.init(sTTAdNative);
        //开始初始化banner广告
        TTAdBannerAdvert.INSTANCE.init(sTTAdNative);
        //开始初始化信息流广告
        TTAdFeedAdvert.INSTANCE.init(sTTAdNative, MTTAdConfig.INSTANCE.getFeedADPlacementId());
    }

    /**
     * Returns the app label of the Cocos activity's package, which becomes appName in the SDK
     * config.
     */
    public static String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        Activity activity = Cocos2dxHelper.getActivity();
        try {
            packageManager = activity.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * Besides building the config, stores the app id and the banner and feed placement ids from
     * meta data in MTTAdConfig for the other ad classes.
     */
    private static TTAdConfig buildConfig(Context context) {
        String appName = getApplicationName();
        MTTAdConfig.INSTANCE.setAppid(BridgeAPI.INSTANCE.getMetaValue("TTAD_ADVERT_APPID"));
        MTTAdConfig.INSTANCE.setBannderADPlacementId(BridgeAPI.INSTANCE.getMetaValue("TTAD_BANNER_ADVERT_SLOTID"));
        MTTAdConfig.INSTANCE.setFeedADPlacementId(BridgeAPI.INSTANCE.getMetaValue("TTAD_FEED_ADVERT_SLOTID"));
        return new TTAdConfig.Builder()
                .appId(MTTAdConfig.INSTANCE.getAppid())
                .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(appName)
                .titleBarTheme(1) //落地页主题
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(true) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(4, 5) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程，true支持
                .build();
    }

           
    private static TTAdNative sTTAdNative;
    private static boolean sAdLoaded;
    /**
     * Volatile because the Timer thread clears it while the UI thread reads it in loadAd.
     */
    private static volatile boolean onLoading = false;
    /**
     * Holds the current 6-second reset timer; the timer task sets it to null after firing.
     */
    private static volatile Timer loadingTimer = new Timer();
    private static TTRewardVideoAd sttRewardVideoAd;

    private static boolean isAdLoaded() {
        return sttRewardVideoAd != null;
    }

    /**
     * Does nothing before doInit has created sTTAdNative, or while a load is pending. orientation
     * is passed straight to the AdSlot; every call site uses 1.
     */
    private static void loadAd(final String adCodeId, int orientation) {
        if (sTTAdNative == null || onLoading) return;
        // Cleared so that availability reads false for the whole load.
        sttRewardVideoAd = null;
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id,必传参数
                .setMediaExtra("media_extra") //附加参数，可选
                .setOrientation(orientation) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();
        //请求广告
        sTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            // Held here until it is cached, so it is offered only once its listener is set.
            private TTRewardVideoAd loadedAd;

            @Override
            public void onError(int code, String message) {
                // Only logs; onLoading stays true until the 6-second timer clears it, so retries
                // wait for that timer.
                Log.d("ttad", message);
            }

            //视频广告素材加载到之后，就会执行这个回调
            @Override
            public void onRewardVideoCached() {
                Log.d("ttad", "onRewardVideoCached");
                // Posted with a 1 ms delay to a Handler on this callback's thread. It ends the
                // load, attaches the listener, and only then publishes the ad.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onLoading = false;
                        loadedAd.setRewardAdInteractionListener(new TTAdRewardVideoAdCompat() {
                            @Override
                            public void onAdShow() {
                                Log.d("ttad", "rewardVideoAd show");
                                JSONObject param = new JSONObject();
                                param.put("method", "onRewardedVideoAdStarted");
                                param.put("params", new JSONObject());
                                BridgeAPI.INSTANCE.emit("ironsrc:onRewardedVideoAdStarted", param.toJSONString());
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                Log.d("ttad", "rewardVideoAd bar click");
                            }

                            @Override
                            public void onAdClose() {
                                Log.d("ttad", "rewardVideoAd close");
                                JSONObject param = new JSONObject();
                                param.put("method", "onRewardedVideoAdClosed");
                                param.put("params", new JSONObject());
                                BridgeAPI.INSTANCE.emit("ironsrc:onRewardedVideoAdClosed", param.toJSONString());
                                // Closing starts the next load, so a fresh ad can be cached for
                                // the following show.
                                loadAd(ttSlotId, 1);
                            }

                            //视频播放完成回调
                            @Override
                            public void onVideoComplete() {
                                // The reward event is emitted on playback completion;
                                // onRewardVerify below does nothing.
                                Log.d("ttad", "rewardVideoAd complete");
                                JSONObject param = new JSONObject();
                                param.put("method", "onRewardedVideoAdRewarded");
                                param.put("params", new JSONObject());
                                BridgeAPI.INSTANCE.emit("ironsrc:onRewardedVideoAdRewarded", param.toJSONString());
                            }

                            @Override
                            public void onVideoError() {
                                Log.d("ttad", "rewardVideoAd error");
                                // Also ends any pending load, so a new load can start at once.
                                onLoading = false;
                                JSONObject param = new JSONObject();
                                param.put("method", "onRewardedVideoAdShowFailed");
                                param.put("params", new JSONObject());
                                BridgeAPI.INSTANCE.emit("ironsrc:onRewardedVideoAdShowFailed", param.toJSONString());
                            }

                            //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

                            }

                            @Override
                            public void onSkippedVideo() {

                            }
                        });
                        // Published only after the listener is attached, so isAdLoaded and show
                        // never see an ad without one.
                        sttRewardVideoAd = loadedAd;

                        // Builds
                        // {"method":"onRewardedVideoAvailabilityChanged","params":{"available":true}};
                        // false is never emitted from this file.
                        JSONObject availableParam = new JSONObject();
                        availableParam.put("method", "onRewardedVideoAvailabilityChanged");
                        JSONObject availableParamParam = new JSONObject();
                        availableParamParam.put("available", true);
                        availableParam.put("params", availableParamParam);
                        
                        BridgeAPI.INSTANCE.emit("ironsrc:onRewardedVideoAvailabilityChanged", availableParam.toJSONString());
                    }
                }, 1);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.d("ttad", "rewardVideoAd loaded");
                // The ad is only kept here; it becomes visible to other code in
                // onRewardVideoCached.
                loadedAd = ad;
            }
        });
        onLoading = true;
        // Cancels the previous timer so that only the newest 6-second window resets the flag; the
        // null check covers a timer that has already fired.
        Timer oldTimer = loadingTimer;
        if (oldTimer != null) {
            oldTimer.cancel();
        }

        //6秒后无论是否加载完成，都重置加载状态
        loadingTimer = new Timer();
        // After 6000 ms the flag resets even if the SDK has not answered, so a stalled request
        // cannot block loading forever.
        loadingTimer.schedule(new TimerTask() {
            public void run() {
                Log.d("ttad", "schedule onloading to false");
                onLoading = false;
                loadingTimer = null;
            }
        }, 6000);
    }
}
