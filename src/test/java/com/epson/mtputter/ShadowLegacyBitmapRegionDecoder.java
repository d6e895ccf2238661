package com.epson.mtputter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapRegionDecoder;

/**
 * A region decoded without options, as Android allows (null means the defaults); Robolectric's
 * own shadow reads the options unchecked.
 */
@Implements(BitmapRegionDecoder.class)
public class ShadowLegacyBitmapRegionDecoder extends ShadowBitmapRegionDecoder {

    @Implementation
    @Override
    protected Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
        // Null is replaced by default options before the parent shadow reads them.
        return super.decodeRegion(rect, options == null ? new BitmapFactory.Options() : options);
    }
}
