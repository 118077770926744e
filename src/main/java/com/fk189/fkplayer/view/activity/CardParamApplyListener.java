/*
 * Attaches the card-parameter confirm dialog's OK button to a click handler. The handler is built
 * from the owning receive-card activity, the parameter set to apply and the dialog the framework
 * passes to convert.
 */
package com.fk189.fkplayer.view.activity;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.dataobj.CardDeviceParamAllAX;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;

class CardParamApplyListener extends ViewConvertListener {

    final DeviceParameterReceiveCardActivity activity;
    final CardDeviceParamAllAX param;

    CardParamApplyListener(DeviceParameterReceiveCardActivity parent, CardDeviceParamAllAX param) {
        this.activity = parent;
        this.param = param;
    }

    @Override
    public void convert(ViewFinder holder, BaseDialog dialog) {
        // The handler reads activity and param through this listener, so both are fixed when it is
        // created.
        holder.setClickListener(R.id.ok, new CardParamApplyClickListener(this, dialog));
    }
}
