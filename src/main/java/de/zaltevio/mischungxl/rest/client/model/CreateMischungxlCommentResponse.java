/*
 * Holds the comment id and URI returned after a comment is created, with accessors generated by
 * Lombok.
 */
package de.zaltevio.mischungxl.rest.client.model;

import lombok.Data;

@Data
public class CreateMischungxlCommentResponse {
    Long cid;
    String uri;
}
