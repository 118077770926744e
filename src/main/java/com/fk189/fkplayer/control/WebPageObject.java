/*
 * An element that shows a web page. When created inside ProgramActivity, it adds a WebView sized
 * to the model to the activity's web view layout and loads the model's URL. Each time a page
 * finishes loading, the view is drawn into a fresh bitmap that draw paints at the model's
 * position. Without a snapshot, draw falls back to frame 0 saved by the HtmlSnapshotThread that
 * start launches; isFinished and isStopped report that thread's flags. Database methods run the
 * parent's operation first, then the HTML table's.
 */
package com.fk189.fkplayer.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.fk189.fkplayer.model.HtmlModel;
import com.fk189.fkplayer.view.activity.ProgramActivity;

import app.database.HtmlDao;
import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util.StringUtils;

import java.io.File;

public class WebPageObject extends FkObject {
    private HtmlModel htmlModel;
    private HtmlSnapshotThread snapshotThread = null;
    private WebView webView;
    // 网页截图
    private Bitmap snapshot;

    public WebPageObject(Context context, HtmlModel model) {
        super(context, model);

        htmlModel = model;

        // In any other context no WebView exists, so loadPage, reloadPage and releaseWebView
        // return at once and draw uses the saved bitmap.
        if (this.context instanceof ProgramActivity) {
            initWebView();
        }
    }

    private void initWebView() {
        ProgramActivity activity = (ProgramActivity)context;
        ViewGroup viewgroup = activity.getWebViewLayout();
        webView = new WebView(context);
        viewgroup.addView(webView);
        // The view takes the model's width and height, the same size later used for the snapshot,
        // so the bitmap matches the view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(htmlModel.getWidth(), htmlModel.getHeight());
        webView.setLayoutParams(params);
        WebSettings webSetting = webView.getSettings();
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // 支持内容重新布局
        webSetting.setUseWideViewPort(true);
        //自适应屏幕
        webSetting.setLoadWithOverviewMode(true);
        //设置WebView支持缩放
        webSetting.setSupportZoom(true);
        //设置出现缩放工具
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);
        // Requests identify as a desktop browser.
        webSetting.setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.134 Safari/537.36");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The old snapshot is recycled before it is replaced, which frees its pixels.
                // Nothing may keep drawing the old bitmap after this point.
                if (snapshot != null) {
                    snapshot.recycle();
                    snapshot = null;
                }
                snapshot = Bitmap.createBitmap(htmlModel.getWidth(), htmlModel.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(snapshot);
                // The snapshot captures what the view has rendered at the moment loading finishes.
                webView.draw(canvas);
            }
        });
        loadPage();
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // Every change of active state reloads the page, which refreshes the snapshot through
        // onPageFinished.
        reloadPage();
    }

    @Override
    public boolean insert(SQLiteDatabase db) {
        if (!super.insert(db))
            return false;
        return new HtmlDao(db).update(htmlModel) > 0;
    }

    //释放WebView
    public void releaseWebView() {
        if (webView == null)
            return;
        ProgramActivity activity = (ProgramActivity)context;
        ViewGroup viewgroup = activity.getWebViewLayout();
        // The view is cleared and destroyed before removal. If the activity's layout is null, it
        // is destroyed but stays attached.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.destroy();
        if (viewgroup == null)
            return;
        viewgroup.removeView(webView);
    }

    public HtmlModel getModel5() {
        return this.htmlModel;
    }

    public void loadPage() {
        if (webView == null)
            return ;
        webView.stopLoading();
        // stopLoading cancels any load in progress. An empty URL clears the snapshot, so draw
        // falls back to the saved bitmap.
        if (!StringUtils.isNullOrEmpty(htmlModel.getUrl())) {
            webView.loadUrl(htmlModel.getUrl());
        } else {
            snapshot = null;
        }
    }

    public void reloadPage() {
        if (webView == null)
            return;
        webView.stopLoading();
        // Layout params are rebuilt from the current model size before reloading, so a resize
        // takes effect.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(htmlModel.getWidth(), htmlModel.getHeight());
        webView.setLayoutParams(params);
        webView.reload();
    }

    @Override
    public boolean update(SQLiteDatabase db) {
        if (!super.update(db))
            return false;
        return new HtmlDao(db).insert(htmlModel) > 0;
    }

    @Override
    public void clearFiles() {
        // The whole data directory is deleted, including the saved bitmaps.
        String datadir = getDataDir();
        FileHelper.deleteRecursively(new File(datadir));
    }

    @Override
    public boolean delete(SQLiteDatabase db) {
        if (!super.delete(db))
            return false;
        return new HtmlDao(db).delete(htmlModel) > 0;
    }

    @Override
    public boolean isFinished() {
        if (snapshotThread != null)
            return snapshotThread.isFinished();
        return true;
    }

    @Override
    public boolean isStopped() {
        if (snapshotThread != null)
            return snapshotThread.isStopped();
        return true;
    }

    @Override
    public void updateLayout(SQLiteDatabase db, Point offset, int fontWidth, int fontHeight) {
        super.updateLayout(db, offset, fontWidth, fontHeight);
        // The resize flag is only cleared here; no bitmaps are regenerated.
        if (needsResize)
            needsResize = false;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int x, int y, boolean clip) {
        if (clip)
            return;
        if (snapshot != null) {
            canvas.drawBitmap(snapshot, x + htmlModel.getX(), y + htmlModel.getY(), paint);
        } else {
            // Frame 0 is read from the directory and prefix HtmlSnapshotThread writes. When no
            // file is found the result is null and nothing is drawn.
            Bitmap bmp = BitmapUtils.loadBitmapFile(getBitmapDir(""), getFilePrefix("", -1), 0, 1);
            if (bmp != null)
                canvas.drawBitmap(bmp, x + htmlModel.getX(), y + htmlModel.getY(), paint);
        }
    }

    @Override
    public void start() {
        // Each call creates a new thread, and isFinished and isStopped track only the latest one.
        snapshotThread = new HtmlSnapshotThread(this);
        snapshotThread.setStopped(false);
        snapshotThread.start();
    }

    @Override
    public void stop(boolean waitfor) {
        if (snapshotThread != null) {
            try {
                // Setting the flag only requests a stop. With waitfor, join waits for the thread
                // to end; exceptions are swallowed.
                snapshotThread.setStopped(true);
                if (waitfor)
                    snapshotThread.join();
            } catch (Exception e) {
            }
        }
    }
}
