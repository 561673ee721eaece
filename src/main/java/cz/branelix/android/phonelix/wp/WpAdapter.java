package cz.branelix.android.phonelix.wp;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixBuildConfig;
import cz.branelix.phonelix.account.Account;
import cz.branelix.phonelix.auth.AuthorizationException;
import cz.branelix.phonelix.auth.OAuthToken;
import cz.branelix.phonelix.callhistory.Call;
import cz.branelix.phonelix.friends.FriendRequest;
import cz.branelix.phonelix.friends.Friendship;
import cz.branelix.phonelix.impl.rest.OAuthRestTemplate;
import cz.branelix.phonelix.impl.rest.RestAccountService;
import cz.branelix.phonelix.impl.rest.RestAuthService;
import cz.branelix.phonelix.impl.rest.RestCallHistoryService;
import cz.branelix.phonelix.impl.rest.RestCompanyService;
import cz.branelix.phonelix.impl.rest.RestFriendsService;
import cz.branelix.phonelix.impl.rest.RestLocationService;
import cz.branelix.phonelix.impl.rest.RestLoggingService;
import cz.branelix.phonelix.impl.rest.RestMessagingService;
import cz.branelix.phonelix.impl.rest.RestRecordingService;
import cz.branelix.phonelix.impl.rest.RestSignUpService;
import cz.branelix.phonelix.impl.rest.RestSipService;
import cz.branelix.phonelix.impl.rest.RestUserListService;
import cz.branelix.phonelix.location.UserLocation;
import cz.branelix.phonelix.recording.RecordStorageInfo;
import cz.branelix.phonelix.recording.RecordingMode;
import cz.branelix.phonelix.signup.AresCompany;
import cz.branelix.phonelix.signup.CompanyNotFoundException;
import cz.branelix.phonelix.signup.SignUpForm;
import cz.branelix.phonelix.sip.PublicIdentity;
import cz.branelix.phonelix.sip.SecurityProtocol;
import cz.branelix.phonelix.sip.SipAccount;
import cz.branelix.phonelix.userlist.User;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Hands each WpServices call on to the matching REST service with the signed-in user's OAuth token, which is kept
 * statically: the adapter built with credentials signs in and keeps the token, adapters built without use it.
 */
public class WpAdapter {

    private static OAuthToken token;

    private final OAuthRestTemplate template;
    private final RestAccountService accountService;
    private final RestCallHistoryService callHistoryService;
    private final RestCompanyService companyService;
    private final RestFriendsService friendsService;
    private final RestLocationService locationService;
    private final RestLoggingService loggingService;
    private final RestMessagingService messagingService;
    private final RestRecordingService recordingService;
    private final RestSignUpService signUpService;
    private final RestSipService sipService;
    private final RestUserListService userListService;

    public WpAdapter() {
        // Log.context is the application (set first thing in PhonelixAplication.onCreate).
        template = new OAuthRestTemplate(PhonelixBuildConfig.PHONELIX_API,
                Log.context.getString(R.string.oauth_client_id), Log.context.getString(R.string.oauth_client_secret));
        accountService = new RestAccountService(template);
        callHistoryService = new RestCallHistoryService(template);
        companyService = new RestCompanyService(template);
        friendsService = new RestFriendsService(template);
        locationService = new RestLocationService(template);
        loggingService = new RestLoggingService(template);
        messagingService = new RestMessagingService(template);
        recordingService = new RestRecordingService(template);
        signUpService = new RestSignUpService(template);
        sipService = new RestSipService(template);
        userListService = new RestUserListService(template);
    }

    /**
     * Signs in with the e-mail and password; the token is kept for every later adapter.
     */
    public WpAdapter(String email, String password) {
        this();
        token = new RestAuthService(template).authenticate(email, password);
    }

    public static OAuthToken getToken() {
        return token;
    }

    public static void nullToken() {
        token = null;
    }

    public Account getAccount() {
        return accountService.getAccount(token);
    }

    public void changePassword(String oldPassword, String newPassword) {
        accountService.changePassword(token, oldPassword, newPassword);
    }

    public void resetPassword(String email) {
        accountService.resetPassword(email);
    }

    public SipAccount getSipAcount(String number) {
        return sipService.getSipAccount(token, number);
    }

    public PublicIdentity getPublicIdentity(String number) {
        return sipService.getPublicIdentity(token, number);
    }

    public boolean isClipActive(String number) {
        return sipService.isClipActive(token, number);
    }

    public boolean isClirActive(String number) {
        return sipService.isClirActive(token, number);
    }

    public List<String> getSipNumbers() {
        return sipService.getInternalNumbers(token);
    }

    public List<String> getClipNumbers() {
        return sipService.getPstnNumbers(token);
    }

    public void setClipNumber(String sipNumber, String publicNumber) {
        sipService.setClipNumber(token, sipNumber, publicNumber);
    }

    public SecurityProtocol getSipSecurity(String number) {
        return sipService.getSipSecurity(token, number);
    }

    public List<SecurityProtocol> getAvailableSipSecurity(String number) {
        return sipService.getAvailableSipSecurity(token, number);
    }

    public void setSipSecurity(String number, SecurityProtocol type) {
        sipService.setSipSecurity(token, number, type);
    }

    public List<? extends User> getCompanyContact() {
        return userListService.getUsers(token);
    }

    public User findUser(String number) {
        return userListService.findUser(token, number);
    }

    @SuppressWarnings("unchecked")
    public List<User> findUsers(String email, String partialPhoneNumber, String partialName) {
        return (List<User>) userListService.findUsers(token, email, partialPhoneNumber, partialName);
    }

    public List<? extends Friendship> getFriends() {
        return friendsService.getFriends(token);
    }

    public List<? extends FriendRequest> getReceivedFriendRequests() {
        return friendsService.getReceivedFriendRequests(token);
    }

    public List<? extends FriendRequest> getSentFriendRequests() {
        return friendsService.getSentFriendRequests(token);
    }

    public void acceptFriendRequest(String originator) {
        friendsService.acceptFriendRequest(token, originator);
    }

    public void declineFriendRequest(String originator) {
        friendsService.declineFriendRequest(token, originator);
    }

    public void sendFriendRequest(String friend) {
        friendsService.sendFriendRequest(token, friend);
    }

    public void takeBackFriendRequest(String friend) {
        friendsService.takeBackFriendRequest(token, friend);
    }

    public void removeFriend(String friend) {
        friendsService.removeFriend(token, friend);
    }

    public List<? extends Call> getCallHistory(Date from, Date to) {
        return callHistoryService.getCallHistory(token, from, to);
    }

    public Boolean isRecordingEnabled() {
        return recordingService.isRecordingEnabled(token);
    }

    public RecordingMode isRecordingActive(String number) {
        return recordingService.getRecordingMode(token, number);
    }

    public RecordStorageInfo getRecordStorageInfo() {
        return recordingService.getRecordStorageInfo(token);
    }

    public void activateRecording(String number) throws AuthorizationException {
        setRecordingMode(number, RecordingMode.ALL_BUT_EXCEPTIONS);
    }

    public void deactivateRecording(String number) throws AuthorizationException {
        setRecordingMode(number, RecordingMode.NONE_BUT_EXCEPTIONS);
    }

    private void setRecordingMode(String number, RecordingMode mode) throws AuthorizationException {
        try {
            recordingService.setRecordingMode(token, number, mode);
        } catch (HttpClientErrorException e) {
            throw forbidden(e);
        }
    }

    public BigDecimal getKredit() throws AuthorizationException {
        try {
            return companyService.getAvailableCredit(token);
        } catch (HttpClientErrorException e) {
            throw forbidden(e);
        }
    }

    /**
     * A 403 becomes an AuthorizationException, any other client error is rethrown.
     */
    private static AuthorizationException forbidden(HttpClientErrorException e) {
        if (e.getStatusCode() != HttpStatus.FORBIDDEN) {
            throw e;
        }
        return new AuthorizationException(e);
    }

    public void sendSMS(String senderNumber, String recipientNumber, String text) {
        messagingService.sendSms(token, senderNumber, recipientNumber, text);
    }

    public AresCompany getIcInformation(String ico) throws CompanyNotFoundException {
        return signUpService.getAresCompany(ico);
    }

    public void sendRegistrationSMS(String phoneNumber) {
        signUpService.sendValidationCode(phoneNumber);
    }

    public void registration(SignUpForm signUpForm) {
        signUpService.signUp(signUpForm);
    }

    public boolean isLocationTracked() {
        return locationService.isLocationTracked(token);
    }

    public void setLocationTracked(boolean tracked) {
        locationService.setLocationTracked(token, tracked);
    }

    public boolean isLocationShared() {
        return locationService.isLocationShared(token);
    }

    public void setLocationShared(boolean shared) {
        locationService.setLocationShared(token, shared);
    }

    public void updateLocation(String deviceId, List<UserLocation> locations) {
        locationService.saveLocations(token, deviceId, locations);
    }

    public List<? extends UserLocation> findLocationHistory(Date from, Date to) {
        return locationService.findLocationHistory(token, from, to);
    }

    public List<? extends UserLocation> getSharedLocations() {
        return locationService.getSharedLocations(token);
    }

    public void feedback(String deviceId, String log, String userMessage) {
        loggingService.feedback(token, deviceId, log, userMessage);
    }
}
