package com.epson.mtputter.dto;

import java.io.Serializable;

/**
 * ユーザ情報
 */
public class UserInfo implements Serializable{

    /**
     * Groups account and profile information for one user.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Both references are stored as given by the setters, without copying, and are null until set.
     */
    private AccountInfo mAccountInfo;  // アカウント情報
    private ProfileInfo mProfileInfo;  // プロフィール情報

    //コンストラクタなし

    /**
     * アカウント情報取得
     *
     * @return アカウント情報
     */
    public AccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    /**
     * アカウント情報設定
     *
     * @param accountInfo アカウント情報
     */
    public void setAccountInfo(AccountInfo accountInfo) {
        // The caller's object is held directly, so later changes to it are seen through this
        // UserInfo.
        this.mAccountInfo = accountInfo;
    }

    /**
     * プロフィール情報取得
     *
     * @return プロフィール情報
     */
    public ProfileInfo getProfileInfo() {
        return mProfileInfo;
    }

    /**
     * プロフィール情報設定
     *
     * @param profileInfo プロフィール情報
     */
    public void setProfileInfo(ProfileInfo profileInfo) {
        this.mProfileInfo = profileInfo;
    }
}
