// Stand-in for ironSource's SDK (com.ironsource.mediationsdk): init makes one rewarded video available and
// each show plays it and makes the next one available, all told to the listener on the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    private static final String TAG = "IronSource";
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static RewardedVideoListener sListener;
    private static boolean sAvailable;

    public static void init(Activity activity, String appKey) {
        Log.d(TAG, "init " + appKey);
        sHandler.post(() -> setAvailable(true));
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return sAvailable;
    }

    public static void showRewardedVideo() {
        sHandler.post(() -> {
            if (!sAvailable) {
                sListener.onRewardedVideoAdShowFailed(new IronSourceError("no rewarded video to show"));
                return;
            }
            // Each show is rewarded at once and a new video is ready right after, whereas the real
            // SDK must load one.
            setAvailable(false);
            sListener.onRewardedVideoAdStarted();
            sListener.onRewardedVideoAdRewarded(new Placement());
            sListener.onRewardedVideoAdClosed();
            setAvailable(true);
        });
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    private static void setAvailable(boolean available) {
        sAvailable = available;
        sListener.onRewardedVideoAvailabilityChanged(available);
    }
}
