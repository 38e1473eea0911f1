/*
 * Checks whether queued and new set downloads fit under the configured storage limit and, when
 * auto-delete is allowed, frees room by deleting the files of offline sets. initialize must run
 * first: it copies the auto-delete setting, the byte total of pending downloads, the space already
 * used offline and the limit into fields. preCheckForSpace and tryToGainSpace4Set compare against
 * those values. tryToGainSpace4Set also updates the consumed and queued totals, so later calls on
 * the same instance see the space already reserved.
 */
package de.MellaNo.ManiDroid.services.downloader;

import androidx.work.Operation;

import com.golshadi.majid.report.ReportStructure;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.Utilities;
import de.MellaNo.ManiDroid.services.ManitobaDataProvider;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.helper.DownloaderLookup;
import de.MellaNo.ManiDroid.services.jobs.set.DeleteSetFilesJob;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FlashSpaceManager {

    private DaoPool daoPool;
    private boolean autoDeleteAllowed;
    private long freeDiskSpace;
    private long maxSpaceAllowed;
    private long neededBytesForQueue;
    private long currentlyConsumedSpace;

    public FlashSpaceManager(DaoPool daoPool) {
        this.daoPool=daoPool;
    }

    /**
     * Sums getFileSize over the pending reports; an empty list leaves the queue total at zero.
     */
    public void initialize(List<ReportStructure> pendingDownloads) {
        autoDeleteAllowed = DownloaderLookup.getInstance().isAutoDeleteAllowed();

        neededBytesForQueue = 0;
        for(ReportStructure report : pendingDownloads)
            neededBytesForQueue += report.getFileSize();

        currentlyConsumedSpace= ManitobaDataProvider.countNeededOfflineSpace(daoPool);
        maxSpaceAllowed= DownloaderLookup.getInstance().getMaxDownloadStorageSize();
        freeDiskSpace=DownloaderLookup.getInstance().getDownloadDirectory().getFreeSpace();
    }

    public void preCheckForSpace() throws InsufficientSpaceException {

        // With auto-delete on, this check never throws.
        if(!autoDeleteAllowed && (currentlyConsumedSpace+neededBytesForQueue) > maxSpaceAllowed )
            throw new InsufficientSpaceException(String.format("Maximale Speicherplatzgröße von %s bereits überschritten (%s auf Flash und %s in Queue)!",
                    Utilities.humanReadableByteCount(maxSpaceAllowed,false),
                    Utilities.humanReadableByteCount(currentlyConsumedSpace,false),
                    Utilities.humanReadableByteCount(neededBytesForQueue,false)));
    }

    public void tryToGainSpace4Set(ManitobaSet set) throws InsufficientSpaceException {
        long currentlyTotalNeeded= currentlyConsumedSpace+neededBytesForQueue;
        // Requires a margin of twice the set's track bytes before the set counts as fitting.
        long neededBytes4Set = set.calcNeededBytesForTracks()*2;    //request more free space than the set size
        // Strictly less than, so a total exactly at the limit still goes on to deletion. Example:
        // 900 consumed, 50 queued and a 40-byte set give 950 + 80 = 1030, which is not below a
        // limit of 1000.
        if((currentlyTotalNeeded+neededBytes4Set)< maxSpaceAllowed) {
            //enough space, nothing to do
            neededBytesForQueue+=set.calcNeededBytesForTracks();
            return;
        }

        if(!autoDeleteAllowed)
            throw new InsufficientSpaceException(String.format("Kein Platz für Set-Download vorhanden (%s mindestens benötigt, %s erlaubt) und Auto-Delete ist nicht an!",
                            Utilities.humanReadableByteCount(neededBytes4Set,false),
                            Utilities.humanReadableByteCount(maxSpaceAllowed, false))
            );

        try {
            //
            //build query for all sets that qualify for delete
            //
            QueryBuilder<ManitobaSet, Integer> qb4Sets = daoPool.getDaoSets().queryBuilder();
            Where<ManitobaSet, Integer> where = qb4Sets.where();
            //AND WHERE tracks_offline ==true
            where.eq("tracks_offline", true);
            Set<enumAutoDeleteProtectionFlags> downloaderDeleteProtectionFlags = DownloaderLookup.getInstance().getDownloaderDeleteProtectionFlags();
            for (enumAutoDeleteProtectionFlags flag : downloaderDeleteProtectionFlags)
                flag.appendToWhereClause(daoPool, where);
            where.and(downloaderDeleteProtectionFlags.size() + 1);
            //order
            qb4Sets.orderBy("created", true);

            CloseableIterator<ManitobaSet> iterator = qb4Sets.iterator();
            List<Integer> deleteSetsNID = new ArrayList<>();
            long currentlyConsumedSpaceGained=0;
            try {
                while (iterator.hasNext()) {
                    ManitobaSet set2Delete=iterator.next();
                    long set2DeleteConsumedSpace= set2Delete.calcNeededBytesForTracks();
                    // Counts down the doubled requirement, so deletion stops once the freed bytes
                    // reach twice the set size, however far over the limit the total is.
                    // Continuing the example, sets of 30 and 60 leave 80 - 30 - 60 = -10, so both
                    // are deleted and 90 bytes are gained.
                    neededBytes4Set-=set2DeleteConsumedSpace;
                    currentlyConsumedSpaceGained+=set2DeleteConsumedSpace;
                    deleteSetsNID.add(set2Delete.getNid());
                    if(neededBytes4Set<=0)
                        break;
                }
            } finally {
                iterator.closeQuietly();
            }
            // Throws before anything is deleted when there is no candidate or all candidates
            // together free too little; the message shows the remaining shortfall.
            if(deleteSetsNID.size()==0 || neededBytes4Set>0) {
                throw new InsufficientSpaceException(String.format("Auto-Delete kann nicht genügend Platz schaffen! (es fehlen %s)",
                        Utilities.humanReadableByteCount(neededBytes4Set, false)));
            } else {
                //delete set files
                Operation operation= DeleteSetFilesJob.run(AppController.getInstance(), deleteSetsNID);
                // Blocks on the operation's result; a failed or interrupted wait ends in the
                // Throwable handler below.
                operation.getResult().get();
            }

            // Books the freed bytes and reserves the single set size, as in the fast path.
            currentlyConsumedSpace-=currentlyConsumedSpaceGained;
            neededBytesForQueue+=set.calcNeededBytesForTracks();
        } catch (InsufficientSpaceException ise) {
            // Rethrown unchanged so the Throwable handler does not wrap it.
            throw ise;
        } catch (SQLException e) {
            // Database errors leave as unchecked exceptions.
            throw new RuntimeException(e.getMessage(), e);
        } catch (Throwable throwable) {
            // Any other failure becomes an insufficient-space error with the cause attached.
            throw new InsufficientSpaceException("Interner Fehler:"+throwable.getMessage(), throwable);
        }
    }
}
