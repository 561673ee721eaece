/*
 * Screen for entering a credit amount: it looks up the amount field, the form layout and a
 * progress bar, and on every resume shows the form with the progress bar hidden. startTransaction
 * checks the typed amount and shows a toast when it is empty or not a whole number.
 */
package cz.branelix.android.phonelix.activities.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;

public class KreditActivity extends PhonelixActivty {

    private EditText txtPrice;
    private LinearLayout kreditViewLayout;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kredit);
        setToolbar();
        getView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showProgress(false);
    }

    private void getView() {
        txtPrice = findViewById(R.id.txtPrice);
        kreditViewLayout = findViewById(R.id.kreditViewLayout);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Long.parseLong accepts only an optional sign and decimal digits, so "12.5", " 12" or a value
     * beyond the long range gets the put_number toast.
     */
    public void startTransaction(View view) {
        String txtPriceString = txtPrice.getText().toString();
        if (txtPriceString.length() == 0) {
            Toast.makeText(this, R.string.You_did_not_put_price, Toast.LENGTH_SHORT).show();
        } else {
            try {
                Long.parseLong(txtPriceString);
            } catch (NumberFormatException ex) {
                Toast.makeText(this, R.string.put_number, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * true shows only the progress bar, false only the form; the two are never visible together.
     */
    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        kreditViewLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
