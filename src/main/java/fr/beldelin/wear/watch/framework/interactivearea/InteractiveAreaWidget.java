package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import fr.beldelin.wear.watch.common.R;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.WidgetFormatter;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;

/**
 * A battery or complication: shows the data stored for its type (an icon from R.array.widget_icons,
 * the values as text, and a ring with the level). Offsets are in grid units from the area's centre.
 */
public class InteractiveAreaWidget extends InteractiveArea
{
    /** Type of an area that shows nothing */
    public static final int NONE = -1;

    private final IInteractiveAreaUser mUser;
    private final PathGiver mPathGiver;
    private final BridgeConfig mConfig;

    private int mType;
    private Bitmap mIcon;

    private float mFullPictureSize;
    private float mRangeSize;
    private float mIconDx;
    private float mIconDy;
    private float mIconTextDx;
    private float mIconTextDy;
    private float mTextDx;
    private float mTextDy;
    private float mTextMaxWidth = Float.MAX_VALUE;

    /**
     * @param user told when the area is tapped
     * @param name key of the saved type
     * @param defaultType type used if none is saved
     * @param pathGiver gives the level arc
     */
    public InteractiveAreaWidget(Context context, IInteractiveAreaUser user, String name, int defaultType, PathGiver pathGiver)
    {
        super(context, name);
        mUser = user;
        mPathGiver = pathGiver;
        mConfig = new BridgeConfig(context);
        setType(mPrefs.getInt(name, defaultType));
    }

    public void setType(int type)
    {
        mType = type;
        mIcon = null;
        TypedArray icons = mContext.getResources().obtainTypedArray(R.array.widget_icons);
        if (type >= 0 && type < icons.length())
        {
            mIcon = BitmapFactory.decodeResource(mContext.getResources(), icons.getResourceId(type, 0));
        }
        icons.recycle();
    }

    public int getType()
    {
        return mType;
    }

    public boolean isNone()
    {
        return mType == NONE;
    }

    /**
     * Places the area, see {@link InteractiveArea#setAreaParameters(float, float, float, float, float)}.
     * @param iconFactor side of the icon as a share of the picture's radius
     * @param fullPictureSize diameter of the area's picture, in grid units
     * @param rangeSize radius of the level ring, in grid units
     */
    public void setAreaParameters(float x, float y, float scale, float touchSize, float iconFactor, float fullPictureSize, float rangeSize)
    {
        setAreaParameters(x, y, scale, touchSize, iconFactor);
        mFullPictureSize = fullPictureSize;
        mRangeSize = rangeSize;
    }

    /**
     * Where the icon and the text go when the icon is drawn.
     * @param dx icon centre
     * @param dy icon centre
     * @param textDx text baseline start (centre with a centred paint)
     * @param textDy text baseline
     */
    public void setIconDisplayOffset(float dx, float dy, float textDx, float textDy)
    {
        mIconDx = dx;
        mIconDy = dy;
        mIconTextDx = textDx;
        mIconTextDy = textDy;
    }

    /**
     * Where the text goes when no icon is drawn.
     * @param dx text baseline start (centre with a centred paint)
     * @param dy text baseline
     * @param maxWidth a wider text is narrowed to this width
     */
    public void setTextDisplayOffset(float dx, float dy, float maxWidth)
    {
        mTextDx = dx;
        mTextDy = dy;
        mTextMaxWidth = maxWidth;
    }

    /**
     * @param x centre of the touch circle, in pixels
     * @param y centre of the touch circle, in pixels
     */
    public void setCustomTouchPosition(float x, float y)
    {
        mTouchX = x;
        mTouchY = y;
    }

    /**
     * Draws the area with its icon.
     * @see #display(Canvas, WidgetFormatter, boolean, Paint, Paint, Paint, Paint, boolean)
     */
    public void display(Canvas canvas, WidgetFormatter formatter, boolean showRange, Paint textPaint,
      Paint picPaint, Paint rangePaint, Paint levelPaint)
    {
        display(canvas, formatter, showRange, textPaint, picPaint, rangePaint, levelPaint, false);
    }

    /**
     * Draws the data stored for the area's type; nothing when none is.
     * @param formatter gives the text of the values
     * @param showRange true to draw the level ring, when the type has a level
     * @param textPaint paint of the text
     * @param picPaint paint of the icon
     * @param rangePaint paint of the whole ring
     * @param levelPaint paint of the level arc
     * @param textOnly true to draw no icon
     */
    public void display(Canvas canvas, WidgetFormatter formatter, boolean showRange, Paint textPaint,
      Paint picPaint, Paint rangePaint, Paint levelPaint, boolean textOnly)
    {
        String[] values = isNone() ? null : mConfig.getData(mType);
        if (values == null)
        {
            return;
        }

        int level = mConfig.getLevel(mType);
        if (showRange && level >= 0)
        {
            float r = mRangeSize * mScale;
            canvas.drawCircle(mPosX, mPosY, r, rangePaint);
            canvas.drawPath(mPathGiver.getPath(new RectF(mPosX - r, mPosY - r, mPosX + r, mPosY + r), level), levelPaint);
        }

        String text = formatter.format(mType, values);
        if (textOnly)
        {
            float scaleX = textPaint.getTextScaleX();
            textPaint.setTextScaleX(scaleX * Math.min(1f, mTextMaxWidth * mScale / textPaint.measureText(text)));
            canvas.drawText(text, mPosX + mTextDx * mScale, mPosY + mTextDy * mScale, textPaint);
            textPaint.setTextScaleX(scaleX);
            return;
        }

        if (mIcon != null)
        {
            drawIcon(canvas, mIcon, mPosX + mIconDx * mScale, mPosY + mIconDy * mScale,
              mIconFactor * mFullPictureSize / 2 * mScale, picPaint);
        }
        canvas.drawText(text, mPosX + mIconTextDx * mScale, mPosY + mIconTextDy * mScale, textPaint);
    }

    /** Tells the user of the area */
    @Override
    public void onTouched()
    {
        mUser.onWidgetTouched(this);
    }
}
