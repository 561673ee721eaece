package cz.branelix.android.phonelix.contacts.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.branelix.android.phonelix.R;

import org.jxmpp.jid.EntityBareJid;

/**
 * Option menu of one group row: leave the group.
 */
public class GroupOptionsDialog extends DialogFragment {

    private GroupOptionsDialogListener listener;
    private int position;
    private EntityBareJid room;

    /**
     * Must be called before the dialog is shown.
     */
    public void setData(GroupOptionsDialogListener listener, int position, EntityBareJid room) {
        this.listener = listener;
        this.position = position;
        this.room = room;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recreated by the system without setData, so there is nothing to act on.
        if (listener == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.leave_group)}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                listener.onLeavGroup(position, room);
                dismiss();
            }
        });
        return list;
    }
}
