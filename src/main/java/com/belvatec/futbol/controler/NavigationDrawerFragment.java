package com.belvatec.futbol.controler;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.view.StyledTextView;

import java.util.ArrayList;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Shared preference tracking whether the user has opened the drawer manually.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Stays null until setUp runs; isDrawerOpen, selectItem and onCreateOptionsMenu check for
     * that.
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    /**
     * Index into mData, not into the server menu array. It starts at 0, is replaced by the saved
     * value in onCreate, and follows mCurrentSelectedView when the adapter sets it.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * Row currently drawn as selected. The adapter fills it with the highlighted row, or with the
     * first row it builds until then, and onClick needs it set before it runs.
     */
    private View mCurrentSelectedView;
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;

    /**
     * Holds only NavigationDrawlerItem entries. The same list object is handed to the adapter, so
     * clearing it here also empties the adapter's data.
     */
    private ArrayList mData = new ArrayList();
    private RelativeLayout mDrawer;
    private LayoutInflater mInflater;
    Boolean mFirstUICalled;

    private ArrayList<NavigationDrawerListener> mListeners = new ArrayList<NavigationDrawerListener>();
    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("DRAWERCREATE", "CREATE!");
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            // Written by onSaveInstanceState under the same key.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("DRAWERCREATEVIEW", "CREATEVIEW");
        mInflater = inflater;
        mDrawer = (RelativeLayout) inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);

        mDrawerListView = (ListView) mDrawer.findViewById(R.id.navigation_drawer_list);

        mFirstUICalled = false;

        return mDrawer;
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp, because there is no layout to ask.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *  @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        Log.e("DRAWERSETUP", "SETUP");
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        ActionBar actionBar = getActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The bar background is replaced only when the application asks for it. Otherwise the
        // theme's background stays.
        if(((SoccerAppApplication)getActivity().getApplication()).getHasNavBarBackground()) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(((SoccerAppApplication) getActivity().getApplication()).getTeamImageBarResourceId()));
        }

        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Log.d("test daniel", "close");
                // Drawer events can arrive after the fragment is detached, when getActivity()
                // would be null.
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Log.d("test daniel", "open");
                if (!isAdded()) {
                    return;
                }

                // Stored only on the first manual open. apply() writes in the background, so the
                // in-memory flag is what later checks read.
                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // The toggle is created above and is not attached until this line, so no drawer event
        // reaches it earlier.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.e("DRAWERSTART", "START?");
        // These buttons belong to the activity layout, not this fragment's view. If either id is
        // missing there, setOnClickListener throws. New listeners are set on every onStart, which
        // resets their mClicked state.
        final ImageView helpButton = (ImageView)getActivity().findViewById(R.id.navigation_drawer_button_help);
        final ImageView configButton = (ImageView)getActivity().findViewById(R.id.navigation_drawer_button_configuration);
        helpButton.setOnClickListener(new View.OnClickListener() {
            // The first click navigates and turns the icon white. The next click only turns it
            // gray again and does not navigate. If help is already the selected position, nothing
            // happens and mClicked stays false.
            boolean mClicked = false;
            @Override
            public void onClick(View v) {
                if(mClicked) {
                    mClicked = false;
                    ((ImageView)v).setImageResource(R.drawable.help_gray);
                }
                else{
                    int previouslySelected = ((SoccerAppApplication)getActivity().getApplication()).getmPositionItemSelected();

                    final int helpPosition = ((SoccerAppApplication)getActivity().getApplication()).getMenuPositionByOption(SoccerAppApplication.MenuOptions.ABOUT);


                    // The application-wide position is stored before the delayed callback, so a
                    // repeated click on the same target is ignored.
                    if (helpPosition != previouslySelected) {
                        ((SoccerAppApplication) getActivity().getApplication()).setmPositionItemSelected(helpPosition);
                        mClicked = true;

                        ((ImageView)v).setImageResource(R.drawable.help_white);
                        Handler handler = new Handler();
                        // The callback fires 200 ms later, after closeDrawer below has begun. It
                        // reads mCallbacks when it runs, not when it is posted, and skips a null one.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (mCallbacks != null) mCallbacks.onNavigationDrawerItemSelected(helpPosition);
                            }
                        }, 200);

                        mDrawerLayout.closeDrawer(mFragmentContainerView);
                    }
                }
            }
        });

        configButton.setOnClickListener(new View.OnClickListener() {
            // Same click-toggle rules as the help button, with the configuration position.
            boolean mClicked = false;

            @Override
            public void onClick(View v) {
                if(mClicked) {
                    mClicked = false;
                    ((ImageView)v).setImageResource(R.drawable.settings_gray);
                }
                else{
                    int previouslySelected = ((SoccerAppApplication)getActivity().getApplication()).getmPositionItemSelected();

                    final int configurationPosition = ((SoccerAppApplication)getActivity().getApplication()).getMenuPositionByOption(SoccerAppApplication.MenuOptions.CONFIGURATION);


                    if (configurationPosition != previouslySelected) {
                        ((SoccerAppApplication) getActivity().getApplication()).setmPositionItemSelected(configurationPosition);
                        mClicked = true;

                        ((ImageView)v).setImageResource(R.drawable.settings_white);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (mCallbacks != null) mCallbacks.onNavigationDrawerItemSelected(configurationPosition);
                            }
                        }, 200);

                        mDrawerLayout.closeDrawer(mFragmentContainerView);
                    }
                }
            }
        });
    }



    /**
     * The comparison uses the application-wide selection, not mCurrentSelectedPosition, which
     * onClick has already overwritten. Picking the current item again does nothing except log.
     */
    private void selectItem(int position) {

        int previouslySelected = ((SoccerAppApplication)getActivity().getApplication()).getmPositionItemSelected();

        if (position != previouslySelected) {
            mCurrentSelectedPosition = position;

            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            }
            final int pos = position;
            // mCallbacks is null after onDetach, and then the item is not announced, whether the
            // detach comes before the post or in the 200 ms after it. The stored position below is
            // updated either way.
            if (mCallbacks != null) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mCallbacks != null) mCallbacks.onNavigationDrawerItemSelected(pos);
                    }
                }, 200);
            }

            ((SoccerAppApplication) getActivity().getApplication()).setmPositionItemSelected(position);
        }

        Log.e("DRAWERSELECTEDITEMPOSITION", "Ended? " + ((SoccerAppApplication) getActivity().getApplication()).getmPositionItemSelected());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, so a host that does not implement the callbacks is caught before
        // any click.
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped here so that later selections do not call into a detached activity.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Assumes setUp has created mDrawerToggle.
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app context in the action bar. See also
        // showGlobalContextActionBar, which controls the top-left area of the action bar.
        if (mDrawerLayout != null && isDrawerOpen()) {
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home/up button, opening or closing the drawer. Requires setUp to
        // have run.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Updates the action bar to show the global app 'context', rather than just what's in the
     * current screen.
     */
    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    private ActionBar getActionBar() {
        // Throws ClassCastException if the host is not an ActionBarActivity.
        return ((ActionBarActivity)getActivity()).getSupportActionBar();
    }


    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Rebuilds the list from menu entries, each an object with MenuIcon and MenuTitle. toString()
     * yields JSON text, so every quote character is stripped. Titles "premium", "settings" and
     * "help", in any case, show activity buttons instead of rows. Nothing here hides them again.
     * Example: titles Home, Help, News give two rows, at positions 0 and 1, and a visible help
     * button.
     */
    public void processMenuItems(JsonArray menu) {
        Log.e("DRAWER", "PROCESSMENUITEMS CALLED");
        mData.clear();
        // The rows are built again, so the current row is taken from the new ones.
        mCurrentSelectedView = null;

        for(int i = 0; i < menu.size(); i++) {
            JsonObject data = (JsonObject)menu.get(i);
            String MenuIconName = data.get("MenuIcon").toString().replace("\"", "").trim();
            String MenuText = data.get("MenuTitle").toString().replace("\"","").trim();

            if(MenuText.equalsIgnoreCase("premium") || MenuText.equalsIgnoreCase("settings") || MenuText.equalsIgnoreCase("help")) {
                if(MenuText.equalsIgnoreCase("premium")){
                    LinearLayout premiumButton = (LinearLayout)getActivity().findViewById(R.id.drawer_premium_access);
                    premiumButton.setVisibility(View.VISIBLE);
                }

                if(MenuText.equalsIgnoreCase("settings")){
                    ImageView configButton = (ImageView)getActivity().findViewById(R.id.navigation_drawer_button_configuration);
                    configButton.setVisibility(View.VISIBLE);
                }

                if(MenuText.equalsIgnoreCase("help")){
                    ImageView helpButton = (ImageView)getActivity().findViewById(R.id.navigation_drawer_button_help);
                    helpButton.setVisibility(View.VISIBLE);
                }
            }
            else {
                mData.add(new NavigationDrawlerItem(MenuIconName, MenuText));
            }
        }


        // A new adapter is built on every call, and it shares mData.
        NavigationDrawlerCustomAdapter adapter = new NavigationDrawlerCustomAdapter(mInflater, this, mData);
        mDrawerListView.setAdapter(adapter);

    }

    /**
     * Repaints the old row as unselected, the clicked row as selected, then selects it. Icons come
     * from drawable names: icon "news" uses "news_gray" and "news_white". getIdentifier returns 0
     * when a name is not found.
     */
    @Override
    public void onClick(View v) {
        Log.e("DRAWERCLICK", "SELECTED???");

        NavigationDrawlerItem citem = (NavigationDrawlerItem)(mData.get(mCurrentSelectedPosition));
        TextView ctxtView = (TextView)mCurrentSelectedView.findViewById(R.id.navigation_drawer_item_title);
        ctxtView.setTextAppearance(mInflater.getContext(), R.style.menu_item_text_notselected );
        ImageView cimgView = (ImageView)mCurrentSelectedView.findViewById(R.id.navigation_drawer_item_image);
        cimgView.setImageResource(mInflater.getContext().getResources().getIdentifier(citem.getmImageName().trim() + "_gray", "drawable", mInflater.getContext().getPackageName()));
        mCurrentSelectedView.findViewById(R.id.navigation_drawer_list_marker).setVisibility(View.GONE);

        // The tag is the row position that getView stores as an Integer.
        mCurrentSelectedPosition = (int)v.getTag();
        mCurrentSelectedView = v;

        NavigationDrawlerItem item = (NavigationDrawlerItem)(mData.get(mCurrentSelectedPosition));
        TextView txtView = (TextView)mCurrentSelectedView.findViewById(R.id.navigation_drawer_item_title);
        txtView.setTextAppearance(mInflater.getContext(), R.style.menu_item_text );
        ImageView imgView = (ImageView)mCurrentSelectedView.findViewById(R.id.navigation_drawer_item_image);
        imgView.setImageResource(mInflater.getContext().getResources().getIdentifier(item.getmImageName().trim() + "_white", "drawable", mInflater.getContext().getPackageName()));
        mCurrentSelectedView.findViewById(R.id.navigation_drawer_list_marker).setVisibility(View.VISIBLE);

        selectItem(mCurrentSelectedPosition);
    }

    /**
     * One drawer row: the icon's base drawable name and its title.
     */
    public class NavigationDrawlerItem{
        private String mImageName;
        private String mTitle;

        public NavigationDrawlerItem(String imageName, String Title) {
            mImageName = imageName;
            mTitle = Title;
        }

        public String getmImageName() {
            return mImageName;
        }

        public void setmImageName(String mImageName) {
            this.mImageName = mImageName;
        }

        public String getmTitle() {
            return mTitle;
        }

        public void setmTitle(String mTitle) {
            this.mTitle = mTitle;
        }
    }

    /**
     * Adapter over the shared item list. Every row is inflated fresh and convertView is never
     * reused.
     */
    public class NavigationDrawlerCustomAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList mData = new ArrayList();
        private View.OnClickListener mOnClickListener;

        public NavigationDrawlerCustomAdapter(LayoutInflater inflater, View.OnClickListener listerner, ArrayList data ) {
            mInflater = inflater;
            mOnClickListener = listerner;
            mData = data;
        }

        @Override
        public View  getView(int position, View convertView, ViewGroup parent){
            NavigationDrawlerItem item = (NavigationDrawlerItem)(mData.get(position));
            View view = mInflater.inflate(R.layout.fragment_navigation_drawer_item, parent, false);

            StyledTextView textView = (StyledTextView) view.findViewById(R.id.navigation_drawer_item_title);
            textView.setText(item.getmTitle());
            ImageView imageView = (ImageView) view.findViewById(R.id.navigation_drawer_item_image);
            imageView.setImageResource(mInflater.getContext().getResources().getIdentifier(item.getmImageName().trim() + "_gray", "drawable", mInflater.getContext().getPackageName()));

            // Highlighting follows the application-wide selected position, so it survives
            // rebuilding the adapter.
            if (position == ((SoccerAppApplication)getActivity().getApplication()).getmPositionItemSelected()) {
                TextView txtView = (TextView)view.findViewById(R.id.navigation_drawer_item_title);
                txtView.setTextAppearance(mInflater.getContext(), R.style.menu_item_text );
                ImageView imgView = (ImageView)view.findViewById(R.id.navigation_drawer_item_image);
                imgView.setImageResource(mInflater.getContext().getResources().getIdentifier(item.getmImageName().trim() + "_white", "drawable", mInflater.getContext().getPackageName()));
                view.findViewById(R.id.navigation_drawer_list_marker).setVisibility(View.VISIBLE);
            }
            // The highlighted row becomes the fragment's current row; until one is built, whichever
            // row is built first.
            if (mCurrentSelectedView == null || position == ((SoccerAppApplication)getActivity().getApplication()).getmPositionItemSelected()) {
                mCurrentSelectedView = view;
                mCurrentSelectedPosition = position;
            }

            // The fragment handles clicks. It reads the position back from the tag.
            view.setOnClickListener(mOnClickListener);
            view.setTag(position);

            return view;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public int getItemViewType(int position)
        {
            return 0;
        }
    }

}
