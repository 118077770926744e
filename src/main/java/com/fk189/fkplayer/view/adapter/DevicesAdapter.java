/*
 * Binds a list of Device objects to list rows, each showing the device's name with its online or
 * offline state, ID, fixed IP, size, type and Wi-Fi connect mode, plus a selection checkbox and
 * action buttons. Callers fill the list through setDevices, or through setDevicesAndSelect, which
 * also sorts the list and marks a device enabled. getSelectedDevice returns the first enabled
 * device. Most row actions first check through CardInfo that the device's card ID resolves to a
 * known card. They then open a dialog or screen and call selectDevice, which enables the clicked
 * device, disables the others and refreshes the list. The context must be a FragmentActivity,
 * since dialogs use its support fragment manager and screens are started from it as an Activity.
 */
package com.fk189.fkplayer.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.view.activity.DeviceFirmwareActivity;
import com.fk189.fkplayer.view.activity.DeviceParameterActivity;
import com.fk189.fkplayer.view.activity.DevicePlayModeActivity;
import com.fk189.fkplayer.view.activity.DeviceSettingsActivity;
import com.fk189.fkplayer.view.activity.DeviceWifiActivity;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.DeviceInfoDialog;
import com.fk189.fkplayer.view.dialog.DeviceInfoEditDialog;
import com.fk189.fkplayer.view.dialog.EditDialog;
import com.fk189.fkplayer.view.dialog.QrCodeDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.ActivityUtils;
import app.util.StringUtils;

public class DevicesAdapter extends BaseAdapter
{
    /**
     * Backing list of Device objects in display order; getDevices returns this same list, and
     * setDevices replaces it with the caller's list by reference rather than a copy.
     */
    private List devices = new ArrayList();

    /**
     * Used to inflate rows, read strings and colors and look up cards, and cast to
     * FragmentActivity or Activity to show dialogs and start screens, so it must be one.
     */
    private Context context;
    /**
     * Starts the parameter and Wi-Fi screens for a result, so this fragment's result handling
     * receives request codes 13 and 14.
     */
    private Fragment fragment;

    private LayoutInflater inflater;

    /**
     * Receives QR data forwarded from the device info dialog; getView installs it on each bind, so
     * it is set before any row can be clicked.
     */
    private QrCallback qrCallback;

    /**
     * The inflater is built here from the context so getView can inflate rows from the first call.
     */
    public DevicesAdapter(Context context, Fragment fragment)
    {
        this.context = context;
        this.fragment = fragment;
        initInflater();
    }

    /**
     * Caches a row's child views in the row's tag so a recycled row is rebound without repeating
     * the findViewById lookups.
     */
    private class RowHolder
    {
        LinearLayout cardItem;
        TextView deviceName;
        TextView deviceId;
        TextView deviceIp;
        TextView wifiConnectMode;
        ImageView onlineIcon;
        TextView parameterButton;
        TextView wifiButton;
        TextView firmwareButton;
        TextView editButton;
        TextView sizeText;
        TextView typeText;
        CheckBox selectedBox;
        ImageView resetModeIcon;
        TextView playModeButton;
    }

    /**
     * Matches by reference identity. If the device is already enabled, nothing changes and other
     * devices keep their state. Otherwise it is enabled and every other device is disabled; for
     * example, with A enabled, clicking B leaves only B enabled. The refresh at the end rebinds
     * the checkboxes to the new flags.
     */
    private void selectDevice(Device device)
    {
        boolean enabled = device.isEnabled();
        boolean showQrCode = !enabled;

        if (enabled)
        {
            for (int j = 0; j < devices.size(); ++j)
            {
                if (devices.get(j) == device)
                {
                    ((Device)devices.get(j)).setEnabled(true);
                }
            }
        }
        else
        {
            for (int j = 0; j < devices.size(); ++j)
            {
                if (devices.get(j) == device)
                {
                    ((Device)devices.get(j)).setEnabled(showQrCode);
                }
                else
                {
                    ((Device)devices.get(j)).setEnabled(enabled);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it reach the adapter but need
     * notifyDataSetChanged to show.
     */
    public List getDevices() { return devices; }

    /**
     * Scans in list order and returns the first enabled device, or null when none is enabled or
     * the list is empty.
     */
    public Device getSelectedDevice()
    {
        Device result = null;
        for (int i = 0; i < devices.size(); ++i)
        {
            if (((Device)devices.get(i)).isEnabled() == true)
            {
                result = ((Device)devices.get(i));
                break;
            }
        }
        return result;
    }

    @Override
    public int getCount()
    {
        return devices.size();
    }

    @Override
    public Object getItem(int position)
    {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Reuses the holder attached to a recycled row, or builds one for a freshly inflated row.
        RowHolder holder = null;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.device_list_item, null);
            holder = new RowHolder();
            holder.cardItem = (LinearLayout)convertView.findViewById(R.id.card_item);
            holder.deviceName = (TextView)convertView.findViewById(R.id.device_item_device_name);
            holder.deviceId = (TextView)convertView.findViewById(R.id.device_item_device_id);
            holder.deviceIp = (TextView)convertView.findViewById(R.id.device_item_device_ip);
            holder.wifiConnectMode = (TextView)convertView.findViewById(R.id.device_item_device_wifi_connect_mode);
            holder.onlineIcon = (ImageView)convertView.findViewById(R.id.device_item_online);
            holder.parameterButton = (TextView)convertView.findViewById(R.id.device_item_parameter);
            holder.wifiButton = (TextView)convertView.findViewById(R.id.device_wifi);
            holder.firmwareButton = (TextView)convertView.findViewById(R.id.device_firmware);
            holder.editButton =  (TextView)convertView.findViewById(R.id.device_edit);
            holder.sizeText = (TextView)convertView.findViewById(R.id.device_item_device_size);
            holder.typeText = (TextView)convertView.findViewById(R.id.device_item_device_type);
            holder.selectedBox = (CheckBox)convertView.findViewById(R.id.device_item_selected);
            holder.resetModeIcon = (ImageView)convertView.findViewById(R.id.device_item_device_reset_mode);
            holder.playModeButton = (TextView)convertView.findViewById(R.id.device_play_mode);
            convertView.setTag(holder);
        }
        else
        {
            holder = (RowHolder)convertView.getTag();
        }

        // The device is captured at bind time for selection and editing, while several listeners
        // read devices.get(position) again when clicked.
        final Device device = (Device)devices.get(position);
        String deviceName = device.getDeviceModel().getDeviceName();

        // A CardInfo whose getCard() is null marks the card ID as unknown; the actions below check
        // this before doing anything else.
        final CardInfo cardInfo = new CardInfo(context, device.getDeviceModel().getCardID());

        // Without a stored name, derive one from the card name and the last 8 characters of the device ID
        if (StringUtils.isNullOrEmpty(deviceName) == true)
        {
            if (cardInfo.getCard() == null)
            {
                // For an unknown card the localized unknown text is used only for display, and
                // nothing is saved.
                deviceName = context.getString(R.string.settings_search_unknown_text);
            }
            else
            {
                // Needs an ID of at least 8 characters, since substring(length - 8, length) throws
                // otherwise. Example: card name N and ID 0123456789ABCDEF give N_89ABCDEF, which
                // is stored in the model and saved so later binds find a name.
                int length = device.getDeviceModel().getDeviceID().length();
                deviceName = new StringBuilder().append(cardInfo.getCard().getCardName()).append("_").append(device.getDeviceModel().getDeviceID().substring(length - 8, length)).toString();
                device.getDeviceModel().setDeviceName(deviceName);
                device.saveDeviceToDatabase();
            }
        }

        String deviceId = device.getDeviceModel().getDeviceID();
        if (StringUtils.isNullOrEmpty(deviceId) == false)
        {
            holder.deviceId.setText(deviceId);
        }

        String caption = null;

        // Online rows get the online icon, a green name and the online suffix; offline rows get
        // the offline icon, a black name and the offline suffix, as in Name(suffix).
        if (device.isConnected() == true)
        {
            holder.onlineIcon.setImageResource(R.drawable.card_online);
            holder.deviceName.setTextColor(ContextCompat.getColor(context, R.color.green));
            caption = new StringBuilder().append(deviceName).append("(").append(context.getString(R.string.settings_search_online_text)).append(")").toString();
        }
        else
        {
            holder.onlineIcon.setImageResource(R.drawable.card_offline);
            holder.deviceName.setTextColor(ContextCompat.getColor(context, R.color.black));
            caption = new StringBuilder().append(deviceName).append("(").append(context.getString(R.string.settings_search_offline_text)).append(")").toString();
        }

        holder.deviceName.setText(caption);

        // Tapping the name with a known card shows the device's details in DeviceInfoDialog and
        // selects the device; the dialog's QR results are passed on to qrCallback.
        holder.deviceName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (cardInfo.getCard() == null)
                {
                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(), context.getString(R.string.message_device_unknown));
                }
                else
                {
                    // Values are read from the current list at the row's position when tapped.
                    DeviceInfoDialog dialog = DeviceInfoDialog.newInstance(((Device)devices.get(position)).getDeviceModel().getCardID(),
                                                                ((Device)devices.get(position)).getDeviceModel().getDeviceID(),
                                                                ((Device)devices.get(position)).getDeviceModel().getDeviceName(),
                                                                ((Device)devices.get(position)).getDeviceModel().getDeviceAddr(),
                                                                ((Device)devices.get(position)).getDeviceModel().getCreateDate());

                    dialog.setShowPosition(0).showDialog(((FragmentActivity)context).getSupportFragmentManager());

                    dialog.setQrListener(new DeviceInfoDialog.QrCodeListener()
                    {
                        @Override
                        public void onResult(String data)
                        {
                            qrCallback.onResult(data);
                        }
                    });

                    selectDevice(device);
                }
            }
        });


        String ip = device.getDeviceModel().getWiFiFixedCardIP();
        // A null IP shows as the text null after the prefix, because StringBuilder appends null
        // that way.
        holder.deviceIp.setText(new StringBuilder().append("IP:").append(ip).toString());

        holder.sizeText.setText(device.getUiSizeText());
        // Type codes: 0 shows the single text, 2 shows the receive text, and any other value shows
        // the carrier text.
        if (device.getDeviceModel().getCurrentType() == 0)
        {
            holder.typeText.setText(context.getString(R.string.device_type_single));
        }
        else if (device.getDeviceModel().getCurrentType() == 2)
        {
            holder.typeText.setText(context.getString(R.string.device_type_receive));
        }
        else
        {
            holder.typeText.setText(context.getString(R.string.device_type_carrier));
        }

        // true picks the first connect mode string and false the second, each after the connect
        // mode label and a colon.
        boolean wifiConnectMode = device.getDeviceModel().getWiFiSelectMode();
        if (wifiConnectMode == true)
        {
            holder.wifiConnectMode.setText(new StringBuilder().append(context.getString(R.string.settings_wifi_connect_mode)).append(":").append(context.getString(R.string.settings_wifi_connect_mode1)).toString());
        }
        else if (wifiConnectMode == false)
        {
            holder.wifiConnectMode.setText(new StringBuilder().append(context.getString(R.string.settings_wifi_connect_mode)).append(":").append(context.getString(R.string.settings_wifi_connect_mode2)).toString());
        }

        // The checkbox mirrors the enabled flag on every bind, so the refresh in selectDevice
        // overrides the toggle a click made; clicking a checked box leaves it checked because the
        // device stays enabled.
        holder.selectedBox.setChecked(device.isEnabled());

        // Unlike the other actions, the checkbox selects the device even when its card is unknown,
        // after showing the message.
        holder.selectedBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (cardInfo.getCard() == null)
                {
                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(), context.getString(R.string.message_device_unknown));
                }

                selectDevice(device);
            }
        });

        // Asks for a password in an EditDialog and selects the device as soon as the dialog is
        // shown, before any password is entered.
        holder.parameterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (cardInfo.getCard() == null)
                {
                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(), context.getString(R.string.message_device_unknown));
                }
                else
                {
                    EditDialog dialog = EditDialog.newInstance(1,
                                        context.getString(R.string.password_title),
                                        context.getString(R.string.password),
                                        context.getString(R.string.password_hint),
                                        true);

                    dialog.setListener(new ViewConvertListener()
                    {
                        @Override
                        public void convert(ViewFinder finder, BaseDialog dialog)
                        {
                            finder.setClickListener(R.id.ok, new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // The entered password decides which parameter screen is opened
                                    String password = finder.getText2(R.id.edit);
                                    // Either of the two short values opens DeviceParameterActivity
                                    // through the fragment for a result under code 13, with the
                                    // device ID in a map extra named map.
                                    if ((password.equals("168") == true) || (password.equals("888") == true))
                                    {
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("DeviceID", ((Device)devices.get(position)).getDeviceModel().getDeviceID());
                                        Intent intent = new Intent(context, DeviceParameterActivity.class);
                                        intent.putExtra("map", map);
                                        fragment.startActivityForResult(intent, 13);
                                    }
                                    else if (password.equals("3331357924680333") == true)
                                    {
                                        // The long value opens the same screen from the activity
                                        // with IsShowInfo set, so no result comes back to the
                                        // fragment.
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        map.put("DeviceID", ((Device)devices.get(position)).getDeviceModel().getDeviceID());
                                        map.put("IsShowInfo", true);
                                        ActivityUtils.startActivityWithSlide((Activity)context, DeviceParameterActivity.class, map);
                                    }
                                    else
                                    {
                                        // Any other input shows the password error message.
                                        ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(), context.getString(R.string.message_password_error));
                                    }

                                    // The dialog closes on every outcome, including a wrong
                                    // password, so another try needs a new tap.
                                    dialog.dismiss();
                                }
                            });

                            finder.setClickListener(R.id.cancel, new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }).setShowPosition(0).showDialog(((FragmentActivity)context).getSupportFragmentManager());

                    selectDevice(device);
                }
            }
        });

        // Opens the Wi-Fi screen through the fragment for a result under code 14, passing the
        // device ID, then selects the device.
        holder.wifiButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (cardInfo.getCard() == null)
                {
                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(), context.getString(R.string.message_device_unknown));
                }
                else
                {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("DeviceID", ((Device)devices.get(position)).getDeviceModel().getDeviceID());
                    Intent intent = new Intent(context, DeviceWifiActivity.class);
                    intent.putExtra("map", map);
                    fragment.startActivityForResult(intent, 14);

                    selectDevice(device);
                }
            }
        });

        // Passes the whole device model, not just its ID, to the firmware screen.
        holder.firmwareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (cardInfo.getCard() == null)
                {
                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(), context.getString(R.string.message_device_unknown));
                }
                else
                {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("DeviceModel", ((Device)devices.get(position)).getDeviceModel());
                    ActivityUtils.startActivityWithSlide((Activity)context, DeviceFirmwareActivity.class, map);

                    selectDevice(device);
                }
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (cardInfo.getCard() == null)
                {
                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(), context.getString(R.string.message_device_unknown));
                }
                else
                {
                    // The edit dialog starts with the device's current name and address.
                    DeviceInfoEditDialog dialog = DeviceInfoEditDialog.newInstance(((Device)devices.get(position)).getDeviceModel().getCardID(),
                                                        ((Device)devices.get(position)).getDeviceModel().getDeviceName(),
                                                        ((Device)devices.get(position)).getDeviceModel().getDeviceAddr());

                    dialog.setListener(new ViewConvertListener()
                    {
                        @Override
                        protected void convert(ViewFinder finder, BaseDialog dialog)
                        {
                            finder.setClickListener(R.id.ok, new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    DeviceInfoEditDialog editDialog = (DeviceInfoEditDialog)dialog;
                                    // Invalid input keeps the dialog open. Valid input is trimmed
                                    // and saved, and the list is refreshed so the new name shows.
                                    if (editDialog.validateInputs(finder.findView(R.id.device_address), finder.findView(R.id.device_name)) == true)
                                    {
                                        device.getDeviceModel().setDeviceName(editDialog.getDeviceName().trim());
                                        device.getDeviceModel().setDeviceAddr(editDialog.getDeviceAddress().trim());
                                        device.saveDeviceToDatabase();

                                        notifyDataSetChanged();
                                        editDialog.dismiss();
                                    }
                                }
                            });

                            finder.setClickListener(R.id.cancel, new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    DeviceInfoEditDialog editDialog = (DeviceInfoEditDialog)dialog;
                                    editDialog.dismiss();
                                }
                            });
                        }
                    }).setShowPosition(0).showDialog(((FragmentActivity)context).getSupportFragmentManager());

                    // Selection happens when the dialog opens, so it holds even if the edit is
                    // cancelled.
                    selectDevice(device);
                }
            }
        });

        // The reset mode icon opens DeviceSettingsActivity with the full device model.
        holder.resetModeIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (cardInfo.getCard() == null)
                {
                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(), context.getString(R.string.message_device_unknown));
                }
                else
                {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("DeviceModel", ((Device)devices.get(position)).getDeviceModel());
                    ActivityUtils.startActivityWithSlide((Activity)context, DeviceSettingsActivity.class, map);
                    selectDevice(device);
                }
            }
        });

        holder.playModeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (cardInfo.getCard() == null)
                {
                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(), context.getString(R.string.message_device_unknown));
                }
                else if (cardInfo.getCard().getDualMode() != 1)
                {
                    // Play mode needs a known card whose getDualMode() is 1; any other value shows
                    // the unsupported message.
                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(), context.getString(R.string.device_play_mode_unsupport));
                }
                else
                {
                    Map<String, Object> map = new HashMap<>();
                    // This screen takes the key DeviceId, spelled differently from the DeviceID
                    // key the other screens use.
                    map.put("DeviceId", ((Device)devices.get(position)).getDeviceModel().getDeviceID());
                    ActivityUtils.startActivityWithSlide((Activity)context, DevicePlayModeActivity.class, map);
                    selectDevice(device);
                }
            }
        });

        // Installs a new callback on every bind, replacing any callback set earlier through
        // setQrCallback; it shows the received data in a QrCodeDialog.
        setQrCallback(new QrCallback()
        {
            @Override
            public void onResult(String data)
            {
                QrCodeDialog dialog = QrCodeDialog.newInstance(data, context);
                dialog.setShowPosition(0).showDialog(((FragmentActivity)context).getSupportFragmentManager());
            }
        });

        return convertView;
    }

    /**
     * Receives the QR data produced from the device info dialog.
     */
    public interface QrCallback
    {
        void onResult(String data);
    }

    void initInflater()
    {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's order and enabled flags unchanged, then refreshes.
     */
    public void setDevices(List deviceList)
    {
        devices = deviceList;
        notifyDataSetChanged();
    }

    // Orders devices as online, then offline, then unknown cards, and marks the selected one
    public void setDevicesAndSelect(List deviceList, String selectDevice)
    {
        // Starts a fresh list, so the caller's list is only read. Online devices go straight in,
        // while offline and unknown ones wait in side lists.
        devices = new ArrayList();

        List devicesUnknown = new ArrayList();
        List devicesOffline = new ArrayList();

        for (int i = 0; i < deviceList.size(); ++i)
        {
            CardInfo cardInfo = new CardInfo(context, ((Device)deviceList.get(i)).getDeviceModel().getCardID());
            // The card lookup decides the group first, so a device with an unknown card goes last
            // even when connected.
            if (cardInfo.getCard() == null)
            {
                devicesUnknown.add((Device)deviceList.get(i));
            }
            else
            {
                if (((Device)deviceList.get(i)).isConnected() == true)
                {
                    devices.add((Device)deviceList.get(i));
                }
                else
                {
                    devicesOffline.add((Device)deviceList.get(i));
                }
            }
        }

        // Example: A online, B unknown, C offline, D online become A, D, C, B, and each group
        // keeps its input order.
        devices.addAll(devicesOffline);
        devices.addAll(devicesUnknown);

        if (devices.size() > 0)
        {
            for (int i = 0; i < devices.size(); ++i)
            {
                // With no selectDevice ID, the first device in the new order is enabled and all
                // others disabled.
                if (StringUtils.isNullOrEmpty(selectDevice) == true)
                {
                    if (i == 0)
                    {
                        ((Device)devices.get(i)).setEnabled(true);
                    }
                    else
                    {
                        ((Device)devices.get(i)).setEnabled(false);
                    }
                }
                else
                {
                    // Otherwise each device whose ID equals selectDevice is enabled and the rest
                    // disabled; if none matches, nothing is enabled and getSelectedDevice returns
                    // null.
                    if (((Device)devices.get(i)).getDeviceModel().getDeviceID().equals(selectDevice) == true)
                    {
                        ((Device)devices.get(i)).setEnabled(true);
                    }
                    else
                    {
                        ((Device)devices.get(i)).setEnabled(false);
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * getView replaces this callback with its own on each bind.
     */
    public void setQrCallback(QrCallback callback)
    {
        qrCallback = callback;
    }
}
