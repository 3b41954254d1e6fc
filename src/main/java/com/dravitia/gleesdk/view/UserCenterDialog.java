/*
 * Holds the support data, the current user and the saved login records that its two buttons pass
 * on to the login and bind dialogs. It follows the lazy single-instance show/hide pattern. After
 * each hide, a fresh instance starts with all three null, so the setters must be called again
 * before the next show.
 */
package com.dravitia.gleesdk.view;

import android.view.View;
import android.widget.TextView;

import com.dravitia.gleesdk.model.Support;
import com.dravitia.gleesdk.model.UserInfo;
import com.dravitia.sdk.R;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Shows the current user. Switching account closes it and opens LoginDialog with the records;
 * binding opens BindDialog over it. Support, info and records must be set before a tap.
 */
public class UserCenterDialog extends DialogBase {
    static UserCenterDialog mInstance;
    Support mSupport;
    UserInfo mUserInfo;
    List<UserInfo> mUserRecords;

    public UserCenterDialog() {
        super(Cocos2dxHelper.getActivity(), R.layout.user_center_dialog);
        _view.findViewById(R.id.btn_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hideDialog only drops the static reference; this listener still reads this
                // dialog's own fields, so the records reach LoginDialog after the hide.
                hideDialog();
                LoginDialog.getInstance().setSupport(mSupport);
                LoginDialog.getInstance().setUserRecord(mUserRecords);
                LoginDialog.showDialog();
            }
        });
        _view.findViewById(R.id.btn_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the switch path, this dialog stays open and BindDialog also receives the
                // current user.
                BindDialog.showDialog();
                BindDialog.getInstance().setSupport(mSupport);
                BindDialog.getInstance().setUserInfo(mUserInfo);
                BindDialog.getInstance().setUserRecord(mUserRecords);
            }
        });
    }

    public void setSupport(Support support) {
        mSupport = support;
    }

    public void setUserInfo(UserInfo info) {
        // info must not be null, since its name and openId are read to fill the user_info string.
        mUserInfo = info;
        ((TextView) _view.findViewById(R.id.textView)).setText(getContext().getString(R.string.user_info, info.name, info.openId));
    }

    /**
     * Stored as given; the same list reference is handed to both the login and the bind dialog.
     */
    public void setUserRecord(List<UserInfo> records) {
        mUserRecords = records;
    }

    public static UserCenterDialog getInstance() {
        if (mInstance == null) {
            mInstance = new UserCenterDialog();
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
