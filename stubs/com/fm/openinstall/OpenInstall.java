// Stand-in for the OpenInstall attribution SDK, which has no server here: install data is empty;
// wake-up data is read from the Intent's URI, its "channel" query parameter and the whole query.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

public class OpenInstall {
    public static void init(Context context) {
        Log.d("OpenInstall", "init " + context.getPackageName());
    }

    public static boolean getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || adapter == null) {
            return false;
        }
        adapter.onWakeUp(new AppData(uri.getQueryParameter("channel"), uri.getQuery()));
        return true;
    }

    public static void getInstall(AppInstallAdapter adapter) {
        adapter.onInstall(new AppData("", ""));
    }

    public static void reportRegister() {
        Log.d("OpenInstall", "reportRegister");
    }
}
