// Stand-in for ByteDance's ad SDK (com.bytedance.sdk.openadsdk): every load answers on the main looper
// with one ad, without network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.List;

public class TTAdNative {
    private static final String TAG = "TTAdNative";
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        mContext = context;
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        Log.d(TAG, "loadRewardVideoAd " + slot.mCodeId);
        // The ad keeps the slot's reward name and amount to report when shown.
        TTRewardVideoAd ad = new TTRewardVideoAd(slot.mRewardName, slot.mRewardAmount);
        mHandler.post(() -> {
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        Log.d(TAG, "loadFullScreenVideoAd " + slot.mCodeId);
        TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
        mHandler.post(() -> {
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
        });
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        Log.d(TAG, "loadBannerExpressAd " + slot.mCodeId);
        loadExpressAd(listener);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        Log.d(TAG, "loadNativeExpressAd " + slot.mCodeId);
        loadExpressAd(listener);
    }

    /**
     * Banner and feed loads both get one ad; onError is never called here, though real loads can
     * fail.
     */
    private void loadExpressAd(NativeExpressAdListener listener) {
        List<TTNativeExpressAd> ads = Collections.singletonList(new TTNativeExpressAd(mContext));
        mHandler.post(() -> listener.onNativeExpressAdLoad(ads));
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
        void onFullScreenVideoCached();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
