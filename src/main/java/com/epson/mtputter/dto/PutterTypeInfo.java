/*
 * Carries a putter's head shape and shaft mount position as JSON through JSONIC hints, while
 * keeping the neck type value out of the JSON.
 */
package com.epson.mtputter.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class PutterTypeInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int mHeadShape;
	private int mNeckType;

	/**
	 * Starts at 10, so a new object sends neck_type 10 until setShaftMountPosition is called.
	 */
	private int mShaftMountPosition = 10;

	@JSONHint(name = "head_shape")
	public int getHeadShape() {
		return mHeadShape;
	}
	@JSONHint(name = "head_shape")
	public void setHeadShape(int headShape) {
		this.mHeadShape = headShape;
	}
	
	/**
	 * Ignored, so only the shaft mount position fills the neck_type key.
	 */
	@JSONHint(ignore = true)
	public int getNeckType() {
		return mNeckType;
	}
	@JSONHint(ignore = true)
	public void setNeckType(int neckType) {
		this.mNeckType = neckType;
	}
	
	// JSON上は "neck_type" として送受信する
	@JSONHint(name = "neck_type")
	public int getShaftMountPosition() {
		return mShaftMountPosition;
	}
	@JSONHint(name = "neck_type")
	public void setShaftMountPosition(int shaftMountPosition) {
		this.mShaftMountPosition = shaftMountPosition;
	}
	
	
}
