/*
 * Tracks the chat presence of the signed-in user and of roster contacts, serving each as a status
 * type plus a display string from two static maps keyed by email. Lookups read the maps first,
 * fall back to the Smack roster or last-activity queries, and then store the result. Presence
 * events are handled on a new thread that replaces one map entry and passes the email to a copied
 * listener list. When 30 seconds have passed since the last reset, the next cache read starts one
 * UserStatusRefreshTask, which rebuilds the maps from their keys and swaps them in.
 */
package cz.branelix.android.phonelix.chat.background.user_status;

import android.content.Context;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.AppStatus;
import cz.branelix.android.phonelix.background.BackgroundComunicator;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;
import cz.branelix.android.phonelix.chat.background.PhonelixChatOfflineException;
import cz.branelix.android.phonelix.chat.background.PhonelixChatStatus;
import cz.branelix.android.phonelix.chat.background.PhonelixChatStatusTypes;
import cz.branelix.android.phonelix.chat.background.PhonelixChatSuperClass;
import cz.branelix.android.phonelix.chat.background.roster.PhonelixRoster;
import cz.branelix.android.phonelix.chat.background.roster.PhonelixRosterNotLoadException;
import cz.branelix.android.phonelix.items.PhonelixUser;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.PresenceEventListener;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smackx.iqlast.LastActivityManager;
import org.jivesoftware.smackx.iqlast.packet.LastActivity;

import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.FullJid;
import org.jxmpp.jid.Jid;

/**
 * Registers itself with AppStatus during construction, so app online and offline changes arrive
 * through onStatusChange(OnlineStatus, String), and as a PresenceEventListener it can receive
 * Smack roster presence callbacks.
 */
public class UserStatusChange extends PhonelixChatSuperClass implements BackgroundComunicator, PresenceEventListener {
	private static final String TAG = "UserStatusChange";
	
	
	/**
	 * Assigned inside the constructor rather than in getInstance, so the object the first
	 * getInstance call builds is the one later calls return.
	 */
	private static UserStatusChange instance;	
	
	/**
	 * Get intance for this singleton class UserStatusChange
	 * @param context
	 * @return
	 */
	public static UserStatusChange getInstance(Context context){
		if(instance != null)
			return instance;
		return new UserStatusChange(context);		
	}
	
	
	
	/**
	 * Built per instance in the constructor; getCurrentStatusTypeWithoutCache reads the last
	 * recorded presence from it.
	 */
	public PhonelixChatManager chatManager;
	private UserStatusChange(Context context) {
		super(context);	
		instance = this;
		AppStatus.addListener(this);		
		chatManager = new PhonelixChatManager(context);
		// lastResetCaceTime is static, so only the first construction starts the 30-second cache
		// window that checkCahceRefreshTime measures from.
		if(lastResetCaceTime == 0)
			lastResetCaceTime = System.currentTimeMillis();
	}
	

	
	//*******************************************************************//
	//*************************CURRENT USER STATUS*************************//
	//*********************************************************************//
	
	/**
	 * Fast method for geting status of current user<br/>
	 * If is cahce avaible this method will welways use chace instead geting new value from roster
	 * So when you using this method, you need to be sure, that status is already cahced if you like to use this
	 * @return
	 */
	public PhonelixChatStatus getCurrentStatusType() throws PhonelixChatOfflineException {
		// Runs before the cache read, so the online check happens even when a cached value exists.
		checkIfIsOnline();
		
		//sanity check
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// Thrown before the cache is consulted, so a cache hit does not exempt main-thread
			// callers.
			throw new NetworkOnMainThreadException();
		}
		
		// The current user's email is stored in the same maps as contacts, so resetCache(email)
		// and the refresh task cover it too; the refresh task recognizes it with
		// PhonelixUser.isUserEmail and reloads it through getCurrentStatusTypeWithoutCache.
		String email = PhonelixAcountService.getUserEmail(context);
		try {
			// getCachedStatus may itself start a background refresh when the 30-second window has
			// passed; the value returned here still comes from the current maps.
			PhonelixChatStatus status = getCachedStatus(email);			
			return status;
		} catch (UserStatusNotCachedException e) {
			// not cached yet, load it below
		} 
		
		// Reached only on a cache miss, and reads the presence chatManager last recorded rather
		// than querying the roster.
		PhonelixChatStatus status = getCurrentStatusTypeWithoutCache();
		
		//CACE IT
		setCachedStatus(email, status.getTypes());
		// The description goes into the second map under the same key; getCachedStatus decides hit
		// or miss from the type map alone.
		setCachedStatus(email, status.getOnlineDescription());
 		
		return status;
	}
	
	/**
	 * NEVER CALL THIS METHOD DIRECTLY!<br/>USE <code>getCurrentStatusType()</code>
	 * <br/><br/>
	 * Get current status actualy from chat connectiin without this class cahce
	 * @return
	 */
	public PhonelixChatStatus getCurrentStatusTypeWithoutCache(){
		// Converts the recorded presence through the static getOnlineStatus(Presence), which looks
		// at both its type and its mode.
		Presence presence = chatManager.getLastChatStatus();
		PhonelixChatStatusTypes snowStatus = getOnlineStatus(presence);	
				
		// Uses the context constructor rather than the (type, description) one used for contacts,
		// so no description string is computed by this class here.
		return new PhonelixChatStatus(context, snowStatus);
	}
	
	
	
	//*******************************************************************//
	//********************STATUS CHANGE LISTENERS************************//
	//*******************************************************************//	
	//*******************************************************************//
	private static ArrayList<UserStatusChangeListeners> listeners = new ArrayList<UserStatusChangeListeners>();		
	/**
	 * listeners is static, so registrations made through any instance are shared; returns false
	 * when an equal listener is already present.
	 */
	public boolean addListener(UserStatusChangeListeners listener){
		boolean isAdded = false;
		synchronized (listeners) {
			if(!listeners.contains(listener)){
				listeners.add(listener);
				isAdded = true;
			}
		}
		return isAdded;		
	}
	
	/**
	 * Removes every listener whose runtime class is exactly the given Class; subclasses are not
	 * matched because the comparison is by Class identity, not instanceof.
	 */
	public void removeStatusChangeListeneres(Class statusChangeListener){
		synchronized (listeners) {
			for (Iterator<UserStatusChangeListeners> iterator = listeners.iterator(); iterator.hasNext();) {
				UserStatusChangeListeners cycleListener = iterator.next();
				if(cycleListener.getClass() == statusChangeListener){
					// Removal goes through the iterator so the list can shrink during the loop
					// without a ConcurrentModificationException.
					iterator.remove();
				}
			}
		}
	}
	
	public void removeStatusChangeListeneres(UserStatusChangeListeners listener){
		synchronized (listeners) {
			// Removes the first element equal to the listener and does nothing if none is present.
			listeners.remove(listener);
		}
	}
	
	
	//*****************************************************************//	
	//*******************************************************************//
	// return online status from server (First BareJId in XMPP network)//
	//*******************************************************************//
	//*******************************************************************//	
	
	/**
     * Return Snow Status (cached or from server)<br/>
     * If you are not a friend with this contact, the status type will be NOT_FRIEND<br/>
     * Throws NetworkOnMainThreadException when called from the main thread
     * @param bareJid email of phoniex account
     */       
    public PhonelixChatStatus getOnlineStatus(String bareJid) throws PhonelixRosterNotLoadException, PhonelixChatOfflineException {
    	
    	//sanity check
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new NetworkOnMainThreadException();
		}
    	
    	checkIfIsOnline();
    	
    	try {
    		PhonelixChatStatus status = getCachedStatus(bareJid);   		
    		return status;
    	} catch (UserStatusNotCachedException e) {
    		// not cached yet, load it below
    	}
    	
    	// getActualStatus checks that the roster is loaded first; its
    	// PhonelixRosterNotLoadException passes straight to this caller and nothing is cached.
    	PhonelixChatStatus status = getActualStatus(bareJid);
    	
    	//CACE IT
		setCachedStatus(bareJid, status.getTypes());
		setCachedStatus(bareJid, status.getOnlineDescription());
    
    	return status;
    }
    
    /**
     * From presence return snow status
     * @param presence
     * @return
     */
    public static PhonelixChatStatusTypes getOnlineStatus(Presence presence){
		Presence.Mode statusMode = presence.getMode();   		
   		   		
   		// Any presence type other than available (unavailable, subscription types, error) keeps
   		// this OFFLINE default.
   		PhonelixChatStatusTypes onlineStatus = PhonelixChatStatusTypes.OFFLINE;
   		if(presence.getType() == Presence.Type.available){
	   		// Mode mapping: available to ONLINE, away to AWAY, xa to LONG_AWAY, dnd to
	   		// DO_NOT_DISTURB, chat to CHAT; any other mode falls back to OFFLINE.
	   		switch (statusMode) {
				case available://just online
					onlineStatus = PhonelixChatStatusTypes.ONLINE;					
					break;
				case away:
					onlineStatus = PhonelixChatStatusTypes.AWAY;					 
					break;
				case xa:
					onlineStatus = PhonelixChatStatusTypes.LONG_AWAY;
					break;
				case dnd:
					onlineStatus = PhonelixChatStatusTypes.DO_NOT_DISTURB;					 
					break;
				case chat:					
					onlineStatus = PhonelixChatStatusTypes.CHAT;
					break;
	
				default:
					onlineStatus = PhonelixChatStatusTypes.OFFLINE;
					break;
			}
   		}  
   		
   		return onlineStatus;
	}
    
    

	
	/**
	 * Get roster entry for the given BareJid
	 * @return
	 */
	private RosterEntry getRosterEntry(BareJid bareJid){
		// Callers treat a null result as a contact that is not in the roster and report it as
		// NOT_FRIEND or the unavailable text.
		return PhonelixRoster.getRosterEntry(bareJid);
	}
	
	/**
	 * Get presence from server for selected BareJid
	 * @param id
	 * @return
	 */
	private Presence getPressence(BareJid id){
		// Smack's Roster.getPresence returns the highest-priority presence across the contact's
		// resources, or an unavailable presence when none is known.
		return Roster.getInstanceFor(PhonelixChatManager.getConnection()).getPresence(id);
	}
	
	/**
	 * Return current login presence
	 * @return
	 */
	private Presence getCurrentLoginPresence(){
		// Looks up the presence of one specific resource, the full JID this client logged in with.
		return Roster.getInstanceFor(PhonelixChatManager.getConnection()).getPresenceResource(getCurrentLoginJidWithPrefernces());
	}
	
	
	/**
     * Return status presences from others opened connections
     */
    public List<Presence> getOthresLoginPresences(){
        // Lists the presences of every resource under the user's own bare JID; with zero or one
        // presence the method returns an empty list.
        BareJid id = getCurrentLoginJid();
            List<Presence> presences = Roster.getInstanceFor(PhonelixChatManager.getConnection()).getPresences(id);
            if(presences.size() > 1){
                Log.d(TAG, "---OtherDevicesConnected---");
                for (Iterator<Presence> iterator = presences.iterator(); iterator.hasNext();) {
                    Presence presence = iterator.next();
                    String resource = presence.getFrom().toString();
                    Log.d(TAG, "OtherDevicesConnected: " + resource);
                    // Drops the entry whose sender matches this client's full JID, leaving only
                    // other resources; for example, three presences that include this device leave
                    // two.
                    if(resource.equals(getCurrentLoginJidWithPrefernces().toString())){
                    	iterator.remove();
                    }
                }
            }
            else{
                presences = new ArrayList<Presence>();
            }
        return presences;
    }
	
	
	
	/**
	 * canSeeHisPresence is checked before anything else on the entry, so a pending subscription
	 * still yields UNAUTHENTICATED here, while getUserStatus reports it separately.
	 */
	public PhonelixChatStatusTypes getOnlineStatus(RosterEntry rosterEntry){
		if(rosterEntry == null){
			// bareJid is not on your friend contact list
			return PhonelixChatStatusTypes.NOT_FRIEND;
		}
		else if(rosterEntry.canSeeHisPresence()){
			// you are friends with this person. 
			BareJid bareJid = rosterEntry.getJid();
			return getOnlineStatus(getPressence(bareJid));
		}
		else{
			// you are not authorized to see this persons presence. 
			return PhonelixChatStatusTypes.UNAUTHENTICATED;
		}
	}
	
	/**
	 * Follows the same decision as getOnlineStatus(RosterEntry) but yields localized text, and
	 * adds a pending-subscription case before the unauthorized fallback.
	 */
	private String getUserStatus(RosterEntry rosterEntry){
		if(rosterEntry == null){
			// bareJid is not on your friend contact list
			return context.getString(R.string.unavailable);
		}
		else if(rosterEntry.canSeeHisPresence()){
			// you are friends with this person. 
			BareJid bareJid = rosterEntry.getJid();
			return getUserStatus(getPressence(bareJid));
		} else if(rosterEntry.isSubscriptionPending()){
			return context.getString(R.string.friend_offer_send);
		} else{
			// you are not authorized to see this persons presence. 
			return context.getString(R.string.unauthorized);
		}
	}
	
	/**
	 * Available presences give a mode string; unavailable ones, and available ones with an
	 * unmapped mode, fall back to a last-activity query that can block on the server.
	 */
	private String getUserStatus(Presence presence){
		Presence.Mode statusMode = presence.getMode();
		String actualStatus;
   		if(presence.getType() == Presence.Type.available){
	   		switch (statusMode) {
				case available:
					actualStatus = context.getString(R.string.available);
					break;
				case away:
					actualStatus = context.getString(R.string.away);
					break;
				case xa:
					actualStatus = context.getString(R.string.away_for_long);
					break;
				case dnd:
					actualStatus = context.getString(R.string.do_not_disturb);
					break;
				case chat:
					actualStatus = context.getString(R.string.free_for_chat);
					break;
	
				default:
					actualStatus = getLastActivityString(presence.getFrom());
			}			
		} 
		else{
			actualStatus = getLastActivityString(presence.getFrom());
		}			
		return actualStatus;
	}
	
	//*******************************************************************//
	//***********************STATUS USER ACTIVITY************************//
	//*******************************************************************//	
	private String getLastActivityString(Jid jid){		
		// Default text returned whenever the connection is offline or the query fails.
		String convertedLastActivity = context.getString(R.string.offline);
		try {
			// Throwing here skips the network round trip and keeps the offline text.
			PhonelixChatManager.checkIfIsOnline();
			// getIdleTime is in seconds, the unit convertLastActivity expects.
			long laActivity = getLastActivity(jid).getIdleTime();
			convertedLastActivity = convertLastActivity(laActivity);
			
		} catch (XMPPException.XMPPErrorException | SmackException.NotConnectedException | SmackException.NoResponseException | InterruptedException | PhonelixChatOfflineException e) {
									
			//when this exeption happen, user is offline				
									
		}
		
		return convertedLastActivity;
	}
	
	/**
	 * Return last activity from server
	 * @param jid
	 * @return
	 */
	private LastActivity getLastActivity(Jid jid) throws XMPPException.XMPPErrorException, SmackException.NotConnectedException, SmackException.NoResponseException, InterruptedException{
		// Sends a blocking IQ request over the shared connection and waits for the server's reply
		// or a Smack timeout.
		LastActivityManager lastActivityManager = LastActivityManager.getInstanceFor(PhonelixChatManager.getConnection());		
		return lastActivityManager.getLastActivity(jid);
	}
	
	private String convertLastActivity(long seconds){
		// Both divisions are integer divisions on long before rounding, so the results are
		// truncated: 119 s gives min 1, and 3599 s gives hounts 0.
		int min = Math.round(seconds/60);
		int hounts = Math.round(seconds/3600);
		
		String convertedLastActivity = "";
		
		// A value of -1, or under a minute of idle time (0 to 59 s), reads as offline.
		if(seconds == -1 || min < 1)
			return context.getString(R.string.offline);
		
		// Examples: 7200 s gives hounts 2 and "2 h"; 90000 s gives hounts 25 and the offline text;
		// 600 s gives hounts 0 and "10 min".
		if(hounts >= 1 && hounts < 24)
			convertedLastActivity = hounts + " h";
		else if(hounts >= 1)
			return context.getString(R.string.offline);
		else
			convertedLastActivity = min + " min";
		
		// Prefixes the localized active_before text, giving for example active_before followed by
		// " 2 h".
		convertedLastActivity  = context.getString(R.string.active_before) + " " + convertedLastActivity ;		
		
		return convertedLastActivity;
	}
	   
	//*******************************************************************//
    //**************************CASHING STATUS***************************//
    //*******************************************************************//   
    
    /**
     * Set cached status for selected email.
     * @param bareJid email
     * @param status
     */
    private void setCachedStatus(String bareJid, PhonelixChatStatusTypes status){ 
    	Log.v(TAG, "setCachedStatus email: " + bareJid);
    	Log.v(TAG, "setCachedStatus status: " + status);
    	// Locks on the class object, the same monitor the static synchronized resetCache methods
    	// and the map swap use, so this write cannot interleave with them.
    	synchronized (UserStatusChange.class) {
    		cachedStatus.put(bareJid, status);
    	}
    }
    
    private void setCachedStatus(String bareJid, String status){    	
    	synchronized (UserStatusChange.class) {
    		cachedStatusString.put(bareJid, status);
    	}
    }
    
    /**
     * Get chached status.
     * @param bareJid
     * @return
     * @throws UserStatusNotCachedException Status is not cached for selected account
     */
    public PhonelixChatStatus getCachedStatus(String bareJid) throws UserStatusNotCachedException{    	
    	Log.v(TAG, "getCachedStatus for email: " + bareJid);    	
    	PhonelixChatStatusTypes cachedSnowStatus;
    	String cachedSnowUserStatus;
    	synchronized (UserStatusChange.class) {
    		// The expiry check runs under the lock and may start the refresh task; the reads below
    		// still use the current maps because the task works on copies.
    		checkCahceRefreshTime();
    		cachedSnowStatus = cachedStatus.get(bareJid);
    		cachedSnowUserStatus = cachedStatusString.get(bareJid);
    	}
    	// A missing type entry counts as a miss even if a description exists; a present type with
    	// no description returns with a null description.
    	if(cachedSnowStatus == null)
    		throw new UserStatusNotCachedException(bareJid + " is not cached status");
    	
    	return new PhonelixChatStatus(cachedSnowStatus, cachedSnowUserStatus);
    }
    
    /**
     * Static, so every instance and the static resetCache methods share one cache keyed by email;
     * resetCache and the refresh task replace these map objects instead of clearing them.
     */
    private static HashMap<String, PhonelixChatStatusTypes> cachedStatus = new HashMap<String, PhonelixChatStatusTypes>();  
    private static HashMap<String, String> cachedStatusString = new HashMap<String, String>();    
    /**
     * Start of the current cache window in milliseconds; stays 0 until the constructor sets it.
     */
    private static long lastResetCaceTime = 0;
    
	
	
	
	/**
	 * Return actual status from server without cached status.
	 * @param emailLogin email of the account
	 * @return
	 */
    private PhonelixChatStatus getActualStatus(String emailLogin) throws PhonelixRosterNotLoadException, PhonelixChatOfflineException {  

    	// The roster must be loaded before the entry and presence lookups below.
    	PhonelixRoster.checkRosterLoad();
    	// Turns the email into the EntityBareJid used as the key for both roster calls.
    	EntityBareJid jid= getJidEmailForServer(emailLogin);
    	
        final RosterEntry rosterEntry = getRosterEntry(jid);   
        // Used for the log line below; the status itself is derived through the roster entry,
        // which fetches the presence again.
        final Presence actualPresence =  getPressence(jid);
      
         
        Log.d(TAG, "getActualStatus rostery: " + rosterEntry);
        Log.d(TAG, "getActualStatus presence: " + actualPresence.toString());
        
        // Both results go through the entry, so a contact missing from the roster yields
        // NOT_FRIEND together with the unavailable text.
        final PhonelixChatStatusTypes snowStatus = getOnlineStatus(rosterEntry);
        final String userStatus = getUserStatus(rosterEntry);
        
        Log.d(TAG, "-----StatusChange------");
        Log.d(TAG, "email: " + emailLogin);
        Log.d(TAG, snowStatus.toString());
        Log.d(TAG, userStatus);
       
        if(rosterEntry != null){
            Log.d(TAG, "rosterEntry: " + rosterEntry.getType().toString());
            Log.d(TAG, "rosterEntry canSeeHisPresence: " + rosterEntry.canSeeHisPresence());
            Log.d(TAG, "rosterEntry canSeeMyPresence: " + rosterEntry.canSeeMyPresence());
            Log.d(TAG, "rosterEntry isApproved: " + rosterEntry.isApproved());
            Log.d(TAG, "rosterEntry isSubscriptionPending: " + rosterEntry.isSubscriptionPending());
        }
        // Built with the (type, description) constructor so the cache can store both parts.
        return new PhonelixChatStatus(snowStatus, userStatus);
    }
    
    
    
    
  
    /**
     * Check is is time for rest cahce
     */
    private void checkCahceRefreshTime(){
    	// Window length of 30,000 ms.
    	long CahceRefreshTime = 1000 * 30; //ms
    	long maxTime = UserStatusChange.lastResetCaceTime + CahceRefreshTime; //ms
    	
    	// Example: after a reset at 1,000,000 ms, reads up to 1,030,000 use the maps as they are,
    	// and the first read after that moves the window and starts a refresh.
    	if(System.currentTimeMillis() > maxTime){
    		// The window restarts before the refresh begins, so reads during the next 30 s do not
    		// start another one.
    		lastResetCaceTime = System.currentTimeMillis();
    		refreshCache();    		
    	}    	
    }
    /**
     * Non-null while a refresh thread runs and set back to null in onComplete, so this instance
     * starts at most one refresh at a time.
     */
    private UserStatusRefreshTask userStatusRefreshTask;    
    private void refreshCache(){    	
    	if(userStatusRefreshTask == null){
    		Log.i(TAG, "status Refresh start");
    		// The task clones the current maps in its constructor, so it works on copies while
    		// lookups keep using the originals.
    		userStatusRefreshTask = new UserStatusRefreshTask(cachedStatus, cachedStatusString) {				
				@Override
				public PhonelixChatStatus getStatus(String email) {
					try {
						// The user's own email reloads from the connection's last presence; any
						// other key goes through the roster.
						if(PhonelixUser.isUserEmail(context, email))
							return getCurrentStatusTypeWithoutCache();
						else						
							return getActualStatus(email);
					} catch (PhonelixChatOfflineException e) {
						// When offline, or when the roster is not loaded, an offline status is
						// stored for the key instead of dropping the key.
						return UserStatusTask.getOfflineChatStatus(context);
						
					} catch (PhonelixRosterNotLoadException e) {
						return UserStatusTask.getOfflineChatStatus(context);
					}				
				}
				
				@Override
				public void onComplete(
						HashMap<String, PhonelixChatStatusTypes> cachedStatus,
						HashMap<String, String> cachedStatusString) {
					// Swaps both maps under the class lock that readers also take.
					synchronized (UserStatusChange.class) {
						UserStatusChange.cachedStatus = cachedStatus;
						UserStatusChange.cachedStatusString = cachedStatusString;
					}
					// Cleared last, which lets the next read after the window expires start a new
					// refresh.
					userStatusRefreshTask = null;
				}
			};
			// Runs on its own thread, so refreshCache returns immediately.
			userStatusRefreshTask.start();
    	}
    	
    }
	
	
	
	//******************************************************************************************//
    //*****************************************ON EVENTS****************************************//
    //******************************************************************************************//
    //USE METHOD WITCH RUN IN BACKGROUND!
	//******************************************************************************************//
    
    //Id can be: RosterEntry, email or JID
    private <T> void onStatusChange(Collection<T> usersIds){
    	// Each id becomes an email string before listeners are called, with one notification round
    	// per id.
    	for (T id : usersIds) {
    		String email;
    		if(id instanceof RosterEntry){
            	email = ((RosterEntry) id).getUser();
            }
    		else if(id instanceof String){
            	email = (String)id;
            }
    		else if(id instanceof Jid){
            	// Jids are converted with the static getEmailFromServer, the same conversion the
            	// presence path uses.
            	email = getEmailFromServer(((Jid) id));
            }
    		else{
    			// Any other element type aborts the loop with IllegalArgumentException, after the
    			// ids before it have already been notified.
    			throw new IllegalArgumentException("Unkonw type of T. Type was: " + id.toString());
    		}
    		onStatusChange(email);
		}
    }
    
    private void onStatusChangeStartThread(final Jid from, final Presence presence){
    	// One new thread per presence event, so the Smack callback does not wait for the
    	// last-activity query inside getUserStatus.
    	Thread onStatusChangeThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				onStatusChange(from, presence);
			}
		});
    	onStatusChangeThread.start();
    }
    
    private void onStatusChange(Jid from, Presence presence){
    	String emailFromJid = getEmailFromServer(from);
    	
    	PhonelixChatStatusTypes newStatus = getOnlineStatus(presence);
    	// May query the server for last activity when the presence is unavailable, which is why
    	// this runs off the callback thread.
    	String newUserStatus = getUserStatus(presence);
    	// Removing and re-adding inside one lock means a reader sees either the old pair or the
    	// new pair, never a half-replaced entry.
    	synchronized (UserStatusChange.class) {
    		resetCache(emailFromJid);
    		//NEW STATUS
    		setCachedStatus(emailFromJid, newStatus);
    		setCachedStatus(emailFromJid, newUserStatus);
    	}
		
		// Listeners are notified after the cache update, so a listener that calls getCachedStatus
		// sees the new value.
		onStatusChange(emailFromJid);
    }
    
    
    private void onStatusChange(String emailFromJid){    	
        ArrayList<UserStatusChangeListeners> tempListeners;
        synchronized (listeners) {
            // Copying under the lock lets listeners add or remove themselves during notification
            // without concurrent modification.
            tempListeners = new ArrayList<>(listeners);
        }
        Log.v(TAG, "-----------------------------------");
       
        Log.v(TAG, "onStatusChange email: " + emailFromJid);         
        Log.v(TAG, "onStatusChange listenerses count: " + tempListeners.size()); 
        for (UserStatusChangeListeners listener : tempListeners){
        	Log.v(TAG, "onStatusChange sending to listener: " + listener.toString());         
        	// Runs on the calling thread, which for presence events is the per-event thread
        	// started in onStatusChangeStartThread.
        	listener.onStatusChange(emailFromJid);
        }
    }
    
    private void onStatusOffline(){
        // Every cached status is dropped before any listener is told.
        resetCache();                
        ArrayList<UserStatusChangeListeners> tempListeners;
        synchronized (listeners) {
            tempListeners = new ArrayList<UserStatusChangeListeners>(listeners);
        }
    	for (UserStatusChangeListeners listener : tempListeners)
            listener.onStatusOffline();
    }
	
	
	//******************************************************************************************//
    //**************************************CACHING*********************************************//
    //******************************************************************************************// 
                    
    public static synchronized void resetCache(){
    	Log.i(TAG, "resetCache");
        cachedStatus = new HashMap<>();
        cachedStatusString = new HashMap<>();
        // Also calls clearDefaultAvatars on RamCache, so a full reset reaches beyond the status
        // maps.
        RamCache.getInstance().clearDefaultAvatars();
    }
    
    public static synchronized void resetCache(String emailAddress){
    	Log.i(TAG, "resetCache for: " + emailAddress);
    	// Removes one email from both maps; an unknown email changes nothing.
    	cachedStatus.remove(emailAddress);
    	cachedStatusString.remove(emailAddress);
    }
    
    public static void resetCacheWithEmailFromSmack(Jid jid){
    	// Uses the same email conversion as the presence path, so a Jid and its email string map
    	// to the same cache key.
    	resetCache(getEmailFromServer(jid));
    }
	
	
	
	//******************************************************************************************//
	//*****************************************LISTENER*****************************************//
	//******************************************************************************************//
    
	@Override
	public void onStatusChange(OnlineStatus snowOnlineStatus, String reson) {
		// ONLINE notifies listeners for every roster user without touching the cache; each id is
		// converted by its type in onStatusChange(Collection).
		if(snowOnlineStatus == OnlineStatus.ONLINE){
			try {
				onStatusChange(PhonelixRoster.getAllUsers());
			} catch (PhonelixChatOfflineException e) {
				// If the chat is offline when the user list is requested, the notification is
				// skipped and only logged.
				Log.e(TAG, "getAllUsers is not avaible", e);
			}            
        }
        else if(snowOnlineStatus == OnlineStatus.OFLINE){
        	// OFLINE clears the whole cache and calls onStatusOffline on each listener; any other
        	// status value is ignored.
        	onStatusOffline();           
        }		
		
	}
	
	

	//*********************************************************************************************************//
    //**************************************PresenceEventListener**********************************************//
    //*********************************************************************************************************//
        
    @Override
    public void presenceAvailable(FullJid address, Presence presence) {
        //On status change
    	onStatusChangeStartThread(presence.getFrom(), presence);

    }

    /**
     * Unavailable presences take the same path, and getUserStatus then falls back to the
     * last-activity text.
     */
    @Override
    public void presenceUnavailable(FullJid address, Presence presence) {
        //On status change    	
    	onStatusChangeStartThread(presence.getFrom(), presence);
    }

    /**
     * The error, subscribed and unsubscribed callbacks are empty, so those events neither touch
     * the cache nor notify listeners.
     */
    @Override
    public void presenceError(Jid address, Presence errorPresence) {
    }

    @Override
    public void presenceSubscribed(BareJid address, Presence subscribedPresence) {
    }

    @Override
    public void presenceUnsubscribed(BareJid address, Presence unsubscribedPresence) {
    }

   

	
}
