/*
 * Blocking prompt about real-name verification. Cancel closes it and reports a Result with
 * isVerified false. The other button closes it and opens GleeRealNameDialog with the same userId
 * and callback, which reports again on success.
 */
package com.dravitia.gleesdk.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dravitia.sdk.R;

public class GleeNoRealNameAlertDialog extends DialogBase {

    public interface Callback {
        void run(Result result);
    }

    /**
     * GleeRealNameDialog fills every field on success; on cancel only isVerified is set, leaving
     * age 0 and the strings null.
     */
    public static class Result {
        public Boolean isVerified;
        public int age;
        public String birthday;
        public String idCard;
        public String name;
    }

    public GleeNoRealNameAlertDialog(final int userId, boolean hideCancelButton, final Context context, final Callback callback) {
        super(context, R.layout.glee_norealname_alert_dialog);
        // Back and outside touches do nothing, so a button must be used; with hideCancelButton
        // true only the goto button remains.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Button cancelBtn = (Button)_view.findViewById(R.id.btn_cancel);
        Button gotoBtn = (Button)_view.findViewById(R.id.btn_goto);
        cancelBtn.setVisibility(hideCancelButton ? View.GONE : View.VISIBLE);
        final GleeNoRealNameAlertDialog self = this;
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                self.cancel();
                Result result = new Result();
                result.isVerified = false;
                callback.run(result);
            }
        });

        gotoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                self.cancel();
                new GleeRealNameDialog(userId, context, callback).show();
            }
        });
    }
}
