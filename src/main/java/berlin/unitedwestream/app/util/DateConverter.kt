/*
 * Converts between Date and strings in four fixed patterns. Each call first sets the device's
 * default time zone on a shared, lazily built formatter, then formats or parses. Failures are
 * logged through Timber and give null or an empty string instead of throwing, as does null input.
 */
package berlin.unitedwestream.app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import timber.log.Timber

object DateConverter {

    private val defaultLocale = Locale.ENGLISH
    /**
     * Formatters take the locale in effect on first use, so a later change of default locale does
     * not reach them.
     */
    private val serverDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", locale) }
    private val defaultDateFormat by lazy { SimpleDateFormat("dd.MM.yyyy", locale) }
    private val isoDateFormat by lazy { SimpleDateFormat("dd|MM", locale) }

    private val hourDateFormat by lazy { SimpleDateFormat("HH:mm", locale) }

    /**
     * A German default locale is kept as is, and every other language falls back to English; for
     * example, a French device gets Locale.ENGLISH.
     */
    private val locale: Locale
        get() = if (Locale.getDefault().language == Locale.GERMAN.language) Locale.getDefault()
        else defaultLocale

    private val timeZone: TimeZone
        get() {
            return TimeZone.getDefault()
        }

    fun dateFromServerAltFormat(dateString: String?): Date? {
        return dateString?.let {   // If dateString is null then return null
            try {
                serverDateFormat.timeZone = timeZone
                // The Z pattern needs a numeric offset such as +0100, so a missing or differently
                // shaped offset makes parse throw, which ends in null.
                return serverDateFormat.parse(dateString)
            } catch (e: Exception) {
                Timber.e(e)
            }
            return null
        }
    }

    fun dayFromDate(date: Date?): String {
        return date?.let {   // If date is null then return ""
            try {
                defaultDateFormat.timeZone = timeZone
                return defaultDateFormat.format(it)
            } catch (e: Exception) {
                Timber.e(e)
            }
            return ""
        } ?: ""
    }


    fun dateFromDay(date: String?): Date? {
        return date?.let { // If date is null then return null
            try {
                defaultDateFormat.timeZone = timeZone
                return defaultDateFormat.parse(it)
            } catch (e: Exception) {
                Timber.e(e)
            }
            return null
        }
    }

    fun dayFromDateISO8601(date: Date?): String {
        return date?.let {   // If date is null then return ""
            try {
                isoDateFormat.timeZone = timeZone
                return isoDateFormat.format(it)
            } catch (e: Exception) {
                Timber.e(e)
            }
            return ""
        } ?: ""
    }

    fun dateFromDayISO8601(date: String?): Date? {
        return date?.let {  // If date is null then return null
            try {
                isoDateFormat.timeZone = timeZone
                // The input needs a pipe between day and month, and with no year in the pattern
                // the parsed Date lands in 1970, so only day and month carry meaning.
                return isoDateFormat.parse(it)
            } catch (e: Exception) {
                Timber.e(e)
            }
            return null
        }
    }

    fun timeFromDate(date: Date?): String {
        return date?.let {   // If date is null then return ""
            try {
                hourDateFormat.timeZone = timeZone
                // This is a 24-hour clock, so 3:05 PM gives 15:05.
                return hourDateFormat.format(it)
            } catch (e: Exception) {
                Timber.e(e)
            }
            return ""
        } ?: ""
    }
}
