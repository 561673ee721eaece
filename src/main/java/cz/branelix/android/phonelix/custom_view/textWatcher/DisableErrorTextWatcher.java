package cz.branelix.android.phonelix.custom_view.textWatcher;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clears the layout's error as soon as the user types.
 */
public class DisableErrorTextWatcher implements TextWatcher {

    private final TextInputLayout inputLayout;

    public DisableErrorTextWatcher(TextInputLayout inputLayout) {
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
        inputLayout.setError(null);
        inputLayout.setErrorEnabled(false);
    }
}
