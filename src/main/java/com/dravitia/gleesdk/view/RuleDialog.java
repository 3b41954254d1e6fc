/*
 * Shows the rule_text string in the shared text layout, with the same lazy single-instance
 * show/hide pattern as the other dialogs. The text is set once in the constructor, so nothing
 * needs filling in before a show.
 */
package com.dravitia.gleesdk.view;

import android.view.View;
import android.widget.TextView;

import com.dravitia.sdk.R;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Shows the user agreement, with a close button.
 */
public class RuleDialog extends DialogBase {
    static RuleDialog mInstance;

    /**
     * Left cancelable, so the back key can close it without hideDialog; mInstance then stays set,
     * and the next showDialog shows this same dialog again.
     */
    public RuleDialog() {
        super(Cocos2dxHelper.getActivity(), R.layout.text_dialog);
        ((TextView) _view.findViewById(R.id.textView)).setText(R.string.rule_text);
        _view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
            }
        });
    }

    public static RuleDialog getInstance() {
        if (mInstance == null) {
            mInstance = new RuleDialog();
        }
        return mInstance;
    }

    public static void showDialog() {
        Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                if (!getInstance().isShowing()) {
                    getInstance().show();
                }
            }
        });
    }

    public static void hideDialog() {
        Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                if (mInstance != null) {
                    mInstance.dismiss();
                    mInstance = null;
                }
            }
        });
    }
}
