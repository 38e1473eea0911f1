/*
 * Lets generic code get any entity's single primary key.
 */
package de.MellaNo.ManiDroid.services.db;

public interface TableWithSinglePrimaryKey<PKType> {

    PKType getId();
}
