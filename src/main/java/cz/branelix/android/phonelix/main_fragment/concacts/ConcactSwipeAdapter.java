package cz.branelix.android.phonelix.main_fragment.concacts;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.wdullaer.swipeactionadapter.SwipeActionAdapter;

import cz.branelix.android.phonelix.other.PhonelixComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Adds a letter index for fast scrolling on top of the swipe adapter. The data is expected in
 * sorted order so each letter forms one block.
 */
public class ConcactSwipeAdapter extends SwipeActionAdapter implements SectionIndexer {
    /**
     * Table mapping Titles to their positions in the list
     */
    private HashMap<String, Integer> azIndexer;
    /**
     * List of data Strings to sort alphabetically
     */
    private ArrayList<String> myElements;
    /**
     * List used to display the strings above the list
     */
    private String[] sections;
    private Context context;

    /**
     * Constructor used to setup the indexer with an empty list of Strings
     *
     * @param adapter Adapter
     */
    public ConcactSwipeAdapter(Context context, BaseAdapter adapter) {
        // With no data, sections is empty and any section lookup fails.
        super(adapter);
        this.context = context;
        init(new ArrayList<String>());
    }

    /**
     * Constructor used to initialize the class with
     * a list of Strings
     *
     * @param adapter BaseAdapter
     * @param data    List of data Strings to sort alphabetically
     */
    public ConcactSwipeAdapter(Context context, BaseAdapter adapter, List<String> data) {
        super(adapter);
        this.context = context;
        init(data);
    }

    private void init(List<String> data) {
        // A copy, so later changes to the caller's list do not shift the index.
        myElements = new ArrayList<String>(data);
        azIndexer = new HashMap<String, Integer>();
        // Walks backwards so each letter is finally mapped to its lowest position. For example,
        // "Adam", "Bob", "Anna" give A→0 and B→1.
        for (int i = myElements.size() - 1; i >= 0; i--) {
            String element = myElements.get(i);
            if (element != null) {
                azIndexer.put(PhonelixComparator.getFirstLetter(context, element), i);
            }
        }
        Set<String> keys = azIndexer.keySet();
        Iterator<String> it = keys.iterator();
        ArrayList<String> keyList = new ArrayList<String>();
        while (it.hasNext()) {
            String key = it.next();
            keyList.add(key);
        }
        // Sections are ordered by the collator from PhonelixComparator, not by plain character
        // codes.
        Collections.sort(keyList, new PhonelixComparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return collator.compare(s1, s2);
            }
        });
        sections = new String[keyList.size()];
        keyList.toArray(sections);
    }

    /**
     * @return The array of data Strings that will be
     * displayed as the sections of the list
     */
    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * @param sectionIndex The index of the section
     * @return The position of the first entry in the list
     * that begins with the given String
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex must be within sections. Each section maps to the first position starting
        // with that letter.
        return azIndexer.get(sections[sectionIndex]);
    }

    /**
     * @param position The position of the item in the list being viewed
     * @return The index of the starting letter/String of the list
     */
    @Override
    public int getSectionForPosition(int position) {
        // Null elements and letters missing from sections fall back to section 0. Letters are
        // compared ignoring case.
        String element = myElements.get(position);
        if (element != null) {
            String mySection = PhonelixComparator.getFirstLetter(context, element);
            for (int i = 0; i < sections.length; i++) {
                if (mySection.toUpperCase().equals(sections[i].toUpperCase())) {
                    return i;
                }
            }
        }
        return 0;
    }
}
