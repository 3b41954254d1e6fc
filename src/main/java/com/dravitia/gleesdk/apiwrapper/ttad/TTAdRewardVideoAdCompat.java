package com.dravitia.gleesdk.apiwrapper.ttad;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * Reward video listener base that TTAdImpl subclasses.
 */
public abstract class TTAdRewardVideoAdCompat implements TTRewardVideoAd.RewardAdInteractionListener {
}
