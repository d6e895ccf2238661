/*
 * Holds a user's evaluation of one putt and maps it to JSON through JSONIC hints. The target run
 * is sent as one string that joins a rounded number and its unit. The unit field is shared by the
 * send and receive accessors: receiving sets it and sending reads it.
 */
package com.epson.mtputter.dto;

import com.epson.mtputter.util.UnitConverterUtil;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class PuttingEvaluationInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private float mTargetRun = 3.0F;			// 目標ラン
	private int mGreenSpeed = 20;		// グリーンスピード
	private int mRating;				// 評価
	private String mComment;				// コメント
	private boolean mBookmarkFlag;		// ブックマークフラグ
	
	/**
	 * The default green speed of 20 is one of these entries.
	 */
	public static final int[] GREEN_SPEED_LIST = {10, 20, 30};

	// 単位の設定 (1:m 2:ft)
	private int mDispUnit;
	
	@JSONHint(ignore = true)
	public float getTargetRun() {
		return mTargetRun;
	}
	@JSONHint(ignore = true)
	public void setTargetRun(float targetRun) {
		this.mTargetRun = targetRun;
	}
	
	// 単位付きの文字列で送信する
	@JSONHint(name = "target_run")
	public String getTargetRunForSend() {
		String result;
		// With unit 1, a rounded value of 3.0 gives "3.0m"; any other unit, including the default
		// 0, gives "3.0ft".
		result = Float.toString(UnitConverterUtil.roundDown(mTargetRun, 1));
		
		if(mDispUnit == 1){
			result = result + "m";
		}else{
			result = result + "ft";
		}
		return result;
	}
	// 単位付きの文字列から値と単位を取り出す
	@JSONHint(name = "target_run")
	public void setTargetRunForReceive(String targetRun) {
		if(targetRun != null) {
			// E.g. "2.5m" finds m at 3, parses "2.5" and sets unit 1; "8.0ft" has no m, so "8.0"
			// is parsed with unit 2. A null string, or one with neither unit, leaves both fields
			// unchanged, and a non-numeric prefix makes Float.valueOf throw.
			if(targetRun.indexOf("m") != -1) {
				mDispUnit = 1;
				this.mTargetRun = Float.valueOf(targetRun.substring(0, targetRun.indexOf("m")));
			}else if(targetRun.indexOf("ft") != -1) {
				mDispUnit = 2;
				this.mTargetRun = Float.valueOf(targetRun.substring(0, targetRun.indexOf("ft")));
			}
		}
	}
	
	@JSONHint(name = "green_speed")
	public int getGreenSpeed() {
		return mGreenSpeed;
	}
	@JSONHint(name = "green_speed")
	public void setGreenSpeed(int greenSpeed) {
		this.mGreenSpeed = greenSpeed;
	}
	
	@JSONHint(name = "rating")
	public int getRating() {
		return mRating;
	}
	@JSONHint(name = "rating")
	public void setRating(int rating) {
		this.mRating = rating;
	}
	
	@JSONHint(name = "comment")
	public String getComment() {
		// Null becomes an empty string, so JSON always carries a string here.
		String comment = mComment;
		if(comment == null) comment = "";
		
		return comment;
	}
	@JSONHint(name = "comment")
	public void setComment(String comment) {
		this.mComment = comment;
	}
	
	@JSONHint(name =  "bookmark_flag")
	public boolean isBookmarkFlag() {
		return mBookmarkFlag;
	}
	@JSONHint(name =  "bookmark_flag")
	public void setBookmarkFlag(boolean bookmarkFlag) {
		this.mBookmarkFlag = bookmarkFlag;
	}
	
	@JSONHint(ignore = true)
	public int getDispUnit() {
		return mDispUnit;
	}
	@JSONHint(ignore = true)
	public void setDispUnit(int dispUnit) {
		this.mDispUnit = dispUnit;
	}	
	
}
