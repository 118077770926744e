/*
 * Lists the screen parameter records stored on a server for the device whose ID arrives in the
 * "map" intent extra, and lets the user filter, delete, share or import them. UI actions pass task
 * ids 103 to 106 to executeTask, and onTaskDone maps each id to a method that enables
 * HttpClientManager, shows a loading dialog and posts an OkHttp request. Each callback sends
 * resultHandler a Message carrying the same id on success, or -1 to -4 on an IOException, and
 * dispatchMessage handles those ids by updating the lists and the adapter. allParameters holds the
 * last full server list and displayedParameters the filtered subset the adapter shows. The share
 * dialog stores the phone number in sharePhone before shareParameter reads it.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.net.HttpClientManager;
import app.util.ActivityUtils;
import app.util.StringUtils;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.CommonParameterModel;
import com.fk189.fkplayer.model.DeviceParamModel;
import com.fk189.fkplayer.view.adapter.CommonParameterAdapter;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.SearchParameterDialog;
import com.fk189.fkplayer.view.dialog.ShareParameterDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/// <summary>
/// 设置屏参列表页面
/// <summary>
public class DeviceParameterListActivity extends UriBaseActivity implements View.OnClickListener {
	private TextView titleText; //标题文本
	private TextView leftText; //标题左侧文本
	private ImageView leftIcon; //标题左侧图标
	private TextView rightText; //标题右侧文本

	private TextView searchButton; //查询按钮
	private ListView listView; //屏参列表
	private TextView deleteButton; //删除按钮

	/**
	 * Built in bindListeners and handed to the adapter in initAdapter, so bindListeners has to run
	 * first or the adapter gets a null listener.
	 */
	private CommonParameterAdapter.ParameterActionListener itemListener; //点击事件监听器

	private CommonParameterAdapter adapter; //屏参列表适配器
	/**
	 * Source for local filtering; only a list download replaces its contents, and a delete removes
	 * entries from it.
	 */
	private List<CommonParameterModel> allParameters = new ArrayList<>(); //所有屏参列表
	/**
	 * The adapter keeps this list object, so its contents are changed in place with clear, addAll
	 * and remove rather than by assigning a new list.
	 */
	private List<CommonParameterModel> displayedParameters = new ArrayList<>(); //显示的屏参列表

	/**
	 * Read from the intent's "map" extra in onCreate and used to build the Device that applies
	 * imported parameters.
	 */
	String deviceId = ""; //设备ID
	/**
	 * Written by the share dialog's OK handler just before task 106 runs, and read by
	 * shareParameter when it builds the request headers.
	 */
	String sharePhone; //分享用户手机号

	/// <summary>
	/// 获取页面控件
	/// <summary>
	private void bindViews() {
		titleText = findViewById(R.id.title_tv_title);
		leftText = findViewById(R.id.title_tv_left);
		leftIcon = findViewById(R.id.title_iv_left);
		rightText = findViewById(R.id.title_tv_right);

		searchButton = findViewById(R.id.parameter_search);
		listView = findViewById(R.id.listView);
		deleteButton = findViewById(R.id.parameter_delete);
	}

	/// <summary>
	/// 执行任务
	/// <summary>
	@Override
	protected void onTaskDone(int taskId, Object taskParam) {
		// taskParam is cast according to the id: a List of ids for 104, a CommonParameterModel for
		// 105 and 106, and unused for 103.
		switch (taskId) {
			case 103: //获取屏参列表
				downloadParameterFileList();
				break;
			case 104: //删除屏参
				deleteParameters((List<String>) taskParam);
				break;
			case 105: //下载屏参文件
				downloadParameterFile((CommonParameterModel) taskParam);
				break;
			case 106: //分享屏参
				shareParameter((CommonParameterModel) taskParam);
				break;
			default:
				break;
		}
	}

	/// <summary>
	/// 设置监听器
	/// <summary>
	private void bindListeners() {
		leftText.setOnClickListener(this);
		leftIcon.setOnClickListener(this);
		rightText.setOnClickListener(this);

		deleteButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		// Import and share each open a dialog, and the dialog's OK handler either applies the
		// parameters at once or queues a network task.
		itemListener = new CommonParameterAdapter.ParameterActionListener() {
			@Override
			public void onImport(CommonParameterModel model) {
				//导入屏参
				String tip = String.format(getString(R.string.device_parameter_import_message), model.getDeviceName());
				ConfirmDialog.newInstance(1, tip, "").setListener(new ViewConvertListener() {
					@Override
					public void convert(ViewFinder viewFinder, final BaseDialog baseDialog) {
						viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								baseDialog.dismiss();

								// A model with no inline content takes the two-step path: task 105
								// downloads the file, and dispatchMessage case 105 parses and
								// applies it. Inline content is parsed here into a
								// DeviceParamModel and applied at once on this thread.
								if(StringUtils.isNullOrEmpty(model.getContent())) { //无屏参内容时下载屏参文件
									executeTask(105, model);
								}
								else { //直接导入屏参内容
									DeviceParamModel deviceParam = new Gson().fromJson(model.getContent(), DeviceParamModel.class);
									Device device = new Device(DeviceParameterListActivity.this, deviceId);
									if(device.applyDeviceParam(deviceParam))
										showErrorMessage(getString(R.string.device_parameter_share_success), 1500);
									else
										showErrorMessage(getString(R.string.device_parameter_import_failed), 1500);
								}
							}
						});
					}
				}).setShowPosition(0).showDialog(getSupportFragmentManager());
			}

			@Override
			public void onExport(CommonParameterModel model) {
				//导出屏参(暂未开发)
			}

			@Override
			public void onShare(CommonParameterModel model) {
				//分享屏参
				ShareParameterDialog.newInstance(getString(R.string.device_parameter_share)).setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convert(ViewFinder viewFinder, final BaseDialog baseDialog) {
                        viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sharePhone = viewFinder.getText2(R.id.phone_edit); //分享用户手机号
                                // Only the length is checked, so a 10-character entry is rejected
                                // while an 11-character one passes. Returning before dismiss keeps
                                // the dialog open so the user can correct the input.
                                if(StringUtils.isNullOrEmpty(sharePhone) || sharePhone.length() < 11) { //手机号为空或者手机号长度小于11位
                                    String message = getString(R.string.device_parameter_share_hint);
                                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), message); //提示信息窗口
                                    return;
                                }

                                String deviceName = viewFinder.getText2(R.id.name_edit); //屏参名称
                                if(StringUtils.isNullOrEmpty(deviceName)) {
                                    String name = getString(R.string.device_parameter_bind_name_hint);
                                    ActivityUtils.showConfirmDialog(getSupportFragmentManager(), name);
                                    return;
                                }
                                // The entered name and remarks are written onto the list's own
                                // model object, which shareParameter then sends as headers. The
                                // edited name therefore stays on that entry in the list.
                                model.setDeviceName(deviceName);

                                String remarks = viewFinder.getText2(R.id.remarks_edit); //屏参备注
                                model.setRemarks(remarks);

                                // sharePhone has already been set above, so the queued task sees
                                // this dialog's number.
                                executeTask(106, model);
                                baseDialog.dismiss();
                            }
                        });
                    }
                }).setShowPosition(0).showDialog(getSupportFragmentManager());
			}
		};
	}

	/// <summary>
	/// 分享屏参
	/// <summary>
	private void shareParameter(final CommonParameterModel model) {
		// The whole request travels in headers, each passed through urlEncodeIfNeeded, and the
		// body is empty. The manager is disabled again on every callback path.
		HttpClientManager.getInstance().setEnabled(true);
		showLoading(getString(R.string.message_loading_task));

		OkHttpClient client = HttpClientManager.getInstance().getClient(this);
		RequestBody body = RequestBody.create(MediaType.parse("application/json"), "");
		Request request = new Request.Builder().url(HttpClientManager.getInstance().buildBaseUrl() + "/commonClient/shareParameter")
				.addHeader("userId", StringUtils.urlEncodeIfNeeded(getCurrentUserId()))
				.addHeader("id", StringUtils.urlEncodeIfNeeded(model.getId()))
				.addHeader("token", StringUtils.urlEncodeIfNeeded(generateToken()))
				.addHeader("sharePhone", StringUtils.urlEncodeIfNeeded(sharePhone))
				.addHeader("shareName", StringUtils.urlEncodeIfNeeded(model.getDeviceName()))
				.addHeader("shareRemark", StringUtils.urlEncodeIfNeeded(model.getRemarks())).post(body).build();
		client.newCall(request).enqueue(new Callback() {
			// The callback keeps its own Message reference, which is created fresh on each path
			// before it is sent.
			Message lastMessage;
			@Override
			public void onFailure(Call call, IOException e) {
				lastMessage = new Message();
				lastMessage.what = -4;
				resultHandler.sendMessage(lastMessage);
				HttpClientManager.getInstance().setEnabled(false);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// When handleResponse rejects the response, this callback sends no message of its
				// own and only disables the manager.
				if(!handleResponse(call, response)) {
					HttpClientManager.getInstance().setEnabled(false);
					return;
				}

				lastMessage = new Message();
				lastMessage.what = 106;
				resultHandler.sendMessage(lastMessage);
				HttpClientManager.getInstance().setEnabled(false);
			}
		});
	}

	/// <summary>
	/// 下载屏参文件
	/// <summary>
	private void downloadParameterFile(final CommonParameterModel model) {
		HttpClientManager.getInstance().setEnabled(true);
		showLoading(getString(R.string.message_loading_task));

		OkHttpClient client = HttpClientManager.getInstance().getClient(this);
		RequestBody body = RequestBody.create(MediaType.parse("application/json"), "");
		Request request = new Request.Builder().url(HttpClientManager.getInstance().buildBaseUrl() + "/commonClient/getParameterFile")
				.addHeader("userId", StringUtils.urlEncodeIfNeeded(getCurrentUserId()))
				.addHeader("id", StringUtils.urlEncodeIfNeeded(model.getId()))
				.addHeader("token", StringUtils.urlEncodeIfNeeded(generateToken())).post(body).build();
		client.newCall(request).enqueue(new Callback() {
			Message lastMessage;
			@Override
			public void onFailure(Call call, IOException e) {
				lastMessage = new Message();
				lastMessage.what = -3;
				resultHandler.sendMessage(lastMessage);
				HttpClientManager.getInstance().setEnabled(false);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if(!handleResponse(call, response)) {
					HttpClientManager.getInstance().setEnabled(false);
					return;
				}

				// The raw body is passed on unparsed, and dispatchMessage case 105 turns it into a
				// DeviceParamModel.
				String resString = response.body().string();

				lastMessage = new Message();
				lastMessage.what = 105;
				lastMessage.obj = resString;
				resultHandler.sendMessage(lastMessage);
				HttpClientManager.getInstance().setEnabled(false);
			}
		});
	}

	/// <summary>
	/// 删除屏参
	/// <summary>
	private void deleteParameters(final List<String> parameterIds) {
		HttpClientManager.getInstance().setEnabled(true);
		showLoading(getString(R.string.message_loading_task));

		OkHttpClient client = HttpClientManager.getInstance().getClient(this);
		// The ids are sent as a JSON array body, so ["a","b"] asks the server to delete two
		// records.
		String tempStr = new Gson().toJson(parameterIds);
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), tempStr);
		Request request = new Request.Builder().url(HttpClientManager.getInstance().buildBaseUrl() + "/commonClient/deleteParameters")
				.addHeader("userId", StringUtils.urlEncodeIfNeeded(getCurrentUserId()))
				.addHeader("token", StringUtils.urlEncodeIfNeeded(generateToken())).post(body).build();
		client.newCall(request).enqueue(new Callback() {
			Message lastMessage;
			@Override
			public void onFailure(Call call, IOException e) {
				lastMessage = new Message();
				lastMessage.what = -2;
				resultHandler.sendMessage(lastMessage);
				HttpClientManager.getInstance().setEnabled(false);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if(!handleResponse(call, response)) {
					HttpClientManager.getInstance().setEnabled(false);
					return;
				}

				lastMessage = new Message();
				lastMessage.what = 104;
				// The same id list is echoed back so that case 104 can remove exactly those
				// entries from the local lists.
				lastMessage.obj = parameterIds;
				resultHandler.sendMessage(lastMessage);
				HttpClientManager.getInstance().setEnabled(false);
			}
		});
	}

	/// <summary>
	/// 获取屏参列表
	/// <summary>
	private void downloadParameterFileList() {
		HttpClientManager.getInstance().setEnabled(true);
		showLoading(getString(R.string.message_dialog_download));

		OkHttpClient client = HttpClientManager.getInstance().getClient(this);
		RequestBody body = RequestBody.create(MediaType.parse("application/json"), "");
		Request request = new Request.Builder().url(HttpClientManager.getInstance().buildBaseUrl() + "/commonClient/getParameterList")
				.addHeader("userId", StringUtils.urlEncodeIfNeeded(getCurrentUserId()))
				.addHeader("token", StringUtils.urlEncodeIfNeeded(generateToken())).post(body).build();
		client.newCall(request).enqueue(new Callback() {
			Message lastMessage;
			@Override
			public void onFailure(Call call, IOException e) {
				lastMessage = new Message();
				lastMessage.what = -1;
				resultHandler.sendMessage(lastMessage);
				HttpClientManager.getInstance().setEnabled(false);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if(!handleResponse(call, response)) {
					HttpClientManager.getInstance().setEnabled(false);
					return;
				}

				// The JSON array is parsed on the OkHttp callback thread. Only the resulting list
				// goes to the handler.
				List<CommonParameterModel> resultList = new Gson().fromJson(response.body().string(), new TypeToken<List<CommonParameterModel>>(){}.getType());
				lastMessage = new Message();
				lastMessage.what = 103;
				lastMessage.obj = resultList;
				resultHandler.sendMessage(lastMessage);
				HttpClientManager.getInstance().setEnabled(false);
			}
		});
	}

	/// <summary>
	/// 页面标题初始化
	/// <summary>
	private void initTitle() {
		// The left text and icon both go back to the previous page, and the right text reloads the
		// list from the server.
		titleText.setText(getString(R.string.device_parameter_list_title));

		leftText.setVisibility(View.VISIBLE);
		leftIcon.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.VISIBLE);

		leftText.setText(getString(R.string.settings_parameter_title));
		rightText.setText(getString(R.string.settings_search_refresh));
	}

	/// <summary>
	/// 初始化列表适配器
	/// <summary>
	private void initAdapter() {
		// Fresh lists are created before the adapter so the adapter and displayedParameters share
		// one instance from here on.
		allParameters = new ArrayList<>();
		displayedParameters = new ArrayList<>();
		adapter = new CommonParameterAdapter(this, displayedParameters);
		adapter.setListener(itemListener);
		listView.setAdapter(adapter);
	}

	/// <summary>
	/// 点击事件
	/// <summary>
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_tv_left: //标题左侧文本
				finishWithResult();
				break;
			case R.id.title_iv_left: //标题左侧图标
				finishWithResult();
				break;
			case R.id.title_tv_right: //标题右侧文本
				// Both lists are emptied and the adapter refreshed before the reload, so the
				// screen shows an empty list while task 103 runs.
				allParameters.clear();
				displayedParameters.clear();
				adapter.notifyDataSetChanged();
				executeTask(103, null);
				break;
			case R.id.parameter_delete: //删除按钮
				// Selection is read only from displayedParameters, so entries hidden by the
				// current filter are never included in a delete.
				final List<String> selectedIds = new ArrayList<>();
				for(CommonParameterModel item : displayedParameters) {
					if(item.getSelected())
						selectedIds.add(item.getId()); //选中的屏参
				}

				// With nothing selected, the user only gets a hint and no request is made.
				if(selectedIds.size() == 0) {
					String message = getString(R.string.device_parameter_list_delete_message);
					ActivityUtils.showConfirmDialog(getSupportFragmentManager(), message); //提示信息窗口
					return;
				}

				String message = getString(R.string.device_parameter_delete_message);
				ConfirmDialog.newInstance(1, message, "").setListener(new ViewConvertListener() {
					@Override
					public void convert(ViewFinder viewFinder, final BaseDialog baseDialog) {
						viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								baseDialog.dismiss();
								// selectedIds is final so the dialog's click handler can capture
								// it and pass it as the task parameter.
								executeTask(104, selectedIds);
							}
						});
					}
				}).setShowPosition(0).showDialog(getSupportFragmentManager());
				break;
			case R.id.parameter_search: //查询按钮
				SearchParameterDialog.newInstance(getString(R.string.device_parameter_search)).setListener(new ViewConvertListener() {
					@Override
					public void convert(ViewFinder viewFinder, final BaseDialog baseDialog) {
						viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only the name is trimmed; the other criteria are matched exactly
								// as typed.
								String queryName = viewFinder.getText2(R.id.display_name_edit).trim(); //屏参名称
								String queryChipNeedle = viewFinder.getText2(R.id.chip_edit); //驱动芯片
								String queryChipDecode = viewFinder.getText2(R.id.decode_chip_edit); //解码芯片
								String queryRemarks = viewFinder.getText2(R.id.remarks_edit); //备注
								String queryCardType = viewFinder.getText2(R.id.card_type_edit); //卡类型
								String queryModuleName = viewFinder.getText2(R.id.module_edit); //模组名称

								// When every field is blank, the filter is reset to the full list.
								if(StringUtils.isNullOrEmpty(queryName) && StringUtils.isNullOrEmpty(queryChipNeedle) && StringUtils.isNullOrEmpty(queryChipDecode) && StringUtils.isNullOrEmpty(queryRemarks)
										&& StringUtils.isNullOrEmpty(queryCardType) && StringUtils.isNullOrEmpty(queryModuleName)) { //查询条件为空
									displayedParameters.clear();
									displayedParameters.addAll(allParameters);
									adapter.notifyDataSetChanged();
								}
								else {
									displayedParameters.clear();

									// Criteria combine with AND and each one is a case-sensitive
									// substring test. For example, name "A1" with only chip "X"
									// also filled keeps an entry named "LA1-2" with chip type
									// "MX5", but drops it if its chip type is "Y5".
									for(CommonParameterModel mdItem : allParameters) { //查询屏参信息
										if(!StringUtils.isNullOrEmpty(queryName) && !mdItem.getDeviceName().contains(queryName))
											continue;

										if(!StringUtils.isNullOrEmpty(queryChipNeedle) && !mdItem.getiCType().contains(queryChipNeedle))
											continue;

										if(!StringUtils.isNullOrEmpty(queryChipDecode) && !mdItem.getDecodeIcType().contains(queryChipDecode))
											continue;

										if(!StringUtils.isNullOrEmpty(queryRemarks) && !mdItem.getRemarks().contains(queryRemarks))
											continue;

										if(!StringUtils.isNullOrEmpty(queryCardType) && !mdItem.getCardType().contains(queryCardType))
											continue;

										if(!StringUtils.isNullOrEmpty(queryModuleName) && !mdItem.getModuleName().contains(queryModuleName))
											continue;

										displayedParameters.add(mdItem);
									}

									adapter.notifyDataSetChanged();
								}

								baseDialog.dismiss();
							}
						});

						// Cancel clears any active filter as well as closing the dialog.
						viewFinder.setClickListener(R.id.cancel, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								displayedParameters.clear();
								displayedParameters.addAll(allParameters);
								adapter.notifyDataSetChanged();
								baseDialog.dismiss();
							}
						});
					}
				}).setShowPosition(0).showDialog(getSupportFragmentManager());
				break;
		}
	}

	/// <summary>
	/// 创建页面
	/// <summary>
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parameter_list); //加载页面布局

		// The intent must carry a Serializable Map under "map" with a "DeviceID" entry; the cast
		// and the lookup assume both are present.
		Map<String, String> parameterMap = (Map<String, String>) getIntent().getSerializableExtra("map");
		deviceId = parameterMap.get("DeviceID");

		// Views must be bound before listeners and the title use them, and the list is requested
		// only after the adapter exists to receive it.
		bindViews();
		bindListeners();
		initTitle();
		initAdapter();

		executeTask(103, null);
	}

	/// <summary>
	/// 处理消息
	/// <summary>
	@Override
	protected boolean dispatchMessage(Message msg) {
		// The base class sees every message first. Its result only decides whether an unknown id
		// shows the generic error.
		boolean result = super.dispatchMessage(msg);

		switch(msg.what) {
			case 103: //获取屏参列表
				dismissLoading();
				// A new server list replaces both lists, so any active filter is dropped.
				List<CommonParameterModel> tempList = (List<CommonParameterModel>)msg.obj;
				allParameters.clear();
				allParameters.addAll(tempList);
				displayedParameters.clear();
				displayedParameters.addAll(tempList);
				adapter.notifyDataSetChanged();
				break;
			case 104: //删除选中的屏参成功
				showErrorMessage(getString(R.string.device_parameter_delete_success), 1500);
				List<String> deletedIds = (List<String>)msg.obj;
				// For each deleted id, the first matching displayed entry is removed from both
				// lists. The break leaves the for-each loop right after remove, so iteration never
				// continues over the changed list. With ids ["x","y"], this means two scans and at
				// most two removals. The entry is removed from allParameters by object, so it must
				// be the same instance that appears in both lists.
				for(int i = 0; i < deletedIds.size(); i++) {
					for(CommonParameterModel tempModel : displayedParameters) {
						if(tempModel.getId().equals(deletedIds.get(i))) {
							displayedParameters.remove(tempModel);
							allParameters.remove(tempModel);
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case 105: //导入屏参
				String tempStr = (String)msg.obj;
				// A successful import closes the page with the slide-right transition; a failure
				// keeps the page open.
				DeviceParamModel deviceParamModel = new Gson().fromJson(tempStr, DeviceParamModel.class);

				Device device = new Device(this, deviceId);
				if(device.applyDeviceParam(deviceParamModel)) {
					showErrorMessage(getString(R.string.device_parameter_import_success), 1500);
					ActivityUtils.finishWithSlideRight(this);
				}
				else {
					showErrorMessage(getString(R.string.device_parameter_import_failed), 1500);
				}
				break;
			case 106: //分享屏参成功
				showErrorMessage(getString(R.string.device_parameter_share_success), 1500);
				break;
			case -1: //获取屏参列表失败
				showErrorMessage(getString(R.string.device_parameter_list_get_failed), 1500);
				break;
			case -2: //删除选中的屏参失败
				showErrorMessage(getString(R.string.device_parameter_delete_failed), 1500);
				break;
			case -3: //导入屏参失败
				showErrorMessage(getString(R.string.device_parameter_import_failed), 1500);
				break;
			case -4: //分享屏参失败
				showErrorMessage(getString(R.string.device_parameter_share_failed), 1500);
				break;
			default:
				// An unknown id shows the generic error only when the base class did not handle
				// the message.
				if(!result)
					showErrorMessage(getString(R.string.common_handle_error_messages), 1500);
				break;
		}

		// Every message counts as handled here, whatever the base class returned.
		return true;
	}

	/// <summary>
	/// 返回上一页面
	/// <summary>
	private void finishWithResult() {
		// The result intent carries no extras; the caller receives only RESULT_OK.
		Intent data = new Intent();
		setResult(RESULT_OK, data); //设置返回值
		ActivityUtils.finishWithSlideRight(this); //关闭页面
	}
}
