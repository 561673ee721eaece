/*
 * Extends a call record with a text body and a latest-day string, reached directly as public
 * fields or through accessors.
 */
package cz.branelix.android.phonelix.items.record;

public class CallRecordAsMsg extends CallRecord {
    public String body;
    public String latestDay;

    public void setBody(String body){
        this.body = body;
    }

    public String getBody() {
        return body;
    }


    public void setLatestDay(String latestDay){
        this.latestDay = latestDay;
    }

    public String getLatestDay(){
        return latestDay;
    }

}
