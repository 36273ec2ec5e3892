package fr.beldelin.wear.watch.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts shown by the watch face.
 */
public class Utils
{
    /**
     * Today's date, such as "18 DEC", or "DEC 18" with the month first.
     * @param upperCase true to write it in capitals
     * @param forceUs true to put the month first whatever the locale (else only in the US)
     * @param shortMonth true for the abbreviated month name
     * @return the date text
     */
    public static String getWatchDate(boolean upperCase, boolean forceUs, boolean shortMonth)
    {
        Locale locale = Locale.getDefault();
        Date now = new Date();
        String month = new SimpleDateFormat(shortMonth ? "MMM" : "MMMM", locale).format(now);
        String day = new SimpleDateFormat("d", locale).format(now);
        String date = forceUs || Locale.US.getCountry().equals(locale.getCountry())
          ? month + " " + day : day + " " + month;
        return upperCase ? date.toUpperCase(locale) : date;
    }

    /**
     * @return today's day name in capitals, such as "FRIDAY"
     */
    public static String getWatchJustDay()
    {
        Locale locale = Locale.getDefault();
        return new SimpleDateFormat("EEEE", locale).format(new Date()).toUpperCase(locale);
    }
}
