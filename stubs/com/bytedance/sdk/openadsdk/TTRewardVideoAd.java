// Stand-in for ByteDance's ad SDK (com.bytedance.sdk.openadsdk): showing plays nothing; the listener hears
// show, complete, reward and close on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
    private final String mRewardName;
    private final int mRewardAmount;
    private RewardAdInteractionListener mListener;

    TTRewardVideoAd(String rewardName, int rewardAmount) {
        mRewardName = rewardName;
        mRewardAmount = rewardAmount;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
            // Always verified with the slot's reward, with no skip or error callbacks; the real
            // SDK reports what the user actually did.
            listener.onRewardVerify(true, mRewardAmount, mRewardName);
            listener.onAdClose();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
        void onSkippedVideo();
    }
}
