/*
 * Sits between the app and a WpAdapter and turns each adapter call's failure into a plain
 * Exception whose message is a localized string resolved through the Context, after logging the
 * original under TAG. Most methods delegate, catch any exception, log it and rethrow with a fixed
 * resource message. Those that touch accounts, passwords, recording and sign-up instead sort
 * Spring HTTP exceptions by type and status code through getServerResult and the two message
 * helpers. The is-friend style checks swallow errors and answer false. Group chat membership is
 * kept only in the user's SharedPreferences under GROUP_CHAT and never goes through the adapter.
 */
package cz.branelix.android.phonelix.wp;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.os.OperationCanceledException;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.PhonelixAccount;
import cz.branelix.android.phonelix.other.PhonelixRecordInformation;
import cz.branelix.android.phonelix.other.security.PhonelixSecurityProtocol;
import cz.branelix.phonelix.auth.AuthorizationException;
import cz.branelix.phonelix.callhistory.Call;
import cz.branelix.phonelix.friends.FriendRequest;
import cz.branelix.phonelix.friends.Friendship;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

public class WpServices {

    /**
     * Log tag passed to every Log call in this class.
     */
    private static final String TAG = "WpServices";
    /**
     * SharedPreferences key of the string set holding the numbers of joined group chats, shared by
     * onJoinToGroup, onLeavGroup and getJoinedGroup.
     */
    private static final String GROUP_CHAT = "CHAT_GROUPS";

    /**
     * Used both to resolve the messages of rethrown exceptions and to reach the user's
     * SharedPreferences; final, so each constructor sets it exactly once.
     */
    private final Context context;
    /**
     * Not final so that chcekWpAdapter can recreate it when it is null; both constructors assign
     * it.
     */
    private WpAdapter wpAdapter;

    /**
     * Every localized message placed in a rethrown exception is resolved here or in the overload
     * below.
     */
    private String getString(int resid) {
        return context.getString(resid);
    }

    /**
     * The second argument fills the resource's format placeholder, as getIcInformation does with
     * the company number.
     */
    private String getString(int resid, String formatInsert) {
        return context.getString(resid, formatInsert);
    }

    /**
     * Builds the adapter with its no-argument constructor, so creating this object makes no call
     * that can fail here.
     */
    public WpServices(Context context) {
        this.context = context;
        this.wpAdapter = new WpAdapter();
    }

    /**
     * Any ResourceAccessException or HttpServerErrorException from building the adapter becomes
     * server_is_unavailable. A 4xx HttpClientErrorException is mapped by getServerResult, so a 401
     * becomes wrong_password_or_email. Other exceptions from the WpAdapter constructor propagate
     * unchanged.
     */
    public WpServices(Context context, String phoneNumber, String password) throws Exception {
        try {
            // The context is assigned before the adapter is built, so the catch blocks can already
            // resolve strings through getString when the adapter constructor throws.
            this.context = context;
            this.wpAdapter = new WpAdapter(phoneNumber, password);
        } catch (ResourceAccessException | HttpServerErrorException e) {
            Log.e(TAG, "initServicesError");
            e.printStackTrace();
            throw new Exception(getString(R.string.server_is_unavailable));
        } catch (HttpClientErrorException e) {
            Log.e(TAG, "initServicesError", e);
            String exceptionMessage = getServerResult(e);
            throw new Exception(exceptionMessage);
        }
    }

    /**
     * Recreates the adapter only when it is null. Only the sign-up methods getIcInformation,
     * sendRegistrationSMS and registration call this before using the adapter.
     */
    private void chcekWpAdapter() {
        if (wpAdapter == null) {
            this.wpAdapter = new WpAdapter();
        }
    }

    /**
     * Failures from the adapter call and from the PhonelixAccount constructor alike are reported
     * as get_account_error.
     */
    public PhonelixAccount getAccount() throws Exception {
        PhonelixAccount account = null;
        try {
            account = new PhonelixAccount(wpAdapter.getAccount());
        } catch (Exception e) {
            Log.e(TAG, "getAccount error", e);
            throw new Exception(getString(R.string.get_account_error));
        }
        return account;
    }

    public SipAccount getSipAcount(String number) throws Exception {
        SipAccount result = null;
        try {
            result = wpAdapter.getSipAcount(number);
        } catch (Exception e) {
            Log.e(TAG, "getSipAcount", e);
            String eText = getString(R.string.get_sip_numbers_error);
            throw new Exception(eText);
        }
        return result;
    }

    /**
     * Any adapter failure leaves through throwGetPublicIdentityError with
     * get_public_numbers_error. A null from the adapter is returned as is and is handled by
     * getClipNumber.
     */
    private PublicIdentity getPublicIdentity(String number) throws Exception {
        PublicIdentity result = null;
        try {
            result = wpAdapter.getPublicIdentity(number);
        } catch (Exception e) {
            Log.e(TAG, "getPublicIdentity ERROR ", e);
            throwGetPublicIdentityError();
        }
        return result;
    }

    /**
     * Picks the caller-ID number for a line from its public identity and its CLIP and CLIR flags.
     * Example: CLIP on, clip number set, so the clip number is returned. CLIP off, so the public
     * number is returned. CLIP on, clip number null and public number empty, so the condition
     * holds and null is returned.
     */
    public String getClipNumber(String tel) throws Exception {
        PublicIdentity publicIdentity = getPublicIdentity(tel);
        // A missing identity is reported as an unchecked NullPointerException, not as a localized
        // Exception.
        if (publicIdentity == null) {
            throw new NullPointerException("PublicIdentity is null");
        }

        // At least one of the two numbers must be present. With clip null, the public number is
        // known to be non-null below.
        if (publicIdentity.getClipNumber() == null && publicIdentity.getPublicNumber() == null) {
            throw new NullPointerException("No public identity set");
        }

        // These call the adapter directly rather than the wrappers below, so their failures reach
        // the caller untranslated.
        boolean isClip = wpAdapter.isClipActive(tel);
        boolean isClir = wpAdapter.isClirActive(tel);

        String result = null;
        // True when CLIP is on and either a clip number exists or the public number is missing or
        // empty.
        if (isClip && (publicIdentity.getClipNumber() != null || publicIdentity.getPublicNumber() == null
                || publicIdentity.getPublicNumber().length() <= 0)) {

            // With both CLIP and CLIR on and an empty clip number, the empty string is returned at
            // once.
            if (isClir && "".equals(publicIdentity.getClipNumber())) {
                return "";
            }
            result = publicIdentity.getClipNumber();
        } else {
            // Reached when CLIP is off, or when the clip number is null and the public number is
            // non-empty.
            result = publicIdentity.getPublicNumber();
        }
        return result;
    }

    /**
     * Always throws, so getPublicIdentity returns only on success.
     */
    private void throwGetPublicIdentityError() throws Exception {
        String exceptionText = getString(R.string.get_public_numbers_error);
        throw new Exception(exceptionText);
    }

    /**
     * Every adapter failure becomes data_are_unavailable; a null result passes through.
     */
    public List<String> getSipPhoneNumbers() throws Exception {
        List<String> result = null;
        try {
            result = wpAdapter.getSipNumbers();
        } catch (Exception e) {
            Log.e(TAG, "getSipPhoneNumbers ERROR ", e);
            throw new Exception(getString(R.string.data_are_unavailable));
        }
        return result;
    }

    public List<String> getClipNumbers() throws Exception {
        List<String> result = null;
        try {
            result = wpAdapter.getClipNumbers();
        } catch (Exception e) {
            Log.e(TAG, "getClipNumbers ERROR ", e);
            throw new Exception(getString(R.string.data_are_unavailable));
        }
        return result;
    }

    /**
     * Unlike the direct adapter calls in getClipNumber, a failure here becomes unknown_error.
     */
    public boolean isClirActive(String number) throws Exception {
        boolean result = false;
        try {
            result = wpAdapter.isClirActive(number);
        } catch (Exception e) {
            Log.e(TAG, "isClirActive ERROR ", e);
            throw new Exception(getString(R.string.unknown_error));
        }
        return result;
    }

    public boolean isClipActive(String number) throws Exception {
        boolean result = false;
        try {
            result = wpAdapter.isClipActive(number);
        } catch (Exception e) {
            Log.e(TAG, "isClipActive ERROR ", e);
            throw new Exception(getString(R.string.unknown_error));
        }
        return result;
    }

    public void setClipNumber(String sipNumber, String publicNumber) throws Exception {
        // The public number is written to the info log before the change is attempted.
        Log.i(TAG, "setClipNumber... public number: " + publicNumber);

        try {
            wpAdapter.setClipNumber(sipNumber, publicNumber);
        } catch (Exception e) {
            Log.e(TAG, "setClipNumber ERROR ", e);
            throw new Exception(getString(R.string.unknown_error));
        }
    }

    /**
     * An HTTP 500 from the server is read as a wrong old password. Other 5xx errors and network
     * failures become server_is_unavailable, and 4xx errors are mapped by getServerResult.
     * Unchecked exceptions of other types propagate untranslated.
     */
    public void changePassword(String oldPassword, String newPassword) throws Exception {
        try {
            wpAdapter.changePassword(oldPassword, newPassword);
        } catch (HttpServerErrorException e) {
            Log.e(TAG, "changePassword", e);
            String msg;
            if (e.getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR) {
                msg = getString(R.string.old_password_is_incorrect);
            } else {
                msg = onResourceAccessExceptionOrServerError();
            }
            throw new Exception(msg);
        } catch (ResourceAccessException e) {
            Log.e(TAG, "changePassword", e);
            String msg = onResourceAccessExceptionOrServerError();
            throw new Exception(msg);
        } catch (HttpClientErrorException e) {
            Log.e(TAG, "changePassword", e);
            String msg = getServerResult(e);
            throw new Exception(msg);
        }
    }

    public void resetPassword(String number) throws Exception {
        try {
            // Any failure, whatever its cause, is reported as password_has_not_been_changed.
            wpAdapter.resetPassword(number);
        } catch (Exception e) {
            Log.e(TAG, "ressetPassword er", e);
            throw new Exception(getString(R.string.password_has_not_been_changed));
        }
    }

    /***
     *
     * @return SecurityProtocol or null
     * @see SecurityProtocol
     */
    public SecurityProtocol getSipSecurity(String number) throws Exception {
        SecurityProtocol result = null;
        try {
            result = wpAdapter.getSipSecurity(number);
        } catch (Exception e) {
            // The number goes only into the log; the thrown message is generic.
            String message = "getSipSecurity error for number: " + number;
            Log.e(TAG, message, e);
            throw new Exception(getString(R.string.data_are_unavailable));
        }
        return result;
    }

    public String getSipSecurityString(String number) throws Exception {
        // Failures from getSipSecurity arrive already localized; a null protocol is passed on to
        // PhonelixSecurityProtocol.getSecurityName.
        SecurityProtocol securityProtocol = getSipSecurity(number);
        return PhonelixSecurityProtocol.getSecurityName(context, securityProtocol);
    }

    public List<SecurityProtocol> getAvailableSipSecurity(String number) throws Exception {
        List<SecurityProtocol> result = null;
        try {
            result = wpAdapter.getAvailableSipSecurity(number);
        } catch (Exception e) {
            Log.e(TAG, "getAvailableSipSecurity error", e);
            throw new Exception(getString(R.string.data_are_unavailable));
        }
        return result;
    }

    public void setSipSecurity(String number, SecurityProtocol type) throws Exception {
        try {
            wpAdapter.setSipSecurity(number, type);
        } catch (Exception e) {
            // The cause is not passed to the log here, so only the message is recorded.
            Log.e(TAG, "setSipSecurity error");
            throw new Exception(context.getString(R.string.unknown_error));
        }

    }

    public List<? extends User> getCompanyContact() throws Exception {
        List<? extends User> result = null;
        try {
            result = wpAdapter.getCompanyContact();
        } catch (Exception e) {
            Log.e(TAG, "getContactType er", e);
            throw new Exception(getString(R.string.data_are_unavailable));
        }
        return result;
    }

    /**
     * Failures are logged at verbose level only, unlike most methods here, and become
     * unknown_error.
     */
    public User findUser(String number) throws Exception {
        User result = null;
        try {
            result = wpAdapter.findUser(number);
        } catch (Exception e) {
            Log.v(TAG, "findUser for number: " + number + " error", e);
            throw new Exception(getString(R.string.unknown_error));
        }
        return result;
    }

    /**
     * Declares no checked exception, yet it throws the checked Exception through sneakyThrow, so
     * callers compile without a try block but can still receive it at runtime.
     */
    public List<User> findUsers(String name, String lname, String email) {
        try {
            return wpAdapter.findUsers(name, lname, email);
        } catch (Exception e) {
            Log.v(TAG, "findUser for number: " + lname + " error", e);
            // sneakyThrow never returns. The throw keyword only satisfies the compiler's need for
            // the method to end in a return or throw.
            throw sneakyThrow(new Exception(getString(R.string.unknown_error)));
        }
    }

    public List<? extends Friendship> getFriends() throws Exception {
        List<? extends Friendship> result = null;
        try {
            result = wpAdapter.getFriends();
        } catch (Exception e) {
            Log.e(TAG, "getFriends er", e);
            throw new Exception(getString(R.string.data_are_unavailable));
        }
        return result;
    }

    public List<? extends FriendRequest> getReceivedFriendRequests() throws Exception {
        List<? extends FriendRequest> result = null;
        try {
            result = wpAdapter.getReceivedFriendRequests();
        } catch (Exception e) {
            Log.e(TAG, "getReceivedFriendRequests er", e);
            throw new Exception(getString(R.string.data_are_unavailable));
        }
        return result;
    }

    public void acceptFriendRequest(String number) throws Exception {
        try {
            wpAdapter.acceptFriendRequest(number);
        } catch (Exception e) {
            Log.e(TAG, "acceptFriendRequest for:" + number + "  error", e);
            throw new Exception(getString(R.string.unknown_error));
        }
    }

    public void declineFriendRequest(String number) throws Exception {
        try {
            wpAdapter.declineFriendRequest(number);
        } catch (Exception e) {
            Log.e(TAG, "declineFriendRequest for:" + number + "  error", e);
            throw new Exception(getString(R.string.unknown_error));
        }

    }

    /**
     * Scans the received requests for an originator equal to the argument. Any failure ends in
     * false, so an unreachable server looks the same as "not requested", and so does a null
     * originator, which throws inside the loop.
     */
    public boolean isUserInFriendRequests(String sipAcount) {
        boolean result = false;
        try {
            List<? extends FriendRequest> receivedFriendRequests = getReceivedFriendRequests();
            for (FriendRequest friendRequest : receivedFriendRequests) {
                if (friendRequest.getOriginator().equals(sipAcount)) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Same scheme as isUserInFriendRequests, but compares each friendship's getUser() with the
     * argument and returns false on any error.
     */
    public boolean isUserFriend(String sipAccount) {
        boolean result = false;
        try {
            List<? extends Friendship> friendship = getFriends();

            for (Friendship friend : friendship) {
                if (friend.getUser().equals(sipAccount)) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Matches the argument against each contact's getEmail(). Any failure, including a null email,
     * yields false.
     */
    public boolean isCompanyContact(String sipAccount) {
        boolean contact = false;
        try {
            List<? extends User> companyContact = getCompanyContact();

            for (User user : companyContact) {
                if (user.getEmail().equals(sipAccount)) {
                    contact = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return contact;
    }

    public List<? extends FriendRequest> getSentFriendRequests() throws Exception {
        List<? extends FriendRequest> result = null;
        try {
            result = wpAdapter.getSentFriendRequests();
        } catch (Exception e) {
            Log.e(TAG, "getSentFriendRequests er", e);
            throw new Exception(getString(R.string.data_are_unavailable));
        }
        return result;
    }

    public void sendFriendRequest(String number) throws Exception {
        try {
            wpAdapter.sendFriendRequest(number);
        } catch (Exception e) {
            Log.e(TAG, "sendSubscriptionRequest for:" + number + "  error", e);
            throw new Exception(getString(R.string.unknown_error));
        }
    }

    /**
     * An IllegalArgumentException from the adapter is taken to mean the request was not found. It
     * is logged at info level and swallowed, so the call completes normally.
     */
    public void takeBackFriendRequest(String number) throws Exception {
        try {
            wpAdapter.takeBackFriendRequest(number);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "takeBackFriendRequest frined not found: " + number);
        } catch (Exception e) {
            Log.e(TAG, "takeBackFriendRequest for:" + number + "  error", e);
            throw new Exception(getString(R.string.unknown_error));
        }
    }

    public void removeFriend(String tel) throws Exception {
        try {
            wpAdapter.removeFriend(tel);
        } catch (Exception e) {
            Log.e(TAG, "removeFriend ex", e);
            throw new Exception(getString(R.string.unknown_error));
        }
    }

    public List<? extends Call> getCallHistory(long from, long to) throws Exception {
        List<? extends Call> result = null;
        try {
            // Epoch-millisecond bounds are turned into Date objects. Collections.reverse reorders
            // the returned list in place, so it must be mutable. An immutable or null list makes
            // reverse throw, and that surfaces as data_are_unavailable.
            result = wpAdapter.getCallHistory(new Date(from), new Date(to));
            Collections.reverse(result);
        } catch (Exception e) {
            Log.e(TAG, "getCallHistory er", e);
            throw new Exception(getString(R.string.data_are_unavailable));
        }
        return result;
    }

    /**
     * Never throws. Recording is reported active only for mode ALL_BUT_EXCEPTIONS. On any failure
     * the enabled flag is set to null to mean unknown, while values computed before the failure
     * remain. Example: if getRecordStorageInfo fails after the mode came back ALL_BUT_EXCEPTIONS,
     * the result holds active true, enabled null and storage null.
     */
    public PhonelixRecordInformation getRecordingData(String number) {
        Boolean isRecordingEnable = null;
        boolean isRecordingActive = false;
        RecordStorageInfo recordStorageInfo = null;
        try {
            isRecordingEnable = wpAdapter.isRecordingEnabled();
            RecordingMode recordingMode = wpAdapter.isRecordingActive(number);
            if (recordingMode == RecordingMode.ALL_BUT_EXCEPTIONS) {
                isRecordingActive = true;
            }
            recordStorageInfo = wpAdapter.getRecordStorageInfo();
        } catch (Exception e) {
            Log.e(TAG, "getRecordingDataError", e);
            isRecordingEnable = null;
        }

        PhonelixRecordInformation phonelixRecordInformation = new PhonelixRecordInformation();
        phonelixRecordInformation.setRecordingActive(isRecordingActive);
        phonelixRecordInformation.setRecordingEnable(isRecordingEnable);
        phonelixRecordInformation.setRecordStorageInfo(recordStorageInfo);

        return phonelixRecordInformation;
    }


    /**
     * AuthorizationException becomes the permission-denied message, network and 5xx failures
     * become server_is_unavailable, and 4xx errors go through getServerResult. Other unchecked
     * exceptions propagate unchanged.
     */
    public void activateRecording(String number) throws Exception {
        try {
            wpAdapter.activateRecording(number);
        } catch (AuthorizationException e) {
            Log.e(TAG, "activeteRecording error", e);
            throw new Exception(onAuthoriyactionException());

        } catch (ResourceAccessException | HttpServerErrorException e) {
            Log.e(TAG, "activeteRecording error", e);
            throw new Exception(onResourceAccessExceptionOrServerError());
        } catch (HttpClientErrorException e) {
            Log.e(TAG, "activeteRecording", e);
            String exceptionMessage = getServerResult(e);
            throw new Exception(exceptionMessage);
        }
    }

    /**
     * Uses the same exception mapping as activateRecording.
     */
    public void deactivateRecording(String number) throws Exception {
        try {
            wpAdapter.deactivateRecording(number);
        } catch (AuthorizationException e) {
            Log.e(TAG, "deactivateRecording error", e);
            throw new Exception(onAuthoriyactionException());
        } catch (ResourceAccessException | HttpServerErrorException e) {
            Log.e(TAG, "deactivateRecording error", e);
            throw new Exception(onResourceAccessExceptionOrServerError());
        } catch (HttpClientErrorException e) {
            Log.e(TAG, "deactivateRecording", e);
            String exceptionMessage = getServerResult(e);
            throw new Exception(exceptionMessage);

        }
    }

    /**
     * An AuthorizationException is rethrown as the original object, so callers can tell it apart
     * by type. Every other failure becomes data_are_unavailable.
     */
    public BigDecimal getKredit() throws Exception {
        BigDecimal kredit = null;
        try {
            kredit = wpAdapter.getKredit();
        } catch (AuthorizationException e) {
            Log.e(TAG, "getKredit error", e);
            onAuthoriyactionException();
            throw e;
        } catch (Exception e) {
            Log.e(TAG, "getKredit error", e);
            throw new Exception(getString(R.string.data_are_unavailable));
        }
        return kredit;
    }

    public void sendSMS(String to, String smsText, String from) throws Exception {
        try {
            wpAdapter.sendSMS(to, smsText, from);
        } catch (Exception e) {
            Log.e(TAG, "sms not send", e);
            throw new Exception(getString(R.string.sms_not_send));
        }
    }

    /**
     * Adding a number already in the set changes nothing, but the set is still written. apply()
     * stores it asynchronously, so the method returns before the write reaches disk.
     */
    public void onJoinToGroup(String number) {
        SharedPreferences sharedPreferences = PhonelixAcountService.getUserSharePreference(context);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Copy, the set returned by getStringSet must not be modified
        Set<String> integers = new HashSet<String>(sharedPreferences.getStringSet(GROUP_CHAT, new HashSet<String>()));
        integers.add(number);

        editor.putStringSet(GROUP_CHAT, integers);
        editor.apply();
    }

    /**
     * Removing a number that is not present leaves the set unchanged, and the copy is still
     * written back.
     */
    public void onLeavGroup(String number) {
        SharedPreferences sharedPreferences = PhonelixAcountService.getUserSharePreference(context);

        // Copy, the set returned by getStringSet must not be modified
        Set<String> integers = new HashSet<String>(sharedPreferences.getStringSet(GROUP_CHAT, new HashSet<String>()));
        integers.remove(number);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(GROUP_CHAT, integers);
        editor.apply();

    }

    /**
     * Returns the SharedPreferences set itself, not a copy, so callers must not modify it. If the
     * key was never written, a new empty set is returned.
     */
    public Set<String> getJoinedGroup() {
        SharedPreferences sharedPreferences = PhonelixAcountService.getUserSharePreference(context);
        return sharedPreferences.getStringSet(GROUP_CHAT, new HashSet<String>());
    }

    /**
     * Unlike the general rule, a company that is not found gets its own message, with the
     * looked-up number inserted into company_not_found.
     */
    public AresCompany getIcInformation(String ic) throws Exception {
        chcekWpAdapter();
        AresCompany icInformation = null;
        try {
            icInformation = wpAdapter.getIcInformation(ic);
        } catch (CompanyNotFoundException e) {
            Log.e(TAG, "getIcInformation error ", e);
            String errorMsg = getString(R.string.company_not_found, ic);
            throw new Exception(errorMsg);
        } catch (ResourceAccessException | HttpServerErrorException e) {
            Log.e(TAG, "getIcInformation error", e);
            onResourceAccessExceptionOrServerError();
            String msg = onResourceAccessExceptionOrServerError();
            throw
                    new Exception(msg);
        } catch (HttpClientErrorException e) {
            Log.e(TAG, "getIcInformation", e);
            String exceptionMessage = getServerResult(e);
            throw new Exception(exceptionMessage);
        }
        return icInformation;
    }

    /**
     * A 409 conflict becomes the prefix plus number_is_used, and any other 4xx becomes the prefix
     * plus the getServerResult text. Exceptions thrown inside the first catch block are not caught
     * again by the second, because catch clauses of one try do not cover each other.
     */
    public void sendRegistrationSMS(String number) throws Exception {
        chcekWpAdapter();
        try {
            wpAdapter.sendRegistrationSMS(number);
        } catch (HttpClientErrorException e) {
            Log.e(TAG, "sendRegistrationSMS error", e);
            HttpStatus statusCode = e.getStatusCode();
            String prefix = getString(R.string.registration_sms_not_send);
            if (statusCode == HttpStatus.CONFLICT) {
                throw new Exception(prefix + getString(R.string.number_is_used));
            } else {
                throw new Exception(prefix + getServerResult(e));
            }
        } catch (Exception e) {
            Log.e(TAG, "sendRegistrationSMS error", e);
            throw new Exception(getString(R.string.registration_sms_not_send) + getString(R.string.unknown_error));
        }

    }

    /**
     * Returns the success message. A 409 is thrown as the unchecked OperationCanceledException
     * carrying email_is_used, so callers can tell a used email apart by type. Like the other
     * throws from the first catch block, it is not re-caught by the catch (Exception) below.
     */
    public String registration(SignUpForm signUpForm) throws Exception {
        chcekWpAdapter();
        try {
            wpAdapter.registration(signUpForm);
            return getString(R.string.registration_sucesfull);
        } catch (HttpClientErrorException e) {
            Log.e(TAG, "registration error", e);
            HttpStatus statusCode = e.getStatusCode();
            String prefix = getString(R.string.registration_fail_with_reason);
            if (statusCode == HttpStatus.CONFLICT) {
                throw new OperationCanceledException(getString(R.string.email_is_used));
            } else {
                throw new Exception(prefix + getServerResult(e));
            }
        } catch (Exception e) {
            Log.e(TAG, "registration error ", e);
            throw new Exception(getString(R.string.registration_fail));
        }
    }

    /**
     * Shared message for network failures and 5xx responses.
     */
    private String onResourceAccessExceptionOrServerError() {
        return getString(R.string.server_is_unavailable);
    }

    /**
     * Shared message for AuthorizationException.
     */
    private String onAuthoriyactionException() {
        return getString(R.string.permision_denited_for_change_these_field);
    }

    /**
     * Maps a 4xx exception's status to a message. 401 gives wrong_password_or_email, 500 and 404
     * give server_is_unavailable, 408 gives connetion_timeout, 504 gives server_is_overload, and
     * anything else, such as 403, gives unknown_error.
     */
    private String getServerResult(HttpClientErrorException e) {
        String exceptionMessage;
        HttpStatus statusCode = e.getStatusCode();
        if (statusCode == HttpStatus.UNAUTHORIZED) {
            exceptionMessage = getString(R.string.wrong_password_or_email);
        } else if (statusCode == HttpStatus.INTERNAL_SERVER_ERROR) {
            exceptionMessage = getString(R.string.server_is_unavailable);
        } else if (statusCode == HttpStatus.REQUEST_TIMEOUT) {
            exceptionMessage = getString(R.string.connetion_timeout);
        } else if (statusCode == HttpStatus.GATEWAY_TIMEOUT) {
            exceptionMessage = getString(R.string.server_is_overload);
        } else if (statusCode == HttpStatus.NOT_FOUND) {
            exceptionMessage = getString(R.string.server_is_unavailable);
        } else {
            exceptionMessage = getString(R.string.unknown_error);
        }
        return exceptionMessage;
    }

    /**
     * Any failure becomes can_get_position_enable_information; there is no default false.
     */
    public boolean isLocationTracked() throws Exception {
        boolean isGpsEnable = false;
        try {
            isGpsEnable = wpAdapter.isLocationTracked();
        } catch (Exception e) {
            Log.e(TAG, "isPositionEnable error", e);
            throw new Exception(getString(R.string.can_get_position_enable_information));
        }
        return isGpsEnable;
    }

    /**
     * Forwards the flag to the adapter's setLocationTracked; any failure becomes operation_failed.
     */
    public void setPositionSendEnable(boolean enable) throws Exception {
        try {
            wpAdapter.setLocationTracked(enable);
        } catch (Exception e) {
            Log.e(TAG, "setPositionSendEnable error", e);
            throw new Exception(getString(R.string.operation_failed));
        }
    }

    /**
     * Failures here become unavailable_at_the_moment instead of the message used by
     * isLocationTracked.
     */
    public boolean isLocationShared() throws Exception {
        boolean result = false;
        try {
            result = wpAdapter.isLocationShared();
        } catch (Exception e) {
            Log.e(TAG, "isPositionEnable error", e);
            throw new Exception(getString(R.string.unavailable_at_the_moment));
        }
        return result;
    }

    public void setLocationShared(boolean enable) throws Exception {
        try {
            wpAdapter.setLocationShared(enable);
        } catch (Exception e) {
            Log.e(TAG, "setPositionSendEnable error", e);
            throw new Exception(getString(R.string.operation_failed));
        }
    }

    /**
     * The whole batch of locations goes to the adapter in one call; any failure becomes
     * cannot_add_position.
     */
    public void updateLocation(String locationProvider, List<UserLocation> userLocation) throws Exception {
        try {
            wpAdapter.updateLocation(locationProvider, userLocation);
        } catch (Exception e) {
            Log.e(TAG, "updateLocation error", e);
            throw new Exception(getString(R.string.cannot_add_position));
        }
    }

    /**
     * The Date bounds are passed through unchanged; a null result is returned as is.
     */
    public List<? extends UserLocation> findLocationHistory(Date from, Date to) throws Exception {
        List<? extends UserLocation> result = null;
        try {
            result = wpAdapter.findLocationHistory(from, to);

        } catch (Exception e) {
            Log.e(TAG, "findLocationHistory error", e);
            throw new Exception(getString(R.string.operation_failed));
        }
        return result;
    }

    /**
     * Any failure becomes cann_get_last_positions.
     */
    public List<? extends UserLocation> getSharedLocations() throws Exception {
        List<? extends UserLocation> result = null;
        try {
            result = wpAdapter.getSharedLocations();
        } catch (Exception e) {
            Log.e(TAG, "getSharedLocations error", e);
            throw new Exception(getString(R.string.cann_get_last_positions));
        }

        return result;
    }

    /**
     * The start of the attempt is logged at info level; any failure becomes operation_failed.
     */
    public void feedback(String userName, String userEmail, String text) throws Exception {
        Log.i(TAG, "feedback send start");
        try {
            wpAdapter.feedback(userName, userEmail, text);
        } catch (Exception e) {
            Log.e(TAG, "feedback error", e);
            throw new Exception(getString(R.string.operation_failed));
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime and the original throwable is
        // thrown unchanged. The declared RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
