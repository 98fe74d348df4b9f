// Stands in for com.github.Jay-Goo:RangeSeekBar (OnRangeChangedListener): a local stand-in,
// because the library is not served. Only the members the app calls.
package com.jaygoo.widget;

public interface OnRangeChangedListener {

    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
