// Stand-in for Google Sign-In. The sign-in screen's result Intent carries the account in the extras
// "id", "idToken", "displayName" and "email"; without "id" the sign-in was cancelled (12501).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new Task<GoogleSignInAccount>(null, new ApiException(12501));
        }
        return new Task<GoogleSignInAccount>(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken"),
                data.getStringExtra("displayName"), data.getStringExtra("email")), null);
    }
}
