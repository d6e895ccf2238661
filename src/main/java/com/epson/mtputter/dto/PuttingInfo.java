/*
 * Represents one putting record exchanged with the server as JSON through JSONIC hints, together
 * with local-only fields that are hidden from JSON. Dates are kept as Date objects and reach JSON
 * only as strings converted by FormatterUtil. Each date therefore has an ignored Date accessor
 * pair and a named string pair. The nested profile, putter, evaluation, result and measurement
 * objects are held by reference and serialized under their own keys.
 */
package com.epson.mtputter.dto;

import com.epson.mtputter.util.FormatterUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.arnx.jsonic.JSONHint;

public class PuttingInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The swing ID and dirty flag have ignored accessors, so they never appear in the JSON that is
	 * sent or received.
	 */
	private int mSwingId;		// ローカル用管理ID
	private int mDirtyFlag;		// ローカル用ダーティーフラグ
	
	private String mId;			
	private Date mMeasuredAt;			// 計測日時
	private String mTimeZone;			// タイムゾーン
	private Date mUpdatedAt;			// 更新日時
	private String mEtag;				// ETag	
	private ProfileByPuttingInfo mProfile;		// プロファイル
	private PutterInfo mPutter;					// 適用パター
	private PuttingEvaluationInfo mEvaluation;	// 評価
	private PuttingSendDataInfo mPuttingResult;	// 解析結果
	private List<MeasurementInfo> mMeasurement;	// 測定

	@JSONHint(ignore = true)
	public int getSwingId() {
		return mSwingId;
	}
	@JSONHint(ignore = true)
	public void setSwingId(int swingId) {
		this.mSwingId = swingId;
	}
	
	@JSONHint(ignore = true)
	public int getDirtyFlag() {
		return mDirtyFlag;
	}
	@JSONHint(ignore = true)
	public void setDirtyFlag(int dirtyFlag) {
		this.mDirtyFlag = dirtyFlag;
	}
	
	@JSONHint(name = "id")
	public String getId() {
		return mId;
	}
	@JSONHint(name = "id")
	public void setId(String id) {
		this.mId = id;
	}
	
	@JSONHint(ignore = true)
	public Date getMeasuredAt() {
		return mMeasuredAt;
	}
	/**
	 * Reads mMeasuredAt through FormatterUtil, so the server string and getMeasuredAt describe the
	 * same stored Date.
	 */
	@JSONHint(name = "measured_at")
	public String getMeasuredAtForServerFormat() {
		return FormatterUtil.convertDate2ServerStr(mMeasuredAt);
	}
	@JSONHint(ignore = true)
	public void setMeasuredAt(Date measuredAt) {
		this.mMeasuredAt = measuredAt;
	}
	/**
	 * Writes the same field as setMeasuredAt, so whichever of the two runs last wins.
	 */
	@JSONHint(name = "measured_at")
	public void setMeasuredAtForServerFormat(String measuredAt) {
		this.mMeasuredAt = FormatterUtil.convertServerStr2Date(measuredAt);
	}

	@JSONHint(ignore = true)
	public Date getUpdatedAt() {
		return mUpdatedAt;
	}
	@JSONHint(name = "updated_at")
	public String getUpdatedAtForServerFormat() {
		return FormatterUtil.convertDate2ServerStr(mUpdatedAt);
	}
	@JSONHint(ignore = true)
	public void setUpdatedAt(Date updatedAt) {
		this.mUpdatedAt = updatedAt;
	}
	@JSONHint(name = "updated_at")
	public void setUpdatedAtForServerFormat(String updatedAt) {
		this.mUpdatedAt = FormatterUtil.convertServerStr2Date(updatedAt);
	}

	@JSONHint(ignore = true)
	public String getTimeZone() {
		return mTimeZone;
	}
	@JSONHint(ignore = true)
	public void setTimeZone(String timeZone) {
		this.mTimeZone = timeZone;
	}
	
	/**
	 * Derived on each call from mMeasuredAt and mTimeZone; there is no stored field for it.
	 */
	@JSONHint(name = "local_measured_at")
	public String getLocalMeasuredAtForServerFormat() {
		return FormatterUtil.convertLocalDate(mMeasuredAt, mTimeZone);
	}
	// 受信した値は使わず、タイムゾーンをクリアする
	@JSONHint(name = "local_measured_at")
	public void setLocalMeasuredAtForServerFormat(String local) {
		// After JSON reading of local_measured_at, mTimeZone is null, so later sends pass a null
		// zone to convertLocalDate unless setTimeZone is called again.
		mTimeZone = null;
	}
	
	@JSONHint(name = "etag")
	public String getEtag() {
		return mEtag;
	}
	@JSONHint(name = "etag")
	public void setEtag(String etag) {
		this.mEtag = etag;
	}

	@JSONHint(name = "profile")
	public ProfileByPuttingInfo getProfile() {
		return mProfile;
	}
	@JSONHint(name = "profile")
	public void setProfile(ProfileByPuttingInfo profile) {
		this.mProfile = profile;
	}

	@JSONHint(name = "putter")
	public PutterInfo getPutter() {
		return mPutter;
	}
	@JSONHint(name = "putter")
	public void setPutter(PutterInfo putter) {
		this.mPutter = putter;
	}

	@JSONHint(name = "putting_evaluation")
	public PuttingEvaluationInfo getEvaluation() {
		return mEvaluation;
	}
	@JSONHint(name = "putting_evaluation")
	public void setEvaluation(PuttingEvaluationInfo evaluation) {
		this.mEvaluation = evaluation;
	}
	
	/**
	 * Typed as PuttingSendDataInfo, so it can hold a PuttingAnalysisResultInfo, whose overrides
	 * then answer the shared accessors.
	 */
	@JSONHint(name = "putting_result")
	public PuttingSendDataInfo getPuttingResult() {
		return mPuttingResult;
	}
	@JSONHint(name = "putting_result")
	public void setPuttingResult(PuttingSendDataInfo shot) {
		this.mPuttingResult = shot;
	}

	@JSONHint(name = "measurement")
	public List<MeasurementInfo> getMeasurement() {
		return mMeasurement;
	}
	@JSONHint(name = "measurement")
	public void setMeasurement(List<MeasurementInfo> measurement) {
		this.mMeasurement = measurement;
	}	
}
