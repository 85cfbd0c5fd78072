/*
 * Shows the images of one redeem product. It fetches the whole redeem list, picks the entry whose
 * id matches the product_id extra, fills a horizontal strip of thumbnails and a ViewPager of large
 * images, and opens the pager at the product_pos extra. Tapping a thumbnail moves the pager to
 * that image. The static hideHsv toggles the strip from outside the activity. The rest of the
 * class holds zoom scale limits, edge constants and matrix fields.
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

public class Reward_image extends ActionBarActivity {

    String product_id;

    /**
     * The loop indices are fields shared by the response callback, so click listeners must copy
     * the index they need.
     */
    int i;
    int j;
    /**
     * Comes from the product_pos extra and is -1 when the extra is absent.
     */
    int position;
    ViewPager viewPager;
    /**
     * Starts empty and is replaced with one slot per image of the matching product.
     */
    String[] image = new String[0];
    ImageView pro_list;
    LinearLayout linearback;
    /**
     * Static so hideHsv can reach it without an instance. It holds the view from the most recently
     * created activity.
     */
    static HorizontalScrollView hsv;
    ViewPagerAdapter vpAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_image);
        hsv = (HorizontalScrollView) findViewById(R.id.horizonalView);
        mMatrix = new Matrix();
        viewPager = (ViewPager) findViewById(R.id.view_pager1);
        product_id = getIntent().getStringExtra("product_id");
        position = getIntent().getIntExtra("product_pos", -1);
        Log.d("Product_id", product_id);
        Log.d("Product_pos", "pos" + position);
        new MyPhotoView(this);

        // The response lists every redeem product; only the one named by the product_id extra adds
        // its thumbnails to list_img and its large images to the pager.
        new VUBaseAsyncTask(this, null, true, "https://api-host.example/api/redeemzone", "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {
                try {

                    if (success == 1 && result != null) {
                        JSONArray ob1 = result.getJSONArray("product_array");
                        // Every product in the array is scanned. Non-matching ids are skipped, so
                        // nothing is shown when no id matches.
                        for (i = 0; i < ob1.length(); i++) {
                            if (!ob1.getJSONObject(i).getString("product_id").equals(product_id)) continue;
                            JSONArray ob2 = ob1.getJSONObject(i).getJSONArray("image_array");
                            image = new String[ob2.length()];


                            for (j = 0; j < ob2.length(); j++) {
                                LinearLayout myLayout1 = (LinearLayout) findViewById(R.id.list_img);
                                // Inflated with attachToRoot false and added explicitly below,
                                // after its image and index are set.
                                View hiddenInfo1 = getLayoutInflater().inflate(R.layout.product_image_scroll, myLayout1, false);
                                pro_list = (ImageView) hiddenInfo1.findViewById(R.id.imageslist);
                                linearback = (LinearLayout) hiddenInfo1.findViewById(R.id.linearback);
                                JSONObject jsn = ob2.getJSONObject(j);
                                Log.d("images", jsn.getString("small_image"));
                                Glide.with(Reward_image.this).load(jsn.getString("small_image")).into(pro_list);

                                // Each call replaces the pager's change listener, so only the one
                                // set for the last thumbnail remains.
                                setBac(j);

                                image[j] = jsn.getString("large_image");
                                // A new adapter is built on every pass. Only the one from the last
                                // pass, when the array is full, reaches the pager.
                                vpAdapter = new ViewPagerAdapter(Reward_image.this, image);
                                myLayout1.addView(hiddenInfo1);
                                pro_list.setTag(j);
                                // Copies j because the field keeps changing. Without the copy,
                                // every thumbnail would jump to the final loop value.
                                final int finalJ = j;
                                pro_list.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        viewPager.setCurrentItem(finalJ);

                                    }
                                });
                            }
                            viewPager.setAdapter(vpAdapter);
                            // ViewPager clamps an out-of-range item, so the -1 default opens at
                            // the first image.
                            viewPager.setCurrentItem(position);
                        }
                    }
                } catch (Exception ex) {

                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_product_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Flips the strip between VISIBLE and GONE. It needs onCreate to have set hsv first.
     */
    public static void hideHsv() {

        if (hsv.getVisibility() == View.VISIBLE) {
            hsv.setVisibility(View.GONE);
        } else {
            hsv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On page selection, l runs from 0 to k-1 and each pass sets the background of the view
     * linearback refers to at that moment. The value left is the one from l = k-1. For example,
     * with k = 2 it is highlighted only when position is 1.
     */
    void setBac(final int k) {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int l;

                for (l = 0; l < k; l++) {
                    if (l == position)

                        linearback.setBackgroundResource(R.drawable.listviewseparatorcolor);
                    else
                        linearback.setBackgroundResource(R.drawable.listviewseparator);

                }

            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private static WeakReference<ActionBarActivity> mActivityRef;

    /**
     * The default scale amounts and animation durations.
     */
    public static final float DEFAULT_MAX_SCALE = 3.0f;
    public static final float DEFAULT_MID_SCALE = 1.75f;
    public static final float DEFAULT_MIN_SCALE = 1.0f;
    final static int ZOOM_DURATION = 200;


    /**
     * Edge codes from -1 to 2. mScrollEdge starts at EDGE_BOTH.
     */
    final static int EDGE_NONE = -1;
    final static int EDGE_LEFT = 0;
    final static int EDGE_RIGHT = 1;
    final static int EDGE_BOTH = 2;


    /**
     * One interpolator is shared by all instances because it is static.
     */
    static final Interpolator sInterpolator = new AccelerateDecelerateInterpolator();

    PhotoViewAttacher mAttacher;

    /**
     * Attached ImageView
     */
    private WeakReference<ImageView> mImageView;

    private int mIntrinsicWidth;

    /**
     * Separate from mMaxScale, which holds 3.0.
     */
    private float MAX_SCALE = 2f;

    private float mMinScale = 1.0f;
    private float mMidScale = 1.75f;
    private float mMaxScale = 3.0f;

    private PhotoViewAttacher.OnMatrixChangedListener mMatrixChangeListener;

    /**
     * Callback when the user clicked on the Photo with a single tap
     */
    private PhotoViewAttacher.OnPhotoTapListener mPhotoTapListener;

    /**
     * Callback when the user clicked on the View (not the photo) with a single tap.
     */
    private PhotoViewAttacher.OnViewTapListener mViewTapListener;

    private GestureDetector gestureDetector;

    /**
     * Listener for the onLongCLick event
     */
    private View.OnLongClickListener mLongClickListener;

    /**
     * Created fresh in onCreate, while the final matrices below are made with the instance.
     */
    private Matrix mMatrix;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    /**
     * Nine floats, the size of the 3x3 array that Matrix.getValues fills.
     */
    private final float[] mMatrixValues = new float[9];

    /**
     * Edge detection
     */
    private int mScrollEdge = EDGE_BOTH;

    /**
     * ImageView's ScaleType
     */
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;

}
