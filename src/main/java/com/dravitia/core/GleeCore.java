/*
 * A process-wide singleton that holds the activity given to init and serves Facebook, Google and
 * account login, Facebook event logging, device identifiers and a small preferences file. init
 * must run first, because most instance methods and every static helper except getChannel,
 * getAppId and getAccountServer reach the activity through sInstance.mActivity. Every login
 * outcome goes to the LoginCallback set by setLoginCallback, which is read only when a flow ends,
 * so it must be set before any login finishes. The preferences file keeps the saved account name
 * and password and the generated game device id.
 */
package com.dravitia.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebSettings;

import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI;
import com.dravitia.gleesdk.view.GleeLoginDialog;
import com.dravitia.sdk.BuildConfig;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;
import java.util.UUID;

/**
 * The SDK core: Facebook, Google and account login, the Facebook event logger, device facts and
 * the saved login records.
 */
public class GleeCore {
    /**
     * WxApp is reported by WechatLogin, not by this class. Account is reported from
     * accountLoginCallback.
     */
    public enum LoginType {GoogleV2, Facebook, WxApp, Account}

    /**
     * These request codes are passed to requestPermissions and startActivityForResult, and the
     * results are told apart by them. They must not clash with other request codes the activity
     * uses.
     */
    public static final int REQUEST_GOOGLE_PERMISSION = 80001;
    public static final int REQUEST_PHONE_STATE = 80002;
    public static final int REQUEST_GOOGLE_SIGN_IN = 80003;
    /**
     * The ApiException status code that onActivityResult reports as a cancel instead of a failure.
     */
    private static final int GOOGLE_SIGN_IN_CANCELLED = 12501;
    private static final String TAG = "GleeCore";
    private static final String PREFS = "glee_core";

    /**
     * Created eagerly, but all its fields stay null until init is called.
     */
    private static GleeCore sInstance = new GleeCore();

    private Activity mActivity;
    private LoginCallback mLoginCallback;
    private CallbackManager mCallbackManager;
    private GoogleSignInClient mGoogleSignInClient;
    private AppEventsLogger mFbLogger;

    public static GleeCore getInstance() {
        return sInstance;
    }

    /**
     * Builds the Facebook logger, the Google sign-in client and the Facebook callback manager from
     * the activity, then registers the Facebook result handlers. Calling any login, logger or
     * record method before this would dereference null fields.
     */
    public void init(Activity activity) {
        mActivity = activity;
        mFbLogger = AppEventsLogger.newLogger(activity);
        mGoogleSignInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN);
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // For a Facebook success, the openId is the Facebook user id and the token is the
                // access-token string. Nickname, email and head are left empty.
                mLoginCallback.onLoginSuccess(LoginType.Facebook, result.getAccessToken().getUserId(), result.getAccessToken().getToken(), "", "", "");
            }

            @Override
            public void onCancel() {
                mLoginCallback.onLoginCancel(LoginType.Facebook);
            }

            @Override
            public void onError(FacebookException error) {
                mLoginCallback.onLoginFail(LoginType.Facebook, error.getMessage());
            }
        });
    }

    public void setLoginCallback(LoginCallback callback) {
        mLoginCallback = callback;
    }

    public LoginCallback getLoginCallback() {
        return mLoginCallback;
    }

    /**
     * syncSDKLanguage runs on each resume.
     */
    public void onResume() {
        // The player may have changed the system language while the game was away.
        syncSDKLanguage();
    }

    public void onPause() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * Finishes the Facebook and Google sign-in flows started from this activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first, whatever its code, because
        // that manager picks out its own requests. Only REQUEST_GOOGLE_SIGN_IN continues past this
        // point.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_GOOGLE_SIGN_IN) {
            return;
        }
        // The task is already complete when built from the returned intent. It has three outcomes:
        // success passes the account id, id token, display name and email; an ApiException with
        // status 12501 counts as a cancel; anything else is a failure whose message is the
        // exception's string form.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) {
            GoogleSignInAccount account = task.getResult();
            mLoginCallback.onLoginSuccess(LoginType.GoogleV2, account.getId(), account.getIdToken(), account.getDisplayName(), account.getEmail(), "");
        } else if (task.getException() instanceof ApiException
                && ((ApiException) task.getException()).getStatusCode() == GOOGLE_SIGN_IN_CANCELLED) {
            mLoginCallback.onLoginCancel(LoginType.GoogleV2);
        } else {
            mLoginCallback.onLoginFail(LoginType.GoogleV2, String.valueOf(task.getException()));
        }
    }

    /**
     * @param reLogin logs the current Facebook user out first, so the player can pick another.
     */
    public void onFacebookLoginBtnClick(boolean reLogin) {
        // Logging out first clears the remembered Facebook session, so the login screen lets the
        // player choose an account again.
        if (reLogin) {
            LoginManager.getInstance().logOut();
        }
        // Asks for the public_profile and email read permissions. The outcome comes back through
        // onActivityResult to the callback registered in init.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
    }

    /**
     * Google sign-in needs GET_ACCOUNTS; without it the permission is asked first and
     * GleeActivity.onRequestPermissionsResult calls googleLoginCallback.
     */
    public void onGoogleLoginBtnClick() {
        // When the permission is missing, nothing is signed in here. The flow continues only when
        // the permission result for REQUEST_GOOGLE_PERMISSION leads to googleLoginCallback.
        if (mActivity.checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            mActivity.requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_GOOGLE_PERMISSION);
            return;
        }
        googleLoginCallback();
    }

    public void googleLoginCallback() {
        // Starts the Google account picker. Its result is handled in onActivityResult under
        // REQUEST_GOOGLE_SIGN_IN.
        mActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_GOOGLE_SIGN_IN);
    }

    /**
     * Opens the account login form, filled from the saved account record if there is one.
     */
    public void onAccountLoginBtnClick() {
        // The preferences are read on the calling thread, but the dialog is built and shown on the
        // UI thread. Both fields are null when no account record has been saved.
        final SharedPreferences prefs = prefs();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new GleeLoginDialog(mActivity, prefs.getString("account_name", null), prefs.getString("account_password", null)).show();
            }
        });
    }

    public void accountLoginCallback(String openId, String token, String name, String password) {
        // The name and password are saved before success is reported, so the next
        // onAccountLoginBtnClick fills the form with them. apply writes in the background, but
        // later reads see the new values at once.
        prefs().edit().putString("account_name", name).putString("account_password", password).apply();
        mLoginCallback.onLoginSuccess(LoginType.Account, openId, token, name, "", "");
    }

    public void clearFacebookLoginRecord() {
        LoginManager.getInstance().logOut();
    }

    public void clearGoogleLoginRecord() {
        // signOut returns a task that is not waited on, so the sign-out may still be running when
        // this method returns.
        mGoogleSignInClient.signOut();
    }

    public void clearAccountRecord() {
        // Removes only the two keys written by accountLoginCallback. The game_device_id entry
        // stays in the file.
        prefs().edit().remove("account_name").remove("account_password").apply();
    }

    public void fbLoggerEvent(String name) {
        mFbLogger.logEvent(name);
    }

    public void fbLoggerEvent(String name, Bundle params) {
        mFbLogger.logEvent(name, params);
    }

    /**
     * valueToSum is the amount Facebook adds up across events of this name.
     */
    public void fbLoggerEvent(String name, double valueToSum, Bundle params) {
        mFbLogger.logEvent(name, valueToSum, params);
    }

    public void fbLoggerPurchase(float amount, String currency) {
        // currency must be an ISO 4217 code such as "USD". Currency.getInstance throws
        // IllegalArgumentException for an unknown code.
        mFbLogger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency));
    }

    /**
     * Every caller needs init to have run first, because the preferences file is opened through
     * sInstance.mActivity. MODE_PRIVATE keeps the file to this app.
     */
    private static SharedPreferences prefs() {
        return sInstance.mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The build's channel; safe before any activity exists. */
    public static String getChannel() {
        // FLAVOR is a compile-time constant, so no activity or init is needed.
        return BuildConfig.FLAVOR;
    }

    public static String getAppId() {
        // The value is read through BridgeAPI, which uses the Cocos2dx activity rather than
        // mActivity. It is null when the manifest has no GLEE_APP_ID.
        return BridgeAPI.INSTANCE.getMetaValue("GLEE_APP_ID");
    }

    public static String getAccountServer() {
        return BridgeAPI.INSTANCE.getMetaValue("GLEE_ACCOUNT_SERVER");
    }

    public static String getPackageName() {
        return sInstance.mActivity.getPackageName();
    }

    public static String getDeviceId() {
        // The ANDROID_ID value from Settings.Secure.
        return Settings.Secure.getString(sInstance.mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A random id made on the first call and kept, so it survives where the device ids do not. */
    public static synchronized String getGameDeviceId() {
        String id = prefs().getString("game_device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString("game_device_id", id).apply();
        }
        return id;
    }

    public static String getMacAddress() {
        // The WifiManager is taken from the application context, not the activity.
        WifiManager wifi = (WifiManager) sInstance.mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static String getUserAgent() {
        // This is the system WebView's default user-agent string.
        return WebSettings.getDefaultUserAgent(sInstance.mActivity);
    }

    /** Empty without READ_PHONE_STATE, or where the system no longer hands it out. */
    public static String getIMEI() {
        // A missing READ_PHONE_STATE permission surfaces as a SecurityException, which is logged
        // and turned into "". A null id is also turned into "".
        try {
            TelephonyManager tm = (TelephonyManager) sInstance.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            Log.w(TAG, "no IMEI: " + e.getMessage());
            return "";
        }
    }

    /**
     * Asks for READ_PHONE_STATE (for getIMEI) when it is not granted.
     *
     * @return true when it asked, so activity is committed in onRequestPermissionsResult.
     */
    public static boolean checkSelfPermission() {
        // Returns false at once when READ_PHONE_STATE is already granted. Otherwise it makes the
        // request, and the answer arrives under REQUEST_PHONE_STATE.
        Activity activity = sInstance.mActivity;
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
        return true;
    }

    /** Points the SDK's own texts at the system's current language. */
    public static void syncSDKLanguage() {
        // This changes the configuration of the activity's own Resources, so strings loaded
        // afterwards follow Locale.getDefault().
        Resources res = sInstance.mActivity.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(Locale.getDefault());
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
