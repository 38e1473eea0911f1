package androidx.databinding;

import android.view.View;

import de.MellaNo.ManiDroid.R;
import de.mellano.ebox.presentation.bindings.EBoxCommentBindingImpl;

/**
 * The mapper DataBindingUtil instantiates by name. The app has one data-bound layout,
 * R.layout.comment, whose root view carries the tag "layout/comment_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final String[] BR_NAMES = {"_all", "comment", "viewModel"};

  DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId != R.layout.comment) {
      return null;
    }
    Object tag = view.getTag();
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    if ("layout/comment_0".equals(tag)) {
      return new EBoxCommentBindingImpl(component, view);
    }
    throw new IllegalArgumentException("The tag for comment is invalid. Received: " + tag);
  }

  /**
   * Only layouts with a merge root have several root views; comment has a single one.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return "layout/comment_0".equals(tag) ? R.layout.comment : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return localId >= 0 && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
  }
}
