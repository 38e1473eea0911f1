package de.MellaNo.ManiDroid;

/**
 * Ids of the data-binding variables. They are the ids EBoxCommentBindingImpl.setVariable and its
 * notifyPropertyChanged calls use; 0 stands for all properties.
 */
public class BR {
  public static final int _all = 0;

  public static final int comment = 1;

  public static final int viewModel = 2;
}
