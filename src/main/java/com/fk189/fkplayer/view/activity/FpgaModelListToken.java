/*
 * Captures the generic type List of FpgaModel for Gson conversion.
 */
package com.fk189.fkplayer.view.activity;

import com.fk189.fkplayer.model.FpgaModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class FpgaModelListToken extends TypeToken<List<FpgaModel>> {
}
