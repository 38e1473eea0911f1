/*
 * Static helpers for playback progress, byte-size text, batch-job time estimates and converting
 * between int lists and arrays. The playback helpers take milliseconds but round to whole seconds.
 * humanReadableByteCount and parseHumanReadableByteCount both use German number formatting, so
 * text made by the first (decimal comma) can be read back by the second. None of the helpers keep
 * state.
 */
package de.MellaNo.ManiDroid;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Utilities {
	
	/**
	 * Function to convert milliseconds time to Timer Format
	 * Hours:Minutes:Seconds
	 * */
	public static String milliSecondsToTimer(long milliseconds){
		// Hours are not wrapped at 24. For example, 3,725,000 ms gives 1 h with 125,000 ms left,
		// then 2 min and 5 s, formatted as "1:02:05".
		int hours = (int)( milliseconds / (1000*60*60));
		int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);

		return String.format("%d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * Function to get Progress percentage
	 * @param currentDuration
	 * @param totalDuration
	 * */
	public static int getProgressPercentage(long currentDuration, long totalDuration){
		Double percentage;

		// Both durations are cut to whole seconds before dividing, so 30,500 of 120,900 ms becomes
		// 30/120 = 25. A total under one second makes the double division give NaN (shown as 0) or
		// Infinity (shown as Integer.MAX_VALUE).
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);

		// calculating percentage
		percentage =(((double)currentSeconds)/totalSeconds)*100;

		// return percentage
		return percentage.intValue();
	}

	/**
	 * Function to change progress to timer
	 * @param progress      -
	 * @param totalDuration
	 * @return current duration in milliseconds
	 * */
	public static int progressToTimer(int progress, int totalDuration) {
		int currentDuration;
		// The total is truncated to whole seconds first, so the result is always a multiple of
		// 1000. For example, progress 50 of 245,700 ms gives 245 s, then 122.5, truncated to
		// 122,000 ms.
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double)progress) / 100) * totalDuration);

		// return current duration in milliseconds
		return currentDuration * 1000;
	}

    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // exp is the largest power of the unit not above bytes, and it picks the prefix letter.
        // For example, 1536 with si false gives exp 1 and "1,5 KiB"; si true divides by 1000 and
        // uses a lowercase "k".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format(Locale.GERMAN, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static long parseHumanReadableByteCount(String val) {
	    if (val == null)
	        return -1;
	    String[] parts = val.split(" ");
	    // Input made only of spaces splits into no parts, so it returns -1 here.
	    if (!(parts.length >= 1))
	        return -1;

	    String value = parts[0];
        String unit = "";
	    if (parts.length > 1)
	        unit = parts[1].toLowerCase();

	    long pow = 0;
	    double faktor = 1;

	    // A unit of two or more letters is scaled: a second letter 'i' selects powers of 1024,
	    // anything else 1000. The first letter's place in "kmgtpe" gives the exponent, so "1,5
	    // KiB" yields 1536. A one-letter unit such as "B", a missing unit or an unknown first
	    // letter keeps factor 1.
	    if (unit.length() > 1) {
            boolean si = unit.charAt(1) == 'i';
            pow = "kmgtpe".indexOf(unit.charAt(0)) + 1;
            faktor = Math.pow(si ? 1024 : 1000, pow);
        }

	    double amount;
        try {
            // The German format reads the comma as the decimal point. Text it cannot parse,
            // including an empty string, returns -1.
            Number nAmount = NumberFormat.getNumberInstance(Locale.GERMAN).parse(value);
            amount = nAmount.doubleValue();
        } catch (ParseException e) {
            return -1;
        }

        return (long) (amount * faktor);
    }

    public static String calculateETA(final Date start, final int processedEntries, final int entries) {
        long timeDiff = calculateETA(start, processedEntries, entries, TimeUnit.MINUTES);
        // Minutes are shown while more than two remain; otherwise the estimate is recomputed in
        // seconds.
        if (timeDiff > 2) {
            return String.format(Locale.GERMAN, "%d min", timeDiff);
        } else {
            timeDiff = calculateETA(start, processedEntries, entries, TimeUnit.SECONDS);
            return String.format(Locale.GERMAN, "%d sec", timeDiff);
        }
    }

    public static long calculateETA(final Date start, final int processedEntries, final int entries, final TimeUnit unit) {
        final long timeDiff = new Date().getTime() - start.getTime();
        switch(unit) {
            case SECONDS:
                // The projected total run time is entries * elapsed / processedEntries, in long
                // arithmetic, and the start plus that total minus now is what remains. For
                // example, 50 of 200 done after 10 min projects 40 min, so 30 remain.
                // processedEntries of zero throws ArithmeticException.
                return (((start.getTime() + (entries * timeDiff / processedEntries) - new Date().getTime()) / 1000));
            case MINUTES:
                return (((start.getTime() + (entries * timeDiff / processedEntries) - new Date().getTime()) / 1000) / 60);
            default:
                throw new UnsupportedOperationException("Can't calculate ETA, unsupported TimeUnit " + unit.name());
        }
    }

    public static String calculateElapsedTime(Date startTime) {
        if (startTime == null)
            return "unbekannt";
        long durationInSeconds = (System.currentTimeMillis() - startTime.getTime()) / 1000;

        // For example, 125 s elapsed gives "2 min 5 sec".
        return String.format(Locale.GERMAN, "%d min %d sec", durationInSeconds/60, (durationInSeconds % 60));
    }

    public static int[] convertToIntArray(List<Integer> integerList) {
        // Each element is unboxed, so a null element throws NullPointerException.
        int[] nidsArray = new int[integerList.size()];
        for (int i = 0; i < integerList.size(); i++)
            nidsArray[i] = integerList.get(i);

        return nidsArray;
    }

    public static List<Integer> convertIntArrayToList(int[] intArray) {
        List<Integer> nidsList = new ArrayList<>(intArray.length);
        for (int i : intArray)
            nidsList.add(i);

        return nidsList;
    }
}
