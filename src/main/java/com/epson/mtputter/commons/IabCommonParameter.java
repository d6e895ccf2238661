package com.epson.mtputter.commons;

/**
 * Holds only constants for the in-app billing flow, so the class is final and has no instances.
 * Error codes share a phase prefix per group, and the numeric response codes mirror the billing
 * API values named in their own comments.
 */
public final class IabCommonParameter {

  /**
   * Private so no caller can instantiate a constants holder; every member is static.
   */
  private IabCommonParameter() {
  }

  /**
   * IAB error type : general error
   */
  public static final int IAB_ERROR_TYPE_GENERAL_ERROR = 100;
  /**
   * IAB error type : fatal error
   */
  public static final int IAB_ERROR_TYPE_FATAL_ERROR = 101;

  /**
   * IAB error code : IAB is not supported
   */
  public static final String IAB_ERROR_CODE_IAB_NOT_SUPPORTED = "A100-001";
  /**
   * IAB error code : Network error
   */
  public static final String IAB_ERROR_CODE_NETWORK_ERROR = "A100-002";

  /**
   * Billing response code : Failure unknown
   */
  public static final String IAB_ERROR_CODE_UNKNOWN_UNEXPECTED_ERROR = "A999-999";
  /**
   * Billing response code : DB write access error
   */
  public static final String IAB_ERROR_CODE_DB_WRITE_ACCESS_EXCEPTION = "A999-001";
  /**
   * Billing response code : DB cannot write the restore info. Fatal error.
   */
  public static final String IAB_ERROR_CODE_DB_FATAL_EXCEPTION = "A999-002";

  /**
   * Verification error code : Unauthorized error from Google
   */
  public static final String IAB_ERROR_CODE_GOOGLE_AUTH_EXCEPTION = "A003-001";
  /**
   * Verification error code : I/O error
   */
  public static final String IAB_ERROR_CODE_IO_EXCEPTION = "A003-002";
  /**
   * Verification error code : Invalid purchase state or developer payload
   */
  public static final String IAB_ERROR_CODE_PURCHASE_VERIFICATION_FAILED_BY_PAYLOAD = "A001-002";
  /**
   * Verification error code : The signature is not match
   */
  public static final String IAB_ERROR_CODE_PURCHASE_VERIFICATION_FAILED_BY_SIGNATURE = "A001-001";

  /**
   * Response code : Billing unavailable
   */
  public static final String IAB_ERROR_CODE_PURCHASE_PHASE_BILLING_UNAVAILABLE = "A002-001";
  /**
   * Response code : The product is unavailable
   */
  public static final String IAB_ERROR_CODE_PURCHASE_PHASE_ITEM_UNAVAILABLE = "A002-002";
  /**
   * Response code : Developer error
   */
  public static final String IAB_ERROR_CODE_PURCHASE_PHASE_DEVELOPER_ERROR = "A002-003";
  /**
   * Response code : Billing fatal error
   */
  public static final String IAB_ERROR_CODE_PURCHASE_PHASE_BILLING_FATAL_ERROR = "A002-004";
  /**
   * Response code : Condition user not owned
   */
  public static final String IAB_ERROR_CODE_PURCHASE_PHASE_ITEM_NOT_OWNED = "A002-005";

  /**
   * Response code : Billing unavailable
   */
  public static final String IAB_ERROR_CODE_GETSKU_PHASE_BILLING_UNAVAILABLE = "A004-001";
  /**
   * Response code : The product is unavailable
   */
  public static final String IAB_ERROR_CODE_GETSKU_PHASE_ITEM_UNAVAILABLE = "A004-002";
  /**
   * Response code : Developer error
   */
  public static final String IAB_ERROR_CODE_GETSKU_PHASE_DEVELOPER_ERROR = "A004-003";
  /**
   * Response code : Billing fatal error
   */
  public static final String IAB_ERROR_CODE_GETSKU_PHASE_BILLING_FATAL_ERROR = "A004-004";
  /**
   * Response code : Item already owned
   */
  public static final String IAB_ERROR_CODE_GETSKU_PHASE_ALREADY_PURCHASED = "A004-005";
  /**
   * Response code : Condition user not owned
   */
  public static final String IAB_ERROR_CODE_GETSKU_PHASE_ITEM_NOT_OWNED = "A004-006";
  /**
   * Response code : IAB returns zero items
   */
  public static final String IAB_ERROR_CODE_GETSKU_PHASE_ITEM_IS_NOTHING = "A005-001";

  /**
   * Response code : Billing unavailable
   */
  public static final String IAB_ERROR_CODE_RESTORE_PHASE_BILLING_UNAVAILABLE = "A006-001";
  /**
   * Response code : The product is unavailable
   */
  public static final String IAB_ERROR_CODE_RESTORE_PHASE_ITEM_UNAVAILABLE = "A006-002";
  /**
   * Response code : Developer error
   */
  public static final String IAB_ERROR_CODE_RESTORE_PHASE_DEVELOPER_ERROR = "A006-003";
  /**
   * Response code : Billing fatal error
   */
  public static final String IAB_ERROR_CODE_RESTORE_PHASE_BILLING_FATAL_ERROR = "A006-004";
  /**
   * Response code : Item already owned
   */
  public static final String IAB_ERROR_CODE_RESTORE_PHASE_ALREADY_PURCHASED = "A006-005";
  /**
   * Response code : Condition user not owned
   */
  public static final String IAB_ERROR_CODE_RESTORE_PHASE_ITEM_NOT_OWNED = "A006-006";
  /**
   * Response code : Verification is failed by signature
   */
  public static final String IAB_ERROR_CODE_RESTORE_PHASE_VERIFICATION_FAILED_BY_SIGNATURE
      = "A006-007";

  /**
   * Purchase result code : success
   */
  public static final String IAB_ERROR_CODE_PURCHASE_SUCCEED = "A200-000";
  /**
   * Purchase result code : failed
   */
  public static final String IAB_ERROR_CODE_PURCHASE_FAILED = "A200-001";
  /**
   * Purchase result code : item already owned
   */
  public static final String IAB_ERROR_CODE_PURCHASE_ITEM_ALREADY_OWNED = "A200-002";
  /**
   * Purchase result code : user canceled
   */
  public static final String IAB_ERROR_CODE_PURCHASE_USER_CANCELED = "A200-003";

  /**
   * Restore result code : success
   */
  public static final String IAB_ERROR_CODE_RESTORE_SUCCEED = "A300-000";
  /**
   * Restore result code : Non purchased for non DB
   */
  public static final String IAB_ERROR_CODE_RESTORE_NON_PURCHASED = "A300-002";

  /**
   * Developer public key for licence key verification
   */
  public static final String PURCHASE_BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

  /**
   * Request Code. The result of the user purchase confirmation is received asynchronously in
   * {@link android.app.Activity#onActivityResult}.
   */
  public static final int RC_REQUEST = 10001;

  /**
   * <P> Success. The processing result was a success. </P> <P> In case of purchase, normal purchase
   * done. </P> <P> In case of getSkuDetails, Item information was retrieved. </P> <P> In case of
   * restore, purchased items was acquired and verified. </P>
   */
  public static final int BILLING_RESPONSE_RESULT_OK = 0;
  /**
   * <P> User canceled. The processing is not approved by user. These errors are response occurred
   * from In App Billing API. BILLING_RESPONSE_USER_CANCELED=1; </P>
   */
  public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
  /**
   * <P> Service unavailable. BILLING_RESPONSE_SERVICE_UNAVAILABLE=2; </P>
   */
  public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
  /**
   * <P> Billing unavailable. The billing connection is not ready because the response occurred
   * from In App Billing API. BILLING_RESPONSE_BILLING_UNAVAILABLE=3; </P>
   */
  public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
  /**
   * <P> Items Unavailable. Failed to acquire item information because the response occurred from
   * In App Billing API. BILLING_RESPONSE_ITEM_UNAVAILABLE=4; </P>
   */
  public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
  /**
   * <P> Developer Error. Disapproved because the response occurred from In App Billing API. Check if
   * the request is correct. BILLING_RESPONSE_DEVELOPER_ERROR=5; </P>
   */
  public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
  /**
   * <P> Error. Purchase failed because the response occurred from In App Billing API.
   * BILLING_RESPONSE_ERROR=6; </P>
   */
  public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
  /**
   * <P> Item already owned. These errors are response occurred from In App Billing API.
   * BILLING_RESPONSE_ITEM_ALREADY_OWNED=7; </P>
   */
  public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
  /**
   * <P> Item Not Owned. These errors are response occurred from In App Billing API.
   * BILLING_RESPONSE_ITEM_NOT_OWNED=8; </P>
   */
  public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

  /**
   * No Purchase State
   */
  public static final int DB_PURCHASE_STATE_NOT_APPLICABLE = -1;
  /**
   * Nonpurchased State
   */
  public static final int DB_PURCHASE_STATE_NONPURCHASED = 0;
  /**
   * Already purchased State
   */
  public static final int DB_PURCHASE_STATE_PURCHASED = 1;

}
