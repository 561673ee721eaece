package cz.branelix.android.phonelix.contacts.group;

import org.jxmpp.jid.EntityBareJid;

/**
 * What the group row's option dialog asks its fragment to do.
 */
public interface GroupOptionsDialogListener {
    void onLeavGroup(int position, EntityBareJid groupAdress);
}
