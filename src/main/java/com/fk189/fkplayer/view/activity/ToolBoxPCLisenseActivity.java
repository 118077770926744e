/*
 * Lets the user obtain a PC licence string by proving a phone number. The get button checks the
 * number's length, then a background thread makes a random code, saves the number and code in the
 * "data" preferences and sends the code by SMS, while a 60-second countdown locks the button. The
 * ok button compares the typed code with verificationCode. On a match it feeds the trimmed number
 * and that code to CodeGenerator and shows the result, which the copy button puts on the
 * clipboard. The launching intent must carry a "map" extra with a "BackTitle" entry.
 */
package com.fk189.fkplayer.view.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fk189.fkplayer.R;

import app.net.SmsApiClient;

import java.util.Map;

import app.util.ActivityUtils;
import app.util.CodeGenerator;
import app.util.StringUtils;

public class ToolBoxPCLisenseActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneInput;
    private EditText codeInput;
    private TextView okButton;
    private TextView getCodeButton;
    /**
     * Created in onCreate; it greys and disables the get button for 60 seconds after each request.
     */
    private VerificationCountDownTimer countDownTimer;
    /**
     * Written by the SMS thread and read on the main thread by the ok button; it stays null until
     * the first request, so any typed code fails the match before then.
     */
    private String verificationCode;
    private TextView errorText;
    private TextView titleText;
    private TextView titleLeftText;
    private ImageView backIcon;
    private TextView licenseText;
    private Button copyButton;

    private void init() {
        phoneInput = (EditText) findViewById(R.id.phone_number);
        codeInput = (EditText) findViewById(R.id.verification_code);
        errorText = (TextView) findViewById(R.id.error_message);
        getCodeButton = (TextView) findViewById(R.id.get);
        getCodeButton.setOnClickListener(this);

        okButton = (TextView) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.title_tv_title);
        titleLeftText = (TextView) findViewById(R.id.title_tv_left);
        backIcon = (ImageView) findViewById(R.id.title_iv_left);

        titleLeftText.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        copyButton = (Button) findViewById(R.id.more_copy_string);
        copyButton.setOnClickListener(this);

        licenseText = (TextView) findViewById(R.id.license_string);
        licenseText.setOnClickListener(this);
    }

    /**
     * Returns false if the clipboard call throws, and then no confirmation is shown; the caller
     * ignores the result.
     */
    private boolean copyToClipboard(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);

            String message = getString(R.string.more_secret_copy_message);
            ActivityUtils.showConfirmDialog(getSupportFragmentManager(), message);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private String generateLicense() {
        // The number is read from the input at confirmation time, not from the value saved when
        // the code was sent.
        String string = phoneInput.getText().toString().trim();
        return CodeGenerator.generateCode(string, verificationCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_ok:
                // A blank entry is rejected before the comparison, and comparing against a
                // still-null verificationCode gives false, so both cases clear the field and show
                // the error.
                if (!StringUtils.isNullOrEmpty(codeInput.getText().toString()) && codeInput.getText().toString().equals(verificationCode)) {
                    licenseText.setText(generateLicense());
                } else {
                    codeInput.setText("");
                    codeInput.requestFocus();
                    errorText.setText(R.string.register_verification_code_error);
                }
                break;
            case R.id.get:
                String str = phoneInput.getText().toString();
                // Accepts 5 to 20 characters of untrimmed input, so 11 digits pass and 4 fail; the
                // content itself is not checked here.
                if (StringUtils.isNullOrEmpty(str) || str.length() < 5 || str.length() > 20) {
                    String message = getString(R.string.message_phone_number_error);
                    ActivityUtils.showShortToast(this, message);
                    return;
                }

                // Code generation, the preference writes and the SMS call run on a plain thread so
                // the network request stays off the main thread; any exception is dropped, so a
                // failed send shows the user nothing.
                Thread regThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SmsApiClient smsApiClient = new SmsApiClient();
                            verificationCode = StringUtils.randomDigits();

                            // Stores the pending number and code under "TempPhoneNumber" and
                            // "TempVerificationCode"; apply writes them asynchronously.
                            SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("TempPhoneNumber", phoneInput.getText().toString().trim());
                            editor.putString("TempVerificationCode", verificationCode);
                            editor.apply();

                            smsApiClient.sendVerificationCode(phoneInput.getText().toString().trim(), verificationCode, 3);
                        } catch (Exception e) {
                        }
                    }
                });
                regThread.start();


                // The timer starts at once, without waiting for the send, so the button locks even
                // when the send fails.
                countDownTimer.start();
                codeInput.requestFocus();
                break;
            case R.id.more_copy_string:
                copyToClipboard(licenseText.getText().toString().trim());
                break;
            case R.id.title_tv_left:
            case R.id.title_iv_left:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pc_license);
        init();
        setupTitle();
        // 60 000 ms in total, with a tick every 1 000 ms.
        countDownTimer = new VerificationCountDownTimer(60 * 1000, 1000);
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

    private void setupTitle() {
        titleText.setText(getString(R.string.more_secret_key));

        Map bundle = (Map) getIntent().getSerializableExtra("map");

        titleLeftText.setVisibility(View.VISIBLE);
        titleLeftText.setText(bundle.get("BackTitle").toString());
        backIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Drives the get button's cooldown: onTick shows the whole seconds left, so 45 300 ms left
     * displays "45S", and onFinish restores the label and makes the button clickable again.
     */
    class VerificationCountDownTimer extends CountDownTimer {

        public VerificationCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setTextColor(Color.parseColor("#8d9dfd"));
            getCodeButton.setText(R.string.register_get_verification_code);
            getCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setTextColor(Color.parseColor("#d3d3d3"));
            getCodeButton.setClickable(false);
            getCodeButton.setText(
                    millisUntilFinished / 1000 + "S");
        }

    }
}
