/*
 * Wraps a title-less AlertDialog built from the dialog_request layout, with an info text and
 * accept and decide buttons, which the back key or an outside tap cannot close. The constructor
 * builds the view through the overridable onCreateView, so subclasses extend it to add their own
 * views and click handlers. After construction, callers show, update and dismiss it.
 */
package cz.branelix.android.phonelix.call.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;

/**
 * <p>Povecny dialog pouzivany na zrtp klici a video aktivaci. Pouzit dodrzet nasledujici:
 *   <ul><li>create </li>
 *   <li>setListener</li>
 *   <li>setInfoText</li></ul></p>
 */
public class CallDialog {

    protected Context context;
    protected AlertDialog dialog;
    protected TextView txtInfo;
    protected Button acceptBtn;
    protected Button decideBtn;
    protected LinearLayout requestLayout;
    protected LinearLayout resultBtnLayout;

    public CallDialog(Context context) {
        this.context = context;
        ini();
    }

    /**
     * Runs from the constructor, so an overriding onCreateView executes before any subclass
     * constructor body or field initializer.
     */
    private void ini() {
        // vytvoreni dialogu
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(onCreateView());
        dialog = dialogBuilder.create();
        // With both flags off, only dismiss() closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Title bar removal has to be requested before the dialog is first shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isVisible() {
        return dialog.isShowing();
    }

    protected View onCreateView() {
        // Inflated without a parent; subclasses call super first because it binds the shared
        // fields they then use.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_request, null);
        // nastaveni pro request
        txtInfo = (TextView) layout.findViewById(R.id.txtInfo);
        acceptBtn = (Button) layout.findViewById(R.id.acceptBtn);
        decideBtn = (Button) layout.findViewById(R.id.decideBtn);

        requestLayout = (LinearLayout) layout.findViewById(R.id.requestLayout);
        resultBtnLayout = (LinearLayout) layout.findViewById(R.id.resultBtnLayout);
        return layout;
    }

    /**
     * Usable any time after construction, since txtInfo is bound in the constructor.
     */
    public void setInfoText(String text) {
        txtInfo.setText(text);
    }
}
