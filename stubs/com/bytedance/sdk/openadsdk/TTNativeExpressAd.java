// Stand-in for ByteDance's ad SDK (com.bytedance.sdk.openadsdk): a banner or feed ad whose view is an
// empty View.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTNativeExpressAd {
    private final View mView;

    TTNativeExpressAd(Context context) {
        mView = new View(context);
    }

    /** The stand-in's view needs no drawing, so there is nothing to render. */
    public void render() {
    }

    public View getExpressAdView() {
        return mView;
    }
}
