/*
 * Modal progress dialog that centres a single message line and consumes every key press. The back
 * key does not close it; it is passed to an optional listener instead. The content layout is set
 * in the constructor, so setMessage works at any time after construction.
 */
package com.fk189.fkplayer.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fk189.fkplayer.R;

public class CommonProgressDialog extends Dialog {
    public interface BackPressListener {
        public void onBack();
    }

    private Context context = null;
    private BackPressListener backPressListener = null;

    public CommonProgressDialog(Context context) {
        super(context, R.style.ProgressDialog);

        this.context = context;

        setContentView(R.layout.common_progress_dialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    public void setBackPressListener(BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    public void setMessage(String strMessage) {
        TextView tvMsg = (TextView)findViewById(R.id.message);

        // The null check lets setMessage do nothing if the layout has no view with the message id.
        if (tvMsg != null)
            tvMsg.setText(strMessage);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressListener != null)
                backPressListener.onBack();
        }

        // Returning true for every key, back included, consumes it so the dialog never closes on
        // its own from a key press.
        return true;
    }
}
