package cz.branelix.android.phonelix.contacts.superclass;

/**
 * Public methods from eventListener
 *
 */
public interface ContactsFilterListener {
	/** Called when the emergency contact filter changes and the list has to be reloaded */
	public void initListView();
	
}
