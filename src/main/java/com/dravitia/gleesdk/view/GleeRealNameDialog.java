/*
 * Real-name form opened for a user id. A submit with a non-empty name and an 18-character id shows
 * LoadingDialog and posts both, with userId and appId, to the account server's realNameAuth path.
 * An ok reply closes the form and passes the callback a Result with isVerified true, the returned
 * age and birthday, and the typed id and name. Other replies show a toast and leave the form open
 * for another try.
 */
package com.dravitia.gleesdk.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dravitia.core.GleeCore;
import com.dravitia.sdk.R;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.cocos2dx.lib.Cocos2dxHelper;

public class GleeRealNameDialog extends DialogBase {
    public GleeRealNameDialog(final int userId, final Context context, final GleeNoRealNameAlertDialog.Callback callback) {
        super(context, R.layout.glee_realname_dialog);
        setCanceledOnTouchOutside(false);
        // Back and outside touches are ignored; the only close path wired here is an ok reply.
        setCancelable(false);
        final EditText userNameView = (EditText)_view.findViewById(R.id.user_name);
        final EditText idCodeView = (EditText)_view.findViewById(R.id.idcode);
        Button btn = (Button)_view.findViewById(R.id.btn_commit);
        final GleeRealNameDialog self = this;
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // compareTo with "" is zero only for the empty string, so a name made of spaces
                // passes.
                if(userNameView.getText().toString().compareTo("")==0){
                    Toast.makeText(context,"请输入真实姓名",Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the length is checked: 17 or 19 characters are refused, while any 18
                // characters, letters included, reach the server.
                if(idCodeView.getText().toString().length()!=18){
                    Toast.makeText(context,"请输入正确的身份证号码",Toast.LENGTH_LONG).show();
                    return;
                }
                LoadingDialog.showDialog();
                // 表单参数逐个编码
                FormBody body = new FormBody.Builder()
                            .add("userId", String.valueOf(userId))
                            .add("appId", String.valueOf(GleeCore.getAppId()))
                            .add("idCardNo", idCodeView.getText().toString())
                            .add("name", userNameView.getText().toString())
                            .build();
                // A POST request, so the name and ID travel in the form body, not in the URL.
                Request request = new Request.Builder()
                            .url(GleeCore.getAccountServer() + "/user/realNameAuth")
                            .post(body)
                            .build();
                // The call is enqueued straight from the click handler; enqueue returns at once
                // and the callbacks run on OkHttp's threads.
                OkHttpClient client = new OkHttpClient();
                okhttp3.Call call = client.newCall(request);
                call.enqueue(new okhttp3.Callback() {

                        @Override
                        public void onFailure(okhttp3.Call call, IOException e) {
                            LoadingDialog.hideDialog();
                            Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context,"登陆失败",Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        @Override
                        public void onResponse(okhttp3.Call call, Response response) throws IOException {
                            LoadingDialog.hideDialog();
                            String text = response.body().string();
                            final JSONObject data = response.isSuccessful() && JSON.isValidObject(text) ? JSON.parseObject(text) : new JSONObject();
                            // An HTTP error, or a reply that is no JSON object with "ok", fails as a
                            // lost connection does.
                            if(data.getBoolean("ok") == null){
                                onFailure(call, new IOException("HTTP " + response.code()));
                                return;
                            }
                            // Unboxing cannot meet null here because that case returned above;
                            // false shows the server's "m" text.
                            if(!data.getBoolean("ok")){
                                Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context,data.getString("m"),Toast.LENGTH_LONG).show();
                                    }
                                });
                                return;
                            }
                            // Only the close is posted to the UI thread; the Result below is built
                            // at the same time on the callback thread.
                            Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                                @Override
                                public void run() {
                                    self.cancel();
                                }
                            });
                            JSONObject jo = data.getJSONObject("r");
                            GleeNoRealNameAlertDialog.Result result = new GleeNoRealNameAlertDialog.Result();
                            result.isVerified = true;
                            // getIntValue turns a missing or null "age" into 0, while getString
                            // leaves a missing birthday null.
                            result.age = jo.getIntValue("age");
                            result.birthday = jo.getString("birthday");
                            // idCard and name are read back from the fields, not from the reply.
                            result.idCard = idCodeView.getText().toString();
                            result.name = userNameView.getText().toString();
                            // The callback runs on the OkHttp callback thread, not the UI thread.
                            callback.run(result);
                        }
                });
            }
        });
    }
}
