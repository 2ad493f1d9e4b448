/*
 * Shows one drill image full screen in a zoomable ImageViewTouch with a close button. onCreate
 * sets up the view and its logging listeners, then reads drill_id and type from the Intent extras
 * and asks BralaroDatabase for the drill's properties. It loads the first entry's large image
 * name, first as a bundled drawable and otherwise as a file in the app's external files directory.
 * onDestroy clears the image from the view.
 */
package com.bralaro.app.firsttouch;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralaro.bean.soccer.DrillPropertyBean;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.List;

public class ViewerActivity extends Activity {

    private static final String LOG_TAG = "image-test";
    /**
     * Holds the bundled drawable once it is loaded, keeping a reference to it while the activity
     * lives.
     */
    private Drawable drawable;
    ImageViewTouch iv_drill;

    /**
     * App-specific external files directory, the base folder for image files that are not bundled
     * as drawables.
     */
    private File urlFolder2;
    private int drill_id, skill_id;
    private int type;
    private ImageView iv_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        urlFolder2 = getExternalFilesDir(null);

        setContentView(R.layout.viewer);

        iv_drill = (ImageViewTouch) findViewById(R.id.iv_drill);

        // The display type is set here and then advanced to the next enum constant below, so the
        // type in effect is the one after FIT_IF_BIGGER in declaration order, wrapping to the
        // first constant when FIT_IF_BIGGER is the last.
        iv_drill.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);

        int index = iv_drill.getDisplayType().ordinal() + 1;

        if (index >= ImageViewTouchBase.DisplayType.values().length) {

            index = 0;

        }

        iv_drill.setDisplayType(ImageViewTouchBase.DisplayType.values()[index]);


        // The single tap, double tap and drawable change listeners only write to the log.
        iv_drill.setSingleTapListener(
                new ImageViewTouch.OnImageViewTouchSingleTapListener() {

                    @Override
                    public void onSingleTapConfirmed() {
                        Log.d(LOG_TAG, "onSingleTapConfirmed");
                    }
                }
        );

        iv_drill.setDoubleTapListener(
                new ImageViewTouch.OnImageViewTouchDoubleTapListener() {

                    @Override
                    public void onDoubleTap() {
                        Log.d(LOG_TAG, "onDoubleTap");
                    }
                }
        );

        iv_drill.setOnDrawableChangedListener(
                new ImageViewTouchBase.OnDrawableChangeListener() {

                    @Override
                    public void onDrawableChanged(Drawable drawable) {

                        Log.i(LOG_TAG, "onBitmapChanged: " + drawable);
                    }
                }
        );


        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("", "");
                finish();
            }
        });

        Bundle bundle = this.getIntent().getExtras();

        // Without extras nothing is loaded, and the viewer shows only what the layout provides.
        if (bundle != null) {
            bundle.getString("textDrill");
            skill_id = bundle.getInt("skill_id");
            drill_id = bundle.getInt("drill_id");
            type = bundle.getInt("type");

            //Aqui logica para cargar informacion-------------------
            BralaroDatabase bralaroDatabase = BralaroDatabase.instance(this);

            // The drill id is passed as a string built by concatenation, so 42 becomes "42",
            // together with the int type.
            List<DrillPropertyBean> drillPropBean = bralaroDatabase.getDrillProperty("" + drill_id, type);

            Log.i("", "");


            RelativeLayout rel_fc = (RelativeLayout) findViewById(R.id.rel_fc);
            // Setting a listener, even an empty one like this and the one on iv_drill below, makes
            // the view clickable, so taps on it are handled there and not passed to views behind
            // it.
            rel_fc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            iv_drill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            Resources res = getResources();
            // Only the first property entry is used; with a null or empty list the image is left
            // unset.
            if (drillPropBean != null && drillPropBean.size() > 0) {

                String mDrawableName = drillPropBean.get(0).getImageuriLarge();

                try {
                    // Fall back to a file in external storage when the name is not a bundled drawable
                    int resourceId = res.getIdentifier(mDrawableName, "drawable", getPackageName());
                    // getIdentifier returns 0 when no drawable of that name exists in this
                    // package, which selects the file branch.
                    if (resourceId == 0) {
                        // decodeFile returns null when the file is missing or cannot be decoded,
                        // and setting a null bitmap leaves the view with no image.
                        Bitmap b = BitmapFactory.decodeFile(urlFolder2 + "/" + mDrawableName);
                        iv_drill.setImageBitmap(b);
                    } else {
                        drawable = res.getDrawable(resourceId);

                        if (iv_drill != null) {
                            iv_drill.setImageDrawable(drawable);
                        } else {
                            iv_drill = (ImageViewTouch) findViewById(R.id.iv_drill);
                            iv_drill.setImageDrawable(drawable);
                        }
                    }
                } catch (Exception e) {
                    // A failure while loading leaves the image as it was; it is logged.
                    Log.e(LOG_TAG, "drill image not loaded: " + mDrawableName, e);
                }

            }
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Detaches the image from the view as the activity is destroyed.
        iv_drill.setImageDrawable(null);

    }
}
