/*
 * Stand-in for the wearable support library (com.google.android.support:wearable), which the
 * registries here do not serve: only the members that the watch face calls, and the getters the
 * host reads. Wear OS, the host, is not rebuilt.
 */
package android.support.wearable.watchface;

import android.app.Service;

/**
 * How the host shows its own elements over the face.
 */
public class WatchFaceStyle
{
    /** Notification cards take the height they need */
    public static final int PEEK_MODE_VARIABLE = 0;

    /** Notification cards peek a single line */
    public static final int PEEK_MODE_SHORT = 1;

    private final boolean mAcceptsTapEvents;
    private final boolean mShowSystemUiTime;
    private final int mCardPeekMode;

    private WatchFaceStyle(Builder builder)
    {
        mAcceptsTapEvents = builder.mAcceptsTapEvents;
        mShowSystemUiTime = builder.mShowSystemUiTime;
        mCardPeekMode = builder.mCardPeekMode;
    }

    public boolean getAcceptsTapEvents()
    {
        return mAcceptsTapEvents;
    }

    public boolean getShowSystemUiTime()
    {
        return mShowSystemUiTime;
    }

    public int getCardPeekMode()
    {
        return mCardPeekMode;
    }

    public static class Builder
    {
        private boolean mAcceptsTapEvents;
        private boolean mShowSystemUiTime;
        private int mCardPeekMode = PEEK_MODE_VARIABLE;

        public Builder(Service service)
        {
        }

        public Builder setAcceptsTapEvents(boolean acceptsTapEvents)
        {
            mAcceptsTapEvents = acceptsTapEvents;
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime)
        {
            mShowSystemUiTime = showSystemUiTime;
            return this;
        }

        public Builder setCardPeekMode(int cardPeekMode)
        {
            mCardPeekMode = cardPeekMode;
            return this;
        }

        public WatchFaceStyle build()
        {
            return new WatchFaceStyle(this);
        }
    }
}
