/*
 * Base fragment that forwards its view lifecycle to an injected presenter. onViewCreated first
 * passes the arguments and saved state to presenter.onCreate and then hands itself to
 * presenter.onViewCreated. View destruction, state saving and data loading are forwarded as well,
 * so the presenter must be injected before the view is created.
 */
package de.MellaNo.ManiDroid.presentation.fragments.mvp;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import de.MellaNo.ManiDroid.presentation.fragments.BaseContentFrameFragment;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.presenter.Presenter;

import javax.inject.Inject;

public abstract class BaseMvpFragment<Model, ModelEntry, P extends Presenter<Model, ModelEntry, MvpFragmentView<Model, ModelEntry>>>
				extends BaseContentFrameFragment
				implements MvpFragmentView<Model, ModelEntry> {
	/**
	 * Uses the runtime class name, so each subclass logs under its own tag.
	 */
	protected final String LOGTAG = getClass().getName();
	@Inject
	protected P presenter;

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		// The base fragment's view setup finishes before the presenter is given the view.
		super.onViewCreated(view, savedInstanceState);
		// Übergabe der nachgeladenen Parameter
		presenter.onCreate(getArguments(), savedInstanceState);
		// callback an den Presenter
		presenter.onViewCreated(this);
	}

	@Override
	public void onDestroyView () {
		super.onDestroyView();
		// The presenter is told after the fragment has released its view.
		presenter.onDestroyView(this);
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(LOGTAG, String.format("onSaveInstanceState(%s,%s)", this, outState));
		presenter.onSaveInstanceState(outState);
	}

	@Override
	public void loadData () {
		// Always passes false; what the flag selects is decided by the presenter.
		presenter.loadData(false);
	}

}
