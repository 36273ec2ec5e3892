package fr.beldelin.wear.watch.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaLocker;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaShortcut;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaToggle;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.framework.utils.Utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Helper class that will draw the watch face. This is separated from the engine/renderer part to
 * help switching one part without the other.
 */
public class WatchFacePainter extends AbstractWatchFacePainter
{
    // --------------------------------------------------
    // Description of unique properties
    // --------------------------------------------------

    /** tag for {@link Logger} */
    private static final String TAG = "WatchFacePainter";

    /** Icon scale factor */
    public static final float ICON_FACTOR = 0.7f;

    /** Touch area size for complication */
    public static final int TOUCH_AREA_SIZE = 40;

    /** Index of custom complications */
    public static final int LEFT_DIAL_COMPLICATION = 0;

    /** Index of custom complications */
    public static final int CENTER_DIAL_COMPLICATION = 1;

    /** Index of custom complications */
    public static final int RIGHT_DIAL_COMPLICATION = 2;

    /** Full picture size for complications in this watch face */
    public static final float WIDGET_FULL_PICTURE_SIZE = 158;

    /** Size for range complication in this watch face */
    public static final float WIDGET_RANGE_COMPLICATION_SIZE = 72;

    // Background layer, either a preset in an array or a color
    private int mBgIdx = 0;

    /** Toggle for background plain color use, true means use {@link #mBgPlainColor} */
    private boolean mBgIsPlainColor = false;

    /** Used when {@link #mBgIsPlainColor} is true */
    private int mBgPlainColor = Color.BLACK;

    // Force the bitmap generation
    private boolean mNeedRecycleBg = false;
    /**
     * Source pattern scaled by mScale. changeSurface() rebuilds it for the new size, and
     * generateBackground() reloads it after a BACKGROUND_IDX change.
     */
    private Bitmap mBgScaledBitmap;
    /**
     * Cached full-screen backgrounds. Null means the next drawNow() generates them. Paint colors,
     * the pattern and the title are baked in when they are generated, so later paint changes reach
     * the screen only after the cache is cleared.
     */
    private Bitmap mGenBgAmbient;
    private Bitmap mGenBgInteractive;

    /** Battery area display here */
    public InteractiveAreaWidget mWBatteryWatch;
    public InteractiveAreaWidget mWBatteryMobile;

    /** Four shortcuts at the corners of the device */
    public InteractiveAreaShortcut mShortcutTLeft;
    public InteractiveAreaShortcut mShortcutTRight;
    public InteractiveAreaShortcut mShortcutBLeft;
    public InteractiveAreaShortcut mShortcutBRight;

    /** Three areas for complications */
    public InteractiveAreaWidget mWidgetLeft;
    public InteractiveAreaWidget mWidgetCenter;
    public InteractiveAreaWidget mWidgetRight;

    /** When toggled, hide all widgets (battery and complications) */
    public InteractiveAreaToggle mToggle;

    /** Locker area manages tap on lock icon */
    public InteractiveAreaLocker mLocker;

    // Colors used
    private int mElementsColor;
    private int mInteractiveColor;
    private int mDigitalTextColor;
    private int mWidgetTextColor;
    private int mInteractiveBlendBgColor;

    // Fonts
    private Typeface mFontBold;
    private Typeface mFontBlack;
    private Typeface mFontRegular;
    private Typeface mFontLight;

    // Paint used during display
    private Paint mBackgroundPaint;
    private Paint mBackgroundWidgetPaint;

    private Paint mBlenderBgPaint;
    private Paint mAroundWidgetPaint;

    private Paint mTickColoredBattBigPaint;
    private Paint mTickUnColoredBattBigPaint;

    private Paint mWidgetTextPaint;
    private Paint mBatteryTextPaint;
    private Paint mDigitalHourPaint;
    private Paint mDigitalMinutesPaint;
    private Paint mDigitalAmPaint;
    private Paint mDigitalSecondPaint;

    private Paint mWidgetPicPaint;

    private Paint mDatePaint;
    private Paint mDateDayPaint;
    private Paint mTzPaint;
    private Paint mTitlePaint;
    private Paint mSecondTitlePaint;
    private Paint mSecondPaint;
    private Paint mSecondSubPaint;

    private Paint mShortcutTextPaint;


    /**
     * Basic constructor called from the creation of the service and expecting some classes
     * common to the engine.
     *
     * @param context Context from service instance engine
     * @param interactiveAreaUser to be notified if user touch a field of the screen or change complication
     * @param pathGiverInterface to compute complication path on the fly
     * @param config use to retrieve watch face saved configuration
     * @param isWidget true when used as a widget
     */
    public WatchFacePainter(Context context, IInteractiveAreaUser interactiveAreaUser,
      PathGiver pathGiverInterface, BridgeConfig config, boolean isWidget)
    {
        super(context, config, isWidget);

        // Need this preview overlay
        mNeedPreviewOverlay = true;

        // Add representation format of values per complication type
        mWidgetFormatter.addFormatter(1, "%s");
        // Types 1 and 18 are also the default types given to the two battery areas below, so each
        // shows its single value through "%s".
        mWidgetFormatter.addFormatter(18, "%s");

        // Temperature
        mWidgetFormatter.addFormatter(0, "%s°%s");

        // Types 0 and 10 use two-argument formats, so their values must supply two strings.
        mWidgetFormatter.addFormatter(10, "%s%s");

        // Color that could be change for all watch face or just differ for ambient mode
        final Resources resources = mContext.getResources();
        mAmbientColor = Color.WHITE;
        mElementsColor = resources.getColor(R.color.amber100_color_needle);
        mInteractiveColor = resources.getColor(R.color.red400_color_widgets_border);
        mDigitalTextColor = Color.WHITE;
        mWidgetTextColor = Color.WHITE;
        mInteractiveBlendBgColor = Color.WHITE; // Special color, if white, no blend with original

        // Load fonts
        mFontBold = Typeface.createFromAsset(resources.getAssets(), "Roboto-Bold.ttf");
        mFontBlack = Typeface.createFromAsset(resources.getAssets(), "Roboto-Black.ttf");
        mFontLight = Typeface.createFromAsset(resources.getAssets(), "Roboto-Light.ttf");
        mFontRegular = Typeface.createFromAsset(resources.getAssets(), "Roboto-Regular.ttf");

        // Main background
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);

        // Background under batteries and complications
        mBackgroundWidgetPaint = new Paint();
        mBackgroundWidgetPaint.setAntiAlias(true);
        // Alpha 0x6F is about 44% black, which darkens the pattern under each battery and
        // complication circle.
        mBackgroundWidgetPaint.setColor(0x6F000000);

        // Blending layer for the background pattern
        mBlenderBgPaint = new Paint();
        mBlenderBgPaint.setFilterBitmap(true);

        // Border around batteries and complications
        mAroundWidgetPaint = new Paint();
        mAroundWidgetPaint.setColor(mInteractiveColor);
        mAroundWidgetPaint.setAntiAlias(true);
        mAroundWidgetPaint.setStyle(Paint.Style.STROKE);

        // Special case big arc around complication
        mTickColoredBattBigPaint = new Paint(mAroundWidgetPaint);
        mTickColoredBattBigPaint.setColor(mInteractiveColor);
        mTickUnColoredBattBigPaint = new Paint(mAroundWidgetPaint);
        // The mask ANDs the alpha byte, so an opaque color ends with alpha 0x55. A color whose
        // alpha shares no bits with 0x55, such as 0x80, becomes fully transparent.
        mTickUnColoredBattBigPaint.setColor(mInteractiveColor & 0x55FFFFFF); // 33% alpha

        // Paint to draw the widgets text
        mWidgetTextPaint = new Paint();
        mWidgetTextPaint.setStyle(Paint.Style.FILL);
        mWidgetTextPaint.setColor(mWidgetTextColor);
        mWidgetTextPaint.setAntiAlias(true);
        mWidgetTextPaint.setTypeface(mFontBold);
        mWidgetTextPaint.setTextAlign(Paint.Align.CENTER);

        // Paint to draw the battery text
        mBatteryTextPaint = new Paint(mWidgetTextPaint);

        // Paint to draw the main hour digit
        mDigitalHourPaint = new Paint();
        mDigitalHourPaint.setStyle(Paint.Style.FILL);
        mDigitalHourPaint.setColor(mDigitalTextColor);
        mDigitalHourPaint.setAntiAlias(true);
        mDigitalHourPaint.setTextAlign(Paint.Align.CENTER);
        mDigitalHourPaint.setTypeface(mFontBlack);

        // Paint to draw the minutes text
        mDigitalMinutesPaint = new Paint(mDigitalHourPaint);
        mDigitalMinutesPaint.setTypeface(mFontBlack);
        mDigitalMinutesPaint.setTextAlign(Paint.Align.LEFT);
        mDigitalMinutesPaint.setColor(mDigitalTextColor & 0xAAFFFFFF); // 67% alpha

        // Paint to draw the am / pm text
        mDigitalAmPaint = new Paint(mDigitalMinutesPaint);
        mDigitalAmPaint.setTypeface(mFontRegular);
        mDigitalAmPaint.setTextAlign(Paint.Align.CENTER);
        mDigitalAmPaint.setColor(mElementsColor);

        // Paint to draw the second text
        mDigitalSecondPaint = new Paint(mDigitalMinutesPaint);
        mDigitalSecondPaint.setTextAlign(Paint.Align.CENTER);
        mDigitalSecondPaint.setTypeface(mFontBold);
        mDigitalSecondPaint.setColor(mInteractiveColor);

        // Paint to draw the complications image elements
        mWidgetPicPaint = new Paint();
        mWidgetPicPaint.setFilterBitmap(true);

        // Make complication color follow the widget text color
        // This multiplies each channel by the color, so white icon pixels become exactly
        // mWidgetTextColor and black pixels stay black.
        mWidgetPicPaint.setColorFilter(new LightingColorFilter(mWidgetTextColor, 0));

        // Paint to draw the date text
        mDatePaint = new Paint(mDigitalMinutesPaint);
        mDatePaint.setTypeface(mFontRegular);
        mDatePaint.setStyle(Paint.Style.FILL);
        mDatePaint.setAntiAlias(true);
        mDatePaint.setTextAlign(Paint.Align.CENTER);
        mDatePaint.setColor(mElementsColor);
        mDatePaint.setTypeface(mFontBold);

        // Paint to draw the date day text
        mDateDayPaint = new Paint(mDatePaint);
        mDateDayPaint.setColor(mInteractiveColor);
        mDateDayPaint.setTypeface(mFontBold);

        // Paint to draw the text for a second timezone
        mTzPaint = new Paint();
        mTzPaint.setTextScaleX(.7f);
        mTzPaint.setStyle(Paint.Style.FILL);
        mTzPaint.setColor(mDigitalTextColor);
        mTzPaint.setAntiAlias(true);
        mTzPaint.setTextAlign(Paint.Align.CENTER);
        mTzPaint.setTypeface(mFontRegular);

        // Paint to draw the title text
        mTitlePaint = new Paint();
        mTitlePaint.setStyle(Paint.Style.FILL);
        mTitlePaint.setColor(Color.GRAY);
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mTitlePaint.setTypeface(mFontBold);

        // Paint to draw the second title text
        mSecondTitlePaint = new Paint(mTitlePaint);

        // Paint to draw the second dots
        mSecondPaint = new Paint();
        mSecondPaint.setColor(mDigitalTextColor);
        mSecondPaint.setAntiAlias(true);
        mSecondPaint.setStyle(Paint.Style.FILL);

        // Paint to draw the second dots background
        mSecondSubPaint = new Paint(mSecondPaint);
        mSecondSubPaint.setColor(mDigitalTextColor & 0x55FFFFFF); // 33% alpha

        // Paint to draw the shortcut text
        mShortcutTextPaint = new Paint();
        mShortcutTextPaint.setStyle(Paint.Style.FILL);
        mShortcutTextPaint.setColor(Color.GRAY);
        mShortcutTextPaint.setAntiAlias(true);
        mShortcutTextPaint.setTextAlign(Paint.Align.CENTER);
        mShortcutTextPaint.setTypeface(mFontBold);

        // Initialize the Battery display area
        mWBatteryWatch = newWidget(interactiveAreaUser, "BATT_WATCH", 18, pathGiverInterface);
        mWBatteryMobile = newWidget(interactiveAreaUser, "BATT_MOBILE", 1, pathGiverInterface);

        // Initialize the left complication area
        mWidgetLeft = newComplication(interactiveAreaUser,
          "WIDGET_LEFT", 7, LEFT_DIAL_COMPLICATION, pathGiverInterface);

        // Initialize the center complication area
        mWidgetCenter = newComplication(interactiveAreaUser,
          "WIDGET_CENTER", 0, CENTER_DIAL_COMPLICATION, pathGiverInterface);

        // Initialize the right complication area
        mWidgetRight = newComplication(interactiveAreaUser,
          "WIDGET_RIGHT", 7, RIGHT_DIAL_COMPLICATION, pathGiverInterface);

        // Shortcut initialisation
        mShortcutTLeft = newShortcut("SHORTCUT_TLEFT", "CUSTOM_SHORTCUT_VALUE0", 0);
        mShortcutTRight = newShortcut("SHORTCUT_TRIGHT", "CUSTOM_SHORTCUT_VALUE1", 4);
        mShortcutBLeft = newShortcut("SHORTCUT_BLEFT", "CUSTOM_SHORTCUT_VALUE2", 3);
        mShortcutBRight = newShortcut("SHORTCUT_BRIGHT", "CUSTOM_SHORTCUT_VALUE3", 8);
        // -------------------------
        // Button mode
        // -------------------------
        mToggle = new InteractiveAreaToggle(mContext, "KEY_TOGGLE");
        mLocker = new InteractiveAreaLocker(mContext, "KEY_LOCKER");
    }

    /**
    * Builds a complication area.
    * @param interactiveAreaUser to be notified if user touch a field of the screen or change complication
    * @param name used to store the configuration
    * @param defaultType type used if none is saved
    * @param watchFaceComplicationIndex index of the complication
    * @param pathGiverInterface allow on the fly complication path computation
    */
    protected InteractiveAreaWidget newComplication(IInteractiveAreaUser interactiveAreaUser, String name, int defaultType, int watchFaceComplicationIndex, PathGiver pathGiverInterface)
    {
        return new InteractiveAreaWidget(mContext, interactiveAreaUser, name, defaultType, pathGiverInterface);
    }

    /**
     * Builds a widget area.
     * @param interactiveAreaUser to be notified if user touch a field of the screen or change complication
     * @param name used to store the configuration
     * @param defaultType type used if none is saved
     * @param pathGiverInterface allow on the fly complication path computation
     */
    protected InteractiveAreaWidget newWidget(IInteractiveAreaUser interactiveAreaUser, String name, int defaultType, PathGiver pathGiverInterface)
    {
        return new InteractiveAreaWidget(mContext, interactiveAreaUser, name, defaultType, pathGiverInterface);
    }

    /**
     * Builds a shortcut area.
     */
    protected InteractiveAreaShortcut newShortcut(String name, String storeName, int position)
    {
        return new InteractiveAreaShortcut(mContext, name, storeName, position);
    }

    @Override
    protected float getScale(){
        // Layout coordinates are on a 600-unit grid. A 454 px wide screen gives 454 / 600 ≈ 0.757,
        // so 435 units lands at about 329 px.
        return mWidth / 600f;
    }

    /**
     * Updates positions and sizes according to the surface dimension and scale
     * ({@link #mWidth} and {@link #mHeight}).
     */
    @Override
    public void changeSurface()
    {
        // Resources access
        Resources resources = mContext.getResources();

        // -------------------------
        // Universal Interactive ZONES
        // -------------------------
        mLocker.setAreaParameters(380f * mScale, 520f * mScale, mScale, TOUCH_AREA_SIZE, 0.8f);
        // The toggle sits at the exact screen center.
        mToggle.setAreaParameters(mWidth / 2, mHeight / 2, mScale, TOUCH_AREA_SIZE, 0.7f);

        // Update position of InteractiveAreaWidget object
        mWBatteryMobile.setAreaParameters(435 * mScale, 439 * mScale, mScale, TOUCH_AREA_SIZE, 0.5f, WIDGET_FULL_PICTURE_SIZE, 48f);
        mWBatteryMobile.setIconDisplayOffset(0f, -17f, 0f, 32f);
        // Place the center of click radius as the button
        mWBatteryMobile.setCustomTouchPosition(mWBatteryMobile.getPosX() - 15 * mScale, mWBatteryMobile.getPosY() - 15 * mScale);

        // Both custom touch points move 15 units toward the center. The watch battery at y 161
        // moves down, the mobile one at y 439 moves up, and both move left from x 435.
        mWBatteryWatch.setAreaParameters(435 * mScale, 161 * mScale, mScale, TOUCH_AREA_SIZE, 0.5f, WIDGET_FULL_PICTURE_SIZE, 48f);
        mWBatteryWatch.setIconDisplayOffset(0f, -17f, 0f, 32f);
        // Place the center of click radius as the button
        mWBatteryWatch.setCustomTouchPosition(mWBatteryWatch.getPosX() - 15 * mScale, mWBatteryWatch.getPosY() + 15 * mScale);

        // -------------------------
        // Complication Element
        // -------------------------
        // Left complication
        mWidgetLeft.setAreaParameters(290 * mScale, 459 * mScale, mScale, TOUCH_AREA_SIZE, 0.7f, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);
        // TOUCH_AREA_SIZE goes in unscaled alongside mScale.
        mWidgetLeft.setTextDisplayOffset(10f, -15f, TOUCH_AREA_SIZE);
        mWidgetLeft.setIconDisplayOffset(0f, -30f, 0f, TOUCH_AREA_SIZE);
        // Center complication
        mWidgetCenter.setAreaParameters(473 * mScale, mHeight / 2, mScale, TOUCH_AREA_SIZE, 0.7f, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);
        mWidgetCenter.setTextDisplayOffset(10f, -15f, TOUCH_AREA_SIZE);
        mWidgetCenter.setIconDisplayOffset(0f, -30f, 0f, TOUCH_AREA_SIZE);
        // Right complication
        mWidgetRight.setAreaParameters(290 * mScale, 141 * mScale, mScale, TOUCH_AREA_SIZE, 0.7f, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);
        mWidgetRight.setTextDisplayOffset(10f, -15f, TOUCH_AREA_SIZE);
        mWidgetRight.setIconDisplayOffset(0f, -30f, 0f, TOUCH_AREA_SIZE);

        // Prepare background image and apply scale at the same time
        TypedArray bgs = mContext.getResources().obtainTypedArray(R.array.bg_arrays);
        // The entry at mBgIdx must be a bitmap drawable for this cast. Recycling the TypedArray
        // afterwards does not affect the drawable already obtained.
        BitmapDrawable bgDrawable = (BitmapDrawable) bgs.getDrawable(mBgIdx);
        bgs.recycle();
        Bitmap bgBitmap = bgDrawable.getBitmap();
        // Size is source times mScale, for example 600 px × 0.757 → 454 px. The pattern is later
        // drawn at 0,0 with no further scaling, so its source has to cover the 600-unit grid.
        mBgScaledBitmap = Bitmap.createScaledBitmap(bgBitmap, (int) (bgBitmap.getWidth() * mScale), (int) (bgBitmap.getHeight() * mScale), true);

        // Adapt width according to scale
        mAroundWidgetPaint.setStrokeWidth(4 * mScale);

        // Adapt color tick size according to sub dial size
        mTickColoredBattBigPaint.setStrokeWidth(8 * mScale);
        mTickUnColoredBattBigPaint.setStrokeWidth(8 * mScale);

        mSecondPaint.setStrokeWidth(30 * mScale);
        mSecondSubPaint.setStrokeWidth(30 * mScale);

        // Get scale ratio
        float scaleRatio = mWidth / 320f;

        // Text sizes use a 320 base rather than mScale's 600. A 454 px screen gives 1.42 here
        // against 0.757 for mScale, so the R.dimen values are sizes meant for a 320 px screen.
        Logger.d(TAG, "changeSurface: ratio = " + scaleRatio);

        // Apply it to the text sizes.
        mDatePaint.setTextSize(resources.getDimension(R.dimen.mDateDatePaint) * scaleRatio);
        mDateDayPaint.setTextSize(resources.getDimension(R.dimen.mDateDayPaint) * scaleRatio);

        mDigitalHourPaint.setTextSize(resources.getDimension(R.dimen.mHourPaint) * scaleRatio);
        mDigitalMinutesPaint.setTextSize(resources.getDimension(R.dimen.mMinutesPaint) * scaleRatio);
        mDigitalAmPaint.setTextSize(resources.getDimension(R.dimen.mDigitalAmPaint) * scaleRatio);
        mDigitalSecondPaint.setTextSize(resources.getDimension(R.dimen.mSecondsPaint) * scaleRatio);

        mShortcutTextPaint.setTextSize(resources.getDimension(R.dimen.mShortcutTextPaint) * scaleRatio);

        mWidgetTextPaint.setTextSize(resources.getDimension(R.dimen.mWidgetTextPaint) * scaleRatio);
        mBatteryTextPaint.setTextSize(resources.getDimension(R.dimen.mBatteryTextPaint) * scaleRatio);

        mTzPaint.setTextSize(resources.getDimension(R.dimen.mTzPaint) * scaleRatio);
        mTitlePaint.setTextSize(resources.getDimension(R.dimen.mTitlePaint) * scaleRatio);
        mSecondTitlePaint.setTextSize(resources.getDimension(R.dimen.mSecondTitlePaint) * scaleRatio);
    }

    /**
     * Use the following color to blend with the interactive background.
     */
    private void setBgBlenderColor()
    {
        // White clears the filter so the pattern is drawn with its own colors.
        if (mInteractiveBlendBgColor == Color.WHITE)
        {
            mBlenderBgPaint.setColorFilter(null);
        }
        else
        {
            // Any other color is applied to the pattern with OVERLAY, and a new filter is built on
            // each change.
            mBlenderBgPaint.setColorFilter(new PorterDuffColorFilter(mInteractiveBlendBgColor, PorterDuff.Mode.OVERLAY));
        }
    }

    /** Update the color in function of interactive/ambient mode */
    private void setBgColor()
    {
        // Only modify if not (ambient and ambient mode is not draw full)
        if (!isInAmbientMode() || mConfig.getAmbientFull() == 2)
        {
            // Configured colors apply in interactive mode or when the ambient full setting equals
            // 2. Otherwise every paint here takes mAmbientColor. Each set*Color method repeats
            // this test, so a color changed during plain ambient is stored but only shows after
            // updateForAmbientMode(false).
            mDateDayPaint.setColor(mInteractiveColor);
            mDigitalSecondPaint.setColor(mInteractiveColor);
            mTickColoredBattBigPaint.setColor(mInteractiveColor);
            mTickUnColoredBattBigPaint.setColor(mInteractiveColor & 0x55FFFFFF); // Add alpha to the color
            mAroundWidgetPaint.setColor(mInteractiveColor);
        }
        else
        {
            mDateDayPaint.setColor(mAmbientColor);
            mDigitalSecondPaint.setColor(mAmbientColor);
            mTickColoredBattBigPaint.setColor(mAmbientColor);
            mTickUnColoredBattBigPaint.setColor(mAmbientColor & 0x55FFFFFF);

            mAroundWidgetPaint.setColor(mAmbientColor);
        }
    }

    /** Update digital text color */
    private void setDigitalTextColor()
    {
        // Only modify if not (ambient and ambient mode is not draw full)
        if (!isInAmbientMode() || mConfig.getAmbientFull() == 2)
        {
            mDigitalMinutesPaint.setColor(mDigitalTextColor & 0xAAFFFFFF); // 67% alpha
            mDigitalHourPaint.setColor(mDigitalTextColor);
            mTzPaint.setColor(mDigitalTextColor);

            mSecondPaint.setColor(mDigitalTextColor);
            mSecondSubPaint.setColor(mDigitalTextColor & 0x55FFFFFF); // 33% alpha

        }
        else
        {
            mDigitalMinutesPaint.setColor(mAmbientColor & 0xAAFFFFFF); // 67% alpha
            mDigitalHourPaint.setColor(mAmbientColor);
            mTzPaint.setColor(mAmbientColor);

            mSecondPaint.setColor(mAmbientColor);
            mSecondSubPaint.setColor(mAmbientColor & 0x55FFFFFF); // 33% alpha
        }
    }

    /** Update the widgets color according to interactive/ambient mode */
    private void setWidgetsColor()
    {
        // Only modify if not (ambient and ambient mode is not draw full)
        if (!isInAmbientMode() || mConfig.getAmbientFull() == 2)
        {
            LightingColorFilter colorFilterForComplications = new LightingColorFilter(mWidgetTextColor, 0);
            mWidgetPicPaint.setColorFilter(colorFilterForComplications);
            mWidgetTextPaint.setColor(mWidgetTextColor);
            // mBatteryTextPaint is tinted through the filter, not setColor. It keeps the white it
            // copied from mWidgetTextPaint at construction, and white times the filter color gives
            // the widget color.
            mBatteryTextPaint.setColorFilter(colorFilterForComplications);

        }
        else
        {
            LightingColorFilter colorFilterForComplications = new LightingColorFilter(mAmbientColor, 0);
            mWidgetTextPaint.setColor(mAmbientColor);
            mWidgetPicPaint.setColorFilter(colorFilterForComplications); // Complications paint

            mBatteryTextPaint.setColorFilter(colorFilterForComplications);
        }
    }

    /** Update color for date and PM / AM */
    private void setElementsColor()
    {
        // Only modify if not (ambient and ambient mode is not draw full)
        if (!isInAmbientMode() || mConfig.getAmbientFull() == 2)
        {
            mDatePaint.setColor(mElementsColor);

            mDigitalAmPaint.setColor(mElementsColor);

        }
        else
        {
            mDatePaint.setColor(mAmbientColor);

            mDigitalAmPaint.setColor(mAmbientColor);
        }
    }

    /** Update the background fill if needed */
    private void setBgPlainColor()
    {
        // Only modify if not (ambient and ambient mode is not draw full)
        if (!isInAmbientMode() || mConfig.getAmbientFull() == 2)
        {
            // This paint fills the cached backgrounds, so a new plain color shows only once a
            // background is generated again.
            mBackgroundPaint.setColor(mBgPlainColor);
        }
        else
        {
            // In ambient without full drawing, the background is always filled black.
            mBackgroundPaint.setColor(Color.BLACK);
        }
    }

    // --------------------------------------------------
    // Manage local color/theming update
    // --------------------------------------------------
    /**
     * Called when a configuration value changes and used to update live UI.
     * @param interactiveAreaUser object that can be interested by some UI update
     * @param key configuration key
     * @param value new value
     * @return true if UI has been updated else false
     */
    @Override
    public boolean updateUiForKey(IInteractiveAreaUser interactiveAreaUser, String key, int value)
    {
        // key must be non-null. Returning true keeps the key from reaching the base class.
        if (key.equals("BACKGROUND_SW"))
        {
            // Update the background type
            mBgIsPlainColor = value == 1;

            // mBgIsPlainColor is read only in generateBackground(), so the switch shows after the
            // cached background is cleared.
            return true;
        }
        else if (key.equals("BACKGROUND_COL"))
        {
            // The paint is touched only when the value differs, and the current
            // interactive/ambient rule still decides whether it is visible now.
            if (value != mBgPlainColor)
            {
                Logger.d(TAG, "updateUiForKey: mBgPlainColor value=" + value);
                mBgPlainColor = value;

                setBgPlainColor();
            }

            return true;
        }
        else if (key.equals("BACKGROUND_IDX"))
        {
            // Change the background ID if needed
            if (mBgIdx != value)
            {
                mBgIdx = value;
                // This only sets a flag. The pattern is reloaded inside generateBackground(),
                // which runs only while a cached background is null.
                mNeedRecycleBg = true;

                Logger.d(TAG, "updateUiForKey: Update Bg");
            }

            return true;
        }
        else if (key.equals("BG_COLOR"))
        {
            if (value != mInteractiveColor)
            {
                Logger.d(TAG, "updateUiForKey: mInteractiveColor value=" + value);
                mInteractiveColor = value;

                setBgColor();
            }

            return true;
        }
        else if (key.equals("DIGIT_TEXT_COLOR"))
        {
            if (value != mDigitalTextColor)
            {
                Logger.d(TAG, "updateUiForKey: mDigitalTextColor value=" + value);

                mDigitalTextColor = value;

                setDigitalTextColor();
            }

            return true;
        }
        else if (key.equals("WIDGETS_COLOR"))
        {
            if (value != mWidgetTextColor)
            {
                Logger.d(TAG, "updateUiForKey: mWidgetTextColor value=" + value);
                mWidgetTextColor = value;

                setWidgetsColor();
            }

            return true;
        }
        else if (key.equals("ELEMENTS_COLOR"))
        {
            if (value != mElementsColor)
            {
                Logger.d(TAG, "updateUiForKey: mElementsColor value=" + value);

                mElementsColor = value;

                setElementsColor();
            }

            return true;
        }
        else if (key.equals("BG_BLEND_COLOR"))
        {
            if (value != mInteractiveBlendBgColor)
            {
                Logger.d(TAG, "updateUiForKey: mInteractiveBlendBgColor value=" + value);
                mInteractiveBlendBgColor = value;

                setBgBlenderColor();
            }

            return true;
        }
        else if(key.equals("SHORTCUT_TLEFT"))
        {
            mShortcutTLeft.setType(value);
            // Shortcut changes also ask the user object to recompute the watch face style.
            interactiveAreaUser.computeWatchFaceStyle();
            return true;
        }
        else if(key.equals("SHORTCUT_TRIGHT"))
        {
            mShortcutTRight.setType(value);
            interactiveAreaUser.computeWatchFaceStyle();
            return true;
        }
        else if(key.equals("SHORTCUT_BRIGHT"))
        {
            mShortcutBRight.setType(value);
            interactiveAreaUser.computeWatchFaceStyle();
            return true;
        }
        else if(key.equals("SHORTCUT_BLEFT"))
        {
            mShortcutBLeft.setType(value);
            interactiveAreaUser.computeWatchFaceStyle();
            return true;
        }
        else if(!mIsWidget)
        {
            // Complication keys are handled here only outside widget mode. In widget mode they
            // fall through to the base class.
            if(key.equals("WIDGET_LEFT"))
            {
                mWidgetLeft.setType(value);

                return true;
            }
            else if(key.equals("WIDGET_CENTER"))
            {
                mWidgetCenter.setType(value);
                return true;
            }
            else if(key.equals("WIDGET_RIGHT"))
            {
                mWidgetRight.setType(value);
                return true;
            }
        }

        // Any key not matched above is left to the base class.
        return super.updateUiForKey(interactiveAreaUser, key, value);
    }

    /**
     * Called to update mode color and paint setting
     * @param inAmbientMode update to apply
     */
    @Override
    public void updateForAmbientMode(boolean inAmbientMode)
    {
        // The set*Color helpers test isInAmbientMode(), not this parameter, so the ambient state
        // must already match inAmbientMode when this runs.
        if(inAmbientMode)
        {
            // Also update ambient color if full enable on this mode
            setElementsColor();
            setBgColor();
            setDigitalTextColor();
            setWidgetsColor();
            setBgPlainColor();

            // Shortcut color
            mShortcutTextPaint.setColor(mAmbientColor);

            // Place a simple text paint color
            mTzPaint.setColor(mAmbientColor);
            // Title paints take the ambient color even with full ambient drawing, and that color
            // is baked into a full ambient background.
            mTitlePaint.setColor(mAmbientColor);
            mSecondTitlePaint.setColor(mAmbientColor);

            // Anti-aliasing is turned off only on low-bit ambient screens. Leaving ambient turns
            // it back on unconditionally.
            if (mLowBitAmbient)
            {
                // Disable anti-alias during low bit ambient
                mBackgroundPaint.setAntiAlias(false);
                mBackgroundWidgetPaint.setAntiAlias(false);

                // Widget (complication paint)
                mWidgetTextPaint.setAntiAlias(false);
                mBatteryTextPaint.setAntiAlias(false);
                mWidgetPicPaint.setAntiAlias(false);

                // Shortcut paint anti alias
                mShortcutTextPaint.setAntiAlias(false);

                // Digital time paints
                mDigitalHourPaint.setAntiAlias(false);
                mDigitalMinutesPaint.setAntiAlias(false);
                mDigitalAmPaint.setAntiAlias(false);
                mDigitalSecondPaint.setAntiAlias(false);

                // Date
                mDatePaint.setAntiAlias(false);
                mDateDayPaint.setAntiAlias(false);
                mTzPaint.setAntiAlias(false);
                mTitlePaint.setAntiAlias(false);
                mSecondTitlePaint.setAntiAlias(false);

                mSecondPaint.setAntiAlias(false);
                mSecondSubPaint.setAntiAlias(false);
            }

            // Light fonts replace the heavy ones in burn-in ambient. The interactive branch
            // restores the heavy ones whether or not burn-in was set.
            if(mBurnIn)
            {
                // Override normal font by a light version
                mDateDayPaint.setTypeface(mFontLight);
                mDigitalHourPaint.setTypeface(mFontLight);
                mDigitalMinutesPaint.setTypeface(mFontLight);
            }
        }
        else
        {
            setElementsColor();
            setBgColor();
            setDigitalTextColor();
            setWidgetsColor();
            setBgPlainColor();

            // Shortcut color
            mShortcutTextPaint.setColor(Color.GRAY);

            // Place a simple text paint color
            mTitlePaint.setColor(Color.GRAY);

            mSecondTitlePaint.setColor(Color.GRAY);

            // All anti-aliasing is re-enabled regardless of mLowBitAmbient.
            mBackgroundPaint.setAntiAlias(true);
            mBackgroundWidgetPaint.setAntiAlias(true);

            // Widget (complication paint)
            mWidgetTextPaint.setAntiAlias(true);
            mBatteryTextPaint.setAntiAlias(true);
            mWidgetPicPaint.setAntiAlias(true);

            // Shortcut paint anti alias
            mShortcutTextPaint.setAntiAlias(true);

            // Digital time paints
            mDigitalHourPaint.setAntiAlias(true);
            mDigitalMinutesPaint.setAntiAlias(true);
            mDigitalAmPaint.setAntiAlias(true);
            mDigitalSecondPaint.setAntiAlias(true);

            // Date
            mDatePaint.setAntiAlias(true);
            mDateDayPaint.setAntiAlias(true);
            mTzPaint.setAntiAlias(true);
            mTitlePaint.setAntiAlias(true);
            mSecondTitlePaint.setAntiAlias(true);

            // Enable anti alias
            mSecondPaint.setAntiAlias(true);
            mSecondSubPaint.setAntiAlias(true);

            // Restore default bold font
            mDateDayPaint.setTypeface(mFontBold);
            // These match the typefaces set in the constructor.
            mDigitalHourPaint.setTypeface(mFontBlack);
            mDigitalMinutesPaint.setTypeface(mFontBlack);
        }
    }

    /**
     * Applies shortcut positions depending on whether the watch is round or not.
     * @param isRound true if screen is round else false
     */
    @Override
    public void setRound(boolean isRound)
    {
        // Positions come from the current mWidth, mHeight and mScale. For example 110 units ×
        // 0.757 ≈ 83 px in from each edge when round, or 79 units ≈ 60 px when square.
        super.setRound(isRound);

        if(isRound)
        {
            mShortcutTLeft.setAreaParameters(110 * mScale, 110 * mScale, mScale, TOUCH_AREA_SIZE, 0.7f);
            mShortcutTRight.setAreaParameters((mWidth) - 110 * mScale, 110 * mScale, mScale, TOUCH_AREA_SIZE, 0.7f);
            mShortcutBLeft.setAreaParameters(110 * mScale, (mHeight) - 110 * mScale, mScale, TOUCH_AREA_SIZE, 0.7f);
            mShortcutBRight.setAreaParameters((mWidth) - 110 * mScale, (mHeight) - 110 * mScale, mScale, TOUCH_AREA_SIZE, 0.7f);
        }
        else
        {
            mShortcutTLeft.setAreaParameters(79 * mScale, 79 * mScale, mScale, TOUCH_AREA_SIZE, 0.7f);
            mShortcutTRight.setAreaParameters((mWidth) - 79 * mScale, 79 * mScale, mScale, TOUCH_AREA_SIZE, 0.7f);
            mShortcutBLeft.setAreaParameters(79 * mScale, (mHeight) - 79 * mScale, mScale, TOUCH_AREA_SIZE, 0.7f);
            mShortcutBRight.setAreaParameters((mWidth) - 79 * mScale, (mHeight) - 79 * mScale, mScale, TOUCH_AREA_SIZE, 0.7f);
        }
    }

    /**
     * Releases the ambient background bitmap so it is generated again on next draw.
     */
    @Override
    public void needGenerateBackgroundAmbient()
    {
        if (mGenBgAmbient != null)
        {
            // recycle() frees the pixels, and the reference is cleared so drawNow() never draws a
            // recycled bitmap and builds a new one instead.
            mGenBgAmbient.recycle();
            mGenBgAmbient = null;
        }
    }

    /**
     * Releases the interactive background bitmap so it is generated again on next draw.
     */
    @Override
    public void needGenerateBackgroundInteractive()
    {
        if (mGenBgInteractive != null)
        {
            mGenBgInteractive.recycle();
            mGenBgInteractive = null;
        }
    }

    /**
     * Method that effectively displays the watch face elements on a {@link Canvas}.
     * @param canvas Canvas to draw item
     */
    @Override
    protected void drawNow(Canvas canvas)
    {
        int ambientFull = mConfig.getAmbientFull();
        // True only in interactive mode.
        boolean needDrawInteractive = !isInAmbientMode(); // Draw interactive element

        if(needDrawInteractive)
        {
            if(mGenBgInteractive == null)
            {
                // The interactive background always has the pattern, title and 10-dot ring.
                mGenBgInteractive = generateBackground(true);
            }
            canvas.drawBitmap(mGenBgInteractive, 0f, 0f, null);
        }
        else
        {
            if(mGenBgAmbient == null)
            {
                // The ambient background gets the pattern, title and ring only when the full
                // setting equals 2. Otherwise it is just the mBackgroundPaint fill.
                mGenBgAmbient = generateBackground(ambientFull == 2);
            }
            canvas.drawBitmap(mGenBgAmbient, 0f, 0f, null);
        }

        // -------------------------
        // Screen center
        // -------------------------
        float centerX = mWidth / 2f;
        float centerY = mHeight / 2f;

        int hour = mTime.getHours();
        int minutes = mTime.getMinutes();
        int seconds = mTime.getSeconds();

        // Time format
        String minFormat;
        String hourFormat;
        // The leading-zero choice affects the main hour and the second-timezone hour. Main minutes
        // always use two digits.
        if(mConfig.getLeadingZero()){
            minFormat = "%02d:%02d";
            hourFormat = "%02d";
        }else{
            minFormat = "%d:%02d";
            hourFormat = "%d";
        }

        // Vertical offset of the time when the second timezone line is shown
        float offsetHour = 0;

        // -------------------------
        // Get second timezone hour
        // -------------------------
        if(mConfig.getSecondTimezone() != 0)
        {
            // The time block moves down 25 units to make room for the timezone line. A non-zero
            // setting n selects entry n - 1 of R.array.timezones, and n past the array length
            // throws ArrayIndexOutOfBoundsException. An ID that TimeZone does not recognise gives
            // GMT.
            offsetHour = 25f * mScale;

            // Get Timezone ID
            int id = mConfig.getSecondTimezone() - 1; // Timezone start by none so minus 1

            // Build timezone id name and get it
            String[] ids = mContext.getResources().getStringArray(R.array.timezones);

            // Get TimeZone / Calendar
            TimeZone timezone = TimeZone.getTimeZone(ids[id]);
            // Wall time in that zone is read here from the system clock, not from mTime.
            Calendar calendar = Calendar.getInstance(timezone);

            // Get Hour and Minute
            int tzHour = calendar.get(Calendar.HOUR_OF_DAY);
            int tzMinutes = calendar.get(Calendar.MINUTE);

            // Rework the location
            String city = timezone.getID();
            // The last path segment becomes the city, for example "America/New_York" → "New York".
            String[] cities = city.split("/");
            city = cities[cities.length - 1].replace("_", " ");
            // At most 8 characters are kept, so "Los Angeles" becomes "Los Ange".
            if (city.length() > 8)
            {
                city = city.substring(0, 8);
            }

            String tzTime;
            if(mConfig.getTwelveMode())
            {
                // 12-hour mapping: 0 → 12, 13 → 1, 12 stays 12.
                int hour12 = tzHour == 0 ? 12 : tzHour > 12 ? tzHour - 12 : tzHour;
                tzTime = String.format(minFormat, hour12, tzMinutes);

                // Hours 0–11 are AM and 12–23 are PM.
                if(tzHour < 12)
                {
                    tzTime += " AM";
                }
                else
                {
                    tzTime += " PM";
                }
            }
            else
            {
                tzTime = String.format(minFormat, tzHour, tzMinutes);
            }

            // Display timezone identifier
            canvas.drawText(tzTime + " - " + city.toUpperCase(),
              152 * mScale, 250 * mScale, mTzPaint);
        }

        // Get hour in 12h if needed
        String hourText = mConfig.getTwelveMode()
          ? String.format(hourFormat, (hour == 0) ? 12 : (hour > 12) ? hour - 12 : hour)
          : String.format(hourFormat, hour);

        // Place hours
        canvas.drawText(hourText, 152 * mScale, 371 * mScale + offsetHour, mDigitalHourPaint);

        // Place minutes
        String minTime = String.format("%02d", minutes);
        // Hours are centered at x 152. Minutes are left-aligned from x 190 because
        // mDigitalMinutesPaint uses Align.LEFT.
        canvas.drawText(minTime, 190 * mScale, 450 * mScale + offsetHour, mDigitalMinutesPaint);

        // In 12h put AM - PM and the seconds below, else the seconds in place of AM - PM
        if(mConfig.getTwelveMode())
        {
            // AM/PM is taken from the local hour before the 12-hour mapping.
            String amPmTime = hour < 12 ? "AM" : "PM";

            canvas.drawText(amPmTime, 152 * mScale, 429 * mScale + offsetHour, mDigitalAmPaint);

            // Seconds are drawn only in interactive mode and never in widget mode.
            if(needDrawInteractive && !mIsWidget)
            {
                // Place seconds
                canvas.drawText(String.format("%02d", seconds), 152 * mScale, 473 * mScale + offsetHour, mDigitalSecondPaint);
            }
        }
        else
        {
            if(needDrawInteractive && !mIsWidget)
            {
                // In 24-hour mode the seconds take the AM/PM slot at y 429.
                canvas.drawText(String.format("%02d", seconds), 152 * mScale, 429 * mScale + offsetHour, mDigitalSecondPaint);
            }
        }

        // -------------------------
        // Place the date area (interactive + full ambient mode or ambient with date displayed)
        // -------------------------
        if (needDrawInteractive || mConfig.getAmbientFull() == 2 || mConfig.getDateAmb())
        {
            // The date line is at y 212 and the day line sits above it at y 161, both centered at
            // x 152.
            canvas.drawText(Utils.getWatchDate(true, mConfig.getForcedUsDate(), true), 152 * mScale, 212 * mScale, mDatePaint);
            canvas.drawText(Utils.getWatchJustDay(), 152 * mScale, 161 * mScale, mDateDayPaint);
        }

        // -------------------------
        // Dots indicating seconds
        // -------------------------

        // Use for interactive and full ambient mode only
        if(mConfig.getDisplaySecondDots() && (needDrawInteractive || mConfig.getAmbientFull() == 2))
        {
            int timeTick = 0;
            // In ambient or widget mode timeTick stays 0, so displayTick() draws nothing and only
            // the background ring shows.
            if(needDrawInteractive && !mIsWidget)
            {
                // Number of dots from 1 to 10 according to the seconds
                // For example, 37 s → 7 dots, and 0, 10, 20 … → 0, which becomes 10 below.
                timeTick = seconds % 10;

                // if 0, place 10 dots
                if (timeTick == 0)
                {
                    timeTick = 10;
                }
            }

            // These are drawn over the 10-dot ring baked at 33% alpha into the background.
            displayTick(canvas, timeTick, mSecondPaint);
        }

        // -------------------------
        // Display the Shortcuts
        // -------------------------
        if (!mConfig.getShortcutHide() && (needDrawInteractive || mConfig.getAmbientFull() == 2 || mConfig.getAmbientDeco()))
        {
            // Arc insets for round screens
            float insetTop = 11f * 2f * mScale;
            // On round screens the top arc sits 22 units in and the bottom arc 8 units in.
            float insetBottom = 4f * 2f * mScale;

            // Square mode fix
            if (!mIsRound)
            {
                // Negative insets push the arcs past the screen bounds, closer to the corners of a
                // square screen.
                insetTop = -10 * mScale;
                insetBottom = -24 * mScale;
            }

            // Top and bottom arc path
            Path orbitTop = new Path();
            // Both rectangles use mWidth for width and height, so the arcs assume a square drawing
            // area.
            RectF rectT = new RectF(insetTop, insetTop, mWidth - insetTop, mWidth - insetTop);
            // Spans −20° to +20°, centered on the 3 o'clock direction.
            orbitTop.addArc(rectT, -20, 40);

            Path orbitBottom = new Path();
            RectF rectB = new RectF(insetBottom, insetBottom, mWidth - insetBottom, mWidth - insetBottom);
            // Centered on 180°, swept backwards, so the path and its text run counter-clockwise.
            orbitBottom.addArc(rectB, +180 + 20, -40);

            // save/restore keeps these rotations from affecting the locker and widgets drawn
            // after.
            canvas.save();
            // At −135° the top arc lands upper-left and the bottom arc lower-right. The next +90°
            // moves them to upper-right and lower-left.
            canvas.rotate(-135, centerX, centerY);

            // Print text for all quarters by rotating the canvas
            mShortcutTLeft.displayAsTextOnPath(canvas, orbitTop, 0, 0, mShortcutTextPaint);
            mShortcutBRight.displayAsTextOnPath(canvas, orbitBottom, 0, 0, mShortcutTextPaint);

            canvas.rotate(90, centerX, centerY);
            mShortcutTRight.displayAsTextOnPath(canvas, orbitTop, 0, 0, mShortcutTextPaint);
            mShortcutBLeft.displayAsTextOnPath(canvas, orbitBottom, 0, 0, mShortcutTextPaint);

            canvas.restore();
        }

        // -------------------------
        // Display locker if the option is enabled
        // -------------------------
        if (mConfig.getLockerActivated())
        {
            // The locker is drawn before the toggle check, so it stays visible while widgets are
            // hidden.
            mLocker.display(canvas, mWidgetPicPaint);
        }

        // -------------------------
        // When toggled, batteries and complications are hidden
        // -------------------------
        if(mToggle.get())
        {
            return; // Draw nothing
        }

        // -------------------------
        // Draw a background and a border circle under batteries and complications
        // -------------------------
        if((mConfig.getAmbientDeco() && mConfig.getAmbientFull() != 0) || needDrawInteractive)
        {
            // Drawn in interactive mode, or in ambient with decoration on and a non-zero full
            // setting.
            if(!mConfig.getHideBattW())
            {
                // Battery circles have a radius of 56 units and complication circles 80. The fill
                // goes first so the border stays on top.
                canvas.drawCircle(mWBatteryWatch.getPosX(), mWBatteryWatch.getPosY(), 28 * 2 * mScale, mBackgroundWidgetPaint);
                canvas.drawCircle(mWBatteryWatch.getPosX(), mWBatteryWatch.getPosY(), 28 * 2 * mScale, mAroundWidgetPaint);
            }

            if(!mConfig.getHideBattM())
            {
                canvas.drawCircle(mWBatteryMobile.getPosX(), mWBatteryMobile.getPosY(), 28 * 2 * mScale, mBackgroundWidgetPaint);
                canvas.drawCircle(mWBatteryMobile.getPosX(), mWBatteryMobile.getPosY(), 28 * 2 * mScale, mAroundWidgetPaint);
            }

            if(!mWidgetRight.isNone())
            {
                canvas.drawCircle(mWidgetRight.getPosX(), mWidgetRight.getPosY(), 40 * 2 * mScale, mBackgroundWidgetPaint);
                canvas.drawCircle(mWidgetRight.getPosX(), mWidgetRight.getPosY(), 40 * 2 * mScale, mAroundWidgetPaint);
            }

            if(!mWidgetCenter.isNone())
            {
                canvas.drawCircle(mWidgetCenter.getPosX(), mWidgetCenter.getPosY(), 40 * 2 * mScale, mBackgroundWidgetPaint);
                canvas.drawCircle(mWidgetCenter.getPosX(), mWidgetCenter.getPosY(), 40 * 2 * mScale, mAroundWidgetPaint);
            }

            if(!mWidgetLeft.isNone())
            {
                canvas.drawCircle(mWidgetLeft.getPosX(), mWidgetLeft.getPosY(), 40 * 2 * mScale, mBackgroundWidgetPaint);
                canvas.drawCircle(mWidgetLeft.getPosX(), mWidgetLeft.getPosY(), 40 * 2 * mScale, mAroundWidgetPaint);
            }
        }

        // -------------------------
        // Draw battery
        //
        // * Interactive mode
        // * or Ambient Full
        // * or battery displayed in ambient
        // -------------------------
        if (needDrawInteractive || ambientFull == 2 || mConfig.getBatteryAmb())
        {
            if (!mConfig.getHideBattW())
            {
                // The last argument is true only in ambient with the full setting at 0.
                mWBatteryWatch.display(canvas, mWidgetFormatter, needDrawInteractive || ambientFull == 2, mBatteryTextPaint,
                  mWidgetPicPaint, mTickUnColoredBattBigPaint, mTickColoredBattBigPaint, !needDrawInteractive && ambientFull == 0);
            }

            // The mobile battery also needs mDataReady, and it is never drawn in ambient with the
            // setting at 0, even when getBatteryAmb() is on.
            if (!mConfig.getHideBattM() && mDataReady.get() && (needDrawInteractive || ambientFull != 0))
            {
                mWBatteryMobile.display(canvas, mWidgetFormatter, needDrawInteractive || ambientFull == 2, mBatteryTextPaint,
                  mWidgetPicPaint, mTickUnColoredBattBigPaint, mTickColoredBattBigPaint);
            }
        }

        // -------------------------
        // Draw complications
        //
        // * Interactive mode
        // * or any ambient mode other than 0
        // -------------------------
        if ((needDrawInteractive || ambientFull != 0) && mDataReady.get())
        {
            // Complications are drawn only once mDataReady is set.
            mWidgetRight.display(canvas, mWidgetFormatter, needDrawInteractive || ambientFull == 2,
              mWidgetTextPaint, mWidgetPicPaint, mTickUnColoredBattBigPaint, mTickColoredBattBigPaint);

            mWidgetCenter.display(canvas, mWidgetFormatter, needDrawInteractive || ambientFull == 2,
              mWidgetTextPaint, mWidgetPicPaint, mTickUnColoredBattBigPaint, mTickColoredBattBigPaint);

            mWidgetLeft.display(canvas, mWidgetFormatter, needDrawInteractive || ambientFull == 2,
              mWidgetTextPaint, mWidgetPicPaint, mTickUnColoredBattBigPaint, mTickColoredBattBigPaint);
        }
    }

    /**
     * Internal draw method, only called from {@link #drawNow(Canvas)} and create background bitmap.
     */
    private Bitmap generateBackground(boolean interactive)
    {
        // Prepare the background bitmap use for draw
        final Bitmap background = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        // Each call allocates a new mWidth × mHeight ARGB_8888 bitmap. The caller caches it, and
        // needGenerateBackground*() recycles it.
        final Canvas bgCanvas = new Canvas(background);

        Logger.d(TAG, "generateBackground: ");

        // Recycle old bitmap
        if (mNeedRecycleBg)
        {
            // The old scaled pattern is freed before the one for the new mBgIdx is loaded.
            if (mBgScaledBitmap != null)
            {
                mBgScaledBitmap.recycle();
            }
            mBgScaledBitmap = null;
            mNeedRecycleBg = false;
        }

        // Create a new background if not initialized
        if (mBgScaledBitmap == null)
        {
            // Prepare background image and apply scale at the same time
            TypedArray bgs = mContext.getResources().obtainTypedArray(R.array.bg_arrays);
            BitmapDrawable bgDrawable = (BitmapDrawable) bgs.getDrawable(mBgIdx);
            bgs.recycle();
            Bitmap bgBitmap = bgDrawable.getBitmap();
            mBgScaledBitmap = Bitmap.createScaledBitmap(bgBitmap, (int) (bgBitmap.getWidth() * mScale), (int) (bgBitmap.getHeight() * mScale), true);
        }

        // -------------------------
        // Fill the background
        // -------------------------
        bgCanvas.drawRect(0f, 0f, bgCanvas.getWidth(), bgCanvas.getHeight(), mBackgroundPaint);

        // Pattern, title and dot ring appear only in interactive mode or with full ambient
        // drawing. The title is at y 565 units and the brand line at 585, both centered at x 300.
        if(interactive || mConfig.getAmbientFull() == 2)
        {
            // -------------------------
            // Background pattern
            // -------------------------
            if (!mBgIsPlainColor)
            {
                // Apply a patterned bg using blender color
                bgCanvas.drawBitmap(mBgScaledBitmap, 0f, 0f, mBlenderBgPaint);
            }

            // -------------------------
            // Place watch face name
            // -------------------------
            if (mConfig.getWfName().length() > 0)
                bgCanvas.drawText(mConfig.getWfName(), 300f * mScale, 1130f * 0.5f * mScale, mTitlePaint);

            // -------------------------
            // Brand name
            // -------------------------
            if (mConfig.getBrandName())
                bgCanvas.drawText("BY ACME", 300f * mScale, 1170f * 0.5f * mScale, mSecondTitlePaint);

            // -------------------------
            // Background of the 10 second dots
            // -------------------------
            if (mConfig.getDisplaySecondDots())
                displayTick(bgCanvas, 10, mSecondSubPaint);
        }

        return background;    // Return generated bitmap
    }

    /**
     * Draws the second dots.
     * @param canvas {@link Canvas} interface use to draw onto
     * @param tickCount number of dots to draw
     * @param paint paint used for the dots
     */
    private void displayTick(Canvas canvas, int tickCount, Paint paint)
    {
        int tickRadius = 8;
        // Dots have a radius of 8 units on a ring inset 18 units. On 454 px that gives a ring
        // radius of 227 − 13.6 ≈ 213 px.
        int tickMargin = 18;

        // Radius of the circle the dots are placed on
        float ringRadius = mWidth / 2 - tickMargin * mScale;
        float tickX = 0f;
        float tickY = 0f;
        float tickAngle = 0;

        // Dots start at position 41 of 60
        for (int i = 41; i < tickCount + 41; i++)
        {
            // Angle in radians
            tickAngle = (float)(i * Math.PI * 2 / 60);

            // Get point position from the angle
            tickY = (float)Math.cos(tickAngle);
            // sin gives x and −cos gives y, so angle 0 is the top and angles grow clockwise. i =
            // 41 is 246° and i = 50 is 300°, so dots run from near 8 o'clock to 10 o'clock. tickCount
            // of 0 draws nothing.
            tickX = (float)Math.sin(tickAngle);

            // Both center coordinates use mWidth / 2 (integer division), so the ring assumes a
            // square surface.
            canvas.drawCircle(mWidth / 2 + (tickX * ringRadius), mWidth / 2 - (tickY * ringRadius), tickRadius * mScale, paint);
        }
    }
}
