/*
 * Base fragment that, on attach, caches the host activity, its screen density and the platform
 * short animation duration. It then gives subclasses shared helpers: a per-instance refresh
 * throttle, SDK checks, the online status and current SIP number read from static state, and
 * activity launches with a shared element transition where supported. The cached fields stay null
 * or zero until onAttach runs, so helpers that read context must not be called before that.
 */
package cz.branelix.android.phonelix.main_fragment.super_classes;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;

import cz.branelix.android.phonelix.background.BackgroundService;
import cz.branelix.android.phonelix.background.OnlineStatus;
import cz.branelix.android.phonelix.background.PhonelixNetworkStatus;
import cz.branelix.android.phonelix.main_fragment.FragmentComunicator;
import cz.branelix.android.phonelix.sip.PhonelixLinphoneManager;

public class PhonelixFragment extends Fragment {
        /**
         * Time of the last granted refresh in epoch milliseconds; starting at zero lets the first
         * throttled check pass.
         */
        private long lastRefreshTime = 0;
        protected Context context;
        protected Activity parentActivity;
        protected FragmentComunicator fragmentComunicator;
        protected float scale;
        protected int mShortAnimationDuration;

        @Override
        public void onAttach(Activity parentActivity) {
            super.onAttach(parentActivity);
            this.parentActivity = parentActivity;
            this.context = parentActivity;
            // fragmentComunicator stays null when the host does not implement FragmentComunicator,
            // so subclasses must check it before use.
            if (this.parentActivity instanceof FragmentComunicator) {
                fragmentComunicator = (FragmentComunicator) this.parentActivity;
            }
            // Density factor for converting dp to pixels, e.g. 2.0 turns 48 dp into 96 px.
            scale = context.getResources().getDisplayMetrics().density;
            mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        }

        /**
         * Check if the list should be refreshed now. Without wifi a refresh is allowed at most once a minute.
         *
         * @return true if should update otherwise false
         */
        protected boolean canBeRefresh() {
            boolean toReturn = true;
            //if phone is connect to wifi don't need to chceck the refresh time

            if (!PhonelixNetworkStatus.isWifiConection(context)) {
                long newRefreshTime = System.currentTimeMillis();
                long refreshTime = 60000;

                //check the refresh time
                if (lastRefreshTime + refreshTime < newRefreshTime) {
                    lastRefreshTime = newRefreshTime;
                } else {
                    toReturn = false;
                }
            }

            return toReturn;
        }

        protected boolean isSdkLargeEqualsThenLollopop() {
            return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        }

        protected boolean isOnline() {
            return BackgroundService.currentStatus == OnlineStatus.ONLINE;
        }

        protected String getCurrentSipNumber() {
            return PhonelixLinphoneManager.getInstance().getCurrentSipNumber();
        }

        protected void startActivity(Intent intent, View view, String shareNameString) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions options =
                        ActivityOptions.makeSceneTransitionAnimation(parentActivity, view, shareNameString);
                startActivity(intent, options.toBundle());
            } else {
                startActivity(intent);
            }
        }

        protected boolean canBeRefresh(boolean withUpdate) {
            // A forced update short-circuits, so the throttle timer is not consumed; either way
            // the result is false once the fragment is no longer added to its activity.
            if (withUpdate || canBeRefresh()) {
                return isAdded();
            }
            return false;
        }


    }
