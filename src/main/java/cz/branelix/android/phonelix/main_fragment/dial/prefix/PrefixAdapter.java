/*
 * Feeds a list view with rows of state name, dialing prefix and flag, and gives fast scroll its
 * letter sections. The constructor builds, from the list it is given, a map from each section
 * label to a data index and a sorted array of those labels. getView puts a blank row at position 0
 * and shows data shifted down by one. The section lookups read the map and the array. Outside a
 * search, the first 12 entries are grouped under "#" rather than under their own letters.
 */
package cz.branelix.android.phonelix.main_fragment.dial.prefix;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.other.PhonelixComparator;
import cz.branelix.android.phonelix.recycler_view_extension.RamCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PrefixAdapter extends ArrayAdapter<PrefixItem> implements SectionIndexer  {

    private RamCache ramCache;

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        LinearLayout mainContent;
        TextView txtStateName;
        TextView txtPredvolba;
        ImageView imgFlag;
    }

    /**
     * The caller's list, read by index in getView and in the section lookups.
     */
    final List<PrefixItem> data;

    /**
     * Section label to the lowest data index whose entry falls in that section.
     */
    HashMap<String, Integer> azIndexer;

    final Context context;

    /**
     * The map's keys sorted by the collator; an entry's index here is its section number.
     */
    String[] sections;

    /**
     * True for a filtered list, which has no pinned "#" block.
     */
    private final boolean searching;

    public PrefixAdapter(Context context, int layoutResourceId, List<PrefixItem> data, boolean searching) {
        super(context, layoutResourceId, data);

        this.data = data;
        this.context = context;
        this.searching = searching;
        setSelectionIndexer(searching);
    }

    /**
     * Walking from the end down means a later put for the same label overwrites an earlier one, so
     * the smallest index wins. For example, if indices 15 and 14 share a letter, the map ends at
     * 14. Entries with a null name add no key.
     */
    private void setSelectionIndexer(boolean searching) {
        azIndexer = new HashMap<>();

        // prvnich 12 je od #
        for (int i = data.size()-1; i >= 0; i--) {
            String name = data.get(i).getName();
            if(name != null) {
                if( (i < 12) && searching == false) {
                    azIndexer.put("#", i);
                } else {
                    azIndexer.put(PhonelixComparator.getFirstLetter(context, name), i);
                }
            }
        }

        // Copies the keys into a list so they can be sorted.
        Iterator<String> it = azIndexer.keySet().iterator();
        ArrayList<String> keyList = new ArrayList<>();
        while (it.hasNext()) {
            keyList.add(it.next());
        }

        Collections.sort(keyList, new PhonelixComparator<String>(){
            @Override
            public int compare(String o1, String o2) {
                return collator.compare(o1, o2);
            }
        });

        sections = new String[keyList.size()];
        keyList.toArray(sections);
    }


    /**
     * One more than the data for the blank row at position 0.
     */
    @Override
    public int getCount() {
        return data.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            // Load screen the first time.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view_predvolby, null);

            holder = new ViewHolder();

            holder.mainContent = (LinearLayout) convertView.findViewById(com.phonelix.android.R.id.main_content);
            holder.txtStateName = (TextView) convertView.findViewById(R.id.textStateName);
            holder.txtPredvolba = (TextView) convertView.findViewById(R.id.txtPredvolba);
            holder.imgFlag = (ImageView) convertView.findViewById(R.id.imgFlag);

            convertView.setTag(holder);
        } else {
            // Convert view recycled.
            holder = (ViewHolder) convertView.getTag();
        }

        // INVISIBLE keeps the row's height but hides its content; the fragment's click handler
        // ignores this position.
        if(position == 0) {
            holder.mainContent.setVisibility(View.INVISIBLE);
        } else {
            // Position 1 shows data[0], position n shows data[n - 1].
            int positionMinusOne = position - 1;

            holder.mainContent.setVisibility(View.VISIBLE);

            holder.txtStateName.setText(data.get(positionMinusOne).getName());
            holder.txtPredvolba.setText(data.get(positionMinusOne).getPrefix());
            Integer intFlag =  data.get(positionMinusOne).getFlag();

            // A flag of 0 means no drawable resource, so the image is hidden rather than loaded; a
            // null flag would throw on unboxing.
            if(intFlag == 0) {
                holder.imgFlag.setVisibility(View.INVISIBLE);
            } else {
                holder.imgFlag.setVisibility(View.VISIBLE);
                holder.imgFlag.setImageDrawable(ContextCompat.getDrawable(context, intFlag));
            }
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * Returns the first data index stored for that section's label.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        String letter = sections[sectionIndex];
        return azIndexer.get(letter);
    }

    @Override
    public int getSectionForPosition(int i) {
        // The 12 pinned entries all belong to section 0; a filtered list has none. An empty
        // filtered list is asked for position 0 too.
        if (i >= data.size() || (i < 12 && !searching)) {
            return 0;
        } else {
            String name = data.get(i).getName();
            String letter = PhonelixComparator.getFirstLetter(context, name);

            // Positions in the second half of the data start scanning at sections.length / 2 - 1.
            // For example, with 200 items and 26 sections, position 150 starts at section 12. The
            // scan wraps around to the first section; if no section matches, 0 is returned.
            int startPosition;
            if(data.size()/2 > i)
                startPosition = 0;
            else
                startPosition = Math.max(0, sections.length/2-1);

            // Every section is tried once, starting at startPosition and wrapping with the modulo.
            int size = sections.length;

            for(int n = 0; n < size; n++) {
                int a = (startPosition + n) % size;

                // Both sides are upper-cased, so a match ignores letter case.
                if ((letter.toUpperCase()).equals(sections[a].toUpperCase())) {
                    return a;
                }
            }
        }
        return 0;
    }
}
