/*
 * A background thread rebuilds a status cache from its own keys. It clones the two maps it is
 * given, fetches every key again through the subclass's getStatus, and hands the rebuilt maps to
 * onComplete on the same thread. Subclasses supply both the fetch and the place where the results
 * go.
 */
package cz.branelix.android.phonelix.chat.background.user_status;

import cz.branelix.android.phonelix.chat.background.PhonelixChatStatus;
import cz.branelix.android.phonelix.chat.background.PhonelixChatStatusTypes;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class UserStatusRefreshTask extends Thread{
	private final HashMap<String, PhonelixChatStatusTypes> cachedStatus;  
    private final HashMap<String, String> cachedStatusString;
    private final String email;
    
    public UserStatusRefreshTask(HashMap<String, PhonelixChatStatusTypes> cachedStatus, HashMap<String, String> cachedStatusString) {    	
    	// Shallow copies taken at construction, so later changes to the caller's maps do not alter
    	// the key set this task refreshes.
    	this.cachedStatus = (HashMap<String, PhonelixChatStatusTypes>) cachedStatus.clone();    	
    	this.cachedStatusString = (HashMap<String, String>) cachedStatusString.clone();    	
    	this.email = null;
	}
    private boolean isRunning = false;
    
    public boolean isRunning(){
    	return isRunning;
    }
	@Override
	public void run() {
		super.run();
		
		// Keys are copied out before clear(), because clearing the map would also empty the key
		// set being iterated.
		ArrayList<String> cachedKeys = getCachedKeys();
		cachedStatus.clear(); // clear status
		cachedStatusString.clear(); //and status string			
		for (String cashedEmail : cachedKeys) {
			// One blocking getStatus call per key, in the map's iteration order.
			PhonelixChatStatus refreshedStatus = getStatus(cashedEmail);
			cachedStatus.put(cashedEmail, refreshedStatus.getTypes());
            cachedStatusString.put(cashedEmail, refreshedStatus.getOnlineDescription());
		}
		// Called on this thread after every key has been fetched again; keys added to the caller's
		// maps after construction are not included.
		onComplete(cachedStatus, cachedStatusString);
	}

	private ArrayList<String> getCachedKeys(){
		ArrayList<String> cachedKeys = new ArrayList<String>();
		for (String key : cachedStatus.keySet()) {
			cachedKeys.add(key);
		}
		return cachedKeys;
	}
	
	public abstract void onComplete(HashMap<String, PhonelixChatStatusTypes> cachedStatus, HashMap<String, String> cachedStatusString);	
	public abstract PhonelixChatStatus getStatus(String email);
	
	
	
}
