/*
 * Blocking message dialog showing the given text; its button closes it and then runs the callback,
 * and neither back nor outside touches close it.
 */
package com.dravitia.gleesdk.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravitia.sdk.R;

public class GleeNoRealNameInfoDialog extends DialogBase {
    public GleeNoRealNameInfoDialog(String text,Context context,final Runnable callback) {
        super(context, R.layout.glee_norealname_info_dialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Button btn = (Button)_view.findViewById(R.id.btn_ok);
        final TextView txt = (TextView)_view.findViewById(R.id.textView);
        txt.setText(text);
        final GleeNoRealNameInfoDialog self = this;
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                self.cancel();
                callback.run();
            }
        });
    }
}
