/*
 * Holds one section of search results: its users and the source they came from. The fragment uses
 * the type to choose where to load a user's numbers and whether to mark the user as a contact.
 * Both fields can be changed, and the no-argument constructor leaves both null.
 */
package cz.branelix.android.phonelix.contacts.search;

import cz.branelix.android.phonelix.items.PhonelixUser;

import java.util.ArrayList;

public class FindTaskResult {

    public enum FindTaskResultType{
        CLOUD,
        LOCAL,
        GLOBAL_CLOUD
    }

    private ArrayList<PhonelixUser> data;

    private FindTaskResultType resultType;

    public FindTaskResult(){

    }

    public FindTaskResult(ArrayList<PhonelixUser> data, FindTaskResultType result) {
        setData(data);
        setResult(result);
    }

    public ArrayList<PhonelixUser> getData() {
        return data;
    }

    public void setData(ArrayList<PhonelixUser> data) {
        this.data = data;
    }

    public FindTaskResultType getResult() {
        return resultType;
    }

    public void setResult(FindTaskResultType resultType) {
        this.resultType = resultType;
    }
}
