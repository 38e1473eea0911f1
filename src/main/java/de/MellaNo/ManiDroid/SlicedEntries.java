package de.MellaNo.ManiDroid;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One block of a list that is processed slice by slice. Every slice of one split carries the
 * same start time and the size of the whole list, so progress and ETA can be computed from any
 * of them.
 */
public class SlicedEntries<T> {
    private final List<T> entries;
    private final Date processStarted;
    private final int count;

    private SlicedEntries(List<T> entries, Date processStarted, int count) {
        this.entries = entries;
        this.processStarted = processStarted;
        this.count = count;
    }

    /**
     * Splits the list into blocks of at most blockSize entries, in order. For example 250 entries
     * with blockSize 100 give slices of 100, 100 and 50, each with count 250. An empty list gives
     * no slices.
     */
    public static <T> List<SlicedEntries<T>> createFlowableSlices(List<T> entries, int blockSize) {
        Date processStarted = new Date();
        int count = entries.size();
        List<SlicedEntries<T>> slices = new ArrayList<>();
        for (int from = 0; from < count; from += blockSize) {
            slices.add(new SlicedEntries<>(new ArrayList<>(entries.subList(from, Math.min(from + blockSize, count))), processStarted, count));
        }
        return slices;
    }

    public List<T> getEntries() {
        return entries;
    }

    public Date getProcessStarted() {
        return processStarted;
    }

    /**
     * The size of the whole list, not of this slice.
     */
    public int getCount() {
        return count;
    }
}
