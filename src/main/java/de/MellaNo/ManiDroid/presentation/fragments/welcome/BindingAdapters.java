/*
 * Static helpers that fill a TextView with formatted text: a Date becomes an abbreviated,
 * localized weekday, date and time string, and an HTML string becomes styled spannable text.
 */
package de.MellaNo.ManiDroid.presentation.fragments.welcome;

import android.text.Html;
import android.text.format.DateUtils;
import android.widget.TextView;

import de.MellaNo.ManiDroid.AppController;

import java.util.Date;

public class BindingAdapters {


    public static void formatTimestamp(TextView view, Date date) {
        // A null date throws here because getTime is called on it.
        String dateString = DateUtils.formatDateTime(AppController.getInstance(), date.getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        view.setText(dateString);
    }

    public static void formatHtml(TextView view, String htmtString) {
        final CharSequence content = Html.fromHtml(htmtString);
        view.setText(content, TextView.BufferType.SPANNABLE);
    }
}
