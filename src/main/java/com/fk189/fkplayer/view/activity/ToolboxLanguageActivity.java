/*
 * Lets the user pick the app language from fourteen fixed rows and returns the choice to the
 * caller. setupTitle reads the caller's "map" extra, using "BackTitle" for the back label and the
 * "Language" text to put a check icon beside the row whose text matches. Tapping a row moves the
 * check there, sets RESULT_OK with the row's index in an int "Language" extra, and finishes with a
 * slide-right transition. The indexes follow the order of the rows in findViews, which matches the
 * numbering in ToolBoxFragment.setLanguageLabel.
 */
package com.fk189.fkplayer.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fk189.fkplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.ActivityUtils;

public class ToolboxLanguageActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private TextView backText;
    private ImageView backIcon;

    /**
     * Raw list of the row TextViews; a row's position here is both the index passed to
     * highlightIndex and the value returned to the caller, so changing the order changes what
     * every row means.
     */
    private List languageItems = new ArrayList();
    private Drawable checkIcon;


    private void findViews() {
        titleText = (TextView) findViewById(R.id.title_tv_title);
        backText = (TextView) findViewById(R.id.title_tv_left);
        backIcon = (ImageView) findViewById(R.id.title_iv_left);

        // Index 0 is the system row, then 1 for Chinese through 13 for the settings_language_vi
        // row, matching the values onClick returns.
        languageItems.add((TextView) findViewById(R.id.settings_language_system));
        languageItems.add((TextView) findViewById(R.id.settings_language_chinese));
        languageItems.add((TextView) findViewById(R.id.settings_language_traditional_chinese));
        languageItems.add((TextView) findViewById(R.id.settings_language_english));
        languageItems.add((TextView) findViewById(R.id.settings_language_japanese));
        languageItems.add((TextView) findViewById(R.id.settings_language_russian));
        languageItems.add((TextView) findViewById(R.id.settings_language_french));
        languageItems.add((TextView) findViewById(R.id.settings_language_portuguese));
        languageItems.add((TextView) findViewById(R.id.settings_language_spanish));
        languageItems.add((TextView) findViewById(R.id.settings_language_arabic));
        languageItems.add((TextView) findViewById(R.id.settings_language_korean));
        languageItems.add((TextView) findViewById(R.id.settings_language_german));
        languageItems.add((TextView) findViewById(R.id.settings_language_thai));
        languageItems.add((TextView) findViewById(R.id.settings_language_vi));
    }

    private void setupTitle() {
        titleText.setText(getString(R.string.toolbox_language_title));
        backText.setVisibility(View.VISIBLE);

        backIcon.setVisibility(View.VISIBLE);

        // setCompoundDrawables draws using the drawable's own bounds, so they are set here from
        // its minimum size; without them the icon would draw at zero size.
        checkIcon = ContextCompat.getDrawable(this, R.drawable.arrow_up);
        checkIcon.setBounds(0, 0, checkIcon.getMinimumWidth(), checkIcon.getMinimumHeight());

        Map map = (Map) getIntent().getSerializableExtra("map");
        // The caller passes label text, not an index, so the match relies on the fragment and this
        // layout showing the same string for a language.
        String languageName = map.get("Language").toString();
        backText.setText(map.get("BackTitle").toString());
        highlightByName(languageName);

    }

    private void setupListeners() {
        backText.setOnClickListener(this);
        backIcon.setOnClickListener(this);

        // Every row, including the one already checked, shares this activity as listener and is
        // told apart by id in onClick.
        for (int i = 0; i < languageItems.size(); i++) {
            TextView item = (TextView) languageItems.get(i);
            item.setOnClickListener(this);
        }
    }

    private void highlightIndex(int index) {
        for (int i = 0; i < languageItems.size(); i++) {
            TextView item = (TextView) languageItems.get(i);
            // Exactly one row gets the icon and every other row loses it, so repeated calls never
            // leave two checks; an index outside 0 to 13 clears them all.
            if (i == index)
                item.setCompoundDrawables(null, null, checkIcon, null);
            else
                item.setCompoundDrawables(null, null, null, null);
        }
    }

    private void highlightByName(String languageName) {
        for (int i = 0; i < languageItems.size(); i++) {
            TextView item = (TextView) languageItems.get(i);
            // String.equals is true only when the other object is also a String with the same
            // characters, so a row matches only if getText returns such a String; if no row
            // matches, none is checked.
            if (languageName.equals(item.getText()))
                item.setCompoundDrawables(null, null, checkIcon, null);
            else
                item.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Each language case repeats the same steps with its own index, so the English row
        // highlights 3 and returns 3; the highlight is set just before finishing, so it shows only
        // during the exit transition.
        switch (v.getId()) {
            case R.id.settings_language_system:
                highlightIndex(0);
                Intent intent1 = new Intent();
                intent1.putExtra("Language", 0);
                setResult(Activity.RESULT_OK, intent1);
                ActivityUtils.finishWithSlideRight(this);
                break;
            case R.id.settings_language_chinese:
                highlightIndex(1);
                Intent intent2 = new Intent();
                intent2.putExtra("Language", 1);
                setResult(Activity.RESULT_OK, intent2);
                ActivityUtils.finishWithSlideRight(this);
                break;
            case R.id.settings_language_traditional_chinese:
                highlightIndex(2);
                Intent intent3 = new Intent();
                intent3.putExtra("Language", 2);
                setResult(Activity.RESULT_OK, intent3);
                ActivityUtils.finishWithSlideRight(this);
                break;
            case R.id.settings_language_english:
                highlightIndex(3);
                Intent intent4 = new Intent();
                intent4.putExtra("Language", 3);
                setResult(Activity.RESULT_OK, intent4);
                ActivityUtils.finishWithSlideRight(this);
                break;
            case R.id.settings_language_japanese:
                highlightIndex(4);
                Intent intent5 = new Intent();
                intent5.putExtra("Language", 4);
                setResult(Activity.RESULT_OK, intent5);
                ActivityUtils.finishWithSlideRight(this);
                break;
            case R.id.settings_language_russian:
                highlightIndex(5);
                Intent intent6 = new Intent();
                intent6.putExtra("Language", 5);
                setResult(Activity.RESULT_OK, intent6);
                ActivityUtils.finishWithSlideRight(this);
                break;
            case R.id.settings_language_french:
                highlightIndex(6);
                Intent intent7 = new Intent();
                intent7.putExtra("Language", 6);
                setResult(Activity.RESULT_OK, intent7);
                ActivityUtils.finishWithSlideRight(this);
                break;
            case R.id.settings_language_portuguese:
                highlightIndex(7);
                Intent intent8 = new Intent();
                intent8.putExtra("Language", 7);
                setResult(Activity.RESULT_OK, intent8);
                ActivityUtils.finishWithSlideRight(this);
                break;
            case R.id.settings_language_spanish:
                highlightIndex(8);
                Intent intent9 = new Intent();
                intent9.putExtra("Language", 8);
                setResult(Activity.RESULT_OK, intent9);
                ActivityUtils.finishWithSlideRight(this);
                break;
            case R.id.settings_language_arabic:
                highlightIndex(9);
                Intent intent10 = new Intent();
                intent10.putExtra("Language", 9);
                setResult(Activity.RESULT_OK, intent10);
                ActivityUtils.finishWithSlideRight(this);
                break;
            case R.id.settings_language_korean:
                highlightIndex(10);
                Intent intent11 = new Intent();
                intent11.putExtra("Language", 10);
                setResult(Activity.RESULT_OK, intent11);
                ActivityUtils.finishWithSlideRight(this);
                break;
            case R.id.settings_language_german:
                highlightIndex(11);
                Intent intent12 = new Intent();
                intent12.putExtra("Language", 11);
                setResult(Activity.RESULT_OK, intent12);
                ActivityUtils.finishWithSlideRight(this);
                break;
            case R.id.settings_language_thai:
                highlightIndex(12);
                Intent intent13 = new Intent();
                intent13.putExtra("Language", 12);
                setResult(Activity.RESULT_OK, intent13);
                ActivityUtils.finishWithSlideRight(this);
                break;
            case R.id.settings_language_vi:
                highlightIndex(13);
                Intent intent14 = new Intent();
                intent14.putExtra("Language", 13);
                setResult(Activity.RESULT_OK, intent14);
                ActivityUtils.finishWithSlideRight(this);
                break;
            // Finishing without setResult leaves the default RESULT_CANCELED with no Intent data.
            case R.id.title_iv_left:
            case R.id.title_tv_left:
                ActivityUtils.finishWithSlideRight(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbox_language);
        findViews();
        setupTitle();
        setupListeners();
    }
}
