/*
 * Keeps one busy dialog on the Cocos activity, created on first use. show and hide both run on the
 * UI thread, and hiding drops the instance, so the next show builds a fresh one.
 */
package com.dravitia.gleesdk.view;

import com.dravitia.sdk.R;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Busy indicator shown while a request runs; only hideDialog closes it.
 */
public class LoadingDialog extends DialogBase {
    static LoadingDialog mInstance;

    public LoadingDialog() {
        super(Cocos2dxHelper.getActivity(), R.layout.loading_dialog);
        // Not cancelable, so back presses and outside taps leave it up until hideDialog.
        setCancelable(false);
    }

    public static LoadingDialog getInstance() {
        if (mInstance == null) {
            mInstance = new LoadingDialog();
        }
        return mInstance;
    }

    public static void showDialog() {
        Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                // Repeated showDialog calls while it is visible do nothing.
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
