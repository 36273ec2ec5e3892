package fr.beldelin.wear.watch.framework;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Gives the path of the range arc drawn around a complication.
 */
public interface PathGiver
{
    /**
     * @param oval bounds of the ring
     * @param percent level shown, 0 to 100
     * @return the arc from 12 o'clock, clockwise, over percent of the ring
     */
    Path getPath(RectF oval, float percent);
}
