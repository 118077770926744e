/*
 * Base activity giving subclasses a shared loading dialog, result and error messages, and a way to
 * defer work until the shared HTTP client is idle. Network callbacks go through handleResponse,
 * which posts a CloudResult to resultHandler or an error string to errorHandler; both handlers end
 * in processMessage, which shows the text in the loading dialog. executeTask runs onTaskDone at
 * once when HttpClientManager reports it is not enabled; otherwise it shows the dialog, waits in
 * the background until the client is disabled, then calls onTaskDone and closes the dialog.
 * onDestroy drops queued messages and closes the dialog.
 */
package com.fk189.fkplayer.view.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.CommonUserModel;
import com.fk189.fkplayer.response.CloudResult;
import com.google.gson.Gson;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import app.net.HttpClientManager;
import app.util.ActivityUtils;
import app.util.AesCrypto;
import app.util.FileHelper;
import app.util.StringUtils;

/***
 * 系统基础Activity
 * 提供统一的Loading显示和消息显示方法，及异步任务处理
 */
public class UriBaseActivity extends BaseActivity
{
    private LoadingDialog loadingDialog;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity; results pass through dispatchMessage so a subclass can intercept them
     * before processMessage.
     */
    protected Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            UriBaseActivity.this.dispatchMessage(msg);
        }
    };

    /**
     * Error messages skip dispatchMessage and go straight to processMessage.
     */
    protected Handler errorHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            processMessage(msg);
        }
    };

    private void initLoadingDialog()
    {
        loadingDialog = new LoadingDialog(this).closeSuccessAnim().closeFailedAnim(); //初始化Loading基本信息
    }

    /**
     * 通用网络请求结果处理，不具备业务意义
     */
    protected boolean handleResponse(Call call, Response response) throws IOException
    {
        // Outcomes: an HTTP failure or a missing or empty responseResult header posts the
        // login-failed error and returns false; a header of "0" (any case) posts the body as a
        // CloudResult and returns false; any other header value returns true with nothing posted.
        if(!response.isSuccessful()){
            notifyLoginFailed();
            return false;
        }

        String success = response.headers().get("responseResult");
        if(!StringUtils.isNullOrEmpty(success)){
            if(success.equalsIgnoreCase("0")){
                // Reading the OkHttp body as a string consumes it, so the caller cannot read it
                // again afterwards.
                dispatchResult(response.body().string());
            }
            else{
                return true;
            }
        }   else{
            notifyLoginFailed();
            return false;
        }
        return false;
    }
    protected void onTaskDone(int taskCode, Object taskData) {

    }

    /**
     * 处理请求返回结果，不具备业务意义
     */
    protected void dispatchResult(String response)
    {
        CloudResult result = new Gson().fromJson(response, CloudResult.class);
        Message m = new Message();
        m.obj = result;
        // what = 1 tells processMessage that obj is a CloudResult.
        m.what = 1;
        if(resultHandler != null){
            resultHandler.sendMessage(m);
        }
    }

    /**
     * 通知错误信息
     */
    protected void notifyLoginFailed()
    {
        Message msg = new Message();
        msg.obj = this.getString(R.string.message_loading_login_failed);
        // what = 0 tells processMessage that obj is a String.
        msg.what = 0;
        errorHandler.sendMessage(msg);
    }

    /**
     * 显示加载状态
     * @param message 输入加载提示信息
     */
    protected void showLoading(String message)
    {
        try{
            // The dialog is created on demand if it does not exist yet; any exception while
            // showing is swallowed, so the caller gets no signal that nothing appeared.
            if(this.loadingDialog == null)
            {
                initLoadingDialog();
            }

            loadingDialog.setLoadingText(message); //设置Loading提示信息
            loadingDialog.show(); //显示状态
        }catch (Exception e){
        }
    }

    /**
     * Does no work of its own: it only waits in the background, then hands taskCode and taskData
     * to onTaskDone on the UI side.
     */
    private class ActivityTask extends AsyncTask
    {
        private int taskCode = 0;
        private Object taskData = null;
        protected Integer waitUntilIdle(Integer ...params){
            try{
                // Polls every 100 ms while HttpClientManager is enabled and exits once it reports
                // disabled; there is no timeout, so the task runs for as long as the client stays
                // enabled.
                while(true)
                {
                    if(HttpClientManager.getInstance().getEnabled())
                    {
                        try{
                            Thread.sleep(100);
                        }catch (Exception e){
                        }
                    }   else{
                            break;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Always null, so finishTask receives null.
            return null;
        }

        protected void finishTask(Integer result){
            onTaskDone(this.taskCode, this.taskData);
            dismissLoading();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return waitUntilIdle((Integer[]) objects);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task only closes the dialog; onTaskDone is not called.
            dismissLoading();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            finishTask((Integer) o);
        }

        @Override
        protected void onPreExecute() {
            showLoading(getString(R.string.message_loading_task));
        }
    }

    /**
     * 显示消息对话
     * @param message 显示消息
     */
    protected void showMessageDialog(String message)
    {
        ActivityUtils.showConfirmDialog(getSupportFragmentManager(), message);
    }

    public void executeTask(int taskCode, Object taskData)
    {
        // When the client is not enabled the callback runs synchronously on the caller's thread,
        // with no loading dialog.
        if(!HttpClientManager.getInstance().getEnabled())
        {
            onTaskDone(taskCode, taskData);
        }   else{
            ActivityTask task = new ActivityTask();
            task.taskCode = taskCode;
            task.taskData = taskData;
            // The single Integer argument reaches waitUntilIdle, which ignores it.
            task.execute(new Integer[]{0});
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

        initLoadingDialog();
    }

    /***
     * 关闭界面是释放资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing queued messages keeps the handlers from touching dialogs after the activity is
        // destroyed.
        if(resultHandler != null){
            resultHandler.removeCallbacksAndMessages(null);
        }

        if(errorHandler != null){
            errorHandler.removeCallbacksAndMessages(null);
        }

        dismissLoading();
    }


    protected void showSuccessMessage(String message, int duration)
    {
        // Falls back to a confirm dialog only when the loading dialog was never created; otherwise
        // the loading dialog switches to its success state for the given duration.
        if(loadingDialog != null)
        {
            loadingDialog.setInterceptBack(false);

            loadingDialog.setSuccessText(message);
            loadingDialog.setShowTime(duration);
            loadingDialog.loadSuccess();
        }	else{
            showMessageDialog(message);
        }
    }

    protected void showErrorMessage(String message, int duration)
    {
        if(loadingDialog != null)
        {
            loadingDialog.setInterceptBack(false);

            loadingDialog.setFailedText(message);
            loadingDialog.setShowTime(duration);
            loadingDialog.loadFailed();
        }	else{
            showMessageDialog(message);
        }
    }

    protected void dismissLoading()
    {
        try{
            if(this.loadingDialog != null)
            {
                loadingDialog.close();
            }
        }catch (Exception e){
        }
    }

    protected String generateToken()
    {
        // The plaintext includes the current time in milliseconds, so calls made in different
        // milliseconds yield different tokens.
        String encrypted = AesCrypto.encrypt("<TOKEN_KEY>", "<TOKEN_SECRET>", "vendor;" + System.currentTimeMillis());
        // Swaps '+' and '/' for '-' and '_' and strips '=', characters that carry special meaning
        // in URLs.
        return encrypted.replace("+", "-").replace("/", "_").replace("=", "");
    }

    protected String getCurrentUserId()
    {
        String user_info = FileHelper.getRegisterInfo(this);
        // Returns empty when the stored registration info equals this literal or is empty, or when
        // Gson parses it to null; otherwise returns the user ID.
        if(user_info.equals("1892468") || user_info.equals(""))
        {
            return "";
        }

        Gson gson = new Gson();
        CommonUserModel userModel = gson.fromJson(user_info, CommonUserModel.class);

        if(userModel == null)
        {
            return "";
        }

        return userModel.getUserID();
    }

    protected boolean dispatchMessage(Message message)
    {
        return processMessage(message);
    }

    /**
     * 处理消息
     * @param message 待处理消息
     */
    protected boolean processMessage(Message message)
    {
        boolean result = false;
        // Any code other than 0 or 1 returns false, so an override can tell that the message was
        // not handled here.
        switch(message.what)
        {
            case 0: // 显示错误消息
                showSuccessMessage((String)message.obj, 2800);
                result = true;
                break;
            case 1: //显示成功消息
                CloudResult cloudResult = (CloudResult) message.obj;
                showSuccessMessage(cloudResult.getMessage(), 2800);
                result = true;
                break;
        }

        return result;
    }
}
