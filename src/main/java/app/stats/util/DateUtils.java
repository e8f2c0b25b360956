/*
 * Gives today's date in the device's default time zone as eight yyyyMMdd digits.
 */
package app.stats.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils
{
  public static String today()
  {
    return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
  }
}
