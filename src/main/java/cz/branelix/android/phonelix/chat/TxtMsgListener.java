/*
 * Sends typing state for one contact, identified by email, while text is edited. Each insertion
 * sends an is-writing notice and cancels the pending timer. After every change refreshView runs,
 * and a new thread waits 5000 ms and then sends stop-writing unless a later edit interrupts it
 * first.
 */
package cz.branelix.android.phonelix.chat;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import cz.branelix.android.phonelix.chat.background.PhonelixChatManager;

public abstract class TxtMsgListener implements TextWatcher {

    private final PhonelixChatManager phonelixChatManager;
    private final String email;
    /**
     * Static, so one pending timer is shared by every instance; an edit in any listener cancels
     * another listener's timer.
     */
    private static Thread thread;

    public TxtMsgListener(Context context, String email) {
        this.phonelixChatManager = new PhonelixChatManager(context);
        this.email = email;
    }

    public void onSendMsg() {
        phonelixChatManager.sendStopWriting(email);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (thread != null) {//nutno přerušit poslední thread
            thread.interrupt();
        }
        if (after != 0) {//pokud to není mazání
            phonelixChatManager.sendIsWriting(email);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        refreshView();
        //vytvoří thread který se po delších 5s pokusí zrušit zprávu o práci na zprávě
        thread = new Thread(task);
        thread.start();
    }

    public abstract void refreshView();

    private Runnable task = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(5000);
                phonelixChatManager.sendStopWriting(email);
            } catch (InterruptedException e) {
                // An interrupted sleep skips the stop notice, since a newer timer has replaced
                // this one.
                e.printStackTrace();
            }
        }
    };
}
