/*
 * Serializable genre id and name, one entry of an artist's genres.
 */
package de.MellaNo.ManiDroid.presentation.fragments.mvp.artistdetails;

import java.io.Serializable;

public class ArtistGenre implements Serializable {

	public int id;
	public String name;
}
