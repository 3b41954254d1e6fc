/*
 * Uses the same lazy single-instance show/hide pattern as the busy dialog, plus a message line and
 * a cancel button. Because hideDialog drops the instance, the message and the cancel callback last
 * only until the next hide. They must be set again through getInstance before the next show.
 */
package com.dravitia.gleesdk.view;

import android.view.View;
import android.widget.TextView;

import com.dravitia.sdk.R;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Login progress with a message; its cancel button runs the cancel callback and hides it.
 */
public class LoginingDialog extends DialogBase {
    static LoginingDialog mInstance;
    /**
     * May stay null; the cancel button then only hides the dialog.
     */
    Runnable mCancelCallback;

    public LoginingDialog() {
        super(Cocos2dxHelper.getActivity(), R.layout.logining_dialog);
        setCancelable(false);
        _view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCancelCallback != null) {
                    mCancelCallback.run();
                }
                // The callback has already run at this point, while this dialog was still the
                // current instance.
                hideDialog();
            }
        });
    }

    /**
     * Sets the text on this instance only; a later instance starts without it.
     */
    public void setMessage(String message) {
        ((TextView) _view.findViewById(R.id.textView)).setText(message);
    }

    public void setCancelCallback(Runnable callback) {
        mCancelCallback = callback;
    }

    public static LoginingDialog getInstance() {
        if (mInstance == null) {
            mInstance = new LoginingDialog();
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
