/*
 * Shows a 256-row table of gamma output levels and sends it back to the caller either as a
 * comma-separated string or as one chosen row. SetData reads the gray level, the gamma and an
 * optional saved table from the "map" intent extra. ParseGramTab then fills mColorModels from the
 * saved table, or computes the table when there is none, before SetAdapter binds that list. After
 * that, each user edit to the gamma, slope or initial field is checked by its TextWatcher and then
 * goes through RefreshTable, ChangeGammaCorrect and GetGammaTable to rebuild the list. mIsChanged
 * is shared by all three watchers so that text set from code is ignored.
 */
package com.fk189.fkplayer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.model.SelectorItemModel;
import com.fk189.fkplayer.view.adapter.GammaTableAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import app.util.ActivityUtils;

public class GammaTableActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvTitle;
    private TextView mTvLeft;
    private ImageView mIvleft;
    private ListView mListView;

    private TextView mOk;
    private TextView mCancel;

    protected EditText mEtGamma;
    protected EditText mEtSlope;
    protected EditText mEtInital;

    private GammaTableAdapter mAdapter;
    private ArrayList<SelectorItemModel> mColorModels = new ArrayList<SelectorItemModel>();

    /**
     * Bit depth of the output: GetGammaTable uses (1 << mGrayLevel) - 1 as its top value, so 8
     * gives outputs from 0 to 255.
     */
    private int mGrayLevel = 8;
    /**
     * Comma-separated table received from the caller; the OK button rebuilds it from mColorModels
     * and returns it as "GammaTab".
     */
    private String mGramTab = "";

    // Set while text is changed from code, so the watchers ignore it
    protected boolean mIsChanged = false;

    /**
     * Only a default; SetData overwrites it with "GammaCorrect" from the intent.
     */
    private float mGramma = 2.4f;

    /**
     * An empty saved table means the rows are computed from the three fields; otherwise each
     * comma-separated integer becomes one row named by its index, so "0,3,9" gives rows 0, 1 and
     * 2. If an element does not parse, the exception is swallowed and the rows added before it
     * stay.
     */
    private void ParseGramTab() {
        if (mGramTab.equals("")) {
            ChangeGammaCorrect();
        } else {
            try {
                mColorModels.clear();
                String strArray[] = mGramTab.split(",");
                int count = strArray.length;
                if (count > 0) {
                    for (int i = 0; i < count; ++i) {
                        int value = Integer.parseInt(strArray[i]);

                        SelectorItemModel model = new SelectorItemModel();
                        model.setName("" + i);
                        model.setValue1("" + value);
                        mColorModels.add(model);
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Turns field text into a float that Float.parseFloat accepts: empty gives 0, a leading point
     * is padded (".5" becomes "0.5"), and a trailing point is dropped ("2." becomes "2").
     */
    private float GetFloatValue(EditText edittext) {
        String content = edittext.getText().toString();
        if (content.equals("")) {
            return 0;
        } else {
            int iPoint = content.indexOf(".");
            if (iPoint == 0)
                content = "0" + content;
            else if (iPoint == (content.length() - 1))
                content = content.substring(0, (content.length() - 1));
            return Float.parseFloat(content);
        }
    }

    /**
     * "GrayLevel" and "GammaCorrect" are unboxed directly, so the map must contain both;
     * "GammaTab" is optional. Slope starts at 0.2 and initial at 0.
     */
    private void SetData() {
        mTvLeft.setVisibility(View.VISIBLE);
        mIvleft.setVisibility(View.VISIBLE);
        mTvTitle.setText(getString(R.string.settings_parameter_custom_gamma_table));
        mTvLeft.setText(getString(R.string.device_parameter));

        Map<String, Serializable> map = (Map<String, Serializable>) getIntent().getSerializableExtra("map");

        mGrayLevel = (Integer) map.get("GrayLevel");
        mGramma = (Float) map.get("GammaCorrect");
        if (map.containsKey("GammaTab"))
            mGramTab = map.get("GammaTab").toString();

        // The watchers are already registered by this point, but mAdapter does not exist yet.
        // Without this guard, setText would run RefreshTable and call setData on a null adapter.
        mIsChanged = true;

        mEtGamma.setText("" + mGramma);
        mEtSlope.setText("0.2");
        mEtInital.setText("0");

        mIsChanged = false;
    }

    /**
     * The adapter receives the same list object that ChangeGammaCorrect later clears and refills.
     */
    private void SetAdapter() {
        mAdapter = new GammaTableAdapter(this, mColorModels);
        mListView.setAdapter(mAdapter);
    }

    private void setListeners() {
        mTvLeft.setOnClickListener(this);
        mIvleft.setOnClickListener(this);

        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        mListView.setOnItemClickListener(itemClickListener);

        // Gamma accepts up to two whole digits, capped at 10, or a point at index 0 or 1 followed
        // by at most two decimals. Every accepted change rebuilds the table.
        mEtGamma.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mIsChanged) return;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mIsChanged) return;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mIsChanged) return;

                String content = s.toString();
                // A lone point is cleared under the guard, so no table is built from it.
                if (content.equals(".")) {
                    mIsChanged = true;
                    mEtGamma.setText("");
                    mIsChanged = false;
                    return;
                }
                int iPoint = content.indexOf(".");
                if (iPoint < 0) {
                    if (content.length() > 2) {
                        // Changing s inside afterTextChanged makes Android call this method again
                        // on the shortened text. That second pass checks the text and refreshes,
                        // so this pass returns without doing either.
                        s.delete(s.length() - 1, s.length());
                        return;
                    }
                    if (s.toString().equals("")) {
                        RefreshTable();
                        return;
                    } else {
                        int intValue = Integer.parseInt(s.toString());
                        // For example, typing "12" is replaced by "10" with the cursor moved to
                        // the end, and the table is refreshed once, here.
                        if (intValue > 10) {
                            mIsChanged = true;
                            mEtGamma.setText("10");
                            mEtGamma.setSelection(mEtGamma.getText().length());
                            mIsChanged = false;
                            RefreshTable();
                            return;
                        }
                    }
                } else {
                    // A point at index 2 or later means the whole part is too long, for example
                    // "12.". The last typed character is removed.
                    if (iPoint >= 2) {
                        s.delete(s.length() - 1, s.length());
                        return;
                    }
                    // Keeps at most two decimals: in "2.456" the point is at 1, so the character
                    // at index 4 is removed, leaving "2.45".
                    if ((content.length() - iPoint - 1) > 2) {
                        s.delete(iPoint + 3, iPoint + 4);
                        return;
                    }
                }

                RefreshTable();
            }
        });

        // Slope follows the gamma rules, but allows up to three whole digits capped at 100, a
        // point at index 2 or lower, and a single decimal.
        mEtSlope.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mIsChanged) return;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mIsChanged) return;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mIsChanged) return;

                String content = s.toString();
                if (content.equals(".")) {
                    mIsChanged = true;
                    mEtSlope.setText("");
                    mIsChanged = false;
                    return;
                }
                int iPoint = content.indexOf(".");
                if (iPoint < 0) {
                    if (content.length() > 3) {
                        s.delete(s.length() - 1, s.length());
                        return;
                    }
                    if (s.toString().equals("")) {
                        RefreshTable();
                        return;
                    } else {
                        int intValue = Integer.parseInt(s.toString());
                        if (intValue > 100) {
                            mIsChanged = true;
                            mEtSlope.setText("100");
                            mEtSlope.setSelection(mEtSlope.getText().length());
                            mIsChanged = false;
                            RefreshTable();
                            return;
                        }
                    }
                } else {
                    if (iPoint >= 3) {
                        s.delete(s.length() - 1, s.length());
                        return;
                    }
                    // In "1.25" the point is at 1, so index 3 is removed, leaving "1.2".
                    if ((content.length() - iPoint - 1) > 1) {
                        s.delete(iPoint + 2, iPoint + 3);
                        return;
                    }
                }
                RefreshTable();
            }
        });

        // Initial uses the same limits as slope: at most 100 and one decimal.
        mEtInital.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mIsChanged) return;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mIsChanged) return;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mIsChanged) return;

                String content = s.toString();
                if (content.equals(".")) {
                    mIsChanged = true;
                    mEtInital.setText("");
                    mIsChanged = false;
                    return;
                }
                int iPoint = content.indexOf(".");
                if (iPoint < 0) {
                    if (content.length() > 3) {
                        s.delete(s.length() - 1, s.length());
                        return;
                    }
                    if (s.toString().equals("")) {
                        RefreshTable();
                        return;
                    } else {
                        int intValue = Integer.parseInt(s.toString());
                        if (intValue > 100) {
                            mIsChanged = true;
                            mEtInital.setText("100");
                            mEtInital.setSelection(mEtInital.getText().length());
                            mIsChanged = false;
                            RefreshTable();
                            return;
                        }
                    }
                } else {
                    if (iPoint >= 3) {
                        s.delete(s.length() - 1, s.length());
                        return;
                    }
                    if ((content.length() - iPoint - 1) > 1) {
                        s.delete(iPoint + 2, iPoint + 3);
                        return;
                    }
                }
                RefreshTable();
            }
        });
    }

    /**
     * Marks only the tapped row as selected. It then returns that row's model as "SelectedItem"
     * with RESULT_OK and closes the screen.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            for (int i = 0; i < mColorModels.size(); ++i) {
                SelectorItemModel model = mColorModels.get(i);
                if (i == position)
                    model.setSelected(true);
                else
                    model.setSelected(false);
            }

            mAdapter.notifyDataSetChanged();

            Intent intent = new Intent();
            intent.putExtra("SelectedItem", (Serializable) mColorModels.get(position));
            setResult(RESULT_OK, intent);
            ActivityUtils.finishWithSlideRight(GammaTableActivity.this);
        }

    };

    /**
     * Each entry is the gamma curve (x / max)^gamma * max, rounded. Above the threshold set by the
     * initial field, the value is instead the larger of the curve and a straight line of the given
     * slope. With 8 bits, gamma 2.4, initial 0 and slope 0.2, entry 10 has a line value of 2 and a
     * curve value of 0, so it becomes 2. Entry 255 has a curve value of 255, so it becomes 255.
     * Every result is capped at the top value.
     */
    private int[] GetGammaTable(int iGrayGrade, float fGammaCorrect, float fInital, float fSlope) {
        int[] iRst = new int[256];
        int TRUE_GRAY = (1 << iGrayGrade) - 1;

        int BRO = 256;
        int iThreshold = 0;
        int idx = 0;
        int temp = 0;
        float fTemp = 0.0f;

        idx = 0;
        // Entry 0 is always 0; the loop fills entries 1 to 255.
        iRst[idx] = 0;

        // The initial value is used as a fraction of the top value: 0.5 with 8 bits gives 127.
        iThreshold = (int) (fInital * TRUE_GRAY);
        // The curve value at the threshold, which is where the straight line starts.
        temp = (int) Math.min(TRUE_GRAY, Math.pow(((float) (iThreshold) / TRUE_GRAY), fGammaCorrect) * TRUE_GRAY + 0.5);
        for (int i = 2; i <= 256; i++) {
            // Maps row index i - 1 onto the input range: with 8 bits fTemp is i - 1; with 10 bits
            // it is 4i - 1, so the last row reaches 1023.
            fTemp = i * (TRUE_GRAY + 1) / (float) BRO - 1;
            // When the slope is 0, or the input is at or below the threshold, only the plain curve
            // is used.
            if ((fTemp > iThreshold) && (fSlope > 0)) {
                idx = i - 1;

                float lineValue = temp + (fTemp - iThreshold) * fSlope;
                float curveValue = (int) Math.min((double) TRUE_GRAY, Math.pow((fTemp / TRUE_GRAY), fGammaCorrect) * TRUE_GRAY + 0.5);

                if (lineValue > curveValue)
                    iRst[idx] = (int) Math.min((double) TRUE_GRAY, Math.round(lineValue));
                else
                    iRst[idx] = (int) Math.min((double) TRUE_GRAY, Math.round(curveValue));
            } else {
                idx = i - 1;
                iRst[idx] = (int) Math.min((double) TRUE_GRAY, Math.pow((fTemp / TRUE_GRAY), fGammaCorrect) * TRUE_GRAY + 0.5);
            }
        }

        return iRst;
    }

    /**
     * Refills mColorModels from the current field values and hands the list to the adapter; it
     * needs mAdapter to exist.
     */
    private void RefreshTable() {
        ChangeGammaCorrect();
        mAdapter.setData(this.mColorModels);
    }

    private void findViews() {
        mTvTitle = (TextView) findViewById(R.id.title_tv_title);
        mTvLeft = (TextView) findViewById(R.id.title_tv_left);
        mIvleft = (ImageView) findViewById(R.id.title_iv_left);
        mListView = (ListView) findViewById(R.id.listview);

        mOk = (TextView) findViewById(R.id.ok);
        mCancel = (TextView) findViewById(R.id.cancel);

        mEtGamma = (EditText) findViewById(R.id.parameter_gamma);
        mEtSlope = (EditText) findViewById(R.id.parameter_slope);
        mEtInital = (EditText) findViewById(R.id.parameter_inital);
    }


    /**
     * Rebuilds all 256 rows from the current fields. An empty field counts as 0, through
     * GetFloatValue.
     */
    private void ChangeGammaCorrect() {
        float gamma = GetFloatValue(mEtGamma);
        float slope = GetFloatValue(mEtSlope);
        float inital = GetFloatValue(mEtInital);

        int[] gramVal = GetGammaTable(mGrayLevel, gamma, inital, slope);
        mColorModels.clear();
        for (int i = 0; i < 256; ++i) {
            SelectorItemModel model = new SelectorItemModel();
            model.setName("" + i);
            model.setValue1("" + gramVal[i]);
            mColorModels.add(model);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Joins the row values with commas and no trailing comma, so the rows 0, 2 and 5 give
            // "0,2,5". The string is returned as "GammaTab".
            case R.id.ok:
                mGramTab = "";
                for (int i = 0; i < mColorModels.size() - 1; ++i) {
                    mGramTab += mColorModels.get(i).getValue1();
                    mGramTab += ",";
                }
                mGramTab += mColorModels.get(mColorModels.size() - 1).getValue1();
                Intent intent = new Intent();
                intent.putExtra("GammaTab", mGramTab);
                setResult(RESULT_OK, intent);
                ActivityUtils.finishWithSlideRight(GammaTableActivity.this);
                break;
            // These buttons close the screen without calling setResult.
            case R.id.cancel:
            case R.id.title_tv_left:
            case R.id.title_iv_left:
                ActivityUtils.finishWithSlideRight(GammaTableActivity.this);
                break;
            default:
                break;
        }
    }

    /**
     * Listeners are registered before SetData. SetData sets the field text under mIsChanged, so
     * the watchers do nothing during setup. ParseGramTab must fill the list before SetAdapter
     * hands it to the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamma_table);
        findViews();
        setListeners();
        SetData();

        ParseGramTab();
        SetAdapter();
    }
}
