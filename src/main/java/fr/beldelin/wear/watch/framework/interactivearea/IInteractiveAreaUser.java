package fr.beldelin.wear.watch.framework.interactivearea;

/**
 * Object that owns the interactive areas: told when the face's style must change or a widget is
 * tapped.
 */
public interface IInteractiveAreaUser
{
    /** Sets the watch face style again, after a shortcut changed */
    void computeWatchFaceStyle();

    /**
     * @param widget the battery or complication area tapped
     */
    void onWidgetTouched(InteractiveAreaWidget widget);
}
