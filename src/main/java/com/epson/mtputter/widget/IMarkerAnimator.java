/*
 * Lets callers start a marker animation with an end listener, or draw its final state.
 */
package com.epson.mtputter.widget;

import android.animation.AnimatorListenerAdapter;

/**
 * マーカーをアニメーション表示するViewの持つべきInterface
 */
public interface IMarkerAnimator {
    void startMarkerAnimation(AnimatorListenerAdapter adapter);

    void drawFinishStateMarker();

}
