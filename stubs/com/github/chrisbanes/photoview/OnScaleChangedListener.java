// Working replacement of PhotoView's OnScaleChangedListener (com.github.chrisbanes:PhotoView 2.x,
// not served): told of each step of a pinch, with the step's scale factor (above 1 zooms in) and
// its focus point in the view.
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
