/*
 * Supplies the subtitle-specific model for an EffectData-based export. createModel returns a Gson
 * deep copy of the subtitle's model, and the export steps themselves are inherited.
 */
package com.fk189.fkplayer.communication.convertdata;

import android.content.Context;

import com.fk189.fkplayer.control.SubtitleEffect;
import com.fk189.fkplayer.model.FkObjectModel;
import com.fk189.fkplayer.model.SubtitleModel;
import com.google.gson.Gson;

public class SubtitleConverter extends EffectData {
    private SubtitleEffect subtitle;

    public SubtitleConverter(SubtitleEffect subtitle, Context context)
    {
        super(subtitle, context);
        this.subtitle = subtitle;
    }

    @Override
    public FkObjectModel createModel() {
        SubtitleModel model = null;
        try {
            Gson gson = new Gson();
            SubtitleModel source = subtitle.getSubtitleModel();
            model = gson.fromJson(gson.toJson(source, SubtitleModel.class), SubtitleModel.class);
        } catch (Exception e) {
        }
        return model;
    }
}
