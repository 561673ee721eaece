package cz.branelix.android.phonelix.custom_view.textWatcher;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Gives back the show-password toggle, which an error on the field turns off, once the user types.
 */
public class PasswordTextWatcher implements TextWatcher {

    private final TextInputLayout inputLayout;

    public PasswordTextWatcher(TextInputLayout inputLayout) {
        this.inputLayout = inputLayout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        inputLayout.setPasswordVisibilityToggleEnabled(true);
    }
}
