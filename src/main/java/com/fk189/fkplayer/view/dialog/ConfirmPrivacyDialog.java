/*
 * Shows a privacy consent dialog from confirm_privacy_layout, with two links that open the rule
 * text or the privacy text in PrivacyAndRuleActivity. Each link first closes the dialog, then puts
 * the text under "count" and a heading under "title" in a params map and starts the activity
 * through ActivityUtils with a slide. Cancel only closes the dialog. OK either closes it or is
 * wired by an optional ViewConvertListener, which is kept across recreation in the saved state.
 * The dialog takes no arguments, because all its content comes from resources and FileHelper at
 * click time.
 */
package com.fk189.fkplayer.view.dialog;

import android.os.Bundle;
import android.view.View;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.view.activity.PrivacyAndRuleActivity;

import java.util.HashMap;
import java.util.Map;

import app.util.ActivityUtils;
import app.util.FileHelper;

public class ConfirmPrivacyDialog extends BaseDialog {

    /**
     * No argument Bundle is needed, since nothing here depends on values passed by the caller.
     */
    public static ConfirmPrivacyDialog newInstance() {
        ConfirmPrivacyDialog fragment = new ConfirmPrivacyDialog();
        return fragment;
    }

    @Override
    public void convertView(ViewFinder viewFinder, BaseDialog dialog) {
        viewFinder.setClickListener(R.id.rule, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog, then loads the rule text through FileHelper and opens it
                // under the message_privacy2 heading.
                dialog.dismiss();
                Map<String,Object> params = new HashMap<>();
                params.put("count", FileHelper.getRuleText(getContext()));
                params.put("title",getString(R.string.message_privacy2));
                ActivityUtils.startActivityWithSlide(getActivity(), PrivacyAndRuleActivity.class,params);
            }
        });
        viewFinder.setClickListener(R.id.privacy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the rule link, but with the privacy text and the message_privacy3
                // heading.
                dialog.dismiss();
                Map<String,Object> params = new HashMap<>();
                params.put("count", FileHelper.getPrivacyText(getContext()));
                params.put("title",getString(R.string.message_privacy3));
                ActivityUtils.startActivityWithSlide(getActivity(), PrivacyAndRuleActivity.class,params);
            }
        });
        viewFinder.setClickListener(R.id.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // With a listener, the caller wires OK itself; without one, OK just closes the dialog.
        if (listener != null) {
            listener.convert(viewFinder,dialog);
        } else {
            viewFinder.setClickListener(R.id.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.confirm_privacy_layout;
    }

    private ViewConvertListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the listener stored by onSaveInstanceState, so OK keeps the caller's behaviour
        // after recreation.
        if(savedInstanceState != null) {
            listener = savedInstanceState.getParcelable("listener");
        }
        setMargin(30);
        setOutCancel(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the listener when the views go away.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listener", listener);
    }

    public ConfirmPrivacyDialog setListener(ViewConvertListener listener) {
        this.listener = listener;
        return this;
    }
}
