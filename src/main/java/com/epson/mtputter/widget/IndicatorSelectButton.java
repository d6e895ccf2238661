/*
 * Selectable indicator cell that shows a title, a value and a unit in three child TextViews, plus
 * an underline image, all from an inflated layout. The setters only store strings and invalidate;
 * dispatchDraw copies them into the views and styles them from isSelected(). When selected the
 * text is white, the value uses the larger size and the line shows; otherwise the text uses
 * white_05 and the normal size.
 */
package com.epson.mtputter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.epson.mtputter.R;

public class IndicatorSelectButton extends LinearLayout {

    private TextView mTitleView;
    private TextView mValueView;
    private TextView mUnitView;
    private ImageView mLineView;
    /**
     * Backing strings for the three TextViews; they reach the screen only when dispatchDraw runs.
     */
    private String mTitle;
    private String mValue;
    private String mUnit;

    /**
     * IndicatorSelectButtonをインフレートします.
     *
     * @param context view内でlayoutInflaterを使用する為にcontextを渡します.
     * @param attrs
     *            XMLに記述したattributeを渡します.
     */
    public IndicatorSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.indicator_select_button, this, true);

        mTitleView = (TextView)findViewById(R.id.indicator_select_button_title);
        mValueView = (TextView)findViewById(R.id.indicator_select_button_value);
        mUnitView = (TextView)findViewById(R.id.indicator_select_button_unit);
        mLineView = (ImageView)findViewById(R.id.indicator_select_button_line);
    }

    /**
     * 自身のViewを、選択状態のものがselectedになるように再描画します.
     *
     * @param canvas Canvas.
     * @return void.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        mTitleView.setText(mTitle);
        mValueView.setText(mValue);
        mUnitView.setText(mUnit);

        int textColor = ContextCompat.getColor(getContext(), R.color.white_05);
        if (isSelected()) {
            textColor = ContextCompat.getColor(getContext(), R.color.white);
        }

        mTitleView.setTextColor(textColor);
        mValueView.setTextColor(textColor);
        mUnitView.setTextColor(textColor);

        float textSize = getResources().getDimension(R.dimen
                .indicator_select_button_value_text_size_normal);
        if (isSelected()) {
            textSize =
                    getResources().getDimension(R.dimen
                            .indicator_select_button_value_text_size_selected);
        }
        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid a
        // second density scaling.
        mValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // INVISIBLE keeps the line's space, so the layout does not shift when the selection
        // changes.
        mLineView.setVisibility(isSelected() ? VISIBLE : INVISIBLE);
    }

    /**
     * タイトルを取得します.
     *
     * @return 文字列。
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * タイトルを設定します.
     *
     * @param title 文字列。
     * @return void.
     */
    public void setTitle(String title) {
        mTitle = title;
        // invalidate leads to dispatchDraw, which is where the text is copied into the view.
        invalidate();
    }

    /**
     * 値を取得します.
     *
     * @return 文字列。
     */
    public String getValue() {
        return mValue;
    }

    /**
     * 値を設定します.
     *
     * @param value 文字列。
     * @return void.
     */
    public void setValue(String value) {
        mValue = value;
        invalidate();
    }

    /**
     * 単位を取得します.
     *
     * @return 文字列。
     */
    public String getUnit() {
        return mUnit;
    }

    /**
     * 単位を設定します.
     *
     * @param unit 文字列。
     * @return void.
     */
    public void setUnit(String unit) {
        mUnit = unit;
        invalidate();
    }

}
