/*
 * Pairs a registration flag with a nested ProfileInfo, both bound by @JSONHint to the registered
 * and profile keys for jsonic.
 */
package com.epson.mtputter.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class ServiceInfo implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * false until set, so a never-set instance reads as not registered.
     */
    private boolean mRegistered;
    /**
     * Null until setProfile runs; callers must handle null before reading it.
     */
    private ProfileInfo mProfile;

    // jsonic利用コンストラクタ：なし

    /**
     * 登録有無
     *
     * @return 登録有無
     */
    @JSONHint(name="registered")
    public boolean isRegistered() {
        return mRegistered;
    }

    /**
     * 登録有無
     *
     * @param registered 登録有無
     */
    @JSONHint(name="registered")
    public void setRegistered(boolean registered) {
        this.mRegistered = registered;
    }

    /**
     * プロフィール情報
     *
     * @return プロフィール情報
     */
    @JSONHint(name="profile")
    public ProfileInfo getProfile() {
        return mProfile;
    }

    /**
     * プロフィール情報
     *
     * @param profile プロフィール情報
     */
    @JSONHint(name="profile")
    public void setProfile(ProfileInfo profile) {
        this.mProfile = profile;
    }
}
