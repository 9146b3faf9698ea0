/*
 * Base fragment that sends an analytics screen view in onCreate when analytics are enabled on the
 * application, and requires subclasses to implement loadIsVisible.
 */
package com.belvatec.futbol.controler;

import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belvatec.futbol.SoccerAppApplication;

public abstract class GxuBaseFragment extends ScrollTabHolderFragment {
    /**
     * Must be set before super.onCreate runs, or it is still null when passed to the tracker.
     */
    protected String GA_ScreenName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (((SoccerAppApplication)getActivity().getApplication()).getEnable_Analytics()) {
            Tracker mTracker = ((SoccerAppApplication)getActivity().getApplication()).getTracker(SoccerAppApplication.TrackerName.APP_TRACKER);
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.setScreenName(GA_ScreenName);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    public abstract void loadIsVisible();
}
