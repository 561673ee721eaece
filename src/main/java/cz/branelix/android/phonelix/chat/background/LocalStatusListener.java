/*
 * Single callback that receives a new PhonelixChatStatusTypes value.
 */
package cz.branelix.android.phonelix.chat.background;

public interface LocalStatusListener {

    public void onLocalStatusChange(PhonelixChatStatusTypes phonelixChatStatusTypes);
}
