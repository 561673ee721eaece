/*
 * A DialogFragment that shows a single-choice list with icons. The activity it attaches to must
 * implement CheckOutDialogListener; it receives the tapped position, and then the dialog closes.
 * Content comes through setDialog, which may run before or after the view is built: if strings are
 * present when the view is built the list shows at once, otherwise a progress bar shows until
 * setUI is called. Subclasses can supply their own adapter through getAdapter or change the loaded
 * check through isLoad.
 */
package cz.branelix.android.phonelix.custom_view.checkout_dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import cz.branelix.android.phonelix.R;

public class CheckOutDialog extends DialogFragment {
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // The cast throws ClassCastException if the activity does not implement the listener.
        listener = (CheckOutDialogListener) activity;
    }

    protected Context context;
    protected Drawable[] images;
    protected String[] strings;
    protected String title;
    /**
     * Position marked as checked when the adapter is set; defaults to the first row.
     */
    protected int selectedItem = 0;

    protected ArrayAdapter adapter;
    protected ListView listView;
    private ProgressBar progressBar;

    private CheckOutDialogListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog();
    }

    private Dialog createDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogTheme));
        alert.setTitle(title);
        alert.setView(createView());

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        return alert.create();
    }

    private View createView() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_check_out, null);
        listView = dialogView.findViewById(R.id.listView);
        progressBar = dialogView.findViewById(R.id.progressBar);

        // The view shows either the list or the progress bar, depending on whether the data has
        // arrived yet.
        if (isLoad()) {
            progresBarShow(false);
            setAdapter();
        }
        else
            progresBarShow(true);

        return dialogView;
    }

    /**
     * Funkce kontroluje zda jsou položky načteny
     *
     * @return nejsou-li načteny vrátí false, jsou-li načteny vrátí true
     */
    protected boolean isLoad() {
        // Only strings are checked; images are assumed to arrive together with them.
        return strings != null;
    }

    protected void setAdapter() {
        adapter = getAdapter();
        listView.setAdapter(adapter);

        // Marks the current choice in the list.
        listView.setItemChecked(selectedItem, true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The listener is notified before the dialog closes.
                listener.onCheckOutItemClick(position);
                dismiss();
            }
        });
    }

    protected ArrayAdapter getAdapter() {
        return new ChatStatusDialogAdapter(new ContextThemeWrapper(context, R.style.DialogTheme),
                R.layout.list_view_chat_status, strings, images);
    }


    /**
     * Funkce skryje/ukáže progress bar a skryje/zobrazí listView.
     *
     * @param isShow true zobrazí progress bar a skryje listView, false naopak
     */
    private void progresBarShow(boolean isShow) {
        progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        listView.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * Metoa nastaví zobrazení dialogu tím že zadá nadpiss, zobrazované položky, obrázky k položkám a vybranou položku.
     *
     * @param title        Název dialogu
     * @param arrayList    pole zobrazovaných položek
     * @param drawables    pole obrázků k zobrazovaným položkám
     * @param selectedItem pozice vybrané položky
     */
    public void setDialog(String title, String[] arrayList, Drawable[] drawables, int selectedItem) {
        // Only stores the values and does not touch any views, so if the dialog is already
        // showing, setUI must be called afterwards.
        this.title = title;
        this.strings = arrayList;
        this.images = drawables;
        this.selectedItem = selectedItem;
    }

    @UiThread
    public void setUI(){
        // Before createView runs listView is null, and createView then binds the data itself.
        if(listView != null && isLoad()) {
            setAdapter();
            progresBarShow(false);
        }
    }

}
