/*
 * Shows the login screen, sends the entered user name and password to LoginService, and opens
 * ManiDroidAppActivity once the login succeeds. The login button and the password field's Done or
 * Enter action both call startLoginAction. That method runs the login on the IO scheduler and
 * handles the result on the main thread, with a progress dialog shown around it. The subscription
 * is held in a composite that onDestroy clears.
 */
package de.MellaNo.ManiDroid.presentation.activities.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import dagger.android.support.DaggerAppCompatActivity;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivity;
import de.MellaNo.ManiDroid.services.AnalyticsEventLogger;
import de.MellaNo.ManiDroid.services.LoginService;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.RxTransformers;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

public class LoginActivity extends DaggerAppCompatActivity
	{
	@Inject
	AppPreferences appPreferences;
	@BindView(R.id.serverErrorMessage)
	TextView errorMessage;
	@Inject
	LoginService loginService;
	@BindView(R.id.field_login_textinput)
	EditText logintText;
	@BindView(R.id.field_password_textinput)
	EditText passwordText;
	private CompositeDisposable compositeDisposable = new CompositeDisposable();

	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginscreen);
		// Must follow setContentView, since binding looks up the fields in that layout.
		ButterKnife.bind(this);

		passwordText.setOnEditorActionListener((textView, actionId, event) ->
			{
			// event is null for plain IME actions, hence the null check before reading its key
			// code.
			final boolean isValidKey = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			final boolean isValidAction = actionId == EditorInfo.IME_ACTION_DONE;
			if (isValidKey || isValidAction)
				{
				startLoginAction();
				}
			// Returning false lets the editor keep its default handling of the action.
			return false;
			});
		}

	@Override
	protected void onDestroy()
		{
		super.onDestroy();

		// Disposes a running login so its callbacks never reach a destroyed activity.
		compositeDisposable.clear();
		}

	@OnClick(R.id.field_login_button)
	void startLoginAction()
		{
		final String msg = getString(R.string.message_WaitForLogin);
		ProgressDialog progressDialog = ProgressDialog.show(this, "Loading", msg, true, true);

		compositeDisposable.add(
				loginService.login(logintText.getText().toString(), passwordText.getText().toString())
				            .subscribeOn(Schedulers.io())
				            .observeOn(AndroidSchedulers.mainThread())
				            .compose(RxTransformers.applyOpBeforeAndAfter(() -> progressDialog.show(), () -> progressDialog.dismiss()))
				            .subscribe(r -> onLoginSuccess(),
				                    e -> onLoginError(e)));
		}

	private void onLoginError(final Throwable error)
		{
		// HttpException errors are only shown; any other throwable is also reported as a crash
		// before its message is shown.
		if (!(error instanceof HttpException))
			{
			AnalyticsEventLogger.sendCrashReport(error);
			}
		errorMessage.setText(error.getMessage());
		passwordText.requestFocus();
		}

	private void onLoginSuccess()
		{
		startActivity(new Intent(this, ManiDroidAppActivity.class));
		// Finishing keeps Back on the main screen from returning here.
		finish();
		}
	}
