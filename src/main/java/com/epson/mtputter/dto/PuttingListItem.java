/*
 * Holds the summary values of one putting record as one row of a list. It has plain get/set pairs
 * and no JSON hints, so nothing here maps it to server keys or computes any value.
 */
package com.epson.mtputter.dto;

import java.io.Serializable;
import java.util.Date;

public class PuttingListItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Setter parameter names differ from field names, e.g. setSwingId(id) and
	 * setImpactHeadSpeed(headSpeed), but each setter stores into the field its method name gives.
	 */
	private int mSwingId;            //ローカルDB用ID
	private float mImpactFaceAngle;	// インパクトフェースアングル
	private float mHorizontalHitPoint;			// 左右インパクト位置
	private float mImpactHeadSpeed;			// インパクトヘッドスピード
	private float mDeltaLoftAngle;				// Δロフト角度
	private boolean mBookmarkFlag;		// ブックマークフラグ
	private Date mMeasuredAt;			// 計測日時
	/**
	 * Stored as given; no score is computed from the other fields here.
	 */
	private int mTotalPerformanceScore;	// 総合点数
	private int mRating;				// 評価
	private String mComment;			// コメント

	public int getSwingId() {
		return mSwingId;
	}
	public void setSwingId(int id) {
		this.mSwingId = id;
	}
	
	public float getImpactFaceAngle() {
		return mImpactFaceAngle;
	}
	public void setImpactFaceAngle(float faceAngle) {
		this.mImpactFaceAngle = faceAngle;
	}
	public float getHorizontalHitPoint() {
		return mHorizontalHitPoint;
	}
	public void setHorizontalHitPoint(float horizontalHitPoint) {
		this.mHorizontalHitPoint = horizontalHitPoint;
	}
	
	public float getImpactHeadSpeed() {
		return mImpactHeadSpeed;
	}
	public void setImpactHeadSpeed(float headSpeed) {
		this.mImpactHeadSpeed = headSpeed;
	}
	public float getDeltaLoftAngle() {
		return mDeltaLoftAngle;
	}
	public void setDeltaLoftAngle(float loftAngle) {
		this.mDeltaLoftAngle = loftAngle;
	}

	public boolean isBookmarkFlag() {
		return mBookmarkFlag;
	}
	public void setBookmarkFlag(boolean bookmarkFlag) {
		this.mBookmarkFlag = bookmarkFlag;
	}

	public Date getMeasuredAt() {
		return mMeasuredAt;
	}
	public void setMeasuredAt(Date measuredAt) {
		this.mMeasuredAt = measuredAt;
	}
	
	public int getTotalPerformanceScore() {
		return mTotalPerformanceScore;
	}
	public void setTotalPerformanceScore(int totalPerformanceScore) {
		this.mTotalPerformanceScore = totalPerformanceScore;
	}
	
	public int getRating() {
		return mRating;
	}
	public void setRating(int rating) {
		this.mRating = rating;
	}

	/**
	 * May return null, unlike PuttingEvaluationInfo.getComment, which turns null into an empty
	 * string.
	 */
	public String getComment() {
		return mComment;
	}
	public void setComment(String comment) {
		this.mComment = comment;
	}
	
}
