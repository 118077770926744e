/*
 * Exports a web-page control using only the base export: folder creation, the Gson model copy and
 * any text-effect content. No page-specific files are added here.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;

import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.WebPageObject;
import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.HtmlModel;
import com.google.gson.Gson;
import app.net.Logger;

import java.util.HashMap;

public class HtmlData extends ObjectData {

    private WebPageObject html;

    public HtmlData(WebPageObject html, Context context) {
        super(html, context);

        this.html = html;
    }

    @Override
    public boolean exportJson(String rootPath, String tempPath, HashMap fileList, boolean notConvert, HashMap map, CardInfo cardInfo) throws CommuCancelException, ConvertException {
        try {
            // The return value of the base call is ignored; the base export either returns true or
            // throws.
            super.exportJson(rootPath, tempPath, fileList, notConvert, map, cardInfo);

            return true;
        }
        catch (CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC HtmlData.ExportJson cancel");
            throw e;
        }
        catch (Exception e) {
            throw new ConvertException();
        }
    }

    @Override
    public FkObjectModel createModel() {
        FkObjectModel result = null;
        try {
            Gson gson = new Gson();
            // getModel5 supplies the source model. The Gson round trip gives an HtmlModel separate
            // from the control, or null if it fails, which then makes exportJson raise
            // ConvertException.
            String jsonString = gson.toJson(html.getModel5(), HtmlModel.class);
            result = gson.fromJson(jsonString, HtmlModel.class);
        }
        catch (Exception e) {}

        return result;
    }

}
