/*
 * Builds the toolbox settings page, a cached root view whose rows open the font, language and PC
 * licence screens or start a full data reset. Each navigation click passes a map holding a
 * "BackTitle" string, which the target activities read to label their back button. The language
 * row also passes the label now shown, so the picker can mark that row. A reset goes through a
 * confirm dialog, then ResetDataTask shows a progress dialog, closes the database and deletes the
 * database file, files directory and cache directory off the main thread. It then posts to
 * restartHandler, which relaunches the app's launch activity on the main thread.
 */
package com.fk189.fkplayer.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.CommonProgressDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.util.ActivityUtils;
import app.util.FileHelper;
import app.util.LocaleManager;
import database.PlayerDbHelper;

public class ToolBoxFragment extends Fragment implements View.OnClickListener
{

	/**
	 * Host activity, captured on the first onCreateView; clearAppData, the reset task and the
	 * restart handler all use it, so they assume the view was created first.
	 */
	private Activity activity;
	FkPlayerApp app = null;
	/**
	 * Inflated once and reused across onCreateView calls, so the lookups and listeners in
	 * initViews run only once per fragment instance.
	 */
	private View rootView; 
	private TextView languageText;


	/** 初始化Activity控件 **/
	private void initViews()
	{
		//字体
		LinearLayout item_font = (LinearLayout) rootView.findViewById(R.id.toolbox_item_font);
		item_font.setOnClickListener(this);
		//语言
		LinearLayout item_language = (LinearLayout) rootView.findViewById(R.id.settings_item_language);
		item_language.setOnClickListener(this);
		languageText = (TextView) rootView.findViewById(R.id.settings_language_tv);
		// Shows the stored language choice at start: LocaleManager supplies the index, and
		// setLanguageLabel turns it into a label.
		setLanguageLabel(LocaleManager
				.getInstance()
				.getLanguageIndex());
		//获取电脑端序列码
		LinearLayout item_pc_licence = (LinearLayout) rootView.findViewById(R.id.toolbox_item_pc_licence);
		item_pc_licence.setOnClickListener(this);
		//系统重置(会擦掉历史数据)
		LinearLayout item_reset = (LinearLayout) rootView.findViewById(R.id.toolbox_item_reset);
		item_reset.setOnClickListener(this);
	}

	private void clearAppData(){
		// The helper keeps its connection open; close it so the restart opens a fresh file.
		PlayerDbHelper.getInstance(activity).close();
		// Joining the parent directory and the file name gives the same path getDatabasePath
		// returns; only this one database file is removed, while the files and cache directories
		// below are deleted whole.
		String dbPath =  activity.getDatabasePath("fkplayer.db").getParent() + File.separator + "fkplayer.db";
		FileHelper.deleteRecursively(new File(dbPath));

		String filePath = activity.getFilesDir().getAbsolutePath();
		FileHelper.deleteRecursively(new File(filePath));

		String cachePath = activity.getCacheDir().getPath();
		FileHelper.deleteRecursively(new File(cachePath));
	}

	/** 各控件事件处理 **/
	@Override
	public void onClick(View v)
	{
		// Raw map shared by every branch; each receiving activity reads "BackTitle" from it and
		// throws if that entry is absent.
		Map map = new HashMap();
		switch (v.getId())
		{
			case R.id.toolbox_item_font: //字体
				map.put("BackTitle", getString(R.string.toolbox_title));
				ActivityUtils.startActivityWithSlide(getActivity(), ToolboxFontActivity.class, map);
				break;
			case R.id.settings_item_language: //语言
				map.put("BackTitle", getString(R.string.toolbox_title));
				map.put("Language", languageText.getText());
				// Started for a result with request code 1; the picker returns the chosen index, 0
				// to 13, in the "Language" int extra.
				ActivityUtils.startActivityForResultWithSlide(getActivity(), ToolboxLanguageActivity.class, map, 1);
				break;
			case R.id.toolbox_item_pc_licence: //获取电脑端序列码
				map.put("BackTitle", getString(R.string.toolbox_title));
				ActivityUtils.startActivityWithSlide(getActivity(), ToolBoxPCLisenseActivity.class, map);
				break;
			case R.id.toolbox_item_reset: // 系统重置(清除app数据)
				String message = activity.getString(R.string.message_reset);
				// Nothing is reset until the user presses the dialog's ok button; the task is
				// started before the dialog is dismissed.
				ConfirmDialog.newInstance(1, "", message).setListener(new ViewConvertListener() {
					@Override
					public void convert(ViewFinder holder, final BaseDialog dialog) {
						holder.setClickListener(R.id.ok, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new ResetDataTask().execute();
								dialog.dismiss();
							}
						});
					}
				}).setShowPosition(0).showDialog(((FragmentActivity)activity).getSupportFragmentManager());
				break;
		}
	}

	/**
	 * Built with the no-argument constructor while the fragment is created on the main thread, so
	 * its messages are handled there; this lets the background reset trigger the restart, which
	 * touches activities, on the UI thread.
	 */
	private Handler restartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Relaunches through the package's launch intent with CLEAR_TOP, then closes this
			// activity and calls ActivityUtils.finishAll for the rest, so the app restarts against
			// the emptied storage.
			Intent i = activity.getBaseContext()
					.getPackageManager()
					.getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			activity.finish();
			ActivityUtils.finishAll();
		}
	};

	/**
	 * Runs the reset off the main thread: onPreExecute shows a non-cancelable progress dialog,
	 * doInBackground clears data and posts the restart message, and onPostExecute or onCancelled
	 * dismisses the dialog.
	 */
	private class ResetDataTask extends AsyncTask<Integer, Integer, Integer>{
		private CommonProgressDialog progressDialog = null;
		private void showProgress(){
			if(progressDialog == null){
				progressDialog = new CommonProgressDialog(activity);
				progressDialog.setCancelable(false);
				String message = activity.getString(R.string.message_system_resetting);
				progressDialog.setMessage(message);
			}

			progressDialog.show();
		}

		/**
		 * Dismissal errors, such as when the owning activity is already gone, are swallowed; the
		 * field is cleared either way, so a later show builds a fresh dialog.
		 */
		private void dismissProgress(){
			if(progressDialog != null){
				try {
					progressDialog.dismiss();
				}catch (Exception ignored){
				}
				progressDialog = null;
			}
		}
		/**
		 * Always returns null; if clearing throws, the stack trace is printed and no restart
		 * message is sent, so the app stays open with whatever data survived.
		 */
		protected Integer resetData(Integer... params) {
			try{
				clearAppData();

				Message msg = new Message();
				msg.what = 1;
				restartHandler.sendMessage(msg);
			}catch (Exception e){
				e.printStackTrace();
			}
			return null;
		}

		protected void onResetFinished(Integer param){
			dismissProgress();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			return resetData(params);
		}

		@Override
		protected void onCancelled() {
			dismissProgress();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			onResetFinished(result);
		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A non-null rootView means the view is being recreated; the cached view is detached from
		// its old parent because a view can have only one parent, and adding it again would throw.
		if(rootView == null){
			activity = getActivity();
			app = (FkPlayerApp) activity.getApplication();
			rootView = inflater.inflate(R.layout.toolbox,container,false);
			//在当前的布局文件中获取控件
			initViews();
		}else{
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if(parent != null){
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	//设置当前显示的语言
	public void setLanguageLabel(int index) {
		// Index 0, and any value outside 1 to 13, keeps the system-language label; for example 3
		// shows the English label. The numbering must match the order of the picker's rows, which
		// return these same indexes.
		String language = getString(R.string.toolbox_language_system);
		switch (index){
			case 1:
				language = getString(R.string.toolbox_language_chinese);
				break;
			case 2:
				language = getString(R.string.toolbox_language_traditional_chinese);
				break;
			case 3:
				language = getString(R.string.toolbox_language_english);
				break;
			case 4:
				language = getString(R.string.toolbox_language_japanese);
				break;
			case 5:
				language = getString(R.string.toolbox_language_russian);
				break;
			case 6:
				language = getString(R.string.toolbox_language_french);
				break;
			case 7:
				language = getString(R.string.toolbox_language_portuguese);
				break;
			case 8:
				language = getString(R.string.toolbox_language_spanish);
				break;
			case 9:
				language = getString(R.string.toolbox_language_arabic);
				break;
			case 10:
				language = getString(R.string.toolbox_language_korean);
				break;
			case 11:
				language = getString(R.string.toolbox_language_german);
				break;
			case 12:
				language = getString(R.string.toolbox_language_thai);
				break;
			case 13:
				language = getString(R.string.toolbox_language_vi);
				break;
		}
		languageText.setText(language);
	}
}
