/*
 * Shows a swipeable preview of local media and sends the item on screen to a display device when
 * the phone is shaken or the image is flung upward. z0 builds the pager from an intent list or
 * from paged media loads, and the page listener keeps currentPosition current. sendShakeCommand
 * checks the item's file and the card's unsupported-extension list. It then starts a ShakeSendTask
 * that waits for Wi-Fi, scales images into a cached PNG and hands the path to
 * CommunicationManager. lastShakePosition is shared by the activity, its dialogs and the task, and
 * blocks resending one position until a failure, cancel or settings choice resets it to -1.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.SensorEvent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import base.common.app.checker.NetworkChecker;
import base.common.app.dal.CardDal;
import base.common.app.util.BitmapUtil;
import base.common.app.util.FileUtil;
import base.common.app.util.StringUtil;
import base.common.app.util.ToastUtil;
import base.common.app.util.WifiUtil;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.communication.CommunicationManager;
import com.fk189.fkplayer.model.CardModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.fk189.fkplayer.view.adapter.ShakePreviewAdapter;
import com.fk189.fkplayer.view.dialog.DialogBase;
import com.fk189.fkplayer.view.dialog.DialogViewHolder;
import com.fk189.fkplayer.view.dialog.LoadingDialog;
import com.fk189.fkplayer.view.dialog.LocationDialog;
import com.fk189.fkplayer.view.dialog.NoWifiDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.WifiSettingDialog;
import com.luck.picture.lib.PictureBaseActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.h1.l;
import com.luck.picture.lib.h1.o;
import com.luck.picture.lib.k0;
import com.luck.picture.lib.widget.PreviewViewPager;
import com.yalantis.ucrop.k;
import com.yalantis.ucrop.model.CutInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ShakePreviewActivity extends PictureBaseActivity
		implements View.OnClickListener, ShakePreviewAdapter.MediaGestureListener {
	protected ImageView leftBackView;
	protected TextView titleView;
	protected RelativeLayout titleBackground;
	protected PreviewViewPager previewPager;
	protected ShakePreviewAdapter adapter;
	/**
	 * Index of the pager item on screen, set by the page listener and read by sendShakeCommand and
	 * ShakeSendTask.
	 */
	protected int currentPosition;
	protected int mediaType;
	protected boolean changeSelectedData;
	protected boolean completeOrSelected;
	protected boolean bottomPreview;
	protected List<LocalMedia> selectList = new ArrayList<>();
	protected Handler uiHandler;
	protected Animation modalInAnimation;
	private TextView imageNumView;
	/**
	 * Page counter for paged loads; loadMedia and loadMoreMedia increment it before requesting, so
	 * after a reset to 0 the first request asks for page 1.
	 */
	private int currentPage = 0;
	/**
	 * Total item count taken from the intent, used in the title when items arrive page by page.
	 */
	private int totalCount;
	/**
	 * Position of the last send attempt, or -1 when any position may be sent; a shake on the same
	 * position only shows a toast.
	 */
	private int lastShakePosition = -1;
	private List<LocalMedia> previewList = new ArrayList<>();
	private DeviceModel deviceModel;
	private ShakeDetector shakeDetector = null;
	private ShakeSendTask shakeTask = null;
	/**
	 * Count of successful sends, shown in imageNumView.
	 */
	private int sentCount = 0;
	/**
	 * Resets lastShakePosition so the same item can be sent again, then stops the in-flight
	 * transfer and the task.
	 */
	LoadingDialog.CancelListener cancelListener = new LoadingDialog.CancelListener() {
		@Override
		public void onCancel() {
			lastShakePosition = -1;
			if (shakeTask != null) {
				CommunicationManager.getInstance().cancel();
				shakeTask.cancel(true);
			}
		}
	};
	/**
	 * Seconds the device should show the media; multiplied by 1000 when passed to sendMedia, so
	 * the default 5 becomes 5000.
	 */
	private int shakeStaySeconds = 5;
	/**
	 * Read from preferences and passed negated to sendMedia.
	 */
	private boolean saveBitmap = false;


	@Override
	public void onImageTap() {
		onBackPressed();
	}

	@Override
	public void onImageFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// 上滑
		if(e1.getRawY() - e2.getRawY() > 100){
			sendShakeCommand();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests 609 and 69 both attach selectList to the returned data, set it as the result
		// and finish; any other request code returns without finishing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 609:
					List<?> resultList = k.c(data);
					data.putParcelableArrayListExtra("com.yalantis.ucrop.OutputUriList", (ArrayList) resultList);
					data.putParcelableArrayListExtra("selectList", (ArrayList<? extends Parcelable>) selectList);
					setResult(RESULT_OK, data);
					break;
				case 69:
					if (data != null) {
						data.putParcelableArrayListExtra("selectList", (ArrayList<? extends Parcelable>) selectList);
						setResult(RESULT_OK, data);
					}
					break;
				default:
					return;
			}
			finish();
		} else if (resultCode == 96) {
			Throwable throwable = (Throwable) data.getSerializableExtra("com.yalantis.ucrop.Error");
			r0();
			o.b(this, throwable.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		// The result intent is set first so that both exit paths below deliver it.
		putResultExtras();
		// When x_2.j has a nonzero h, the activity finishes with that value as its exit animation;
		// otherwise l0 handles the back press.
		if (x_2.j != null && x_2.j.h != 0) {
			finish();
			int animationId = x_2.j == null ? R.anim.picture_anim_exit : x_2.j.h;
			overridePendingTransition(0, animationId);
		} else {
			l0();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pictureLeftBack) {
			onBackPressed();
		} else if (id == R.id.tv_ok || id == R.id.tvMediaNum) {
			onConfirmClick();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the selection and both flags after recreation; onSaveInstanceState writes the
		// same keys and uses k0.i for the list.
		if (savedInstanceState != null) {
			selectList = k0.f(savedInstanceState);
			completeOrSelected = savedInstanceState.getBoolean("isCompleteOrSelected", false);
			changeSelectedData = savedInstanceState.getBoolean("isChangeSelectedData", false);
		}
		// Send settings come from the private "data" preferences file, defaulting to 5 seconds and
		// false.
		SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
		shakeStaySeconds = preferences.getInt("shakeStayTime", 5);
		saveBitmap = preferences.getBoolean("shakeIsSaveBitmap", false);
		deviceModel = (DeviceModel) getIntent().getSerializableExtra("DeviceModel");
		imageNumView.setSelected(x_2.b0);
		imageNumView.setText("" + sentCount);
		// The detector is started in onResume and stopped in onStop, so shakes are only handled
		// between those calls.
		shakeDetector = new ShakeDetector(this, 2200);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!I) {
			com.luck.picture.lib.f1.a_2.b().a();
		}
		// Pending callbacks are removed before the handler is dropped so none run after
		// destruction.
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}
		if (modalInAnimation != null) {
			modalInAnimation.cancel();
			modalInAnimation = null;
		}
		if (adapter != null) {
			adapter.clear();
		}
		// An unfinished send has its progress dialog dismissed and is cancelled so it does not
		// outlive the activity.
		if (shakeTask != null && shakeTask.getStatus() != AsyncTask.Status.FINISHED) {
			shakeTask.dismissProgress();
			shakeTask.cancel(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		shakeDetector.start();
		// The listener is set again on each resume; a shake takes the same path as an upward
		// fling.
		shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
			@Override
			public void onShake(SensorEvent event) {
				sendShakeCommand();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isCompleteOrSelected", completeOrSelected);
		outState.putBoolean("isChangeSelectedData", changeSelectedData);
		k0.i(outState, selectList);
	}

	@Override
	protected void onStop() {
		shakeDetector.stop();
		super.onStop();
	}

	@Override public int t0() {
		return R.layout.shake_preview;
	}

	@Override
	public void y0() {
		if (x_2.h != null) {
			if (x_2.h.k != 0) {
				titleView.setTextColor(x_2.h.k);
			}
			if (x_2.h.l != 0) {
				titleView.setTextSize(x_2.h.l);
			}
			if (x_2.h.K != 0) {
				leftBackView.setImageResource(x_2.h.K);
			}
		}
		titleBackground.setBackgroundColor(A);
	}

	@Override
	protected void z0() {
		super.z0();
		uiHandler = new Handler();
		titleBackground = findViewById(R.id.titleViewBg);
		l.c(this);
		modalInAnimation = AnimationUtils.loadAnimation(this, R.anim.picture_anim_modal_in);
		leftBackView = findViewById(R.id.pictureLeftBack);
		previewPager = findViewById(R.id.preview_pager);
		imageNumView = findViewById(R.id.tv_img_num);
		leftBackView.setOnClickListener(this);
		titleView = findViewById(R.id.picture_title);
		currentPosition = getIntent().getIntExtra("position", 0);
		imageNumView.setText("" + sentCount);
		// onPageSelected is an empty hook in this class, so this call has no effect unless a
		// subclass overrides it.
		if (z) {
			onPageSelected(0);
		}
		selectList = getIntent().getParcelableArrayListExtra("selectList");
		bottomPreview = getIntent().getBooleanExtra("bottom_preview", false);
		getIntent().getBooleanExtra("isShowCamera", x_2.W);
		getIntent().getStringExtra("currentDirectory");
		// The bottom preview shows only the intent's list; otherwise the shared list from
		// a_2.b().c() is used, and paging is used when x_2.Q0 is set.
		if (bottomPreview) {
			previewList = getIntent().getParcelableArrayListExtra("previewSelectList");
			setupAdapter(previewList);
		} else {
			previewList = com.luck.picture.lib.f1.a_2.b().c();
			boolean is_null_adapter = previewList.size() == 0;
			totalCount = getIntent().getIntExtra("count", 0);
			// With paging on, an empty list restarts at page 0 and position 0, while a non-empty
			// list resumes at the intent's "page"; loadMedia then fetches the following page.
			if (x_2.Q0) {
				if (is_null_adapter) {
					resetPosition();
				} else {
					currentPage = getIntent().getIntExtra("page", 0);
				}
				setupAdapter(previewList);
				loadMedia();
				updatePageNumber();
			} else {
				// Without paging, an empty list switches paging on and loads from the first page.
				setupAdapter(previewList);
				if (is_null_adapter) {
					x_2.Q0 = true;
					resetPosition();
					loadMedia();
				}
			}
		}
		// d is the callback that receives the newly selected position; a forwards scroll offsets
		// to the onPageScrolled hook, and c does nothing.
		previewPager.c(new ViewPager.i() {
			@Override
			public void a(int position, float positionOffset, int positionOffsetPixels) {
				onPageScrolled(x_2.o0, position, positionOffsetPixels);
			}

			@Override
			public void c(int position) {

			}

			@Override
			public void d(int position) {
				currentPosition = position;
				updatePageNumber();
				LocalMedia current = adapter.getItem(currentPosition);
				if (current == null) {
					return;
				}
				mediaType = current.n();
				onMediaChanged(current);
				if (x_2.Q0) {
					if (!bottomPreview) {
						if (G) {
							// More media is requested when the user reaches the item ten before
							// the last or the last item; with 60 items that is position 49 or 59,
							// and only while G reports more pages.
							boolean isBottom = currentPosition == adapter.getSize() - 1 - 10
									|| currentPosition == adapter.getSize() - 1;
							if (isBottom) {
								loadMoreMedia();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Enforces minimum image and video counts when x_2.v is 2 before finishing the selection; for
	 * example, x_2.x of 3 with two selected images shows the warning and returns.
	 */
	protected void onConfirmClick() {
		LocalMedia currentMedia = null;
		int size = selectList.size();
		if (selectList.size() > 0) {
			currentMedia = selectList.get(0);
		}
		String pictureType = currentMedia != null ? currentMedia.i() : "";
		// When x_2.t0_2 is set, images and videos are counted separately; otherwise the first
		// item's type decides which minimum applies to the whole list size.
		if (x_2.t0_2) {
			int imageNum = 0;
			int videoNum = 0;
			int count = selectList.size();
			for (int i = 0; i < count; i++) {
				LocalMedia media = selectList.get(i);
				if (com.luck.picture.lib.config.a_2.i(media.i())) {
					videoNum++;
				} else {
					imageNum++;
				}
			}
			if (x_2.v == 2) {
				if (x_2.x > 0 && imageNum < x_2.x) {
					String showStrWarning = getString(R.string.picture_min_img_num, x_2.x);
					L0(showStrWarning);
					return;
				}
				if (x_2.z > 0 && videoNum < x_2.z) {
					String showStrWarning = getString(R.string.picture_min_video_num, x_2.z);
					L0(showStrWarning);
					return;
				}
			}
		} else {
			if (x_2.v == 2) {
				if (com.luck.picture.lib.config.a_2.h(pictureType) && x_2.x > 0 && size < x_2.x) {
					String showStrWarning = getString(R.string.picture_min_img_num, x_2.x);
					L0(showStrWarning);
					return;
				}
				if (com.luck.picture.lib.config.a_2.i(pictureType) && x_2.z > 0 && size < x_2.z) {
					String showStrWarning = getString(R.string.picture_min_video_num, x_2.z);
					L0(showStrWarning);
					return;
				}
			}
		}
		// Both flags are set so putResultExtras includes the selection in the result.
		completeOrSelected = true;
		changeSelectedData = true;
		if (x_2.x0) {
			onBackPressed();
		} else {
			if (x_2.e == com.luck.picture.lib.config.a_2.n() && x_2.t0_2) {
				handleCropMedia(pictureType, currentMedia);
			} else {
				handleSelectedMedia(pictureType, currentMedia);
			}
		}
	}

	protected void onPageSelected(int position) {

	}

	protected void onPageScrolled(boolean isBottomPreview, int position, int positionOffsetPixels) {

	}

	protected void onMediaChanged(LocalMedia media) {
	}

	/**
	 * The do-while(false) lets each check break out early. An empty list, an out-of-range position
	 * or a missing file stop silently. A missing device, card, extension or mime list still sends
	 * through retrySend. The send is refused with a toast only when the extension is found in the
	 * card's unsupported list.
	 */
	private void sendShakeCommand() {
		String msg = null;

		if (lastShakePosition != currentPosition) {
			do {
				if (previewList.size() <= 0) {
					break;
				}
				if (currentPosition >= previewList.size()) {
					break;
				}
				LocalMedia current = previewList.get(currentPosition);
				// The path from o() is preferred, falling back to m() when it is empty.
				String path = StringUtil.isEmpty(current.o()) ? current.m() : current.o();
				if (!FileUtil.exists(path)) {
					break;
				}
				if (deviceModel == null) {
					retrySend();
					break;
				}
				CardDal cardDal = new CardDal(ShakePreviewActivity.this, deviceModel.getCardID());
				CardModel cardModel = cardDal.getCardModel();
				if (cardModel == null) {
					retrySend();
					break;
				}
				String extName = FileUtil.getExtension(path);
				if (StringUtil.isEmpty(extName)) {
					retrySend();
					break;
				}
				String mimeTypes = cardModel.getUnsupportMime();
				if (StringUtil.isEmpty(mimeTypes)) {
					retrySend();
					break;
				}
				String lowerMime = mimeTypes.toLowerCase();
				// Case-insensitive substring test; with unsupported "avi,wmv" and extension "AVI",
				// "avi" is found and the send is refused.
				if (!lowerMime.contains(extName.toLowerCase())) {
					retrySend();
					break;
				}
				msg = String.format(Locale.US, r0().getString(R.string.unsupport_file_mime), extName);
			} while (false);
		} else {
			msg = getString(R.string.shake_same_file);
		}
		if (!TextUtils.isEmpty(msg)) {
			ToastUtil.show(this, msg);
		}
	}

	/**
	 * When x_2.d0 is set and the type is an image, mode 1 passes the single path to N0; other
	 * modes build one CutInfo per selected item with a non-empty m() and pass the list to O0.
	 */
	private void handleSelectedMedia(String pictureType, LocalMedia media) {
		if (x_2.d0 && com.luck.picture.lib.config.a_2.h(pictureType)) {
			completeOrSelected = false;
			if (x_2.v == 1) {
				x_2.M0 = media.m();
				N0(x_2.M0, media.i());
			} else {
				ArrayList<CutInfo> medias = new ArrayList<>();
				int size = selectList.size();
				for (int i = 0; i < size; i++) {
					LocalMedia m = selectList.get(i);
					if (m == null
							|| TextUtils.isEmpty(m.m())) {
						continue;
					}
					CutInfo cutInfo = new CutInfo();
					cutInfo.q(m.h());
					cutInfo.w(m.m());
					cutInfo.s(m.q());
					cutInfo.r(m.g());
					cutInfo.t(m.i());
					cutInfo.l(m.a());
					cutInfo.q(m.h());
					cutInfo.o(m.f());
					cutInfo.x(m.o());
					medias.add(cutInfo);
				}
				O0(medias);
			}
		} else {
			// 不需要裁剪的情况下，按返回键处理
			onBackPressed();
		}
	}

	/**
	 * Like handleSelectedMedia, but also counts images among the selected items; when none are
	 * images, nothing goes to O0 and the selection is returned through onBackPressed.
	 */
	private void handleCropMedia(String pictureType, LocalMedia media) {
		if (x_2.d0) {
			completeOrSelected = false;
			boolean eqImg = com.luck.picture.lib.config.a_2.h(pictureType);
			// Mode 1 with an image type passes the single path to N0; every other case builds the
			// CutInfo list below.
			if (x_2.v == 1 && eqImg) {
				x_2.M0 = media.m();
				N0(x_2.M0, media.i());
			} else {
				int count = 0;
				ArrayList<CutInfo> cuts = new ArrayList<>();
				int size = selectList.size();
				for (int i = 0; i < size; i++) {
					LocalMedia m = selectList.get(i);
					if (m == null
							|| TextUtils.isEmpty(m.m())) {
						continue;
					}
					if (com.luck.picture.lib.config.a_2.h(m.i())) {
						count++;
					}
					CutInfo cutInfo = new CutInfo();
					cutInfo.q(m.h());
					cutInfo.w(m.m());
					cutInfo.s(m.q());
					cutInfo.r(m.g());
					cutInfo.t(m.i());
					cutInfo.l(m.a());
					cutInfo.q(m.h());
					cutInfo.o(m.f());
					cutInfo.x(m.o());
					cuts.add(cutInfo);
				}
				if (count > 0) {
					O0(cuts);
				} else {
					completeOrSelected = true;
					onBackPressed();
				}
			}
		} else {
			onBackPressed();
		}
	}

	/**
	 * The result is always RESULT_CANCELED; the selection is attached only after
	 * changeSelectedData has been set by a confirm or a restore.
	 */
	private void putResultExtras() {
		Intent intent = new Intent();
		if (changeSelectedData) {
			intent.putExtra("isCompleteOrSelected", completeOrSelected);
			intent.putParcelableArrayListExtra("selectList",
					(ArrayList<? extends Parcelable>) selectList);
		}
		if (x_2.V) {
			intent.putExtra("isOriginal", x_2.x0);
		}
		setResult(RESULT_CANCELED, intent);
	}

	/**
	 * Each call creates a new adapter; the item is selected before updatePageNumber because the
	 * title reads the adapter's size.
	 */
	private void setupAdapter(List<LocalMedia> nowMediaList) {
		adapter = new ShakePreviewAdapter(x_2, this);
		adapter.bindData(nowMediaList);
		previewPager.setAdapter(adapter);
		previewPager.setCurrentItem(currentPosition);
		updatePageNumber();
		adapter.getItem(currentPosition);
	}

	private void resetPosition() {
		currentPage = 0;
		currentPosition = 0;
		updatePageNumber();
	}

	/**
	 * Both loaders advance currentPage before the request and differ only in the callback;
	 * bucket_id defaults to -1 when absent.
	 */
	private void loadMedia() {
		long bucket_id = getIntent().getLongExtra("bucket_id", -1);
		currentPage = currentPage + 1;
		com.luck.picture.lib.e1.d.t(r0(), x_2).G(bucket_id, currentPage, x_2.P0,
				(list, total, isHasMore) -> onMediaLoaded(list, total, isHasMore));
	}

	private void loadMoreMedia() {
		long bucket_id = getIntent().getLongExtra("bucket_id", -1);
		currentPage = currentPage + 1;
		com.luck.picture.lib.e1.d.t(r0(), x_2).G(bucket_id, currentPage, x_2.P0,
				(list, total, isHasMore) -> onMediaLoadedNext(list, total, isHasMore));
	}

	/**
	 * Results arriving after the activity is finishing are ignored. G records whether more pages
	 * exist. An empty page that reports more pages triggers the next request at once, so empty
	 * pages are skipped until data or the end is reached.
	 */
	private void onMediaLoaded(List data, int totalCount, boolean isHasMore) {
		if (isFinishing()) {
			return;
		}
		G = isHasMore;
		if (isHasMore) {
			if (data.size() > 0 && adapter != null) {
				adapter.getData().addAll(data);
				adapter.l();
			} else {
				loadMoreMedia();
			}
		}
	}

	private void onMediaLoadedNext(List data, int totalCount, boolean isHasMore) {
		if (isFinishing()) {
			return;
		}
		G = isHasMore;
		if (isHasMore) {
			if (data.size() > 0 && adapter != null) {
				adapter.getData().addAll(data);
				adapter.l();
			} else {
				loadMoreMedia();
			}
		}
	}

	/**
	 * The title shows position plus one of a total; without paging or in bottom preview the total
	 * is the adapter size, otherwise the intent's count, so position 4 of 120 passes 5 and 120 to
	 * the format.
	 */
	private void updatePageNumber() {
		if (!x_2.Q0 || bottomPreview) {
			String appTitle = getString(R.string.picture_preview_image_num,
					currentPosition + 1,
					adapter.getSize());
			titleView.setText(appTitle);
		} else {
			String appTitle = getString(R.string.picture_preview_image_num,
					currentPosition + 1,
					totalCount);
			titleView.setText(appTitle);
		}
	}

	/**
	 * OK sends without waiting for a connection and marks the position first so a shake during the
	 * send is refused; Cancel only closes the dialog.
	 */
	private void showNoWifiDialog() {
		NoWifiDialog d = NoWifiDialog.newInstance(getString(R.string.message_no_wifi), "");
		d.setConvertListener(new ViewConvertListener() {
			@Override
			public void convertView(DialogViewHolder holder, final DialogBase dialog) {
				holder.setOnClickListener(R.id.ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.B1();
						lastShakePosition = currentPosition;
						shakeTask = new ShakeSendTask();
						shakeTask.waitForConnection = false;
						shakeTask.execute();
					}
				});
				holder.setOnClickListener(R.id.cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.B1();
					}
				});
			}
		});
		d.setMargin(0);
		d.show(K());
	}

	/**
	 * OK opens location settings and clears lastShakePosition so the user can shake again
	 * afterwards; Cancel sends without waiting for Wi-Fi.
	 */
	private void showLocationDialog() {
		LocationDialog d = LocationDialog.newInstance(getString(R.string.message_set_location), "");
		d.setConvertListener(new ViewConvertListener() {
			@Override
			public void convertView(DialogViewHolder holder, final DialogBase dialog) {
				holder.setOnClickListener(R.id.ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.B1();
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
						lastShakePosition = -1;
					}
				});
				holder.setOnClickListener(R.id.cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.B1();
						lastShakePosition = currentPosition;
						shakeTask = new ShakeSendTask();
						shakeTask.waitForConnection = false;
						shakeTask.execute();
					}
				});
			}
		});
		d.setMargin(0);
		d.show(K());
	}

	/**
	 * Neither button sends; both clear lastShakePosition so a later shake may retry.
	 */
	private void showWifiDialog() {
		WifiSettingDialog d = WifiSettingDialog.newInstance(1, getString(R.string.message_set_wifi), "");
		d.setConvertListener(new ViewConvertListener() {
			@Override
			public void convertView(DialogViewHolder holder, final DialogBase dialog) {
				holder.setOnClickListener(R.id.ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.B1();
						Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						startActivity(intent);
						lastShakePosition = -1;
					}
				});
				holder.setOnClickListener(R.id.cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.B1();
						lastShakePosition = -1;
					}
				});
			}
		});
		d.setMargin(0);
		d.show(K());
	}

	/**
	 * The position is marked before the task starts, and the task waits for Wi-Fi by default.
	 */
	private void retrySend() {
		lastShakePosition = currentPosition;
		shakeTask = new ShakeSendTask();
		shakeTask.execute();
	}

	/**
	 * onPreExecute shows progress and checks the network, doInBackground waits and sends, and
	 * onPostExecute reports the outcome or shows a dialog. aborted carries a failed check between
	 * these steps, and resultCode tells which dialog applies.
	 */
	private class ShakeSendTask extends AsyncTask<Integer, String, Integer> {
		public boolean aborted = false;
		public int resultCode = 1; /* 1-wrong wifi settings, 2-no wifi name (location off or no wifi) */
		private boolean waitForConnection = true;
		private boolean sendSucceeded = false;
		private LoadingDialog progressDialog = null;

		/**
		 * The dialog is built once per task, cannot be dismissed with back, and routes its cancel
		 * to cancelListener.
		 */
		private void showProgress() {
			if (progressDialog == null) {
				progressDialog = new LoadingDialog(r0());
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.string_commu_scnctrl_sending));
			}
			progressDialog.setCancelListener(cancelListener);
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			if (aborted) {
				return null;
			}
			try {
				// Polls every 100 ms for up to 50 tries, about five seconds, and sleeps another
				// 100 ms after a connection is seen; an empty SSID afterwards aborts with
				// resultCode 2.
				if (waitForConnection) {
					// wait up to 50 rounds of 100 ms for the wifi connection
					for(int retry = 0; ; ) {
						if(WifiUtil.isWifiConnected(r0())) {
							try {Thread.sleep(100);} catch (Exception ee) {}
							break;
						}
						try {Thread.sleep(100);} catch (Exception ee) {}
						if(++retry == 50) {
							break;
						}
					}
					if(StringUtil.isEmpty(WifiUtil.getSsid(r0()))) {
						aborted = true;
						resultCode = 2;
						return null;
					}
				}
				if (isCancelled()) {
					return null;
				}
				LocalMedia current = previewList.get(currentPosition);
				String sendPath = StringUtil.isEmpty(current.o()) ? current.m() : current.o();
				int address = 0;
				// Videos are sent from their original path with address 1. Images are decoded
				// scaled to the device size and saved as a PNG with a random name in the cache
				// directory. If decoding or saving fails, the original path is kept.
				if (com.luck.picture.lib.config.a_2.i(current.i())) { address = 1; }
				else {
					try {
						Bitmap curBitmap = BitmapUtil.decodeScaled(sendPath,
								deviceModel.getWidth(), deviceModel.getHeight());
						if (curBitmap != null) {
							String tmpPath = r0().getCacheDir().getPath() + File.separator
									+ UUID.randomUUID().toString().replace("-", "") + ".png";
							if (!FileUtil.exists(r0().getCacheDir().getPath())) {
								FileUtil.createDirectory(r0().getCacheDir().getPath());
							}
							if(BitmapUtil.save(curBitmap, tmpPath)) {
								sendPath = tmpPath;
							}
							curBitmap.recycle();
						}
					} catch (Exception ee) {}
				}
				// The stay time goes in milliseconds, so 5 seconds becomes 5000.
				sendSucceeded = CommunicationManager.getInstance().sendMedia(r0(), deviceModel, sendPath, address, shakeStaySeconds * 1000, !saveBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Dismiss errors are swallowed; clearing the field lets showProgress build a new dialog.
		 */
		public void dismissProgress() {
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
				progressDialog = null;
			}
		}

		/**
		 * Code 2 shows the location dialog when location is off, else the no-Wi-Fi dialog. Code 1
		 * needs nothing here because onPreExecute already showed the Wi-Fi dialog. A failed send
		 * resets lastShakePosition so the same item can be retried.
		 */
		@Override
		protected void onPostExecute(Integer integer) {
			dismissProgress();
			if (aborted) {
				if (resultCode == 2) {
					if (!WifiUtil.isLocationEnabled(r0())) {
						showLocationDialog();
					} else {
						showNoWifiDialog();
					}
				}
			} else {
				String msgTxt;
				if (sendSucceeded) {
					sentCount++;
					imageNumView.setText("" + sentCount);
					msgTxt = getString(R.string.string_commu_scnctrl_sendok);
				} else {
					lastShakePosition = -1;
					msgTxt = getString(R.string.string_commu_scnctrl_sendfailed);
				}
				ToastUtil.show(r0(), msgTxt);
			}
		}

		@Override
		protected void onCancelled() {
			dismissProgress();
			super.onCancelled();
		}

		/**
		 * Progress is shown before the check, so an aborted task still shows it until
		 * onPostExecute dismisses it; network state 1 shows the Wi-Fi dialog and makes
		 * doInBackground return at once.
		 */
		@Override
		protected void onPreExecute() {
			showProgress();
			aborted = false;
			NetworkChecker checker = new NetworkChecker(r0());
			checker.check();
			int s = checker.getState();
			if(s == 1) {
				showWifiDialog();
				aborted = true;
				resultCode = 1;
			}
		}
	}
}
