package com.fk189.fkplayer.view.activity;

import com.fk189.fkplayer.model.FpgaModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Keeps the List<FpgaModel> element type for Gson despite erasure.
 */
class FpgaModelListToken extends TypeToken<List<FpgaModel>> {
}
