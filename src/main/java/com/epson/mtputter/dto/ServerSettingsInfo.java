package com.epson.mtputter.dto;

import java.io.Serializable;

/**
 * サーバ設定情報DTOクラス
 */
public class ServerSettingsInfo implements Serializable {
    /**
     * Server connection settings, with no JSON annotations, so any JSON mapping uses the bean
     * property names.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The four URLs are independent fields; nothing here joins them or checks that they are
     * consistent or non-null.
     */
    private String mDeploymentUrl; // サーバー デプロイメント URL
    private String mAuthApiDeploymentUrl; // 承認API デプロイメント URL
    private String mAuthDeploymentUrl; // 承認 デプロイメント URL
    private String mServiceDeploymentUrl; // サービス デプロイメント URL
    /**
     * The client id and secret are kept as plain strings in a Serializable object. Any serialized
     * copy of this object includes them.
     */
    private String mClientId; // 承認API のアクセス時に使用するCLIENT-ID
    private String mClientSecret; // 承認API のアクセス時に使用するCLIENT-SECRET
    /**
     * Both timeouts are in milliseconds and default to 0 while unset; no range is enforced here.
     */
    private int mConnectionTimeout; // 通信接続時のタイムアウト時間（ミリ秒）
    /**
     * Kept separate from the connection timeout so the two limits can be set independently.
     */
    private int mSocketTimeout; // ソケット接続時のタイムアウト時間（ミリ秒）

    /**
     * サーバー デプロイメント URL 取得
     *
     * @return String サーバー デプロイメント URL
     */
    public String getDeploymentUrl() {
        return mDeploymentUrl;
    }

    /**
     * サーバー デプロイメント URL 設定
     *
     * @param deploymentUrl サーバー デプロイメント URL
     */
    public void setDeploymentUrl(String deploymentUrl) {
        this.mDeploymentUrl = deploymentUrl;
    }

    /**
     * 承認API デプロイメント URL 取得
     *
     * @return String 承認API デプロイメント URL
     */
    public String getAuthApiDeploymentUrl() {
        return mAuthApiDeploymentUrl;
    }

    /**
     * 承認API デプロイメント URL 設定
     *
     * @param deploymentUrl 承認API デプロイメント URL
     */
    public void setAuthApiDeploymentUrl(String deploymentUrl) {
        this.mAuthApiDeploymentUrl = deploymentUrl;
    }

    /**
     * 承認 デプロイメント URL 取得
     *
     * @return String 承認 デプロイメント URL
     */
    public String getAuthDeploymentUrl() {
        return mAuthDeploymentUrl;
    }

    /**
     * 承認 デプロイメント URL 設定
     *
     * @param deploymentUrl 承認 デプロイメント URL
     */
    public void setAuthDeploymentUrl(String deploymentUrl) {
        this.mAuthDeploymentUrl = deploymentUrl;
    }

    /**
     * サービス デプロイメント URL 取得
     *
     * @return String サービス デプロイメント URL
     */
    public String getServiceDeploymentUrl() {
        return mServiceDeploymentUrl;
    }

    /**
     * サービス デプロイメント URL 設定
     *
     * @param deploymentUrl サービス デプロイメント URL
     */
    public void setServiceDeploymentUrl(String deploymentUrl) {
        this.mServiceDeploymentUrl = deploymentUrl;
    }

    /**
     * クライアントID 取得
     *
     * @return String クライアントID
     */
    public String getClientId() {
        return mClientId;
    }

    /**
     * クライアントID 設定
     *
     * @param clientId クライアントID
     */
    public void setClientId(String clientId) {
        this.mClientId = clientId;
    }

    /**
     * クライアントSECRET 取得
     *
     * @return String クライアントSECRET
     */
    public String getClientSecret() {
        return mClientSecret;
    }

    /**
     * クライアントSECRET 設定
     *
     * @param clientSecret クライアントSECRET
     */
    public void setClientSecret(String clientSecret) {
        this.mClientSecret = clientSecret;
    }

    /**
     * Getter:通信接続時のタイムアウト時間（ミリ秒）
     *
     * @return 通信接続時のタイムアウト時間（ミリ秒）
     */
    public int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    /**
     * Setter:通信接続時のタイムアウト時間（ミリ秒）
     *
     * @param connectionTimeout 通信接続時のタイムアウト時間（ミリ秒）
     */
    public void setConnectionTimeout(int connectionTimeout) {
        this.mConnectionTimeout = connectionTimeout;
    }

    /**
     * Getter:ソケット接続時のタイムアウト時間（ミリ秒）
     *
     * @return ソケット接続時のタイムアウト時間（ミリ秒）
     */
    public int getSocketTimeout() {
        return mSocketTimeout;
    }

    /**
     * Setter:ソケット接続時のタイムアウト時間（ミリ秒）
     *
     * @param socketTimeout ソケット接続時のタイムアウト時間（ミリ秒）
     */
    public void setSocketTimeout(int socketTimeout) {
        this.mSocketTimeout = socketTimeout;
    }
}
