package com.dravitia.gleesdk.view;

import android.widget.TextView;

import com.dravitia.sdk.R;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Shows the user agreement, with a close button.
 */
public class RuleDialog extends DialogBase {
    static RuleDialog mInstance;

    public RuleDialog() {
        super(Cocos2dxHelper.getActivity(), R.layout.text_dialog);
        ((TextView) _view.findViewById(R.id.textView)).setText(R.string.rule_text);
        _view.findViewById(R.id.btn_close).setOnClickListener(v -> hideDialog());
    }

    public static RuleDialog getInstance() {
        if (mInstance == null) {
            mInstance = new RuleDialog();
        }
        return mInstance;
    }

    public static void showDialog() {
        Cocos2dxHelper.getActivity().runOnUiThreadSafe(() -> getInstance().show());
    }

    public static void hideDialog() {
        Cocos2dxHelper.getActivity().runOnUiThreadSafe(() -> {
            if (mInstance != null) {
                mInstance.dismiss();
                mInstance = null;
            }
        });
    }
}
