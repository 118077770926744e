/*
 * Base for text-based controls. After the base export, it adds the control's font to the export
 * file list and falls back to font ID 100001 in the model when the font can't be copied. The class
 * is abstract, so createModel is left to subclasses.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;

import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.ConvertException;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.TextObject;
import com.fk189.fkplayer.model.EffectModel;
import app.net.Logger;

import java.util.HashMap;

public abstract class EffectData extends ObjectData {

    TextObject effect;

    public EffectData(TextObject effect, Context context) {
        super(effect, context);

        this.effect = effect;
    }

    @Override
    public boolean exportJson(String rootPath, String tempPath, HashMap fileList, boolean notConvert, HashMap map, CardInfo cardInfo) throws CommuCancelException, ConvertException {
        try {
            super.exportJson(rootPath, tempPath, fileList, notConvert, map, cardInfo);

            EffectModel model = (EffectModel) getModel();

            // On fallback only the model copy changes; no setter is called on the TextObject.
            if (!copyFont(effect.getFont(), fileList)) {
                model.setFontID("100001");
            }

            return true;
        }
        catch (CommuCancelException e) {
            Logger.logInfo("CCCCCCCCCCCCCC EffectData.ExportJson cancel");
            throw e;
        }
        catch (Exception e) {
            throw new ConvertException();
        }
    }
}
