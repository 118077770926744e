/*
 * Provides the text-area model for an EffectData-based export as a Gson deep copy of the text
 * model; everything else is inherited.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;

import com.fk189.fkplayer.control.TextArea;
import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.TextModel;
import com.google.gson.Gson;

public class TextConverter extends EffectData {
    private TextArea text;

    public TextConverter(TextArea text, Context context)
    {
        super(text, context);
        this.text = text;
    }

    @Override
    public FkObjectModel createModel() {
        TextModel model = null;
        try {
            Gson gson = new Gson();
            TextModel source = text.getTextModel();
            model = gson.fromJson(gson.toJson(source, TextModel.class), TextModel.class);
        } catch (Exception e) {}
        return model;
    }

}
