package com.epson.mtputter.util;

import android.content.Context;

import com.epson.mtputter.R;

/**
 * コード値⇒リソース文字列　返却Util
 */
public final class CodeConverterUtil {

    private CodeConverterUtil() {
        ;
    }
    
    /**
     * 芝目の速さ表示変換
     * @param context Context
     * @param green_speed 芝目の速さコード
     * @return リソース文字列
     */
    public static String convertGreenSpeed(final Context context, final int green_speed) {
        // 戻り値初期化
        int pResId = 0;

        // Codes come in steps of ten: 10, 20 and 30. Any other code leaves the resource id at 0.
        switch (green_speed) {
        // "遅い"
        case 10:
            pResId = R.string.general_green_speed_slow;
            break;
        // "標準"
        case 20:
            pResId = R.string.general_green_speed_normal;
            break;
        // "速い"
        case 30:
            pResId = R.string.general_green_speed_fast;
            break;
        default:
            break;
        }

        //  return setting
        return context.getResources().getString(pResId);
    }
    
    /**
     * パター選択画面のパター種類表示用に変換
     * 
     * @param context コンテキスト
     * @param head パターヘッドコード
     * @param position シャフト装着位置コード
     * @return コード値⇒リソース文字列　変換
     */
    public static String convertPutterType(final Context context, final int head, final int position) {
        // 戻り値初期化
        int pH = 0; // パターヘッド
        // Both ids start at 0. An unknown head or position code makes getString throw below.
        int pP = 0; // シャフト装着位置

        //  パターヘッド
        switch (head) {
        // "ピン"
        case 10:
            pH = R.string.general_new_swinger_head_type_pin;
            break;
        // "マレット"
        case 20:
            pH = R.string.general_new_swinger_head_type_mallet;
            break;
        // "ネオマレット"
        case 30:
            pH = R.string.general_new_swinger_head_type_neo_mallet;
            break;
        // "ブレード"
        case 40:
            pH = R.string.general_new_swinger_head_type_blade;
            break;
        default:
            break;
        }
        //  シャフト装着位置
        switch (position) {
        // "ネック式"
        case 10:
            pP = R.string.general_mounting_position_n;
            break;
        // "センター式"
        case 20:
            pP = R.string.general_mounting_position_c;
            break;
        // "Ｌ型"
        case 30:
            pP = R.string.general_mounting_position_l;
            break;
        default:
            break;
        }

        //  パターヘッド,シャフト装着位置 ⇒ リソース文字列
        final String[] words =
                new String[] {
                        context.getResources().getString(pH),
                        context.getResources().getString(pP) };
        
        //  return setting
        return String.format("%s-%s", words);
    }

    /**
     * ヘッド形状コード値 ⇒ リソース文字列 変換
     * @param context コンテキスト
     * @param headType パターヘッド形状コード
     * @return リソース文字列
     */
    public static String convertHeadShape(final Context context, final int headType) {
        // 戻り値初期化
        int pH = 0; // 文字列

        //  パターヘッド
        switch (headType) {
        // "ピン"
        case 10:
            // Uses the same head code table as convertPutterType; keep the two in step.
            pH = R.string.general_new_swinger_head_type_pin;
            break;
        // "マレット"
        case 20:
            pH = R.string.general_new_swinger_head_type_mallet;
            break;
        // "ネオマレット"
        case 30:
            pH = R.string.general_new_swinger_head_type_neo_mallet;
            break;
        // "ブレード"
        case 40:
            pH = R.string.general_new_swinger_head_type_blade;
            break;
        default:
            break;
        }

        // Throws Resources.NotFoundException when headType is not 10, 20, 30 or 40.
        return context.getResources().getString(pH);
    }

    /**
     * シャフト装着位置コード値 ⇒ リソース文字列 変換
     * @param context コンテキスト
     * @param mountPosition シャフト装着位置コード
     * @return リソース文字列
     */
    public static String convertShaftMountPosition(final Context context, final int mountPosition) {
        // 戻り値初期化
        int p = 0; // シャフト装着位置

        //  シャフト装着位置
        switch (mountPosition) {
        // "ネック式"
        case 10:
            // The switch maps codes 10, 20 and 30 only. Any other code leaves the id at 0, and
            // getString then throws.
            p = R.string.general_mounting_position_n;
            break;

        // "センター式"
        case 20:
            p = R.string.general_mounting_position_c;
            break;
        // "Ｌ型"
        case 30:
            p = R.string.general_mounting_position_l;
            break;
        default:
            break;
        }

        //  return setting
        return context.getResources().getString(p);
    }
}
