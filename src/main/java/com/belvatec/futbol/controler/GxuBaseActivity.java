/*
 * Base activity that records an analytics screen view and reports network failures and recovers
 * from them. A failure before data has loaded hides the whole content area and shows a full error
 * screen. Its retry link, through ErrorNetworkController, calls hasConnection to bring the content
 * back and reload it. A failure after data is on screen instead drops a dismissible banner under
 * the status bar after a short delay; execError allows only one such banner until hideBanner
 * animates it away. Also reads integer parameters out of push notification payloads.
 */
package com.belvatec.futbol.controler;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.INetworkErrorDelegate;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.helpers.UtilHelper;

import java.util.Timer;
import java.util.TimerTask;

public class GxuBaseActivity extends ActionBarActivity implements INetworkErrorDelegate, ErrorNetworkControllerListener{

    private LinearLayout networkError;
    private ErrorNetworkController networkErrorController;

    private SoccerAppApplication.ScreenIdentifiers screenIdentifier;

    public ConnectionStatus getmConnectionStatus() {
        return mConnectionStatus;
    }

    /**
     * Starts as OK. noDataHandler sets NODATA and networkErrorHandler sets DATAWITHOUTCONNECTION;
     * nothing in this class sets it back.
     */
    private ConnectionStatus mConnectionStatus = ConnectionStatus.OK;

    ViewGroup vg;
    int heightOfStatusBar;
    private LinearLayout banner;
    private String[] errorMsgs;
    private String[] errorServerMsgs;
    boolean execErrorScreen = false;

    /**
     * Read in onCreate, so a subclass must assign it before super.onCreate runs, for example in a
     * field initializer; otherwise it is still null when passed to the tracker.
     */
    protected String GA_ScreenName;
    /**
     * One spring system shared by every banner hide animation of this activity.
     */
    SpringSystem springSystem = SpringSystem.create();

    LinearLayout newBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every screen starts as Default; subclasses may change it with setScreenIdentifier.
        screenIdentifier = SoccerAppApplication.ScreenIdentifiers.Default;

        if (((SoccerAppApplication)getApplication()).getEnable_Analytics()) {
            Tracker mTracker = ((SoccerAppApplication)getApplication()).getTracker(SoccerAppApplication.TrackerName.APP_TRACKER);
            mTracker.enableAdvertisingIdCollection(true);

            mTracker.setScreenName(GA_ScreenName);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Measured once and used as the banner's top offset, so the banner sits below the status
        // bar.
        heightOfStatusBar = getStatusBarHeight();

        // Three alternative texts for each error kind; the banners pick one at random.
        errorMsgs = new String[]{getResources().getString(R.string.no_connection_bar_text_1), getResources().getString(R.string.no_connection_bar_text_2), getResources().getString(R.string.no_connection_bar_text_3)};
        errorServerMsgs = new String[]{getResources().getString(R.string.no_server_bar_text_1), getResources().getString(R.string.no_server_bar_text_2), getResources().getString(R.string.no_server_bar_text_3)};
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; returns 0 when no such resource
     * is found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void noDataHandler(NetworkHelper.NetworkHelperError error) {
        mConnectionStatus = ConnectionStatus.NODATA;
        Log.e("NO DATA EROR ", "Error -> " + error.getmServiceId());
        if (error.getmErrorType().equals(NetworkHelper.NetworkErrorType.NO_INTERNET_CONNECTION)) {
            ViewGroup mContainer = (ViewGroup) findViewById(R.id.container);
            // Screens without a view with id container use the window's root view instead.
            if (mContainer == null)
                mContainer = (ViewGroup) getWindow().getDecorView().getRootView();

            // Hides every child, so the error screen appended below is the only one visible.
            for (int i = 0; i < mContainer.getChildCount(); i++)
                mContainer.getChildAt(i).setVisibility(View.GONE);

            View mView = findViewById(R.id.error_network_container);
            // If a view with id error_network_container already exists, it is only made visible
            // again. Otherwise the layout is inflated, appended and wired to a new
            // ErrorNetworkController that has this activity as its listener.
            if (mView == null) {
                networkError = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_network_error, null, false);
                mContainer.addView(networkError);
                networkErrorController = new ErrorNetworkController(this, networkError, this, error);
            } else {
                mView.setVisibility(View.VISIBLE);
            }
        }

        // Same steps as above, using the server error layout.
        if (error.getmErrorType().equals(NetworkHelper.NetworkErrorType.SERVER_ERROR)) {
            ViewGroup mContainer = (ViewGroup) findViewById(R.id.container);
            if (mContainer == null)
                mContainer = (ViewGroup) getWindow().getDecorView().getRootView();

            for (int i = 0; i < mContainer.getChildCount(); i++)
                mContainer.getChildAt(i).setVisibility(View.GONE);

            View mView = findViewById(R.id.error_network_container);
            if (mView == null) {
                networkError = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_server_error, null, false);
                mContainer.addView(networkError);
                networkErrorController = new ErrorNetworkController(this, networkError, this, error);
            } else {
                mView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void hasConnection() {
        ViewGroup mContainer = (ViewGroup) findViewById(R.id.container);
        if (mContainer == null)
            mContainer = (ViewGroup) getWindow().getDecorView().getRootView();

        for (int i = 0; i < mContainer.getChildCount(); i++)
            mContainer.getChildAt(i).setVisibility(View.VISIBLE);

        View mView = findViewById(R.id.error_network_container);
        mView.setVisibility(View.GONE);

        // Calls onStart directly to rerun the activity's start-time loading. The calendar and
        // sponsor fragments are then restarted the same way and the news fragment reloads;
        // fragments missing from this layout are skipped.
        onStart();

        Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.calendar_fragment);
        if (mFragment != null) mFragment.onStart();

        mFragment = getSupportFragmentManager().findFragmentById(R.id.news_fragment);
        if (mFragment != null) ((NewsFragment)mFragment).loadNews();

        mFragment = getSupportFragmentManager().findFragmentById(R.id.sponsor_fragment);
        if (mFragment != null) mFragment.onStart();
    }


    /**
     * True while a banner is pending or shown; further banners are blocked until hideBanner clears
     * it.
     */
    boolean execError = false;

    @Override
    public void networkErrorHandler(NetworkHelper.NetworkHelperError error) {
        Log.e("NETWORK ERROR ", "Error -> " + error.getmServiceId());

        // Only the first error while no banner is up is handled; later ones are ignored until
        // hideBanner runs.
        if (error.getmErrorType().equals(NetworkHelper.NetworkErrorType.NO_INTERNET_CONNECTION) && !execError){
            Log.e("NetworkError", "Finished Loading");
            execError = true;
            mConnectionStatus = ConnectionStatus.DATAWITHOUTCONNECTION;
            // Adds the banner after 500 ms. Timer tasks run on a background thread, so the view
            // work is posted to the UI thread.
            Timer mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The banner goes on the window's root view, on top of the content,
                            // not into the layout's container.
                            vg = (ViewGroup) getWindow().getDecorView().getRootView();

                            newBanner = (LinearLayout)getLayoutInflater().inflate(R.layout.network_error_banner, null, false);
                            ((ImageView)newBanner.findViewById(R.id.network_error_banner_image)).setImageResource(R.drawable.no_connection_img);
                            banner = newBanner;
                            newBanner.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideBanner();
                                }
                            });

                            // Sets a banner height of 100 dp, converted to pixels for the layout
                            // params.
                            int h = UtilHelper.convertDPtoPx(getBaseContext(), 100);
                            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
                            newBanner.setLayoutParams(mParams);
                            newBanner.setBackgroundColor(((SoccerAppApplication)getApplication()).getErrorColor());
                            // Picks one of the three messages at random
                            ((TextView)newBanner.findViewById(R.id.network_error_banner_msg)).setText(errorMsgs[(int)(Math.round(Math.random() * 100) % 3)]);
                            // The y offset pushes the banner below the status bar.
                            newBanner.setY(heightOfStatusBar);

                            vg.addView(newBanner);

                        }
                    });
                }
            }, 500);
        }

        // Same as above but with the server texts. Both kinds share execError, so a banner of
        // either kind blocks the other.
        if (error.getmErrorType().equals(NetworkHelper.NetworkErrorType.SERVER_ERROR)  && !execError){
            Log.e("NetworkError", "Finished Loading");
            execError = true;
            mConnectionStatus = ConnectionStatus.DATAWITHOUTCONNECTION;
            Timer mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vg = (ViewGroup) getWindow().getDecorView().getRootView();

                            newBanner = (LinearLayout)getLayoutInflater().inflate(R.layout.network_error_banner, null, false);

                            ((ImageView)newBanner.findViewById(R.id.network_error_banner_image)).setImageResource(R.drawable.no_connection_img);
                            banner = newBanner;
                            newBanner.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideBanner();
                                }
                            });

                            int h = UtilHelper.convertDPtoPx(getBaseContext(), 100);
                            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
                            newBanner.setLayoutParams(mParams);
                            newBanner.setBackgroundColor(((SoccerAppApplication)getApplication()).getErrorColor());
                            ((TextView)newBanner.findViewById(R.id.network_error_banner_msg)).setText(errorServerMsgs[(int)(Math.round(Math.random() * 100) % 3)]);
                            newBanner.setY(heightOfStatusBar);

                            vg.addView(newBanner);
                        }
                    });
                }
            }, 500);

        }
    }

    public void hideBanner(){

        Log.e("BANNER", "Hidding banner");
        // Clears execError before animating, so a new error can schedule another banner while this
        // one is still shrinking.
        execError = false;
        Spring spring = springSystem.createSpring();
        // Rebound spring with tension 80 and friction 15, started at 1 and driven to 0 by
        // setEndValue below.
        spring.setSpringConfig(new SpringConfig(80, 15));
        spring.removeAllListeners();
        spring.setCurrentValue(1);
        final int h = UtilHelper.convertDPtoPx(this.getBaseContext(), 100);
        // This banner is kept for the animation, since a new error may replace the field meanwhile.
        final View hidden = banner;

        // Shrinks the banner from full height to zero, then removes it
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                // The bottom edge follows value times the full height: with h = 300 px and value
                // 0.5, the banner is 150 px tall.
                hidden.setBottom(Math.round(h * value));
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                // Removes the banner from vg, the root view it was added to.
                vg.removeView(hidden);
            }
        });
        spring.setEndValue(0);

    }

    /**
     * Expects a JSON array of {"Key","Value"} objects and returns the Value of the first entry
     * whose trimmed Key equals the trimmed key. For example, [{"Key":"t","Value":"12"}] with
     * "t" gives 12. Returns 0 when nothing matches or the text isn't valid JSON. A non-integer
     * Value throws NumberFormatException.
     */
    public int getParametersFromPushNotification(String key, String stringToProcess) {

        Log.e("BASE", "get " + key + " from " + stringToProcess);

        int parameterValue = 0;
        try {
            JsonParser parser = new JsonParser();
            // The cast assumes a top-level array; an object or primitive throws
            // ClassCastException, which this method doesn't catch. Each element must likewise be
            // an object with a Key.
            JsonArray mArray = (JsonArray)parser.parse(stringToProcess);

            for (int i = 0; i < mArray.size(); i++) {
                JsonElement element = mArray.get(i);
                Log.e("BASE", "get first element");
                if (((JsonObject) element).get("Key").getAsString().trim().equals(key.trim())) {
                    Log.e("BASE", "Are they equal?");
                    parameterValue = Integer.parseInt(((JsonObject)element).get("Value").getAsString());
                    Log.e("BASE", "the result " + parameterValue);
                    // Returns on the first match, so later entries with the same key are ignored.
                    return parameterValue;
                }
            }

            return parameterValue;

        } catch (JsonParseException e) {
            Log.d("JSONEXC", "JSONException: " + e.getMessage());
        }
        return parameterValue;
    }

    /**
     * States recorded by the error handlers in mConnectionStatus.
     */
    public enum ConnectionStatus {
        OK,
        NODATA,
        DATAWITHOUTCONNECTION
    }

    public SoccerAppApplication.ScreenIdentifiers getScreenIdentifier() {
        return screenIdentifier;
    }

    public void setScreenIdentifier(SoccerAppApplication.ScreenIdentifiers screenIdentifier) {
        this.screenIdentifier = screenIdentifier;
    }
}
