/*
 * Fixed base filters, each with a numeric filterID and a German display text that toString
 * returns, e.g. for list labels. The ids are not contiguous and are kept exactly as listed.
 */
package de.MellaNo.ManiDroid.services.db;

public enum enumManitobaBaseFilter {

    ALL_SETS(0, "Alle Sets"),
    MY_BEST_OF(4, "Meine BestOf"),
    OTHERS_BEST_OF(5, "fremde BestOf"),
    MY_FAVOURITE_DJs(6, "Meine Lieblings-DJs"),
    MY_GOLDMINE(7, "Meine Goldmine"),
    MANITOBA_FAVOURITE_DJs(8, "Manitoba Lieblings-DJs"),
    MANITOBA_GOLDMINE(9, "Manitoba Goldmine"),
    MY_UNVOTED_DJS(11, "Nicht bewertete DJs"),
    NEW_GOOD_VOTED_SETS(12, "Neu gut bewertete Sets"),
    FILTER_13_ZU_LOESCHENDE_SETS(13, "demnächst gelöschte Sets");

    public int filterID;
    public String description;


    enumManitobaBaseFilter(int filterID, String description) {
        this.filterID = filterID;
        this.description = description;
    }


    @Override
    public String toString() {
        return description;
    }
}
