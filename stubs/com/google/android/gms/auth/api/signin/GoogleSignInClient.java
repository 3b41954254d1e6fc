// Stand-in for Google Sign-In's client: the Intent of Google's sign-in screen, and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public void signOut() {
        Log.d("GoogleSignInClient", "signOut");
    }
}
