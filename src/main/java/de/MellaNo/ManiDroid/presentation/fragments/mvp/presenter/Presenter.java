/*
 * Contract for a fragment's presenter: the fragment forwards its lifecycle callbacks to it and
 * asks for data through loadData, where refresh requests a reload.
 */
package de.MellaNo.ManiDroid.presentation.fragments.mvp.presenter;

import android.os.Bundle;

import de.MellaNo.ManiDroid.presentation.fragments.mvp.MvpFragmentView;

public interface Presenter<Model, ModelEntry, View extends MvpFragmentView<Model, ModelEntry>>
{
	public int getPresenterID();

	void onResume();

	void onCreate(Bundle arguments, Bundle savedInstanceState);

	void onViewCreated(View view);

	void onDestroyView(View view);

	void onSaveInstanceState(Bundle outState);

	void loadData(boolean refresh);
}
