/*
 * Checked exception for subject-parsing failures, carrying a message, a wrapped cause, or neither.
 */
package cz.branelix.android.phonelix.chat.background.files;

public class PhonelixChatFileParseExpcetion extends Exception {
    public PhonelixChatFileParseExpcetion(){}
    public PhonelixChatFileParseExpcetion(String message){super(message);}
    public PhonelixChatFileParseExpcetion(Throwable throwable){super(throwable);}    
}
