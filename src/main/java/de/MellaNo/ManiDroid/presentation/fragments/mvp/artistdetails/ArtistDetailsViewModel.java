/*
 * Builds the detail view of one DJ: the DJ row for the id given to setArguments, its number of
 * sets, its genres and a list of similar DJs, each built the same way. When the row carries
 * Last.fm artist JSON, the name, biography summary and largest image URL are taken from it.
 * loadArtist runs all database work off the main thread, while the goto methods post navigation
 * requests that the screen observes. setArguments has to run before loadArtist, or the lookup uses
 * id 0.
 */
package de.MellaNo.ManiDroid.presentation.fragments.mvp.artistdetails;

import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LiveDataReactiveStreams;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.stmt.QueryBuilder;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaDJ;
import de.MellaNo.ManiDroid.services.db.ManitobaGenre;
import de.zaltevio.mischungxl.rest.client.model.LastFmArtistInfo;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class ArtistDetailsViewModel extends AndroidViewModel {

	private final DaoPool daoPool;
	/**
	 * Holds only genres that were found, keyed by tid, so a missing genre is queried again on each
	 * lookup. It lives as long as the view model and is shared by the main DJ and its similar DJs.
	 */
	private Map<Integer, ManitobaGenre> genresCache = new HashMap<>();

	private MutableLiveData<ArtistDetails> artist = new MutableLiveData<>();

	private MutableLiveData<ArtistGenre> gotoGenre = new MutableLiveData<>();
	private MutableLiveData<ArtistDetails> gotoDJ = new MutableLiveData<>();
	private int djID;
	private String imgTransitionName;
	private String nameTransitionName;
	private String artistImgUrl;

	@Inject
	public ArtistDetailsViewModel(AppController application, DaoPool daoPool) {
		super(application);
		this.daoPool = daoPool;
	}

	/**
	 * getString gives null for any missing key, so the transition names and the image URL can be
	 * null; getInt gives 0 for a missing id.
	 */
	public void setArguments(Bundle arguments) {
		djID = arguments.getInt("_id");
		imgTransitionName = arguments.getString("transitionImgName");
		nameTransitionName = arguments.getString("transitionTextName");
		artistImgUrl = arguments.getString("djImageUrl");
	}

	public LiveData<ArtistDetails> loadArtist() {
		// Every call returns a new LiveData that runs the whole load again once it is observed, on
		// an io thread. A wrapped SQLException ends the stream with an error.
		return LiveDataReactiveStreams.fromPublisher(Single.fromCallable(this::loadArtistInternal).subscribeOn(Schedulers.io()).toFlowable());
	}

	/**
	 * Expects a DJ row for djID. Similar DJs get their own set count and genres, but their own
	 * similars list stays empty.
	 */
	private ArtistDetails loadArtistInternal() {
		try {
			ManitobaDJ dj = daoPool.getDaoDj().queryForId(djID);
			ArtistDetails artist = createArtistDetailsFromDj(dj);

			QueryBuilder<ManitobaDJ, Integer> qb = daoPool.getDaoDj().queryBuilder();
			// Similar DJs are matched by their nid column, not by id; a nid with no row is
			// skipped.
			for (Integer similarNid : dj.getSimilarDjsNids()) {
				ManitobaDJ similarDj = qb.where().eq("nid", similarNid).queryForFirst();

				if (similarDj != null) {
					artist.similars.add(createArtistDetailsFromDj(similarDj));
				}
			}
			return artist;
		} catch (SQLException e) {
			// Rethrown unchecked; through the Single in loadArtist it reaches the stream as an
			// error.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private ArtistDetails createArtistDetailsFromDj(ManitobaDJ dj) {
		ArtistDetails artist = new ArtistDetails();
		artist.id = dj.getId();
		artist.name = dj.getDjName();
		artist.numberOfSets = countSetOfDj(dj);
		// If the JSON fails to parse, the database name stays and biography and imageUrl are left
		// unset.
		if (dj.getLastFmDataAsJson() != null) {
			try {
				Gson gson = de.zaltevio.mischungxl.rest.client.Gson.create();
				LastFmArtistInfo lastFmArtistInfo = gson.fromJson(dj.getLastFmDataAsJson(), LastFmArtistInfo.class);
				artist.name = lastFmArtistInfo.getName();
				artist.biography = lastFmArtistInfo.getBio() != null ? lastFmArtistInfo.getBio().getBioSummary() : null;
				artist.imageUrl = lastFmArtistInfo.largestImage() != null ? lastFmArtistInfo.largestImage().getUrl() : null;
			} catch (JsonSyntaxException e) {
				// ignore
			}
		}
		// Genre tids that find no row are left out; the rest keep their order.
		for (Integer genreId : dj.getGenresTids()) {
			ManitobaGenre genre = lookupGenre(genreId);
			if (genre != null) {
				ArtistGenre artistGenre = new ArtistGenre();
				artistGenre.id = genre.getId();
				artistGenre.name = genre.getName();

				artist.genres.add(artistGenre);
			}
		}
		return artist;
	}

	private ManitobaGenre lookupGenre(Integer tid) {
		if (genresCache.containsKey(tid)) {
			return genresCache.get(tid);
		}

		try {
			ManitobaGenre genre = daoPool.getDaoGenre().queryForId(tid);
			if (genre != null) {
				genresCache.put(tid, genre);
			}

			return genre;
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private int countSetOfDj(ManitobaDJ artist) {
		try {
			// Counts set rows whose dj column holds this DJ's id; countOf gives a long, narrowed
			// to int.
			return (int) daoPool.getDaoSets().queryBuilder().where().eq("dj", artist.getId()).countOf();
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * setValue must be called on the main thread, as LiveData requires.
	 */
	public void gotoGenreFragment(ArtistGenre genre) {
		gotoGenre.setValue(genre);
	}

	public void gotoDjFragment(ArtistDetails artist) {
		gotoDJ.setValue(artist);
	}

	public MutableLiveData<ArtistGenre> getGotoGenre() {
		return gotoGenre;
	}

	public MutableLiveData<ArtistDetails> getGotoDJ() {
		return gotoDJ;
	}

	/**
	 * These getters return what setArguments stored, or null before it runs.
	 */
	public String getImgTransitionName() {
		return imgTransitionName;
	}

	public String getNameTransitionName() {
		return nameTransitionName;
	}

	public String getArtistImgUrl() {
		return artistImgUrl;
	}
}
