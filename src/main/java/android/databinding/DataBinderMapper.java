package android.databinding;

import cz.branelix.android.phonelix.R;

/**
 * Generated-code stand-in: the data-binding compiler's mapper from this app's binding layouts to
 * their binding classes, which DataBindingUtil loads.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 21;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        switch (layoutId) {
            case R.layout.fragment_loading_recycler_view_center_progres_bar_small:
                return cz.branelix.android.phonelix.databinding.FragmentLoadingRecyclerViewCenterProgresBarSmallBinding.bind(view, bindingComponent);
            case R.layout.list_view_contact_phones_number:
                return cz.branelix.android.phonelix.databinding.ListViewContactPhonesNumberBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag.hashCode()) {
            case 2101434640:
                if (tag.equals("layout/fragment_loading_recycler_view_center_progres_bar_small_0")) return R.layout.fragment_loading_recycler_view_center_progres_bar_small;
                break;
            case 102292375:
                if (tag.equals("layout/list_view_contact_phones_number_0")) return R.layout.list_view_contact_phones_number;
                break;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    private static class InnerBrLookup {
        static String[] sKeys = new String[]{"_all", "backgroundColor"};
    }
}
