package com.dravitia.gleesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Dialog showing one layout in the given style; name labels its window.
 */
public class CustomDialog extends Dialog {
    public CustomDialog(Context context, int style, int layoutId, String name) {
        super(context, style);
        setContentView(layoutId);
        setTitle(name);
    }

    public View findView(int id) {
        return findViewById(id);
    }

    /**
     * Sizes the layout to the design size scaled to fit the screen, keeping its aspect ratio.
     */
    public void adpation(FrameLayout layout, int designWidth, int designHeight) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        float scale = Math.min((float) dm.widthPixels / designWidth, (float) dm.heightPixels / designHeight);
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        lp.width = (int) (designWidth * scale);
        lp.height = (int) (designHeight * scale);
        layout.setLayoutParams(lp);
    }
}
