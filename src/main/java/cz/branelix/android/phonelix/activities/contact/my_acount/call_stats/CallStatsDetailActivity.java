/*
 * Shows the stored fields of one call passed in the launching intent: direction, numbers,
 * destination, start time, ringing and talking durations, prices, and an estimated data usage.
 * Views are looked up once in getView and then filled by setViews, so onCreate must call them in
 * that order.
 */
package cz.branelix.android.phonelix.activities.contact.my_acount.call_stats;

import android.os.Bundle;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.root_activity.PhonelixActivty;
import cz.branelix.android.phonelix.items.PhonelixCall;
import cz.branelix.android.phonelix.items.record.Record;
import cz.branelix.android.phonelix.other.PhonelixTime;
import cz.branelix.phonelix.callhistory.CallDirection;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CallStatsDetailActivity extends PhonelixActivty {

    /**
     * Multiplied by the total of ringing and talking seconds to estimate usage. The product is in
     * kilobytes before any unit conversion.
     */
    final private static double dataUsegePerSecond = 7.66666; //kb

    private TextView txtDirection;
    private TextView txtCallNumber;
    private TextView txtPublicNumber;
    private TextView txtDialedNumber;
    private TextView txtEndNumber;
    private TextView txtDestination;
    private TextView txtStartTime;
    private TextView txtRingingTime;
    private TextView txtDuration;
    private TextView txtMinutePrice;
    private TextView txtPrice;
    private TextView txtDatUsege;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_stats_detail);

        setToolbar();
        getView();


        // The key and type match the extra that ListCallStatsFragment puts in the intent when a
        // row is tapped.
        PhonelixCall call = getIntent().getParcelableExtra("call");
        setViews(call);
    }

    private void getView()
    {
        txtDirection = (TextView) findViewById(R.id.txtDirection);
        txtCallNumber = (TextView) findViewById(R.id.txtCallNumber);
        txtPublicNumber = (TextView) findViewById(R.id.txtPublicNumber);
        txtDialedNumber = (TextView) findViewById(R.id.txtDialedNumber);
        txtEndNumber = (TextView) findViewById(R.id.txtEndNumber);
        txtDestination = (TextView) findViewById(R.id.txtDestination);
        txtStartTime = (TextView) findViewById(R.id.txtStartTime);
        txtRingingTime = (TextView) findViewById(R.id.txtRingingTime);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        txtMinutePrice = (TextView) findViewById(R.id.txtMinutePrice);
        txtPrice = (TextView) findViewById(R.id.txtPrice);
        txtDatUsege = (TextView) findViewById(R.id.txtDataUsage);
    }

    private void setViews(PhonelixCall call)
    {
        txtDirection.setText(getDirectionString(call.getDirection()));

        txtCallNumber.setText(call.getOriginatingNumber());

        // A published number recognised as hidden is shown as the localized hidden-number text
        // instead.
        String calledNumber = call.getPublishedCallerNumber();

        if (Record.isNumberHidden(calledNumber)) calledNumber = getString(R.string.hidden_number);

        txtPublicNumber.setText(calledNumber);
        txtDialedNumber.setText(call.getDialedNumber());
        txtEndNumber.setText(call.getAnsweringNumber());
        txtDestination.setText(call.getDestination());
        txtStartTime.setText(PhonelixTime.getStringDate(call.getCreated()));
        // Both durations are narrowed to int before they are formatted.
        txtRingingTime.setText(PhonelixTime.convertToDuration(call.getRingingDuration().intValue()));
        txtDuration.setText(PhonelixTime.convertToDuration(call.getTalkingDuration().intValue()));
        // Prices are shown as the call gives them, with the currency string appended after a
        // space.
        txtMinutePrice.setText(call.getMinutePrice() + " " + getString(R.string.kc));
        txtPrice.setText(call.getPrice() + " " + getString(R.string.kc));
        txtDatUsege.setText(getDateUsega(call));
    }

    private String getDateUsega(PhonelixCall call)
    {
        // Example: 10 ringing plus 20 talking seconds give 30 times 7.66666 = 229.9998, which is
        // shown as 230.00 KB.
        double dataUsege = ( call.getRingingDuration().intValue() + call.getTalkingDuration().intValue() ) * dataUsegePerSecond;

        // Above 1000 the value is divided by 1000 and labelled MB, so 200 seconds give 1533.332,
        // shown as 1.54 MB. A value of exactly 1000 stays in KB.
        if (dataUsege > (double) 1000) return  getDataUsage(dataUsege/1000L).toString() + " MB";
        else return getDataUsage(dataUsege).toString() + " KB";
    }

    private BigDecimal getDataUsage(double value)
    {
        BigDecimal bigDecimalVal = BigDecimal.valueOf(value);
        // Rounds up to two decimals, so any fraction beyond the second place raises the last
        // digit, as when 1.533332 becomes 1.54.
        return bigDecimalVal.setScale(2, RoundingMode.CEILING);
    }

    private String getDirectionString(CallDirection direction)
    {
        // Directions other than incoming and outgoing fall through the switch and keep the empty
        // string.
        String text = "";

        switch (direction)
        {
            case INCOMING:
                text = getString(R.string.incoming_call);break;
            case OUTGOING:
                text = getString(R.string.outgoing_call);break;
        }

        return text;
    }

}
