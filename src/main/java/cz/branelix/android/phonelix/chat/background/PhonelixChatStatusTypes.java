/*
 * Lists every presence or relationship state a chat contact can have.
 */
package cz.branelix.android.phonelix.chat.background;

public enum PhonelixChatStatusTypes {
    CHAT,
    ONLINE,
    AWAY,
    LONG_AWAY,
    DO_NOT_DISTURB,
    OFFLINE,
    NOT_FRIEND,
    UNAUTHENTICATED,
}
