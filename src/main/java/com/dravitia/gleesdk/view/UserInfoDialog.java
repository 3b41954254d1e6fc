/*
 * Shows one user's name and id in the shared text layout, with a close button and the same lazy
 * single-instance show/hide pattern. A new instance has no user text, so setUsreInfo must be
 * called on getInstance after every hide and before showing.
 */
package com.dravitia.gleesdk.view;

import android.view.View;
import android.widget.TextView;

import com.dravitia.gleesdk.model.UserInfo;
import com.dravitia.sdk.R;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Shows the current user's name and id, with a close button.
 */
public class UserInfoDialog extends DialogBase {
    static UserInfoDialog mInstance;

    /**
     * Left cancelable; closing it with the back key keeps the instance and its text for the next
     * showDialog.
     */
    public UserInfoDialog() {
        super(Cocos2dxHelper.getActivity(), R.layout.text_dialog);
        _view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
            }
        });
    }

    /**
     * Keeps no reference to info; only the formatted user_info string lands in the text view, so
     * info must not be null.
     */
    public void setUsreInfo(UserInfo info) {
        ((TextView) _view.findViewById(R.id.textView)).setText(getContext().getString(R.string.user_info, info.name, info.openId));
    }

    public static UserInfoDialog getInstance() {
        if (mInstance == null) {
            mInstance = new UserInfoDialog();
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
