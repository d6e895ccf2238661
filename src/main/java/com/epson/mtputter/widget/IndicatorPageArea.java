/*
 * Two-button selector bar: inflates a layout holding a left and a right IndicatorSelectButton,
 * sets their titles and unit labels from XML attributes, and tracks which side is selected. A
 * click changes mSelection, invalidates and notifies the listener; dispatchDraw then copies the
 * selection into each button's selected state. After each accepted click both buttons are disabled
 * for a short time. setLeftValue and setRightValue format numbers into the buttons' value text.
 */
package com.epson.mtputter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.epson.mtputter.R;
import com.epson.mtputter.util.UnitConverterUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  左右のselectionを選択する領域のクラス
 */
public class IndicatorPageArea extends LinearLayout {

    /**
     * Values held in mSelection and passed to OnSelectionChangedListener.
     */
    public static final int SELECTION_LEFT = 0;
    public static final int SELECTION_RIGHT = 1;

    /**
     * Called only for clicks that change the side; setSelection does not call it.
     */
    public interface OnSelectionChangedListener {
        void onChanged(int currentSelection);
    }

    private IndicatorSelectButton mLeftButton;
    private IndicatorSelectButton mRightButton;
    private int mSelection = SELECTION_LEFT;
    private OnSelectionChangedListener mListener;
    /**
     * Unit types read from XML; the constructor uses them to set the unit labels.
     */
    private int mLeftUnitType;
    private int mRightUnitType;

    /**
     * IndicatorPageAreaをインフレートします.
     *
     * @param context view内でlayoutInflaterを使用する為にcontextを渡します.
     * @param attrs
     *            XMLに記述したattribute(左側のタイトル、左側の単位、右側のタイトル、右側の単位、右側非表示の設定)を渡します.
     */
    public IndicatorPageArea(Context context, AttributeSet attrs) {
        super(context, attrs);

        // レイアウトをインフレート
        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated children to this layout, so findViewById below finds
        // the buttons.
        inflater.inflate(R.layout.indicator_page_area, this, true);

        // カスタムViewのattribute設定を読み取りViewに反映
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorPageArea);
        String leftButtonTitle = a.getString(R.styleable.IndicatorPageArea_leftButtonTitle);
        String rightButtonTitle = a.getString(R.styleable.IndicatorPageArea_rightButtonTitle);

        // Both unit types default to 0 when the attribute is absent, and the right button is shown
        // unless isRightButtonInvisible is true.
        int leftUnitType = a.getInteger(R.styleable.IndicatorPageArea_indicatorLeftUnitType, 0);
        int rightUnitType = a.getInteger(R.styleable.IndicatorPageArea_indicatorRightUnitType, 0);

        boolean isRightButtonInvisible = a.getBoolean(R.styleable
                .IndicatorPageArea_isRightButtonInvisible, false);
        mLeftUnitType = leftUnitType;
        mRightUnitType = rightUnitType;
        // The TypedArray goes back to the pool once all attributes are read and must not be used
        // after this.
        a.recycle();

        // 左側のボタン設定
        mLeftButton = (IndicatorSelectButton)findViewById(R.id.indicator_page_area_left_button);
        mLeftButton.setTitle(leftButtonTitle);
        mLeftButton.setUnit(UnitConverterUtil.convertUnitTypeToLabel(context, leftUnitType));
        mLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that arrives while both buttons are still disabled by the timer is
                // dropped; otherwise both are disabled before the selection changes.
                if (mLeftButton.isEnabled() || mRightButton.isEnabled()) {
                    startPreventDoubleClickTimer();
                } else {
                    return;
                }
                // Clicking the side already selected only starts the timer.
                if (mSelection != SELECTION_LEFT) {
                    mSelection = SELECTION_LEFT;
                    // invalidate leads to dispatchDraw, which updates the buttons' selected
                    // states.
                    invalidate();
                    if (mListener != null) {
                        mListener.onChanged(mSelection);
                    }
                }
            }
        });

        // 右側のボタン設定

        mRightButton = (IndicatorSelectButton)findViewById(R.id.indicator_page_area_right_button);
        // An invisible button keeps its layout space and gets no click listener here, so only the
        // left side can be chosen by touch.
        if (isRightButtonInvisible) {
            mRightButton.setVisibility(View.INVISIBLE);
        } else {
            mRightButton.setTitle(rightButtonTitle);
            mRightButton.setUnit(UnitConverterUtil.convertUnitTypeToLabel(context, rightUnitType));
            mRightButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLeftButton.isEnabled() || mRightButton.isEnabled()) {
                        startPreventDoubleClickTimer();
                    } else {
                        return;
                    }
                    if (mSelection != SELECTION_RIGHT) {
                        mSelection = SELECTION_RIGHT;
                        invalidate();
                        if (mListener != null) {
                            mListener.onChanged(mSelection);
                        }
                    }
                }
            });
        }
    }

    /**
     * 連続クリックを防ぐため、左右のボタンを一定時間無効にします.
     */
    private void startPreventDoubleClickTimer() {
        mLeftButton.setEnabled(false);
        mRightButton.setEnabled(false);
        // The Handler is bound to the thread running the click, so the re-enable runs there even
        // though Timer fires on its own background thread.
        final Handler handler = new Handler();
        // The buttons come back after 300 ms.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLeftButton.setEnabled(true);
                        mRightButton.setEnabled(true);
                    }
                });
            }
        }, 300);
    }

    /**
     * 自身に含まれるViewを、選択状態のものがselectedになるように再描画します.
     *
     * @param canvas Canvas.
     * @return void.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Selected states are rebuilt from mSelection on every draw; a value other than the two
        // constants leaves both unselected.
        mLeftButton.setSelected(mSelection == SELECTION_LEFT);
        mRightButton.setSelected(mSelection == SELECTION_RIGHT);
    }

    /**
     * IndicatorPageAreaでの選択変更の検知するlistenerを設定します.
     *
     * @param listener OnSelectionChangedListener.
     * @return void.
     */
    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        mListener = listener;
    }

    /**
     * IndicatorPageAreaの左側すべてのViewを持つIndicatorSelectButtonを取得します.
     *
     * @return IndicatorSelectButton.
     */
    public IndicatorSelectButton getLeftButton() {
        return mLeftButton;
    }

    /**
     * IndicatorPageAreaの右側すべてのViewを持つIndicatorSelectButtonを取得します.
     *
     * @return IndicatorSelectButton.
     */
    public IndicatorSelectButton getRightButton() {
        return mRightButton;
    }

    /**
     * IndicatorPageAreaで選択中の領域を取得します.
     *
     * @return int SELECTION_XX.
     */
    public int getSelection() {
        return mSelection;
    }

    /**
     * IndicatorPageAreaで選択中の領域のViewを切り替えます.
     *
     * @param selection SELECTION_XX.
     * @return void.
     */
    public void setSelection(int selection) {
        // Only redraws; the listener is not notified.
        mSelection = selection;
        invalidate();
    }

    /**
     * IndicatorPageAreaの左側Viewに数値を設定します.
     *
     * @param value 小数値。
     * @param decimalPoint 小数点の桁数
     * @return void.
     */
    public void setLeftValue(float value, int decimalPoint) {
        setValue(mLeftButton, mLeftUnitType, value, decimalPoint);
    }

    /**
     * IndicatorPageAreaの右側Viewに数値を設定します.
     *
     * @param value 小数値。
     * @param decimalPoint 小数点の桁数
     * @return void.
     */
    public void setRightValue(float value, int decimalPoint) {
        setValue(mRightButton, mRightUnitType, value, decimalPoint);
    }

    private void setValue(IndicatorSelectButton button, int unitType, float value, int
            decimalPoint) {
        // The value passes through roundDown and is then printed with exactly decimalPoint digits;
        // e.g. decimalPoint 2 builds the pattern "%.2f".
        value = UnitConverterUtil.roundDown(value, decimalPoint);
        String valueStr = String.format("%." + decimalPoint + "f", value);
        button.setValue(valueStr);
    }

}
