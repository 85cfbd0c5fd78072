/*
 * Backs a ViewPager with one MyPhotoView per URL, in array order. instantiateItem creates the
 * view, starts a Glide load into it and adds it at full width and height. The view itself is the
 * page key, so isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.ixdelio.estoor.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.ixdelio.estoor.MyPhotoView;

/**
 * Gallery pager with one zoomable page per large image URL, in array order.
 */
public class ViewPagerAdapter extends PagerAdapter {
    Context context;
    String[] imag;
    public ViewPagerAdapter(Context context, String[] images) {
        this.context = context;
        this.imag = images;
    }
    @Override
    public int getCount() {
        return imag.length;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is made for every page with nothing recycled; its context is the one given to
        // this adapter, which decides the thumbnail-strip behaviour of a tap.
        MyPhotoView photoView = new MyPhotoView(context);
        Glide.with(context).load(imag[position]).into(photoView);
        ((ViewPager) container).addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
