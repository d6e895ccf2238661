/*
 * Resizes the positive and negative buttons of an AlertDialog, once it is shown, to the pixel size
 * in the applicatoin_button_text_size dimension resource; any other dialog type is left untouched.
 * The work is done at show time because AlertDialog.getButton returns null until the dialog's
 * views have been created. The neutral button is not resized.
 */
package com.epson.mtputter.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.util.TypedValue;
import android.widget.Button;

import com.epson.mtputter.R;

/**
 * AlertDialogで表示するボタンのスタイルを切り替えるクラスである。
 */
public class AlertDialogOnShowListener implements OnShowListener {

    /* (非 Javadoc)
     * @see android.content.DialogInterface.OnShowListener#onShow(android.content.DialogInterface)
     */
    @Override
    public void onShow(DialogInterface dialog) {

        //　AlertDialogのインスタンスではない場合は処理をしない。
        if ( !(dialog instanceof AlertDialog) ) { return ; }

        // テキストサイズのピクセル値の取得
        float applicatoin_button_text_size = ((AlertDialog)dialog).getContext().getResources().getDimension(R.dimen.applicatoin_button_text_size);

        // ボタン表示取得
        Button positive_button = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton yields null for a button the dialog was built without, so each button is
        // checked separately.
        Button nagative_button = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE);

        // ボタンの表示スタイル設定
        if ( positive_button != null ) {
            // getDimension already returns pixels, so COMPLEX_UNIT_PX is required;
            // setTextSize(float) alone would treat the value as sp and scale it a second time.
            positive_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, applicatoin_button_text_size);
        }

        if ( nagative_button != null ) {
            nagative_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, applicatoin_button_text_size);
        }

    }

}
