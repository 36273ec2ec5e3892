package fr.beldelin.wear.watch.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Text format of the values of each complication type.
 */
public class WidgetFormatter
{
    private final Map<Integer, String> mFormats = new HashMap<>();

    /**
     * @param type complication type
     * @param format {@link String#format} pattern taking the type's values in order
     */
    public void addFormatter(int type, String format)
    {
        mFormats.put(type, format);
    }

    /**
     * @param type complication type
     * @param values values of the type
     * @return the values through the type's format, "%s" for a type with none
     */
    public String format(int type, String... values)
    {
        return String.format(mFormats.getOrDefault(type, "%s"), (Object[]) values);
    }
}
