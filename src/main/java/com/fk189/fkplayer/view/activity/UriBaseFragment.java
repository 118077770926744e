/*
 * Base fragment giving subclasses a shared loading dialog, result and error messages, and a way to
 * defer work until the shared HTTP client is idle. Network callbacks go through handleResponse,
 * which posts a CloudResult to resultHandler or an error string to errorHandler; both handlers end
 * in processMessage, which shows the text in the loading dialog. executeTask runs onTaskDone at
 * once when HttpClientManager reports it is not enabled; otherwise it shows the dialog, waits in
 * the background until the client is disabled, then calls onTaskDone and closes the dialog.
 * Several members read the fragment's context or activity, so they need the fragment to be
 * attached.
 */
package com.fk189.fkplayer.view.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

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
 * 系统基础Fragment
 * 提供统一的Loading显示和消息显示方法，及异步任务处理
 */
public class UriBaseFragment extends Fragment
{
    private LoadingDialog loadingDialog;
    /**
     * Bound to the looper of the thread that creates the fragment; results pass through
     * dispatchMessage so a subclass can intercept them before processMessage.
     */
    protected Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            UriBaseFragment.this.dispatchMessage(msg);
        }
    };

    /**
     * Error messages bypass dispatchMessage and go directly to processMessage.
     */
    protected Handler errorHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            processMessage(msg);
        }
    };

    private void initLoadingDialog()
    {
        // getContext() is null before the fragment is attached; onCreateView and showLoading are
        // the callers.
        loadingDialog = new LoadingDialog(this.getContext()).closeSuccessAnim().closeFailedAnim(); //初始化Loading基本信息
    }

    /**
     * Only waits in the background, then hands taskCode and taskData to onTaskDone on the UI side
     * and closes the dialog.
     */
    private class FragmentTask extends AsyncTask
    {
        private int taskCode = 0;
        private Object taskData = null;

        protected Integer waitUntilIdle(Integer ...params){
            try{
                // Polls every 100 ms while HttpClientManager is enabled and leaves once it reports
                // disabled; with no timeout, the task lasts as long as the client stays enabled.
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
            // On cancellation only the dialog is closed; onTaskDone is skipped.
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

    protected void onTaskDone(int taskCode, Object taskData) {

    }

    public void executeTask(int taskCode, Object taskData)
    {
        // An idle client means the callback runs synchronously on the caller's thread without any
        // loading dialog.
        if(!HttpClientManager.getInstance().getEnabled())
        {
            onTaskDone(taskCode, taskData);
        }   else{
            FragmentTask task = new FragmentTask();
            task.taskCode = taskCode;
            task.taskData = taskData;
            // The Integer argument reaches waitUntilIdle, which does not use it.
            task.execute(new Integer[]{0});
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        initLoadingDialog();

        // Returns null, so this base supplies no view; a subclass that needs a layout must inflate
        // and return it, calling this first so the dialog gets created.
        return null;
    }

    /***
     * 关闭界面是释放资源
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping queued messages keeps the handlers from showing dialogs after the fragment is
        // destroyed.
        if(resultHandler != null){
            resultHandler.removeCallbacksAndMessages(null);
        }

        if(errorHandler != null){
            errorHandler.removeCallbacksAndMessages(null);
        }

        dismissLoading();
    }

    /**
     * 通用网络请求结果处理，不具备业务意义
     */
    protected boolean handleResponse(Call call, Response response) throws IOException
    {
        // Outcomes: an HTTP failure or a missing or empty responseResult header posts the
        // login-failed error and returns false; header "0" (any case) posts the body as a
        // CloudResult and returns false; any other value returns true and posts nothing.
        if(!response.isSuccessful()){
            notifyLoginFailed();
            return false;
        }

        String success = response.headers().get("responseResult");
        if(!StringUtils.isNullOrEmpty(success)){
            if(success.equalsIgnoreCase("0")){
                // The OkHttp body can be consumed only once, so the caller cannot read it after
                // this call.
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

    /**
     * 处理请求返回结果，不具备业务意义
     */
    protected void dispatchResult(String response)
    {
        CloudResult result = new Gson().fromJson(response, CloudResult.class);
        Message m = new Message();
        m.obj = result;
        // what = 1 marks obj as a CloudResult for processMessage.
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
        // Fragment.getString needs an attached fragment; once the fragment is detached it throws
        // before anything is posted, and what = 0 marks obj as a String.
        msg.obj = this.getString(R.string.message_loading_login_failed);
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
            // Creates the dialog on demand; exceptions while showing are swallowed, so a failed
            // show is invisible to the caller.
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
     * 显示消息对话
     * @param message 显示消息
     */
    protected void showMessageDialog(String message)
    {
        // getActivity() is null when the fragment is detached, so this must run while attached.
        ActivityUtils.showConfirmDialog(this.getActivity().getSupportFragmentManager(), message);
    }

    protected void showSuccessMessage(String message, int duration)
    {
        // A confirm dialog is used only if the loading dialog was never created; otherwise the
        // loading dialog shows its success state for the given duration.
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
        // Encrypts "vendor;" plus the current milliseconds, then replaces '+' and '/' with '-' and
        // '_' and drops '=' so the token holds no characters with special URL meaning.
        String encrypted = AesCrypto.encrypt("<TOKEN_KEY>", "<TOKEN_SECRET>", "vendor;" + System.currentTimeMillis());
        return encrypted.replace("+", "-").replace("/", "_").replace("=", "");
    }

    protected String getCurrentUserPhone()
    {
        String user_info = FileHelper.getRegisterInfo(this.getContext());
        // Returns empty when the registration info equals this literal or is empty, or when Gson
        // yields null; otherwise returns the stored phone.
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

        return userModel.getPhone();
    }

    protected String getCurrentUserId()
    {
        String user_info = FileHelper.getRegisterInfo(this.getContext());
        // Same checks as getCurrentUserPhone, but returns the stored user ID.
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
        // Codes other than 0 and 1 return false, letting an override see that the message was left
        // unhandled.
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
