/*
 * Lets a LinearLayout row report and change a checked state by forwarding every Checkable call to
 * one child with id checked_listview_item_checkable. If no such child exists, setting and toggling
 * do nothing and isChecked returns false.
 */
package com.epson.mtputter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.epson.mtputter.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

    private Checkable mCheckable;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The lookup waits for onFinishInflate because XML children are not attached yet while the
        // constructors run.
        mCheckable = (Checkable) findViewById(R.id.checked_listview_item_checkable);
    }

    @Override
    public void setChecked(boolean checked) {
        if (mCheckable != null) {
            mCheckable.setChecked(checked);
        }
    }

    @Override
    public boolean isChecked() {
        return (mCheckable != null) ? mCheckable.isChecked() : false;
    }

    @Override
    public void toggle() {
        if (mCheckable != null) {
            mCheckable.toggle();
        }
    }
}
