/*
 * Builds the "More" tab, a list of rows that open the settings, about, Wi-Fi password and exit
 * screens, switch a professional mode behind a password, bind a phone number to the current user,
 * and show or clear the size of the app's fpga folder. initViews wires every row to onClick, which
 * branches on the view id. Phone binding goes from executeTask(108) to onTaskDone and bindPhone,
 * whose HTTP callback posts to resultHandler and ends in dispatchMessage. Cache clearing starts
 * ClearCacheTask, whose background step posts to handler, which deletes the folder and refreshes
 * the shown size.
 */
package com.fk189.fkplayer.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.CommonUserModel;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.BindPhoneDialog;
import com.fk189.fkplayer.view.dialog.CommonProgressDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.EditDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import app.net.HttpClientManager;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import app.util.ActivityUtils;
import app.util.FileHelper;
import app.util.StringUtils;

/**
 * 更多选项卡(页面)
 */
public class MoreFragment extends UriBaseFragment implements View.OnClickListener {
	
	//根节点视图
	private View rootView;
	//当前活动
	private Activity activity;
	//缓存大小控件
	private TextView cacheSizeView;
	//客户手机号
	private String phone = "";

	//是否进入专业模式
	private boolean professionalMode = false;

	/**
	 * Runs on the looper of the thread that created the fragment, so the deletion and the TextView
	 * update happen there, not inside ClearCacheTask.doInBackground. Any message clears the cache;
	 * msg.what is not checked.
	 */
	private Handler handler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
			// The size label is refreshed only when the whole folder, itself included, was
			// deleted.
			if(deletePath(getCachePath())){
				refreshCacheSize();
			}
	    }
	};

	//格式化文件大小
	private static String formatSize(long size){
		// Units step by powers of 1024, and "#.00" always prints two decimals. For example 1536
		// gives 1536/1024 = 1.5, so "1.50KB", and 500 gives "500.00B". Zero is handled on its own
		// and gives "0B".
		String result="";
		DecimalFormat fnum = new DecimalFormat("#.00");
		if (size==0) {
			result="0B";
		} else if (size < 1024) {//<1K
			result=fnum.format(size)+"B";
		} else if (size<1048576){//<1M
			double i = (double)size/(double)1024;
			result=fnum.format(i)+"KB";
		} else if (size<1073741824){//<1G
			double i = (double)size/(double)1048576;
			result=fnum.format(i)+"MB";
		} else {
			double i = (double)size/(double)1073741824;
			result=fnum.format(i)+"GB";
		}
		return result;
	}
	
	//上传绑定手机号到服务器
	private void bindPhone() {
    	// The client manager is enabled for this one request, and each callback path below turns
    	// it off again.
    	HttpClientManager.getInstance().setEnabled(true);
    	showLoading(getString(R.string.device_parameter_bind));
    	OkHttpClient client = HttpClientManager.getInstance().getClient(getContext());
    	MediaType textType = MediaType.parse("application/json");
    	// The body is empty JSON; userId, phone and token travel as URL-encoded headers instead.
    	RequestBody recordsBody = RequestBody.create(textType, "");
    	Request request = new okhttp3.Request.Builder()
    				.url(HttpClientManager.getInstance().buildBaseUrl() + "/commonClient/bindPhone")
    				.addHeader("userId", StringUtils.urlEncodeIfNeeded(getCurrentUserId()))
    				.addHeader("phone", StringUtils.urlEncodeIfNeeded(phone))
 					.addHeader("token", StringUtils.urlEncodeIfNeeded(generateToken()))
    				.post(recordsBody)
    				.build();
    	Call call = client.newCall(request);
    	// Callbacks arrive on OkHttp's worker thread, so results reach the UI only as messages to
    	// resultHandler, which dispatchMessage then handles.
    	call.enqueue(new okhttp3.Callback() {
    		@Override
    		public void onFailure(Call call, IOException e) {
    			Message msg = new Message();
    			msg.what = -1;
    			// what = -1 is the failure code that dispatchMessage maps to the "bind failed"
    			// toast.
    			resultHandler.sendMessage(msg);
    			HttpClientManager.getInstance().setEnabled(false);
    		}

    		@Override
    		public void onResponse(okhttp3.Call call, okhttp3.Response response)
    				throws IOException {
    			// When the inherited check rejects the response, no 108 message is sent from here.
    			if (!handleResponse(call, response)) {
        			HttpClientManager.getInstance().setEnabled(false);
    				return;
    			}
    			String resBody = response.body().string();
    			Gson gson = new Gson();
    			CommonUserModel model = gson.fromJson(resBody, CommonUserModel.class);
    			Message msg = new Message();
                // 108 matches the task id used by executeTask and onTaskDone, and the parsed
                // CommonUserModel rides along in msg.obj.
                msg.what = 108;
                msg.obj = model;
    			resultHandler.sendMessage(msg);
			    HttpClientManager.getInstance().setEnabled(false);
    		}
    	});
    }

	/**
	 * Shows a non-cancelable progress dialog before the background step and dismisses it
	 * afterwards or on cancel. The result value is always null.
	 */
	private class ClearCacheTask extends AsyncTask<Integer, Void, Integer> {
        private CommonProgressDialog progressDialog = null;

        private void showProgress() {
            // The dialog is created lazily and reused until dismissProgress clears the reference.
            if (progressDialog == null) {
                progressDialog = new CommonProgressDialog(activity);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("");
            }

            progressDialog.show();
        }

        private void dismissProgress() {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {

                }
                // Clearing the reference makes the next showProgress build a fresh dialog.
                progressDialog = null;
            }
        }

        /**
         * Only posts a message; the real deletion is done by handler.handleMessage.
         */
        protected Integer clearCache(Integer... key) {
            try {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void onClearDone(Integer result) {
            dismissProgress();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return clearCache(params);
        }

        @Override
        protected void onCancelled() {
            dismissProgress();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {
            onClearDone(result);
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }
    }

    //递归删除文件夹
    public static boolean deletePath(String sPath) {
        // Returns false unless sPath exists and is a directory, so a path naming a plain file is
        // never deleted here.
        boolean flag = false;
        File file = new File(sPath);
        //判断目录或文件是否存在
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }
        // 删除文件夹
        if (file.isFile()) {
            flag = deleteFile(sPath);
        } else {
            flag = deleteDirectory(sPath);
        }
        return flag;
    }
    
    //递归删除文件夹
    public static boolean deleteDirectory(String sPath) {
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
    	String fileSeparatorStr = File.separator;
    	// The trailing separator is added so that "a/b" and "a/b/" are treated the same.
    	if(!sPath.endsWith(fileSeparatorStr)){
    		sPath=sPath+fileSeparatorStr;
    	}
    	File dirFile = new File(sPath);
    	//如果dir对应的文件不存在，或者不是一个目录，则退出
    	if(!dirFile.exists() || !dirFile.isDirectory()) {
    		return false;
    	}
    	boolean flag = true;
    	//删除文件夹下的所有文件(包括子目录)
    	File[] files = dirFile.listFiles();
    	for(int i = 0; i < files.length; i++){
    		if(files[i].isFile()){
    			//删除子文件
    			flag = deleteFile(files[i].getAbsolutePath());
    			if(!flag){
    				break;
    			}
    		}
    		else if(files[i].isDirectory()){
    			//删除子目录
    			flag = deleteDirectory(files[i].getAbsolutePath());
    			if(!flag){
    				break;
    			}
    		}
    	}
    	// After a failed child the folder is left in place, because a non-empty folder could not
    	// be removed anyway.
    	if(!flag){
    		return false;
    	}
    	//删除当前目录
    	if(dirFile.delete()){
    		return true;
    	}else{
    		return false;
    	}
    }
    
    //删除文件
    public static boolean deleteFile(String sPath) {
        // True only when the path existed as a regular file and delete() succeeded; missing paths
        // and folders give false.
        boolean flag = false;
        File file = new File(sPath);
        // 判断目录或文件是否存在
        if (file.exists() && file.isFile()) {
        	if (file.delete()) {
        		return true;
        	}
        }
        return flag;
    }
    
 // 获取文件大小
    public static String getCacheSize(String filePath) {

        File file = new File(filePath);
        long blockSize = 0;
        try {
            // A missing path or one that is not a folder is measured as 0, so it shows "0B". An
            // exception is printed and also leaves the total at 0.
            if (file.exists() && file.isDirectory()) {
                if (file.isDirectory()) {
                    blockSize = getDirectorySize(file);
                } else {
                    blockSize = getFileSize(file);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formatSize(blockSize);
    }
    
    // 获取文件大小
    private static long getDirectorySize(File f) throws IOException {
        // Adds up the sizes of all files, walking nested folders recursively.
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectorySize(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }
    
    // 获取文件大小
    private static long getFileSize(File f) throws IOException {
        long size = 0;
        if (f.exists()) {
            try (FileInputStream fis = new FileInputStream(f)) {
                // FileInputStream.available() is used as the file's length in bytes.
                size = fis.available();
            }
        } else {
            // When the file no longer exists, an empty file is created at that path and 0 is
            // counted.
            f.createNewFile();
        }
        return size;

    }
    
  //初始化所有的控件和变量设置
	private void initViews() {
		//版本信息
		LinearLayout layoutAbout = (LinearLayout)rootView.findViewById(R.id.more_item_about);
		layoutAbout.setOnClickListener(this);
		//退出应用
		TextView exitView = (TextView)rootView.findViewById(R.id.more_item_exit);
		exitView.setOnClickListener(this);
		//退出登录
		TextView exitLoginView = rootView.findViewById(R.id.more_item_exit_login);
		exitLoginView.setOnClickListener(this);
		//绑定手机
		LinearLayout bindPhoneView = rootView.findViewById(R.id.bind_phone_view);
		// The bind-phone row is shown and wired only when a current user id exists; otherwise it
		// is hidden and gets no listener.
		if(StringUtils.isNullOrEmpty(getCurrentUserId())){
			bindPhoneView.setVisibility(View.GONE);
		}else{
			bindPhoneView.setVisibility(View.VISIBLE);
			TextView bindPhone = rootView.findViewById(R.id.more_item_bind_phone);
			bindPhone.setOnClickListener(this);
		}
		//切换到专业版
		LinearLayout layoutSwitch = (LinearLayout)rootView.findViewById(R.id.more_item_switch);
		layoutSwitch.setOnClickListener(this);
		//无线网络密码设置
		LinearLayout layoutPassword = (LinearLayout)rootView.findViewById(R.id.more_item_password);
		layoutPassword.setOnClickListener(this);
		//设置
		LinearLayout layoutSettings = (LinearLayout)rootView.findViewById(R.id.more_item_settings);
		layoutSettings.setOnClickListener(this);	
		//缓存
		LinearLayout layoutCaches = (LinearLayout)rootView.findViewById(R.id.more_item_caches);
		layoutCaches.setOnClickListener(this);
		this.cacheSizeView = (TextView)rootView.findViewById(R.id.more_item_caches_value);
	}
	
	//检查密码
	private void checkPassword(String password){
		// Any one of a fixed set of accepted strings turns on professional mode, and anything else
		// shows the "password error" dialog. The mode is held only in this fragment's field.
		if(password.equals("www.vendor.example") || password.equals("vendor189") || password.equals("vendor168")
				 || password.equals("vendor888") || password.equals("888") || password.equals("168") || password.equals("189")){
			//进入专业模式
			professionalMode = true;
			showSwitchResult();
		}else{
			ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), getString(R.string.message_password_error));
		}
	}

	//显示切换专业版标准版结果
	private void showSwitchResult(){
		// The dialog text depends on the new value of professionalMode, so it must be set before
		// this call.
		String message = professionalMode ? getString(R.string.message_switch_professional_ok) : getString(R.string.message_switch_standard_ok);
		ConfirmDialog dialog = ConfirmDialog.newInstance(2, message, "");
		dialog.setShowPosition(0).showDialog(((FragmentActivity) activity).getSupportFragmentManager());
	}
	
	protected String getCachePath(){
		// The path always ends with a separator, for example <filesDir>/fpga/, and deleteDirectory
		// relies on that.
		String basePath=getContext().getFilesDir().getAbsolutePath()+File.separator+"fpga"+File.separator;
		return basePath;
	}

	//显示切换专业版标准版对话框
	public void showSwitchDialog(){
		// Switching into professional mode needs a password; switching back to standard needs only
		// a confirmation.
		if(!professionalMode){
			EditDialog dialog = EditDialog.newInstance(1, activity.getString(R.string.more_switch_message),
					activity.getString(R.string.password), activity.getString(R.string.password_hint), true);
			dialog.setListener(new ViewConvertListener() {
				@Override
				public void convert(final ViewFinder finder, final BaseDialog dialog) {
					finder.setClickListener(R.id.ok, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String password = finder.getText2(R.id.edit);
							checkPassword(password);
							// The dialog closes whether or not the password matched; checkPassword
							// shows its own result dialog.
							dialog.dismiss();
						}
					});
					finder.setClickListener(R.id.cancel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//点击取消隐藏密码输入框
							dialog.dismiss();
						}
					});
				}
			});
			dialog.setShowPosition(0).showDialog(((FragmentActivity) activity).getSupportFragmentManager());
		} else {
			ConfirmDialog dialog = ConfirmDialog.newInstance(1, activity.getString(R.string.message_switch_standard)
					,"");
			dialog.setListener(new ViewConvertListener() {
				@Override
				public void convert(final ViewFinder finder, final BaseDialog dialog) {
					finder.setClickListener(R.id.ok, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							professionalMode = false;
							showSwitchResult();
							dialog.dismiss();
						}
					});
				}
			});
			dialog.setShowPosition(0).showDialog(((FragmentActivity) activity).getSupportFragmentManager());
		}
	}
    
    //刷新缓存大小
    public void refreshCacheSize(){
    	String cachePath=getCachePath();
    	String cacheSize=getCacheSize(cachePath);
    	cacheSizeView.setText(cacheSize);
		// The result of this call is not used.
		getLayoutInflater();
	}
	
	//----------------------View.OnClickListener接口方法----------------------
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Each row id opens its own screen or dialog, and ids that are not listed do nothing.
		switch (v.getId()) {
		case R.id.more_item_switch:
			//切换"专业版"
			showSwitchDialog();
			break;
		case R.id.more_item_password:
			//设置无线网络密码
			ActivityUtils.startActivityWithSlide(getActivity(), MoreWifiPasswordActivity.class, null);
			break;
		case R.id.more_item_settings:
			//设置
			ActivityUtils.startActivityWithSlide(getActivity(), MoreSettingsActivity.class, null);
			break;
		case R.id.more_item_about:
			//关于
			ActivityUtils.startActivityWithSlide(getActivity(), MoreAboutActivity.class, null);
			break;
		case R.id.more_item_exit:
			//退出
			intent = new Intent(getActivity(), MoreExitActivity.class);
			startActivity(intent);
			break;
		case R.id.more_item_exit_login:
			//退出登录
			intent = new Intent(getActivity(), MoreExitLoginActivity.class);
			startActivity(intent);
			break;
		case R.id.more_item_bind_phone:
			String phoneNo = getCurrentUserPhone();
			// An already bound number is only shown, and no dialog opens.
			if(!StringUtils.isNullOrEmpty(phoneNo)){
				ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), getString(R.string.device_parameter_bind_phone_ok) + phoneNo);
				return;
			}
			BindPhoneDialog bindDialog = BindPhoneDialog.newInstance(getString(R.string.device_parameter_bind_phone));
			bindDialog.setListener(new ViewConvertListener() {
				@Override
				public void convert(final ViewFinder finder, final BaseDialog dialog) {
					finder.setClickListener(R.id.ok, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							phone = finder.getText2(R.id.phone_edit);
							String verificationCode = finder.getText2(R.id.verification_code);
							SharedPreferences userSettings = getContext().getSharedPreferences("data", 0);
							String tempVerificationCode = userSettings.getString("TempVerificationCode", "");
							// The phone must be at least 11 characters long. The code must then
							// equal the stored TempVerificationCode, and the trimmed phone must
							// equal TempPhoneNumber, both read from the "data" preferences.
							if(StringUtils.isNullOrEmpty(phone) || phone.length() < 11){
								ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), getString(R.string.device_parameter_bind_phone_hint));
								return;
							}else if(StringUtils.isNullOrEmpty(verificationCode) || !tempVerificationCode.equals(verificationCode)
									|| !phone.trim().equals(userSettings.getString("TempPhoneNumber", ""))){
								ActivityUtils.showConfirmDialog(getActivity().getSupportFragmentManager(), getString(R.string.register_verification_code_error));
								return;
							}
							// Goes through the base task path to onTaskDone(108), which calls
							// bindPhone using the phone field stored above.
							executeTask(108, null);
							dialog.dismiss();
						}
					});
				}
			});
			bindDialog.setShowPosition(0).showDialog(getActivity().getSupportFragmentManager());
			break;
		case R.id.more_item_caches:
			//清理缓存
			ConfirmDialog confirmDialog = ConfirmDialog.newInstance(1, "",
					activity.getString(R.string.more_settings_clear_cache));
			confirmDialog.setListener(new ViewConvertListener() {
				@Override
				public void convert(ViewFinder finder, final BaseDialog dialog) {
					finder.setClickListener(R.id.ok, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A new task is needed for each run, because an AsyncTask can execute
							// only once.
							new ClearCacheTask().execute();
							dialog.dismiss();
						}
					});
				}
			});
			confirmDialog.setShowPosition(0).showDialog(((FragmentActivity) activity).getSupportFragmentManager());
			break;
		default:
			break;
		}
	}

	//----------------------Fragment中的方法----------------------
	
	//创建Fragment中的视图
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is kept across view recreations, so initViews and the first size
		// refresh happen only once.
		if(rootView == null){
			this.activity = getActivity();
			rootView = inflater.inflate(R.layout.more, container, false);
			initViews();
			this.refreshCacheSize();
		}else{
			ViewGroup parentViewGroup = (ViewGroup)rootView.getParent();
			if(parentViewGroup != null){
				// The cached view is detached from its previous container, since Android will not
				// add a view that still has a parent.
				parentViewGroup.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs on both hide and show, so the size shown is current after returning to this tab.
		refreshCacheSize();
	}

	//重写暂停方法
	@Override
	public void onPause() {
		super.onPause();
	}
	
	//重写恢复方法
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected boolean dispatchMessage(Message msg) {
		// The base class gets first pass; its result only decides whether unknown codes show the
		// generic error.
		boolean result = super.dispatchMessage(msg);
		switch (msg.what) {
		case 108:
			showErrorMessage(getString(R.string.device_parameter_bind_success),1500);
			CommonUserModel model = (CommonUserModel)msg.obj;
			Gson gson = new Gson();
			// The returned user model is serialized back to JSON and saved as the register info.
			String resString = gson.toJson(model, CommonUserModel.class);
			FileHelper.setRegisterInfo(getContext(), resString);
			break;
		case -1:
			showErrorMessage(getString(R.string.device_parameter_bind_failed),1500);
			break;
		default:
			if(!result)
			{
				showErrorMessage(getString(R.string.common_handle_error_messages),1500);
			}
		}
		// Always reports the message as handled.
		return true;
	}

	@Override
	protected void onTaskDone(int taskId, Object param) {
		// Only task 108, the phone binding, is handled here.
		switch (taskId) {
			case 108:
				bindPhone();
				break;
		}
	}
}
