/*
 * Holds the app-wide language choice as an index plus the Locale it maps to, and builds Contexts
 * configured with that Locale. setLanguage runs applyLanguage to turn an index into currentLocale,
 * with index 0 meaning the stored system locale. wrapContext then produces a Context localized to
 * currentLocale, and languageIndexOf maps a Locale back to an index. All of this state lives in
 * one lazily created instance.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleManager {
    private int languageIndex = 0;

    /**
     * Both locales start as simplified Chinese; setSystemLocale alone does not change
     * currentLocale until index 0 is applied again.
     */
    private Locale systemLocale = Locale.SIMPLIFIED_CHINESE;
    private Locale currentLocale = systemLocale;

    private boolean autoLanguage = false;
    private static LocaleManager instance;

    public static LocaleManager getInstance() {
        if(instance == null) {
            instance = new LocaleManager();
        }
        return instance;
    }

    public static boolean isSimCardInChina(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm.getSimCountryIso();

        // A missing or empty SIM country code counts as China, so a device without a SIM returns
        // true; otherwise "cn" in any letter case matches.
        if(TextUtils.isEmpty(country) || country.equals("")) {
            return true;
        }
        else {
            country = country.toUpperCase(Locale.US);
            return country.contains("CN");
        }
    }

    private void setLocale(Locale locale) {
        currentLocale = locale;
    }

    // 得到本地化的Context
    private Context createLocaleContext(Context context) {
        Configuration configuration = context.getResources().getConfiguration();

        // Both setLocale and setLocales are applied so single-locale and list-based resource
        // lookups see the same Locale.
        configuration.setLocale(getLocale());

        Locale locales[] = new Locale[]{getLocale()};
        LocaleList localeList = new LocaleList(locales);
        configuration.setLocales(localeList);

        context = context.createConfigurationContext(configuration);
        return context;
    }

    // 得到系统设置的Locale
    public Locale getSystemLocale() {
        return systemLocale;
    }

    // 得到当前Locale
    public Locale getLocale() {
        return currentLocale;
    }

    // 设置当前语言Index
    public void setLanguageIndex(int index) {
        languageIndex = index;
    }

    // 得到当前语言的Index
    public int getLanguageIndex() {
        return languageIndex;
    }

    // 设置系统语言
    public void setSystemLocale(Locale locale) {
        systemLocale = locale;
    }

    // 根据Index设置当前语言
    private void applyLanguage(int index) {
        setLanguageIndex(index);
        // The same index table is used by languageIndexOf, e.g. 3 is English and 11 is German; an
        // index outside 0..13 is still stored in languageIndex but selects simplified Chinese.
        switch (index) {
            case 0:
                setLocale(getSystemLocale());
                break;
            case 1:
                setLocale(Locale.SIMPLIFIED_CHINESE);
                break;
            case 2:
                setLocale(Locale.TRADITIONAL_CHINESE);
                break;
            case 3:
                setLocale(Locale.ENGLISH);
                break;
            case 4:
                setLocale(Locale.JAPANESE);
                break;
            case 5:
                setLocale(new Locale("ru"));
                break;
            case 6:
                setLocale(Locale.FRENCH);
                break;
            case 7:
                setLocale(new Locale("pt"));    // 葡萄牙语
                break;
            case 8:
                setLocale(new Locale("an"));
                break;
            case 9:
                setLocale(new Locale("ar"));    // 阿拉伯语
                break;
            case 10:
                setLocale(Locale.KOREAN);
                break;
            case 11:
                setLocale(Locale.GERMANY);
                break;
            case 12:
                setLocale(new Locale("th"));    // 泰文
                break;
            case 13:
                setLocale(new Locale("vi"));    // 越南文
                break;
            default:
                setLocale(Locale.SIMPLIFIED_CHINESE);
                break;
        }
    }

    // 返回本地化的Context
    public Context wrapContext(Context base) {
        return createLocaleContext(base);
    }

    // 修改语言
    public void setLanguage(Context context, int index) {
        // Updates languageIndex and currentLocale first, so getLocale below already returns the
        // new choice.
        applyLanguage(index);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        resources.getDisplayMetrics();
        configuration.setLocale(getLocale());
        context.createConfigurationContext(configuration);
    }

    // 判断当前Locale是否受支持
    public boolean isSupportedLanguage() {
        // Only English, Chinese, Korean and Japanese count, although applyLanguage can select
        // others such as French.
        String language = currentLocale.getLanguage().toLowerCase();
        return  (language.equals("en") || language.equals("zh") || language.equals("ko") || language.equals("ja"));
    }

    // 得到Locale对应的Index
    public int languageIndexOf(Locale locale) {
        // Matching uses only the language code, except for Chinese, where country "cn" gives 1 and
        // any other country, or none, gives 2. Unknown languages give 1 and 0 is never returned,
        // e.g. Locale.TAIWAN gives 2 and Locale.ITALIAN gives 1.
        Locale lc = new Locale(locale.getLanguage(), "","");
        String language = lc.getLanguage().toLowerCase();
        switch (language) {
            case "en":
                return 3;
            case "zh":
                String country = locale.getCountry().toLowerCase();
                if ("cn".equals(country))
                    return 1;
                else
                    return 2;
            case "ja":
                return 4;
            case "fr":
                return 6;
            case "ko":
                return 10;
            case "ru":
                return 5;
            case "pt":
                return 7;
            case "an":
                return 8;
            case "de":
                return 11;
            case "ar":
                return 9;
            case "th":
                return 12;
            case "vi":
                return 13;
            default:
                return 1;
        }
    }

    // 是否已保存语言设置 (files/language.txt)
    public static boolean hasLanguageSetting(Context context) {
        // Only checks that the file exists; its contents are not read here.
        return new java.io.File(context.getFilesDir(), "language.txt").exists();
    }

    /**
     * This class only stores and returns autoLanguage; nothing here acts on it.
     */
    public boolean isAutoLanguage() {
        return autoLanguage;
    }

    public void setAutoLanguage(boolean autoLanguage) {
        this.autoLanguage = autoLanguage;
    }
}
