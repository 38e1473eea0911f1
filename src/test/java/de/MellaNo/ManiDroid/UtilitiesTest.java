/*
 * Checks the unit conversions in Utilities that the storage size dialog and the seek bar use.
 */
package de.MellaNo.ManiDroid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The conversions the storage size dialog and the mini player's seek bar rest on. */
public class UtilitiesTest {

    @Test
    public void storageSizesAreWrittenAndReadBackInTheirUnits() {
        // 1536 / 1024 = 1.5 gives "1,5 KiB" with a comma, while with true 999 stays in bytes.
        assertEquals("1,5 KiB", Utilities.humanReadableByteCount(1536, false));
        assertEquals("999 B", Utilities.humanReadableByteCount(999, true));
        assertEquals(1536, Utilities.parseHumanReadableByteCount("1,5 KiB"));
        assertEquals(2_000_000_000L, Utilities.parseHumanReadableByteCount("2 GB"));
        // "4.096" reads as 4096, so the dot parses as a thousands separator.
        assertEquals(4096, Utilities.parseHumanReadableByteCount("4.096 B"));
        assertEquals(-1, Utilities.parseHumanReadableByteCount("viel"));
        assertEquals(-1, Utilities.parseHumanReadableByteCount(null));
    }

    @Test
    public void seekBarPercentsAndPlayTimesConvertInWholeSeconds() {
        // 30.5 s of 120.9 s gives 25 percent.
        assertEquals(25, Utilities.getProgressPercentage(30_500, 120_900));
        // Half of 185.5 s gives 92_000 rather than 92_750, so only whole seconds count.
        assertEquals(92_000, Utilities.progressToTimer(50, 185_500));
        // 3725 s is 1 h, 2 min and 5 s.
        assertEquals("1:02:05", Utilities.milliSecondsToTimer(3_725_000));
    }
}
