/*
 * Account sign-in form that can be prefilled with a name and password. A valid submit shows
 * LoadingDialog and posts the account, password and type 1 as JSON to the account server. An ok
 * reply closes the form and hands openId, token and the typed credentials to
 * GleeCore.accountLoginCallback. Failure replies and transport errors show a toast and leave the
 * form open. The other button swaps this form for GleeRegisterDialog.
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
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.cocos2dx.lib.Cocos2dxHelper;

public class GleeLoginDialog extends DialogBase {

    public GleeLoginDialog(final Context context, String userName, String password) {

        super(context, R.layout.glee_login_dialog);
        EditText userNameView = (EditText)_view.findViewById(R.id.user_name);
        EditText passwordView = (EditText)_view.findViewById(R.id.idcode);

        Button commitBtn = (Button)_view.findViewById(R.id.btn_commit);
        Button loginBtn = (Button)_view.findViewById(R.id.btn_login);
        // A null argument leaves the field as the layout defines it; GleeRegisterDialog opens this
        // form with both null.
        if(userName != null){
            userNameView.setText(userName);
        }

        if(password != null){
            passwordView.setText(password);
        }

        // self names the dialog inside the listeners, where this would mean the listener.
        final GleeLoginDialog self = this;
        commitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                self.cancel();
                new GleeRegisterDialog(context).show();
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure: empty name, length
                // outside 6 to 18, empty password, then characters. For example "abc" fails on
                // length and "abc-def1" on the pattern.
                if(userNameView.getText().toString().equals("")){
                    Toast.makeText(context,"请输入用户名",Toast.LENGTH_LONG).show();
                    return;
                }
                if(userNameView.getText().toString().length()<6 || userNameView.getText().toString().length()>18){
                    Toast.makeText(context,"用于名长度为6～18位",Toast.LENGTH_LONG).show();
                    return;
                }
                if(passwordView.getText().toString().equals("")){
                    Toast.makeText(context,"请输入密码",Toast.LENGTH_LONG).show();
                    return;
                }
                if(!Pattern.matches("^[a-zA-Z0-9_]+$", userNameView.getText().toString())){
                    Toast.makeText(context,"用户名必须是由字母、数字、下划线组成。",Toast.LENGTH_LONG).show();
                    return;
                }

                LoadingDialog.showDialog();

                JSONObject data = new JSONObject();
                JSONObject payload = new JSONObject();
                data.put("account",userNameView.getText().toString());
                data.put("password",passwordView.getText().toString());
                // type 1 separates this request from GleeRegisterDialog's, which posts to the same
                // path with type 2.
                data.put("type",1);
                payload.put("appId",GleeCore.getAppId());
                payload.put("data",data);
                // Serialized once here and captured as a final string by the runnable below.
                final String json = payload.toJSONString();
                android.util.Log.d("login",userNameView.getText().toString());
                // 发送json到服务器
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        OkHttpClient client =  new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(GleeCore.getAccountServer() + "/user/loginAccount")
                                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json))
                                .build();
                        okhttp3.Call call = client.newCall(request);
                        call.enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(okhttp3.Call call, IOException e) {
                                LoadingDialog.hideDialog();
                                // OkHttp calls back off the UI thread, which is why the toast is
                                // posted through runOnUiThreadSafe.
                                Cocos2dxHelper.getActivity().runOnUiThreadSafe (new Runnable() {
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
                                final JSONObject reply = response.isSuccessful() && JSON.isValidObject(text) ? JSON.parseObject(text) : new JSONObject();
                                // An HTTP error, or a reply that is no JSON object with "ok", fails as a
                                // lost connection does.
                                if(reply.getBoolean("ok") == null){
                                    onFailure(call, new IOException("HTTP " + response.code()));
                                    return;
                                }
                                // Unboxing here cannot meet null, since that case returned above;
                                // false shows the server's "m" message and keeps the form open.
                                if(!reply.getBoolean("ok")){
                                    Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context,reply.getString("m"),Toast.LENGTH_LONG).show();
                                        }
                                    });

                                    return;
                                }
                                // Closing is posted to the UI thread while the lines below go on
                                // at once on the callback thread, so accountLoginCallback may run
                                // before the dialog is gone.
                                Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                                    @Override
                                    public void run() {
                                        self.cancel();
                                    }
                                });

                                // openId and token come from the reply's "r" object; name and
                                // password are read back from the fields, not from the sent JSON.
                                JSONObject jo = reply.getJSONObject("r");
                                GleeCore.getInstance().accountLoginCallback(jo.getString("openId"),jo.getString("token"),userNameView.getText().toString(),passwordView.getText().toString());
                            }
                        });
                    }};
                // run() executes on the click thread itself; only enqueue moves the request onto
                // OkHttp's threads, so the click returns at once.
                runnable.run();
            }
        });
    }
}
