/*
 * Modal single-choice list dialog: setChoiceItems stores the items and the initial index, and
 * onCreate builds a checked list from them. The OK or Cancel button reports to the listener and
 * then dismisses. The adapter picks for each row the largest of two text sizes that fits the row
 * width, or a small size otherwise, and waits for layout when the width is not yet known. Back key
 * and outside touches do not close it, leaving the two buttons as the user's way out.
 */
package com.epson.mtputter.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.mtputter.R;

import java.util.List;

public class ItemPickerDialog extends Dialog {

    /**
     * onSelected receives the checked row's position; onCancel takes no arguments.
     */
    public interface ItemPickerDialogListener {
        void onSelected(int which);
        void onCancel();
    }

    private ListView mListView;
    /**
     * Must be set through setChoiceItems before the dialog is shown, since onCreate builds the
     * adapter from it.
     */
    private List<String> mItems;
    private int mInitialIndex;
    private ItemPickerDialogListener mListener;

    public ItemPickerDialog(Context context) {
        super(context);
    }

    // region NonPublicAdapters

    private class ItemPickerAdapter extends ArrayAdapter<String> {

        private ItemPickerAdapter(Context context, List<String> items) {
            // Rows are inflated from checked_text_listview_item, and each string is placed in
            // listview_item_textview.
            super(context, R.layout.checked_text_listview_item, R.id.listview_item_textview, items);
        }

        // TextViewの幅に収まる最大の文字サイズを選び、収まらなければ最小サイズにする
        private void setTextSizeFitIntoWidth(TextView textView) {
            int[] textSizeIds = {
                    R.dimen.listview_item_textsize,
                    R.dimen.listview_item_textsize_middle
            };
            float minTextSize = getContext().getResources().getDimension(R.dimen
                    .listview_item_textsize_small);

            Paint paint = new Paint();
            // Tries the sizes largest first and stops at the first whose measured text is narrower
            // than the view; e.g. a 300 px row whose text measures 320 at the large size and 280
            // at the middle one gets the middle size, and if both were 300 or more it would get
            // the small size.
            for (int i = 0; i < textSizeIds.length; i++) {
                float textSize =
                        getContext().getResources().getDimension(textSizeIds[i]);
                paint.setTextSize(textSize);
                float itemTextWidth = paint.measureText(textView.getText().toString());
                if (itemTextWidth < textView.getWidth()) {
                    minTextSize = textSize;
                    break;
                }
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            final CheckableLinearLayout itemLayout = (CheckableLinearLayout)super.getView(pos,
                    convertView, parent);
            // The TextView must be the first child of the row layout.
            final TextView textView = (TextView)itemLayout.getChildAt(0);

            // Before the row is laid out its width is 0, so the fit waits until a layout pass
            // gives the real width.
            if (textView.getWidth() == 0) {
                ViewTreeObserver treeObserver = textView.getViewTreeObserver();
                treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        setTextSizeFitIntoWidth(textView);
                    }
                });
            } else
                setTextSizeFitIntoWidth(textView);
            return itemLayout;
        }
    }

    // endregion

    // region Overrides

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_picker_dialog);

        mListView = (ListView)findViewById(R.id.item_picker_dialog_listview);

        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ItemPickerAdapter adapter = new ItemPickerAdapter(getContext(), mItems);
        mListView.setAdapter(adapter);
        // Checks the initial row after the adapter is set; in single choice mode it is the only
        // checked row.
        mListView.setItemChecked(mInitialIndex, true);
        adapter.notifyDataSetChanged();

        Button positiveButton = (Button)findViewById(R.id.item_picker_dialog_ok_button);
        positiveButton.setOnClickListener(mPositiveButtonClickListener);

        Button negativeButton = (Button)findViewById(R.id.item_picker_dialog_cancel_button);
        negativeButton.setOnClickListener(mNegativeButtonClickListener);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    // endregion

    // region Public Methods

    /**
     * ItemPickerDialog自身にList形式のアイテムを設定します.
     *
     * @param items ListView内のTextViewに表示されるアイテム一覧
     * @param initialIndex アイテムの初期選択位置
     * @return void.
     */
    public void setChoiceItems(List<String> items, int initialIndex) {
        mItems = items;
        mInitialIndex = initialIndex;
    }

    /**
     * ItemPickerDialogでの操作を検知するlistenerを設定します.
     *
     * @param listener ItemPickerDialogListener.
     * @return void.
     */
    public void setListener(ItemPickerDialogListener listener) {
        mListener = listener;
    }

    // endregion

    // region NonPublic Methods

    private View.OnClickListener mPositiveButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getCheckedItemPosition returns ListView.INVALID_POSITION (-1) when no row is
                // checked.
                mListener.onSelected(mListView.getCheckedItemPosition());
            }
            // Dismisses after notifying, whether or not a listener is set.
            ItemPickerDialog.this.dismiss();
        }
    };

    private View.OnClickListener mNegativeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onCancel();
            }
            ItemPickerDialog.this.dismiss();
        }
    };

    // endregion
}
