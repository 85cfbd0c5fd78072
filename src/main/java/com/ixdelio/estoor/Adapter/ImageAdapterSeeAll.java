/*
 * Keeps only the context passed to its constructor and has no other state or behaviour.
 */
package com.ixdelio.estoor.Adapter;

import android.content.Context;

/**
 * Built by SeeAll with its activity; SeeAll uses nothing of it beyond the construction.
 */
public class ImageAdapterSeeAll {
    Context context;
    public ImageAdapterSeeAll(Context context) {
        this.context = context;
    }
}
