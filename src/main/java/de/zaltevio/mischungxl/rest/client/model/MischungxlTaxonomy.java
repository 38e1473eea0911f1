package de.zaltevio.mischungxl.rest.client.model;

import lombok.Data;

/**
 * A genre term, keyed by its tid in the taxonomy maps of nodes and artists.
 */
@Data
public class MischungxlTaxonomy {
    int tid;
    String name;
}
