// Stand-in for the Facebook SDK's LoginManager. Login starts Facebook's screen for a result; the
// result Intent's extras "userId" and "token" are the login, an "error" extra is a failure, and a
// result without them is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager sInstance = new LoginManager();
    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.login.LOGIN").putExtra("permissions", permissions.toString());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        Log.d("LoginManager", "logOut");
    }

    public boolean onActivityResult(int resultCode, Intent data) {
        String userId = data == null ? null : data.getStringExtra("userId");
        String error = data == null ? null : data.getStringExtra("error");
        if (error != null) {
            mCallback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK && userId != null) {
            mCallback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("token"), userId)));
        } else {
            mCallback.onCancel();
        }
        return true;
    }
}
