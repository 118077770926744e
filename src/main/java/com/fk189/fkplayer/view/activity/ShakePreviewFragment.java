/*
 * Runs the shake-to-send screen: a media preview in which a phone shake or an upward fling sends
 * the item on screen to one device over Wi-Fi. Both gestures go through checkAndSend, which checks
 * the item and the device's card, then starts a ShakeSendTask. The task polls Wi-Fi in the
 * background, shrinks still images to the device's display size, sends the file, and reports the
 * outcome on the UI thread. The fragment and its task share lastPosition, which blocks resending
 * the same item; every failure, cancel or dialog exit resets it to -1. The sensor is created in
 * onViewCreated, registered in onResume and unregistered in onStop.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.SensorEvent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.CardModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.view.adapter.ShakePageAdapter;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.CommonProgressDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.SetLocationDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.luck.picture.lib.PictureSelectorPreviewFragment;
import com.luck.picture.lib.adapter.PicturePreviewAdapter;
import com.luck.picture.lib.adapter.holder.BasePreviewHolder;
import com.luck.picture.lib.adapter.holder.PreviewVideoHolder;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.magical.BuildRecycleItemViewParams;
import com.luck.picture.lib.magical.MagicalView;
import com.luck.picture.lib.magical.OnMagicalViewCallback;
import com.luck.picture.lib.magical.ViewParams;
import com.luck.picture.lib.utils.MediaUtils;
import com.luck.picture.lib.widget.TitleBar;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.commu.core.CommuController;
import app.net.WifiHelper;

import app.util.ActivityUtils;
import app.util.BitmapUtils2;
import app.util.FileHelper;
import app.util.NetworkUtils;
import app.util.StringUtils;

public class ShakePreviewFragment extends PictureSelectorPreviewFragment {
    /**
     * Position of the item last sent or being sent; -1 means none, so any item may be sent next.
     */
    private int lastPosition = -1;
    private ShakeSensor sensorMonitor = null;
    private ShakeSendTask sendTask = null;
    private int sentCount = 0;
    /**
     * Seconds each item stays on the device; read from preferences and converted to milliseconds
     * when sending.
     */
    private int stayTime = 5;
    /**
     * Read from preferences; its negation is passed to the send call as the last argument.
     */
    private boolean saveBitmap = false;
    private DeviceModel deviceModel;

    public static ShakePreviewFragment newInstance() {
        ShakePreviewFragment rc = new ShakePreviewFragment();
        Bundle bundle = new Bundle();
        rc.setArguments(bundle);
        return rc;
    }

    /**
     * One send attempt; a new instance is created per attempt because an AsyncTask can only be
     * executed once.
     */
    private class ShakeSendTask extends AsyncTask {
        public boolean abort = false;
        /**
         * 1 means Wi-Fi was disabled when the task started; 2 means no SSID could be read after
         * the wait.
         */
        public int errorCode = 1;
        /**
         * Cleared on retries after the location prompt, so the Wi-Fi wait and SSID check are
         * skipped.
         */
        private boolean checkNetwork = true;
        private boolean sent = false;
        private CommonProgressDialog dialog = null;

        private void showSendingDialog() {
            if (dialog == null) {
                dialog = new CommonProgressDialog(getContext());
                dialog.setCancelable(false);
                dialog.setMessage(getString(R.string.string_commu_scnctrl_sending));
            }
            dialog.setBackPressListener(cancelListener);
            dialog.show();
        }

        /**
         * Runs on the background thread and always returns null; the outcome travels through
         * abort, errorCode and sent, which handleResult reads.
         */
        protected Integer sendFile(Integer... params) {
            if (abort) {
                return null;
            }

            try {
                // 检测WIFI是否可用
                if (checkNetwork) {
                    // If Wi-Fi is available it waits 100 ms once and goes on; if not, it retries
                    // every 100 ms and gives up after 50 tries, about 5 seconds, then still falls
                    // through to the SSID check.
                    int count = 0;
                    while (true) {
                        if (NetworkUtils.isWifiAvailable(getContext())) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                            }
                        } else {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                            }
                            ++count;
                            if (count != 50) {
                                continue;
                            }
                        }
                        // An empty SSID aborts with errorCode 2, which makes handleResult either
                        // ask for location services or retry without this check.
                        String ssid = NetworkUtils.getWifiSsid(getContext());
                        if (StringUtils.isNullOrEmpty(ssid)) {
                            abort = true;
                            errorCode = 2;
                            return null;
                        }
                        break;
                    }
                }

                // Stops here if the back-press listener or onDestroy cancelled the task during the
                // wait.
                if (isCancelled()) {
                    return null;
                }

                // 发送数据
                LocalMedia media = mData.get(curPosition);
                // Prefers the real path and falls back to the media path when the real path is
                // null or empty.
                String path;
                if (StringUtils.isNullOrEmpty(media.getRealPath())) {
                    path = media.getPath();
                } else {
                    path = media.getRealPath();
                }

                int type;
                if (PictureMimeType.isHasVideo(media.getMimeType())) {
                    type = 1;
                } else {
                    type = 0;
                    try {
                        // Still images are decoded and scaled to the device's display width and
                        // height before sending; video files are sent unchanged as type 1.
                        Bitmap bitmap = BitmapUtils2.decodeSampledFile(path, deviceModel.getUiDisplayWidth(), deviceModel.getUiDisplayHeight());
                        if (bitmap != null) {
                            // Writes the scaled image as a PNG with a random 32-character hex name
                            // in the cache directory, creating the directory first if it is
                            // missing.
                            String tmpFile = getActivity().getCacheDir().getPath() + File.separator + UUID.randomUUID().toString().replace("-", "") + ".png";
                            if (!FileHelper.pathExists(getActivity().getCacheDir().getPath()))
                                FileHelper.makeDir(getActivity().getCacheDir().getPath());
                            boolean rs = BitmapUtils2.saveAsPng(bitmap, tmpFile);
                            if (rs) {
                                // The path moves to the temporary PNG only if saving worked;
                                // otherwise, and on any decode error, the original file is sent.
                                path = tmpFile;
                            }
                            bitmap.recycle();
                        }
                    } catch (Exception e) {
                    }
                }

                // stayTime 5 becomes 5000 ms. Any exception leaves sent false, which handleResult
                // reports as a failure.
                sent = CommuController.getInstance().sendProgramByWifi(
                        getContext(), deviceModel, path, type, stayTime * 1000, !saveBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread after sendFile. An abort with errorCode 1 only closes the progress
         * dialog, because the Wi-Fi prompt was already shown in onPreExecute.
         */
        protected void handleResult(Integer result) {
            dismissDialog();
            if (abort) {
                if (errorCode == 2) {
                    if (!NetworkUtils.isLocationEnabled(getContext())) {
                        showLocationDialog();
                    } else {
                        retrySend();
                    }
                }
            } else {
                if (sent) {
                    sentCount++;
                    // The circle badge shows how many sends have succeeded on this screen.
                    tvSelected.setText("" + sentCount);
                    ActivityUtils.showLongToast(getContext(), getString(R.string.string_commu_scnctrl_sendok));
                } else {
                    // A failed send clears the guard so the same item can be shaken again right
                    // away.
                    lastPosition = -1;
                    ActivityUtils.showLongToast(getContext(), getString(R.string.string_commu_scnctrl_sendfailed));
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendFile((Integer[]) params);
        }

        public void dismissDialog() {
            if (dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                dialog = null;
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task gets this call instead of onPostExecute, so the progress dialog is
            // closed here and no result toast appears.
            dismissDialog();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((Integer) o);
        }

        @Override
        protected void onPreExecute() {
            showSendingDialog();
            // Resets abort because the flag may be left set on this task. If Wi-Fi is disabled, it
            // shows the Wi-Fi prompt and sets abort, so sendFile returns at once.
            abort = false;
            WifiHelper wifiHelper = new WifiHelper(getContext());
            wifiHelper.startScan();
            if (wifiHelper.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
                showWifiDialog();
                abort = true;
                errorCode = 1;
            }
        }
    }

    /**
     * Shared by the shake and fling gestures. Each check either quits quietly, shows a toast, or
     * calls sendCurrent; when the device or its card is unknown, or the MIME type or unsupported
     * list is empty, the file is sent without the format check.
     */
    private void checkAndSend() {
        // Stops the same item from being sent twice in a row, for example when one shake fires the
        // sensor several times.
        if (lastPosition == curPosition) {
            ActivityUtils.showLongToast(getContext(), getString(R.string.shake_same_file));
            return;
        }
        if (mData.size() <= 0)
            return;
        if (curPosition >= mData.size())
            return;
        LocalMedia media = mData.get(curPosition);

        String path;
        if (StringUtils.isNullOrEmpty(media.getRealPath())) {
            path = media.getPath();
        } else {
            path = media.getRealPath();
        }
        // A path that no longer exists is skipped silently.
        if (!FileHelper.pathExists(path))
            return;

        if (deviceModel == null) {
            sendCurrent();
            return;
        }

        CardInfo cardInfo = new CardInfo(getContext(), deviceModel.getCardID());
        CardModel cardModel = cardInfo.getCard();
        if (cardModel == null) {// 如果屏卡不在线，则跳过个判断
            sendCurrent();
            return;
        }

        String mime = FileHelper.getVideoMimeType(path);
        if (StringUtils.isNullOrEmpty(mime)) {
            // 无法确定类型时直接发送
            sendCurrent();
            return;
        }

        String unsupportMime = cardModel.getUnsupportMime();
        if (StringUtils.isNullOrEmpty(unsupportMime)) {
            sendCurrent();
            return;
        }

        // Case-insensitive substring match: with an unsupported list of "video/avi,video/flv" and
        // a file typed "VIDEO/FLV", the send is refused and a toast names the type.
        if (unsupportMime.toLowerCase().contains(mime.toLowerCase())) {
            String fmt = getString(R.string.unsupport_file_mime);
            ActivityUtils.showLongToast(getContext(), String.format(Locale.US, fmt, mime));
            return;
        }

        sendCurrent();
    }

    /**
     * Used when the SSID was empty but location is enabled; sends the same item again without the
     * network wait.
     */
    private void retrySend() {
        lastPosition = curPosition;
        sendTask = new ShakeSendTask();
        sendTask.checkNetwork = false;
        sendTask.execute(new Integer[0]);
    }

    private void showLocationDialog() {
        SetLocationDialog.newInstance(getString(R.string.message_set_location), "").setConvertListener(new ViewConvertListener() {
            @Override
            public void convert(final ViewFinder viewFinder, final BaseDialog dialog) {
                viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        lastPosition = -1;
                    }
                });
                viewFinder.setClickListener(R.id.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // Declining to open location settings still sends the current item,
                        // skipping the SSID check.
                        lastPosition = curPosition;
                        sendTask = new ShakeSendTask();
                        sendTask.checkNetwork = false;
                        sendTask.execute(new Integer[0]);
                    }
                });
            }
        }).setMargin(0).showDialog(getActivity().getSupportFragmentManager());
    }

    private void showWifiDialog() {
        ConfirmDialog.newInstance(1, getString(R.string.message_set_wifi), "").setListener(new ViewConvertListener() {
            @Override
            public void convert(final ViewFinder viewFinder, final BaseDialog dialog) {
                viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                        // Both buttons clear the guard so the user can send the same item again
                        // after fixing Wi-Fi.
                        lastPosition = -1;
                    }
                });
                viewFinder.setClickListener(R.id.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        lastPosition = -1;
                    }
                });
            }
        }).setMargin(0).showDialog(getActivity().getSupportFragmentManager());
    }

    private void sendCurrent() {
        // The guard is set before the task runs, so a shake during the send is refused as the same
        // file.
        lastPosition = curPosition;
        sendTask = new ShakeSendTask();
        sendTask.execute(new Integer[0]);
    }

    public void handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float otherY = e1.getRawY();
        float y = e2.getRawY();

        // Raw Y grows downward, so this fires only on an upward swipe of more than 100 pixels:
        // start 800, end 650 gives 150 and sends.
        if (otherY - y > 100) {
            checkAndSend();
        }
    }

    @Override
    protected PicturePreviewAdapter createAdapter() {
        PicturePreviewAdapter adapter = new ShakePageAdapter();
        return adapter;
    }

    @Override
    public String getFragmentTag() {
        return ShakePreviewFragment.class.getSimpleName();
    }

    /**
     * Pressing back on the progress dialog stops the transfer, cancels the task and clears the
     * guard.
     */
    CommonProgressDialog.BackPressListener cancelListener = new CommonProgressDialog.BackPressListener() {
        @Override
        public void onBack() {
            lastPosition = -1;
            if (sendTask != null) {
                CommuController.getInstance().stopCommunication();
                sendTask.cancel(true);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sendTask != null) {
            // Cancels an unfinished send so it does not report to a destroyed fragment.
            if (sendTask.getStatus() != AsyncTask.Status.FINISHED) {
                sendTask.dismissDialog();
                sendTask.cancel(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // sensorMonitor is only created in onViewCreated, so this depends on that running first;
        // the listener is set again on each resume.
        sensorMonitor.register();
        sensorMonitor.setListener(new ShakeSensor.ShakeListener() {
            @Override
            public void onShake(SensorEvent event) {
                checkAndSend();
            }
        });
    }

    @Override
    public void onStop() {
        // Unregistered when the screen stops, so shakes in the background do not send.
        sensorMonitor.unregister();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 屏蔽不需要的功能部件
        bottomNarBar.setVisibility(View.GONE);
        tvSelected.setBackground(getContext().getDrawable(R.drawable.common_circle));
        tvSelected.setText("" + sentCount);
        tvSelected.setWidth(50);
        tvSelected.setHeight(50);
        tvSelected.setClickable(false);
        selectClickArea.setClickable(false);

        // Reads the stay time (default 5 seconds) and the save-bitmap flag from the "data"
        // preferences.
        SharedPreferences sp = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        stayTime = sp.getInt("shakeStayTime", 5);
        saveBitmap = sp.getBoolean("shakeIsSaveBitmap", false);

        // The device is identified by the "DeviceId" entry of the "map" extra in the starting
        // intent.
        Map<String, String> map = (Map<String, String>) getActivity().getIntent().getSerializableExtra("map");
        String deviceID = map.get("DeviceId");
        Device device = new Device(getActivity(), deviceID);
        deviceModel = device.getDeviceModel();

        sensorMonitor = new ShakeSensor(getContext(), 2200);

        // The cast works because createAdapter always returns a ShakePageAdapter.
        ShakePageAdapter shakePageAdapter = (ShakePageAdapter) viewPageAdapter;
        shakePageAdapter.setOnFlingListener(new ShakePageAdapter.OnFlingListener() {
            @Override
            public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                handleFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    @Override
    protected void setMagicalViewAction() {
        // Callbacks for the preview's open and close animation; each one looks up the holder on
        // screen and returns early if there is none.
        magicalView.setOnMojitoViewCallback(new OnMagicalViewCallback() {
            @Override
            public void onBeginMagicalAnimComplete(MagicalView magicalView, boolean isShowToolBar) {
                BasePreviewHolder currentHolder = viewPageAdapter.getCurrentHolder(viewPager.getCurrentItem());
                if (currentHolder == null) {
                    return;
                }
                LocalMedia media = mData.get(viewPager.getCurrentItem());
                int width = 0, height = 0;
                // Crop dimensions are used only when the item was cut and both are positive;
                // otherwise the original size decides whether it is treated as a long image.
                if (media.isCut() && media.getCropImageWidth() > 0
                        && media.getCropImageHeight() > 0) {
                    width = media.getCropImageWidth();
                    height = media.getCropImageHeight();
                } else {
                    width = media.getWidth();
                    height = media.getHeight();
                }
                if (MediaUtils.isLongImage(width, height)) {
                    currentHolder.coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    currentHolder.coverImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                if (currentHolder instanceof PreviewVideoHolder) {
                    PreviewVideoHolder holder = (PreviewVideoHolder) currentHolder;
                    if (holder.ivPlayButton.getVisibility() == View.GONE) {
                        holder.ivPlayButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onBeginBackMinMagicalFinish(boolean isCurrentMedia) {
                // When isShowCamera is set, the lookup uses curPosition + 1 rather than
                // curPosition itself.
                int curPosition = isShowCamera ? ShakePreviewFragment.this.curPosition + 1 : ShakePreviewFragment.this.curPosition;
                ViewParams viewParams = BuildRecycleItemViewParams.getItemViewParams(curPosition);
                if (viewParams == null) {
                    return;
                }
                BasePreviewHolder currentHolder = viewPageAdapter.getCurrentHolder(viewPager.getCurrentItem());
                if (currentHolder == null) {
                    return;
                }
                currentHolder.coverImageView.getLayoutParams().width = viewParams.width;
                currentHolder.coverImageView.getLayoutParams().height = viewParams.height;
                currentHolder.coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onBeginBackMinAnim() {
                BasePreviewHolder currentHolder = viewPageAdapter.getCurrentHolder(viewPager.getCurrentItem());
                if (currentHolder == null) {
                    return;
                }
                if (currentHolder.coverImageView.getVisibility() == View.GONE) {
                    currentHolder.coverImageView.setVisibility(View.VISIBLE);
                }
                if (currentHolder instanceof PreviewVideoHolder) {
                    PreviewVideoHolder holder = (PreviewVideoHolder) currentHolder;
                    if (holder.ivPlayButton.getVisibility() == View.VISIBLE) {
                        holder.ivPlayButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onBackgroundAlpha(float alpha) {
                // Fades every animated view to the drag alpha except the title bar, which stays
                // fully opaque.
                for (int i = 0; i < mAnimViews.size(); i++) {
                    if (!(mAnimViews.get(i) instanceof TitleBar)) {
                        mAnimViews.get(i).setAlpha(alpha);
                    }
                }
            }

            @Override
            public void onMagicalViewFinish() {
                onBackCurrentFragment();

            }
        });
    }

}
