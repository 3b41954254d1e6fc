/*
 * Keeps one shared bind dialog whose two buttons start a bind for the current user's openId
 * through Login or WechatLogin. Callers hand it the user, the stored user records and a Support
 * object through the setters, and setSupport also redraws the icons. Before each bind starts,
 * every stored record of the login type being bound is passed to Login.removeUser. showDialog and
 * hideDialog post to the UI thread, and hideDialog drops the shared instance so the next
 * getInstance builds a fresh one.
 */
package com.dravitia.gleesdk.view;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravitia.gleesdk.apiwrapper.login.Login;
import com.dravitia.gleesdk.apiwrapper.login.WechatLogin;
import com.dravitia.gleesdk.model.Support;
import com.dravitia.gleesdk.model.UserInfo;
import com.dravitia.sdk.R;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

public class BindDialog extends CustomDialog {
    /**
     * mUserInfo, mSupport and mUserRecords are read on click without null checks, so setUserInfo,
     * setSupport and setUserRecord must all run before a button is pressed.
     */
    UserInfo mUserInfo = null;
    Support mSupport = null;
    List<UserInfo> mUserRecords = null;
    public BindDialog() {
        super(Cocos2dxHelper.getActivity(), R.style.Dialog, R.layout.bind_dialog, "BindDialog");
        adpation((FrameLayout)findView(R.id.Layout),480,200);
        // 绑定按钮点击事件
        int[] ids = {R.id.Bind_fb_bt, R.id.Bind_gp_bt};

        // Both ids share one listener, which branches on the clicked view's id; an id missing from
        // the layout is skipped by the null check.
        for (int id : ids) {
            View view = findView(id);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    int id = view.getId();
                    if (id == R.id.Bind_fb_bt) {

                        // The first button binds "facebook" when Support allows it and falls back
                        // to WeChat only when facebook is off, so with both flags true the
                        // facebook path wins.
                        if (mSupport.facebook) {
                            for (int i = 0; i < mUserRecords.size(); i++) {
                                UserInfo userInfo = mUserRecords.get(i);
                                if ("facebook".equals(userInfo.loginType)) {
                                    Login.removeUser(userInfo);
                                }
                            }
                            Login.facebookBind(mUserInfo.openId);
                        }else if (mSupport.wechat) {
                            // When WechatLogin.sWXapi reports the app missing, nothing is removed
                            // or bound and only a centered toast appears.
                            if(!WechatLogin.sWXapi.isWXAppInstalled()) {
                                Toast toast = Toast.makeText(Cocos2dxHelper.getActivity(),"请先登录微信客户端~",Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();
                            }else{
                                for (int i = 0; i < mUserRecords.size(); i++) {
                                    UserInfo userInfo = mUserRecords.get(i);
                                    if ("wxapp".equals(userInfo.loginType)) {
                                        Login.removeUser(userInfo);
                                    }
                                }
                                // wechat
                                WechatLogin.getWxCode("bind", mUserInfo.openId);
                            }
                         }
                    } else if (id == R.id.Bind_gp_bt) {
                        // This branch checks no Support flag; refreshIcon hides btnGroup2 when
                        // google is false.
                        for (int i = 0; i < mUserRecords.size(); i++) {
                            UserInfo userInfo = mUserRecords.get(i);
                            if ("google".equals(userInfo.loginType)) {
                                Login.removeUser(userInfo);
                            }
                        }
                        Login.googleBind(mUserInfo.openId);
                    }
                    }
                });
            }
        }
    }
//初始化用户记录
    public void setUserRecord(List<UserInfo> userRecords) {
        mUserRecords = userRecords;
    }
//初始化用户信息
    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }
//初始化支持登录方式
    public void setSupport(Support support) {
        mSupport = support;
        // refreshIcon reads mSupport, so it can only run after the assignment above.
        refreshIcon();
    }
//初始化绑定按钮图标
    public void refreshIcon() {
        // Changes are one way: wechat true swaps in the WeChat images and google false hides
        // btnGroup2, and nothing here restores them, so a reused instance keeps them until
        // hideDialog discards it.
        if (mSupport.wechat) {
            ImageView iconImage = (ImageView)findView(R.id.imageView13);
            if (iconImage != null) {
                iconImage.setImageResource(R.drawable.icon_wx);
            }
            ImageView bindImage = (ImageView)findView(R.id.imageView14);
            if (bindImage != null) {
                bindImage.setImageResource(R.drawable.bind_wx);
            }
        }

        if (!mSupport.google) {
            FrameLayout btnGroup2 = (FrameLayout)findView(R.id.btnGroup2);
            btnGroup2.setVisibility(View.GONE);

        }
    }

    static BindDialog mInstance = null;
    public static BindDialog getInstance() {
        if (mInstance == null) {
            mInstance = new BindDialog();
        }
        return mInstance;
    }
    public static void showDialog() {
        Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                // The isShowing check keeps repeated calls from showing the same dialog twice.
                if (!BindDialog.getInstance().isShowing()) {
                    BindDialog.getInstance().show();
                }
            }
        });
    }

    public static void hideDialog() {
        Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                if (BindDialog.getInstance() != null) {
                    BindDialog.getInstance().dismiss();
                    // Clearing mInstance makes the next getInstance build a new dialog with the
                    // layout's default icons and visibility.
                    BindDialog.mInstance = null;
                }
            }
        });
    }
}
