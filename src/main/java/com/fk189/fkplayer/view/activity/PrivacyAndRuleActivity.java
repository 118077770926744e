/*
 * Shows a title and a scrollable body passed in by the launching screen as a Map extra named
 * "map". The title-bar back icon or text, or the back key, closes the screen.
 */
package com.fk189.fkplayer.view.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fk189.fkplayer.R;

import java.util.Map;

import app.util.ActivityUtils;

public class PrivacyAndRuleActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView titleText;
	private TextView contentText;
	private TextView titleLeftText;
	private ImageView titleLeftIcon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privace_rule);
		
		bindViews();
		showContent();
		bindListeners();
	}
	
	private void bindViews() {
		titleText = (TextView)findViewById(R.id.title_tv_title);
		contentText = (TextView)findViewById(R.id.text);
		titleLeftText = (TextView)findViewById(R.id.title_tv_left);
		titleLeftIcon = (ImageView)findViewById(R.id.title_iv_left);
	}
	
	private void showContent() {
		// The launching intent must carry a Map under "map". The body text is read from its
		// "count" key and the title from "title".
		Map backParams = (Map)this.getIntent().getSerializableExtra("map");
		
		String count = (String)backParams.get("count");
		String title = (String)backParams.get("title");
		
		titleText.setText(title);
		contentText.setText(count);
		// Lets the text view scroll by itself, so long content needs no surrounding scroll view.
		contentText.setMovementMethod(ScrollingMovementMethod.getInstance());  
		titleLeftIcon.setVisibility(View.VISIBLE);
	}
	
	private void bindListeners() {
		titleLeftText.setOnClickListener(this);
		titleLeftIcon.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	//监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the Android back key. The activity finishes, and the event is still passed
		// on to the base handling below.
		if (keyCode == 4) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_left:
		case R.id.title_tv_left:
			ActivityUtils.finishWithSlideRight(this);
			break;
		}
	}
}
