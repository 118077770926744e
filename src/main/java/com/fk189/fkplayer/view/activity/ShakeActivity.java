/*
 * Opens a one-item gallery picker as a fragment when the activity is first created, and closes the
 * activity once a selection finishes. Previews are redirected to ShakePreviewFragment instead of
 * the picker's own preview screen. Alongside this, it builds a Device from the "DeviceId" entry of
 * the serializable "map" extra and keeps its DeviceModel.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.DeviceModel;
import com.luck.picture.lib.PictureSelectorFragment;
import com.luck.picture.lib.PictureSelectorPreviewFragment;
import com.luck.picture.lib.basic.FragmentInjectManager;
import com.luck.picture.lib.basic.IBridgePictureBehavior;
import com.luck.picture.lib.basic.PictureCommonFragment;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.interfaces.OnPreviewInterceptListener;

import java.util.ArrayList;
import java.util.Map;

import app.util.GlideImageEngine;

public class ShakeActivity extends AppCompatActivity implements IBridgePictureBehavior {
    private Device device = null;
    private DeviceModel deviceModel = null;

    /**
     * Runs at most once per instance, because a set deviceModel returns early. It requires the
     * launching intent to carry a "map" extra with a String "DeviceId".
     */
    private void initDevice() {
        if (deviceModel != null) {
            return;
        }

        Intent intent = getIntent();
        Map<String, Object> map = (Map<String, Object>)intent.getSerializableExtra("map");
        String deviceId = (String)map.get("DeviceId");

        device = new Device(this, deviceId);
        deviceModel = device.getDeviceModel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_activity);
        // 相册组件
        if (savedInstanceState == null) {
            // On recreation the fragment manager restores the picker fragment itself, so adding it
            // again would stack a second copy.
            openPictureSelector();
        }

        // Runs on every creation, including recreation, since fields are lost with the old
        // instance.
        initDevice();
    }

    protected void openPictureSelector() {
        PictureSelectorFragment fragment = new PictureSelectorFragment();
        PictureSelector.create(this);
        // Limits selection to one item of any media type, with no camera tile.
        PictureSelector.create(fragment)
                .openGallery(SelectMimeType.ofAll())
                .setImageEngine(GlideImageEngine.getInstance())
                .setMaxSelectNum(1)
                .isDisplayCamera(false)
                .setPreviewInterceptListener(new OnPreviewInterceptListener() {
                    @Override
                    public void onPreview(Context context, int currentPosition, int requestCode, int extensionCode, long size, String id, boolean isExternalPreview, ArrayList data, boolean isBottomPreview) {
                        // Builds the custom preview fragment, hands it the same preview data the
                        // picker passed in, and injects it under the picker's own preview tag so
                        // it takes that fragment's place.
                        PictureSelectorPreviewFragment pictureVideoPlayerFragment = ShakePreviewFragment.newInstance();
                        pictureVideoPlayerFragment.setInternalPreviewData(isBottomPreview, id, isExternalPreview, currentPosition, requestCode, extensionCode, size, data);
                        FragmentInjectManager.injectFragment((FragmentActivity) context, PictureSelectorPreviewFragment.TAG, pictureVideoPlayerFragment);
                    }
                });

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, fragment, fragment.getFragmentTag())
                .addToBackStack(fragment.getFragmentTag())
                .commitAllowingStateLoss();
    }

    @Override
    public void onSelectFinish(PictureCommonFragment.SelectorResult result) {
        // The result itself is ignored; completing a selection just closes the activity.
        finish();
    }
}
