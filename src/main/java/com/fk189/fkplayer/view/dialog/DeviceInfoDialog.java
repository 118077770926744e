/*
 * A read-only summary of a device and its card. newInstance stores the card id and the device
 * strings in the arguments, onCreate reads them and loads the CardModel through CardInfo, and
 * convertView writes the names, dimensions, capacity and sensor text into the layout. convertView
 * does nothing if no card was loaded or the arguments are missing. After filling, OK goes to a
 * ViewConvertListener if present and otherwise dismisses. The QR button hands deviceId to a
 * QrCodeListener, or shows a toast if none is set.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.model.CardModel;

public class DeviceInfoDialog extends BaseDialog {
    public interface QrCodeListener {
        void onResult(String deviceId);
    }

    /**
     * Set only through setQrListener; unlike listener, it is not written to saved state.
     */
    private QrCodeListener qrListener;

    private ViewConvertListener listener;

    private int cardId;
    private String deviceId;
    private String deviceName;
    private String deviceAddress;
    private String date;
    private CardModel cardModel = null;
    /**
     * True only while convertView is writing the fields.
     */
    private boolean binding = false;
    /**
     * Keeps the last ViewFinder passed to convertView.
     */
    private ViewFinder holder;

    public static DeviceInfoDialog newInstance(int cardId, String deviceId, String deviceName, String deviceAddress,
                                               String date) {
        Bundle bundle = new Bundle();
        bundle.putInt("cardID", cardId);
        bundle.putString("deviceID", deviceId);
        bundle.putString("deviceName", deviceName);
        bundle.putString("deviceAddress", deviceAddress);
        bundle.putString("date", date);

        DeviceInfoDialog dialog = new DeviceInfoDialog();
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void convertView(final ViewFinder viewFinder, final BaseDialog dialog) {
        if(cardModel == null)
            return;

        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        binding = true;

        holder = viewFinder;

        viewFinder.setTextView(R.id.device_name, deviceName);
        viewFinder.setTextView(R.id.device_address, deviceAddress);
        viewFinder.setTextView(R.id.device_id, deviceId);

        viewFinder.setTextView(R.id.device_card_name, cardModel.getCardName());
        // Shown in units of 10000 points: a width of 256 and a height of 128 give 32768 / 10000.0,
        // shown as "3.28" followed by the label.
        viewFinder.setTextView(R.id.device_card_loading,
                String.format("%.2f%s(%s)", cardModel.getSingleWidth() * cardModel.getSingleHeight() / 10000.0,
                        getString(R.string.device_cascaded_loading_total_points),
                        getString(R.string.device_complementary_width_and_height)));

        viewFinder.setTextView(R.id.device_card_loading_maxWidth, cardModel.getSingleMaxWidth() + "");
        viewFinder.setTextView(R.id.device_card_loading_maxHeight, cardModel.getSingleMaxHeight() + "");


        viewFinder.setTextView(R.id.device_card_create_time, date);

        // The cascaded carrier value uses the same formula with the cluster width and height.
        viewFinder.setTextView(R.id.device_cascaded_carrier, String.format("%.2f%s(%s)",
                cardModel.getClusterWidth() * cardModel.getClusterHeight() / 10000.0,
                getString(R.string.device_cascaded_loading_total_points),
                getString(R.string.device_complementary_width_and_height)));

        viewFinder.setTextView(R.id.device_cascaded_loading_maxWidth, "" + cardModel.getClusterMaxWidth());
        viewFinder.setTextView(R.id.device_cascaded_loading_maxHeight, "" + cardModel.getClusterMaxHeight());

        // Whole units come from integer division by 1024, and one decimal from the remainder
        // divided by 100. For 3000: 3000/1024 = 2, 952/100 = 9, giving "2.9". The doubled 6000
        // gives 5 and 880/100 = 8, so the field shows "2.9G~5.8G".
        String capacityMin = (cardModel.getCanUsedEMMC()/1024) + "." + (cardModel.getCanUsedEMMC()%1024)/100;
        String capacityMax = (cardModel.getCanUsedEMMC()*2/1024) + "." + (cardModel.getCanUsedEMMC()*2%1024)/100;
        viewFinder.setTextView(R.id.device_program_capacity, capacityMin + "G~" + capacityMax + "G");

        String sensor = "";
        // With sensor0 set, the text names temperature and humidity, separated by ";".
        if(cardModel.getSensor0()) {
            sensor = getString(R.string.program_property_temperature) + ";"
                    + getString(R.string.program_property_humidity);
        }
        if(cardModel.getSensor1()) {
            sensor = sensor + "";
        }
        if(cardModel.getSensor2()) {
            sensor = sensor + "";
        }
        if(cardModel.getSensor3()) {
            sensor = sensor + "";
        }
        if(cardModel.getSensor4()) {
            sensor = sensor + "";
        }
        if(cardModel.getSensor5()) {
            sensor = sensor + "";
        }
        if(cardModel.getSensor6()) {
            sensor = sensor + "";
        }
        if(cardModel.getSensor7()) {
            sensor = sensor + "";
        }

        // An empty result, for example when sensor0 is false, shows the none string instead.
        if(sensor.equals("")) {
            viewFinder.setTextView(R.id.device_program_sensor, getString(R.string.color_picker_none));
        }
        else {
            viewFinder.setTextView(R.id.device_program_sensor, sensor);
        }

        binding = false;

        // The listener is consulted only after all fields are filled, so it can read or override
        // them.
        if(listener != null)
            listener.convert(viewFinder, dialog);
        else {
            viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        viewFinder.setClickListener(R.id.qrcode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrListener != null) {
                    qrListener.onResult(deviceId);
                }
                else {
                    Toast.makeText(getContext(), "无法生成图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_info_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            listener = savedInstanceState.getParcelable("listener");
        }

        setMargin(10);
        setOutCancel(false);

        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        cardId = args.getInt("cardID");
        deviceId = args.getString("deviceID");
        deviceName = args.getString("deviceName");
        deviceAddress = args.getString("deviceAddress");
        date = args.getString("date");

        // The card model is loaded by id here; if it comes back null, convertView draws nothing.
        CardInfo cardInfo = new CardInfo(getContext(), cardId);
        cardModel = cardInfo.getCard();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("listener", listener);
    }

    public void setQrListener(QrCodeListener qrListener) {
        this.qrListener = qrListener;
    }
}
