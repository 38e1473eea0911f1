/*
 * Shows the welcome screen, but first runs a full sync when the preferences say the initial
 * database sync is still needed. onViewCreated either asks the user to start that sync and then
 * follows its work states until all finish, or goes straight to showWelcomeView. That view lists
 * at most ten recent comments. It also listens to the view model's gotoSet stream, which the
 * inflated comment rows feed, to open a filter for a set. View fields are bound in onCreateView
 * and released in onDestroyView, so they are only usable between those calls.
 */
package de.MellaNo.ManiDroid.presentation.fragments.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.WorkInfo;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import dagger.android.support.DaggerFragment;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.AppToolbarView;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidApp;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.NavigationController;
import de.MellaNo.ManiDroid.presentation.fragments.ContentFrameFragment;
import de.MellaNo.ManiDroid.presentation.loader.CreateManitobaFilterLoaderClient;
import de.MellaNo.ManiDroid.services.AnalyticsEventLogger;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaComment;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.mellano.ebox.presentation.bindings.EBoxComment;
import de.mellano.ebox.presentation.bindings.EBoxCommentBinding;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class WelcomeFragment extends DaggerFragment implements ContentFrameFragment {

    @BindView(R.id.showFullSetSyncInformation)
    View syncInProgressLayout;

    @BindView(R.id.SyncInProgress)
    ProgressBar syncInProgress;

    @BindView(R.id.SyncStatus)
    TextView syncStatus;

    @BindView(R.id.showLastCommentsHeader)
    View showLastCommentsHeader;

    @BindView(R.id.showLastComments)
    ViewGroup showLastCommentsContainer;

    @Inject
    AppPreferences preferences;

    @Inject
    NavigationController navigationController;

    @Inject
    AppToolbarView appToolbarView;

    @Inject
    DaoPool daoPool;

    @Inject
    ViewModelProvider.Factory viewModelFactory;

    private WelcomeViewModel welcomeViewModel;
    
    /**
     * Holds the bindings made in onCreateView; unbinding it nulls every bound view field.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.welcome, container, false);
        unbinder = ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsEventLogger.logGotoFragment(getContext(), "Welcome");

        // Scoped to this fragment, so the same view model is returned for as long as the fragment
        // lives, including across configuration changes.
        welcomeViewModel = new ViewModelProvider(this, viewModelFactory).get(WelcomeViewModel.class);

        if (preferences.isInitialDBSyncNeeded()) {
            new AlertDialog.Builder(view.getContext())
                    .setMessage(R.string.sync_msg_needed)
                    .setPositiveButton("Ok", (d, which) -> {
                        // The sync only starts once the user taps Ok; its work states are then
                        // observed for as long as the fragment's view lives.
                        welcomeViewModel.runFullSync().observe(getViewLifecycleOwner(), this::receiveSyncState);
                    }).show();
        } else {
            showWelcomeView();
        }
    }

    /**
     * Maps the latest list of work states onto the progress UI. Failure wins over everything else:
     * one FAILED entry stops the spinner and shows the error text. An empty list counts as all
     * finished and opens the welcome view.
     */
    private void receiveSyncState(List<WorkInfo> workInfos) {
        final boolean failedWork = workInfos.stream().anyMatch(w -> w.getState() == WorkInfo.State.FAILED);
        if (failedWork) {
            syncInProgress.setIndeterminate(false);
            syncStatus.setText(R.string.sync_msg_error);
            return;
        }

        final boolean allFinished = workInfos.stream().allMatch(w -> w.getState().isFinished());
        if (allFinished) {
            showWelcomeView();
        } else {
            syncInProgress.setIndeterminate(true);
            // For example, RUNNING, BLOCKED, ENQUEUED gives "Status: RUNNING/ENQUEUED", since
            // blocked entries are dropped.
            final String stateString = workInfos.stream()
                    .map(info -> info.getState())
                    .filter(w -> w != WorkInfo.State.BLOCKED)
                    .map(state -> state.name())
                    .collect(Collectors.joining("/"));
            syncInProgress.setIndeterminate(true);
            syncStatus.setText("Status: " + stateString);
        }
    }


    private void showWelcomeView() {
        syncInProgressLayout.setVisibility(View.GONE);
        // Each call adds new observers, and the comments query runs when the returned LiveData
        // becomes active.
        welcomeViewModel.lastComments().observe(getViewLifecycleOwner(), this::showLastComments);
        // Values come from gotoSet in the view model, which the comment rows call because they
        // receive it as their view model.
        welcomeViewModel.getGotoSet().observe(getViewLifecycleOwner(), this::navigateToSet);
    }

    private void navigateToSet(EBoxComment eBoxComment) {
        // Starts a sets filter for this one set, using its title and nid, and also passes the nid
        // as a one-element array.
        new CreateManitobaFilterLoaderClient(getActivity(),
                CreateManitobaFilterLoaderClient.FilterCreateType.sets,
                eBoxComment.getSet().getTitle(),
                eBoxComment.getSet().getNid(),
                new int[]{eBoxComment.getSet().getNid()})
                .start();
    }

    private void showLastComments(List<ManitobaComment> comments) {
        showLastCommentsHeader.setVisibility(View.VISIBLE);
        // Clears earlier rows so that a new emission replaces the list instead of adding to it.
        showLastCommentsContainer.removeAllViews();
        for (ManitobaComment c: comments) {
            // Inflates with attach set to true, so each row is added to the container straight
            // away.
            EBoxCommentBinding commentBinding = EBoxCommentBinding.inflate(getLayoutInflater(), showLastCommentsContainer, true);
            commentBinding.setViewModel(welcomeViewModel);
            commentBinding.setComment(c);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must run once per onCreateView; a second unbind on the same binding throws.
        unbinder.unbind();
    }

    @Override
    public void onVisibleAfterPopback() {
        // Resets the toolbar to the app name, with an empty second text, when the user comes back
        // to this screen.
        appToolbarView.setTitle(getString(R.string.app_name), "");
    }

    @Override
    public int getContentFragmentID() {
        return ManiDroidApp.WELCOME_MENU_ENTRY;
    }
}
