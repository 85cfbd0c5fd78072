/*
 * Installs a tap handler in its constructor that checks the class of the view's context and calls
 * the matching activity's static hideHsv. In any other host a tap does nothing.
 */
package com.ixdelio.estoor;

import android.content.Context;
import android.view.View;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Zoomable gallery image (pinch and double tap through PhotoView's attacher). A single tap shows
 * or hides the thumbnail strip of the gallery activity it was created in.
 */
public class MyPhotoView extends PhotoView {

    public MyPhotoView(Context context) {
        super(context);
        setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // This is the context given at construction, so the check only matches when the
                // view was built with the gallery activity itself.
                Context host = getContext();
                if (host instanceof Product_image) {
                    Product_image.hideHsv();
                } else if (host instanceof Reward_image) {
                    Reward_image.hideHsv();
                }
            }
        });
    }
}
