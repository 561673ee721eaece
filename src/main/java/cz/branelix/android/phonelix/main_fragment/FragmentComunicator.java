/*
 * Callbacks a fragment uses to reach its host. They cover reading the online status and selected
 * fragment position, reporting contact sync, opening screens by ActivityType, starting calls,
 * signing out and hiding the keyboard.
 */
package cz.branelix.android.phonelix.main_fragment;

import android.database.Cursor;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Pair;
import android.view.View;

import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.contacts.PhonelixDataTransfer;

public interface FragmentComunicator {

    OnlineStatus getCurrentStatus();

    void onContactSynched();

    int getSelectedFragmentPosition();

    /**
     * This overload also passes a shared view with its transition name and is marked for API 21
     * and later only.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void startActivity(ActivityType type, @Nullable PhonelixDataTransfer data, Pair<View, String> sharedElement);

    void singOutTaskStart();


    void startCall(@Nullable String fragmentPurposeName, String number, String email, boolean isSip);


    void startCall(Cursor cursor, String number, boolean isSip);

    void startActivity(ActivityType type, @Nullable PhonelixDataTransfer data);

    void hideKeyboard();
}
