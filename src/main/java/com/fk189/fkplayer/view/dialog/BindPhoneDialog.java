/*
 * Dialog where the user enters a phone number and requests a verification code. Tapping the
 * get-code button checks the number's length. A background thread then generates a random code,
 * stores the phone and code in the "data" shared preferences and sends the code through
 * SmsApiClient, while a 60-second countdown on the button blocks repeated requests. A
 * ViewConvertListener supplied by the caller binds the OK button; without one, OK just dismisses.
 */
package com.fk189.fkplayer.view.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.fk189.fkplayer.R;

import app.net.SmsApiClient;
import app.util.ActivityUtils;
import app.util.StringUtils;

public class BindPhoneDialog extends BaseDialog {

    private ViewConvertListener listener;
    private String title;
    private int width;
    private TextView codeView;
    private String code;
    private CodeCountDownTimer timer;
    private boolean titleUpdating = false;
    /**
     * Each tick updates the get-code button with the whole seconds left, e.g. 42500 ms shows
     * "42S", and keeps it unclickable; on finish the button gets its original label back and
     * becomes clickable again.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            codeView.setTextColor(Color.parseColor("#8d9dfd"));
            codeView.setText(R.string.register_get_verification_code);
            codeView.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            codeView.setTextColor(Color.parseColor("#d3d3d3"));
            codeView.setClickable(false);
            codeView.setText(millisUntilFinished / 1000 + "S");
        }
    }

    /**
     * The title travels in the arguments bundle so it survives recreation; onCreate reads it back.
     */
    public static BindPhoneDialog newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        BindPhoneDialog dialog = new BindPhoneDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public BindPhoneDialog setListener(ViewConvertListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void convertView(ViewFinder holder, final BaseDialog dialog) {
        titleUpdating = true;
        holder.setTextView(R.id.title, title);
        titleUpdating = false;
        // A listener takes over binding of the views, including OK; only when there is none does
        // OK get a plain dismiss handler.
        if (listener != null) {
            listener.convert(holder, dialog);
        }
        else{
            holder.setClickListener(R.id.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        holder.setClickListener(R.id.get, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Kept so the countdown timer updates the button that was tapped.
                    codeView = (TextView) v;
                    final String phone = holder.getText2(R.id.phone_edit).trim();
                    // The trimmed number must be 5 to 20 characters long.
                    if (StringUtils.isNullOrEmpty(phone) || phone.length() < 5 || phone.length() > 20) {
                        ActivityUtils.showShortToast(BindPhoneDialog.this.getActivity(), BindPhoneDialog.this.getString(R.string.message_phone_number_error));
                    } else {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    SmsApiClient client = new SmsApiClient();
                                    // The phone and code are written to preferences before the
                                    // send call, so they are stored even if the send then throws.
                                    code = StringUtils.randomDigits();
                                    SharedPreferences sp = getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("TempPhoneNumber", phone.trim());
                                    editor.putString("TempVerificationCode", code);
                                    editor.apply();
                                    client.sendVerificationCode(phone.trim(), code, 3);
                                } catch (Exception e) {
                                }
                            }
                        });
                        thread.start();
                        // Started on the UI thread right away, without waiting for the result of
                        // the send.
                        timer.start();
                    }
                }
            });
            holder.setClickListener(R.id.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
    }

    @Override
    public int getLayoutId() {
        return R.layout.bind_phone_dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The listener goes through the saved bundle, so a recreated dialog keeps its binding.
            listener = savedInstanceState.getParcelable("listener");
        }
        setMargin(30);
        setOutCancel(false);
        Bundle arguments = getArguments();
        // Without arguments, the title stays null and no timer is created.
        if (arguments == null) {
            return;
        }
        title = arguments.getString("title");
        width = arguments.getInt("width");
        // 60 seconds, in 1-second ticks.
        timer = new CodeCountDownTimer( 60*1000,1000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped together with the view, so the dialog no longer references the caller's
        // listener.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listener", listener);
    }
}
