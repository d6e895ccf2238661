/*
 * Small linear-algebra helpers on plain float arrays: 3- and 4-component vectors, quaternions
 * stored as x, y, z, w, and 3x3 and 4x4 matrices stored column by column, the same order
 * android.opengl.Matrix uses. Helpers that return arrays allocate new ones and never write to
 * their inputs. Most vector and matrix helpers check array lengths and return null, or 0f for the
 * dot product, on a mismatch, while the length and quaternion helpers index directly and throw on
 * short arrays. matrix4MakeWithQuaternion normalizes through quaternionNormalize, and its result
 * can be reduced with matrix4GetMatrix3 and applied with matrix3MultiplyVector3.
 */
package com.epson.mtputter.util;

import android.opengl.Matrix;

public final class GLKUtil {
	/**
	 * Component counts used by the length checks below.
	 */
	public static final int VECTOR3_LENGTH = 3;
	public static final int VECTOR4_LENGTH = 4;
	
	/**
	 * Flat element counts of 3x3 and 4x4 matrices, 9 and 16.
	 */
	public static final int MATRIX3_LENGTH = VECTOR3_LENGTH * VECTOR3_LENGTH;
	public static final int MATRIX4_LENGTH = VECTOR4_LENGTH * VECTOR4_LENGTH;

	private GLKUtil(){
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Vector3
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Multiply each component of a GLKVector3 by a scalar value.
	 */
	public static float[] vector3MultiplyScalar(float[] vector, float scalar) {
		// Only an exact length of 3 is accepted; a 4-element array also gives null rather than
		// being truncated.
		if (VECTOR3_LENGTH == vector.length) {
			float[] result = new float[VECTOR3_LENGTH];
			result[0] = vector[0] * scalar;
			result[1] = vector[1] * scalar;
			result[2] = vector[2] * scalar;
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Add two GLKVector3 values.
	 */
	public static float[] vector3Add(float[] vector, float[] vector1) {
		if (VECTOR3_LENGTH == vector.length && VECTOR3_LENGTH == vector1.length) {
			float[] result = new float[VECTOR3_LENGTH];
			result[0] = vector[0] + vector1[0];
			result[1] = vector[1] + vector1[1];
			result[2] = vector[2] + vector1[2];
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Subtract two GLKVector3 values.
	 */
	public static float[] vector3Subtract(float[] vector, float[] vector1) {
		if (VECTOR3_LENGTH == vector.length && VECTOR3_LENGTH == vector1.length) {
			float[] result = new float[VECTOR3_LENGTH];
			result[0] = vector[0] - vector1[0];
			result[1] = vector[1] - vector1[1];
			result[2] = vector[2] - vector1[2];
			return result;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the cross product of two GLKVector3 vectors.
	 */
	public static float[] vector3CrossProduct(float[] vectorLeft, float[] vectorRight){
		if((VECTOR3_LENGTH == vectorLeft.length) && (VECTOR3_LENGTH == vectorRight.length)){
			float[] vector = new float[VECTOR3_LENGTH];
	        // For x=(1,0,0) and y=(0,1,0), vector[2] = 1*1 - 0*0 = 1, giving (0,0,1); the result
	        // follows the right-hand rule and changes sign if the arguments are swapped.
	        vector[0] = vectorLeft[1] * vectorRight[2] - vectorLeft[2] * vectorRight[1];
	        vector[1] = vectorLeft[2] * vectorRight[0] - vectorLeft[0] * vectorRight[2];
	        vector[2] = vectorLeft[0] * vectorRight[1] - vectorLeft[1] * vectorRight[0];
	        return vector;
	    } else {
	    	return null;
	    }
	}
	
	/**
	 * Returns the dot product of two GLKVector3 vectors.
	 */
	public static float vector3DotProduct(float[] vectorLeft, float[] vectorRight){
		if(3 == vectorLeft.length && 3 == vectorRight.length){
			float value = vectorLeft[0] * vectorRight[0] + vectorLeft[1] * vectorRight[1] + vectorLeft[2] * vectorRight[2];
			return value;
		} else {
			// A length mismatch returns 0f, the same value as for perpendicular vectors.
			return 0f;
		}
	}
	
	/**
	 * Returns a normalized form of a GLKVector3 vector.
	 */
	public static float[] vector3Normalize(float[] vector){
		if(VECTOR3_LENGTH == vector.length){
			float length = vector3Length(vector);
			// A zero vector keeps divisor 0 and normalizes to (0,0,0) instead of dividing by zero
			// into NaN; (3,0,4) has length 5 and becomes (0.6,0,0.8).
			float divisor = 0 == length ? 0 : 1 / length;
			float[] result = new float[VECTOR3_LENGTH];
			result[0] = vector[0] * divisor;
			result[1] = vector[1] * divisor;
			result[2] = vector[2] * divisor;
			return result;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the length of a GLKVector3 vector.
	 */
	public static float vector3Length(float[] vector){
		// No length check: an array shorter than 3 throws ArrayIndexOutOfBoundsException and extra
		// elements are ignored; the square root is taken in double and narrowed to float.
		float length = (float)Math.sqrt((vector[0] * vector[0]) + (vector[1] * vector[1]) + (vector[2] * vector[2]));
		return length;
	}
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Vector4
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the length of a GLKVector4 vector.
	 */
	public static float vector4Length(float[] vector){
		// Same as vector3Length over four components, also without a length check.
		float length = (float)Math.sqrt((vector[0] * vector[0]) + (vector[1] * vector[1]) + (vector[2] * vector[2]) + (vector[3] * vector[3]));
		return length;
	}
	
	/**
	 * Multiply each component of a GLKVector4 by a scalar value.
	 */
	public static float[] vector4MultiplyScalar(float[] vector, float scalar){
		if(VECTOR4_LENGTH == vector.length){
			float[] result = new float[VECTOR4_LENGTH];
			result[0] = vector[0] * scalar;
			result[1] = vector[1] * scalar;
			result[2] = vector[2] * scalar;
			result[3] = vector[3] * scalar;
			return result;
		} else {
			return null;
		}
	}
	
	/**
	 * Subtract each component GLKVector4 vector2 to GLKVector4 vector1 and return the resulting GLKVector4 value.
	 */
	public static float[] vector4Substract(float[] vectorLeft, float[] vectorRight){
		// Component-wise vectorLeft minus vectorRight, so swapping the arguments negates the
		// result.
		if(VECTOR4_LENGTH == vectorLeft.length && VECTOR4_LENGTH == vectorRight.length){
			float[] result = new float[VECTOR4_LENGTH];
			result[0] = vectorLeft[0] - vectorRight[0];
			result[1] = vectorLeft[1] - vectorRight[1];
			result[2] = vectorLeft[2] - vectorRight[2];
			result[3] = vectorLeft[3] - vectorRight[3];
			return result;
		} else {
			return null;
		}
	}
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Quaternion
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a normalized form of a GLKQuaternion quaternion.
	 */
	public static float[] quaternionNormalize(float[] quaternion){
		float divisor = 0f;
		float length = quaternionLength(quaternion);
		// A zero-length quaternion leaves divisor 0, so the result is all zeros rather than NaN.
		if(0f != length){
			divisor = 1 / length;
		}
		// The input length is not checked; fewer than 4 elements throws
		// ArrayIndexOutOfBoundsException.
		float[] result = new float[4];
		result[0] = quaternion[0] * divisor;
		result[1] = quaternion[1] * divisor;
		result[2] = quaternion[2] * divisor;
		result[3] = quaternion[3] * divisor;
		return result;
	}
	
	/**
	 * Returns the length of a GLKQuaternion quaternion.
	 */
	public static float quaternionLength(float[] quaternion){
		float length = (float) Math.sqrt(quaternion[0] * quaternion[0] + quaternion[1] * quaternion[1] + quaternion[2] * quaternion[2] + quaternion[3] * quaternion[3]);
		return length;
	}
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Matrix3
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a GLKMatrix3 structure constructed from a rotation angle (in degrees) about the X axis.
	 * 
	 */
	public static float[] getRotationXMatrix3(float degrees) {
		float cos = (float) Math.cos(Math.toRadians(degrees));
		float sin = (float) Math.sin(Math.toRadians(degrees));
		
		float[] rotationMatrix3 = new float[MATRIX3_LENGTH];
		// Column-major: elements 3-5 form the second column and 6-8 the third, so row by row this
		// is [1 0 0; 0 cos -sin; 0 sin cos]. At 90 degrees, (0,1,0) maps through
		// matrix3MultiplyVector3 to (0,0,1), with cos a tiny nonzero float rather than exactly 0.
		rotationMatrix3[0] = 1f; rotationMatrix3[1] = 0f; rotationMatrix3[2] = 0f;
		rotationMatrix3[3] = 0f; rotationMatrix3[4] = cos; rotationMatrix3[5] = sin;
		rotationMatrix3[6] = 0f; rotationMatrix3[7] = -sin; rotationMatrix3[8] = cos;
		return rotationMatrix3;
	}

	/**
	 * Apply a GLKMatrix3 to a GLKVector3 vector and return the transformed vector.
	 * 
	 */
	public static float[] matrix3MultiplyVector3(float[] matrix3, float[]vector) {
		if(MATRIX3_LENGTH == matrix3.length && VECTOR3_LENGTH == vector.length){
			float[] result = new float[VECTOR3_LENGTH];
			// Each result component reads one matrix row, elements n, n+3 and n+6, matching the
			// column-major layout of getRotationXMatrix3.
			result[0] = matrix3[0] * vector[0] + matrix3[3] * vector[1] + matrix3[6] * vector[2];
			result[1] = matrix3[1] * vector[0] + matrix3[4] * vector[1] + matrix3[7] * vector[2];
			result[2] = matrix3[2] * vector[0] + matrix3[5] * vector[1] + matrix3[8] * vector[2];
			return result;
		} else {
			return null;
		}
	}
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Matrix4
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Apply a GLKMatrix4 to a GLKVector3 and return the new transformed GLKVector3 value.
	 */
	public static float[] matrix4MultiplyVector3(float[] matrix, float[] vector3) {
		if((MATRIX4_LENGTH == matrix.length) && (VECTOR3_LENGTH == vector3.length)){
			float[] vector4 = new float[VECTOR4_LENGTH];
			vector4[0] = vector3[0];
			vector4[1] = vector3[1];
			vector4[2] = vector3[2];
			// w = 0 treats the input as a direction, so any translation in elements 12-14 has no
			// effect and only rotation and scale apply.
			vector4[3] = 0f;
			
			float[] vector = new float[4];			
			// Matrix.multiplyMV computes matrix times vector4 in column-major order into a
			// separate output array; the w of the product is dropped below.
			Matrix.multiplyMV(vector, 0, matrix, 0, vector4, 0);
			
			float[] result = new float[VECTOR3_LENGTH];
			result[0] = vector[0];
			result[1] = vector[1];
			result[2] = vector[2];
			
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Returns a GLKMatrix4 corresponding to a rotation transformation specified by the components of the provided GLKQuaternion structure.
	 * 
	 */
	public static float[] matrix4MakeWithQuaternion(float[] quaternion) {		
		// Normalizing first keeps the rotation free of scaling for any nonzero input; an all-zero
		// quaternion normalizes to zeros and yields the identity matrix.
		float[] quaternionN = GLKUtil.quaternionNormalize(quaternion);
		
		float quaternionNX = quaternionN[0];
		float quaternionNY = quaternionN[1];
		float quaternionNZ = quaternionN[2];
		float quaternionNW = quaternionN[3];
		
		// Doubled components let each matrix term use one multiplication, e.g. _2xy is 2xy.
		float _2x = quaternionNX + quaternionNX;
		float _2y = quaternionNY + quaternionNY;
		float _2z = quaternionNZ + quaternionNZ;
		float _2w = quaternionNW + quaternionNW;
		float _2xx = _2x * quaternionNX;
		float _2xy = _2x * quaternionNY;
		float _2xz = _2x * quaternionNZ;
		float _2xw = _2w * quaternionNX;
		float _2yy = _2y * quaternionNY;
		float _2yz = _2y * quaternionNZ;
		float _2yw = _2w * quaternionNY;
		float _2zz = _2z * quaternionNZ;
		float _2zw = _2w * quaternionNZ;
		
		float[] matrix = new float[MATRIX4_LENGTH];
		// Filled column by column: for a quarter turn about Z, (0,0,0.7071,0.7071), _2zz and _2zw
		// are both about 1, so column 0 becomes (0,1,0) and column 1 (-1,0,0), turning the x axis
		// into the y axis.
		matrix[0] = 1 - _2yy - _2zz;
		matrix[1] = _2xy + _2zw;
		matrix[2] = _2xz - _2yw;
		matrix[3] = 0f;
		matrix[4] = _2xy - _2zw;
		matrix[5] = 1 - _2xx - _2zz;
		matrix[6] = _2yz + _2xw;
		matrix[7] = 0f;
		matrix[8] = _2xz + _2yw;
		matrix[9] = _2yz - _2xw;
		matrix[10] = 1 - _2xx - _2yy;
		// The last row and column are those of the identity, so the matrix has no translation or
		// projection.
		matrix[11] = 0f;
		matrix[12] = 0f;
		matrix[13] = 0f;
		matrix[14] = 0f;
		matrix[15] = 1f;		
		return matrix;
	}

	/**
	 * Extract and return the top-left 3x3 sub-matrix of a GLKMatrix4.
	 * 
	 */
	public static float[] matrix4GetMatrix3(float[] matrix4) {
		float[] matrix3 = null;
		// Takes elements 0-2, 4-6 and 8-10, the first three entries of the first three columns,
		// skipping the w row (3, 7, 11) and the translation column (12-15); a wrong size returns
		// null.
		if(MATRIX4_LENGTH == matrix4.length){
			matrix3 = new float[MATRIX3_LENGTH];
			matrix3[0] = matrix4[0]; matrix3[1] = matrix4[1]; matrix3[2] = matrix4[2];
			matrix3[3] = matrix4[4]; matrix3[4] = matrix4[5]; matrix3[5] = matrix4[6];
			matrix3[6] = matrix4[8]; matrix3[7] = matrix4[9]; matrix3[8] = matrix4[10];
		}
		return matrix3;
	}

	/**
	 * Returns an identity matrix.
	 */
	public static float[] matrix4Identity(){
		// A new array each call, so callers may modify the returned matrix without affecting other
		// callers.
		float[] matrix = new float[MATRIX4_LENGTH];
		matrix[0] = 1f;
		matrix[1] = 0f;
		matrix[2] = 0f;
		matrix[3] = 0f;
		matrix[4] = 0f;
		matrix[5] = 1f;
		matrix[6] = 0f;
		matrix[7] = 0f;
		matrix[8] = 0f;
		matrix[9] = 0f;
		matrix[10] = 1f;
		matrix[11] = 0f;
		matrix[12] = 0f;
		matrix[13] = 0f;
		matrix[14] = 0f;
		matrix[15] = 1f;
		return matrix;
	}
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
}
