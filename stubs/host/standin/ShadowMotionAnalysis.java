/*
 * Stand-in for the native part of lib/MotionAnalysis (the maker's MTGolfAnalysisLib), as a
 * Robolectric shadow. It reads the sample packets that ShadowSensorAnalysis collected (address and
 * low swing, the "KPA" flag, then impact; the "P" flag ends them) and derives a putt from them, at
 * 4 ms a sample: gyro Y swings the putter like a pendulum (head position, speeds, top, back
 * stroke), gyro Z turns the face (face angle), gyro X leans the shaft (path and delta loft), and
 * the acceleration Y at impact gives the hit point. Every result comes from the bytes given, so
 * different putts give different results.
 */
package standin;

import com.epson.mtputter.lib.MotionAnalysis;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MotionAnalysis.class)
public class ShadowMotionAnalysis {

    private static final float DT = 0.004f;
    private static final float RATE = 0.1f;
    private static final int ERROR_OTHER = 1;

    private float mShaftLength;
    private int mErrorType;
    private float[] mGyroMean;
    private float[][] mHeadPosition;
    private float[][] mHeadSpeed;
    private float[][] mQuaternion;
    private float[] mPathface;
    private int mAddressIndex;
    private int mTopIndex;
    private int mImpactIndex;
    private int mFinishIndex;
    private float mImpactHeadSpeed;
    private float mFaceAngle;
    private float mClubPath;
    private float mAttackAngle;
    private float mHitPoint;
    private float mBackStroke;
    private float mDeltaLoft;
    private float mImpactGyroY;

    @Implementation
    protected void initMotionAnalysis(boolean isRightHand, int putterType, float headSize, float faceHeight) {
        mShaftLength = headSize > 0.3f ? headSize : 0.86f;
        mErrorType = 0;
    }

    @Implementation
    protected void terminateMotionAnalysis() {
        mHeadPosition = null;
    }

    @Implementation
    protected int getErrorType() {
        return mErrorType;
    }

    @Implementation
    protected boolean execGyroBiosAnalysis(byte[] data) {
        List<int[]> samples = samples(data, null);
        if (samples.isEmpty()) {
            mErrorType = ERROR_OTHER;
            return false;
        }
        mGyroMean = mean(samples, samples.size());
        return true;
    }

    @Implementation
    protected boolean execMotionAnalysis(byte[] data, int impactTime, float[] gyroBias, int algorithmVersion) {
        int[] impact = new int[1];
        List<int[]> samples = samples(data, impact);
        int n = samples.size();
        if (n < 3 || impact[0] <= 0 || impact[0] >= n) {
            mErrorType = ERROR_OTHER;
            return false;
        }
        // still samples before the stroke give the bias when none is handed in
        mAddressIndex = 0;
        while (mAddressIndex < impact[0] - 1 && Math.abs(samples.get(mAddressIndex + 1)[1]) < ShadowSensorAnalysis.STILL_RATE) {
            mAddressIndex++;
        }
        mGyroMean = gyroBias != null ? gyroBias : mean(samples, mAddressIndex + 1);
        mImpactIndex = impact[0];
        mFinishIndex = n - 1;

        float swing = 0;
        float face = 0;
        float lean = 0;
        mHeadPosition = new float[n][];
        mQuaternion = new float[n][];
        mPathface = new float[n];
        mTopIndex = mAddressIndex;
        float top = 0;
        float[] faceAt = new float[n];
        float[] leanAt = new float[n];
        for (int i = 0; i < n; i++) {
            int[] s = samples.get(i);
            swing += (s[1] - mGyroMean[1]) * RATE * DT;
            face += (s[2] - mGyroMean[2]) * RATE * DT;
            lean += (s[0] - mGyroMean[0]) * RATE * DT;
            double a = Math.toRadians(swing);
            double b = Math.toRadians(lean);
            mHeadPosition[i] = new float[] {(float) (mShaftLength * Math.sin(a)),
                    (float) (mShaftLength * Math.sin(b)), (float) (mShaftLength * (1 - Math.cos(a)))};
            double half = Math.toRadians(face) / 2;
            mQuaternion[i] = new float[] {(float) Math.cos(half), 0f, 0f, (float) Math.sin(half)};
            faceAt[i] = face;
            leanAt[i] = lean;
            if (i < mImpactIndex && Math.abs(swing) > top) {
                top = Math.abs(swing);
                mTopIndex = i;
            }
        }
        mHeadSpeed = new float[n][];
        for (int i = 0; i < n; i++) {
            float[] v = velocity(Math.max(i, 1));
            mHeadSpeed[i] = new float[] {v[0], v[1], v[2]};
            double path = Math.toDegrees(Math.atan2(v[1], Math.abs(v[0]) + 1e-6));
            mPathface[i] = (float) (faceAt[i] - path);
        }
        float[] v = velocity(mImpactIndex);
        mImpactHeadSpeed = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        mFaceAngle = faceAt[mImpactIndex];
        mClubPath = (float) Math.toDegrees(Math.atan2(v[1], Math.abs(v[0]) + 1e-6));
        mAttackAngle = (float) Math.toDegrees(Math.atan2(v[2], Math.abs(v[0]) + 1e-6));
        mDeltaLoft = leanAt[mImpactIndex] - leanAt[mAddressIndex];
        mHitPoint = samples.get(mImpactIndex)[4] / 100f;
        mImpactGyroY = samples.get(mImpactIndex)[1] * RATE;
        mBackStroke = Math.abs(mHeadPosition[mTopIndex][0]) * 100f;
        return true;
    }

    /** The head's velocity at sample i, in m/s. */
    private float[] velocity(int i) {
        float[] a = mHeadPosition[i - 1];
        float[] b = mHeadPosition[Math.min(i + 1, mHeadPosition.length - 1)];
        float span = (Math.min(i + 1, mHeadPosition.length - 1) - (i - 1)) * DT;
        return new float[] {(b[0] - a[0]) / span, (b[1] - a[1]) / span, (b[2] - a[2]) / span};
    }

    @Implementation
    protected int getAnalysisResultIntValue(int key) {
        switch (key) {
            case MotionAnalysis.KEY_ADDRESS_INDEX:
                return mAddressIndex;
            case MotionAnalysis.KEY_TOP_INDEX:
                return mTopIndex;
            case MotionAnalysis.KEY_IMPACT_INDEX:
                return mImpactIndex;
            case MotionAnalysis.KEY_FINISH_INDEX:
                return mFinishIndex;
            case MotionAnalysis.KEY_BACK_SWING_TIME:
                return (mTopIndex - mAddressIndex) * 4;
            case MotionAnalysis.KEY_DOWN_SWING_TIME:
                return (mImpactIndex - mTopIndex) * 4;
            case MotionAnalysis.KEY_TOP_TIME:
                return mTopIndex * 4;
            default:
                return 0;
        }
    }

    @Implementation
    protected float getAnalysisResultFloatValue(int key) {
        switch (key) {
            case MotionAnalysis.KEY_IMPACT_HEAD_SPEED:
                return mImpactHeadSpeed;
            case MotionAnalysis.KEY_TEMPO_RATIO:
                return mImpactIndex > mTopIndex ? (float) (mTopIndex - mAddressIndex) / (mImpactIndex - mTopIndex) : 0f;
            case MotionAnalysis.KEY_IMPACT_FACE_ANGLE:
                return mFaceAngle;
            case MotionAnalysis.KEY_ENTRY_ANGLE_HORIZONTAL:
                return mClubPath;
            case MotionAnalysis.KEY_ENTRY_ANGLE_VERTICAL:
                return mAttackAngle;
            case MotionAnalysis.KEY_IMPACT_GYRO_Y:
                return mImpactGyroY;
            case MotionAnalysis.KEY_HIT_POINT:
                return mHitPoint;
            case MotionAnalysis.KEY_BAK_STROKE_LENGTH:
                return mBackStroke;
            case MotionAnalysis.KEY_DELTALOFT_ANGLE:
                return mDeltaLoft;
            case MotionAnalysis.KEY_IMPACT_PATHFACE_ANGLE:
                return mFaceAngle - mClubPath;
            default:
                return 0f;
        }
    }

    @Implementation
    protected float[][] getAnalysisResultFloatArray2Value(int key) {
        switch (key) {
            case MotionAnalysis.KEY_SENSOR_QUATERNION:
                return mQuaternion;
            case MotionAnalysis.KEY_HEAD_POSITION:
                return mHeadPosition;
            case MotionAnalysis.KEY_HEAD_SPEED:
                return mHeadSpeed;
            default:
                return null;
        }
    }

    @Implementation
    protected float[] getAnalysisResultFloatArray1Value(int key) {
        switch (key) {
            case MotionAnalysis.KEY_QUATERNION_ADDRESS:
                return mQuaternion == null ? null : mQuaternion[mAddressIndex];
            case MotionAnalysis.KEY_PATHFACE_ANGLE:
                return mPathface;
            case MotionAnalysis.KEY_FILTER_ADDRESS_GYRO_MEAN_VAL:
                return mGyroMean;
            default:
                return null;
        }
    }

    private static float[] mean(List<int[]> samples, int count) {
        float[] mean = new float[3];
        for (int i = 0; i < count; i++) {
            for (int k = 0; k < 3; k++) {
                mean[k] += samples.get(i)[k] / (float) count;
            }
        }
        return mean;
    }

    /** The sample packets in the data; impact[0] gets the number before the KPA flag. */
    private static List<int[]> samples(byte[] data, int[] impact) {
        List<int[]> samples = new ArrayList<>();
        int i = 0;
        while (i < data.length) {
            if (data[i] == 'S' && i + ShadowSensorAnalysis.SAMPLE_LENGTH <= data.length) {
                int[] s = new int[7];
                for (int k = 0; k < 7; k++) {
                    s[k] = ShadowSensorAnalysis.value(data, i, k);
                }
                samples.add(s);
                i += ShadowSensorAnalysis.SAMPLE_LENGTH;
            } else if (data[i] == 'K' && i + 2 < data.length && data[i + 1] == 'P' && data[i + 2] == 'A') {
                if (impact != null) {
                    impact[0] = samples.size();
                }
                i += 5;
            } else if (data[i] == 'P') {
                break;
            } else {
                i++;
            }
        }
        return samples;
    }
}
