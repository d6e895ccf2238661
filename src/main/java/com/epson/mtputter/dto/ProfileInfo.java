/*
 * Holds a user profile in the app's own form and converts it to and from the server's JSON shape.
 * Plain fields map one to one by JSON hints. The display unit and the update time keep local
 * types, an int and a Date, which are hidden from JSON and exchanged through String accessors
 * using UnitConverterUtil and FormatterUtil.
 */
package com.epson.mtputter.dto;

import android.annotation.SuppressLint;

import com.epson.mtputter.util.FormatterUtil;
import com.epson.mtputter.util.UnitConverterUtil;

import java.io.Serializable;
import java.util.Date;

import net.arnx.jsonic.JSONHint;

/**
 * The DefaultLocale lint check is suppressed because setCountry calls toLowerCase without a
 * locale, which uses the device's default locale.
 */
@SuppressLint("DefaultLocale")
public class ProfileInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mName;
    private int mHeight;
    private int mGolfSwingType;
    private int mGolfAverageScore;
    private int mGolfPlayerType;
    private String mCountry;
    private int mDispUnit;
    private Date mUpdatedAt;
    private String mEtag;

    private int mDirtyFlag;

    @JSONHint(name="name")
    public String getName() { return this.mName; }
    @JSONHint(name="name")
    public void setName(String name) { this.mName = name; }

    @JSONHint(name="height")
    public int getHeight() { return this.mHeight; }
    @JSONHint(name="height")
    public void setHeight(int height) { this.mHeight = height; }

    @JSONHint(name="golf_swing_type")
    public int getGolfSwingType() { return this.mGolfSwingType; }
    @JSONHint(name="golf_swing_type")
    public void setGolfSwingType(int golfSwingType) { this.mGolfSwingType = golfSwingType; }

    @JSONHint(name="golf_average_score")
    public int getGolfAverageScore() { return this.mGolfAverageScore; }
    @JSONHint(name="golf_average_score")
    public void setGolfAverageScore(int golfAverageScore) { this.mGolfAverageScore = golfAverageScore; }

    @JSONHint(name="golf_player_type")
    public int getGolfPlayerType() { return this.mGolfPlayerType; }
    @JSONHint(name="golf_player_type")
    public void setGolfPlayerType(int golfPlayerType) { this.mGolfPlayerType = golfPlayerType; }

    @JSONHint(name="country")
    public String getCountry() { return mCountry; }
    /**
     * Stores the code lowercased, so "JP" becomes "jp"; null is kept as null rather than failing.
     */
    @JSONHint(name="country")
    public void setCountry(String country) { mCountry = (country != null) ? country.toLowerCase() : country; }

    /**
     * The int unit is hidden from JSON. On write it is sent as unit_system through the String
     * getter below, and an incoming unit_system string is converted back into it by the matching
     * setter, so both directions depend on UnitConverterUtil's two mappings agreeing.
     */
    @JSONHint(ignore=true)
    public int getDispUnit() { return mDispUnit; }
    @JSONHint(ignore=true)
    public void setDispUnit(int dispUnit) { mDispUnit = dispUnit; }

     // データ送信用
    @JSONHint(name="unit_system")
    public String getDispUnitForServerFormat() { return UnitConverterUtil.convertDispUnitLocalToServer(mDispUnit); }

    // GET用
    @JSONHint(name="unit_system")
    public void setDispUnitForServerFormat(String unitSystem){ mDispUnit = UnitConverterUtil.convertDispUnitServerToLocal(unitSystem); }

    /**
     * The Date is hidden; updated_at is written as the string FormatterUtil.convertDate2ServerStr
     * makes from it and read back through convertServerStr2Date.
     */
    @JSONHint(ignore=true)
    public Date getUpdatedAt() { return mUpdatedAt; }
    @JSONHint(name="updated_at")
    public String getUpdatedAtForServerFormat() {
        return FormatterUtil.convertDate2ServerStr(mUpdatedAt);
    }

    @JSONHint(ignore=true)
    public void setUpdatedAt(Date updatedAt) { mUpdatedAt = updatedAt; }

    // GET用
    @JSONHint(name="updated_at")
    public void setUpdatedAtForServerFormat(String updatedAtStr) {
        // サーバー形式は String型
        mUpdatedAt = FormatterUtil.convertServerStr2Date( updatedAtStr );
    }

    @JSONHint(name="etag")
    public String getEtag() { return mEtag; }
    @JSONHint(name="etag")
    public void setEtag(String etag) { mEtag = etag; }

    /**
     * The dirty flag has no JSON hint here, unlike the same flag in PutterSetInfo, which is marked
     * ignore.
     */
    public int getDirtyFlag() { return mDirtyFlag; }
    public void setDirtyFlag(int dirtyFlag) { mDirtyFlag = dirtyFlag; }
}
