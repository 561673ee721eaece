// Stands in for zakariya's StickyHeaderLayoutManager (stickyheaders, not served): a vertical LinearLayoutManager; headers scroll with their section instead of sticking.
package org.zakariya.stickyheaders;

import android.support.v7.widget.LinearLayoutManager;

public class StickyHeaderLayoutManager extends LinearLayoutManager {

    public StickyHeaderLayoutManager() {
        super(null);
    }
}
