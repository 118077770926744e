package app.net;

import android.util.Log;

/**
 * Stand-in for the SMS provider (a sign-in service this machine can't reach; the app's callers
 * name no provider). It delivers the message it is given by writing it to the log (tag SMS), the
 * phone number and the text: the log is this machine's inbox.
 * The registration check is untouched: the code still has to be typed back.
 */
public class SmsApiClient {
    public void sendVerificationCode(String phone, String code, int type) {
        Log.i("SMS", "to " + phone + ": verification code " + code + " (type " + type + ")");
    }
}
