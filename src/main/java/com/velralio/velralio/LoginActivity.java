package com.velralio.velralio;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.AuthUser;
import com.velralio.velralio.Repositories.UserRepository;
import com.velralio.velralio.Tasks.BaseAsyncTask;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Sign-in by email and password, or through a social network: the sign-in service hands over a
 * token that the server trades for a session.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Shorter passwords are refused before anything is sent.
     */
    private static final int MIN_PASSWORD_LENGTH = 4;

    private EditText mEmailView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;

    /**
     * The running request, so a second tap does not send another one.
     */
    private AuthTask mAuthTask = null;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEmailView = findViewById(R.id.email);
        mPasswordView = findViewById(R.id.password);
        // "Done" on the keyboard in the password field signs in like the button.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.email_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSocialLogin();
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);
    }

    /**
     * Checks the fields and, if they pass, sends them. The first field with an error gets the
     * focus and nothing is sent.
     */
    private void attemptLogin() {
        if (mAuthTask != null)
            return;

        mEmailView.setError(null);
        mPasswordView.setError(null);

        String email = mEmailView.getText().toString().trim();
        String password = mPasswordView.getText().toString();

        View focusView = null;

        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
        } else if (password.length() < MIN_PASSWORD_LENGTH) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
        }

        // Checked last, so an empty email takes the focus before a password error.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
        }

        if (focusView != null) {
            focusView.requestFocus();
            return;
        }

        showProgress(true);
        mAuthTask = new AuthTask(false);
        mAuthTask.execute(email, password);
    }

    /**
     * Asks the sign-in service for a token and trades it with the server.
     */
    private void attemptSocialLogin() {
        if (mAuthTask != null)
            return;

        String token = getSocialToken();
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, R.string.oauth_error, Toast.LENGTH_SHORT).show();
            return;
        }

        showProgress(true);
        mAuthTask = new AuthTask(true);
        mAuthTask.execute(token);
    }

    private String getSocialToken() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? null : user.getIdToken(false);
    }

    /**
     * Keeps the user for later starts and for this run, then closes the screen.
     */
    private void onSignedIn(AuthUser user) {
        new UserRepository(getApplicationContext()).setUser(user);
        GlobalContext.SetUser(user);

        setResult(RESULT_OK);
        finish();
    }

    private void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends email and password (params[0], params[1]) or, for oauth, the token (params[0]).
     * Null means the request failed.
     */
    private class AuthTask extends BaseAsyncTask<String, Void, AuthUser> {
        private final boolean oauth;

        AuthTask(boolean oauth) {
            this.oauth = oauth;
        }

        @Override
        protected AuthUser doInBackground(String... params) {
            try {
                return oauth ? VelraLioApi.OAuthIn(params[0]) : VelraLioApi.LogIn(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(AuthUser user) {
            super.onPostExecute(user);

            if (user != null && user.error == null) {
                onSignedIn(user);
            } else if (oauth) {
                Toast.makeText(LoginActivity.this, R.string.oauth_error, Toast.LENGTH_SHORT).show();
            } else if (user == null) {
                Toast.makeText(LoginActivity.this, R.string.update_error, Toast.LENGTH_SHORT).show();
            } else {
                // The server refused the pair; the password is the field to correct.
                mPasswordView.setError(getString(R.string.error_incorrect_password));
                mPasswordView.requestFocus();
            }
        }

        @Override
        protected void animationStop() {
            mAuthTask = null;
            showProgress(false);
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            showProgress(false);
        }
    }
}
