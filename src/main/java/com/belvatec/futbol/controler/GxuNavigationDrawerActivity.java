/*
 * Base activity that builds a navigation drawer from a menu kept on the application object and
 * turns drawer taps into activity launches. Subclasses call SetupNavigationDrawer. If the menu is
 * already cached, the drawer is built at once. Otherwise the metadata service is requested and the
 * drawer is built in networkHelperCallback when the response arrives. The application object holds
 * the shared state (menu, store URL, app id and selected position), so every activity extending
 * this one sees the same data.
 */
package com.belvatec.futbol.controler;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.google.gson.JsonArray;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.NetworkHelper;

public class GxuNavigationDrawerActivity extends GxuBaseActivity
        implements NetworkHelper.NetworkHelperListener, NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Assigned only by init, so it stays null until a menu is available.
	 */
	public NavigationDrawerFragment mNavigationDrawerFragment;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run after the subclass has set a content view holding the drawer fragment and the
     * drawer_layout view, since init looks both up by id. A cached menu lets later activities
     * build their drawer without another request.
     */
    protected void SetupNavigationDrawer(){
        if(((SoccerAppApplication)getApplication()).getMenuResponse()!=null){
            this.init();
        }
        else{
            this.getApplicationMetadata();
        }
    }

    /**
     * setUp attaches the fragment to the drawer layout before processMenuItems fills it with the
     * menu held by the application.
     */
    private void init(){
        this.mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        this.mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        this.findViewById(R.id.navigation_drawer_layout).setBackgroundResource(R.drawable.drawer_background);
        this.mNavigationDrawerFragment.processMenuItems(((SoccerAppApplication)this.getApplication()).getMenuResponse());
    }



	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {


        // Each branch looks up the option for the position again and compares it with a different
        // constant, so only the matching branch launches anything. A position that maps to none of
        // these options does nothing.
        if(((SoccerAppApplication)this.getApplication()).getMenuOptionByPosition(position) == SoccerAppApplication.MenuOptions.DASHBOARD)   {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP finishes any activities above an existing MainActivity in the task and
            // returns to it, instead of stacking a second dashboard.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        if(((SoccerAppApplication)this.getApplication()).getMenuOptionByPosition(position) == SoccerAppApplication.MenuOptions.STANDINGS)   {
            Intent intent = new Intent(this, StandingsFullActivity.class);
            startActivity(intent);
        }
        if(((SoccerAppApplication)this.getApplication()).getMenuOptionByPosition(position) == SoccerAppApplication.MenuOptions.NEWS)   {
            Intent intent = new Intent(this, NewsListActivity.class);
            startActivity(intent);
        }
        if(((SoccerAppApplication)this.getApplication()).getMenuOptionByPosition(position) == SoccerAppApplication.MenuOptions.RESULTS)   {
            goToResultsActivity();
        }
        if(((SoccerAppApplication)this.getApplication()).getMenuOptionByPosition(position) == SoccerAppApplication.MenuOptions.ROASTER)   {
            Intent intent = new Intent(this, RosterActivity.class);
            startActivity(intent);
        }
        if(((SoccerAppApplication)this.getApplication()).getMenuOptionByPosition(position) == SoccerAppApplication.MenuOptions.HISTORY)   {
            Intent intent = new Intent(this, ClubHistoryActivity.class);
            startActivity(intent);
        }
        if(((SoccerAppApplication)this.getApplication()).getMenuOptionByPosition(position) == SoccerAppApplication.MenuOptions.STORE)   {

            Intent webviewIntent = new Intent(this, WebViewActivity.class);
            // The store address comes from the application object and reaches the web view under
            // this extra key.
            webviewIntent.putExtra("com.genexususa.soccerapp.WebView_URL", ((SoccerAppApplication)this.getApplication()).getmStoreURL());
            startActivity(webviewIntent);
        }
        if(((SoccerAppApplication)this.getApplication()).getMenuOptionByPosition(position) == SoccerAppApplication.MenuOptions.ABOUT)   {

            Intent aboutIntent = new Intent(this, AboutActivity.class);
            startActivity(aboutIntent);
        }
        if(((SoccerAppApplication)this.getApplication()).getMenuOptionByPosition(position) == SoccerAppApplication.MenuOptions.VIDEOS)   {

            Intent videoIntent = new Intent(this, VideoActivity.class);
            startActivity(videoIntent);
        }
        if(((SoccerAppApplication)this.getApplication()).getMenuOptionByPosition(position) == SoccerAppApplication.MenuOptions.CONFIGURATION)   {

            Intent configurationIntent = new Intent(this, ConfigurationActivity.class);
            startActivity(configurationIntent);
        }

	}

	/**
	 * The position is kept on the application object, so it outlives this activity and is shared
	 * by all activities.
	 */
	public void setCurrentSelectedOption(int position){
		((SoccerAppApplication)this.getApplication()).setmPositionItemSelected(position);
	}


    protected void goToResultsActivity(){
        Intent intent = new Intent(this, ResultsActivity.class);
        startActivity(intent);
    }


   private void getApplicationMetadata(){
       Resources res = getResources();
       NetworkHelper helper = new NetworkHelper(this, this);

       // The app id is appended as the whole query string; for example, an id of 7 gives the
       // metadata URL followed by ?7.
       String url = res.getString(R.string.service_metadata_url) + "?"+ ((SoccerAppApplication)this.getApplication()).getmAppId();
       // The service id string tags the request so that networkHelperCallback can recognise its
       // response.
       helper.getServiceData(res.getString(R.string.service_metadata_id), url, new NavigationDrawerNetworkAdapter((SoccerAppApplication)this.getApplication()));
   }

    @Override
    public void networkHelperCallback(NetworkHelper.NetworkHelperResult result) {
        // Failed responses and responses for other services are ignored, which leaves the drawer
        // unbuilt. The result object is cast to JsonArray, so a successful metadata response must
        // carry one.
        if(result.getmResult() && result.getmServiceId().equals( this.getResources().getString(R.string.service_metadata_id))){
            ((SoccerAppApplication)this.getApplication()).setMenuResponse((JsonArray)result.getmResultObject());
            this.init();
        }
    }
}
