/*
 * Inflates the register layout, wires both submit paths to register, and on a later frame sets the
 * action bar title to white. register reads the three fields from the stored root view and checks
 * them. It then hands a UserRegisterTransaction for the current user to PersistentManager instead
 * of contacting the server, and hides the keyboards without waiting for any result.
 */
package com.dratevex.mobile.android.UI.Settings;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dratevex.mobile.android.Managers.KeyboardManager;
import com.dratevex.mobile.android.Managers.NotificationManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.TabManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.R;
import com.dratevex.mobile.android.Transaction.Transaction;
import com.dratevex.mobile.android.Transaction.UserRegisterTransaction;

/**
 * Register form. Submitting by button or by Enter in the repeated password field both lead to
 * register().
 */
public class SettingsUserRegisterFragment extends Fragment {
    /**
     * The root view from onCreateView; register looks up its fields through it, so register must
     * not run before the view exists.
     */
    private View view;
    private OnClickListener registerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            register();
        }
    };
    View.OnKeyListener passwordAgainKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter sends a down event and an up event, and reacting only to the down one keeps a
            // single key press from registering twice.
            if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                register();
            }

            // Returning false leaves the key to the EditText's default handling as well.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.user_register_layout, container, false);

        Button registerButton = (Button) view.findViewById(R.id.userRegisterButton);
        EditText passwordAgainEditText = (EditText) view.findViewById(R.id.userRegisterPasswordAgainEditText);

        registerButton.setOnClickListener(registerClickListener);
        passwordAgainEditText.setOnKeyListener(passwordAgainKeyListener);

        // Posted so that it runs after the view is attached; by then the fragment may already be
        // gone, which is why the check inside is needed.
        view.post(new Runnable() {
            @Override
            public void run() {
                // Skips the color change when the fragment was removed or detached before the
                // runnable ran.
                if(isAdded() && !isDetached()){
                    TabManager.setTitleColorOfActionBar(Color.WHITE);
                }
            }
        });
        return view;
    }

    /**
     * Queues the registration of the current user with the e-mail and password typed. An empty
     * e-mail or password, or a repeated password that differs, is refused with a notification.
     */
    private void register() {
        EditText emailEditText = (EditText) view.findViewById(R.id.userRegisterEmailEditText);
        EditText passwordEditText = (EditText) view.findViewById(R.id.userRegisterPasswordEditText);
        EditText passwordAgainEditText = (EditText) view.findViewById(R.id.userRegisterPasswordAgainEditText);
        // Only the e-mail is trimmed; the passwords keep their spaces, so " a" and "a" count as
        // different passwords.
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        String passwordAgain = passwordAgainEditText.getText().toString();

        // An e-mail of only spaces trims to empty and is refused here, before the two passwords
        // are compared.
        if (email.isEmpty() || password.isEmpty()) {
            NotificationManager.showNotification(getResources().getString(R.string.register_fields_empty_message));
            return;
        }
        // Because this comes after the emptiness check, a filled password with an empty repeat
        // gets the "differ" message, not the "empty" one.
        if (!password.equals(passwordAgain)) {
            NotificationManager.showNotification(getResources().getString(R.string.register_passwords_differ_message));
            return;
        }

        // Queued rather than sent here; this method returns at once and leaves the fields filled.
        Transaction transaction = new UserRegisterTransaction(UserManager.getCurrentUser(), email, password);
        PersistentManager.updateChange(transaction);
        // Keyboards are hidden only after a valid submission, so refused input leaves the keyboard
        // up for correction.
        KeyboardManager.hideAllKeyboards();
    }
}
