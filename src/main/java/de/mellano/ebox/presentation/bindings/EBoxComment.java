/*
 * Declares the read-only data one comment card shows: its text, author, set, subject and time.
 */
package de.mellano.ebox.presentation.bindings;

import de.MellaNo.ManiDroid.services.db.ManitobaSet;

import java.util.Date;

public interface EBoxComment {
    String getComment();

    String getName();

    ManitobaSet getSet();

    String getSubject();

    Date getTimestamp();
}
