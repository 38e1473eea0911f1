/*
 * Receives a card's goto-set click together with the comment that card shows.
 */
package de.mellano.ebox.presentation.bindings;

public interface EBoxCommentViewModel {
    void gotoSet(EBoxComment comment);
}
