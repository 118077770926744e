/*
 * Attaches the parameter-import dialog's OK button to a click handler. The handler is built from
 * this listener, which carries the receive-card activity and the imported parameter model, and
 * from the dialog passed to convert.
 */
package com.fk189.fkplayer.view.activity;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.DeviceParamModel;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;

class DeviceParamImportListener extends ViewConvertListener {

    final DeviceParameterReceiveCardActivity activity;
    final DeviceParamModel model;

    DeviceParamImportListener(DeviceParameterReceiveCardActivity parent, DeviceParamModel model) {
        this.activity = parent;
        this.model = model;
    }

    @Override
    public void convert(ViewFinder holder, BaseDialog dialog) {
        holder.setClickListener(R.id.ok, new DeviceParamImportClickListener(this, dialog));
    }
}
