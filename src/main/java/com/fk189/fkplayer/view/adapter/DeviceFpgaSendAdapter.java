/*
 * Builds list rows for a device sending screen from the one Device handed to the constructor,
 * while the list's size sets how many rows appear. Each row view is inflated once, and its child
 * views are cached in a holder kept in the view tag. When the device has no stored name, getView
 * derives one from the card looked up by card ID and writes it back to the database, so later
 * binds use the stored name. Tapping the name opens either an unknown-device message or a device
 * info dialog. The row background follows setUseDeviceBackground.
 */
package com.fk189.fkplayer.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.CardModel;
import com.fk189.fkplayer.view.dialog.DeviceInfoDialog;

import java.util.List;

import app.util.ActivityUtils;
import app.util.StringUtils;

public class DeviceFpgaSendAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Raw list: its size sets the row count, getItem returns entries by position, and getView
     * casts each entry to CardModel, so every entry must be one.
     */
    private List items;
    /**
     * True, the default, gives each row the device drawable background; false gives it the plain
     * background colour.
     */
    private boolean useDeviceBackground = true;
    /**
     * Source of every value shown in a row; the same device is bound at every position.
     */
    private Device device;

    public DeviceFpgaSendAdapter(Context context, List items, Device device) {
        this.context = context;
        this.items = items;
        this.device = device;

        initInflater();
    }

    //初始化布局样式
    void initInflater() {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only read inside getView, and this setter doesn't call notifyDataSetChanged, so set it
     * before the list draws or refresh the list afterwards for rows already shown to change.
     */
    public void setUseDeviceBackground(boolean use) {
        this.useDeviceBackground = use;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //将item的view对象化
        DeviceSendItemHolder itemHolder;
        if (convertView == null) {
            // Inflated without a parent, so the row takes no layout params from the ListView at
            // inflation time.
            convertView = inflater.inflate(R.layout.device_firmware_fpga_send_item, null);

            // Child views are looked up once per newly inflated row and stored in the tag, so
            // recycled rows skip findViewById on every bind.
            itemHolder = new DeviceSendItemHolder();

            //拉到item里的所有控件
            itemHolder.cardItemLayout = (LinearLayout)convertView.findViewById(R.id.card_item);
            itemHolder.deviceNameText = (TextView)convertView.findViewById(R.id.device_item_device_name);

            itemHolder.deviceIpText = (TextView)convertView.findViewById(R.id.device_item_device_ip);
            itemHolder.wifiConnectModeText = (TextView)convertView.findViewById(R.id.device_item_device_wifi_connect_mode);

            itemHolder.onlineIcon = (ImageView)convertView.findViewById(R.id.device_item_online);
            itemHolder.parameterText = (TextView)convertView.findViewById(R.id.device_item_parameter);
            itemHolder.wifiText = (TextView)convertView.findViewById(R.id.device_wifi);
            itemHolder.firmwareText = (TextView)convertView.findViewById(R.id.device_firmware);
            itemHolder.editText = (TextView)convertView.findViewById(R.id.device_edit);

            itemHolder.sizeText = (TextView)convertView.findViewById(R.id.device_item_device_size);
            itemHolder.typeText = (TextView)convertView.findViewById(R.id.device_item_device_type);

            itemHolder.selectedBox = (CheckBox)convertView.findViewById(R.id.device_item_selected);

            convertView.setTag(itemHolder);
        }
        else {
            // Recycled views only ever come from the branch above, so their tag always holds a
            // DeviceSendItemHolder.
            itemHolder = (DeviceSendItemHolder)convertView.getTag();
        }

        //控件绑定数据
        final CardModel model = (CardModel) items.get(position);

        Device dd = this.device;

        String deviceName = dd.getDeviceModel().getDeviceName();
        // Whether getCard() returns null decides both the fallback name here and which dialog the
        // name click opens below.
        final CardInfo cardInfo = new CardInfo(this.context, dd.getDeviceModel().getCardID());
        if (StringUtils.isNullOrEmpty(deviceName)) {
            if (cardInfo.getCard() == null) {
                deviceName = this.context.getString(R.string.settings_search_unknown_text);
            } else {
                // The name is card name, underscore, then the last eight characters of the device
                // ID; e.g. card "X" and ID "0011AABB2233" gives length 12, substring(4, 12) =
                // "AABB2233", so "X_AABB2233". The ID must be at least eight characters or
                // substring throws.
                int did = dd.getDeviceModel().getDeviceID().length();
                deviceName = cardInfo.getCard().getCardName() + "_" + dd.getDeviceModel().getDeviceID().substring(did - 8, did);
                // Saved so the next bind finds a non-empty name and skips this whole branch.
                dd.getDeviceModel().setDeviceName(deviceName);
                dd.saveDeviceToDatabase();
            }
        }
        itemHolder.deviceNameText.setText(deviceName);

        //设备名称点击
        itemHolder.deviceNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardInfo.getCard() == null) {
                    // The context is cast to FragmentActivity, so the adapter must be built with
                    // one for either dialog to open.
                    ActivityUtils.showConfirmDialog(
                            ((FragmentActivity) DeviceFpgaSendAdapter.this.context).getSupportFragmentManager(),
                            DeviceFpgaSendAdapter.this.context.getString(R.string.message_device_unknown)
                    );
                } else
                {
                    // Reads the device model at click time, so a name derived and saved above is
                    // the one passed to the dialog.
                    DeviceInfoDialog dialog = DeviceInfoDialog.newInstance(
                            DeviceFpgaSendAdapter.this.device.getDeviceModel().getCardID(),
                            DeviceFpgaSendAdapter.this.device.getDeviceModel().getDeviceID(),
                            DeviceFpgaSendAdapter.this.device.getDeviceModel().getDeviceName(),
                            DeviceFpgaSendAdapter.this.device.getDeviceModel().getDeviceAddr(),
                            DeviceFpgaSendAdapter.this.device.getDeviceModel().getCreateDate()
                    );

                    dialog.setShowPosition(0).showDialog(((FragmentActivity) DeviceFpgaSendAdapter.this.context).getSupportFragmentManager());
                }

            }
        });

        String wifiCardIp = dd.getDeviceModel().getWiFiFixedCardIP();
        // String concatenation turns a null IP into the text "IP:null".
        itemHolder.deviceIpText.setText("IP:" + wifiCardIp);

        itemHolder.sizeText.setText(dd.getUiSizeText());
        // Any type other than 0 or 2 falls through to the carrier label.
        if(dd.getDeviceModel().getCurrentType()==0)
        {
            itemHolder.typeText.setText(this.context.getString(R.string.device_type_single));      //0单屏
        }
        else if(dd.getDeviceModel().getCurrentType()==2)
        {
            itemHolder.typeText.setText(this.context.getString(R.string.device_type_receive));    //2子屏
        }
        else
        {
            itemHolder.typeText.setText(this.context.getString(R.string.device_type_carrier));    //载卡
        }

        // True shows connect mode 1 and false shows mode 2, each after the mode label and a colon.
        boolean selectMode=dd.getDeviceModel().getWiFiSelectMode();
        if(selectMode==true)
        {
            itemHolder.wifiConnectModeText.setText(context.getString(R.string.settings_wifi_connect_mode)+":"+context.getString(R.string.settings_wifi_connect_mode1));
        }
        else if(selectMode==false)
        {
            itemHolder.wifiConnectModeText.setText(context.getString(R.string.settings_wifi_connect_mode)+":"+context.getString(R.string.settings_wifi_connect_mode2));
        }

        // One branch runs on every bind, so a recycled row always takes the flag's current value.
        if (this.useDeviceBackground) {
            convertView.setBackground(this.context.getDrawable(R.drawable.background_device));
        }
        else {
            convertView.setBackgroundColor(ContextCompat.getColor(this.context.getApplicationContext(), R.color.background_color));
        }

        return convertView;
    }

    private class DeviceSendItemHolder {
        LinearLayout cardItemLayout;

        TextView deviceNameText;
        TextView deviceIpText;
        TextView wifiConnectModeText;
        ImageView onlineIcon;
        TextView parameterText;
        TextView wifiText;
        TextView firmwareText;
        TextView editText;

        TextView sizeText;
        TextView typeText;

        CheckBox selectedBox;
    }
}
