/*
 * Supplies one row per image URL in the given array, and Glide loads that URL into the row's
 * ImageView. Rows are reused through the ViewHolder kept in each view's tag. Every call loads the
 * URL for the current position into the holder, so a reused row shows its new image.
 */
package com.ixdelio.estoor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdelio.estoor.R;

public class ProducListIcon extends BaseAdapter{
    LayoutInflater inflater;
    String[] imag;
    Context context;
    public ProducListIcon(Context context, String[] image) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        imag = image;
    }
    @Override
    public int getCount() {
        return imag.length;
    }
    @Override
    public Object getItem(int position) {
        // The position itself stands as the item.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    public class ViewHolder {
        TextView productName;
        ImageView productImage;
    }
    @Override
    public View getView(int position, View cview, ViewGroup parent) {
        final ViewHolder holder;
        if (cview == null) {
            ////////// inflating list view layout if null
            cview = inflater.inflate(R.layout.product_image_list, null);
            holder = new ViewHolder();
            holder.productImage = (ImageView) cview
                    .findViewById(R.id.pro_image);
            ////////// using Glide to show the image from its URL //////////
            Glide.with(context).load(imag[position]).into(holder.productImage);
            cview.setTag(holder);
        }
        else {
            // A reused row already holds its ViewHolder in its tag, so the image view needs no new
            // lookup.
            holder=(ViewHolder)cview.getTag();
            Glide.with(context).load(imag[position]).into(holder.productImage);
        }
        return cview;
    }
}
