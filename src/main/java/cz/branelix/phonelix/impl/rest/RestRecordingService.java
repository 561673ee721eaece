/*
 * Reads and changes recording settings under /recording, using the user's token. It covers whether
 * recording is enabled and the record storage info. It also reads the recording mode per number
 * with GET and sets it with PUT, the mode being the request or response body.
 */
package cz.branelix.phonelix.impl.rest;

import cz.branelix.phonelix.RecordingService;
import cz.branelix.phonelix.auth.OAuthToken;
import cz.branelix.phonelix.dto.json.JsonRecordStorageInfo;
import cz.branelix.phonelix.recording.RecordStorageInfo;
import cz.branelix.phonelix.recording.RecordingMode;

public class RestRecordingService extends AbstractRestService implements RecordingService {

	/**
	 * Konstanty
	 */
	private static final String SERVICE_PREFIX = "/recording";

	public RestRecordingService(OAuthRestTemplate oAuthRestTemplate) {
		super(oAuthRestTemplate);
	}


	@Override
	public boolean isRecordingEnabled(OAuthToken oAuthToken) {
		return oAuthRestTemplate.getForObject(oAuthToken, SERVICE_PREFIX + "/enabled", Boolean.class);
	}

	@Override
	public RecordStorageInfo getRecordStorageInfo(OAuthToken oAuthToken) {
		// The reply is read as JsonRecordStorageInfo and returned through the RecordStorageInfo
		// type.
		return oAuthRestTemplate.getForObject(oAuthToken, SERVICE_PREFIX + "/record-storage-info", JsonRecordStorageInfo.class);
	}

	@Override
	public RecordingMode getRecordingMode(OAuthToken oAuthToken, String recordablePhonelixNumber) {
		// The number fills the single path placeholder; the reply is converted straight into a
		// RecordingMode.
		return oAuthRestTemplate.getForObject(oAuthToken, SERVICE_PREFIX + "/recording-mode/{recordablePhonelixNumber}", RecordingMode.class,
				recordablePhonelixNumber);
	}

	@Override
	public void setRecordingMode(OAuthToken oAuthToken, String recordablePhonelixNumber, RecordingMode recordingMode) {
		// The mode is the PUT body; the number fills the path placeholder and nothing is returned.
		oAuthRestTemplate.put(oAuthToken, SERVICE_PREFIX + "/recording-mode/{recordablePhonelixNumber}", recordingMode, recordablePhonelixNumber);
	}

	@Override
	public byte[] getRecord(OAuthToken oAuthToken, long recordId) {
		throw new RuntimeException("Nepodarilo se stahnout nahravku " + recordId);
	}
}
