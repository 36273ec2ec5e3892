package fr.beldelin.wear.watch.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of a watch face painter: keeps the surface, the mode and the time, and hands them to the
 * painter of a face, which draws in {@link #drawNow(Canvas)}.
 */
public abstract class AbstractWatchFacePainter
{
    protected final Context mContext;
    protected final BridgeConfig mConfig;

    /** True when drawn as a home-screen widget */
    protected final boolean mIsWidget;

    /** In widget mode, clear what lies outside a round face */
    protected boolean mNeedPreviewOverlay;

    /** Text format of the complication values */
    protected final WidgetFormatter mWidgetFormatter = new WidgetFormatter();

    /** Color of the elements in ambient mode */
    protected int mAmbientColor;

    /** Surface size in pixels */
    protected int mWidth;
    protected int mHeight;

    /** Pixels of one layout unit, given by {@link #getScale()} */
    protected float mScale = 1f;

    protected boolean mIsRound;

    /** Time drawn by {@link #drawNow(Canvas)} */
    protected final Date mTime = new Date();

    /** Screen properties in ambient mode */
    protected boolean mLowBitAmbient;
    protected boolean mBurnIn;

    /** Set once widget data is stored: batteries of the phone and complications are drawn from then */
    public final AtomicBoolean mDataReady = new AtomicBoolean();

    private boolean mAmbient;

    /**
     * @param context context of the service or of the widget
     * @param config saved configuration
     * @param isWidget true when used as a widget
     */
    public AbstractWatchFacePainter(Context context, BridgeConfig config, boolean isWidget)
    {
        mContext = context;
        mConfig = config;
        mIsWidget = isWidget;
    }

    public boolean isInAmbientMode()
    {
        return mAmbient;
    }

    /**
     * @param isRound true if screen is round else false
     */
    public void setRound(boolean isRound)
    {
        mIsRound = isRound;
    }

    /**
     * Called when a configuration value changes; the base class has no key of its own.
     * @return false
     */
    public boolean updateUiForKey(IInteractiveAreaUser interactiveAreaUser, String key, int value)
    {
        return false;
    }

    /** @return pixels of one layout unit for the current {@link #mWidth} */
    protected abstract float getScale();

    /** Updates positions and sizes after a surface change */
    public abstract void changeSurface();

    /** Draws the face at {@link #mTime} */
    protected abstract void drawNow(Canvas canvas);

    /** Updates the paints, after the ambient state is set */
    public abstract void updateForAmbientMode(boolean inAmbientMode);

    public abstract void needGenerateBackgroundAmbient();

    public abstract void needGenerateBackgroundInteractive();

    /**
     * @param width surface width in pixels
     * @param height surface height in pixels
     */
    public void setSurface(int width, int height)
    {
        mWidth = width;
        mHeight = height;
        mScale = getScale();
        changeSurface();
        setRound(mIsRound);
        needGenerateBackgroundAmbient();
        needGenerateBackgroundInteractive();
    }

    /**
     * @param inAmbientMode true to enter ambient mode, false to leave it
     */
    public void setAmbientMode(boolean inAmbientMode)
    {
        mAmbient = inAmbientMode;
        updateForAmbientMode(inAmbientMode);
    }

    /**
     * @param lowBitAmbient true when the screen has few colors in ambient mode
     * @param burnIn true when the screen needs burn-in protection
     */
    public void setProperties(boolean lowBitAmbient, boolean burnIn)
    {
        mLowBitAmbient = lowBitAmbient;
        mBurnIn = burnIn;
    }

    /**
     * Draws the face.
     * @param canvas where to draw
     * @param timeMillis time to show
     */
    public void draw(Canvas canvas, long timeMillis)
    {
        mTime.setTime(timeMillis);
        drawNow(canvas);

        if (mIsWidget && mNeedPreviewOverlay && mIsRound)
        {
            Path outside = new Path();
            outside.setFillType(Path.FillType.INVERSE_WINDING);
            outside.addCircle(mWidth / 2f, mHeight / 2f, Math.min(mWidth, mHeight) / 2f, Path.Direction.CW);
            Paint clear = new Paint();
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(outside, clear);
        }
    }

    /**
     * Applies every saved entry through {@link #applyConfig}.
     * @param interactiveAreaUser object that can be interested by some UI update
     */
    public void loadConfig(IInteractiveAreaUser interactiveAreaUser)
    {
        for (Map.Entry<String, ?> entry : BridgeConfig.getPreferences(mContext).getAll().entrySet())
        {
            applyConfig(interactiveAreaUser, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Applies one saved entry: widget data sets {@link #mDataReady}, an int setting goes through
     * {@link #updateUiForKey}.
     * @param interactiveAreaUser object that can be interested by some UI update
     * @param key key of the entry
     * @param value its saved value
     */
    public void applyConfig(IInteractiveAreaUser interactiveAreaUser, String key, Object value)
    {
        if (key.startsWith(BridgeConfig.DATA))
        {
            mDataReady.set(true);
        }
        else if (value instanceof Integer)
        {
            updateUiForKey(interactiveAreaUser, key, (Integer) value);
        }
    }
}
