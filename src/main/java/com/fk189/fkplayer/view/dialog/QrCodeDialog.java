/*
 * Shows a dialog with a 200 by 200 QR code made from the device ID passed in its arguments, and
 * lets the user close it or save the image to the shared Pictures collection. onCreate reads the
 * ID from the argument bundle before convertView builds the bitmap, so the dialog is meant to be
 * made through newInstance. Saving dismisses the dialog and asks for image read permission through
 * a confirm dialog when it is missing. It then copies the image view's drawing cache into a new
 * MediaStore PNG entry. The listener is carried across recreation through the saved state bundle
 * and cleared when the view is destroyed.
 */
package com.fk189.fkplayer.view.dialog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.fk189.fkplayer.R;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.permissions.PermissionConfig;

import java.io.OutputStream;

import app.util.QrCodeGenerator;

public class QrCodeDialog extends BaseDialog {
    private String deviceId;
    public ImageView qrCodeImageView;
    private ViewConvertListener listener;

    private boolean isSaving = false;

    /**
     * Stores the device ID under the "deviceID" key, which onCreate reads back into deviceId.
     */
    public static QrCodeDialog newInstance(String deviceId, Context context) {
        Bundle args = new Bundle();
        QrCodeDialog dialog = new QrCodeDialog();

        args.putString("deviceID", deviceId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Requests the image read permissions PermissionConfig lists for this context, with request
     * code 101. The result goes to the host activity's permission callback, not to this dialog.
     */
    private void requestStoragePermission() {
        String[] permissionGroup = PermissionConfig.getReadPermissionArray(getContext(), SelectMimeType.ofImage());
        ActivityCompat.requestPermissions(getActivity(), permissionGroup, 101);
    }

    /**
     * Does nothing when read access to images is already granted. Otherwise it shows a confirm
     * dialog explaining the need, and only its OK button starts the system request. The prompt is
     * asynchronous, so the caller carries on before the user answers.
     */
    private void checkSavePermission(){

        boolean hasPermission = PermissionChecker.isCheckReadStorage(SelectMimeType.ofImage(), getContext());// 是否有读取权限
        if (!hasPermission) {
            ConfirmDialog.newInstance(1, getString(R.string.permission_message_external_storage_save), "")
                    .setListener(new ViewConvertListener() {
                        @Override
                        public void convert(ViewFinder holder, BaseDialog dialog) {
                            holder.setClickListener(R.id.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    requestStoragePermission();

                                    dialog.dismiss();
                                }
                            });
                        }
                    }).setShowPosition(0)
                    .showDialog(getActivity().getSupportFragmentManager());
        }

    }

    @Override
    public void convertView(ViewFinder holder, final BaseDialog dialog) {
        // deviceId was set by onCreate, which runs before the view is built. The bitmap is made
        // before the argument check but is only shown after it.
        final Bitmap bitmap = QrCodeGenerator.createQrCode(deviceId, 200, 200);

        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        qrCodeImageView = (ImageView) holder.findView(R.id.dialog_qr_code_imageview);
        qrCodeImageView.setImageBitmap(bitmap);

        holder.setClickListener(R.id.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        holder.setClickListener(R.id.save_to_photo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog closes first. checkSavePermission only shows a prompt and returns, so
                // the save below runs in this same click whatever the user later answers.
                dialog.dismiss();

                //检查权限
                checkSavePermission();


                // Enabling the drawing cache lets getDrawingCache return a bitmap of what the view
                // currently shows. It is switched off again after the save so the cache is not
                // kept.
                qrCodeImageView.setDrawingCacheEnabled(true);
                Bitmap bitmap = qrCodeImageView.getDrawingCache();

                saveBitmapToGallery(bitmap);

                qrCodeImageView.setDrawingCacheEnabled(false);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_qr_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            listener = savedInstanceState.getParcelable("listener");
        }

        setMargin(10);
        setOutCancel(false);
        Bundle bundle = getArguments();

        if (bundle == null) {
            return;
        }

        deviceId = bundle.getString("deviceID");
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

    /**
     * 保存位图到本地
     */
    public void saveBitmapToGallery(Bitmap bmp) {
        try {
            ContentValues values = new ContentValues();
            // A millisecond count prefixes the display name, so repeated saves get distinct names
            // ending in code.png.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + "code.png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

            // RELATIVE_PATH files the entry under the shared Pictures directory; MediaStore
            // honours this column from Android 10 onward.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = getActivity().getContentResolver();
            // insert returns the URI of a new, still empty row. The image bytes are written
            // through the output stream opened on that URI below.
            Uri insertUri = resolver.insert(external, values);
            if (TextUtils.isEmpty(insertUri.toString())) {
                Toast.makeText(getActivity(), "保存失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            OutputStream os = getActivity().getContentResolver().openOutputStream(insertUri, "rw");
            // compress reports whether the PNG was fully written to the stream. PNG is lossless,
            // so the quality value 100 does not change the output.
            if (bmp.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                Toast.makeText(getActivity(), "保存成功！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "保存失败！", Toast.LENGTH_SHORT).show();
            }
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
