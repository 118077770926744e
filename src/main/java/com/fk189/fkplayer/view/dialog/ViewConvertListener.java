package com.fk189.fkplayer.view.dialog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：对Dialog 布局的控件使用
 */

public abstract class ViewConvertListener implements Parcelable {

    /**
     * Called with the dialog's view finder so the subclass can bind the dialog's controls.
     */
    protected abstract void convert(ViewFinder holder, final BaseDialog dialog);

    public ViewConvertListener() {

    }

    protected ViewConvertListener(Parcel in) {
    }

    /**
     * No state is written to the parcel, so none is restored: the dialog then binds its own
     * buttons, as it does without a listener.
     */
    public static final Creator<ViewConvertListener> CREATOR = new Creator<ViewConvertListener>() {
        @Override
        public ViewConvertListener createFromParcel(Parcel in) {
            return null;
        }

        @Override
        public ViewConvertListener[] newArray(int size) {
            return new ViewConvertListener[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
