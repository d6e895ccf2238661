/*
 * Holds the sensor and head time series and the scalar results of one analysed putt, and extends
 * PuttingSendDataInfo so it can be used wherever that type is expected. Most members are plain
 * get/set pairs. Five scalar getter/setter pairs override the parent's accessors, and
 * getHeadSpeed4Index is the one computed read. No JSON hints are placed here, and nothing checks
 * that the arrays or the indices agree in length.
 */
package com.epson.mtputter.dto;

import java.io.Serializable;

public class PuttingAnalysisResultInfo extends PuttingSendDataInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each setter stores the caller's array reference as is, so later writes to that array show
	 * through the getter, and writes through the getter change the caller's array.
	 */
	private float[][] mSensorGyro;
	private float[][] mSensorAcceleration;
	private float[][] mSensorVelocity;
	private float[][] mSensorPosition;
	private float[][] mHeadPosition;
	private float[][] mHeadSpeed;	
	private float[][] mQuaternion;	
	/**
	 * The four index fields default to 0 and are stored without any check against the array
	 * lengths.
	 */
	private int mAddressIndex;
	private int mTopIndex;
	private int mImpactIndex;
	private int mFinishIndex;
	private float mImpactFaceAngle;
	private float mTempoRatio;
	private float[] mQuaternionAddress;
	private float mImpactGyroY;
	private float mHorizontalHitPoint;
	private float mBackStrokeLength;
	private float mDeltaLoftAngle;
	private float[] mPathfaceAngle;
	private float[] mAddressGyroMeanVal;
	public float[][] getSensorGyro() {
		return mSensorGyro;
	}
	public void setSensorGyro(float[][] sensorGyro) {
		this.mSensorGyro = sensorGyro;
	}
	public float[][] getSensorAcceleration() {
		return mSensorAcceleration;
	}
	public void setSensorAcceleration(float[][] sensorAcceleration) {
		this.mSensorAcceleration = sensorAcceleration;
	}
	public float[][] getSensorVelocity() {
		return mSensorVelocity;
	}
	public void setSensorVelocity(float[][] sensorVelocity) {
		this.mSensorVelocity = sensorVelocity;
	}
	public float[][] getSensorPosition() {
		return mSensorPosition;
	}
	public void setSensorPosition(float[][] sensorPosition) {
		this.mSensorPosition = sensorPosition;
	}
	public float[][] getHeadPosition() {
		return mHeadPosition;
	}
	public void setHeadPosition(float[][] headPosition) {
		this.mHeadPosition = headPosition;
	}
	public float[][] getHeadSpeed() {
		return mHeadSpeed;
	}
	/** 
	 * 指定index番目のヘッドスピード(ベクトルの大きさ)を返す。範囲外の場合は0を返す
	 */
	public float getHeadSpeed4Index(int index) {
		// Returns the Euclidean length of row index: the squares are summed in a double and then
		// rooted; e.g. row {3, 4} gives 9 + 16 = 25 and a result of 5. When index is not below the
		// row count, result stays 0 and 0 is returned.
		double result = 0f;
		// Only the upper bound is tested, and mHeadSpeed must already be set before this is
		// called.
		if(mHeadSpeed.length > index) {
			for(int i = 0; i < mHeadSpeed[index].length; i++) {
				result += mHeadSpeed[index][i] * mHeadSpeed[index][i];
			}
			result = Math.sqrt(result);
		}
		return (float)result;
	}
	public void setHeadSpeed(float[][] headSpeed) {
		this.mHeadSpeed = headSpeed;
	}
	public float[][] getQuaternion() {
		return mQuaternion;
	}
	public void setQuaternion(float[][] quaternion) {
		this.mQuaternion = quaternion;
	}
	public int getAddressIndex() {
		return mAddressIndex;
	}
	public void setAddressIndex(int addressIndex) {
		this.mAddressIndex = addressIndex;
	}
	public int getTopIndex() {
		return mTopIndex;
	}
	public void setTopIndex(int topIndex) {
		this.mTopIndex = topIndex;
	}
	public int getImpactIndex() {
		return mImpactIndex;
	}
	public void setImpactIndex(int impactIndex) {
		 this.mImpactIndex = impactIndex;
	}
	public int getFinishIndex() {
		return mFinishIndex;
	}
	public void setFinishIndex(int finishIndex) {
		this.mFinishIndex = finishIndex;
	}
	
	/**
	 * These overrides replace PuttingSendDataInfo's accessors, so a caller that holds this object
	 * through that type, as PuttingInfo.getPuttingResult returns it, reads and writes the fields
	 * here.
	 */
	@Override
	public float getImpactFaceAngle() {
		return mImpactFaceAngle;
	}
	@Override
	public void setImpactFaceAngle(float impactFaceAngle) {
		this.mImpactFaceAngle = impactFaceAngle;
	}
	@Override
	public float getTempoRatio() {
		return mTempoRatio;
	}
	@Override
	public void setTempoRatio(float tempoRatio) {
		this.mTempoRatio = tempoRatio;
	}
	public float[] getQuaternionAddress() {
		return mQuaternionAddress;
	}
	public void setQuaternionAddress(float[] quaternionAddress) {
		this.mQuaternionAddress = quaternionAddress;
	}
	public float getImpactGyroY() {
		return mImpactGyroY;
	}
	public void setImpactGyroY(float impactGyroY) {
		this.mImpactGyroY = impactGyroY;
	}
	@Override
	public float getHorizontalHitPoint() {
		return mHorizontalHitPoint;
	}
	@Override
	public void setHorizontalHitPoint(float horizontalHitPoint) {
		this.mHorizontalHitPoint = horizontalHitPoint;
	}
	@Override
	public float getBackStrokeLength() {
		return mBackStrokeLength;
	}
	@Override
	public void setBackStrokeLength(float backStrokeLength) {
		this.mBackStrokeLength = backStrokeLength;
	}
	public float[] getPathfaceAngle() {
		return mPathfaceAngle;
	}
	public void setPathfaceAngle(float[] pathfaceAngle) {
		this.mPathfaceAngle = pathfaceAngle;
	}
	@Override
	public float getDeltaLoftAngle() {
		return mDeltaLoftAngle;
	}
	@Override
	public void setDeltaLoftAngle(float deltaLoftAngle) {
		this.mDeltaLoftAngle = deltaLoftAngle;
	}
	public float[] getAddressGyroMeanVal() {
		return mAddressGyroMeanVal;
	}
	public void setAddressGyroMeanVal(float[] addressGyroMeanVal) {
		this.mAddressGyroMeanVal = addressGyroMeanVal;
	}
}
