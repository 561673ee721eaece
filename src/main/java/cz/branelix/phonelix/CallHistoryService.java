/*
 * Declares one query returning Call records for a token within a from-to date range.
 */
package cz.branelix.phonelix;

import cz.branelix.phonelix.auth.OAuthToken;
import cz.branelix.phonelix.callhistory.Call;

import java.util.Date;
import java.util.List;

public interface CallHistoryService {

    List<? extends Call> getCallHistory(OAuthToken token, Date from, Date to);


}
