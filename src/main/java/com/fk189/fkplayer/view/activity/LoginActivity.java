/*
 * Login screen with two choices: a WeChat authorization request sent through the IWXAPI SDK, or
 * phone login, which opens RegisterActivity. Tapping the WeChat button sets a flag. The next
 * onResume reads the flag, shows the message view once, and clears it. Destroying this screen also
 * calls ActivityUtils.finishAll.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fk189.fkplayer.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.ActivityUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {


    private TextView wechatLoginButton;
    private TextView phoneLoginButton;

    private TextView messageView;

    private IWXAPI wxApi;

    /**
     * Set by the WeChat button and consumed by the next onResume, which then shows messageView
     * once.
     */
    private boolean wracChatWaitingForReturn = false;

    private void init() {

        wechatLoginButton = (TextView) findViewById(R.id.login_by_wechat);
        phoneLoginButton = (TextView) findViewById(R.id.login_by_phone);
        messageView = (TextView) findViewById(R.id.message);
        messageView.setVisibility(View.GONE);

        // The SDK client is created and registered with the same app id before onClick can send
        // requests through it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void setListeners() {
        wechatLoginButton.setOnClickListener(this);
        phoneLoginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.login_by_wechat:
                // If WeChat is not installed, only a short toast is shown; the flag below is still
                // set in both branches.
                if (!wxApi.isWXAppInstalled()) {
                    Toast.makeText(LoginActivity.this, "你的设备没有安装微信，请先下载微信", Toast.LENGTH_SHORT).show();

                } else {
                    final SendAuth.Req req = new SendAuth.Req();
                    // Requests the user-info scope. The state string is sent along with the
                    // authorization request.
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    wxApi.sendReq(req);
                    Log.v("fkshow", "api" + wxApi);
                }
                wracChatWaitingForReturn = true;
                break;
            case R.id.login_by_phone:
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        init();

        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.finishAll();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Finishes this screen, and the key event is still passed on to super afterwards.
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the message only on the first resume after the WeChat button; any later resume
        // hides it again.
        if (wracChatWaitingForReturn) {
            messageView.setVisibility(View.VISIBLE);
            wracChatWaitingForReturn = false;
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
