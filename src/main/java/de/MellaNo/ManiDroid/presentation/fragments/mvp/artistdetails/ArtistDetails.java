/*
 * Serializable holder for an artist's profile, genres and similar artists, which nest as further
 * ArtistDetails; both lists start empty rather than null.
 */
package de.MellaNo.ManiDroid.presentation.fragments.mvp.artistdetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArtistDetails implements Serializable {

    public String biography;
    public int id;
    public String imageUrl;
    public List<ArtistGenre> genres = new ArrayList<>();
    public List<ArtistDetails> similars = new ArrayList<>();
    public String name;
    public int numberOfSets;

}
