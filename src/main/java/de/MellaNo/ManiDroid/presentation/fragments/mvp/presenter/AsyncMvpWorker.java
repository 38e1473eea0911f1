/*
 * AsyncTask base that shows a progress indicator on the given view before the background work
 * starts and dismisses it once the result is delivered on the main thread. With the no-argument
 * constructor the view is null, so no progress is shown at all. Subclasses supply doInBackground.
 */
package de.MellaNo.ManiDroid.presentation.fragments.mvp.presenter;

import android.os.AsyncTask;

import de.MellaNo.ManiDroid.presentation.fragments.mvp.MvpFragmentView;

public abstract class AsyncMvpWorker<Param, Progress, Result> extends AsyncTask<Param, Progress, Result>
{
	private MvpFragmentView view;
	private String title;
	private String msg;
	private boolean cancelable;

	public AsyncMvpWorker(MvpFragmentView view, String title, String msg, boolean cancelable)
	{
		this.view = view;
		this.title = title;
		this.msg = msg;
		this.cancelable = cancelable;
	}

	public AsyncMvpWorker()
	{
		this.view = null;
	}

	@Override
	protected void onPreExecute()
	{
		if (view != null)
		{
			view.showProgress(title, msg, cancelable);
		}
	}

	@Override
	protected void onPostExecute(Result result)
	{
		if (view != null)
		{
			view.dismissProgress();
		}
		super.onPostExecute(result);
	}
}
