package de.MellaNo.ManiDroid.presentation.fragments.mvp;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.presenter.Presenter;

/**
 * Basisklasse für alle Fragmente die einen RecyclerViewController benutzen
 *
 * @param <Model>                 Model des MVPFragments
 * @param <ModelEntry>            ModelEntry des MVPFragments
 * @param <P>                     MVP-Presenter
 * @param <RV>                    RecyclerViewController für dieses Fragment
 */
public abstract class BaseMvpRecyclerViewFragment<
				Model,
				ModelEntry,
				P extends Presenter<Model, ModelEntry, MvpFragmentView<Model, ModelEntry>>,
				RV extends RecyclerViewController<Model>
				>
				extends BaseMvpFragment<Model, ModelEntry, P>
				implements MvpFragmentView<Model, ModelEntry> {

	/**
	 * Null until onViewCreated has created it. setData, scrollToItemId and notifyItemRemoved
	 * dereference it.
	 */
	protected RV recyclerViewController;

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		// super runs presenter.onCreate and presenter.onViewCreated before the controller exists.
		// Anything the presenter pushes into the view synchronously there reaches a null
		// recyclerViewController.
		super.onViewCreated(view, savedInstanceState);

		// Scrollview finden
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fragmentScrollView);
		// The layout must contain R.id.fragmentScrollView, and it must be a RecyclerView.
		recyclerViewController = createRecyclerViewController(recyclerView);

	}

	/**
	 * erstellt den RecyclerViewController (muss von Fragment Implementierern überschrieben werden)
	 */
	public abstract RV createRecyclerViewController (RecyclerView recyclerView);

	/**
	 * The empty state is decided by the adapter count, which is also 0 when no adapter is set.
	 */
	@Override
	public void setData (Model model) {
		// langlaufendes UI Event!
		recyclerViewController.setData(model);
		// Version für Einbindung in Eltern-View
		if (recyclerViewController.getAdapterItemCount() > 0) {
			showContent();
		} else {
			showEmptyContent();
		}
	}

	@Override
	public void scrollToItemId (int itemID) {
		recyclerViewController.scrollToItemId(itemID);
	}

	@Override
	public void notifyItemRemoved (int adapterPosition) {
		// Only switches to the empty state; it never switches back to content.
		recyclerViewController.notifyItemRemoved(adapterPosition);
		// Version für Einbindung in Eltern-View
		if (recyclerViewController.getAdapterItemCount() == 0) {
			showEmptyContent();
		}
	}

}
