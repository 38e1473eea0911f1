package de.zaltevio.mischungxl.rest.client.model;

import lombok.Data;

/**
 * One entry of modifiedscores. A null score clears the stored one.
 */
@Data
public class MischungxlNodeScore {
    int nid;
    Integer score;
}
