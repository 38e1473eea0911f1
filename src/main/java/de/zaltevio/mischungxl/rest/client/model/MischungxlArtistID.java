/*
 * Package-private pair of a dj id and an artist nid, with Lombok-generated equality.
 */
package de.zaltevio.mischungxl.rest.client.model;

import lombok.Data;

@Data
class MischungxlArtistID {
    int djid;
    int artistnid;
}
