/*
 * View side of the fragment MVP contract, generic over the model given to setData. A presenter
 * drives it through loading, content, empty and progress-dialog states, item removal and
 * scrolling.
 */
package de.MellaNo.ManiDroid.presentation.fragments.mvp;

import androidx.loader.app.LoaderManager;

import de.MellaNo.ManiDroid.presentation.fragments.ContentFrameFragment;

public interface MvpFragmentView<Model, ModelEntry> extends ContentFrameFragment {

    void dismissProgress();

    void notifyItemRemoved(int position);

    boolean isVisible();

    void showContent();

    void showEmptyContent();

    void showLoading();

    void setData(Model model);

    void popFragmentView();

    void loadData();

    LoaderManager getLoaderManager();

    void scrollToItemId(int scrollToItemId);

    void showProgress(String title, String message, boolean cancelable);
}
