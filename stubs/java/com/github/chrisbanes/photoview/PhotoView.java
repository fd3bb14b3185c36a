// Stand-in for the PhotoView library's PhotoView (not served at this package): the served older
// PhotoView, package uk.co.senab.photoview, does the pinch and double-tap zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
