// Stand-in for ByteDance's ad SDK (com.bytedance.sdk.openadsdk): an ad request, keeping the slot id and reward it names.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    final String mCodeId;
    final String mRewardName;
    final int mRewardAmount;

    private AdSlot(Builder builder) {
        mCodeId = builder.mCodeId;
        mRewardName = builder.mRewardName;
        mRewardAmount = builder.mRewardAmount;
    }

    public static class Builder {
        private String mCodeId;
        private String mRewardName;
        private int mRewardAmount;

        public Builder setCodeId(String codeId) { mCodeId = codeId; return this; }
        public Builder setRewardName(String rewardName) { mRewardName = rewardName; return this; }
        public Builder setRewardAmount(int rewardAmount) { mRewardAmount = rewardAmount; return this; }
        /**
         * From here down, the setters are ignored and return the builder unchanged; the real
         * AdSlot keeps these request settings.
         */
        public Builder setSupportDeepLink(boolean support) { return this; }
        public Builder setImageAcceptedSize(int width, int height) { return this; }
        public Builder setExpressViewAcceptedSize(float width, float height) { return this; }
        public Builder setUserID(String userId) { return this; }
        public Builder setMediaExtra(String mediaExtra) { return this; }
        public Builder setOrientation(int orientation) { return this; }

        public AdSlot build() { return new AdSlot(this); }
    }
}
