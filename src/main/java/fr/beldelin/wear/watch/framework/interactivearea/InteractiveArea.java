package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;

/**
 * A place of the screen that reacts to taps; its state is saved under its name in
 * {@link BridgeConfig}'s file. Sizes are in layout grid units, drawn at grid units times scale.
 */
public abstract class InteractiveArea
{
    protected final Context mContext;
    protected final SharedPreferences mPrefs;
    protected final String mName;

    /** Centre, in pixels */
    protected float mPosX;
    protected float mPosY;

    /** Centre of the touch circle, in pixels */
    protected float mTouchX;
    protected float mTouchY;

    protected float mScale;
    protected float mTouchSize;
    protected float mIconFactor;

    /**
     * @param context any context of the application
     * @param name key of the area's saved state
     */
    public InteractiveArea(Context context, String name)
    {
        mContext = context;
        mPrefs = BridgeConfig.getPreferences(context);
        mName = name;
    }

    /**
     * Places the area; its touch circle is centred on it.
     * @param x centre, in pixels
     * @param y centre, in pixels
     * @param scale pixels of one grid unit
     * @param touchSize radius of the touch circle, in grid units
     * @param iconFactor side of the area's icon as a share of the touch radius
     */
    public void setAreaParameters(float x, float y, float scale, float touchSize, float iconFactor)
    {
        mPosX = mTouchX = x;
        mPosY = mTouchY = y;
        mScale = scale;
        mTouchSize = touchSize;
        mIconFactor = iconFactor;
    }

    public float getPosX()
    {
        return mPosX;
    }

    public float getPosY()
    {
        return mPosY;
    }

    /**
     * @return true when (x, y), in pixels, lies within the touch circle
     */
    public boolean isTouched(float x, float y)
    {
        return Math.hypot(x - mTouchX, y - mTouchY) <= mTouchSize * mScale;
    }

    /** Acts on a tap on the area */
    public abstract void onTouched();

    /**
     * Draws an icon centred on (x, y).
     * @param side icon side, in pixels
     */
    protected void drawIcon(Canvas canvas, Bitmap icon, float x, float y, float side, Paint paint)
    {
        canvas.drawBitmap(icon, null, new RectF(x - side / 2, y - side / 2, x + side / 2, y + side / 2), paint);
    }
}
