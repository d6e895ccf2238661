/*
 * Holds the outcome of a failed server request and turns it into a single integer error type.
 * Callers fill in the connectivity flags, HTTP status and error code through setters, then call
 * getErrorType(). That method checks the connectivity flags first, then status and code pairs that
 * apply to every service, then pairs specific to the service type. Each check reads the current
 * field values, so the setters must run before getErrorType() for the result to reflect them.
 */
package com.epson.mtputter.exception;

import com.epson.mtputter.commons.AnalysisCommonParameter;

public class ServerAccessException extends MTGolfException {

	private static final long serialVersionUID = 1L;

	/**
	 * The three flags default to false and mStatusCode to 0, so an exception whose fields were
	 * never set falls through to the service switch and returns 0.
	 */
	private boolean mNoInternetConnection;
	private boolean mConnectionTimeOut;
	private boolean mSocketTimeOut;
	private int mStatusCode;
	private String mErrorCode;
	private String mErrorResponse;
	private int mServiceType;

    /**
     * Leaves mErrorCode and mErrorResponse null, while the two-argument constructor sets them to
     * empty strings; neither value matches any code in getErrorType().
     */
    public ServerAccessException(final int serviceType)
	{
		mServiceType = serviceType;
	}
    
    public ServerAccessException(final int serviceType, final Exception exception)
    {
    	super(exception);
    	
		mServiceType = serviceType;
        mErrorCode = "";
		mErrorResponse = "";
    }
    
    public int getErrorType() {

    	// 0 means that no known error matched.
    	int ret = 0;

    	// The order sets the priority: with both mNoInternetConnection and mSocketTimeOut true the
    	// result is 4, and the status code is never consulted.
    	if (mNoInternetConnection) {
    		ret = 4;
    	}else if (mConnectionTimeOut) {
    		ret = 5;
    	}else if (mSocketTimeOut) {
    		ret = 6;
    	}else if (mStatusCode == 401 &&
    			  ("unauthorized".equals(mErrorCode) ||
    			   "access_token_verification_failed".equals(mErrorCode))) {
			// Status 401 with either authorization code, and status 404 with
			// sports_user_not_registered, both give 1 whatever the service type is.
			ret = 1;
    	}else if (mStatusCode == 404 &&
    			  "sports_user_not_registered".equals(mErrorCode)) {
    		ret = 1;
    	}else if (mStatusCode == 500 &&
    			  ("server_error".equals(mErrorCode) ||
    			   "internal_server_error".equals(mErrorCode))) {
    		// These pairs are checked before the service switch, so status 500 with server_error
    		// returns 2 even when the service type is STYPE_AUTH_TOKEN.
    		ret = 2;
    	}else if (mStatusCode == 503 &&
    			  ("temporarily_unavailable".equals(mErrorCode) ||
    			   "system_maintenance".equals(mErrorCode))) {
    		ret = 3;
    	}else {
    		// errors that depend on the requested service
    		switch(mServiceType) {
    		// Case labels require the STYPE values to be compile-time int constants; a status and
    		// code pair not listed under its case leaves ret at 0.
    		case AnalysisCommonParameter.STYPE_REGISTER_SERVICE:
    			if (mStatusCode == 400 &&
    					"already_registered".equals(mErrorCode)) {
    				ret = 101001;
    			}
    			break;
    		case AnalysisCommonParameter.STYPE_REGISTER_ACCOUNT:
    			if (mStatusCode == 400 &&
    					"email_address_duplicated".equals(mErrorCode)) {
    				ret = 201001;
    			}else if (mStatusCode == 400 &&
    					"invalid_password".equals(mErrorCode)) {
    				ret = 201002;
    			}
    			break;
    		case AnalysisCommonParameter.STYPE_GET_ACCOUNT:
    			if (mStatusCode == 404 &&
    					"user_not_found".equals(mErrorCode)) {
    					ret = 201001;
    			}
    			break;
    		case AnalysisCommonParameter.STYPE_UPDATE_ACCOUNT:
    			if (mStatusCode == 412 &&
    					"precondition_failed".equals(mErrorCode)) {
    					ret = 204001;
    			}
    			// This is a second if rather than an else-if; the two checks cannot both match
    			// because they test different status codes.
    			if (mStatusCode == 404 &&
    					"user_not_found".equals(mErrorCode)) {
    					ret = 204002;
    			}
    			break;
    		case AnalysisCommonParameter.STYPE_DELETE_ACCOUNT:
    			if (mStatusCode == 412 &&
    					"precondition_failed".equals(mErrorCode)) {
    					ret = 205001;
    			}
    			break;
    		case AnalysisCommonParameter.STYPE_SET_PROFILE:
    			if (mStatusCode == 412 &&
    					"precondition_failed".equals(mErrorCode)) {
    					ret = 302001;
    			}
    			break;
    		case AnalysisCommonParameter.STYPE_REGISTER_PUTTING:
    			if (mStatusCode == 400 &&
    					"resource_duplicated".equals(mErrorCode)) {
    					ret = 1305001;
    			}
    			break;
    		case AnalysisCommonParameter.STYPE_SET_PUTTERSET:
    			if (mStatusCode == 412 &&
    					"precondition_failed".equals(mErrorCode)) {
    					ret = 1304001;
    			}
    			break;
    		case AnalysisCommonParameter.STYPE_DELETE_PUTTING:
    			if (mStatusCode == 412 &&
    					"precondition_failed".equals(mErrorCode)) {
    					ret = 1307001;
    			}
    			break;
    		case AnalysisCommonParameter.STYPE_UPDATE_PUTTING:
    			if (mStatusCode == 412 &&
    					"precondition_failed".equals(mErrorCode)) {
    					ret = 1312001;
    			}
    			break;
    		case AnalysisCommonParameter.STYPE_AUTH_TOKEN:
    			// For status 400 both checks run: invalid_grant or invalid_request gives 401004,
    			// account_locked gives 401002, and any other code keeps 0.
    			if (mStatusCode == 400) {
    				if ("invalid_grant".equals(mErrorCode) || "invalid_request".equals(mErrorCode)) {
						ret = 401004;
					}
    				if ("account_locked".equals(mErrorCode)) {
						ret = 401002;
					}
    			}
    			break;
    		case AnalysisCommonParameter.STYPE_REFRESH_TOKEN:
    			// Any status 400 gives 402001 here, whatever mErrorCode holds.
    			if (mStatusCode == 400) {
					ret = 402001;
				}
    			break;
    		case AnalysisCommonParameter.STYPE_LOGIN_ONETIME_KEY:
    			// Status 400 with invalid_subject and status 404 with subject_not_found both map
    			// to 1400001; any other 400 code gives 0.
    			if (mStatusCode == 400) {
    				if ("invalid_subject".equals(mErrorCode)) {
    					ret = 1400001;
    				}
    			}else if ((mStatusCode == 404) && ("subject_not_found".equals(mErrorCode))){
					ret = 1400001;
    			}
    			break;
			default:
				break;
    		}
    	}

		return ret;
    }
    
    public boolean isNoInternetConnection() {
		return mNoInternetConnection;
	}
    
    public void setNoInternetConnection(boolean mNoInternetConnection) {
		this.mNoInternetConnection = mNoInternetConnection;
	}
    
    public boolean isConnectionTimeOut() {
		return mConnectionTimeOut;
	}
    
    public void setConnectionTimeOut(boolean mConnectionTimeOut) {
		this.mConnectionTimeOut = mConnectionTimeOut;
	}
    
    public boolean isSocketTimeOut() {
		return mSocketTimeOut;
	}
    
    public void setSocketTimeOut(boolean mSocketTimeOut) {
		this.mSocketTimeOut = mSocketTimeOut;
	}
    
    public int getServiceType() {
    	return mServiceType;
    }
    
    /**
     * Changing the service type after construction changes which switch case getErrorType() uses.
     */
    public void setServiceType(int mServiceType) {
		this.mServiceType = mServiceType;
	}
    
    public int getStatusCode() {
    	return mStatusCode;
    }
    
    public void setStatusCode(int mStatusCode) {
		this.mStatusCode = mStatusCode;
	}
    
    public String getErrorCode() {
		return mErrorCode;
	}
    
    public void setErrorCode(String mErrorCode) {
		this.mErrorCode = mErrorCode;
	}
    
    public String getErrorResponse() {
		return mErrorResponse;
	}
    
    public void setErrorResponse(String mErrorResponse) {
		this.mErrorResponse = mErrorResponse;
	}
}
