/*
 * History kinds the option dialog can open for; only SMS_TYPE changes its items.
 */
package cz.branelix.android.phonelix.main_fragment.history.option_dialog;

public enum OptionDialogTypes {
    CALL_TYPE,
    SMS_TYPE,
    CHAT_TYPE,
}
