/*
 * Makes display name and equality part of a selectable entity's contract.
 */
package de.MellaNo.ManiDroid.services.db;

public interface SelectableEntity {
    String getDisplayName();

    boolean equals(Object object);
}
