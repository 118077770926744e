package app.net;

/**
 * Stand-in for the SMS provider (a sign-in service this machine can't reach; the app's callers
 * name no provider). It sends nothing: it keeps the last message it was asked to send and logs it.
 * The registration check is untouched: the code still has to be typed back.
 */
public class SmsApiClient {
    private static String lastPhone;
    private static String lastCode;

    public void sendVerificationCode(String phone, String code, int type) {
        lastPhone = phone;
        lastCode = code;
        Logger.logInfo("SMS stand-in: code for " + phone + " (type " + type + ") not sent");
    }

    public static String getLastPhone() {
        return lastPhone;
    }

    public static String getLastCode() {
        return lastCode;
    }
}
