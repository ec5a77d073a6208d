package com.dalrerio.sanelane;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.sec.android.ad.AdHubView;

/**
 * <p>
 * Finds and stores the references for all the view object components , The widgets
 * and images created.
 * <p>
 * A central location for access to helper methods to create views.
 */
public class AppObjects {

    /**
     * Single shared instance. The static create helpers read its activity field directly, so
     * getInstance() and setUpViewObjects() must both run first. After cleanup() those helpers
     * throw a NullPointerException until both run again.
     */
    private static AppObjects appObjectsInstance;

    private SaneLaneActivity saneLaneActivity;
    private DemoGLSurfaceView mGLView;
    private RelativeLayout homeView;
    private RelativeLayout playView;

    public SaneLaneActivity getSanelaneActivity() {
        return saneLaneActivity;
    }

    public DemoGLSurfaceView getmGLView() {
        return mGLView;
    }

    public RelativeLayout getHomeView() {
        return homeView;
    }

    public RelativeLayout getPlayView() {
        return playView;
    }

    //standard size that the views are generated at with screen coords
    private static final double std_width = 320.0;
    /**
     * Sizes passed to the helpers are in units of this 320x480 grid. Width is scaled by
     * window_width/320 and height by window_height/480, so on a 720x1280 window a 100x50 view
     * becomes 225x133 px. The two axes scale separately, so on a window that isn't 2:3 the view's
     * aspect ratio changes.
     */
    private static final double std_height = 480.0;

    private AppObjects() {
    }

    /**
     * Obtains the AppObject information.
     *
     * @return The reference to the AppObject singleton.
     */
    public synchronized static AppObjects getInstance() {
        // Created lazily. The method is synchronized so two threads can't each build their own
        // instance.
        if (appObjectsInstance == null) {
            appObjectsInstance = new AppObjects();
        }
        return appObjectsInstance;
    }

    /**
     * Sets up the initial view and layout data necessary for further startup.
     *
     * @param saneLaneActivity The SaneLaneActivity being used.
     * @param glView           The GLSurface View being used.
     */
    public void setUpViewObjects(SaneLaneActivity saneLaneActivity, GLSurfaceView glView) {
        // The activity is stored before the Home and Play layouts are fetched, so it is already
        // set while they are obtained.
        this.saneLaneActivity = saneLaneActivity;
        // The cast needs a DemoGLSurfaceView; any other GLSurfaceView throws ClassCastException
        // here.
        this.mGLView = (DemoGLSurfaceView) glView;
        homeView = Home.getInstance().getLayout();
        playView = Play.getInstance().getLayout();
        //create the music item to prepare for home view
        MusicManager.getInstance();
    }

    public void setmGLView(DemoGLSurfaceView mGLView) {
        this.mGLView = mGLView;
    }

    /**
     * Calculates sizes and creates a new button with a resource image.
     *
     * @param width      The width of the button in px.
     * @param height     The height of the button in px.
     * @param percentPosX The x position of the button in relation to 0 & the width in % format
     * @param percentPosY The y position of the button in relation to 0 & the height in % format
     * @param image      The image to use with the button.
     * @return The button generated.
     */
    public static Button createButton(float width, float height, double percentPosX, double percentPosY,
                                      int image) {
        //get the standard size
        Activity saneLaneActivity = appObjectsInstance.saneLaneActivity;

        // window height,width
        Display display = saneLaneActivity.getWindowManager().getDefaultDisplay();
        // The display size is read on every call, so a view is sized for the window as it is at
        // creation. A later size change leaves it as is until setNewLayout recomputes it.
        float window_width = display.getWidth();
        float window_height = display.getHeight();

        Button button = new Button(saneLaneActivity);
        Resources res = saneLaneActivity.getResources();

        // The background drawable is stretched to the button bounds, so the image takes the scaled
        // size set below.
        button.setBackgroundDrawable(res.getDrawable(image));

        //set the view size to equal the dimension and the current height and width
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width * window_width / std_width),
                (int) (height * window_height / std_height));

        // Positions are fractions of the window, not 0 to 100: 0.25 on a 720 px wide window gives
        // a 180 px left margin. No alignment rules are added, so margins count from the parent's
        // top-left corner.
        params.leftMargin = (int) (window_width * percentPosX);
        params.topMargin = (int) (window_height * percentPosY);
        button.setLayoutParams(params);

        return button;
    }

    /**
     * Calculates sizes and creates a new button with a resource image.
     *
     * @param width      The width of the button in px.
     * @param height     The height of the button in px.
     * @param percentPosX The x position of the button in relation to 0 & the width in % format
     * @param percentPosY The y position of the button in relation to 0 & the height in % format
     * @param textName   The text to use with the button.
     * @return The button generated.
     */
    public static Button createTextButton(float width, float height, double percentPosX, double percentPosY,
                                          String textName) {
        //get the standard size
        Activity saneLaneActivity = appObjectsInstance.saneLaneActivity;

        // window height,width
        Display display = saneLaneActivity.getWindowManager().getDefaultDisplay();
        float window_width = display.getWidth();
        float window_height = display.getHeight();

        Button button = new Button(saneLaneActivity);
        Resources res = saneLaneActivity.getResources();

        button.setText(textName);
        // The transparent background leaves only the text visible. Text size 10 is in scaled
        // pixels and does not follow the window scaling the bounds get.
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextSize(10);

        //set the view size to equal the dimension and the current height and width
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width * window_width / std_width),
                (int) (height * window_height / std_height));

        params.leftMargin = (int) (window_width * percentPosX);
        params.topMargin = (int) (window_height * percentPosY);
        button.setLayoutParams(params);

        return button;
    }

    /**
     * Calculates sizes and creates a new text view.
     *
     * @param width      The width of the text in px.
     * @param height     The height of the text.
     * @param percentPosX The x position of the text in relation to 0 & the width in % format
     * @param percentPosY The y position of the text in relation to 0 & the height in % format
     * @return The TextView generated.
     */
    public static TextView createText(float width, float height, double percentPosX, double percentPosY,
                                      String textName) {
        //get the standard size
        Activity saneLaneActivity = appObjectsInstance.saneLaneActivity;

        // window height,width
        Display display = saneLaneActivity.getWindowManager().getDefaultDisplay();
        float window_width = display.getWidth();
        float window_height = display.getHeight();

        TextView textObject = new TextView(saneLaneActivity);

        textObject.setBackgroundColor(Color.TRANSPARENT);
        // Kept to one line, with the box wrapping its text (WRAP_CONTENT below).
        textObject.setSingleLine();
        textObject.setText(textName);
        textObject.setMaxWidth((int) (width * window_width / 0.0));
        // Max height scales like every other height: 20 units on a 1280 px tall window caps it at
        // 53 px.
        textObject.setMaxHeight((int) (height * window_height / std_height));
        //set the view size to equal the dimension and the current height and width
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (window_width * percentPosX);
        params.topMargin = (int) (window_height * percentPosY);
        textObject.setLayoutParams(params);
        return textObject;
    }

    /**
     * Calculates sizes and creates a new button with a drawable image.
     *
     * @param width      The width of the button in px.
     * @param height     The height of the button in px.
     * @param percentPosX The x position of the button in relation to 0 & the width in % format
     * @param percentPosY The y position of the button in relation to 0 & the height in % format
     * @param image      The image to use with the button.
     * @return The button generated.
     */
    public static Button createImageButton(float width, float height, double percentPosX, double percentPosY,
                                           Bitmap image) {
        //get the standard size
        Activity saneLaneActivity = appObjectsInstance.saneLaneActivity;
        // window size
        Display display = saneLaneActivity.getWindowManager().getDefaultDisplay();
        float window_width = display.getWidth();
        float window_height = display.getHeight();

        Button button = new Button(saneLaneActivity);
        Resources res = saneLaneActivity.getResources();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width * window_width / std_width),
                (int) (height * window_height / std_height));

        params.leftMargin = (int) (window_width * percentPosX);
        params.topMargin = (int) (window_height * percentPosY);
        button.setLayoutParams(params);

        // Building the drawable with the resources lets it use the display density.
        Drawable d = new BitmapDrawable(res, image);
        button.setBackgroundDrawable(d);

        return button;
    }

    /**
     * Calculates sizes and creates a new image view with a resource image.
     *
     * @param width      The width of the image view in px.
     * @param height     The height of the image view in px.
     * @param percentPosX The x position of the image view in relation to 0 & the width in % format
     * @param percentPosY The y position of the image view in relation to 0 & the height in % format
     * @param image      The image to use with the view.
     * @return The image view generated.
     */
    public static ImageView createImageView(float width, float height, double percentPosX, double percentPosY,
                                            int image) {
        //get the standard size
        Activity saneLaneActivity = appObjectsInstance.saneLaneActivity;
        // window size
        Display display = saneLaneActivity.getWindowManager().getDefaultDisplay();

        float window_width = display.getWidth();
        float window_height = display.getHeight();

        ImageView viewObject = new ImageView(saneLaneActivity);
        Resources res = saneLaneActivity.getResources();
        // FIT_XY stretches the image to the view on both axes, ignoring the image's own aspect
        // ratio.
        viewObject.setScaleType(ImageView.ScaleType.FIT_XY);
        viewObject.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width * window_width / std_width),
                (int) (height * window_height / std_height));

        params.leftMargin = (int) (window_width * percentPosX);
        params.topMargin = (int) (window_height * percentPosY);
        viewObject.setLayoutParams(params);

        Drawable d = res.getDrawable(image);
        viewObject.setImageDrawable(d);

        return viewObject;
    }

    /**
     * Calculates sizes and creates a new image view with a bitmap image.
     *
     * @param width      The width of the image view in px.
     * @param height     The height of the image view in px.
     * @param percentPosX The x position of the image view in relation to 0 & the width in % format
     * @param percentPosY The y position of the image view in relation to 0 & the height in % format
     * @param image      The image to use with the view.
     * @return The image view generated.
     */
    public static ImageView createImageView(float width, float height, double percentPosX, double percentPosY,
                                            Bitmap image) {
        //get the standard size
        Activity saneLaneActivity = appObjectsInstance.saneLaneActivity;
        // window size
        Display display = saneLaneActivity.getWindowManager().getDefaultDisplay();

        float window_width = display.getWidth();
        float window_height = display.getHeight();

        ImageView viewObject = new ImageView(saneLaneActivity);
        Resources res = saneLaneActivity.getResources();
        // Same stretch-to-fit as the resource variant, so the bitmap fills the scaled bounds.
        viewObject.setScaleType(ImageView.ScaleType.FIT_XY);
        viewObject.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width * window_width / std_width),
                (int) (height * window_height / std_height));

        params.leftMargin = (int) (window_width * percentPosX);
        params.topMargin = (int) (window_height * percentPosY);
        viewObject.setLayoutParams(params);

        viewObject.setImageBitmap(image);

        return viewObject;

    }
    /**
     * * Calculates sizes and creates a new layout for a view with new settings provided
     *
     * @param view      The view to reset.
     * @param width      The width of the button in px.
     * @param height     The height of the button in px.
     * @param percentPosX The x position of the button in relation to 0 & the width in % format
     * @param percentPosY The y position of the button in relation to 0 & the height in % format
     */

    public static void setNewLayout(View view,float width, float height, double percentPosX, double percentPosY){

        //get the standard size
        Activity saneLaneActivity = appObjectsInstance.saneLaneActivity;
        // window size
        Display display = saneLaneActivity.getWindowManager().getDefaultDisplay();

        float window_width = display.getWidth();
        float window_height = display.getHeight();
        // The new params replace the view's old ones entirely, so any alignment rules on the
        // previous params are dropped.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width * window_width / std_width),
                (int) (height * window_height / std_height));

        params.leftMargin = (int) (window_width * percentPosX);
        params.topMargin = (int) (window_height * percentPosY);
        view.setLayoutParams(params);

    }

    /**
     * Calculates sizes and creates a new relative layout with provided information.
     *
     * @param width      The width of the relative layout in px.
     * @param height     The height of the relative layout in px.
     * @param percentPosX The x position of the relative layout in relation to 0 & the width in % format
     * @param percentPosY The y position of the relative layout in relation to 0 & the height in % format
     * @return The relative layout generated.
     */
    public static RelativeLayout createRelativeLayout(float width, float height, double percentPosX, double percentPosY,
                                                      int image) {
        //get the standard size
        Activity saneLaneActivity = appObjectsInstance.saneLaneActivity;

        // window size
        Display display = saneLaneActivity.getWindowManager().getDefaultDisplay();

        float window_width = display.getWidth();
        float window_height = display.getHeight();


        RelativeLayout viewObject = new RelativeLayout(saneLaneActivity);

        viewObject.setBackgroundColor(Color.TRANSPARENT);
        //set the view size to equal the dimension and the current height and width
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width * window_width / std_width),
                (int) (height * window_height / std_height));

        params.leftMargin = (int) (window_width * percentPosX);
        params.topMargin = (int) (window_height * percentPosY);

        viewObject.setLayoutParams(params);
        // -1 means no background. Any other value must be a drawable resource id, or getDrawable
        // throws Resources.NotFoundException.
        if (image != -1) {
            Resources res = saneLaneActivity.getResources();
            Drawable d = res.getDrawable(image);
            //create menu layout with a background
            ImageView backGrdImage = new ImageView(saneLaneActivity);
            // The background fills the whole layout, whatever size it was scaled to.
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            params.leftMargin = 0;
            params.topMargin = 0;
            backGrdImage.setLayoutParams(params);
            backGrdImage.setImageDrawable(d);
            //resize image to view bounds
            backGrdImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // Added as the first child, so it is drawn first and sits beneath every view added
            // later.
            viewObject.addView(backGrdImage);

        }

        return viewObject;

    }

    /**
     * Creates and AdView with the required data.
     * @param percentPosX The x position in relation to 0 and the screen width in percent
     * @param percentPosY The y position in relation to 0 and the screen height in percent
     * @return The AdView being generated.
     */
    public AdView createAdView(double percentPosX, double percentPosY) {

        // An instance method, yet it still reaches the activity through the singleton.
        Activity saneLaneActivity = getInstance().getSanelaneActivity();

        AdView adView = new AdView(saneLaneActivity, AdSize.BANNER,
                SaneLaneActivity.MY_AD_UNIT_ID);

        Display display = saneLaneActivity.getWindowManager().getDefaultDisplay();

        float window_width = display.getWidth();
        float window_height = display.getHeight();

        // Width is the full 320-unit grid, so the banner spans the window: 720 px on a 720 px wide
        // window. Height is 58 units, which is 154 px on a 1280 px tall window.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (320.0 * (window_width / std_width)),
                (int) (58.0 * (window_height / std_height)));

        params.leftMargin = (int) (window_width * percentPosX);
        params.topMargin = (int) (window_height * percentPosY);

        adView.setLayoutParams(params);


        return adView;
    }
    /**
     * Creates and AdView with the Samsung AdHub plugin with the required data.
     */
    public AdHubView createSamsungAdView(double percentPosX, double percentPosY) {

        Activity saneLaneActivity = getInstance().getSanelaneActivity();

        AdHubView adView = new AdHubView(saneLaneActivity);

        Display display = saneLaneActivity.getWindowManager().getDefaultDisplay();

        float window_width = display.getWidth();
        float window_height = display.getHeight();

        // Same full-width sizing, with a 50-unit height: 133 px on a 1280 px tall window.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (320.0 * (window_width / std_width)),
                (int) (50.0 * (window_height / std_height)));

        params.leftMargin = (int) (window_width * percentPosX);
        params.topMargin = (int) (window_height * percentPosY);

        adView.setLayoutParams(params);


        return adView;
    }

    /**
     * AppObjects cleanup method to help initiate a clean restart or termination
     */
    public void cleanUpObjects() {
        // Activity context
        saneLaneActivity = null;
        // Renderer
        mGLView = null;
        // Views
        homeView = null;
        playView = null;

        homeView = null;

        playView = null;

        mGLView = null;

    }

    /**
     * Clears the Play, OpenFeintUtil and Home singletons, then this one. The next getInstance()
     * returns a fresh instance with no activity, so setUpViewObjects must run again before any
     * create helper is used.
     */
    public static void cleanup() {
        // cleanup Singletons
        // Play
        Play.cleanup();
        // OpenfeintUtil
        OpenFeintUtil.cleanup();
        // Home
        Home.cleanup();
        // this
        appObjectsInstance = null;

    }


}
