/*
 * Shows a paged news list that mixes ordinary news items and tweets, with three filter tabs and a
 * tap action on each row. onCreate wraps an inner NewsListCustomAdapter in a SponsorListDecorator
 * that shares the same mData list, then wires the tabs and the scroll and click listeners.
 * callService requests one page for the current mFilter and mPage, and networkHelperCallback
 * appends the returned items, or replaces them when mPage is 0. onScroll moves to the next page,
 * and mFlagPaging holds further page requests until a successful callback clears it. onItemClick
 * sends sponsor rows to the decorator, tweets to a browser view of the tweet, and other items to
 * NewsItemActivity.
 */
package com.belvatec.futbol.controler;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.helpers.UtilHelper;
import com.belvatec.futbol.view.gxuImageView;

import java.util.ArrayList;
import java.util.List;

/** NEWS List Activity
 * 
 * This class handles the behaviour of the news list
 * There are two type of datanews items. Type A is the 
 * standard NewsItem.
 * Type B is the twitter item. In this case I try to reuse
 * what is possible and I share the id, body, date and image url.
 */

public class NewsListActivity extends GxuNavigationDrawerActivity
      implements NetworkHelper.NetworkHelperListener, AbsListView.OnScrollListener,  AdapterView.OnItemClickListener{

  /** Intent constant for passing NewList if to component. */  
  public final static String NEWS_LIST = "com.genexususa.soccerapp.NEWS_LIST";
  
  /** Number of news items requested per page. */
  public final static int NEWS_PAGE_SIZE = 10;
  
  /* member variables */
  private ArrayList<NewsItem> mData;                             // data source
  /**
   * Decorating adapter set on the ListView; it gets both the inner adapter and mData, and the
   * activity goes through it for clearing, adding, counting and sponsor checks.
   */
  private SponsorListDecorator<NewsItem> mNewsListAdapter;                       // adapter
  private LayoutInflater mInflater;                              
  private LinearLayout progressBarContainer;
  /**
   * False until the first non-metadata network callback arrives, success or failure; it decides
   * whether a failed call goes to networkErrorHandler or to noDataHandler.
   */
  private Boolean mFirstUICalled = false;
  /**
   * Zero-based page index; callService turns it into an offset of mPage * NEWS_PAGE_SIZE, and the
   * value 0 makes a successful callback clear the list before adding rows.
   */
  private int mPage = 0;
  private ListView mListView;
  /**
   * Set by onScroll when it asks for the next page and cleared only by a successful callback, so
   * reaching the end of the list again while a page is pending asks for nothing more.
   */
  private Boolean mFlagPaging = false;
  /**
   * Filter code placed after the app id in the service URL; the todas tab sets 0, noticias sets 1
   * and twitter sets 2.
   */
  private int mFilter = 0;
  private LinearLayout mTodasLine;
  private LinearLayout mTwitterLine;
  private LinearLayout mNoticiasLine;
  private LinearLayout mRootView;

  /* Member Functions */
  
  /**
   * Setup Activity.
   */  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Assigned before super.onCreate so the screen name is already set when the base class's
    // onCreate runs.
    GA_ScreenName = getString(R.string.newsListActivity_screnName);
    super.onCreate(savedInstanceState);
    super.setScreenIdentifier(SoccerAppApplication.ScreenIdentifiers.NewsList);
    setContentView(R.layout.activity_news_list);
    mInflater = getLayoutInflater();
    //Activity Setup
    progressBarContainer = (LinearLayout) findViewById(R.id.main_progress_container);
    
    // Setup CustomAdapter
    mData = new ArrayList<NewsItem>();
    // The inner adapter and the decorator receive the same mData list, so items added through
    // addItem are what the inner getView reads by position.
    mNewsListAdapter =
            new SponsorListDecorator<NewsItem>(this,mInflater,new NewsListCustomAdapter(mInflater,mData),mData);
    
    //Setup List
    mListView = (ListView) getWindow().getDecorView().findViewById(R.id.news_list);
    mListView.setAdapter(mNewsListAdapter);
    mListView.setOnScrollListener(this);
    mListView.setOnItemClickListener(this);
    
    //Setup Line Indicator for filters
    mTodasLine = (LinearLayout) findViewById(R.id.news_list_filer_todas_line);
    // Each of the three tab underline views gets entry 1 of the application's basic color palette
    // as its background resource.
    mTodasLine.setBackgroundResource(((SoccerAppApplication) getApplication()).getmBasicColorPalette()[1]);
    mTwitterLine = (LinearLayout) findViewById(R.id.news_list_filer_twitter_line);
    mTwitterLine.setBackgroundResource(((SoccerAppApplication) getApplication()).getmBasicColorPalette()[1]);
    mNoticiasLine = (LinearLayout) findViewById(R.id.news_list_filer_noticias_line);
    mNoticiasLine.setBackgroundResource(((SoccerAppApplication)getApplication()).getmBasicColorPalette()[1]);
        
    //Setup Listener for filters
    findViewById(R.id.news_list_filter_todas).setOnClickListener(new View.OnClickListener() {
      // Each tab shows only its own underline, sets its filter code and resets mPage to 0 before
      // loading, so the reply replaces the current rows instead of being added to them.
      @Override
      public void onClick(View arg0) {
        mTodasLine.setVisibility(View.VISIBLE);
        mTwitterLine.setVisibility(View.INVISIBLE);
        mNoticiasLine.setVisibility(View.INVISIBLE);
        mFilter = 0;
        mPage = 0;
        callService();
      }  
    });
    
    findViewById(R.id.news_list_filter_twitter).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        mTodasLine.setVisibility(View.INVISIBLE);
        mTwitterLine.setVisibility(View.VISIBLE);
        mNoticiasLine.setVisibility(View.INVISIBLE);
        // The twitter tab uses filter code 2, the same value onItemClick and getView check on
        // getmNewsType to spot a tweet.
        mFilter = 2;
        mPage = 0;
        callService();
      }  
    });
    
    findViewById(R.id.news_list_filter_noticias).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        mTodasLine.setVisibility(View.INVISIBLE);
        mTwitterLine.setVisibility(View.INVISIBLE);
        mNoticiasLine.setVisibility(View.VISIBLE);
        mFilter = 1;
        mPage = 0;
        callService();
      }  
    });

    // Called last, once the content view and list are set up.
    super.SetupNavigationDrawer();
  }
  
  /*
   * Get the news asynchronously
   */
  
  @Override
  public void onStart(){
    super.onStart();
    // Loads only while the list is empty (first start, retry), so coming back from an item keeps its pages.
    if (mNewsListAdapter.getCount() == 0) {
      callService();
      progressBarContainer.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * onResume Telling who am I to the superclass to draw the nav bar.
   */
  @Override
  public void onResume() {
      super.onResume();
      super.setCurrentSelectedOption(((SoccerAppApplication) getApplication())
              .getMenuPositionByOption(
                      SoccerAppApplication.MenuOptions.NEWS));
  }
  
  /**
   * Implementing AbsListView.OnScrollListener
   * Nothing to do on scroll state changes.
   */
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {    
  }
  
  /**
   * Implementing AbsListView.OnScrollListener
   * I am only interested in when we go down to the end of the data, 
   * calling a new page.
   */
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
    
    // Loads more only when the last row is on screen and the list holds at least one page; for
    // example totalItemCount 10, firstVisibleItem 4 and visibleItemCount 6 give 4 + 6 = 10, so
    // page 1 is requested at offset 10.
    if(totalItemCount != 0 && (totalItemCount >= NEWS_PAGE_SIZE) && 
            ((firstVisibleItem + visibleItemCount) == totalItemCount) ){
      
      if(!mFlagPaging){
        mFlagPaging = true;
        // mPage moves up before callService because callService reads it to compute the offset.
        mPage++;
        callService();
      }
    }
  }
  
  /*
   * Method to call the Service
   */
  private void callService(){
    Resources res = getBaseContext().getResources();
    NetworkHelper mHelper =  new NetworkHelper(getBaseContext(),this);
    // URL is the news service URL, then "?", then the app id, a comma and the filter code; for
    // example app id 7 with filter 2 gives "<news url>?7,2".
    String url = res.getString(R.string.service_news_url) + "?" + 
                 ((SoccerAppApplication)getApplication()).getmAppId() + "," +
                  mFilter; 
    
    Log.d("newslist","call service for page" + mPage);
    
    // The page is passed as an offset and a count; for example mPage 2 gives offset 20 and count
    // 10. NewsFragmentNetworkAdapter converts the response into the List of NewsItem that the
    // callback casts.
    mHelper.getServiceData(res.getString(R.string.service_news_id),url,
                           new NewsFragmentNetworkAdapter(),mPage*NEWS_PAGE_SIZE,NEWS_PAGE_SIZE);
  }
  
  /**
   * Implementing NetworkHelperListener
   */
  @Override
  public void networkHelperCallback(NetworkHelper.NetworkHelperResult result) {
    // Metadata replies share this listener with the news replies; they go to the base class and
    // skip the list handling below.
    if (result.getmServiceId().equals(getString(R.string.service_metadata_id))) {
      super.networkHelperCallback(result);
      return;
    }
    Log.e("NewsListActivity","NetworkCallback");
    // The progress bar is hidden on every news reply, success or failure.
    progressBarContainer.setVisibility(View.GONE);
    if (result.getmResult()){
      Log.e("NewsListActivity","Succesful");
      // Page 0 replaces the rows; a failure (offline, after the stored page) leaves them shown.
      if (mPage == 0){
           mNewsListAdapter.clearData();
      }
      
      // SUCCESFUL CALL 
      List<NewsItem> list = (List<NewsItem>) result.getmResultObject();
      for (NewsItem i : list){
        mNewsListAdapter.addItem(i);
      }
      mNewsListAdapter.notifyDataSetChanged();
      
      // Cleared only here, so the next page can be requested by onScroll once this page has been
      // added.
      mFlagPaging = false;
      
    } 
    else {
      Log.e("NewsListActivity","NOT Succesful");
      
      // Before any callback the list has never been filled, so the base class's no-data handler is
      // used; after that the network error handler is used.
      if(mFirstUICalled){
        Log.e("NewsListActivity","Has Data Succesful");
        super.networkErrorHandler(result.getmError());
      }
      else
      {
        Log.e("NewsListActivity","Does Not Have Data");
        super.noDataHandler(result.getmError());
      }
    }
    
    mFirstUICalled = true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every item is passed on to the base class, which decides the return value.
    item.getItemId();
    
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * By Implementing onClickItem I can go to the detail news when user taps one.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    Log.e("NEWSLISTACTIVITY","Tapped");
    // Sponsor positions are checked first, since those rows come from the decorator and carry no
    // NewsItem tag.
    if(mNewsListAdapter.isSponsorItem(position)){
        mNewsListAdapter.goToSponsorDetail(position);
    }
    else{
    // The tag is the NewsItem that getView stored on the row, so the item comes from the clicked
    // view rather than from the position.
    NewsItem newsItem = (NewsItem) v.getTag();
    if(newsItem.getmNewsType() == 2){
      Log.e("NEWSLISTACTIVITY","Is Twitter");
      //Then we let the system handle what to do with the tweet.
      
      Intent tweet_in_browser = new Intent(Intent.ACTION_VIEW,
             Uri.parse("http://twitter.com/" + newsItem.getmNewsItemTwitterUserHandle().substring(1) + "/status/" + newsItem.getmId()));
      
      startActivity(tweet_in_browser);
    }
    else
    {
      // Other items open NewsItemActivity in this task, with each field passed as a separate
      // string extra.
      Log.e("NEWSLISTACTIVITY","Is not Twitter");
      //Then I handle a newsPanel.
      //Intent shows in the context of this activity.
      Intent intent = new Intent(this, NewsItemActivity.class);
      
      //Pass all data to news represent activity
      intent.putExtra("com.genexususa.soccerapp.NEWS_ITEM_ID", newsItem.getmId());
      intent.putExtra("com.genexususa.soccerapp.NEWS_ITEM_TITLE", newsItem.getmTitle());
      intent.putExtra("com.genexususa.soccerapp.NEWS_ITEM_DATE", newsItem.getmDate());
      intent.putExtra("com.genexususa.soccerapp.NEWS_ITEM_BODY", newsItem.getmBody());
      intent.putExtra("com.genexususa.soccerapp.NEWS_ITEM_IMAGE", newsItem.getmImageUrl());
      intent.putExtra("com.genexususa.soccerapp.NEWS_ITEM_URL",newsItem.getmItemUrl());
      intent.putExtra("com.genexususa.soccerapp.NEWS_ITEM_SHORT_URL",newsItem.getmItemShortUrl());
      Log.e("NEWSLISTACTIVITY","Before StartActivity");
      startActivity(intent);
      Log.e("NEWSLISTACTIVITY","After Start Avtivity");
    }
    }
  }
  
  /*
   * Inner class that represents my Custom View.
   * This class extends the DecoratedListAdapter
   */
  public class NewsListCustomAdapter extends DecoratedListAdapter<NewsItem>{

      /**
       * Inner adapter that draws each row; the decorator above it adds the sponsor rows.
       */
      private LayoutInflater mInflater;
      private ArrayList<NewsItem> mData;
      
      /**
       * Stores the shared inflater and the same list the activity and decorator hold.
       */
      public NewsListCustomAdapter(LayoutInflater inflater,ArrayList data){
        mInflater = inflater;
        mData = data;
      }
      
      @Override
      public int getViewTypeCount() {
        // Tweets and news items use different layouts but are reported as a single view type,
        // which fits getView inflating a new view for every call instead of reusing the one passed
        // in.
        return 1; //I have only one type of view
      }
      
      @Override
      public int getItemViewType(int position) {
        return 0;
      }
      
      @Override
      public View getView(int position, View view, ViewGroup parent) {
        
        NewsItem nItem = mData.get(position);
        
        if (nItem.getmNewsType() == 2){
          
          // A tweet whose image URL has zero or one characters gets the layout without an image;
          // longer URLs load into the tweet image view, with no_photo_news as its empty state.
          if(nItem.getmImageUrl().length() <= 1){
            view = mInflater.inflate(R.layout.news_list_item_tweet_no_image,parent,false);
          }
          else{
            view = mInflater.inflate(R.layout.news_list_item_tweet,parent,false);
            gxuImageView tweetImage = (gxuImageView) view.findViewById(R.id.news_item_twitter_image);
            tweetImage.setContentMode(gxuImageView.IMAGE_CONTENT_MODE.FILL);
            tweetImage.setEmptyStateId(R.drawable.no_photo_news);
            tweetImage.setImage(nItem.getmImageUrl(),true);
          }
          
          // Storing the item as the view tag is what lets onItemClick find the tweet or news item
          // behind a tapped row.
          view.setTag(nItem);
          
          TextView txt = (TextView) view.findViewById(R.id.news_item_twitter_user_name);
          txt.setText(nItem.getmNewsItemTwitterUserName());
          
          txt = (TextView) view.findViewById(R.id.news_item_twitter_user_handle);
          txt.setText(nItem.getmNewsItemTwitterUserHandle());
          
          txt = (TextView) view.findViewById(R.id.news_item_twitter_date);
          // The tweet time is formatted from the item's date value by UtilHelper.getUsingTime,
          // while news rows show the date string as it is.
          txt.setText(UtilHelper.getUsingTime(nItem.getmDateD()));
          
          txt = (TextView) view.findViewById(R.id.news_item_twitter_body);
          txt.setText(nItem.getmBody());

          gxuImageView img = (gxuImageView) view.findViewById(R.id.news_item_twitter_user_image);
          img.setContentMode(gxuImageView.IMAGE_CONTENT_MODE.FILL);
          img.setEmptyStateId(R.drawable.no_photo_news);
          img.setImage(nItem.getmNewsItemTwitterUserImageUrl(), true);
        }
        
        
        else{
        // News items always inflate news_list_item_a, and the row's title, date, body and image
        // fields come from the item.
        view = mInflater.inflate(R.layout.news_list_item_a, parent,false);
        
        view.setTag(nItem);
        
       
        //Title
        TextView txt = (TextView) view.findViewById(R.id.news_item_title);
        txt.setText(nItem.getmTitle());
        
        //Date
        txt = (TextView) view.findViewById(R.id.news_item_date);
        txt.setText(nItem.getmDate());
        
        //Body
        txt = (TextView) view.findViewById(R.id.news_item_body);
        txt.setText(nItem.getmBody());
        
        //Image 
        gxuImageView img = (gxuImageView) view.findViewById(R.id.news_item_image);
        img.setContentMode(gxuImageView.IMAGE_CONTENT_MODE.FILL);
        img.setEmptyStateId(R.drawable.no_photo_news);
        // An empty image URL shows the no_photo_news drawable directly instead of loading a URL.
        if( !nItem.getmImageUrl().isEmpty()){
          img.setImage(nItem.getmImageUrl(),true);
        }
        else{
          img.setImage(R.drawable.no_photo_news);
        }
        }
        return view;
      }

      @Override
      public Object getItem(int position) {
        return mData.get(position);
      }

      @Override
      public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
      }
      
      @Override
      public int getCount() {
        return mData.size();
      }

      @Override
      public void addItem(NewsItem item) {
        mData.add(item);
      }

      @Override
      public void clearData() {
        mData = new ArrayList<NewsItem>();
      }
  }
}
