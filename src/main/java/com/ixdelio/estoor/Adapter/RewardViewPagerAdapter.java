/*
 * Supplies ViewPager pages from an array of image URLs. getCount sizes the pager by that array,
 * and instantiateItem inflates banner_list for a position, captions it from the fixed country list
 * at the same index and has Glide load that URL into the image. It then adds the page to the
 * container and returns the same view as the page key. The pager hands that key back to
 * isViewFromObject, which matches by identity, and to destroyItem, which removes the page when it
 * goes out of range.
 */
package com.ixdelio.estoor.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdelio.estoor.R;

/**
 * Banner pager with one page per image URL, each captioned from country.
 */
public class RewardViewPagerAdapter extends PagerAdapter {
    Context context;
    int selectedIndex = 0;
    boolean first = true;
    int cachedCount;
    LayoutInflater mLayoutInflater;
    int count;
    String[] country = new String[] { "China", "India", "United States", "Indonesia", "Brazil" };
    String[] imag;
    /**
     * The array reference is stored as given, so later changes to its contents show up in pages
     * built afterwards.
     */
    public RewardViewPagerAdapter(Context context, String[] images) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.count = count;
        this.imag = images;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its inflated root. That root must be a RelativeLayout for this
        // cast and the one in destroyItem.
        return view == ((RelativeLayout) object);
    }
    @Override
    public int getCount() {
        return imag.length;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, so the page is attached exactly once, by the addView
        // call below.
        View itemView = mLayoutInflater.inflate(R.layout.banner_list, container, false);
        // Locate the ImageView in banner_list.xml
        ImageView imageView = (ImageView) itemView.findViewById(R.id.gallery_imageView);
        TextView txt = (TextView) itemView.findViewById(R.id.gallery_imageView_dsc);

        // FIT_XY stretches every image to the view's bounds and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // country holds five captions, so the images array must have at most five entries.
        txt.setText(country[position]);
        if (first) {
            // Records the page count only on the first page built.
            cachedCount = getCount();
            first = false;
        }
        Log.d("adapter view images",imag[position]);
        // Glide fills the image asynchronously, so the page is added and shown before its picture
        // arrives.
        Glide.with(context).load(imag[position]).into(imageView);
        ((ViewPager) container).addView(itemView);
        // The returned view is the key that isViewFromObject compares against.
        return itemView;
    }
    /**
     * Called by the pager for pages it no longer keeps; the page is rebuilt through
     * instantiateItem if the user returns to it.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
