/*
 * Shows a connection setting in a ReceiveTable view. newInstance hands the ConnectSettingModel and
 * display mode straight to fields instead of using arguments. convertView loads them into the
 * table at scale 1.0 with a long-screen value of 0, and OK closes the dialog. Those fields are not
 * saved, so a dialog rebuilt by the system from saved state finds settings null and closes itself;
 * onCreate marks that case through the restored flag.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;
import android.view.View;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.ConnectModel;
import com.fk189.fkplayer.model.ConnectSettingModel;
import com.fk189.fkplayer.view.user.ReceiveTable.ReceiveTable;

public class ConnectionShowDialog extends BaseDialog {

    /**
     * The fields are set directly, so they exist only in this instance; a fragment recreated by
     * the system starts with the field defaults.
     */
    public static ConnectionShowDialog newInstance(ConnectSettingModel settings,int displayMode) {
        ConnectionShowDialog fragment = new ConnectionShowDialog();
        fragment.settings = settings;
        fragment.displayMode = displayMode;
        return fragment;
    }

    @Override
    public void convertView(ViewFinder viewFinder, BaseDialog dialog) {
        // restored is true only when onCreate received saved state, so a first show with null
        // settings still goes on to load the table.
        if (restored && settings == null) {
            // Settings live only in fields and are gone after the system recreates the dialog.
            dialog.dismiss();
            return;
        }
        receiveTable = (ReceiveTable) viewFinder.findView(R.id.receive_table);
        receiveTable.loadSetting(settings,displayMode);
        receiveTable.setLongScreen(0);
        receiveTable.setScale(1.0f);

        viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_parameter_connection_show_dialog;
    }

    private ConnectSettingModel settings;
    private ViewConvertListener listener;
    private ReceiveTable receiveTable;
    private boolean restored = false;
    public int displayMode = 1;
    public ConnectModel connectModel = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            // Marks this instance as rebuilt from saved state, which is the case convertView
            // checks for before using settings.
            restored = true;
            listener = savedInstanceState.getParcelable("listener");
        }
        setMargin(30);
        setOutCancel(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the listener once the views are destroyed.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listener", listener);
    }

    public ConnectionShowDialog setListener(ViewConvertListener listener) {
        this.listener = listener;
        return this;
    }
}
