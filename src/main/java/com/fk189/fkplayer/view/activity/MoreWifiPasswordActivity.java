/*
 * Lists the saved passwords from FileHelper as one row per entry, splitting the stored string on
 * semicolons. The title-bar back icon and text close the screen.
 */
package com.fk189.fkplayer.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fk189.fkplayer.R;

import app.util.ActivityUtils;
import app.util.FileHelper;

public class MoreWifiPasswordActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView titleText;
	private TextView titleLeftText;
	private ImageView titleLeftIcon;
	private ListView passwordList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_password);
		
		bindViews();
		initTitleBar();
		bindListeners();
		loadPasswords();
	}
	
	private void bindViews() {
		titleText = (TextView)findViewById(R.id.title_tv_title);
		titleLeftText = (TextView)findViewById(R.id.title_tv_left);
		titleLeftIcon = (ImageView)findViewById(R.id.title_iv_left);
		passwordList = (ListView)findViewById(R.id.password_listview);
	}
	
	private void initTitleBar() {
		titleText.setText(getString(R.string.more_password));
		titleLeftText.setVisibility(View.VISIBLE);
		titleLeftText.setText(getString(R.string.more_title));
		titleLeftIcon.setVisibility(View.VISIBLE);
	}
	
	private void loadPasswords() {
		String passwords = FileHelper.getPassword(this);
		// String.split drops trailing empty pieces, so "a;b;" gives two rows. An empty stored
		// string still gives one blank row.
		String[] passArr = passwords.split(";");
		
		// The built-in one-line layout shows each array element as plain text.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, passArr); 
		passwordList.setAdapter(arrayAdapter);
	}
	
	private void bindListeners() {
		titleLeftText.setOnClickListener(this);
		titleLeftIcon.setOnClickListener(this);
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
