/*
 * Dialog for confirming a ZRTP key for one LinphoneCall. It sets a fixed info text, wires the
 * accept and decide buttons to a DialogZrtpRequestComunicator, and passes that call back with each
 * tap. setCode displays the key once it is known.
 */
package cz.branelix.android.phonelix.call.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;

import org.linphone.core.LinphoneCall;

/**
 * Dialog pouzivany na potvrzeni zrtp klice. Pouzit dodrzet nasledujici:
 * ... setListener, setCode
 */
public class ZrtpDialogRequest extends CallDialog {

    private LinphoneCall linphoneCall;
    private DialogZrtpRequestComunicator comunicator;
    private TextView zrtptKey;

    public interface DialogZrtpRequestComunicator {
        void onZrtpAcceptClick(LinphoneCall linphoneCall);
        void onZrtpDecideClick(LinphoneCall linphoneCall);
    }

    public ZrtpDialogRequest(Context context, LinphoneCall linphoneCall) {
        super(context);
        // onCreateView already ran inside super(context), before this assignment; the click
        // handlers read the field only when tapped, so they still pass this call.
        this.linphoneCall = linphoneCall;
    }

    @Override
    protected View onCreateView() {
        View layout = super.onCreateView();

        txtInfo.setText(R.string.zrtp_key_info);
        zrtptKey = (TextView) layout.findViewById(R.id.txtZrtpKey);

        // OnClick Listenery pro cudliky
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comunicator.onZrtpAcceptClick(linphoneCall);
            }
        });
        decideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comunicator.onZrtpDecideClick(linphoneCall);
            }
        });
        return layout;
    }

    /**
     * Fills the zrtp_code resource template with the given code and makes the key view visible.
     */
    public void setCode(String code) {
        zrtptKey.setVisibility(View.VISIBLE);
        zrtptKey.setText(String.format(context.getString(R.string.zrtp_code), code));
    }

    /**
     * Must be set before any button tap, since both handlers call it without a check.
     */
    public void setListener(DialogZrtpRequestComunicator comun) {
        this.comunicator = comun;
    }
}
