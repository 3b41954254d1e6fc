// Stand-in for Tencent GDT's reward video listener (com.qq.e.ads.rewardvideo).
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public interface RewardVideoADListener {
    void onVideoCached();
    void onADShow();
    void onReward(Map<String, Object> map);
    void onADClose();
    void onError(AdError error);
}
