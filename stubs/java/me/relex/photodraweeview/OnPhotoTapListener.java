// Stand-in for me.relex.photodraweeview.OnPhotoTapListener (PhotoDraweeView, not served): hears a
// single tap on the photo.
package me.relex.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {
    /**
     * x and y are where the tap fell, as fractions of the view's width and height.
     */
    void onPhotoTap(View view, float x, float y);
}
