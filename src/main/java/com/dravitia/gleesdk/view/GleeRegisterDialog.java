/*
 * Registration form with a name and two password fields. A valid submit shows LoadingDialog and
 * posts the account, password and type 2 as JSON to the same loginAccount path the login form
 * uses. An ok reply closes the form and hands openId, token and the typed credentials to
 * GleeCore.accountLoginCallback, as a login would. The other button swaps this form for an empty
 * GleeLoginDialog.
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

public class GleeRegisterDialog extends DialogBase {
    public GleeRegisterDialog(final Context context) {
        super(context, R.layout.glee_register_dialog);
        final EditText userNameView = (EditText)_view.findViewById(R.id.user_name);
        final EditText passwordView = (EditText)_view.findViewById(R.id.idcode);
        // password2View is only compared with the password; its text is never sent.
        final EditText password2View = (EditText)_view.findViewById(R.id.password2);
        Button commitBtn = (Button)_view.findViewById(R.id.btn_commit);
        Button loginBtn = (Button)_view.findViewById(R.id.btn_login);
        final GleeRegisterDialog self = this;

        loginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                self.cancel();
                new GleeLoginDialog(context,null,null).show();
            }
        });

        commitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks stop at the first failure in this order: empty name, length outside 6 to
                // 18, empty password, passwords differing, then characters. So "bad-name" with
                // mismatched passwords is refused for the mismatch first, and for the hyphen only
                // once the passwords agree.
                if(userNameView.getText().toString().equals("")){
                    Toast.makeText(context,"请输入用户名",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(userNameView.getText().toString().length()<6 || userNameView.getText().toString().length()>18){
                    Toast.makeText(context,"用于名长度为6～18位",Toast.LENGTH_LONG).show();
                    return;
                }
                if(passwordView.getText().toString().equals("")){
                    Toast.makeText(context,"请输入密码",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!passwordView.getText().toString().equals(password2View.getText().toString())){
                    Toast.makeText(context,"两次输入的密码必须相同",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!Pattern.matches("^[a-zA-Z0-9_]+$", userNameView.getText().toString())){
                    Toast.makeText(context,"用户名必须是由字母、数字、下划线组成。",Toast.LENGTH_SHORT).show();
                    return;
                }

                LoadingDialog.showDialog();

                JSONObject data = new JSONObject();
                JSONObject payload = new JSONObject();
                data.put("account",userNameView.getText().toString());
                data.put("password",passwordView.getText().toString());
                // type 2 is the only field that differs from the login form's request, which sends
                // type 1.
                data.put("type",2);

                payload.put("appId",GleeCore.getAppId());
                payload.put("data",data);
                final String json = payload.toJSONString();
                android.util.Log.d("register",userNameView.getText().toString());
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
                                // OkHttp calls back off the UI thread, so the toast is posted
                                // through runOnUiThreadSafe.
                                Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context,"注册失败",Toast.LENGTH_LONG).show();
                                    }
                                });

                            }
                            @Override
                            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                                LoadingDialog.hideDialog();
                                String text = response.body().string();
                                // This data holds the reply and shadows the request object of the
                                // same name in onClick.
                                final JSONObject data = response.isSuccessful() && JSON.isValidObject(text) ? JSON.parseObject(text) : new JSONObject();
                                // An HTTP error, or a reply that is no JSON object with "ok", fails as a
                                // lost connection does.
                                if(data.getBoolean("ok") == null){
                                    onFailure(call, new IOException("HTTP " + response.code()));
                                    return;
                                }
                                // Unboxing cannot meet null here since that case returned above;
                                // false shows the server's "m" text and keeps the form open.
                                if(!data.getBoolean("ok")){
                                    Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context,data.getString("m"),Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    return;
                                }

                                // The close is posted to the UI thread while the lines below go on
                                // at once on the callback thread.
                                Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                                    @Override
                                    public void run() {
                                        self.cancel();
                                    }
                                });
                                JSONObject jo = data.getJSONObject("r");
                                // A successful registration ends exactly like a login: the same
                                // callback gets the returned openId and token with the name and
                                // password read back from the fields.
                                GleeCore.getInstance().accountLoginCallback(jo.getString("openId"),jo.getString("token"),userNameView.getText().toString(),passwordView.getText().toString());
                            }
                        });
                    }};
                // run() executes on the click thread; only enqueue makes the request asynchronous,
                // so the click handler returns straight away.
                runnable.run();
            }
        });

    }
}
