/*
 * Shows a product's images as a swipeable pager of large images above a horizontal strip of
 * tappable thumbnails. onCreate reads product_id and product_pos from the launching intent, then
 * fetches the product information. The callback inflates one thumbnail row per image into
 * list_img, loads the small image with Glide, collects the large-image URLs and hands them to
 * ViewPagerAdapter. Tapping a thumbnail moves the pager to the same index. The static hideHsv
 * toggles the strip through the hsv reference that onCreate sets.
 */
package com.ixdelio.estoor;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ixdelio.estoor.Adapter.ViewPagerAdapter;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.zenbeto.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class
Product_image extends ActionBarActivity {

    ViewPager viewPager;
    ViewPagerAdapter vpAdapter;
    PhotoViewAttacher mAttacher;
    /**
     * Holds the large-image URLs given to the pager. It starts empty and is replaced by an array
     * sized for each product entry in the response.
     */
    String[] image = new String[]{};
    /**
     * i and j are loop counters kept as fields. position is the pager index the caller asked for,
     * and is -1 when the intent carries no product_pos.
     */
    int i, j,position;
    ImageView pro_list;
    /**
     * The field is static so that hideHsv can reach it without an instance. It holds the strip of
     * whichever Product_image ran onCreate last.
     */
    static HorizontalScrollView hsv;
    LinearLayout linearback;
    String product_id;


    static final int EDGE_NONE = -1;
    static final int EDGE_LEFT = 0;
    static final int EDGE_RIGHT = 1;
    static final int EDGE_BOTH = 2;
    static final int ZOOM_DURATION = 200;

    static final Interpolator sInterpolator = new AccelerateDecelerateInterpolator();

    private static WeakReference<ActionBarActivity> mActivityRef;

    public static final float DEFAULT_MAX_SCALE = 3.0f;
    public static final float DEFAULT_MID_SCALE = 1.75f;
    public static final float DEFAULT_MIN_SCALE = 1f;

    private float MAX_SCALE = 2.0f;
    private float mMinScale = DEFAULT_MIN_SCALE;
    private float mMidScale = DEFAULT_MID_SCALE;
    private float mMaxScale = DEFAULT_MAX_SCALE;

    private int mIntrinsicWidth;


    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];
    private WeakReference<ImageView> mImageView;

    private GestureDetector gestureDetector;

    private PhotoViewAttacher.OnPhotoTapListener mPhotoTapListener;

    private PhotoViewAttacher.OnViewTapListener mViewTapListener;

    private View.OnLongClickListener mLongClickListener;

    private PhotoViewAttacher.OnMatrixChangedListener mMatrixChangeListener;


    private Matrix mMatrix;

    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;

    private int mScrollEdge = EDGE_BOTH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_image);

        hsv = (HorizontalScrollView) findViewById(R.id.horizonalView);
        mMatrix = new Matrix();
        viewPager = (ViewPager) findViewById(R.id.view_pager1);
        product_id = getIntent().getStringExtra("product_id");
        position= getIntent().getIntExtra("product_pos",-1);
        Log.d("Product_id", product_id);
        Log.d("Product_pos","pos"+position);
       new MyPhotoView(this);
        // A status other than 1, or a null body, leaves the pager without an adapter and the strip
        // empty.
        new VUBaseAsyncTask(this, null, true, "https://www.shop.example/api/customer/getproductinformation/" + product_id,
                "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int status, JSONObject result) {
                try {

                    if (status == 1 && result != null) {
                        JSONArray product = result.getJSONArray("product");
                        // Each product entry rebuilds image. After the loop, the pager therefore
                        // holds the last entry's large images, while the strip keeps thumbnails
                        // from every entry.
                        for (i = 0; i < product.length(); i++) {
                            JSONArray image_array = product.getJSONObject(i).getJSONArray("image_array");
                            image = new String[image_array.length()];

                            for ( j = 0; j < image_array.length(); j++) {
                                LinearLayout myLayout1 = (LinearLayout) findViewById(R.id.list_img);
                                // The row is inflated with attachToRoot false, so list_img
                                // supplies the layout params. It is added explicitly below, after
                                // its views are filled.
                                View hiddenInfo1 = getLayoutInflater().inflate(R.layout.product_image_scroll, myLayout1, false);
                                pro_list = (ImageView) hiddenInfo1.findViewById(R.id.imageslist);
                                linearback = (LinearLayout) hiddenInfo1.findViewById(R.id.linearback);
                                JSONObject jsn = image_array.getJSONObject(j);
                                Log.d("images", jsn.getString("small_image"));
                                Glide.with(Product_image.this).load(jsn.getString("small_image")).into(pro_list);
                               setBac(j);
                                // image[j] and the j-th thumbnail share an index. That shared
                                // index is what lets a thumbnail tap open the matching pager page.
                                image[j] = jsn.getString("large_image");
                                // A fresh adapter is built on every iteration over the same array.
                                // Only the one left after the last image reaches the pager.
                                vpAdapter = new ViewPagerAdapter(Product_image.this, image);
                                myLayout1.addView(hiddenInfo1);
                                pro_list.setTag(j);
                               // j is a field that keeps changing, so the listener needs a final
                               // copy. Without it, every thumbnail would use j's value at tap
                               // time, for example 3 for a three-image list.
                               final int finalJ = j;
                                // Tapping a thumbnail shows the matching large image in the pager
                                pro_list.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                         viewPager.setCurrentItem(finalJ);
                                    }
                                });

                            }

                            // The adapter is set and position applied once per product, after its
                            // thumbnails are built. ViewPager clamps out-of-range indexes, so a
                            // position of -1 lands on the first page.
                            viewPager.setAdapter(vpAdapter);
                            viewPager.setCurrentItem(position);


                        }

                    }

                } catch (Exception e) {

                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_product_image, menu);
        // Returning true makes the inflated menu appear in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is reported as handled without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Toggles the thumbnail strip
    public static void hideHsv() {
        if (hsv.getVisibility() == View.VISIBLE) {
            hsv.setVisibility(View.GONE);
        } else {
            hsv.setVisibility(View.VISIBLE);
        }
    }

    void setBac(final int k) {
        // Each call replaces the listener set by the previous call. After the thumbnail loop, only
        // the listener built with the last k stays installed.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                for (int l = 0; l < k; l++) {
                }
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

    }


}
