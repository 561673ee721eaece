/*
 * Base for the gallery tabs. On creation it loads its item list from the subclass through
 * getAllShownImagesPath, or restores it from saved state. It then derives the checked items,
 * reports them to the host activity, and shows the list in a grid RecyclerView. The host must
 * implement PhonelixGaleryComunicator, because onAttach casts the activity to it. onViewCreated
 * sets the data first, then the counter, then the grid, since the later steps read the lists the
 * first one builds.
 */
package cz.branelix.android.phonelix.activities.galery;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.activities.galery.adapter.GaleryItemDecorator;
import cz.branelix.android.phonelix.activities.galery.adapter.PhonelixGaleryAdapter;
import cz.branelix.android.phonelix.activities.galery.adapter.PhonelixGaleryAdapterComunicator;
import cz.branelix.android.phonelix.activities.galery.items.PhonelixGaleryItem;
import cz.branelix.android.phonelix.main_fragment.super_classes.PhonelixFragment;

import java.util.ArrayList;

public abstract class PhonelixGaleryFragment<T extends PhonelixGaleryItem> extends PhonelixFragment implements PhonelixGaleryAdapterComunicator {

    /**
     * Bundle key under which the full item list is saved across recreation.
     */
    private static final String DATA_KEY = "dataKey";

    //<editor-fold desc="data and file">
    protected ArrayList<PhonelixGaleryItem> selectedData = new ArrayList<>();
    protected ArrayList<T> data = new ArrayList<>();

    public ArrayList<PhonelixGaleryItem> getSelectedData() {
        return selectedData;
    }

    public ArrayList<T> getData() {
        return data;
    }

    //</editor-fold>

    //<editor-fold desc="VIew">
    private RecyclerView gridView;
    //</editor-fold>

    //<editor-fold desc="adapter">
    protected PhonelixGaleryComunicator comunicator;
    protected PhonelixGaleryAdapter adapter;
    protected GridLayoutManager layoutManager;

    //</editor-fold>

    //<editor-fold desc="Activity">

    protected final String TAG = getClass().getSimpleName();


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement the interface makes this cast throw
        // ClassCastException.
        comunicator = (PhonelixGaleryComunicator) activity;
    }
    //</editor-fold>

    //<editor-fold desc="override">

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View output = inflater.inflate(R.layout.fragment_galery, container, false);
        gridView = (RecyclerView) output.findViewById(R.id.galeryGrid);
        return output;
    }




    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setData(savedInstanceState);
        setCounterFab();
        setGridView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole list is saved, checked state included, so a recreated fragment keeps the
        // selection without reloading the images.
        outState.putParcelableArrayList(DATA_KEY, data);
    }
    //</editor-fold>

    //<editor-fold desc="data">

    private void setData(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            data = getAllShownImagesPath();
        } else {
            data = savedInstanceState.getParcelableArrayList(DATA_KEY);
            // A bundle without the key falls back to a fresh load, the same as a first start.
            if (data==null) {
                data = getAllShownImagesPath();
            }
        }
        // Recomputed after both loading and restoring, so the counter matches the restored checked
        // flags.
        selectedData = PhonelixGaleryItem.getChecked(data);
    }

    private void setGridView() {
        // The adapter's column count comes from the same override as the layout manager, so a
        // subclass that changes getColumCountIndex changes both together.
        layoutManager = new GridLayoutManager(context, getColumCountIndex());
        adapter = new PhonelixGaleryAdapter(context, data, this) {
            @Override
            public int getColumCount() {
                return getColumCountIndex();
            }
        };
        // Item spacing is 2 times scale, truncated to an int; for example, a scale of 1.5 gives 3.
        GaleryItemDecorator galeryItemDecorator = new GaleryItemDecorator((int) (2 * scale));
        gridView.addItemDecoration(galeryItemDecorator);
        // Tells RecyclerView that changes to the adapter's contents do not change its own size, so
        // it can skip a full layout pass.
        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(layoutManager);
        gridView.setAdapter(adapter);
    }

    protected int getColumCountIndex() {
        // Default of two grid columns; subclasses may override.
        return 2;
    }

    protected void setCounterFab() {
        comunicator.setCounterFab(selectedData);
    }

    /**
     * Supplies the full item list; it is called on first creation, or when the saved state holds
     * no list.
     */
    protected abstract ArrayList<T> getAllShownImagesPath();
    //</editor-fold>
}
