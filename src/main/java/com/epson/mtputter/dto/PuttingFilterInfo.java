/*
 * Holds search conditions for putting records. The constructor calls reset, so every condition
 * except the display unit starts unset, and reset can clear them again later.
 */
package com.epson.mtputter.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PuttingFilterInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private boolean mBookmarkFlag;		// ブックマークフラグ
	private int mRating;				// 評価
	/**
	 * Held by reference; the setter does not copy the list.
	 */
	private List<PutterTypeInfo> mPutterType;
	private float mTargetRun;		    // 目標ラン
	private int mGreenSpeed;		    // グリーンスピード
	private Date mFromMeasuredAt;		// 検索開始日時
	private Date mToMeasuredAt;			// 検索終了日時
	/**
	 * Not touched by reset, so it keeps its value across resets, and that value is 0 on a new
	 * object.
	 */
	private int mDispUnit;          //ユーザーの単位の設定

	// コンストラクタ
	public PuttingFilterInfo() {
		
		// 初期化
		this.reset();
	}
	
	// 単位以外の条件を未指定の状態に戻す
	public void reset() {
		this.mBookmarkFlag = false;
		// Rating, target run and green speed use -1 as unset, so readers must test for -1 rather
		// than 0; putter types and dates use null, and the bookmark flag uses false.
		this.mRating = -1;
		mPutterType = null;
		mTargetRun = -1;
		mGreenSpeed = -1;
		mFromMeasuredAt = null;
		mToMeasuredAt = null;
	}
	
	public boolean isBookmarkFlag() {
		return mBookmarkFlag;
	}
	public void setBookmarkFlag(boolean bookmarkFlag) {
		this.mBookmarkFlag = bookmarkFlag;
	}
	
	public int getRating() {
		return mRating;
	}
	public void setRating(int rating) {
		this.mRating = rating;
	}
	
	public List<PutterTypeInfo> getPutterTypeInfo() {
		return mPutterType;
	}
	public void setPutterTypeInfo(List<PutterTypeInfo> putterType) {
		this.mPutterType = putterType;
	}
	
	public float getTargetRun() {
		return mTargetRun;
	}
	public void setTargetRun(float targetRun) {
		this.mTargetRun = targetRun;
	}
	
	public int getGreenSpeed() {
		return mGreenSpeed;
	}
	public void setGreenSpeed(int greenSpeed) {
		this.mGreenSpeed = greenSpeed;
	}
	
	public Date getFromMeasuredAt() {
		return mFromMeasuredAt;
	}
	public void setFromMeasuredAt(Date fromMeasuredAt) {
		this.mFromMeasuredAt = fromMeasuredAt;
	}
	
	public Date getToMeasuredAt() {
		return mToMeasuredAt;
	}
	public void setToMeasuredAt(Date toMeasuredAt) {
		this.mToMeasuredAt = toMeasuredAt;
	}
	
	public int getDispUnit() {
		return mDispUnit;
	}

	public void setDispUnit(int dispUnit) {
		this.mDispUnit = dispUnit;
	}
}
