/*
 * ButterKnife binding for ArtistDetailsFragment. The constructor first lets the base binding bind
 * its own views, then looks up each of the six @BindView fields in the source view by ID and casts
 * it to the field's type. unbind clears those fields and then the base ones.
 */
package de.MellaNo.ManiDroid.presentation.fragments.mvp.artistdetails;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.fragments.BaseContentFrameFragment_ViewBinding;

public class ArtistDetailsFragment_ViewBinding
  extends BaseContentFrameFragment_ViewBinding
{
  private ArtistDetailsFragment target;
  
  public ArtistDetailsFragment_ViewBinding(ArtistDetailsFragment target, View source)
  {
    super(target, source);
    this.target = target;
    
    // findRequiredViewAsType throws if a view is missing or has the wrong type, and the field name
    // in its error message shows which binding failed.
    target.artistSets = Utils.findRequiredViewAsType(source, R.id.artistSets, "field 'artistSets'", Button.class);
    target.artistName = Utils.findRequiredViewAsType(source, R.id.artistName, "field 'artistName'", TextView.class);
    target.artistImgView = Utils.findRequiredViewAsType(source, R.id.artistImg, "field 'artistImgView'", ImageView.class);
    target.biography = Utils.findRequiredViewAsType(source, R.id.artistBiography, "field 'biography'", TextView.class);
    target.artistGotoGenresContainer = Utils.findRequiredViewAsType(source, R.id.artistGotoGenresContainer, "field 'artistGotoGenresContainer'", ViewGroup.class);
    target.similarArtistsContainer = Utils.findRequiredViewAsType(source, R.id.similarArtistContainer, "field 'similarArtistsContainer'", LinearLayout.class);
  }
  
  @Override
  public void unbind()
  {
    ArtistDetailsFragment target = this.target;
    // target is nulled on the first unbind, so a second call fails here instead of clearing twice.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    
    target.artistSets = null;
    target.artistName = null;
    target.artistImgView = null;
    target.biography = null;
    target.artistGotoGenresContainer = null;
    target.similarArtistsContainer = null;
    
    // The base binding is cleared last, after this class's own fields.
    super.unbind();
  }
}
