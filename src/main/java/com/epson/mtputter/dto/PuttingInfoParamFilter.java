/*
 * Holds one boolean per putting record element to request, named after PuttingInfo's members. Each
 * flag has its own accessor pair, and setAll sets all of them together.
 */
package com.epson.mtputter.dto;

import java.io.Serializable;

public class PuttingInfoParamFilter implements Serializable {
	
	private static final long serialVersionUID = 1L;

	// 取得データ要素
	private boolean mId;
	private boolean mMeasuredAt;
	private boolean mUpdatedAt;
	private boolean mEtag;
	private boolean mProfile;
	private boolean mPutter;
	private boolean mEvaluation;
	private boolean mPuttingResult;
	private boolean mMeasurement;
	
	// コンストラクタ
	public PuttingInfoParamFilter() {
		
		// 初期化
		this.mId = false;
		this.mMeasuredAt = false;
		this.mUpdatedAt = false;
		this.mEtag = false;
		this.mProfile = false;
		this.mPutter = false;
		this.mEvaluation = false;
		this.mPuttingResult = false;
		this.mMeasurement = false;
	}
	
	public boolean isId() {
		return mId;
	}
	public void setId(boolean id) {
		this.mId = id;
	}

	public boolean isMeasuredAt() {
		return mMeasuredAt;
	}
	public void setMeasuredAt(boolean measuredAt) {
		this.mMeasuredAt = measuredAt;
	}

	public boolean isUpdatedAt() {
		return mUpdatedAt;
	}
	public void setUpdatedAt(boolean updatedAt) {
		this.mUpdatedAt = updatedAt;
	}

	public boolean isEtag() {
		return mEtag;
	}
	public void setEtag(boolean etag) {
		this.mEtag = etag;
	}

	public boolean isProfile() {
		return mProfile;
	}
	public void setProfile(boolean profile) {
		this.mProfile = profile;
	}

	public boolean isPutter() {
		return mPutter;
	}
	public void setPutter(boolean putter) {
		this.mPutter = putter;
	}

	public boolean isEvaluation() {
		return mEvaluation;
	}
	public void setEvaluation(boolean evaluation) {
		this.mEvaluation = evaluation;
	}

	public boolean isPuttingResult() {
		return mPuttingResult;
	}
	public void setPuttingResult(boolean puttingResult) {
		this.mPuttingResult = puttingResult;
	}

	public boolean isMeasurement() {
		return mMeasurement;
	}
	public void setMeasurement(boolean measurement) {
		this.mMeasurement = measurement;
	}

	// 全項目の取得対象を一括で設定する
	public void setAll(boolean b){
		this.setPutter(b);
		this.setEtag(b);
		this.setId(b);
		this.setMeasuredAt(b);
		this.setMeasurement(b);
		this.setProfile(b);
		this.setPuttingResult(b);
		this.setEvaluation(b);
		
		this.setUpdatedAt(b);
	}

}
