/*
 * Wraps the REST calls to a backend for service registration, account and golf profile data,
 * putter sets, putting records with binary attachments, OAuth token exchange and one-time login
 * keys. Most public methods build a URL from one of four base addresses in the server settings
 * plus a path template, encode any body as JSON, and pass it to a shared executor. That executor
 * checks connectivity, adds Bearer or Basic authorization and an optional If-Match etag, applies
 * timeouts, compares the status with one expected code and returns the body text, which the caller
 * decodes with JSONIC. Network, HTTP and JSON failures in these request methods surface as
 * ServerAccessException, carrying a caller-chosen error code plus flags for timeout or missing
 * connection. setServerSettingsInfo, and setAccessTokenInfo for Bearer requests, must be called
 * before any request, because URLs, timeouts and credentials are read from those fields at call
 * time.
 */
package com.epson.mtputter.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.epson.mtputter.commons.AnalysisCommonParameter;
import com.epson.mtputter.dao.http.HttpConnectionDeleteLogic;
import com.epson.mtputter.dao.http.HttpConnectionGetLogic;
import com.epson.mtputter.dao.http.HttpConnectionLogic;
import com.epson.mtputter.dao.http.HttpConnectionPostLogic;
import com.epson.mtputter.dao.http.HttpConnectionPutLogic;
import com.epson.mtputter.dao.http.HttpMultipartBodyBuilder;
import com.epson.mtputter.dto.AccessTokenInfo;
import com.epson.mtputter.dto.AccountInfo;
import com.epson.mtputter.dto.AccountSendDataInfo;
import com.epson.mtputter.dto.AuthTokenInfo;
import com.epson.mtputter.dto.AuthorizationPayloadInfo;
import com.epson.mtputter.dto.DeviceInfo;
import com.epson.mtputter.dto.ErrorInfo;
import com.epson.mtputter.dto.LoginOneTimeKey;
import com.epson.mtputter.dto.ProfileInfo;
import com.epson.mtputter.dto.PutterSetInfo;
import com.epson.mtputter.dto.PuttingInfo;
import com.epson.mtputter.dto.PuttingInfoList;
import com.epson.mtputter.dto.PuttingInfoParam;
import com.epson.mtputter.dto.ServerSettingsInfo;
import com.epson.mtputter.dto.ServiceInfo;
import com.epson.mtputter.exception.ServerAccessException;
import com.epson.mtputter.util.FormatterUtil;
import com.epson.mtputter.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 *<p>サーバへアクセスするためのクラスです。</p>
 *
 */
@SuppressLint("SimpleDateFormat")
public class ServerAccesser {

    /** サーバにアクセスする際に用いるエンコーディング */
    private static final String SERVER_ENCODE = "UTF-8";

    /** REST API バウンダリ */
    private static final String HTTP_BODY_MULTIPART_BOUNDARY = "golf_info";

    /** HTTPヘッダの日付形式 */
    private static final String HTTP_HEAD_DATE_FORMAT = "E, dd MMM yyyy HH:mm:ss zzz";

    /** ヘッダ項目のetag */
    private static final String REQUEST_HEADER_ETAG = "If-Match";

    /** サービス情報取得 */
    private static final String URL_GET_SERVICE = "/users/%s/get_service/";

    /** サービス登録 */
    private static final String URL_REGISTER_SERVICE = "/users/%s/register_service/";

    /** 利用者アカウント解除 */
    private static final String URL_DELETE_ACCOUNT = "/users/%s/unregister_service/";

    /** 利用者情報取得 */
    private static final String URL_GET_ACCOUNT = "/users/%s/";

    /** 利用者情報更新 */
    private static final String URL_UPDATE_ACCOUNT = "/users/%s/";

    /** 利用者のゴルフプロファイル取得 */
    private static final String URL_GET_PROFILE = "/sports/users/%s/golf/profile/";

    /** 利用者のゴルフプロファイル編集 */
    private static final String URL_SET_PROFILE = "/sports/users/%s/golf/profile/";

    /** パターセット登録 */
    private static final String URL_SET_PUTTERSET = "/sports/users/%s/golf/putterset/";

    /** パターセット情報取得 */
    private static final String URL_GET_PUTTERSET = "/sports/users/%s/golf/putterset/";

    /** パッティング登録 */
    private static final String URL_REGISTER_PUTTING = "/sports/users/%s/golf/puttings/";

    /** 指定Id 取得 */
    private static final String URL_GET_PUTTING = "/sports/users/%s/golf/puttings/%s%s";

    /** 指定Id 削除 */
    private static final String URL_DELETE_PUTTING = "/sports/users/%s/golf/puttings/%s/";

    /** 指定Id パッティングデータ取得 */
    private static final String URL_GET_PUTTING_DATA = "/sports/users/%s/golf/puttings/%s/data/%s/";

    /** パッティング一覧取得 */
    private static final String URL_GET_PUTTING_LIST = "/sports/users/%s/golf/puttings%s";

    /** 指定Id 編集 */
    private static final String URL_UPDATE_PUTTING = "/sports/users/%s/golf/puttings/%s%s";

    /** OAuth2.0 認証(パスワード認可) */
    private static final String URL_AUTH_TOKEN_WITH_PASSWORD = "/auth/token/?subject=user";

    /** OAuth2.0 認証(コード認可) */
    private static final String URL_AUTH_TOKEN_WITH_CODE = "/auth/token/";

    /** OAuth2.0 アクセストークン再取得 */
    private static final String URL_REFRESH_TOKEN = "/auth/token/";

    /** ワンタイムキー認可 */
    private static final String URL_LOGIN_ONETIME_KEY = "/auth/subjects/user/%s/login_onetime_keys/";

    /** アクセストークン情報 */
    private AccessTokenInfo mAccessTokenInfo;

    /** サーバ設定情報 */
    private ServerSettingsInfo mServerSettingsInfo;

    /** コンテキスト */
    private Context mContext;

    /**
     * Get,Post,Put,Deleteの種別を管理するEnumです。
     */
    private enum HTTP_METHOD_TYPE {
        /**
         * Selects which request object execServerAccess builds; only POST and PUT attach the body
         * argument, while GET and DELETE ignore it.
         */
        GET,
        POST,
        DELETE,
        PUT;
    }

    /**
     * コンストラクタ。
     * @param context コンテキスト
     */
    public ServerAccesser(Context context) {
        // The context is used only to look up the connectivity service before each request.
        mContext = context;
    }

    /**
     * <p>アクセストークン情報をセットします。</p>
     *
     * @param accessTokenInfo アクセストークン情報
     */
    public void setAccessTokenInfo(AccessTokenInfo accessTokenInfo) {
        // Only the reference is stored, and the token string is read each time a Bearer header is
        // built. Replacing this object, or changing the token inside it, affects every later
        // request without rebuilding this accesser.
        mAccessTokenInfo = accessTokenInfo;
    }

    /**
     * <p>アクセスサーバ情報をセットします。</p>
     *
     * @param serverSettingsInfo サーバ設定情報
     */
    public void setServerSettingsInfo(ServerSettingsInfo serverSettingsInfo) {
        // Required before any request: base URLs, client credentials and both timeouts are all
        // read from this object, so calling a request method before it is set fails at the first
        // dereference.
        mServerSettingsInfo = serverSettingsInfo;
    }

    /**
     * <p>サービス登録を行います。</p>
     * @param userId 利用者のField Idを示します。
     * @param info サービス登録情報を示します。
     * @throws ServerAccessException サーバアクセスに失敗した場合例外
     */
    public void registerService(String userId, ServiceInfo info)
    throws ServerAccessException {
        // Service registration uses the service base URL, not the sports deployment URL, and
        // expects 200. The response body is read but discarded, so success is signalled only by
        // the absence of an exception.
        String accessUrl = getServiceDeploymentUrl()
            + String.format(URL_REGISTER_SERVICE, userId);
        // 送信ボディ情報設定
        String body = JSON.encode(info);
        execServerAccess(accessUrl, body, HttpURLConnection.HTTP_OK,
                HTTP_METHOD_TYPE.POST, null, AnalysisCommonParameter.STYPE_REGISTER_SERVICE, true);
    }

    /**
     * <p>サービスの情報取得を行います。</p>
     * @param userId 利用者のField Idを示します。
     * @return サーバから取得したサービス情報
     * @throws ServerAccessException サーバアクセスに失敗した場合例外
     */
    public ServiceInfo getService(String userId)
    throws ServerAccessException {
        // Reads the same service base as registration; the GET has no etag and uses Bearer auth
        // like every execServerAccess call in this class.
        String accessUrl = getServiceDeploymentUrl()
            + String.format(URL_GET_SERVICE, userId);
        // サーバへアクセスしデータ取得を行う。
        String response = execServerAccess(accessUrl, null,
                HttpURLConnection.HTTP_OK, HTTP_METHOD_TYPE.GET, null,
                AnalysisCommonParameter.STYPE_GET_SERVICE, true);
        // JSON文字列をデコード
        ServiceInfo result =
            (ServiceInfo) jsonDecode(response, ServiceInfo.class, AnalysisCommonParameter.STYPE_GET_SERVICE);
        return result;
    }

    /**
     * <p>利用者アカウント情報の情報取得を行います。</p>
     * @param userId 利用者のField Idを示します。
     * @return サーバから取得したアカウント情報
     * @throws ServerAccessException サーバアクセスに失敗した場合
     */
    public AccountInfo getAccountInfo(String userId) throws ServerAccessException {
        // Account data lives under the auth API base, unlike profile and putting data, which use
        // the sports deployment base.
        String accessUrl = getAuthApiDeploymentUrl()
            + String.format(URL_GET_ACCOUNT, userId);
        // サーバへアクセスしデータ取得を行う。
        String response = execServerAccess(accessUrl, null,
                HttpURLConnection.HTTP_OK,
                HTTP_METHOD_TYPE.GET, null, AnalysisCommonParameter.STYPE_GET_ACCOUNT, true);
        // JSON文字列をデコード
        AccountInfo result = (AccountInfo) jsonDecode(response, AccountInfo.class,
                AnalysisCommonParameter.STYPE_GET_ACCOUNT);
        return result;
    }

    /**
     * <p>利用者アカウントの情報取得を行います。</p>
     * @param userId 利用者のField Idを示します。
     * @return サーバから取得したアカウント情報
     * @throws ServerAccessException サーバアクセスに失敗した場合
     */
    public AccountSendDataInfo getAccountSendDataInfo(String userId) throws ServerAccessException {
        // Same endpoint and error code as getAccountInfo; only the target type differs, so the one
        // response can be decoded into whichever shape the caller needs.
        String accessUrl = getAuthApiDeploymentUrl()
            + String.format(URL_GET_ACCOUNT, userId);
        // サーバへアクセスしデータ取得を行う。
        String response = execServerAccess(accessUrl, null,
                HttpURLConnection.HTTP_OK, HTTP_METHOD_TYPE.GET, null,
                AnalysisCommonParameter.STYPE_GET_ACCOUNT, true);
        // JSON文字列をデコード
        AccountSendDataInfo result = (AccountSendDataInfo)
            jsonDecode(response, AccountSendDataInfo.class, AnalysisCommonParameter.STYPE_GET_ACCOUNT);
        return result;
    }

    /**
     * <p>利用者アカウントの情報更新を行い、更新後の情報を戻します。</p>
     * @param newData 新しいアカウント情報
     * @param oldData 現在設定されているアカウント情報
     *  Javaオブジェクトのnullと実際は変更がなかった場合、
     *  新しいアカウント情報と現在設定されているアカウント情報は同じである事を示します。
     * @throws ServerAccessException サーバアクセスに失敗した場合
     * @return 更新結果に伴い、サーバより返却された更新後のアカウント情報。変更がない場合はoldData
     */
    public AccountInfo updateAccountInfo(AccountInfo newData, AccountInfo oldData)
    throws ServerAccessException {
        // ネットワークアクセス不要な場合
        boolean isDateOfBirthSame = false;
        // Decides whether the birth date counts as unchanged. Trace: both null gives same; both
        // set compares the strings; new null with old set gives same. The "-00-00" branch is
        // reached only when old is null and new is set, so a new value with an unset month and day
        // is then not sent.
        if ((newData.getDateOfBirth() == null) && (oldData.getDateOfBirth() == null)) {
            // 両方nullの場合は変更なし
            isDateOfBirthSame = true;
        } else if ((newData.getDateOfBirth() != null) && (oldData.getDateOfBirth() != null)) {
            // 両方nullでない場合
            isDateOfBirthSame = newData.getDateOfBirth().equals(oldData.getDateOfBirth());
        } else if (newData.getDateOfBirth() == null) {
            // newDataが未設定の場合は変更なし
            isDateOfBirthSame = true;
        } else if ((newData.getDateOfBirth() != null)
            && (newData.getDateOfBirth().endsWith("-00-00"))) {
            // newDataの月日が未設定の場合は変更なし
            isDateOfBirthSame = true;
        }
        // Skips the network entirely when nothing needs sending and hands back the caller's own
        // oldData object. This also guarantees that at least one field is written to the body
        // below.
        if (newData.getSex() == oldData.getSex() && isDateOfBirthSame) {
            return oldData;
        }
        // The user id is taken from newData, and newData's etag is sent below as If-Match, so
        // newData must carry the etag from the last read.
        String accessUrl = getAuthApiDeploymentUrl()
            + String.format(URL_UPDATE_ACCOUNT, newData.getUserId());
        // 送信ボディ情報設定
        String body = null;
        // 性別が同じでない場合、送信ボディ設定
        boolean isSetValueOfSex = false;
        // The body is built by hand so that only changed fields are sent. Example: sex changed to
        // 2 with the same date gives {"sex":2}; both changed gives {"sex":2,"date_of_birth":"<new
        // value>"}.
        if (newData.getSex() != oldData.getSex()) {
            body = "{\"sex\":" + String.valueOf(newData.getSex());
            isSetValueOfSex = true;
        }
        // 生年月日が同じでない場合、送信ボディ設定
        if (!isDateOfBirthSame) {
            // Appends with a leading comma when sex has already opened the object; otherwise the
            // object is opened here.
            if (isSetValueOfSex) {
                body += ",\"date_of_birth\":\"" + newData.getDateOfBirth() + "\"";
            } else {
                body = "{\"date_of_birth\":\"" + newData.getDateOfBirth() + "\"";
            }
            // From here on, the flag means "an object has been opened", not just "sex was
            // written", so the closing brace is added in both cases.
            isSetValueOfSex = true;
        }
        // The early return above ensures that one of the two branches opened the object, so this
        // closing brace always pairs with an opening one.
        if (isSetValueOfSex) {
            body += "}";
        }

        // サーバへアクセスしデータ取得を行う。
        String response = execServerAccess(accessUrl, body,
                HttpURLConnection.HTTP_OK, HTTP_METHOD_TYPE.PUT,
                newData.getEtag(), AnalysisCommonParameter.STYPE_UPDATE_ACCOUNT, true);
        // JSON文字列をデコード
        AccountInfo result = (AccountInfo) jsonDecode(response, AccountInfo.class,
                AnalysisCommonParameter.STYPE_UPDATE_ACCOUNT);
        return result;
    }

    /**
     * <p>利用者アカウントの情報更新を行い、更新後の情報を戻します。</p>
     * @param userId 利用者のField Idを示します。
     * @param body 送信ボディ
     * @throws ServerAccessException サーバアクセスに失敗した場合
     * @return 更新結果に伴い、サーバより返却された更新後のアカウント情報
     */
    public AccountSendDataInfo updateAccountSendDataInfo(String userId, String body)
    throws ServerAccessException {
        // The caller's body is sent verbatim as JSON, with no If-Match header (null etag), and the
        // updated data is decoded into the send-data shape.
        String accessUrl = getAuthApiDeploymentUrl()
            + String.format(URL_UPDATE_ACCOUNT, userId);
        // 送信ボディ情報
        String jsonData = body;
        // サーバへアクセスしデータ取得を行う。
        String response = execServerAccess(accessUrl, jsonData,
                HttpURLConnection.HTTP_OK, HTTP_METHOD_TYPE.PUT, null,
                AnalysisCommonParameter.STYPE_UPDATE_ACCOUNT, true);
        // JSON文字列をデコード
        AccountSendDataInfo result = (AccountSendDataInfo)
            jsonDecode(response, AccountSendDataInfo.class, AnalysisCommonParameter.STYPE_UPDATE_ACCOUNT);
        return result;
    }

    /**
     * <p>利用者アカウントの解除を行います。</p>
     * @param userId 利用者のField Idを示します。
     * @param currentEtag　現在のetag
     * @throws ServerAccessException サーバアクセスに失敗した場合
     */
    public void deleteAccountInfo(String userId, String currentEtag)
    throws ServerAccessException {
        // Unregistering goes to the service base URL. The caller's etag is sent as If-Match, and
        // null omits the header.
        String accessUrl = getServiceDeploymentUrl()
            + String.format(URL_DELETE_ACCOUNT, userId);
        // データ取得を行う。
        execServerAccess(accessUrl, null, HttpURLConnection.HTTP_OK, HTTP_METHOD_TYPE.DELETE,
                currentEtag, AnalysisCommonParameter.STYPE_DELETE_ACCOUNT, true);
    }

    /**
     * プロフィールの設定を行います。
     * @param userId  サーバから発行された一意のユーザIDを示します。
     * @param profile 設定対象となるプロフィール情報を示します。
     * @return サーバーが返したプロフィール情報
     * @throws ServerAccessException サーバアクセスに失敗した場合
     */
    public ProfileInfo setProfileInfo(String userId, ProfileInfo profile)
    throws ServerAccessException {
        // The whole profile is serialized with JSONIC and PUT with the profile's own etag. The
        // server's reply, not the argument, is returned, so callers should keep the result for its
        // fresh etag.
        String accessUrl = getDeploymentUrl()
            + String.format(URL_SET_PROFILE, userId);
        // 送信ボディ情報設定
        String body = JSON.encode(profile);
        // サーバへアクセスしデータ取得を行う。
        String response = execServerAccess(accessUrl, body,
                HttpURLConnection.HTTP_OK, HTTP_METHOD_TYPE.PUT,
                profile.getEtag(), AnalysisCommonParameter.STYPE_SET_PROFILE, true);
        // JSON文字列をデコード
        ProfileInfo result =
            (ProfileInfo) jsonDecode(response, ProfileInfo.class, AnalysisCommonParameter.STYPE_SET_PROFILE);
        return result;
    }

    /**
     * プロフィールの取得を行います。
     * @param userId  サーバから発行された一意のユーザIDを示します。
     * @return サーバーから取得したプロフィール情報
     * @throws ServerAccessException サーバアクセスに失敗した場合
     */
    public ProfileInfo getProfileInfo(String userId) throws ServerAccessException {
        // Uses the sports deployment base; the result is passed through default-filling before it
        // is returned.
        String accessUrl = getDeploymentUrl()
            + String.format(URL_GET_PROFILE, userId);
        // サーバへアクセスしデータ取得を行う。
        String response = execServerAccess(accessUrl, null,
                HttpURLConnection.HTTP_OK,
                HTTP_METHOD_TYPE.GET, null, AnalysisCommonParameter.STYPE_GET_PROFILE, true);
        // jsonDecode returns null for a null or empty body in some JSONIC paths, so the
        // default-filling step tolerates null; any value outside the accepted ranges is replaced
        // before the caller sees it.
        ProfileInfo result =
            (ProfileInfo) jsonDecode(response, ProfileInfo.class, AnalysisCommonParameter.STYPE_GET_PROFILE);
        // 不正値の場合はデフォルト値をセットする。
        setDefaultValueAtInvalidValue(result);
        return result;
    }

    /**
     * プロファイルの値が不正値の場合に、デフォルト値をセットします。
     *
     * @param profile プロファイル情報
     */
    private void setDefaultValueAtInvalidValue(ProfileInfo profile) {
        // A null profile is left as is, so getProfileInfo can return null without failing here.
        if (profile == null) return;
        // Average scores outside 72 to 150 inclusive are replaced with 150. For example, 0 from an
        // unset field becomes 150, while 72 and 150 are kept.
        if ((profile.getGolfAverageScore() < 72) || (profile.getGolfAverageScore() > 150)) {
            profile.setGolfAverageScore(150);
        }
        // Only player types 0 to 3 are kept; any other value, such as -1, becomes 1.
        if ((profile.getGolfPlayerType() != 3) && (profile.getGolfPlayerType() != 0)
            && (profile.getGolfPlayerType() != 2) && (profile.getGolfPlayerType() != 1)) {
            profile.setGolfPlayerType(1);
        }
        // Only swing types 1 and 2 are kept; any other value, including 0, becomes 1.
        if ((profile.getGolfSwingType() != 1) && (profile.getGolfSwingType() != 2)) {
            profile.setGolfSwingType(1);
        }
        // Heights outside 110 to 230 inclusive are reset to 170, so an unset 0 becomes 170.
        if ((profile.getHeight() < 110) || (profile.getHeight() > 230)) {
            profile.setHeight(170);
        }
        // Null names become empty strings so callers can use the name without a null check.
        if (profile.getName() == null) {
            profile.setName("");
        }
        // A missing update time is filled with the current device time, not a server time.
        if (profile.getUpdatedAt() == null) {
            profile.setUpdatedAt(new Date());
        }
    }

    /**
     * パターセットの設定を行います。
     *
     * @param userId  サーバから発行された一意のユーザIDを示します。
     * @param putterSetInfo 設定対象となるパターセット情報を示します。
     * @return サーバーから設定した結果が返送されたパターセット情報
     * @throws ServerAccessException サーバアクセスに失敗した場合
     */
    public PutterSetInfo setPutterSetInfo(String userId, PutterSetInfo putterSetInfo)
    throws ServerAccessException {
        // PUT with the putter set's own etag as If-Match; the returned object carries the server's
        // new state.
        String accessUrl = getDeploymentUrl()
            + String.format(URL_SET_PUTTERSET, userId);
        // 送信ボディ情報設定
        String body = JSON.encode(putterSetInfo);
        // サーバへアクセスしデータ取得を行う。
        String response = execServerAccess(accessUrl, body,
                HttpURLConnection.HTTP_OK, HTTP_METHOD_TYPE.PUT,
                putterSetInfo.getEtag(), AnalysisCommonParameter.STYPE_SET_PUTTERSET, true);
        // JSON文字列をデコード
        PutterSetInfo result = (PutterSetInfo)
            jsonDecode(response, PutterSetInfo.class, AnalysisCommonParameter.STYPE_SET_PUTTERSET);
        return result;
    }

    /**
     * パターセットの取得を行います。
     * @param userId  サーバから発行された一意のユーザIDを示します。
     * @return サーバーから取得したパターセット情報
     * @throws ServerAccessException サーバアクセスに失敗した場合
     */
    public PutterSetInfo getPutterSetInfo(String userId) throws ServerAccessException {
        // Plain authenticated GET of the user's putter set, decoded as-is with no default filling.
        String accessUrl = getDeploymentUrl()
            + String.format(URL_GET_PUTTERSET, userId);
        // サーバへアクセスしデータ取得を行う。
        String response = execServerAccess(accessUrl, null,
                HttpURLConnection.HTTP_OK,
                HTTP_METHOD_TYPE.GET, null, AnalysisCommonParameter.STYPE_GET_PUTTERSET, true);
        // JSON文字列をデコード
        PutterSetInfo result = (PutterSetInfo)
            jsonDecode(response, PutterSetInfo.class, AnalysisCommonParameter.STYPE_GET_PUTTERSET);
        return result;
    }

    /**
     * パッティング情報の登録を行います。
     *
     * @param userId  サーバから発行された一意のユーザIDを示します。
     * @param puttingInfo 送信対象となるパッティング情報を示します。
     * @param segments 送信対象となるバイナリーデータを示します。
     * @param deviceInfo 送信対象となるデバイス情報を示します。
     * @throws ServerAccessException サーバアクセスに失敗した場合
     * @return サーバーから設定した結果が返送されたパッティング情報
     */
    public PuttingInfo registerPuttingInfo(String userId, PuttingInfo puttingInfo,
            DeviceInfo deviceInfo, Map<String, InputStream> segments)
    throws ServerAccessException {

        // Registration goes through a dedicated multipart path instead of execServerAccess and
        // expects 201 Created rather than 200.
        String accessUrl = getDeploymentUrl()
            + String.format(URL_REGISTER_PUTTING, userId);
        // Mutates the caller's object: a missing birth year is set to "1900" before sending, and
        // the change stays on the caller's profile after the call.
        if (puttingInfo.getProfile().getBirthYear() == null) {
            puttingInfo.getProfile().setBirthYearForString("1900");
        }

        // サーバへアクセスしデータ取得を行う。
        String response = execRegisterPuttingServerAccess(accessUrl, puttingInfo, deviceInfo,
                segments, HttpURLConnection.HTTP_CREATED, AnalysisCommonParameter.STYPE_REGISTER_PUTTING);
        // JSON文字列をデコード
        PuttingInfo result=
            (PuttingInfo) jsonDecode(response, PuttingInfo.class, AnalysisCommonParameter.STYPE_REGISTER_PUTTING);
        return result;
    }

    /**
     * パッティング情報の取得を行います。
     * @param userId  サーバから発行された一意のユーザIDを示します。
     * @param puttingId パッティングデータ指定時に使用するPutting IDを示します。
     * @param puttingParam パッティング情報取得時のパラメータ情報
     * @return サーバーから取得したパッティング情報
     * @throws ServerAccessException サーバアクセスに失敗した場合
     */
    public PuttingInfo getPuttingInfo(String userId, String puttingId, PuttingInfoParam puttingParam)
    throws ServerAccessException {
        // The third format slot takes the query from createGetPuttingInfoParamUrl, with no slash
        // after the id. Example: id p9 with an id-only filter gives
        // ".../golf/puttings/p9?filter=id"; with no parameters the URL ends at the id.
        String accessUrl = getDeploymentUrl()
            + String.format(URL_GET_PUTTING, userId, puttingId,
                createGetPuttingInfoParamUrl(puttingParam));
        // サーバへアクセスしデータ取得を行う。
        String response = execServerAccess(accessUrl, null,
                HttpURLConnection.HTTP_OK,
                HTTP_METHOD_TYPE.GET, null, AnalysisCommonParameter.STYPE_GET_PUTTING, true);
         // JSON文字列をデコード
        PuttingInfo result=
        (PuttingInfo) jsonDecode(response, PuttingInfo.class, AnalysisCommonParameter.STYPE_GET_PUTTING);
        return result;
    }

    /**
     * 指定IDのパッティング情報を更新し、更新後のパッティング情報を返します。
     *
     * @param userId  サーバから発行された一意のユーザIDを示します。
     * @param puttingInfo 更新対象のパッティング情報
     * @param puttingParam パッティング取得時のパラメーター情報
     * @return サーバーから取得したパッティング情報
     * @throws ServerAccessException サーバアクセスに失敗した場合
     */
    public PuttingInfo updatePuttingInfo(String userId, PuttingInfo puttingInfo,
            PuttingInfoParam puttingParam)
    throws ServerAccessException {
        // The update URL is built from the putting's own id plus the same query builder, so
        // puttingParam must not be null.
        String accessUrl = getDeploymentUrl()
            + String.format(URL_UPDATE_PUTTING, userId, puttingInfo.getId(),
                createGetPuttingInfoParamUrl(puttingParam));
        // Both fixes mutate the caller's object before serialization: a missing birth year becomes
        // "1900", and any sex value other than 2 becomes 1.
        if (puttingInfo.getProfile().getBirthYear() == null) {
            puttingInfo.getProfile().setBirthYearForString("1900");
        }
        if (puttingInfo.getProfile().getSex() != 2) {
            puttingInfo.getProfile().setSex(1);
        }
        // 送信ボディ情報設定
        String body = JSON.encode(puttingInfo);
        // サーバへアクセスしデータ取得を行う。
        String response = execServerAccess(accessUrl, body,
                HttpURLConnection.HTTP_OK, HTTP_METHOD_TYPE.PUT,
                puttingInfo.getEtag(), AnalysisCommonParameter.STYPE_UPDATE_PUTTING, true);
          // JSON文字列をデコード
      PuttingInfo result=
      (PuttingInfo) jsonDecode(response, PuttingInfo.class, AnalysisCommonParameter.STYPE_UPDATE_PUTTING);
        return result;
    }

    /**
     * 指定IDのパッティング情報を削除します。
     * @param userId  サーバから発行された一意のユーザIDを示します。
     * @param puttingId パッティングデータ指定時に使用するPutting IDを示します。
     * @param currentEtag　現在のetag
     * @throws ServerAccessException サーバアクセスに失敗した場合
     */
    public void deletePuttingInfo(String userId, String puttingId, String currentEtag)
    throws ServerAccessException {
        // DELETE with the given etag as If-Match, expecting 200; no body is decoded.
        String accessUrl = getDeploymentUrl()
            + String.format(URL_DELETE_PUTTING, userId, puttingId);
        execServerAccess(accessUrl, null, HttpURLConnection.HTTP_OK,
                HTTP_METHOD_TYPE.DELETE, currentEtag, AnalysisCommonParameter.STYPE_DELETE_PUTTING, true);
    }

    /**
     * パッティング情報一覧の取得を行います。
     * @param userId  サーバから発行された一意のユーザIDを示します。
     * @param filter パッティング情報取得時のパラメータ
     * @return サーバーから取得したパッティング情報リスト
     * @throws ServerAccessException サーバアクセスに失敗した場合
     */
    public PuttingInfoList getPuttingInfoList(String userId, PuttingInfoParam filter)
    throws ServerAccessException {
        // The list template has no slash before the query, so an empty parameter set gives
        // ".../golf/puttings" and a limit of 20 gives ".../golf/puttings?limit=20".
        String accessUrl = getDeploymentUrl()
            + String.format(URL_GET_PUTTING_LIST, userId, createGetPuttingInfoParamUrl(filter));
        // サーバへアクセスしデータ取得を行う。
        String response = execServerAccess(accessUrl, null,
                HttpURLConnection.HTTP_OK,
                HTTP_METHOD_TYPE.GET, null, AnalysisCommonParameter.STYPE_GET_PUTTING_LIST, true);
        PuttingInfoList result=
        (PuttingInfoList) jsonDecode(response, PuttingInfoList.class, AnalysisCommonParameter.STYPE_GET_PUTTING_LIST);
        return result;
    }

    /**
     * アクセストークンの取得を行います。(コード認可)
     * @param code  GET パラメーターで返された認可コード。
     * @return サーバーから取得したアクセストークン情報
     * @throws ServerAccessException サーバアクセスに失敗した場合
     */
    public AuthTokenInfo authTokenWithCode(String code)
    throws ServerAccessException {
        // Authorization-code exchange posts form fields to the auth base with Basic client
        // credentials, through execAuthToken.
        String accessUrl = getAuthDeploymentUrl() + URL_AUTH_TOKEN_WITH_CODE;
        // パラメーター情報設定
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("grant_type", "authorization_code");
        param.put("code" , code);
        // The redirect URI must equal the one used when the code was obtained, or the token
        // endpoint rejects the exchange.
        param.put("redirect_uri" , "epsonmtracerputter://login");
        // サーバへアクセスしデータ取得を行う。
        AuthTokenInfo result = execAuthToken(accessUrl, param, AnalysisCommonParameter.STYPE_AUTH_TOKEN);

        // ユーザIDをPayloadから取得し保存
        String[] accessTokenSegment = result.getIdToken().split("\\.", -1);
        // JWT segments use unpadded URL-safe Base64, which URL_SAFE decodes using '-' and '_' in
        // place of '+' and '/'.
        byte[] payloadJsonData = Base64.decode(accessTokenSegment[1], Base64.URL_SAFE);
        // The payload JSON is decoded with the same error code as the token call, so a malformed
        // payload is reported as a token failure.
        AuthorizationPayloadInfo payload = (AuthorizationPayloadInfo)
            jsonDecode(new String(payloadJsonData),
                AuthorizationPayloadInfo.class, AnalysisCommonParameter.STYPE_AUTH_TOKEN);
        // The subject id comes from the decoded payload's user id, so callers can address
        // /users/{id} paths right after login.
        result.setSubjectId(payload.getUserId());
        result.setPayload(payload);
        return result;
    }

    /**
     * アクセストークンの取得を行います。(パスワード認可)
     * @param username  ログインID
     * @param password  パスワード
     * @return サーバーから取得したアクセストークン情報
     * @throws ServerAccessException サーバアクセスに失敗した場合
     */
    public AuthTokenInfo authTokenWithPassword(String username, String password)
    throws ServerAccessException {
        // Password grant posts to the token path with the subject=user query already in the
        // constant; the credentials travel as form fields, and the client credentials go in the
        // Basic header.
        String accessUrl = getAuthDeploymentUrl() + URL_AUTH_TOKEN_WITH_PASSWORD;
        // パラメーター情報設定
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("grant_type", "password");
        param.put("username" , username);
        param.put("password" , password);
        // サーバへアクセスしデータ取得を行う。
        AuthTokenInfo result = execAuthToken(accessUrl, param, AnalysisCommonParameter.STYPE_AUTH_TOKEN);
        return result;
    }

    /**
     * アクセストークンの再取得を行います。
     * @param refreshToken  リフレッシュトークン
     * @return サーバーから取得したアクセストークン情報
     * @throws ServerAccessException サーバアクセスに失敗した場合
     */
    public AccessTokenInfo refreshToken(String refreshToken)
    throws ServerAccessException {
        // Refresh uses the same token path as the code grant and differs only in the form fields.
        String accessUrl = getAuthDeploymentUrl() + URL_REFRESH_TOKEN;
        // パラメーター情報設定
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("grant_type", "refresh_token");
        param.put("refresh_token" , refreshToken);
        // サーバへアクセスしデータ取得を行う。
        AccessTokenInfo result = execAuthToken(accessUrl, param,
                AnalysisCommonParameter.STYPE_REFRESH_TOKEN);
        // The refresh token that was sent overwrites whatever the response carried, so the caller
        // always holds a usable refresh token afterwards.
        result.setRefreshToken(refreshToken);
        return result;
    }

    /**
     * パッティングのバイナリデータの取得を行います。
     * @param userId  サーバから発行された一意のユーザIDを示します。
     * @param puttingId パッティング情報取得時のPutting IDを示します。
     * @param dataId パッティング情報取得時のData IDを示します。
     * @return サーバーから取得したパッティングバイナリーデータ
     * @throws ServerAccessException サーバアクセスに失敗した場合
     */
    public byte[] getPuttingBinData(String userId, String puttingId, String dataId)
    throws ServerAccessException {
        // Binary data is read through the stream path, which returns raw bytes rather than decoded
        // text.
        String accessUrl = getDeploymentUrl()
            + String.format(URL_GET_PUTTING_DATA, userId, puttingId, dataId);
        // サーバへアクセスしバイナリデータ取得を行う。
        byte[] result = execServerAccessToStream(accessUrl,
                HttpURLConnection.HTTP_OK,
                AnalysisCommonParameter.STYPE_GET_PUTTING_DATA);
        return result;
    }

    /**
     * 取得パラメータ情報からURLのQUERY文字列を生成します。
     * @param puttingParam パッティング取得時のパラメーター情報
     * @return URLのQUERY文字列
     */
    private String createGetPuttingInfoParamUrl(PuttingInfoParam puttingParam) {
        // Builds the query from the optional filter, from, to, limit and offset, joining with "?"
        // first and "&" after. Example: a filter of id and etag with limit 20 gives
        // "?filter=id,etag&limit=20".
        String result = "";
        StringBuilder sb = new StringBuilder();
        // A null filter adds nothing; puttingParam itself must not be null, since it is
        // dereferenced at once.
        if (puttingParam.getFilter() != null) {
            StringBuilder sb0 = new StringBuilder();
            // Each enabled flag adds its field name followed by a comma; the field order is fixed
            // by the order of these checks, not by the caller.
            if (puttingParam.getFilter().isId()) {
                sb0.append("id,");
            }
            if (puttingParam.getFilter().isMeasuredAt()) {
                sb0.append("measured_at,");
            }
            if (puttingParam.getFilter().isUpdatedAt()) {
                sb0.append("updated_at,");
            }
            if (puttingParam.getFilter().isEtag()) {
                sb0.append("etag,");
            }
            if (puttingParam.getFilter().isProfile()) {
                sb0.append("profile,");
            }
            if (puttingParam.getFilter().isPutter()) {
                sb0.append("putter,");
            }
            if (puttingParam.getFilter().isEvaluation()) {
                sb0.append("putting_evaluation,");
            }
            if (puttingParam.getFilter().isPuttingResult()) {
                sb0.append("putting_result,");
            }
            if (puttingParam.getFilter().isMeasurement()) {
                sb0.append("measurement,");
            }
            // Drops the trailing comma. A filter object with every flag false produces no filter
            // parameter at all rather than an empty "filter=".
            if (sb0.length() != 0) {
                sb.append("?");
                sb.append("filter=");
                sb.append(sb0.substring(0, sb0.length() - 1));
            }
        }
        // Each later parameter checks the builder length to decide between "?" and "&", so any
        // subset still yields a well-formed query.
        if (puttingParam.getFromDate() != null) {
            if (sb.length() != 0) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            sb.append("from=");
            // The from and to dates are written in UTC with a literal 'Z' suffix.
            sb.append(FormatterUtil.convertDate2ServerStr(puttingParam.getFromDate()));
        }
        if (puttingParam.getToDate() != null) {
            if (sb.length() != 0) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            sb.append("to=");
            sb.append(FormatterUtil.convertDate2ServerStr(puttingParam.getToDate()));
        }
        // Limit and offset are sent only when positive, so zero or negative values mean "server
        // default".
        if (puttingParam.getLimit() > 0) {
            if (sb.length() != 0) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            sb.append("limit=");
            sb.append(puttingParam.getLimit());
        }
        if (puttingParam.getOffset() > 0) {
            if (sb.length() != 0) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            sb.append("offset=");
            sb.append(puttingParam.getOffset());
        }
        // When no parameter was added, the result stays empty, so the caller's format leaves no
        // stray "?".
        if (sb.length() != 0) {
            result = sb.toString();
        }
        return result;
    }

    /**
     * <p>HttpGetMethodを生成します。</p>
     * @param url リクエスト先URL
     * @return HttpGetMethod
     */
    private HttpConnectionGetLogic createHttpGetMethod(String url) {
        // GET requests carry no body and no Content-Type; authorization and timeouts are added
        // later by execServerAccess.
        HttpConnectionGetLogic httpGetMethod = new HttpConnectionGetLogic(url);
        return httpGetMethod;
    }

    /**
     * <p>HttpPostMethodを生成します。</p>
     * @param url リクエスト先URL
     * @param sendData 送信データ
     * @return HttpPostMethod
     * @throws UnsupportedEncodingException 送信データのエンコーディングが
     *  サポートされていない場合の例外
     */
    private HttpConnectionPostLogic createHttpPostMethod(String url,
            String sendData) throws UnsupportedEncodingException {
        // POST and PUT bodies are always labelled JSON and encoded in UTF-8.
        HttpConnectionPostLogic httpPostMethod = new HttpConnectionPostLogic(url);
        httpPostMethod.addHeader("Content-Type", "application/json");
        // An unsupported encoding throws UnsupportedEncodingException, an IOException, which
        // execServerAccess reports as a general server access failure.
        httpPostMethod.setSendData(sendData, SERVER_ENCODE);
        return httpPostMethod;
    }

    /**
     * <p>HttpDeleteMethodを生成します。</p>
     * @param url リクエスト先URL
     * @return HttpDeleteMethod
     */
    private HttpConnectionDeleteLogic createHttpDeleteMethod(String url) {
        // DELETE requests carry no body; any etag precondition is added later as an If-Match
        // header.
        HttpConnectionDeleteLogic httpDeleteMethod = new HttpConnectionDeleteLogic(url);
        return httpDeleteMethod;
    }

    /**
     * <p>HttpPutMethodを生成します。</p>
     * @param url リクエスト先URL
     * @param sendData 送信データ
     * @return HttpPutMethod
     */
    private HttpConnectionPutLogic createHttpPutMethod(String url, String sendData)
    throws UnsupportedEncodingException {
        // Same setup as POST except for the request class, so PUT bodies are also UTF-8 JSON.
        HttpConnectionPutLogic httpPutMethod = new HttpConnectionPutLogic(url);
        httpPutMethod.addHeader("Content-Type", "application/json");
        httpPutMethod.setSendData(sendData, SERVER_ENCODE);
        return httpPutMethod;
    }

    /**
     * パッティング登録処理を実行します。<br>
     * サーバの呼び出し処理を行います。<br>
     * @param serverUrl サーバーアクセスURL
     * @param puttingInfo 送信するパッティング情報
     * @param deviceInfo 送信するデバイス情報
     * @param segments 送信するバイナリーデータ
     * @param expectedStatus 成功時に期待するサーバの応答コードを示します。
     * @param errorCode サーバーアクセスに失敗した場合、ここに指定されたエラーコードが例外に設定されます。
     * @return サーバーからのレスポンスのbody部を文字列で返します。
     * @throws ServerAccessException サーバアクセスに失敗した場合の例外
     */
    private String execRegisterPuttingServerAccess(String serverUrl,
            PuttingInfo puttingInfo, DeviceInfo deviceInfo,
            Map<String, InputStream> segments,
            int expectedStatus, int errorCode) throws ServerAccessException {
        // 初期変数
        String result = null;
        // Mirrors execServerAccess but builds a multipart POST, always with Bearer auth and no
        // etag.
        HttpConnectionPostLogic httpPostMethod = null;
        try {
            // The connectivity check runs before any connection object exists, so the finally
            // block has nothing to disconnect on this path.
            if (!isInternetConnected(mContext)) {
                LogUtil.e("M-Tracer", "Do not have an Internet connection.");
                // インターネットに接続されていない場合
                ServerAccessException ex = new ServerAccessException(errorCode);
                ex.setNoInternetConnection(true);
                throw ex;
            }
            // 送信メソッドを設定
            httpPostMethod = new HttpConnectionPostLogic(serverUrl);
            // Reads mAccessTokenInfo, so a token must have been set.
            setBearerAuthorizationHeader(httpPostMethod);

            httpPostMethod.setConnectTimeout(
                    mServerSettingsInfo.getConnectionTimeout());
            httpPostMethod.setSocketTimeout(mServerSettingsInfo.getSocketTimeout());

            // ヘッダ情報の設定
            httpPostMethod.addHeader("Content-Type",
                    "multipart/form-data;boundary=" + HTTP_BODY_MULTIPART_BOUNDARY);
            // The boundary in this header must be the same constant given to the body builder
            // below; otherwise the server cannot split the parts.
            httpPostMethod.addHeader("charset", SERVER_ENCODE);
            // 送信データの設定
            HttpMultipartBodyBuilder httpMultipart =
                new HttpMultipartBodyBuilder(HTTP_BODY_MULTIPART_BOUNDARY, SERVER_ENCODE);
            // 送信パラメータ作成
            if (puttingInfo.getProfile().getSex() != 2) {
                puttingInfo.getProfile().setSex(1);
            }
            // Part order is putting JSON, then device JSON, then each binary stream under its map
            // key as octet-stream, in the map's iteration order.
            httpMultipart.addSegment("putting", "application/json",
                JSON.encode(puttingInfo), SERVER_ENCODE);
            // 送信環境データ作成
            httpMultipart.addSegment("environment", "application/json",
                JSON.encode(deviceInfo), SERVER_ENCODE);
            // バイナリー情報作成
            for (String key : segments.keySet()) {
                httpMultipart.addSegment(key,
                    "application/octet-stream", segments.get(key));
            }
            // The body is fully assembled from the streams before the connection opens, so the
            // streams are read here rather than during sending.
            httpPostMethod.setSendData(httpMultipart.createHttpBody());

            // 送信/応答処理を実行
            httpPostMethod.open();
            httpPostMethod.sendData();
            // 成功時
            int code = httpPostMethod.getHttpResponseCode();
            // Only the exact expected status (201 for registration) counts as success; any other
            // code, including 200, goes to the error handler, which always throws.
            if (code == expectedStatus) {
                result = httpPostMethod.receiveStringData();
            } else {
                errorHandlingAndThrow(httpPostMethod, errorCode, code);
            }
        } catch (SocketTimeoutException ex) {
            LogUtil.e("M-Tracer", "Socket time-out occurs.", ex);
            ServerAccessException ex2 = new ServerAccessException(errorCode, ex);
            ex2.setSocketTimeOut(true);
            throw ex2;
        } catch (UnknownHostException ex) {
            LogUtil.e("M-Tracer", "Unknown host exeption occurs.", ex);
            ServerAccessException ex2 = new ServerAccessException(errorCode, ex);
            ex2.setNoInternetConnection(true);
            throw ex2;
        } catch (IOException ex) {
            // IOは、よくわからないエラー
            LogUtil.e("M-Tracer", "Error fatal in the server access.", ex);
            // Any other I/O failure keeps the caller's error code with no flag set, and the cause
            // is attached.
            throw new ServerAccessException(errorCode, ex);
        } finally {
            if (httpPostMethod != null) {
                // Runs on success and on every thrown exception, so the connection is released on
                // every path once it has been created.
                httpPostMethod.disconnect();
            }
        }

        // Reached only after a success, because the error branch always throws.
        return result;
    }
    /**
     * アクセストークン取得処理を実行します。
     * <p>
     *  サーバから結果を文字で返します。
     * </p>
     * @param url サーバーアクセスURL
     * @param params 送信パラメータ
     * @param errorCode 失敗時の例外にセットするエラーコード
     * @return 認証レスポンス
     * @throws ServerAccessException サーバアクセスに失敗した場合の例外
     */
    private AuthTokenInfo execAuthToken(String url, HashMap<String, String> params, int errorCode)
    throws ServerAccessException {
        // Token requests skip execServerAccess because they need a form-encoded body and Basic
        // client authentication instead of a JSON body with Bearer.
        String tmp = null;
        AuthTokenInfo result = null;
        HttpConnectionPostLogic httpPostMethod = null;
        try {
            if (!isInternetConnected(mContext)) {
                LogUtil.e("M-Tracer", "Do not have an Internet connection.");
                // インターネットに接続されていない場合
                ServerAccessException ex = new ServerAccessException(errorCode);
                ex.setNoInternetConnection(true);
                throw ex;
            }
            // 送信メソッドを設定
            httpPostMethod = new HttpConnectionPostLogic(url);
            httpPostMethod.setConnectTimeout(mServerSettingsInfo.getConnectionTimeout());
            httpPostMethod.setSocketTimeout(mServerSettingsInfo.getSocketTimeout());

            // Basic auth carries the client id and secret from the server settings; no user token
            // is needed at this stage.
            setBasicAuthorizationHeader(httpPostMethod);
            // ヘッダ情報の設定
            httpPostMethod.addHeader("Content-Type", "application/x-www-form-urlencoded");
            // 送信データの生成
            byte[] driverData = getPostDataString(params);
            httpPostMethod.setSendData(driverData);
            // The issue time is captured before the request is opened, so it is no later than the
            // moment the server created the token.
            Date tokenIssueDate = new Date();
            // 送信/応答処理を実行
            httpPostMethod.open();
            httpPostMethod.sendData();
            int code = httpPostMethod.getHttpResponseCode();
            // Token endpoints are expected to answer 200; the decoded object gets the local issue
            // time attached for later expiry checks.
            if (code == HttpURLConnection.HTTP_OK) {
                tmp = httpPostMethod.receiveStringData();
                // A JSON decode failure here is reported with the same error code as the network
                // call.
                result = (AuthTokenInfo) jsonDecode(tmp, AuthTokenInfo.class, errorCode);
                result.setTokenIssueDate(tokenIssueDate);
            } else {
                // Non-200 responses are turned into an exception that carries the server's error
                // body and code.
                errorHandlingAndThrow(httpPostMethod, errorCode, code);
            }
        } catch (SocketTimeoutException ex) {
            LogUtil.e("M-Tracer", "Socket time-out occurs.", ex);
            ServerAccessException ex2 = new ServerAccessException(errorCode, ex);
            ex2.setSocketTimeOut(true);
            throw ex2;
        } catch (UnknownHostException ex) {
            LogUtil.e("M-Tracer", "Unknown host exeption occurs.", ex);
            ServerAccessException ex2 = new ServerAccessException(errorCode, ex);
            ex2.setNoInternetConnection(true);
            throw ex2;
        } catch (IOException ex) {
            LogUtil.e("M-Tracer", "Error fatal in the server access.", ex);
            // IOは、よくわからないエラー
            throw new ServerAccessException(errorCode, ex);
        } finally {
            // Disconnects on both success and failure once the connection object exists.
            if (httpPostMethod != null) {
                httpPostMethod.disconnect();
            }
        }
        // Only a 200 response reaches this point, so the result is never left unset here unless
        // decoding yields null.
        return result;
    }



    /**
     * POSTパラメータを&で区切って文字列を生成して戻します。
     * @param params パラメータ要素
     * @throws UnsupportedEncodingException エンコーディングがサポートされていない場合の例外
     * @return パラメータ文字列
     */
    private byte[] getPostDataString(HashMap<String, String> params)
    throws UnsupportedEncodingException{
        // Joins entries with "&" in HashMap iteration order, which is unspecified, so field order
        // can differ from insertion order. That is fine for a form body.
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            // URLEncoder uses form encoding, so a space becomes "+" and "@" becomes "%40"; keys
            // and values are encoded alike.
            result.append(URLEncoder.encode(entry.getKey(), SERVER_ENCODE));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), SERVER_ENCODE));
        }
        // The joined string is returned as UTF-8 bytes ready to be written as the POST body.
        return result.toString().getBytes(SERVER_ENCODE);
    }

    /**
     * サーバ呼び出し処理を実行します。<br>
     * Pathを除くサーバの呼び出し処理を共通化したものです。<br>
     * サーバから結果をJSONで返します。
     * @param path パス
     * @param httpBody リクエストボディ
     * @param expectedStatus 成功時に期待するサーバの応答コードを示します。
     * @param httpMethod サーバー呼び出しに使用するHttpMethodを示します。
     * @param currentEtag If-Matchヘッダに設定するetag(nullの場合は設定しない)
     * @param errorCode サーバーアクセスに失敗した場合、ここに指定されたエラーコードが例外に設定されます。
     * @param needBear trueの場合はBearer認証、falseの場合はBasic認証のヘッダを設定します。
     * @return サーバーから取得した文字列を戻します
     * @throws ServerAccessException サーバアクセスに失敗した場合の例外
     */
    private String execServerAccess(String path, String httpBody, int expectedStatus,
            HTTP_METHOD_TYPE httpMethod, String currentEtag, int errorCode, boolean needBear)
    throws ServerAccessException {
        // 初期変数
        HttpConnectionLogic httpRequestMethod = null;
        // Shared path for every JSON request: connectivity check, request creation, auth, etag,
        // timeouts, send, status check, read, disconnect.
        String result = null;
        try {
            // Fails fast with the no-connection flag before any socket work, so callers can tell
            // offline apart from server errors.
            if (!isInternetConnected(mContext)) {
                LogUtil.e("M-Tracer", "Do not have an Internet connection.");
                // インターネットに接続されていない場合
                ServerAccessException ex = new ServerAccessException(errorCode);
                ex.setNoInternetConnection(true);
                throw ex;
            }
            // メソッドタイプによって、送信メソッドを設定
            switch (httpMethod) {
            case GET:
                httpRequestMethod = createHttpGetMethod(path);
                break;
            case POST:
                httpRequestMethod = createHttpPostMethod(path, httpBody);
                break;
            case DELETE:
                httpRequestMethod = createHttpDeleteMethod(path);
                break;
            case PUT:
                httpRequestMethod = createHttpPutMethod(path, httpBody);
                break;
            default:
                // Unreachable with the four enum values above, but it keeps httpRequestMethod set
                // on every path that continues.
                throw new ServerAccessException(errorCode);
            }
            // Every caller in this class passes true, so these requests use the user's Bearer
            // token.
            if (needBear) {
                setBearerAuthorizationHeader(httpRequestMethod);
            } else {
                setBasicAuthorizationHeader(httpRequestMethod);
            }

            // A null etag sends no If-Match, so the update or delete is unconditional; a stale
            // etag makes the server return an error status, which is handled below.
            if (currentEtag != null) {
                httpRequestMethod.addHeader(REQUEST_HEADER_ETAG, currentEtag);
            }
            // Timeouts are applied before open, so they cover connecting and reading.
            httpRequestMethod.setConnectTimeout(mServerSettingsInfo.getConnectionTimeout());
            httpRequestMethod.setSocketTimeout(mServerSettingsInfo.getSocketTimeout());
            // 送信/応答処理を実行
            httpRequestMethod.open();
            // sendData is called for every method, including GET and DELETE, whose request objects
            // have no body.
            httpRequestMethod.sendData();
            // 成功時
            int code = httpRequestMethod.getHttpResponseCode();
            // The status must equal the expected code exactly; for example, a 201 where 200 is
            // expected is treated as an error.
            if (code == expectedStatus) {
                // サーバへアクセスしデータ取得を行う。
                result = httpRequestMethod.receiveStringData();
            } else {
                // サーバからエラーが返ってきている場合
                errorHandlingAndThrow(httpRequestMethod, errorCode, code);
            }
        } catch (SocketTimeoutException ex) {
            // The timeout flag lets callers offer a retry separately from other failures.
            LogUtil.e("M-Tracer", "Socket time-out occurs.", ex);
            ServerAccessException ex2 = new ServerAccessException(errorCode, ex);
            ex2.setSocketTimeOut(true);
            throw ex2;
        } catch (UnknownHostException ex) {
            // An unresolvable host is reported with the same no-connection flag as the pre-check.
            LogUtil.e("M-Tracer", "Unknown host exeption occurs.", ex);
            ServerAccessException ex2 = new ServerAccessException(errorCode, ex);
            ex2.setNoInternetConnection(true);
            throw ex2;
        } catch (IOException ex) {
            // IOは、よくわからないエラー
            LogUtil.e("M-Tracer", "Error fatal in the server access.", ex);
            // Remaining I/O failures, including encoding errors from building the body, become
            // plain ServerAccessExceptions with the cause kept.
            throw new ServerAccessException(errorCode, ex);
        } finally {
            // 接続を切断
            if (httpRequestMethod != null) {
                // Releases the connection on success and on every exception path once it has been
                // created.
                httpRequestMethod.disconnect();
            }
        }
        // Reached only after a success, because errorHandlingAndThrow never returns normally.
        return result;
    }

    /**
     * サーバ通信によるバイナリ情報の取得を行い、バイナリー情報をバイトストリームにして返します。
     *
     * @param path パス
     * @param expectedStatus 応答の期待値。この値が取得結果にある場合は正常に処理を実行することを示します。
     * @param errorCode バイナリー情報の取得に失敗した場合に例外にセットするエラーコード
     * @throws ServerAccessException サーバアクセスに失敗した場合の例外
     * @return サーバから取得したバイナリの情報
     */
    private byte[] execServerAccessToStream(String path,
            int expectedStatus, int errorCode) throws ServerAccessException {
        // 初期変数
        HttpConnectionGetLogic httpGetMethod = null;
        // GET path for raw bytes; it differs from execServerAccess in returning byte[] and in not
        // logging the offline case.
        byte[] result = null;
        try {
            // Offline detection happens before any connection object exists.
            if (!isInternetConnected(mContext)) {
                ServerAccessException ex = new ServerAccessException(errorCode);
                // インターネットに接続されていない場合
                ex.setNoInternetConnection(true);
                throw ex;
            }
            // HTTP APIをセットアップ
            httpGetMethod = new HttpConnectionGetLogic(path);
            // Reads mAccessTokenInfo, so a token must be set first.
            setBearerAuthorizationHeader(httpGetMethod);
            httpGetMethod.setConnectTimeout(
                    mServerSettingsInfo.getConnectionTimeout());
            httpGetMethod.setSocketTimeout(mServerSettingsInfo.getSocketTimeout());

            // 送信/応答処理を実行
            httpGetMethod.open();
            // The status is read directly after open, with no send step.
            int code = httpGetMethod.getHttpResponseCode();
            // Only the exact expected status returns the bytes; other codes are decoded as a text
            // error body and thrown.
            if (code == expectedStatus) {
                // 正常時
                // サーバへアクセスしデータ取得を行う。
                result = httpGetMethod.receiveBinaryData();
            } else {
                // エラー時
                errorHandlingAndThrow(httpGetMethod, errorCode, code);
            }
        } catch (SocketTimeoutException ex) {
            LogUtil.e("M-Tracer", "Socket time-out occurs.", ex);
            ServerAccessException ex2 = new ServerAccessException(errorCode, ex);
            ex2.setSocketTimeOut(true);
            throw ex2;
        } catch (UnknownHostException ex) {
            LogUtil.e("M-Tracer", "Unknown host exeption occurs.", ex);
            ServerAccessException ex2 = new ServerAccessException(errorCode, ex);
            ex2.setNoInternetConnection(true);
            throw ex2;
        } catch (IOException ex) {
            // IOは、よくわからないエラー
            LogUtil.e("M-Tracer", "Error fatal in the server access.", ex);
            throw new ServerAccessException(errorCode, ex);
        } finally {
            // Disconnects on every path once the request has been created.
            if (httpGetMethod != null) {
                // 接続を切断
                httpGetMethod.disconnect();
            }
        }
        // Null only if the read itself produced null, since the error branch always throws.
        return result;
    }

    /**
     * アクセス権情報をヘッダに設定します。<br>
     * @param httpRequest HttpRequest
     */
    private void setBearerAuthorizationHeader(HttpConnectionLogic httpRequest) {
        // Reads the token at call time, so a refreshed token is used by the next request without
        // rebuilding this object.
        httpRequest.addHeader("Authorization", "Bearer " + mAccessTokenInfo.getAccessToken());
    }

    /**
     * アクセス権情報をヘッダに設定します。<br>
     * @param httpRequest HttpRequest
     */
    private void setBasicAuthorizationHeader(HttpConnectionLogic httpRequest) {
        // クライアントID、クライアントシークレットの設定
        String clientInfo = getClientId() + ":" + getClientSecret();
        // クライアントIDとクライアントシークレットをBASE64でエンコード
        byte[] token = Base64.encode(clientInfo.getBytes(), Base64.NO_WRAP);
        // Sets the standard "Basic <base64>" credential form.
        httpRequest.addHeader("Authorization", "Basic " + new String(token));
    }

    /**
     * サーバから返却されたエラーに対する処理を行います。
     * @param method サーバへのリクエストに用いたHttpMethod
     * @param errorCode サーバアクセスエラー時の例外に設定するエラーコード
     * @param httpCode サーバアクセス時のHttpStatusCode
     * @throws ServerAccessException サーバから返却されたエラーをラップした例外をthrow
     */
    private void errorHandlingAndThrow(HttpConnectionLogic method, int errorCode, int httpCode)
    throws ServerAccessException {
        // Always ends by throwing; the three branches only decide how much detail the exception
        // carries.
        ServerAccessException ex;
        try {
            // エラーロギング
            String errorResult = method.receiveStringData();
            LogUtil.e("M-Tracer", "Server returns an error response. response text:" + errorResult);

            ex = new ServerAccessException(errorCode);
            ex.setErrorResponse(errorResult);
            // The server error code is pulled from the body's JSON, falling back to the raw text
            // when it is not JSON.
            ex.setErrorCode(getResponseErrorCode(errorResult));
            ex.setStatusCode(httpCode);
        } catch (IOException ex2) {
            LogUtil.e("M-Tracer", "Server returns an error response. JSON:null");
            ex = new ServerAccessException(errorCode);
            ex.setStatusCode(httpCode);
        } catch (Exception ex3) {
            LogUtil.e("M-Tracer", "Error fatal in the server access.", ex3);
            ex = new ServerAccessException(errorCode);
        }
        // The single throw point keeps the method's contract: it never returns normally.
        throw ex;
    }

    /**
     * レスポンスメッセージからエラーコードを取得します。
     * @param errorMsg サーバからのエラーメッセージ
     * @return サーバから取得したエラーコード(取得できなければnull、デコードできなければエラーメッセージ)
     */
    private String getResponseErrorCode(String errorMsg) {
        // Defaults to the raw message, so a non-JSON error body is returned unchanged as the code.
        String result = errorMsg;
        ErrorInfo errorInfo = null;
        try {
            // The error code 0 is never seen, because the decode exception is swallowed just
            // below.
            errorInfo = (ErrorInfo) jsonDecode(errorMsg, ErrorInfo.class, 0);
        } catch (ServerAccessException ex) {
            // エラー時に無視
        }
        // Prefers "error" over "code"; a JSON body with neither gives null rather than the raw
        // text. Example: {"code":"E1"} gives "E1".
        if (errorInfo != null) {
            if (errorInfo.getError() != null) {
                result = errorInfo.getError();
            } else if (errorInfo.getCode() != null) {
                result = errorInfo.getCode();
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * インターネット接続されているかチェックします。
     * @param context コンテキスト
     * @return 有効なネットワークが存在すればtrue
     */
    private  boolean isInternetConnected(Context context) {
        // Asks the platform connectivity service for the active network.
        ConnectivityManager connMgr = (ConnectivityManager)
        context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network record counts as connected; the server is not probed, so a reachable
        // network can still fail later with a timeout or unknown host.
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        // ネットワークの接続があるか
        return  activeNetwork != null;
    }

    /**
     * デプロイ先URLを取得します。
     * @return デプロイusURL
     */
    private String getDeploymentUrl() {
        // Base for sports data such as profile, putter set and puttings; it is read on each call,
        // so settings changes apply at once.
        return mServerSettingsInfo.getDeploymentUrl();
    }

    /**
     * 認可用デプロイ先URLを取得します。
     * @return 認可用デプロイusURL
     */
    private String getAuthDeploymentUrl() {
        // Base for the OAuth token endpoint used by all three grant types.
        return mServerSettingsInfo.getAuthDeploymentUrl();
    }

    /**
     * 認可API用デプロイ先URLを取得します。
     * @return 認可API用デプロイusURL
     */
    private String getAuthApiDeploymentUrl() {
        // Base for account and one-time key endpoints.
        return mServerSettingsInfo.getAuthApiDeploymentUrl();
    }

    /**
     * サービス用デプロイ先URLを取得します。
     * @return サービス用デプロイURL
     */
    private String getServiceDeploymentUrl() {
        // Base for service register, get and unregister.
        return mServerSettingsInfo.getServiceDeploymentUrl();
    }

    /**
     * Client idを取得します。
     * @return クライアントID
     */
    private String getClientId() {
        // Client id for the Basic header on token requests.
        return mServerSettingsInfo.getClientId();
    }

    /**
     * Client secretを取得します。
     * @return クライアントシークレット
     */
    private String getClientSecret() {
        // Client secret paired with the client id in the Basic header.
        return mServerSettingsInfo.getClientSecret();
    }

    /**
     * JSONをデコードします。
     * @param src デコード対象のJSON文字列
     * @param classType デコードするクラス
     * @param errorCode 失敗時の例外にセットするエラーコード
     * @return デコードされたオブジェクト
     * @throws ServerAccessException JSONのデコードに失敗した場合の例外
     */
    private Object jsonDecode(String src, Class<?> classType, int errorCode)
    throws ServerAccessException {
        // Only JSONException is converted, and it is tagged with the caller's error code so a bad
        // body is reported as a failure of that operation.
        try {
            // The caller casts the returned Object to the class it passed.
            return JSON.decode(src, classType);
        } catch (JSONException ex) {
            throw new ServerAccessException(errorCode, ex);
        }
    }

    /**
     * URLのコンテンツが特定の日時以降に更新されているかをチェックします。
     * @param updateCheckUrl 更新のチェックを行う対象のURL
     * @param lastUpdateDate 前回のコンテンツ更新板時間。nullの場合は更新された時刻をサーバ時間でセットして戻します。
     * @return lastUpdateDateから引数のコンテンツがどこかが更新されているか。更新されている場合は、新しく除去した
     *  ページの更新日を戻します。更新されていない場合はnullを戻します。
     */
    public Date checkModifiedPage(String updateCheckUrl, Date lastUpdateDate) {
        // Never throws: offline, I/O errors, unmodified pages and unparsable dates all yield null.
        Date result = null;
        if (!isInternetConnected(mContext)) {
            return result;
        }
        HttpConnectionGetLogic httpGet = null;
        try {
            // Uses an arbitrary URL with no authorization header, unlike the API calls above.
            httpGet = new HttpConnectionGetLogic(updateCheckUrl);
            httpGet.setConnectTimeout(mServerSettingsInfo.getConnectionTimeout());
            httpGet.setSocketTimeout(mServerSettingsInfo.getSocketTimeout());

            // HTTP dates use English day and month names in GMT, hence Locale.US and the explicit
            // time zone; the same formatter both writes If-Modified-Since and parses the Date
            // reply.
            SimpleDateFormat format = new SimpleDateFormat(HTTP_HEAD_DATE_FORMAT, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            // With no previous date, the request is unconditional, so any 200 returns the server's
            // current Date header.
            if (lastUpdateDate != null) {
                httpGet.addHeader("If-Modified-Since", format.format(lastUpdateDate));
            }
            // The status is read directly after open; a 304 Not Modified or any non-200 code
            // leaves the result null.
            httpGet.open();
            int code = httpGet.getHttpResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // 更新されている場合
                // Dateヘッダの日時を戻します。
                String[] date = httpGet.getResponseHeaderFields("Date");
                // Takes the first Date value and ignores any repeats; a missing header leaves
                // null.
                if (date != null && date.length > 0) {
                    try {
                        // A date the formatter cannot parse is ignored, so the caller sees null as
                        // if nothing changed.
                        result = format.parse(date[0]);
                    } catch (ParseException ex2) {
                        // nop
                    }
                }
            }
        } catch (IOException ex) {
            // 例外IOの場合nullを戻す。
        } finally {
            // Releases the connection on every path once it has been created.
            if (httpGet != null) {
                httpGet.disconnect();
            }
        }
        return result;
    }

    /**
     * ワンタイムキー認可を実施します。
     *
     * @param subjectId 利用者のIDを示します。
     * @return ワンタイムキー認可情報
     * @throws ServerAccessException サーバーアクセス時の例外
     */
    public LoginOneTimeKey getLoginOneTimeKey(String subjectId)
    throws ServerAccessException {
        // Posts an empty JSON body to the auth API base with Bearer auth and expects 201 Created;
        // any other status throws with the one-time-key error code.
        String accessUrl = getAuthApiDeploymentUrl()
            + String.format(URL_LOGIN_ONETIME_KEY, subjectId);
        // サーバーにアクセス
        String response = execServerAccess(accessUrl, "",
                HttpURLConnection.HTTP_CREATED, HTTP_METHOD_TYPE.POST, null,
                AnalysisCommonParameter.STYPE_LOGIN_ONETIME_KEY, true);

        // JSON文字列をデコード
        LoginOneTimeKey result = (LoginOneTimeKey)
            jsonDecode(response, LoginOneTimeKey.class, AnalysisCommonParameter.STYPE_LOGIN_ONETIME_KEY);
        return result;
    }
}
