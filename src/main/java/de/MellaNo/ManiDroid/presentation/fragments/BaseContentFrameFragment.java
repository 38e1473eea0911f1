/*
 * Base for content fragments, handling injection, view binding, hidden-state persistence and
 * loading indicators. onCreate injects dependencies and restores the hidden flag. onCreateView
 * inflates the subclass layout and binds the optional progress bar and empty-content text.
 * onDestroyView releases both bindings and any progress dialog. The show* methods switch between
 * loading, content and empty states.
 */
package de.MellaNo.ManiDroid.presentation.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import dagger.android.support.AndroidSupportInjection;

import de.MellaNo.ManiDroid.R;

public abstract class BaseContentFrameFragment extends Fragment implements ContentFrameFragment {
    public static final String FRAGMENT_HIDDEN="fragmentHidden";

    public abstract int getLayout();

    @BindView(R.id.fragmentLoaderProgressbar) ProgressBar fragmentInitProgress;
    @BindView(R.id.fragmentEmptyContent) TextView fragmentEmptyContent;

    /**
     * Uses the runtime class, so each subclass logs under its own name.
     */
    protected final String LOGTAG=this.getClass().getName();

    private ProgressDialog progressDialog;

    private Unbinder unbinder;

    /**
     * Kept in step by onHiddenChanged and saved in onSaveInstanceState, so a hidden fragment is
     * still hidden after the activity is recreated.
     */
    private boolean hidden;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidSupportInjection.inject(this);

        Log.d(LOGTAG,String.format("onCreate(%s,%s)", this, savedInstanceState));

        if (savedInstanceState!=null) {
            this.hidden=savedInstanceState.getBoolean(FRAGMENT_HIDDEN,false);
            // A recreated fragment comes back visible by default. This transaction hides it again
            // when it was hidden before saving.
            if (this.hidden)
                getFragmentManager().beginTransaction().hide(this).commit();
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(getLayout(), container, false);

        // Must run after inflation and before any show* call. The returned unbinder is the only
        // way to clear the bound fields later.
        this.unbinder = ButterKnife.bind(this, view);

        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views. Dismissing here keeps an open progress dialog from
        // outliving the fragment's view.
        this.unbinder.unbind();
        dismissProgress();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FRAGMENT_HIDDEN, this.hidden);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden=hidden;
    }

    public void popFragmentView() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Each call makes a new dialog and replaces the stored reference. dismissProgress only closes
     * the most recent one.
     */
    public void showProgress(String title, String message, boolean cancel) {
        progressDialog =new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancel);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog !=null) {
            progressDialog.dismiss();
            progressDialog=null;
        }
    }

    /**
     * The bound views are looked up as optional, so a layout without them leaves these fields
     * null. Each state method therefore checks for null first.
     */
    public void showLoading() {
        if (fragmentInitProgress!=null) {
            fragmentInitProgress.setVisibility(View.VISIBLE);
        }
    }

    public void showContent() {
        if (fragmentInitProgress!=null) {
            fragmentInitProgress.setVisibility(View.INVISIBLE);
        }

        if (fragmentEmptyContent!=null) {
            fragmentEmptyContent.setVisibility(View.GONE);
        }
    }

    public void showEmptyContent() {
        if (fragmentInitProgress!=null) {
            fragmentInitProgress.setVisibility(View.INVISIBLE);
        }

        if (fragmentEmptyContent!=null) {
            fragmentEmptyContent.setVisibility(View.VISIBLE);
        }
    }

}
