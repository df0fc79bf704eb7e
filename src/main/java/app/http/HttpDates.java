/*
 * Holds the single shared per-thread holder of the strict HTTP date format, PerThreadValue kind 0.
 */
package app.http;

public abstract class HttpDates {

    public static final PerThreadValue dateFormatHolder = new PerThreadValue(0);
}
