// Stand-in for Tencent GDT's reward video ad (com.qq.e.ads.rewardvideo): loading and showing answer on the
// main looper, without network or video.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class RewardVideoAD {
    private final String mPosId;
    private final RewardVideoADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        Log.d("RewardVideoAD", "loadAD " + mPosId);
        mHandler.post(mListener::onVideoCached);
    }

    public void showAD() {
        mHandler.post(() -> {
            mListener.onADShow();
            mListener.onReward(new HashMap<String, Object>());
            mListener.onADClose();
        });
    }
}
