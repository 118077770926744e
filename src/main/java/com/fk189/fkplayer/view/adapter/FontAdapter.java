/*
 * Lists the fonts held by a FontDownloader, and each row shows either a delete button or a
 * download button depending on whether that font is already downloaded. A download click first
 * checks the network: with no usable network it offers the Wi-Fi settings, on a non-Wi-Fi network
 * it asks for confirmation, and on Wi-Fi it asks for a normal confirmation. The confirmed download
 * runs in a DownloadTask. That task shows a progress dialog and downloads on a worker thread, then
 * posts the outcome to the handler. The handler refreshes the rows, tells the application object
 * about the change and reports success or failure. Deleting goes through its own confirmation,
 * removes the font and updates the application the same way.
 */
package com.fk189.fkplayer.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.control.FontDownloader;
import com.fk189.fkplayer.model.FontModel;
import com.fk189.fkplayer.view.activity.ToolboxFontActivity;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.CommonProgressDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;

import app.util.ActivityUtils;
import app.util.NetworkUtils;

public class FontAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    FkPlayerApp app = null;
    Context context;
    /**
     * Source of every row: getCount, getItem and getView each call getFonts() again, so the list
     * shows whatever the downloader holds at the moment it redraws.
     */
    FontDownloader fontRepository;

    public FontAdapter(Context context) {
        this.context = context;
        this.fontRepository = new FontDownloader(context);
        // The context must be a ToolboxFontActivity, or this cast throws. Later dialog code also
        // casts it to FragmentActivity to reach its fragment manager.
        this.app = (FkPlayerApp)(((ToolboxFontActivity)context).getApplication());
        initInflater();
    }

    /**
     * One-shot raw AsyncTask that downloads a single font. setModel must be called before execute.
     * The outcome reaches the UI through the adapter's handler, and the task's own result is
     * always null.
     */
    private class DownloadTask extends AsyncTask {
        private CommonProgressDialog progressDialog = null;
        FontModel model = null;

        private void showProgress() {
            // The dialog is created on first use and kept until dismissProgress clears the field,
            // so a later show builds a fresh one.
            if(progressDialog == null){
                progressDialog = new CommonProgressDialog(context);
                // The dialog can't be cancelled, so it stays up until the task finishes or is
                // cancelled.
                progressDialog.setCancelable(false);
                String msgText = context.getString(R.string.message_dialog_download);
                progressDialog.setMessage(msgText);
            }

            progressDialog.show();
        }

        private void dismissProgress() {
            if(progressDialog != null) {
                // Any exception from dismiss is ignored, and the field is cleared either way so
                // the task never keeps a stale dialog.
                try {
                    progressDialog.dismiss();
                } catch(Exception e){
                }

                progressDialog = null;
            }
        }

        /**
         * Runs on the worker thread. Success sends what=1 with the model in obj, and failure sends
         * what=2. If the downloader throws, no message is sent, so only the progress dialog closes
         * and no result dialog appears.
         */
        protected Integer downloadFont(Integer... nums) {
            try {
                boolean isSuccess = fontRepository.downloadFont(model);
                Message msg = new Message();
                if(isSuccess){
                    msg.what = 1;
                    msg.obj = model;
                }else{
                    msg.what = 2;
                }
                // A no-argument Handler binds to the looper of the thread that built the adapter,
                // so handleMessage runs there and not on this worker thread.
                handler.sendMessage(msg);
            } catch(Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * num is the null returned by downloadFont and is not used; this step only closes the
         * progress dialog.
         */
        protected void onDownloadDone(Integer num){
            dismissProgress();
        }

        public void setModel(FontModel model){
            this.model = model;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute is called with an Integer[], so the varargs array has that runtime type and
            // the cast holds. Its values are never read.
            return downloadFont((Integer[])objects);
        }

        @Override
        protected void onCancelled() {
            // After a cancel, onPostExecute is not called, so the dialog has to be closed here.
            dismissProgress();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object object) {
            onDownloadDone((Integer)object);
        }

        @Override
        protected void onPreExecute(){
            showProgress();
        }
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // obj is set only in the success branch, so it is read only when what is 1.
            if(msg.what == 1){
                refresh();
                app.modifyDownLoad((FontModel)msg.obj);
                ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(), context.getString(R.string.message_dialog_download_success));
            }else{
                ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(), context.getString(R.string.message_dialog_download_failure));
            }
        }
    };

    private void confirmDelete(FontModel model) {
        String msgText = context.getString(R.string.message_dialog_delete_font);
        final FontModel mModel = model;
        // Only the ok button gets a listener here. On OK the font is removed, the application
        // object is updated, the rows redraw, and a success message is shown before this dialog
        // closes.
        ConfirmDialog.newInstance(1, msgText, "").setListener(new ViewConvertListener() {
            @Override
            public void convert(ViewFinder holder, final BaseDialog dialog) {
                holder.setClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fontRepository.removeFont(mModel);
                        app.modifyDownLoad(mModel);
                        notifyDataSetChanged();
                        ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(), context.getString(R.string.message_dialog_delete_success));
                        dialog.dismiss();
                    }
                });
            }
        }).setShowPosition(0).showDialog(((FragmentActivity)context).getSupportFragmentManager());
    }

    private void confirmDownload(FontModel model){
        String msgText = context.getString(R.string.message_dialog_download_font);
        final FontModel mModel = model;
        ConfirmDialog.newInstance(1, msgText, "").setListener(new ViewConvertListener() {
            @Override
            public void convert(ViewFinder holder, final BaseDialog dialog) {
                holder.setClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each confirmation builds a new task, because an AsyncTask can be
                        // executed only once.
                        DownloadTask task = new DownloadTask();
                        task.setModel(mModel);
                        // The array only satisfies the cast in doInBackground, and its value is
                        // unused.
                        task.execute(new Integer[]{0});
                        dialog.dismiss();
                    }
                });
            }
        }).setShowPosition(0).showDialog(((FragmentActivity)context).getSupportFragmentManager());
    }

    /**
     * Same action as confirmDownload; only the message shown differs, warning that the network is
     * not Wi-Fi.
     */
    private void confirmDownloadNoWifi(FontModel model){
        String msgText = context.getString(R.string.message_font_network_type_no_wifi);
        final FontModel mModel = model;
        ConfirmDialog.newInstance(1, msgText, "").setListener(new ViewConvertListener() {
            @Override
            public void convert(ViewFinder holder, final BaseDialog dialog) {
                holder.setClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadTask task = new DownloadTask();
                        task.setModel(mModel);
                        task.execute(new Integer[]{0});
                        dialog.dismiss();
                    }
                });
            }
        }).setShowPosition(0).showDialog(((FragmentActivity)context).getSupportFragmentManager());
    }

    /**
     * Asked when no network is available. OK opens the system Wi-Fi settings screen from the
     * adapter's context.
     */
    private void promptNetworkSettings(){
        String msgText = context.getString(R.string.message_set_network);
        ConfirmDialog.newInstance(1, msgText, "").setListener(new ViewConvertListener() {
            @Override
            public void convert(ViewFinder holder, final BaseDialog dialog) {
                holder.setClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        context.startActivity(intent);

                        dialog.dismiss();
                    }
                });
            }
        }).setShowPosition(0).showDialog(((FragmentActivity)context).getSupportFragmentManager());
    }

    private void refresh(){
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fontRepository.getFonts().size();
    }

    @Override
    public Object getItem(int position) {
        return fontRepository.getFonts().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        final FontViewHolder holder;
        // Rows are recycled. A new row caches its views in a FontViewHolder stored as the tag, and
        // a reused row reads that holder back.
        if (convertView == null) {
            convertView = (View) inflater.inflate(R.layout.toolbox_font_item, null);
            holder = new FontViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.toolbox_item_font_name);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.toolbox_item_font_delete);
            holder.downloadView = (ImageView) convertView.findViewById(R.id.toolbox_item_font_download);
            convertView.setTag(holder);
        } else {
            holder = (FontViewHolder) convertView.getTag();
        }

        final FontModel font = (FontModel) fontRepository.getFonts().get(position);
        holder.nameView.setText(font.getFontName());
        // Both buttons and both labels are set on every bind, so a recycled row from the other
        // state is fully reset. The labels are looked up each time because they are not cached in
        // the holder. The click listener is also set again each time so it captures this row's
        // font.
        if (font.getDownLoad()) {
            holder.downloadView.setVisibility(View.GONE);
            convertView.findViewById(R.id.toolbox_item_font_download_label).setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.toolbox_item_font_delete_label).setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelete(font);
                }
            });
        } else {
            holder.downloadView.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.toolbox_item_font_download_label).setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.GONE);
            convertView.findViewById(R.id.toolbox_item_font_delete_label).setVisibility(View.GONE);
            holder.downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                    // A null NetworkInfo means no active network. Both that case and an
                    // unavailable network lead to the settings prompt.
                    if (networkInfo == null || !networkInfo.isAvailable()) {
                        promptNetworkSettings();
                    }else{
                        if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                            confirmDownloadNoWifi(font);
                        }else{
                            // On Wi-Fi, a network name containing "FK-" gets the no-network
                            // message and no download dialog.
                            String wifiName = NetworkUtils.getWifiSsid(context);
                            if(wifiName.contains("FK-")){
                                ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(), context.getString(R.string.message_no_network));
                                return;
                            }

                            confirmDownload(font);
                        }
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Called from the constructor. getView needs the inflater, so it must exist before the first
     * row is drawn.
     */
    void initInflater(){
        inflater = LayoutInflater.from(context);
    }

    /**
     * Caches the views that getView reads on every bind, so findViewById runs only when a row is
     * first inflated.
     */
    private class FontViewHolder {
        TextView nameView;
        ImageView deleteView;
        ImageView downloadView;
    }
}
