/*
 * Shows a row of TextView day toggles whose selection is loaded from and saved to per-user
 * SharedPreferences. Each added child has to be a TextView tagged with a string integer day
 * number, and its selected state is initialised from the stored days. A click flips that view's
 * selection and rebuilds the day list from all registered children. The new list then goes to the
 * optional listener and is saved.
 */
package cz.branelix.android.phonelix.custom_view;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.branelix.android.phonelix.background.PhonelixAcountService;
import cz.branelix.android.phonelix.background.PhonelixSendPositionService;
import cz.branelix.android.phonelix.other.Log;

import java.util.ArrayList;

public class LinearLayoutDaySetting extends LinearLayout implements View.OnClickListener{
    private static final String TAG = "LineraLayoutDaySet";
    private LinearLayoutDayListener listener;
    /**
     * Day numbers read once during construction and used only to set each child's initial selected
     * state.
     */
    private ArrayList<Integer> initSelectedDay;
    private SharedPreferences sharedPreferences;
    /**
     * Registered toggles in the order they were added; getSelectedDays returns days in this order.
     */
    private ArrayList<TextView> txtList = new ArrayList<>();

    public LinearLayoutDaySetting(Context context) {
        super(context);
        init(context);
    }

    public LinearLayoutDaySetting(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LinearLayoutDaySetting(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setListener(LinearLayoutDayListener listener) {
        this.listener = listener;
    }

    private void init(Context context){
        // Uses a preferences file named after the user's email, so each account keeps its own
        // days.
        sharedPreferences = context.getSharedPreferences(PhonelixAcountService.getUserEmail(context), Context.MODE_PRIVATE);
        initSelectedDay = PhonelixSendPositionService.getSendindDays(sharedPreferences);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        onAddTextView(child);

    }

    @Override
    public void addView(View child) {
        super.addView(child);
        onAddTextView(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        onAddTextView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        onAddTextView(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        onAddTextView(child);
    }


    /**
     * A non-TextView child throws IllegalArgumentException after super.addView has already
     * attached it. The contains check keeps a view from being registered twice.
     */
    private void onAddTextView(View child){
        Log.d(TAG, "onAddTextView: " + child);
        if (!(child instanceof TextView)){
            throw new IllegalArgumentException("View: " + child.toString() + " is not avaible");
        }
        TextView button = (TextView) child;
        button.setOnClickListener(this);
        button.setSelected(isSelected(button));
        if (!txtList.contains(button)) {
            txtList.add(button);
        }
    }

    private boolean isSelected(TextView txt){
        Integer iTxt = getTag(txt);
        for (Integer value : initSelectedDay) {
            if (value.equals(iTxt)){
                return true;
            }
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        // The toggle happens first so that getSelectedDays sees the new state.
        v.setSelected(!v.isSelected());
        ArrayList<Integer> selectedDay = getSelectedDays();
        if (listener != null){
            listener.onDaySelcetionChange(selectedDay);}

        save(selectedDay);
    }



    private void save(ArrayList<Integer> days){
        PhonelixSendPositionService.saveSendingDays(sharedPreferences,days);
    }


    public ArrayList<Integer> getSelectedDays(){
        ArrayList<Integer> days = new ArrayList<>();
        for (View item : txtList) {
            if (item.isSelected()){
                days.add(getTag(item));
            }
        }
        return days;
    }

    /**
     * The tag must be a String of digits, for example "3" gives 3. A null or non-numeric tag makes
     * parseInt throw, and a non-String tag fails the cast.
     */
    private Integer getTag(View v){
        String tag = (String) v.getTag();
        return Integer.parseInt(tag);
    }


    public interface LinearLayoutDayListener {
        void onDaySelcetionChange(ArrayList<Integer> newSelectedDays);
    }
}
