/*
 * Callbacks through which the recording view asks its host to close the panel or to send a
 * recorded file by path.
 */
package cz.branelix.android.phonelix.custom_view.chat_voice_record;

public interface ChatRecordComunicator {
    void hideRecordLayout();
    void sendVoiceMessage(String path);
}
