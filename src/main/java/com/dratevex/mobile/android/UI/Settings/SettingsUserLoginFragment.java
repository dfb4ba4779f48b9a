/*
 * Shows the login form and, when the button is pressed or Enter goes down in the password field,
 * sends the typed email and password as a UserLoginTransaction for the current user to
 * PersistentManager, then hides the keyboard. The inflated view is kept in a field so login can
 * read both inputs at the moment it is called.
 */
package com.dratevex.mobile.android.UI.Settings;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dratevex.mobile.android.Managers.KeyboardManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.TabManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.Transaction.Transaction;
import com.dratevex.mobile.android.Transaction.UserLoginTransaction;

public class SettingsUserLoginFragment extends Fragment {
    private View view;
    private OnClickListener loginClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            login();
        }
    };
    /**
     * Acts only on ACTION_DOWN, so the matching key-up does not log in a second time. Returning
     * false lets the event continue to the field's default handling.
     */
    View.OnKeyListener passwordKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                login();
            }

            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.user_login_layout, container, false);

        Button loginButton = (Button) view.findViewById(R.id.userLoginButton);
        EditText passwordEditText = (EditText) view.findViewById(R.id.userLoginPasswordEditText);

        loginButton.setOnClickListener(loginClickListener);
        passwordEditText.setOnKeyListener(passwordKeyListener);

        TextView forgotYourPasswordTextView = (TextView) view.findViewById(R.id.settingsForgotPassword);
        forgotYourPasswordTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Posting defers the title color change until the view is attached. The isAdded and
        // isDetached check skips it if the fragment has left its activity before the runnable
        // runs.
        view.post(new Runnable() {
            @Override
            public void run() {
                if(isAdded() && !isDetached()){
                    TabManager.setTitleColorOfActionBar(Color.WHITE);
                }
            }
        });
        return view;
    }

    /**
     * The fields are read at call time and are not checked here, so empty strings are passed on to
     * the transaction unchanged.
     */
    private void login() {
        EditText emailEditText = (EditText) view.findViewById(R.id.userLoginEmailEditText);
        EditText passwordEditText = (EditText) view.findViewById(R.id.userLoginPasswordEditText);
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        Transaction transaction = new UserLoginTransaction(UserManager.getCurrentUser(), email, password);
        PersistentManager.updateChange(transaction);
        KeyboardManager.hideAllKeyboards();
    }
}
