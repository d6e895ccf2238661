/*
 * Holds a length as whole feet and whole inches, both starting at 0; no range is kept, so inches
 * above 11 never carry into feet.
 */
package com.epson.mtputter.dto;

public class FeetInch {
	private int mFeet = 0;
	private int mInch = 0;

    public int getFeet() {
        return mFeet;
    }
    public void setFeet( int f ) {
        mFeet = f;
    }

    public int getInch() {
        return mInch;
    }
    public void setInch( int inch ) {
        mInch = inch;
    }
}
