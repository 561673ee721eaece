/*
 * Declares call recording control for a token: an enabled check, a per-msisdn recording mode to
 * read and set, fetching one record by id, and record storage usage.
 */
package cz.branelix.phonelix;

import cz.branelix.phonelix.auth.OAuthToken;
import cz.branelix.phonelix.recording.RecordStorageInfo;
import cz.branelix.phonelix.recording.RecordingMode;

public interface RecordingService {

    boolean isRecordingEnabled(OAuthToken token);

    RecordingMode getRecordingMode(OAuthToken token, String msisdn);

    void setRecordingMode(OAuthToken token, String msisdn, RecordingMode mode);

    /**
     * @param id record ECR id
     * @return WAVE record file content
     */
    byte[] getRecord(OAuthToken token, long id);

    RecordStorageInfo getRecordStorageInfo(OAuthToken token);
}
