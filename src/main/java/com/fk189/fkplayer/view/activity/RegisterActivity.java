/*
 * Drives a phone-number sign-up screen: the user asks for an SMS code, types it back, and on a
 * match the app logs in by phone and opens MainActivity. The get-code click makes a random code,
 * stores it and the phone number in the "data" preferences and sends it by SMS on a background
 * thread, while CodeCountDownTimer locks the button for sixty seconds. The confirm click compares
 * the typed code and phone with the stored ones, then runs task 0, which onTaskDone turns into
 * loginByPhone. Its HTTP callback posts message 100, and dispatchMessage saves the returned user,
 * sets the registered flag and closes any LoginActivity.
 */
package com.fk189.fkplayer.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.CommonUserModel;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import app.net.HttpClientManager;
import app.net.SmsApiClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import app.util.ActivityUtils;
import app.util.FileHelper;
import app.util.StringUtils;

public class RegisterActivity extends UriBaseActivity implements View.OnClickListener {
    private EditText phoneEditText = null;
    private EditText codeEditText = null;
    private TextView errorMessageView = null;
    private TextView getCodeButton = null;
    private TextView cancelButton = null;
    private TextView confirmButton = null;
    /**
     * The code last sent by SMS. It is written on the sender thread and reloaded from preferences
     * in init, so a recreated screen can still check a code sent earlier.
     */
    private String verificationCode = "";

    private CodeCountDownTimer countDownTimer = null;
    /**
     * True only when both fields equal fixed literals; such a pair skips the SMS check and the
     * server login.
     */
    private boolean isTestAccount() {
        String phoneNumber = phoneEditText.getText().toString();
        String code = codeEditText.getText().toString();
        if (phoneNumber.equals("1892468") && code.equals("1898642")) {
            return true;
        }
        return false;
    }

    /**
     * Posts an empty JSON body and carries the phone and the generateToken value as URL-encoded
     * headers. Each exit path of the callback calls setEnabled(false) to undo the setEnabled(true)
     * made here.
     */
    private void loginByPhone() {
        HttpClientManager httpClientManager = HttpClientManager.getInstance();
        httpClientManager.setEnabled(true);
        showLoading(getString(R.string.message_loading_login));

        OkHttpClient okHttpClient = httpClientManager.getClient(this);
        MediaType jsonType = MediaType.parse("application/json");
        RequestBody bodyParams = RequestBody.create(jsonType, "");

        Request request = new Request.Builder()
                .url(httpClientManager.buildBaseUrl() + "/commonClient/loginPhone")
                .addHeader("phone", StringUtils.urlEncodeIfNeeded(phoneEditText.getText().toString().trim()))
                .addHeader("token", StringUtils.urlEncodeIfNeeded(generateToken()))
                .post(bodyParams).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            Message msg;
            @Override
            public void onFailure(Call call, IOException e) {
                notifyLoginFailed();
                httpClientManager.setEnabled(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When handleResponse rejects the reply, the body is not parsed and no message 100
                // is sent.
                if (!handleResponse(call, response)) {
                    httpClientManager.setEnabled(false);
                    return;
                }
                CommonUserModel userModel = new Gson().fromJson(response.body().string(), CommonUserModel.class);

                // Sends the parsed user to resultHandler with what = 100, the code dispatchMessage
                // listens for.
                msg = new Message();
                msg.what = 100;
                msg.obj = userModel;
                resultHandler.sendMessage(msg);
                httpClientManager.setEnabled(false);
            }
        });
    }
    private void init() {
        phoneEditText = (EditText)findViewById(R.id.phone_number);

        codeEditText = (EditText)findViewById(R.id.verification_code);
        errorMessageView = (TextView)findViewById(R.id.error_message);

        getCodeButton = (TextView)findViewById(R.id.get);
        getCodeButton.setOnClickListener(this);
        cancelButton = (TextView)findViewById(R.id.btn_cancel);
        confirmButton = (TextView)findViewById(R.id.btn_ok);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Restores the phone and code saved by the last get-code click; both default to an empty
        // string on first use.
        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        phoneEditText.setText(sharedPreferences.getString("TempPhoneNumber", ""));
        verificationCode = sharedPreferences.getString("TempVerificationCode", "");

        // Moves focus to the code field only when a phone number was restored and the code field
        // is still empty.
        if ((!phoneEditText.getText().toString().trim().equals("")) &&
            (codeEditText.getText().toString().trim().equals(""))) {
            codeEditText.requestFocus();
        }
    }

    @Override
    protected void onTaskDone(int taskId, Object exceptionObject) {
        // Task id 0 is the one started by the confirm click, so only it leads to a login request.
        if (taskId == 0) {
            loginByPhone();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get:
                final String phoneNumber = phoneEditText.getText().toString();
                // Accepts 5 to 20 characters, bounds included, with no check on which characters
                // they are. For example "1234" is rejected with a toast, and no code is sent.
                if (StringUtils.isNullOrEmpty(phoneNumber) ||
                    (phoneNumber.length() < 5)|| (phoneNumber.length()>20)) {
                    ActivityUtils.showShortToast(this, getString(R.string.message_phone_number_error));
                    return;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SmsApiClient client = new SmsApiClient();
                            // The new code is stored before the SMS is sent, so it stays the
                            // expected code even if sending throws. Any exception in this block is
                            // swallowed, so nothing is shown on screen.
                            verificationCode = StringUtils.randomDigits();
                            SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("TempPhoneNumber", phoneEditText.getText().toString().trim());
                            editor.putString("TempVerificationCode", verificationCode);
                            editor.apply();
                            client.sendVerificationCode(phoneEditText.getText().toString().trim(), verificationCode, 3);
                        } catch (Exception ignored) {
                        }
                    }
                }).start();
                // The countdown starts as soon as the thread is launched, whether or not the SMS
                // goes out.
                countDownTimer.start();
                codeEditText.requestFocus();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_ok:
                // Outside the test account, the typed code must be non-empty and equal the stored
                // code, and the trimmed phone must equal the number saved when the code was sent.
                // Changing the phone after asking for a code therefore fails.
                if (isTestAccount() ||
                    ((!StringUtils.isNullOrEmpty(codeEditText.getText().toString())) &&
                        (codeEditText.getText().toString().equals(verificationCode)) &&
                        phoneEditText.getText().toString().trim().equals(getSharedPreferences("data", Context.MODE_PRIVATE).getString("TempPhoneNumber", "")))) {

                    if (isTestAccount()) {
                        // The test account stores the bare phone number as register info, whereas
                        // the server path stores the user model as JSON.
                        FileHelper.setRegisterInfo(RegisterActivity.this, phoneEditText.getText().toString());
                        RegisterActivity.this.finish();
                        FileHelper.setRegisteredFlag(this, "true");
                        ActivityUtils.startActivityWithSlide(RegisterActivity.this, MainActivity.class, null);
                        // Closes any LoginActivity still tracked in ActivityUtils.activities so
                        // that going back from MainActivity does not return to login.
                        for (Activity activity : (List<Activity>) ActivityUtils.activities) {
                            if (activity instanceof LoginActivity) {
                                activity.finish();
                            }
                        }
                        finish();
                    } else {
                        executeTask(0, null);
                    }
                } else {
                    // On a mismatch, clears the typed code and shows the error text, but keeps the
                    // stored code, so the user can retype it without asking again.
                    codeEditText.setText("");
                    codeEditText.requestFocus();
                    errorMessageView.setText(R.string.register_verification_code_error);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        init();
        // Sixty seconds with one-second ticks. It is created after init, and only the get-code
        // click starts it.
        countDownTimer = new CodeCountDownTimer(60000, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected boolean dispatchMessage(Message msg) {
        // The base class is given every message first. Message 100 is always handled here, and any
        // other message that the base class did not process shows a generic error.
        boolean processed = super.dispatchMessage(msg);
        if (msg.what == 100) {
            showSuccessMessage(getString(R.string.message_loading_login_success), 500);
            CommonUserModel userModel = (CommonUserModel)msg.obj;
            // The user model is serialised back to JSON and saved as the register info.
            FileHelper.setRegisterInfo(this, new Gson().toJson(userModel, CommonUserModel.class));

            RegisterActivity.this.finish();
            FileHelper.setRegisteredFlag(this, "true");
            ActivityUtils.startActivityWithSlide(RegisterActivity.this, MainActivity.class, null);
            for (Activity activity : (List<Activity>) ActivityUtils.activities) {
                if (activity instanceof LoginActivity) {
                    activity.finish();
                }
            }
            finish();
        }
        else {
            if (!processed) {
                showErrorMessage(getString(R.string.common_handle_error_messages), 1500);
            }
        }
        // Reports every message as handled, whatever the base class returned.
        return true;
    }

    /**
     * Locks getCodeButton while a code is pending and unlocks it when the time runs out.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the button's colour, label and clickability once the countdown ends.
            getCodeButton.setTextColor(Color.parseColor("#8d9dfd"));
            getCodeButton.setText(R.string.register_get_verification_code);
            getCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setTextColor(Color.parseColor("#d3d3d3"));
            getCodeButton.setClickable(false);
            // Shows whole seconds left by integer division. For example, 42500 ms left gives
            // "42S".
            getCodeButton.setText(millisUntilFinished / 1000 + "S");
        }
    }
}
