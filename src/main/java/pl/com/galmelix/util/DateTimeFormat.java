package pl.com.galmelix.util;

/**
 * Wzorce formatów daty i czasu używane przez DateTimeHelper.
 */
public interface DateTimeFormat
{
}
