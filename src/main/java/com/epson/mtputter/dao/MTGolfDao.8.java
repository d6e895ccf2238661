package com.epson.mtputter.dao;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.epson.mtputter.dto.AccessTokenInfo;
import com.epson.mtputter.dto.AccountInfo;
import com.epson.mtputter.dto.AccountSendDataInfo;
import com.epson.mtputter.dto.AuthTokenInfo;
import com.epson.mtputter.dto.ProfileInfo;
import com.epson.mtputter.dto.ServerSettingsInfo;
import com.epson.mtputter.dto.ServiceInfo;
import com.epson.mtputter.exception.DBAccessException;
import com.epson.mtputter.exception.DBAccessFatalException;
import com.epson.mtputter.exception.MTGolfFatalException;
import com.epson.mtputter.exception.ServerAccessException;
import com.epson.mtputter.util.LocaleUtil;
import com.epson.mtputter.util.UnitConverterUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the server settings shared by every instance; each task passes them to its own
 * ServerAccesser.
 */
@SuppressLint("SimpleDateFormat")
public class MTGolfDao {
	private Context mContext;
	private static ServerSettingsInfo mServerSettingsInfo;

	/**
	 * Log in: fills in profile defaults, then syncs account, token, profile
	 * and putter sets for the user.
	 *
	 */
	private class LoginUserTask extends AsyncTask<Object, Integer, Boolean> {

		private String mUserId;
		private LoginUserTaskListener mListener;
		/**
		 * At most one of these three exceptions is set, since each catch ends the run.
		 */
		private DBAccessException mDBAccessException;
		private DBAccessFatalException mDBAccessFatalException;
		private ServerAccessException mServerAccessException;
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(Object... params) {

			boolean result = false;
			AccessTokenInfo accessTokenInfo = (AccessTokenInfo) params[0];

			try {
				
				// mUserId stays null if the failure comes before this read, which is why the catch
				// checks it before invalidating.
				mUserId = accessTokenInfo.getSubjectId();
				ProfileInfo profile = getProfileInfo(mUserId);
				
				if(profile != null){
					boolean update = false;
					// Country is filled first because the default display unit below is derived
					// from it.
					if(profile.getCountry() == null){
						profile.setCountry(LocaleUtil.getDefualtCountry());
						update = true;
					}
					// A display unit of 0 is treated as unset.
					if(profile.getDispUnit() == 0){
						profile.setDispUnit(UnitConverterUtil.getDefualtDispUnit(profile.getCountry()));
						update = true;
					}
					// The profile is written back only when a default was actually filled in.
					if(update == true){
						updateProfileInfo(mUserId, profile);
					}
				}
				execSyncAccountInfo(mUserId, accessTokenInfo);
				setAccessTokenInfo(mUserId, accessTokenInfo);
				execSyncProfileInfo(mUserId);
				execSyncPutterSet(mUserId);
				result = true;
				
			} catch (ServerAccessException e) {
				// A server failure at any sync step invalidates the local account with the
				// server's error type.
				if (mUserId != null) {
					invalidationAccount(
							mUserId, e.getErrorType());
				}
				this.mServerAccessException = e;
			} catch (DBAccessException e) {
				this.mDBAccessException = e;
			} catch (DBAccessFatalException e) {
				this.mDBAccessFatalException = e;
			}
			return result;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
				this.mListener.onSuccess(mUserId);
			} else {
				if (this.mDBAccessException != null) {
					this.mListener
							.notifyDBAccessException(this.mDBAccessException);
				} else if (this.mDBAccessFatalException != null) {
					this.mListener
							.notifyDBAccessFatalException(this.mDBAccessFatalException);
				} else {
					// Reached only when no DB exception was stored, so a false result is reported
					// as a server error.
					this.mListener
							.notifyServerAccessExceeption(this.mServerAccessException);
				}
			}
		}

		/**
		 * Set the listener you want to call back
		 * 
		 * @param listener
		 */
		public void setListener(LoginUserTaskListener listener) {
			this.mListener = listener;
		}
	}

	public interface LoginUserTaskListener {
		public void onSuccess(String userId);

		public void notifyServerAccessExceeption(
				ServerAccessException serverAccessException);

		public void notifyDBAccessException(
				DBAccessException dbAccessException);

		public void notifyDBAccessFatalException(
				DBAccessFatalException dbAccessFatalException);
	}
	
	/**
	 * Authentication by auth_code or Authorization by password
	 */
	private class AuthTokenTask extends AsyncTask<Object, Integer, Boolean>{
		
		private AuthTokenTaskListener mListener;
		private ServerAccessException mServerAccessException;
		AuthTokenInfo mAuthTokenInfo = null;
		private boolean mIsRegisterd = false;
		
		@Override
		protected Boolean doInBackground(Object... params) {
			ServerAccesser accesser = new ServerAccesser(mContext);
			accesser.setServerSettingsInfo(mServerSettingsInfo);
			// Comparing on params[0] means a null first parameter throws instead of choosing the
			// password path.
			if(params[0].equals("code")){
				String authCode = (String)params[1];
				try {
					mAuthTokenInfo = accesser.authTokenWithCode(authCode);
					// The new token must be set on the accesser before getService, which needs it.
					accesser.setAccessTokenInfo(mAuthTokenInfo);
					ServiceInfo svc = accesser.getService(mAuthTokenInfo.getSubjectId());
					mIsRegisterd = svc.isRegistered();
				} catch (ServerAccessException e) {
					mServerAccessException = e;
					return false; 
				}
			}
			else{
				// The password path never queries the service, so mIsRegisterd stays false.
				String id = (String)params[1];
				String pass = (String)params[2];
				try {
					mAuthTokenInfo = accesser.authTokenWithPassword(id, pass);
				} catch (ServerAccessException e) {
					mServerAccessException = e;
					return false;
				}
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result){
				mListener.onSuccess(mIsRegisterd, mAuthTokenInfo);
			}
			else{
				mListener.notifyServerAccessExceeption(mServerAccessException);
			}
		}

		/**
		 * Set the listener you want to call back
		 * 
		 * @param listener
		 */
		public void setListener(AuthTokenTaskListener listener) {
			this.mListener = listener;
		}
	}

	public interface AuthTokenTaskListener {
		public void onSuccess(boolean isRegistered, AuthTokenInfo authTokenInfo);
		
		public void notifyServerAccessExceeption(
				ServerAccessException serverAccessException);
	}

	/**
	 * Register service and put information on the server.
	 *
	 */
	private class RegisterServiceTask extends
			AsyncTask<Object, Integer, Boolean> {

		private ServerAccessException mServerAccessException;
		private RegisterServiceTaskListener mListener;

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(Object... params) {

			boolean result = false;

			String userId = (String) params[0];
			AccessTokenInfo accessTokenInfo = (AccessTokenInfo) params[1];
			ServiceInfo serviceInfo = (ServiceInfo) params[2];

			ServerAccesser serverAccesser = new ServerAccesser(mContext);
			serverAccesser.setServerSettingsInfo(mServerSettingsInfo);

			try {
				// The token is set before registering because the call is made on the user's
				// behalf.
				serverAccesser.setAccessTokenInfo(accessTokenInfo);
				serverAccesser.registerService(userId, serviceInfo);
				result = true;

			} catch (ServerAccessException e) {
				this.mServerAccessException = e;
			}
			return result;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				this.mListener.onSuccess();
			} else {
				this.mListener
						.notifyServerAccessExceeption(this.mServerAccessException);
			}
		}

		/**
		 * Set the listener you want to call back
		 * 
		 * @param listener
		 */
		public void setListener(RegisterServiceTaskListener listener) {
			this.mListener = listener;
		}
	}

	public interface RegisterServiceTaskListener {
		public void onSuccess();

		public void notifyServerAccessExceeption(
				ServerAccessException serverAccessException);

		public void notifyDBAccessException(
				DBAccessException dbAccessException);

		public void notifyDBAccessFatalException(
				DBAccessFatalException dbAccessFatalException);
	}

	/**
	 * After service registration, rebuild the local account, profile and
	 * putter set information.
	 *
	 */
	private class RegisterServiceAfterProcessTask
			extends AsyncTask<Object, Integer, Boolean> {

		private ServerAccessException mServerAccessException;
		private RegisterServiceAfterProcessTaskListener mListener;
		private DBAccessException mDBAccessException;
		private DBAccessFatalException mDBAccessFatalException;
		private MTGolfFatalException mMTGolfFatalException;

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(Object... params) {

			boolean result = false;
			boolean localNextStepFlg = true;

			String userId = (String) params[0];
			AccessTokenInfo accessTokenInfo = (AccessTokenInfo) params[1];
			AccountSendDataInfo accountSendDataInfo = (AccountSendDataInfo) params[2];
			JSONObject errorJsonObject = (JSONObject) params[3];

			ServerAccesser serverAccesser = new ServerAccesser(mContext);
			serverAccesser.setServerSettingsInfo(mServerSettingsInfo);
			serverAccesser.setAccessTokenInfo(accessTokenInfo);

			try {
				// The local delete is committed in its own transaction before any server call, so
				// a later failure leaves the local account already removed.
				beginTransaction();
				try {
					// Delete Account Information in Localsubject.
					execDeleteAllInfo(userId);
					setTransactionSuccessful();
				} finally {
					endTransaction();
				}

				// Update Account information on the Server
				if (errorJsonObject.has("sex")
						|| errorJsonObject.has("dateOfBirth")) {
					// The plain string replace renames the key for the server, and would also
					// rewrite that text anywhere else in the JSON.
					String errorJson = errorJsonObject.toString().replace(
							"dateOfBirth", "date_of_birth");
					serverAccesser.updateAccountSendDataInfo(userId,
							errorJson);

					// Apply the sent values to the local account data.
					if (errorJsonObject.has("sex")) {
						// getInt throws JSONException if "sex" is not numeric, which ends the run
						// as an MTGolfFatalException.
						int sex = errorJsonObject.getInt("sex");
						accountSendDataInfo.setSex(sex);
					}
					if (errorJsonObject.has("dateOfBirth")) {
						String dateOfBirth = errorJsonObject
								.getString("dateOfBirth");
						accountSendDataInfo.setDateOfBirth(dateOfBirth);
					}
				}
				AccountInfo accountInfo = accountSendDataInfo.getAccountInfo();
				accountInfo.setUserId(userId);
				// Dirty flag 0 marks the account as matching the server, since the server copy was
				// just updated.
				accountInfo.setDirtyFlag(0);

				// Account and token are stored together so neither is kept without the other.
				beginTransaction();
				try {
					execRegisterAccountInfo(accountInfo);
					execSetAccessTokenInfo(userId, accessTokenInfo);
					setTransactionSuccessful();
				} finally {
					endTransaction();
				}
			} catch (ServerAccessException e) {
				this.mServerAccessException = e;
				localNextStepFlg = false;
			} catch (DBAccessFatalException e) {
				this.mDBAccessFatalException = e;
				localNextStepFlg = false;
			} catch (DBAccessException e) {
				this.mDBAccessException = e;
				localNextStepFlg = false;
			} catch (JSONException e) {
				mMTGolfFatalException = new MTGolfFatalException(e);
				localNextStepFlg = false;
			}

			// On a first-phase failure the profile fetch is skipped and the stored exception is
			// reported.
			if (!localNextStepFlg) {
				return localNextStepFlg;
			}

			try {
				ProfileInfo profileInfo = serverAccesser
						.getProfileInfo(userId);
				// With no profile on the server nothing is stored, yet the run still counts as a
				// success.
				if (profileInfo != null) {
					beginTransaction();
					try {
						// Profile and default putter set are committed together before the putter
						// set is synced with the server.
						execRegisterProfileInfo(userId, profileInfo);
						execRegisterDefaultPutterSetInfo(userId);
						setTransactionSuccessful();
					} finally {
						endTransaction();
					}
					execSyncPutterSet(userId);
				}
				result = true;

			} catch (ServerAccessException e) {
				// Unlike the first phase, a server failure here also invalidates the account,
				// which by now is stored locally.
				MTGolfDao.this.invalidationAccount(userId,
						e.getErrorType());
				this.mServerAccessException = e;
			} catch (DBAccessFatalException e) {
				this.mDBAccessFatalException = e;
			} catch (DBAccessException e) {
				this.mDBAccessException = e;
			}
			return result;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				this.mListener.onSuccess();
			} else {
				// Server errors are reported first; if no exception was stored, no callback is
				// made.
				if (this.mServerAccessException != null) {
					this.mListener
							.notifyServerAccessExceeption(this.mServerAccessException);
				} else if (this.mDBAccessException != null) {
					this.mListener
							.notifyDBAccessException(this.mDBAccessException);
				} else if (this.mDBAccessFatalException != null) {
					this.mListener
							.notifyDBAccessFatalException(this.mDBAccessFatalException);
				} else if (this.mMTGolfFatalException != null) {
					this.mListener
							.notifyMTGolfFatalException(mMTGolfFatalException);
				}
			}

		}

		/**
		 * Set the listener you want to call back
		 * 
		 * @param listener
		 */
		public void setListener(
				RegisterServiceAfterProcessTaskListener listener) {
			this.mListener = listener;
		}
	}

	public interface RegisterServiceAfterProcessTaskListener {
		public void onSuccess();

		public void notifyServerAccessExceeption(
				ServerAccessException serverAccessException);

		public void notifyDBAccessException(
				DBAccessException dbAccessException);

		public void notifyDBAccessFatalException(
				DBAccessFatalException dbAccessFatalException);

		public void notifyMTGolfFatalException(MTGolfFatalException e);
	}
}
