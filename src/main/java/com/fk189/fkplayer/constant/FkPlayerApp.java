/*
 * Application object that keeps the font list read from the database and a cache of Typeface
 * objects keyed by font ID. getFont reads the list and seeds the cache, and
 * getCurrentFontModelList calls it whenever the list is empty, then hands out only the downloaded
 * fonts. getTypeface resolves a font through the cache and falls back to loading the font file
 * under the app's files directory. modifyDownLoad updates download flags and blanks cached entries
 * so they are resolved again. On each configuration change the stored app language is applied
 * again.
 */
package com.fk189.fkplayer.constant;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.fk189.fkplayer.model.FontModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database.DatabaseManager;
import app.database.FontDao;
import app.net.Logger;
import app.util.LocaleManager;

public class FkPlayerApp extends MultiDexApplication {

    /**
     * Starts empty rather than null, so the first getCurrentFontModelList call finds it empty and
     * loads from the database; getFont replaces it as a whole.
     */
    private List<FontModel> _FontModelList = new ArrayList<>();
    /**
     * Typeface cache keyed by font ID; a key may map to null, which getTypeface treats as not yet
     * loaded.
     */
    private Map<String, Typeface> _TypefaceMap;

    public FkPlayerApp() {
        this._TypefaceMap = new HashMap();
    }

    /**
     * The database is opened only for this read and is always closed afterwards. If the query
     * throws, the error is logged and an empty list is returned.
     */
    private List<FontModel> getFontList() {
        DatabaseManager _databaseManager = null;
                // Local list that shadows the field; getFont is what stores the result in the
                // field.
                List<FontModel> _FontModelList = null;
                try {
                    _databaseManager = DatabaseManager.getInstance();
                    _databaseManager.open(FkPlayerApp.this);
                    FontDao _fontDao = new FontDao(_databaseManager.getDatabase());
                    _FontModelList = _fontDao.listAll();
                } catch (Exception e) {
                    _FontModelList = new ArrayList<>();
                    Logger.logDebug(Log.getStackTraceString(e));
                } finally {
                    if (_databaseManager != null) {
                        _databaseManager.close();
                    }
                }
                return _FontModelList;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Looks up the index of the locale LocaleManager currently holds and sets that language
        // again, so the app's stored locale is re-applied after each configuration change.
        LocaleManager.getInstance().setLanguage(this, LocaleManager.getInstance().languageIndexOf(LocaleManager.getInstance().getLocale()));
    }

    public List<FontModel> getCurrentFontModelList() {
        List<FontModel> _FontModelListTemps = new ArrayList<>();
        // The list is also reloaded when it is empty, so after a failed read (which yields an
        // empty list) each call retries the database.
        if (_FontModelList == null || (_FontModelList != null && _FontModelList.size() == 0)) {
            Logger.logInfo("----又重新取得字体了！-----");
            getFont();
        }
        // Returns a new list holding only entries whose download flag is set; the cached list
        // itself stays unfiltered.
        for (FontModel item : _FontModelList) {
            if (item.getDownLoad()) {
                _FontModelListTemps.add(item);
            }
        }
        return _FontModelListTemps;
    }

    public void getFont() {
        _FontModelList = getFontList();

        // Seeds the cache: five fixed IDs map to the platform's built-in typefaces and every other
        // ID maps to null, so getTypeface later loads those from file. Entries left from an
        // earlier load whose IDs are no longer listed stay in the map.
        for (int _indexInt = 0; _indexInt < _FontModelList.size(); _indexInt++) {
            FontModel fontModel = _FontModelList.get(_indexInt);
            switch (fontModel.getFontID()) {
                case "100001":
                    setTypeface(fontModel.getFontID(), Typeface.DEFAULT);
                    break;
                case "100002":
                    setTypeface(fontModel.getFontID(), Typeface.DEFAULT_BOLD);
                    break;
                case "100003":
                    setTypeface(fontModel.getFontID(), Typeface.SANS_SERIF);
                    break;
                case "100004":
                    setTypeface(fontModel.getFontID(), Typeface.SERIF);
                    break;
                case "100005":
                    setTypeface(fontModel.getFontID(), Typeface.MONOSPACE);
                    break;
                default:
                    setTypeface(fontModel.getFontID(), null);
                    break;
            }
        }
    }

    public void setTypeface(String fontModelID, Typeface typeface) {
        _TypefaceMap.put(fontModelID, typeface);
    }

    public Typeface getTypeface(Context context, FontModel fontModels) {
        Typeface typeface = Typeface.DEFAULT;
        try {
            // A null fontModels throws here and the exception is swallowed, which leaves
            // Typeface.DEFAULT and skips the file fallback below.
            typeface = _TypefaceMap.get(fontModels.getFontID());

        } catch (Exception e) {

        }
        // Null means either no entry for the ID or a null placeholder from getFont or
        // modifyDownLoad. The font path is then resolved under the files directory, e.g.
        // fonts/a.ttf becomes <filesDir>/fonts/a.ttf. A loaded typeface is cached, so later calls
        // skip the file read.
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
            if (context != null && fontModels != null) {
                if (fontModels.getFontPath() != null && !fontModels.getFontPath().isEmpty()) {
                    File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + fontModels.getFontPath());
                    if (file.exists()) {
                        typeface = Typeface.createFromFile(context.getFilesDir().getAbsolutePath() + File.separator + fontModels.getFontPath());
                        _TypefaceMap.put(fontModels.getFontID(), typeface);
                    }
                }
            }
        }
        return typeface;
    }

    public void modifyDownLoad(FontModel fontModel) {
        for (FontModel item : _FontModelList) {
            // Every entry with a matching ID is updated, not just the first one found.
            if (item.getFontID().equals(fontModel.getFontID())) {
                item.setDownLoad(fontModel.getDownLoad());
                // Replaces a cached typeface with a null placeholder so the next getTypeface call
                // resolves it from the font file again; keys that are absent or already null are
                // left alone.
                if (_TypefaceMap != null && !_TypefaceMap.isEmpty() && _TypefaceMap.get(item.getFontID()) != null) {
                    _TypefaceMap.put(item.getFontID(), null);
                }
            }
        }
    }
}
