// Stand-in for ironSource's rewarded video listener (com.ironsource.mediationsdk.sdk).
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

/**
 * Lacks ironSource's opened, ended and clicked callbacks.
 */
public interface RewardedVideoListener {
    void onRewardedVideoAvailabilityChanged(boolean available);
    void onRewardedVideoAdStarted();
    void onRewardedVideoAdRewarded(Placement placement);
    void onRewardedVideoAdClosed();
    void onRewardedVideoAdShowFailed(IronSourceError error);
}
