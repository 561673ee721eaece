/*
 * Dialog asking the user to accept or decline a video request. It reuses the base layout, shows
 * the request and button sections, and forwards each button tap to the registered
 * DialogVideoRequestComunicator.
 */
package cz.branelix.android.phonelix.call.dialog;

import android.content.Context;
import android.view.View;

public class DialogVideoRequest extends CallDialog {

    private static final String TAG = "DialogVideoRequest";

    public interface DialogVideoRequestComunicator {
        void onAcceptVideoClick();

        void onDecideVideoClick();
    }

    DialogVideoRequestComunicator comunicator;

    public DialogVideoRequest(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView() {
        // Called from the base constructor, so super binds the shared views before they are made
        // visible here.
        View layout = super.onCreateView();

        // nastaveni pro request
        requestLayout.setVisibility(View.VISIBLE);

        // ve vychozim stavu jsou viditelna tlacitka pro prijeti a odmitnuti
        onIncomingVideoRequest();
        return layout;
    }

    /**
     * Must be set before either button is tapped; the handlers read the field at click time, so
     * setting it after construction is enough.
     */
    public void setListener(DialogVideoRequestComunicator comunicator) {
        this.comunicator = comunicator;
    }

    private void onIncomingVideoRequest() {
        resultBtnLayout.setVisibility(View.VISIBLE);
        // OnClick Listenery pro cudliky
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comunicator.onAcceptVideoClick();
            }
        });

        decideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comunicator.onDecideVideoClick();
            }
        });
    }

}
