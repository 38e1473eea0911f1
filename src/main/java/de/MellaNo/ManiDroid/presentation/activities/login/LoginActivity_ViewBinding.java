/*
 * Binds LoginActivity's views. The constructor finds the password, login and error views in the
 * source view and fails if any is missing or of the wrong type. It also wires the login button to
 * startLoginAction through a debouncing click listener. unbind clears all of this, and a second
 * call throws.
 */
package de.MellaNo.ManiDroid.presentation.activities.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.MellaNo.ManiDroid.R;

public class LoginActivity_ViewBinding implements Unbinder
	{
	private LoginActivity target;

	private View loginButtonView;

	public LoginActivity_ViewBinding(LoginActivity target)
		{
		// Uses the window's decor view as the root, so the content view must already be set.
		this(target, target.getWindow().getDecorView());
		}
	public LoginActivity_ViewBinding(LoginActivity target, View source)
		{
		this.target = target;

		target.passwordText = Utils.findRequiredViewAsType(source, R.id.field_password_textinput, "field 'passwordText'", EditText.class);
		target.logintText = Utils.findRequiredViewAsType(source, R.id.field_login_textinput, "field 'logintText'", EditText.class);
		target.errorMessage = Utils.findRequiredViewAsType(source, R.id.serverErrorMessage, "field 'errorMessage'", TextView.class);
		View loginButton = Utils.findRequiredView(source, R.id.field_login_button, "method 'startLoginAction'");
		this.loginButtonView = loginButton;
		// The debouncing listener drops rapid repeat clicks, so a quick double tap does not start
		// two logins.
		loginButton.setOnClickListener(new DebouncingOnClickListener()
			{
			@Override
			public void doClick(View p0)
				{
				target.startLoginAction();
				}
			});
		}

	@Override
	public void unbind()
		{
		LoginActivity target = this.target;
		if (target == null)
			{ throw new IllegalStateException("Bindings already cleared."); }
		// Cleared first so a repeated unbind hits the check above.
		this.target = null;

		target.passwordText = null;
		target.logintText = null;
		target.errorMessage = null;

		this.loginButtonView.setOnClickListener(null);
		this.loginButtonView = null;
		}
	}
