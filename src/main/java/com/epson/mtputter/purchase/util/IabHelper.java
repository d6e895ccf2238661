/*
 * Wraps the Google Play in-app billing v3 service as one shared instance that buys and checks a
 * single product, and copies the ownership state into a local database for each Google account on
 * the device. startSetup binds the service. On the first connection it checks billing support,
 * creates the DAO and sets mSetupDone, and the purchase, refresh and SKU-detail methods depend on
 * that state and on mService. updateLatestPurchaseInfo pages through owned purchases and verifies
 * each signature. It then hands the putter product's state to a background thread, which writes it
 * per account and stamps today's date in preferences. launchPurchaseFlow saves the request code,
 * payload and listener so that handleActivityResult can match and verify the returned purchase,
 * and every failure carries a message code that IAB_MESSAGE_MAP turns into title and body string
 * resources.
 */
package com.epson.mtputter.purchase.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.epson.mtputter.R;
import com.epson.mtputter.dao.MTGolfDao;
import com.epson.mtputter.dao.PreferenceAccessor;
import com.epson.mtputter.exception.DBAccessException;
import com.epson.mtputter.exception.DBAccessFatalException;
import com.epson.mtputter.util.LogUtil;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

/**
 * パター機能課金のヘルパークラス（シングルトン）。
 * <p>
 * IAPサービスとのバインド、購入情報の取得・登録、購入フローの起動と結果処理を行う。
 */
public class IabHelper {
	/** ログ出力フラグ */
	boolean mDebugLog = true;
	/** ログ出力タグ */
	String mDebugTag = "IabHelper";

	/** サービスの初期化(＝サービスへのコネクション・バインド)フラグ */
	boolean mSetupDone = false;
	/** 後処理(＝サービスとのコネクション断)実行済みフラグ */
	boolean mDisposed = false;
	boolean mAsyncInProgress = false;
	String mAsyncOperation = "";

	/** コンテキスト */
	Context mContext = null;
	/** IAPサービス */
	IInAppBillingService mService = null;
	/** IAPサービスとのコネクション */
	ServiceConnection mServiceConn = null;

	/**
	 * Base64 public key passed to Security.verifyPurchase for every signature check, both in the
	 * refresh and in the purchase result; each getInstance call overwrites it.
	 */
	String mSignatureBase64 = null;

	/** IAPサービスのバインド用アクション */
	private final String IAB_INTENT_BIND_CONSTANT;
	/** IAPサービスのパッケージ名 */
	private final String IAB_VENDING_CONSTAND;

	// [ Members for purchase ]
	/** 購入開始時の、IAPサービスの呼び出しに対するリクエストコード */
	int mRequestCode;
	/** 購入中の商品のアイテムの種類(inapp/subs) */
	String mPurchasingItemType;
	/** 購入中のアイテムに付与されている、開発者指定のペイロード */
	String mPurchasingDeveloperPayload;
	/** 購入処理の結果通知（コールバック）リスナ */
	OnIabPurchaseFinishedListener mPurchaseListener;

	/** DAO */
	private MTGolfDao mDao;
	/** 購入情報登録の結果通知リスナ */
	registerPutterFunctionPurchaseInfoListener mRegisterPurchaseInfoListener;
	/** 購入情報取得の結果通知リスナ */
	getPutterFunctionPurchaseInfoListener mGetPurchaseInfoListener;

	/** 商品アイテムのリストを取得する場合に、SKUを格納して受け取るバンドル。キーの名前*/
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
	/** 商品アイテムのリストを取得する場合に、商品アイテムの種類を格納して受け取るバンドル。キーの名前*/
	public static final String GET_SKU_DETAILS_ITEM_TYPE_LIST = "ITEM_TYPE_LIST";
	/** 商品アイテムのリストを"JSONオブジェクトの文字列"として受け取るバンドルのキーの名前 */
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	/** ＩＡＢサービスの呼び出しに対するレスポンス・コード */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	/** IAPサービスの呼び出しで、購入画面を開くためのIntent */
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";

	/** パター機能の商品ID */
	public static final String PRODUCT_ID_PUTTER_FUNCTION = "com.epson.mtputter.measurement";

	/** アプリ内課金アイテムの種類 */
	public static final String ITEM_TYPE_INAPP = "inapp";

	// [ Static members ] ==========================================================================
	/** インスタンス */
	private static IabHelper instance = new IabHelper();

	/** Googleアカウントのアカウントタイプ */
	public static final String ACCOUNT_TYPE_GOOGLE =
			"com.google";

	/** IAPサービスのAPIバージョン */
	private static final int IAB_API_VERSION = 3;
	/** フルで一度に全品目情報を取得できない場合に、続きの商品品目を取得するためのトークンを提示するバンドルのキー */
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	/** 購入情報を取得する場合に、商品アイテムのSKUリストを格納して受け取るバンドルのキー */
	public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	/** 購入結果の購入情報を"JSONオブジェクトの文字列"として受け取るキー */
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	/** 購入情報を取得する場合に、商品アイテムの購入情報のリストを"JSONオブジェクトの文字列アレイ"
	 * として受け取るバンドルのキー */
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	/** 購入結果の購入情報のシグネチャを受け取るキー */
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	/** 購入情報を取得する場合に、商品アイテムの購入情報のリストのシグネアチャのリストを"JSONオブジェクトの文字列アレイ"
	 * として受け取るバンドルのキー */
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	/** 購入状態(PurchaseState) : 購入済み */
	public static final int PURCHASE_STATE_PURCHASED = 0;
	/** 購入状態(PurchaseState) : キャンセル */
	public static final int PURCHASE_STATE_CANCELED = 1;
	/** 購入状態(PurchaseState) : 払い戻し */
	public static final int PURCHASE_STATE_REFUND = 2;

	/** 課金APIのレスポンスに対応したメッセージ */
	public static final Map<String, List<Integer>> IAB_MESSAGE_MAP =
			new HashMap<String, List<Integer>>() {
				// Needed because the double-brace initializer creates an anonymous HashMap
				// subclass, which inherits Serializable. Each value is a two-element list: index 0
				// is the title string resource and index 1 is the body.
				private static final long serialVersionUID = 1L;
		{
			// error
			put("A001-001", Arrays.asList(
					R.string.msg_title_error,
					R.string.msg_body_unexpected_error));
			// Together with A001-001 above, these are the verification codes from
			// handleActivityResult: 001 for a missing or rejected signature, 002 for a developer
			// payload that differs from the one sent.
			put("A001-002", Arrays.asList(
					R.string.msg_title_error,
					R.string.msg_body_unexpected_error));
			// A002-001 to A002-005 stand for service responses 3, 4, 5, 6 and 8, both when the buy
			// intent is created and when the purchase result is read.
			put("A002-001", Arrays.asList(
					R.string.msg_title_error,
					R.string.msg_body_unexpected_error));
			put("A002-002", Arrays.asList(
					R.string.msg_title_error,
					R.string.msg_body_unexpected_error));
			put("A002-003", Arrays.asList(
					R.string.msg_title_error,
					R.string.msg_body_unexpected_error));
			put("A002-004", Arrays.asList(
					R.string.msg_title_error,
					R.string.msg_body_unexpected_error));
			put("A002-005", Arrays.asList(
					R.string.msg_title_error,
					R.string.msg_body_unexpected_error));
			// A003 codes come from the account-ID lookup in the database threads: 001 for
			// GoogleAuthException, 002 for IOException.
			put("A003-001", Arrays.asList(
					R.string.msg_title_error,
					R.string.msg_body_unexpected_error));
			put("A003-002", Arrays.asList(
					R.string.msg_title_error,
					R.string.msg_body_unexpected_error));
			// getSkuDetails throws A004-001 to A004-006 for service responses 3 to 8, and A005-001
			// when it yields no details at all.
			put("A004-001", Arrays.asList(
					R.string.msg_title_error,
					R.string.msg_body_unexpected_error));
			put("A004-002", Arrays.asList(
					R.string.msg_title_error,
					R.string.msg_body_unexpected_error));
			put("A004-003", Arrays.asList(
					R.string.msg_title_error,
					R.string.msg_body_unexpected_error));
			// The only A004 code whose body differs from the generic unexpected-error text;
			// getSkuDetails uses it for response 6.
			put("A004-004", Arrays.asList(
					R.string.msg_title_error,
					R.string.purchase_main_getsku_phase_billing_fatal_error));
			put("A004-005", Arrays.asList(
					R.string.msg_title_error,
					R.string.msg_body_unexpected_error));
			put("A004-006", Arrays.asList(
					R.string.msg_title_error,
					R.string.msg_body_unexpected_error));
			put("A005-001", Arrays.asList(
					R.string.msg_title_error,
					R.string.msg_body_unexpected_error));
			// A forced updateLatestPurchaseInfo produces the A006 codes: 001 to 006 for service
			// responses 3 to 8 and 007 for a failed signature check, all shown under the restore
			// title.
			put("A006-001", Arrays.asList(
					R.string.purchase_main_restore_title,
					R.string.purchase_main_restore_failed));
			put("A006-002", Arrays.asList(
					R.string.purchase_main_restore_title,
					R.string.purchase_main_restore_failed));
			put("A006-003", Arrays.asList(
					R.string.purchase_main_restore_title,
					R.string.purchase_main_restore_failed));
			put("A006-004", Arrays.asList(
					R.string.purchase_main_restore_title,
					R.string.purchase_main_restore_failed));
			put("A006-005", Arrays.asList(
					R.string.purchase_main_restore_title,
					R.string.purchase_main_restore_failed));
			put("A006-006", Arrays.asList(
					R.string.purchase_main_restore_title,
					R.string.purchase_main_restore_failed));
			put("A006-007", Arrays.asList(
					R.string.purchase_main_restore_title,
					R.string.purchase_main_restore_failed));
			// Used when setup fails, and when a call needs setup but mSetupDone is false.
			put("A100-001", Arrays.asList(
					R.string.msg_title_error,
					R.string.purchase_main_not_supported_purchase));
			// Service response 2 maps here from the refresh, SKU queries, buy-intent creation and
			// purchase results alike.
			put("A100-002", Arrays.asList(
					R.string.msg_title_error,
					R.string.error_message_confirm_network_connection));

			// success
			put("A200-000", Arrays.asList(
					R.string.purchase_main_title,
					R.string.purchase_main_succeed_purchase));
			// already owned
			put("A200-002", Arrays.asList(
					R.string.purchase_main_title,
					R.string.purchase_main_already_owned));
			// restore success
			put("A300-000", Arrays.asList(
					R.string.purchase_main_restore_title,
					R.string.purchase_main_restore_succeeded));
			// restore non-owned
			put("A300-002", Arrays.asList(
					R.string.purchase_main_restore_title,
					R.string.purchase_main_restore_non_purchased));
			// db access failed
			put("A999-001", Arrays.asList(
					R.string.startup_esid_signup_db_err_title,
					R.string.error_massage_confirm_strage_free_space));
			// db fatal error
			put("A999-002", Arrays.asList(
					R.string.msg_title_db_access_error,
					R.string.error_massage_confirm_strage_state));
			// unexpected error
			put("A999-999", Arrays.asList(
					R.string.msg_title_error,
					R.string.msg_body_unexpected_error));
		}};

	/**
	 * Private, so the static field holds the only instance; getInstance fills in the context and
	 * key later.
	 */
	private IabHelper() {
		IAB_INTENT_BIND_CONSTANT = "com.android.vending.billing.InAppBillingService.BIND";
		IAB_VENDING_CONSTAND = "com.android.vending";
		mPurchasingItemType = null;
		mPurchasingDeveloperPayload = null;
		mPurchaseListener = null;
		mDao = null;
		mRegisterPurchaseInfoListener = null;
		mGetPurchaseInfoListener = null;
	}

	/**
	 * インスタンスを取得。
	 *
	 * @param context コンテキスト
	 * @param signatureBase64 購入情報の検証に使用する公開鍵(Base64)
	 * @return インスタンス
	 */
	public static IabHelper getInstance(Context context, String signatureBase64) {
		// The application context is kept because the singleton outlives any activity. Each call
		// replaces the context and key for every holder of the instance.
		instance.mContext = context.getApplicationContext();
		instance.mSignatureBase64 = signatureBase64;
		return instance;
	}

	// [ Binds PutterFunctionPurchase Infomations to the service ] =================================
	/**
	 * 配下のサービス(＝IAPサービス)とのコネクションを開始し、結果をリスナに通知する。
	 *
	 * @param listener 通知リスナ
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// A connection object exists from the bind request until dispose, so a non-null value
		// means binding was already requested. A second call then reports success at once, without
		// waiting for onServiceConnected.
		if (mServiceConn == null) {
			mServiceConn = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					logDebug("Billing service disconnected.");
					// Only the binder is dropped. mSetupDone stays true, so the next
					// onServiceConnected takes the reconnect branch below.
					mService = null;
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					// 既にセットアップ済み(再接続)の場合
					if (mSetupDone) {
						// On reconnection the support check and DAO creation are skipped, and the
						// captured listener is told again that setup succeeded.
						if (null != listener) {
							listener.onIabSetupFinished(new IabResult(0, "Setup successful.", ""));
						}
						return;
					}
					// The DAO is created only here, so both registerPutterFunctionPurchaseInfo and
					// getPutterFunctionPurchaseInfo depend on a first successful connection having
					// happened.
					mDao = new MTGolfDao(mContext);
					logDebug("Billing service connected.");
					mService = IInAppBillingService.Stub.asInterface(service);
					String packageName = mContext.getPackageName();
					try {
						logDebug("Checking for in-app billing 3 support.");

						// check for in-app billing v3 support
						int response = mService.isBillingSupported(IAB_API_VERSION, packageName,
								ITEM_TYPE_INAPP);
						// Any nonzero answer means v3 in-app items are not usable. dispose unbinds
						// and clears state before the failure is reported with A100-001.
						if (response != 0) {
							dispose();	// service unbind with this context
							if (null != listener) {
								listener.onIabSetupFinished(new IabResult(100,
										"Error checking for billing v3 support.",
										"A100-001"));
							}
							return;
						}
						logDebug("In-app billing version 3 supported for " + packageName);
						// mDisposed is cleared so that checkDisposed reflects the new live
						// connection rather than an earlier dispose.
						mDisposed = false;
						mSetupDone = true;
					}
					catch (RemoteException e) {
						dispose();	// service unbind with this context
						if (null != listener) {
							listener.onIabSetupFinished(new IabResult(100,
									"RemoteException while setting up in-app billing.",
									"A100-001"));
						}
						return;
					}

					if (null != listener) {
						listener.onIabSetupFinished(new IabResult(0, "Setup successful.", ""));
					}
				}
			};

			// Connection to IAB service
			Intent serviceIntent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			// Restricting the intent to the Play Store package makes the bind target explicit; the
			// query below checks that such a service exists before binding.
			serviceIntent.setPackage("com.android.vending");
			// Check for the availablility of the service before binding.
			if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
				// 未バインドのため、解除対象のコネクションを持たせない
				mServiceConn = null;
				// With the connection already nulled, dispose skips unbindService, which rejects a
				// connection that was never registered. It still marks the helper disposed and
				// clears mService. Result 101 distinguishes this case from the failed support
				// check.
				dispose();
				if (null != listener) {
					listener.onIabSetupFinished(new IabResult(101,
							"Billing service unavailable on device.",
							"A100-001"));
				}
				return;
			}
			// Binding is asynchronous, so the listener is called later from onServiceConnected,
			// not before this method returns.
			mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		}
		else if (null != listener) {
			listener.onIabSetupFinished(new IabResult(0, "Setup successful.", ""));
		}
	}

	/**
	 * IAPサービスから最新の購入情報を取得し、DBに登録する。
	 * 強制更新でない場合、本日すでに更新済みであれば何もしない。
	 *
	 * @param listener 結果通知リスナ
	 * @param forceUpdate 強制更新(エラーを通知する)場合はtrue
	 */
	public void updateLatestPurchaseInfo(registerPutterFunctionPurchaseInfoListener listener,
			boolean forceUpdate) {
		// Kept in the field because the background registration thread reports through it after
		// this method returns. A later call replaces it for any thread that is still running.
		mRegisterPurchaseInfoListener = listener;
		String continueToken = null;
		// Without setup, a forced refresh reports an error; an unforced one reports onSuccess(-1),
		// meaning nothing was registered.
		if (!checkSetupDone()) {
			if (forceUpdate) {
				mRegisterPurchaseInfoListener.onDetectError(new IabException(new IabResult(100,
						"Error checking for billing v3 support.", "A100-001"), null));
			} else {
				mRegisterPurchaseInfoListener.onSuccess(-1);
			}
			return;
		}

		// 本日0時0分0秒
		Calendar today = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// Calendar.set leaves the current milliseconds in place, so integer division cuts them
		// off: with 456 ms left over, 1,000,456 / 1000 * 1000 gives 1,000,000, exact midnight.
		today.setTimeInMillis(today.getTimeInMillis() / 1000L * 1000L);

		// registerPutterFunctionPurchaseInfo writes this stamp after each account is saved. A null
		// value means no refresh has completed yet, so the skip below cannot apply.
		Date lastUpdateDate = PreferenceAccessor.getLastPurchaseInfoUpdateDate(mContext);
		boolean before;
		if (lastUpdateDate != null) {
			Calendar lastUpdate = Calendar.getInstance();
			lastUpdate.setTime(lastUpdateDate);
			before = lastUpdate.before(today);
		} else {
			before = false;
		}
		// 本日更新済みの場合
		if (lastUpdateDate != null && !before && !forceUpdate) {
			// The refresh is skipped only when a stamp exists, is not before today's midnight and
			// the call is not forced. A stamp from any earlier day lets the refresh run.
			mRegisterPurchaseInfoListener.onSuccess(-1);
			return;
		}

		try {
			// Each pass fetches one page of owned in-app purchases. continueToken is null on the
			// first pass and comes from the previous page afterwards.
			while (true) {
				Bundle ownedItems = mService.getPurchases(IAB_API_VERSION, mContext.getPackageName(),
						ITEM_TYPE_INAPP, continueToken);
				int response = getResponseCodeFromBundle(ownedItems);
				logDebug("Owned items response: " + String.valueOf(response));
				// A nonzero code ends the refresh. Forced calls map 2 to A100-002, 3 to 8 to
				// A006-001 through A006-006, and others to A999-999. Unforced calls report
				// onSuccess(-1) without touching the database.
				if (response != 0) {
					if (forceUpdate) {
						if (response == 2) {
							mRegisterPurchaseInfoListener.onDetectError(new IabException(new IabResult(response,
									"getPurchases Response Error", "A100-002")));
						} else if (response == 3) {
							mRegisterPurchaseInfoListener.onDetectError(new IabException(new IabResult(response,
									"Other Error", "A006-001")));
						} else if (response == 4) {
							mRegisterPurchaseInfoListener.onDetectError(new IabException(new IabResult(response,
									"Other Error", "A006-002")));
						} else if (response == 5) {
							mRegisterPurchaseInfoListener.onDetectError(new IabException(new IabResult(response,
									"Other Error", "A006-003")));
						} else if (response == 6) {
							mRegisterPurchaseInfoListener.onDetectError(new IabException(new IabResult(response,
									"Other Error", "A006-004")));
						} else if (response == 7) {
							mRegisterPurchaseInfoListener.onDetectError(new IabException(new IabResult(response,
									"Other Error", "A006-005")));
						} else if (response == 8) {
							mRegisterPurchaseInfoListener.onDetectError(new IabException(new IabResult(response,
									"Other Error", "A006-006")));
						} else {
							mRegisterPurchaseInfoListener.onDetectError(new IabException(new IabResult(response,
									"Other Error", "A999-999")));
						}
					} else {
						mRegisterPurchaseInfoListener.onSuccess(-1);
					}
					return;
				}
				// A page that lacks any of the three lists leaves the loop for the error handling
				// after it, even if earlier pages were read.
				if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
						|| !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
						|| !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
					break;
				}
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
				// The three lists are read in parallel by index, so they must be the same length;
				// purchaseDataList sets the bound.
				for (int i = 0; i < purchaseDataList.size(); i++) {
					String purchaseData = purchaseDataList.get(i);
					String signature = signatureList.get(i);
					String sku = ownedSkus.get(i);
					// One bad signature aborts the whole refresh before its JSON is parsed, and
					// nothing is written.
					if (!Security.verifyPurchase(mSignatureBase64, purchaseData, signature)) {
						logDebug("   Purchase data: " + purchaseData);
						logDebug("   Signature: " + signature);
						if (forceUpdate) {
							mRegisterPurchaseInfoListener.onDetectError(new IabException(new IabResult(100,
									"getPurchases Response Error", "A006-007")));
						} else {
							mRegisterPurchaseInfoListener.onSuccess(-1);
						}
						return;
					}
					logDebug("Sku is owned: " + sku);
					Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
					// A purchase without a token is treated as malformed and also aborts the
					// refresh.
					if (TextUtils.isEmpty(purchase.getToken())) {
						logDebug("Purchase data: " + purchaseData);
						if (forceUpdate) {
							mRegisterPurchaseInfoListener.onDetectError(new IabException(new IabResult(100,
									"getPurchases Response Error", "A999-999")));
						} else {
							mRegisterPurchaseInfoListener.onSuccess(-1);
						}
						return;
					}
					// The first entry for the putter product decides the result. Purchase state 0
					// registers 1, and any other state registers 0. The method then returns while
					// the background thread writes the value and notifies the listener.
					if (purchase.mSku.equals(PRODUCT_ID_PUTTER_FUNCTION)) {
						if (purchase.mPurchaseState == PURCHASE_STATE_PURCHASED) {
							registerPutterFunctionPurchaseInfo(1);
						} else {
							registerPutterFunctionPurchaseInfo(0);
						}
						return;
					}
				}
				// An empty or absent token means the last page was read without finding the
				// product, so 0 is registered for every account.
				continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
				logDebug("Continuation token: " + continueToken);
				// 最後まで見つからなければ未購入
				if (TextUtils.isEmpty(continueToken)) {
					registerPutterFunctionPurchaseInfo(0);
					return;
				}
			}
			// Reached only through the break above, when a page lacks a required list.
			logError("Bundle returned from getPurchases() doesn't contain required fields.");
			if (forceUpdate) {
				mRegisterPurchaseInfoListener.onDetectError(new IabException(new IabResult(100,
						"getPurchases Response Error", "A999-999")));
				return;
			}
			mRegisterPurchaseInfoListener.onSuccess(-1);
		} catch (RemoteException e) {
			// Remote failures and unparsable purchase JSON end like the other errors: A999-999
			// when forced, otherwise onSuccess(-1).
			if (forceUpdate) {
				mRegisterPurchaseInfoListener.onDetectError(new IabException(new IabResult(100,
						"getPurchases Response Error", "A999-999")));
			} else {
				mRegisterPurchaseInfoListener.onSuccess(-1);
			}
		} catch (JSONException e) {
			if (forceUpdate) {
				mRegisterPurchaseInfoListener.onDetectError(new IabException(new IabResult(100,
						"getPurchases Response Error", "A999-999")));
			} else {
				mRegisterPurchaseInfoListener.onSuccess(-1);
			}
		}
	}

	/**
	 * パター機能の購入情報をDBに登録する。
	 *
	 * @param purchaseState 購入状態
	 * @param listener 結果通知リスナ
	 */
	public void registerPutterFunctionPurchaseInfo(int purchaseState,
			registerPutterFunctionPurchaseInfoListener listener) {
		// Public entry point that installs the caller's listener before the shared private writer
		// runs.
		mRegisterPurchaseInfoListener = listener;
		registerPutterFunctionPurchaseInfo(purchaseState);
	}

	/**
	 * 端末の全Googleアカウントについて、パター機能の購入情報をDBに登録する(別スレッド)。
	 *
	 * @param purchaseState 購入状態
	 */
	private void registerPutterFunctionPurchaseInfo(final int purchaseState) {
		// Accounts are read on the calling thread. The auth lookups and database writes run on a
		// new thread, because GoogleAuthUtil.getAccountId may do network or disk work, as its
		// IOException shows.
		final Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE_GOOGLE);
		final Context context = mContext;
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (Account account : accounts) {
					String accountName = account.name;
					try {
						String accountId = GoogleAuthUtil.getAccountId(context, accountName);
						// -1 from the DAO marks an account with no row yet, so a row is inserted;
						// otherwise the existing row is updated. Every account receives the same
						// state.
						if (mDao.getPutterFunctionPurchaseInfo(accountId) == -1) {
							mDao.registerPutterFunctionPurchaseInfo(accountId, accountName, purchaseState);
						} else {
							mDao.setPutterFunctionPurchaseInfo(accountId, accountName, purchaseState);
						}
						// 更新日(本日0時0分0秒)を保存
						Calendar today = Calendar.getInstance();
						Calendar now = Calendar.getInstance();
						now.setTime(new Date());
						today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
								0, 0, 0);
						today.setTimeInMillis(today.getTimeInMillis() / 1000L * 1000L);
						PreferenceAccessor.setLastPurchaseInfoUpdateDate(mContext, today.getTime());
					} catch (GoogleAuthException e) {
						// The first failing account stops the loop and reports an error. Accounts
						// already processed keep their new value and stamp.
						mRegisterPurchaseInfoListener.onDetectError(new IabException(101,
								"GoogleAuthException", "A003-001"));
						return;
					} catch (IOException e) {
						mRegisterPurchaseInfoListener.onDetectError(new IabException(101, "IOException",
								"A003-002"));
						return;
					} catch (DBAccessFatalException e) {
						mRegisterPurchaseInfoListener.onDetectError(new IabException(101,
								"DBFatalException", "A999-002"));
						return;
					} catch (DBAccessException e) {
						mRegisterPurchaseInfoListener.onDetectError(new IabException(101,
								"DBAccessException", "A999-001"));
						return;
					}
				}
				// Reached only when every account succeeded, which includes having no accounts.
				// The listener runs on this worker thread, not the caller's.
				mRegisterPurchaseInfoListener.onSuccess(purchaseState);
			}
		}).start();
	}

	/**
	 * 端末のGoogleアカウントのいずれかでパター機能が購入済みかどうかをDBから取得する(別スレッド)。
	 *
	 * @param listener 結果通知リスナ
	 */
	public void getPutterFunctionPurchaseInfo(final getPutterFunctionPurchaseInfoListener listener) {
		// The read-side counterpart of the writer: each account's stored value is looked up on a
		// worker thread, and the listener is called on that thread.
		final Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE_GOOGLE);
		final Context context = mContext;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean purchased = false;
				for (Account account : accounts) {
					String accountName = account.name;
					int purchaseInfo;
					try {
						String accountId = GoogleAuthUtil.getAccountId(context, accountName);
						// Like the writer, this relies on mDao having been created during setup.
						purchaseInfo = mDao.getPutterFunctionPurchaseInfo(accountId);
					} catch (GoogleAuthException e) {
						listener.onDetectError(new IabException(101, "GoogleAuthException", "A003-001"));
						return;
					} catch (IOException e) {
						listener.onDetectError(new IabException(101, "IOException", "A003-002"));
						return;
					} catch (DBAccessFatalException e) {
						listener.onDetectError(new IabException(101, "DBFatalException", "A999-002"));
						return;
					}
					// Only the value 1 counts as purchased, and the first match stops the loop. No
					// accounts, or only -1 and 0 values, give false.
					if (purchaseInfo == 1) {
						purchased = true;
						break;
					}
				}
				listener.onSuccess(purchased);
			}
		}).start();
	}

	/**
	 * 商品アイテムの詳細情報を取得する。
	 *
	 * @param skuList 取得対象のSKUのリスト
	 * @return 商品アイテムの詳細情報のリスト
	 * @throws IabException 取得に失敗した場合
	 */
	public ArrayList<SkuDetails> getSkuDetails(ArrayList<String> skuList) throws IabException {
		// The item IDs go to the service in a Bundle under ITEM_ID_LIST. The remote call blocks
		// and needs a bound mService.
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
		Bundle skuDetails;
		try {
			skuDetails = mService.getSkuDetails(IAB_API_VERSION, mContext.getPackageName(),
					ITEM_TYPE_INAPP, querySkus);
		} catch (RemoteException e) {
			throw new IabException(new IabResult(101, "Unexpected Error", "A999-999"));
		}
		int response = getResponseCodeFromBundle(skuDetails);
		// A nonzero response becomes an exception: 2 maps to A100-002, 3 to 8 map to A004-001
		// through A004-006, and anything else maps to A999-999.
		if (response != 0) {
			if (response == 2) {
				throw new IabException(new IabResult(response, "Network Error", "A100-002"));
			}
			if (response == 3) {
				throw new IabException(new IabResult(response, "Other Error", "A004-001"));
			}
			if (response == 4) {
				throw new IabException(new IabResult(response, "Other Error", "A004-002"));
			}
			if (response == 5) {
				throw new IabException(new IabResult(response, "Other Error", "A004-003"));
			}
			if (response == 6) {
				throw new IabException(new IabResult(response, "Other Error", "A004-004"));
			}
			if (response == 7) {
				throw new IabException(new IabResult(response, "Other Error", "A004-005"));
			}
			if (response == 8) {
				throw new IabException(new IabResult(response, "Other Error", "A004-006"));
			}
			throw new IabException(new IabResult(response, "Other Error", "A999-999"));
		}
		ArrayList<String> detailsList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
		ArrayList<SkuDetails> result = new ArrayList<>();
		// Each entry is a JSON string. An entry that fails to parse aborts the whole call with
		// A999-999 rather than being skipped.
		for (String thisResponse : detailsList) {
			SkuDetails d;
			try {
				d = new SkuDetails(ITEM_TYPE_INAPP, thisResponse);
			} catch (JSONException e) {
				throw new IabException(new IabResult(101, "Unexpected Error", "A999-999"));
			}
			logDebug("Got sku details: " + d);
			result.add(d);
		}
		// A success code that comes with no details is still reported as an error, with A005-001.
		if (result.isEmpty()) {
			logError("getSkuDetails() returned a bundle with neither an error nor a detail list.");
			throw new IabException(new IabResult(101, "Other Error", "A005-001"));
		}
		return result;
	}

	/**
	 * バインドされたサービス(＝IAPサービス)の接続を解除。
	 */
	public void dispose(){
		logDebug("Disposing.");
		// The unbind happens only if both a connection object and a context exist, so this can
		// also run when nothing was bound. All state is reset afterwards, so a later startSetup
		// creates a new connection.
		mSetupDone = false;
		if (mServiceConn != null) {
			logDebug("Unbinding from service.");
			if (mContext != null) {
				mContext.unbindService(mServiceConn);
			}
		}
		mDisposed = true;
		mServiceConn = null;
		mService = null;
	}
	/**
	 * 後処理が行われたかどうか。
	 *
	 * @return 後処理が実施済みの場合にはtrue。
	 */
	public boolean checkDisposed() {
		return mDisposed;
	}
	// [/ Binds PutterFunctionPurchase Infomations to the service ] ===============================

	// [ Purchase processes  ] =====================================================================
	/**
	 * 購入フローを起動。
	 *
	 * @param act この課金処理を要求したActivity
	 * @param sku 購入すべきアイテムのSKU
	 * @param requestCode リクエストコード
	 * @param listener
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		// Each purchase gets a fresh random UUID as its developer payload. handleActivityResult
		// later compares it with the payload inside the returned purchase JSON.
		launchPurchaseFlow(act, sku, requestCode, listener, UUID.randomUUID().toString());
	}
	/**
	 * 購入フローを起動。
	 *
	 * @param act この課金処理を要求したActivity
	 * @param sku 購入すべきアイテムのSKU
	 * @param requestCode リクエストコード
	 * @param listener
	 * @param developerPayload 開発者指定のペイロード
	 */
	private void launchPurchaseFlow(Activity act, String sku,
			int requestCode, OnIabPurchaseFinishedListener listener, String developerPayload) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, developerPayload);
	}
	/**
	 * 購入フローを起動（実際の購入処理）。
	 *
	 * @param act この課金処理を要求したActivity
	 * @param sku 購入すべきアイテムのSKU
	 * @param itemType (こちらでは"inapp")
	 * @param requestCode リクエストコード
	 * @param listener 結果通知リスナ
	 * @param developerPayload 開発者指定のペイロード
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType,
			int requestCode, OnIabPurchaseFinishedListener listener, String developerPayload) {
		// Without setup, the listener receives A100-001 and no buy intent is requested.
		if (!checkSetupDone()) {
			if (null != listener) {
				listener.onIabPurchaseFinished(new IabResult(100,
						"Error checking for billing v3 support.",
						"A100-001"),
						null);
			}
			return;
		}

		try {
			logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
			Bundle buyIntentBundle = mService.getBuyIntent(IAB_API_VERSION, mContext.getPackageName(),
					sku, itemType, developerPayload);

			int response = getResponseCodeFromBundle(buyIntentBundle);
			if (response != 0) {
				IabResult result;
				// Buy-intent failures use the same mapping as the purchase result: 1 gives
				// A200-003, 7 gives A200-002, 2 gives A100-002, and 3 to 6 and 8 give A002-001 to
				// A002-005.
				if (response == 1) {
					result = new IabResult(response, "Unable to buy item", "A200-003");
				} else if (response == 7) {
					result = new IabResult(response, "Unable to buy item", "A200-002");
				} else if (response == 2) {
					result = new IabResult(response, "Unable to buy item", "A100-002");
				} else if (response == 3) {
					result = new IabResult(response, "Unable to buy item", "A002-001");
				} else if (response == 4) {
					result = new IabResult(response, "Unable to buy item", "A002-002");
				} else if (response == 5) {
					result = new IabResult(response, "Unable to buy item", "A002-003");
				} else if (response == 6) {
					result = new IabResult(response, "Unable to buy item", "A002-004");
				} else if (response == 8) {
					result = new IabResult(response, "Unable to buy item", "A002-005");
				} else {
					result = new IabResult(response, "Unable to buy item", "A999-999");
				}
				if (null != listener) {
					listener.onIabPurchaseFinished(result, null);
				}
				return;
			}
			PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
			// The request code, listener, item type and payload are saved only after the buy
			// intent exists. handleActivityResult reads all four, so launching again before a
			// result arrives overwrites them.
			mRequestCode = requestCode;

			// order parameters, into which call backs and payloads are put for reference.
			mPurchaseListener = listener;
			mPurchasingItemType = itemType;
			mPurchasingDeveloperPayload = developerPayload;
			// The activity's onActivityResult receives the result under this request code and must
			// pass it to handleActivityResult. The three zeros are the flag mask, flag values and
			// extra flags.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(),
					requestCode, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
					Integer.valueOf(0));
		} catch (IntentSender.SendIntentException e) {
			logError("SendIntentException while launching purchase flow for sku " + sku);
			IabResult result = new IabResult(101, "Failed to send intent.", "A999-999");
			if (listener != null) {
				listener.onIabPurchaseFinished(result, null);
			}
		} catch (RemoteException e) {
			logError("RemoteException while launching purchase flow for sku " + sku);
			IabResult result = new IabResult(101, "Remote exception while starting purchase flow", "A999-999");
			if (listener != null) {
				listener.onIabPurchaseFinished(result, null);
			}
		}
	}

	/**
	 * 購入フローの結果処理。
	 *
	 * @param requestCode この購入時に使用したリクエストコード
	 * @param resultCode 購入スタート後のActivity終了時のリザルトコード
	 * @param data
	 * @return true - handled(this is for purchase), else - not handled (so handle yourself)
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes are left to the caller by returning false. Every other
		// path returns true after notifying mPurchaseListener, if one is set.
		if (requestCode != mRequestCode) {
			// requestCode not match, return.
			return false;
		}

		if (null == data) {
			logError("Null data in IAB activity result.");
			IabResult result = new IabResult(101, "Null data in IAB result", "");
			if (mPurchaseListener != null) {
				mPurchaseListener.onIabPurchaseFinished(result, null);
			}
			return true;
		}

		int responseCode;
		try {
			// Any RuntimeException from the code reader, such as one for an unexpected value type,
			// becomes A999-999 instead of reaching the activity.
			responseCode = getResponseCodeFromIntent(data);
		} catch (RuntimeException e) {
			IabResult result = new IabResult(100, "Unexpected Error", "A999-999");
			if (mPurchaseListener != null) {
				mPurchaseListener.onIabPurchaseFinished(result, null);
			}
			return true;
		}
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

		// purchase success (responseCode = 0)
		if (resultCode == Activity.RESULT_OK && responseCode == 0) {
			// Success needs both RESULT_OK from the activity and response 0 in the extras. The
			// data and signature must then both be present, pass verification and carry the
			// expected payload.
			logDebug("Successful resultcode from purchase activity.");
			logDebug("Purchase data: " + purchaseData);
			logDebug("Data signature: " + dataSignature);
			logDebug("Extras: " + data.getExtras());
			logDebug("Expected item type: " + mPurchasingItemType);

			// Missing purchase JSON maps to A999-999, while a missing signature below maps to
			// A001-001.
			if (purchaseData == null) {
				logError("BUG: purchaseData is null.");
				logDebug("Extras: " + data.getExtras().toString());

				IabResult result = new IabResult(100,
						"IAB returned null purchaseData or dataSignature",
						"A999-999");
				if (mPurchaseListener != null) {
					mPurchaseListener.onIabPurchaseFinished(result, null);
				}
				return true;
			}
			if (dataSignature == null) {
				logError("BUG: dataSignature is null.");
				logDebug("Extras: " + data.getExtras().toString());

				IabResult result = new IabResult(100,
						"IAB returned null purchaseData or dataSignature",
						"A001-001");
				if (mPurchaseListener != null) {
					mPurchaseListener.onIabPurchaseFinished(result, null);
				}
				return true;
			}

			Purchase purchase;
			try {
				// Parsing comes before verification so that the failure callbacks can pass the
				// parsed purchase to the listener.
				purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
				String sku = purchase.getSku();

				// Verify signature
				if (!Security.verifyPurchase(
						mSignatureBase64, purchaseData, dataSignature)) {
					// The signature is checked against mSignatureBase64 before the payload. A
					// failure still hands back the parsed purchase, with A001-001.
					logError("Purchase signature verification FAILED for sku " + sku);

					IabResult result = new IabResult(100, "Verification Error", "A001-001");
					if (mPurchaseListener != null) {
						mPurchaseListener.onIabPurchaseFinished(result, purchase);
					}
					return true;
				}
				// Verify developer payload
				if (!mPurchasingDeveloperPayload.equals(purchase.mDeveloperPayload)) {
					// The payload saved by launchPurchaseFlow must equal the one in the purchase
					// JSON; a mismatch gives A001-002.
					IabResult result = new IabResult(100, "Verification Error", "A001-002");
					if (mPurchaseListener != null) {
						mPurchaseListener.onIabPurchaseFinished(result, purchase);
					}
					return true;
				}
				logDebug("Purchase signature successfully verified.");
			} catch (JSONException e) {
				logError("Failed to parse purchase data.");
				e.printStackTrace();

				// Unparsable purchase JSON reports result 101 with an empty message code, which
				// matches no key in IAB_MESSAGE_MAP.
				IabResult result = new IabResult(101, "Failed to parse purchase data.", "");
				if (mPurchaseListener != null) {
					mPurchaseListener.onIabPurchaseFinished(result, null);
				}
				return true;
			}

			if (mPurchaseListener != null) {
				// Only this path reports result 0 with A200-000 together with the verified
				// purchase.
				IabResult result = new IabResult(0, "Success", "A200-000");
				mPurchaseListener.onIabPurchaseFinished(result, purchase);
			}
		}
		// RESULT_OK with an error response code
		else if (resultCode == Activity.RESULT_OK) {
			// RESULT_OK with a nonzero code maps through the same table as getBuyIntent failures
			// in launchPurchaseFlow.
			IabResult result;
			// USER CANCELED (responseCode = 1)
			if (responseCode == 1) {
				result = new IabResult(responseCode, "Unable to buy item", "A200-003");
			}
			// ITEM ALREADY OWNED (responseCode = 7)
			else if (responseCode == 7) {
				result = new IabResult(responseCode, "Unable to buy item", "A200-002");
			}
			// BILLING ERROR (responseCode = 2)
			else if (responseCode == 2) {
				result = new IabResult(responseCode, "Unable to buy item", "A100-002");
			// BILLING ERROR (responseCode = 3)
			} else if (responseCode == 3) {
				result = new IabResult(responseCode, "Unable to buy item", "A002-001");
			// BILLING ERROR (responseCode = 4)
			} else if (responseCode == 4) {
				result = new IabResult(responseCode, "Unable to buy item", "A002-002");
			// BILLING ERROR (responseCode = 5)
			} else if (responseCode == 5) {
				result = new IabResult(responseCode, "Unable to buy item", "A002-003");
			// BILLING ERROR (responseCode = 6)
			} else if (responseCode == 6) {
				result = new IabResult(responseCode, "Unable to buy item", "A002-004");
			// BILLING ERROR (responseCode = 8)
			} else if (responseCode == 8) {
				result = new IabResult(responseCode, "Unable to buy item", "A002-005");
			} else {
				// Unexpected Response
				result = new IabResult(responseCode, "Unable to buy item", "A999-999");
			}
			if (mPurchaseListener != null) {
				mPurchaseListener.onIabPurchaseFinished(result, null);
			}
		}
		// purchase canceled (RESULT_CANCELED)
		else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancelled activity is reported as A200-003, with whatever response code the extras
			// held, which is 0 when absent.
			IabResult result = new IabResult(responseCode, "Unable to buy item", "A200-003");
			if (mPurchaseListener != null) {
				mPurchaseListener.onIabPurchaseFinished(result, null);
			}
		}
		// Unexpected Response
		else {
			// Any other activity result code maps to A999-999.
			IabResult result = new IabResult(101, "Unknown purchase response.", "A999-999");
			if (mPurchaseListener != null) {
				mPurchaseListener.onIabPurchaseFinished(result, null);
			}
		}
		return true;
	}
	// [/ Purchase processes  ] ====================================================================

	/**
	 * 製品のサービスとのバインドが完了しているかどうか。
	 *
	 * @return 商品のサービスとのバインドができていない場合、falseが返ります。
	 */
	public boolean checkSetupDone() {
		return mSetupDone;
	}

	// [ Helpers for BillingResponse(App response) ] ===============================================
	/**
	 * API Responseのレスポンスコードをバンドルから取得。<br>
	 * 型が想定外の場合は、実行時例外を吐く
	 *
	 * @param bundle IABサービスの返すレスポンスのバンドル
	 * @return レスポンスコード
	 */
	int getResponseCodeFromBundle(Bundle bundle) {
		// Bundle.get returns the raw object, so both Integer and Long values are accepted, and a
		// missing code counts as 0. The Long cast keeps the low 32 bits, so a Long of 7 becomes 7.
		Object code = bundle.get(RESPONSE_CODE);
		if (code == null) {
			logDebug("Bundle with null response code, assuming OK (known issue)");
			return 0;
		}
		else if (code instanceof Integer) {
			return ((Integer) code).intValue();
		}
		else if (code instanceof Long) {
			return (int) ((Long) code).longValue();
		}
		else {
			logError("Unexpected type for bundle response code.");
			logError(code.getClass().getName());
			throw new RuntimeException("Unexpected type for bundle response code: "
					+ code.getClass().getName());
		}
	}
	/**
	 * API Responseのレスポンスコードをインテントの結果から取得。
	 * 型が想定外の場合は、実行時例外を吐く
	 *
	 * @param ii IABサービスの返すインテント結果
	 * @return レスポンスコード
	 * @exception RuntimeException レスポンスコードの型が想定外の場合
	 */
	int getResponseCodeFromIntent(Intent ii) throws RuntimeException {
		// Follows the same rules as getResponseCodeFromBundle, but reads the intent's extras and
		// does not log a missing code. handleActivityResult catches any RuntimeException thrown
		// here.
		Object code = ii.getExtras().get(RESPONSE_CODE);
		if (code == null) {
			return 0;
		}
		else if (code instanceof Integer) {
			return ((Integer) code).intValue();
		}
		else if (code instanceof Long) {
			return (int) ((Long) code).longValue();
		}
		else {
			logError("Unexpected type for intent response code.");
			logError(code.getClass().getName());
			throw new RuntimeException("Unexpected type for intent response code: "
					+ code.getClass().getName());
		}
	}
	// [/ Helpers for BillingResponse(App response) ] ==============================================

	void logDebug(String msg) {
		LogUtil.d(mDebugTag, msg);
	}

	void logError(String msg) {
		// Error lines get a common prefix so they stand apart from debug lines under the same tag.
		LogUtil.e(mDebugTag, "In-app billing error: " + msg);
	}

	// [ Callbacks specification ] =================================================================
	/**
	 * 購入を終了した際、コールバックされるリスナ。
	 */
	public interface OnIabPurchaseFinishedListener {
		/**
		 * info is null on every failure that occurs before the purchase JSON is parsed; signature
		 * and payload failures pass the parsed purchase.
		 */
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * パター機能の購入情報取得の結果を通知するリスナ。
	 */
	public interface getPutterFunctionPurchaseInfoListener {
		public void onDetectError(IabException e);

		/**
		 * purchased is true when any Google account on the device has the stored value 1.
		 */
		public void onSuccess(boolean purchased);
	}

	/**
	 * パター機能の購入情報登録の結果を通知するリスナ。
	 */
	public interface registerPutterFunctionPurchaseInfoListener {
		public void onDetectError(IabException e);

		/**
		 * purchaseState is -1 when an unforced refresh was skipped or failed, otherwise the 0 or 1
		 * that was written. Skip paths call this synchronously, and writes call it from a worker
		 * thread.
		 */
		public void onSuccess(int purchaseState);
	}

	/**
	 * セットアップ終了時にコールバックされるリスナ。
	 */
	public interface OnIabSetupFinishedListener {
		/**
		 * Called synchronously when a connection already exists or no billing service is found.
		 * Otherwise it is called from onServiceConnected, which calls it again on each
		 * reconnection.
		 */
		public void onIabSetupFinished(IabResult result);
	}
}
