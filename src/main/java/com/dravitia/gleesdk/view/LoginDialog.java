/*
 * Builds and manages the single login dialog on the Cocos2d-x activity. The constructor makes it
 * non-cancelable, wires the button listeners and copies the provider flags from
 * Login.mLoginSupport. setUserRecord stores the saved user records and calls refreshIcon, which
 * hides the row of each unsupported provider. The agree button toggles all five login buttons on
 * or off together. Each login button hands off to Login or WechatLogin, reusing a saved record of
 * the matching type when one exists. showDialog and hideDialog run on the UI thread, and
 * hideDialog drops the instance, so the next showDialog builds a fresh dialog.
 */
package com.dravitia.gleesdk.view;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.dravitia.gleesdk.apiwrapper.login.Login;
import com.dravitia.gleesdk.apiwrapper.login.WechatLogin;
import com.dravitia.gleesdk.model.Support;
import com.dravitia.gleesdk.model.UserInfo;
import com.dravitia.sdk.R;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

public class LoginDialog extends DialogBase {
    /**
     * Created lazily by getInstance and reset to null by hideDialog.
     */
    static LoginDialog mInstance; //单例
    /**
     * Starts true, so the login buttons start enabled; each agree_btn click flips it and
     * re-applies it through agreeRule.
     */
    boolean mIsAgree = true;
    UserInfo mCurrentUser = null;

    /**
     * Read by refreshIcon, so it must be non-null before setUserRecord or refreshIcon runs.
     */
    Support mSupport = null;
    List<UserInfo> mUserRecords = null;

    public LoginDialog() {
        super(Cocos2dxHelper.getActivity(), R.layout.login_dialog);

        this.setCanceledOnTouchOutside(false);  //点击外部不消失。
        this.setCancelable(false); //返回键不其作用。

        addClickLisitener();
        // setSupport can replace these flags later, but refreshIcon only hides rows and never
        // shows them again.
        mSupport = Login.mLoginSupport;
    }

    /**
     * 封装的查找view为了方便
     */
    public View findView(int id) {
        return _view.findViewById(id);
    }

    public void setSupport(Support support) {
        this.mSupport = support;
    }

    public void setUserRecord(List<UserInfo> userList) {
        this.mUserRecords = userList;

        // Records [A, B] make A current; a null or empty list makes it null.
        this.mCurrentUser = (mUserRecords!=null && mUserRecords.size()>0) ? mUserRecords.get(0):null;
        refreshIcon();
    }

    public void refreshIcon() {
        if (!mSupport.wechat) {
            // The button's parent is hidden, so the whole row holding the button disappears, not
            // just the button.
            View v = (View)findView(R.id.wx_btn).getParent();
            v.setVisibility(View.GONE);
        }

        if (!mSupport.google) {
            View v = (View)findView(R.id.gg_btn).getParent();
            v.setVisibility(View.GONE);
        }

        if (!mSupport.facebook) {
            View v = (View)findView(R.id.fb_btn).getParent();
            v.setVisibility(View.GONE);
        }

        if (!mSupport.visitor) {
            View v = (View)findView(R.id.gt_btn).getParent();
            v.setVisibility(View.GONE);
        }

        if (!mSupport.account) {
            View v = (View)findView(R.id.ac_btn).getParent();
            v.setVisibility(View.GONE);
        }
    }

    public void agreeRule(boolean b) {
        // Only the five login buttons are switched; rule_btn and agree_btn stay enabled, so the
        // user can always toggle back.
        int []ids = {R.id.wx_btn, R.id.gg_btn, R.id.fb_btn, R.id.gt_btn, R.id.ac_btn};
        for (int i=0; i<ids.length; i++) {
            View btn = findView(ids[i]);
            btn.setEnabled(b);
        }
    }

    /**
     * 使用数组统一为各按钮注册点击事件
     */
    public void addClickLisitener() {
        int[] ids = {R.id.rule_btn, R.id.agree_btn, R.id.fb_btn, R.id.gg_btn, R.id.gt_btn, R.id.ac_btn, R.id.wx_btn};
        for (int i = 0; i < ids.length; i++) {
            View view = findView(ids[i]);
            // Ids missing from the layout get no listener instead of failing.
            if (view != null)
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int id = view.getId();
                        if (id == R.id.agree_btn) {
                            mIsAgree = !mIsAgree;
                            agreeRule(mIsAgree);
                        } else if (id == R.id.rule_btn) {
                            RuleDialog.showDialog();
                        } else if (id == R.id.wx_btn) {
                            // WechatLogin.sWXapi must be set up before this click; without the
                            // WeChat client a short centred toast is shown and nothing else
                            // happens.
                            if (!WechatLogin.sWXapi.isWXAppInstalled()) {
                                Toast toast = Toast.makeText(Cocos2dxHelper.getActivity(),
                                        "\u8bf7\u5148\u767b\u5f55\u5fae\u4fe1\u5ba2\u6237\u7aef~",
                                        Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                return;
                            }

                            UserInfo u = getUserByType(mUserRecords, "wxapp");
                            // A saved wxapp record with a non-empty openId logs in straight away
                            // with an empty code. Otherwise an auth code is requested, and
                            // WXEntryActivity.onResp later passes that code to wxLogin.
                            if (u!=null && u.openId.length()>0) {
                                WechatLogin.wxLogin("", u.openId);
                            }
                            else {
                                // WXEntryActivity sends any state other than "bind" to wxLogin, so
                                // "login" ends in a login rather than a bind.
                                WechatLogin.getWxCode("login", "");
                            }
                        } else if (id == R.id.fb_btn) {
                            Login.facebookLogin();
                        } else if (id == R.id.gg_btn) {
                            Login.googleLogin();
                        } else if (id == R.id.gt_btn) { //游客
                            UserInfo u = null;
                            // The first visitor record is reused; without one, or without a
                            // record list, a new visitor logs in with null openId and token.
                            for (int i = 0; mUserRecords != null && i < mUserRecords.size(); i++) {
                                UserInfo record = mUserRecords.get(i);
                                // compareTo equal to 0 is an exact, case-sensitive match.
                                if (record.loginType.compareTo("visitor") == 0) {
                                    u = record;
                                    break;
                                }
                            }

                            if (u != null)
                                Login.login("visitor", u.openId, u.token, u.name, "", "");
                            else
                                Login.login("visitor", null, null, "", "", "");
                        } else if (id == R.id.ac_btn) {
                            Login.accountLogin();
                        }
                    }
                });

        }

    }

    //根据类型，查找用户
    private UserInfo getUserByType(List<UserInfo> userList, String type) {
        // Returns the first record whose loginType exactly equals the type, or null, also when
        // no record list is set.
        for (int i = 0; mUserRecords != null && i < mUserRecords.size(); i++) {
            UserInfo u = mUserRecords.get(i);
            if (u.loginType.compareTo(type) == 0) {
                return u;
            }
        }

        return null;
    }

    // -----------------------------------
    // ---------- 下面是静态方法
    // -----------------------------------
    //  使用单例模式写静态方法，使得 dialog 不可以重复被创建
    public static LoginDialog getInstance() {
        // The first call builds the view, wires the listeners and reads the current support flags.
        if (mInstance == null)
            mInstance = new LoginDialog();
        return mInstance;
    }

    // 展示弹窗
    public static void showDialog() {
        Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                // The isShowing check keeps repeated showDialog calls from showing the dialog
                // again.
                if (!getInstance().isShowing()) {
                    getInstance().show();
                }
            }
        });
    }

    //隐藏弹窗
    public static void hideDialog() {
        Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                if (getInstance() != null) {
                    getInstance().dismiss();
                    // After this, the next showDialog gets a new dialog with no user records until
                    // setUserRecord is called again.
                    mInstance = null;
                }
            }
        });
    }
}
