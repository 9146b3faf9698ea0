/*
 * Loads a list of video entries from a web service on each start, turns the returned JSON array
 * into VideoData records and shows them in a ListView through VideoCustomAdapter wrapped in a
 * SponsorListDecorator. onStart shows the progress container and sends the request with
 * VideoNetworkAdapter as the parser. networkHelperCallback then hides the progress, builds both
 * adapters and restores any saved scroll position. Tapping a row image either opens the sponsor
 * detail or saves the scroll position in mListIndex and mListTop and opens YoutubePlayerActivity
 * with the video id. When the activity starts again, the list is fetched again and scrolled back
 * to that spot.
 */
package com.belvatec.futbol.controler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.INetworkHelperAdapter;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.view.gxuImageView;

import java.util.ArrayList;
import java.util.List;

public class VideoActivity
        extends GxuNavigationDrawerActivity
        implements NetworkHelper.NetworkHelperListener{
    /**
     * mContext is never assigned here.
     */
    private Context mContext;
    private LinearLayout progressBarContainer;
    private NetworkHelper mNetworkHelper;
    /**
     * The list received from the last successful fetch, shared with VideoCustomAdapter and the
     * decorator.
     */
    private ArrayList<VideoData> mData;
    private ListView mList;
    private LayoutInflater mInflater;
    private SponsorListDecorator<VideoData> mVideoListAdapter;
    /**
     * Scroll position saved when a video is opened: the first visible row index and that row's top
     * offset in pixels. Both start at 0, meaning no restore.
     */
    private int mListIndex, mListTop;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GA_ScreenName = getString(R.string.video_activity);
        super.onCreate(savedInstanceState);
        setScreenIdentifier(SoccerAppApplication.ScreenIdentifiers.VideosList);
        setContentView(R.layout.activity_video);
        // Looked up after setContentView because onStart and the callback both change its
        // visibility.
        progressBarContainer = ((LinearLayout)findViewById(R.id.main_progress_container));

        super.SetupNavigationDrawer();

        //Inits
        mInflater = getLayoutInflater();
        // The request in onStart builds its own helper, so this instance is not used for the video
        // fetch.
        mNetworkHelper = new NetworkHelper(this,this);
    }

    @Override
    public void onStart(){
        super.onStart();

        // Shown on every start, including a return from the player, because the list is fetched
        // again each time.
        progressBarContainer.setVisibility(View.VISIBLE);


        // Must be set before the callback arrives, since the callback attaches the adapter to it.
        mList = (ListView)findViewById(R.id.video_activity_list);
        NetworkHelper helper = new NetworkHelper(getBaseContext(),this);
        String url = getResources().getString(R.string.service_youtube_videos);
        // The app id is appended as the whole query string with no parameter name, for example
        // "videos" becomes "videos?" followed by the id.
        url+="?" + ((SoccerAppApplication) getApplication()).getmAppId();

        // The response text is parsed by VideoNetworkAdapter.convertFromString, and its list comes
        // back as the result object in networkHelperCallback.
        helper.getServiceData("ayoutubesrv",url,new VideoNetworkAdapter());
    }


    @Override
    public void networkHelperCallback(NetworkHelper.NetworkHelperResult result) {
        // Metadata replies are left to the superclass and never touch the video list.
        if (result.getmServiceId().equals(getString(R.string.service_metadata_id))) {
            super.networkHelperCallback(result);
            return;
        }
        if(result.getmResult()){

            progressBarContainer.setVisibility(View.GONE);

            // The cast holds because convertFromString for this request returns an ArrayList of
            // VideoData.
            mData = (ArrayList<VideoData>) result.getmResultObject();
            // The same list goes to both the inner adapter and the decorator. The decorator later
            // answers isSponsorItem and opens sponsor details for a position.
            mVideoListAdapter = new SponsorListDecorator<VideoData>(this,mInflater,new VideoCustomAdapter(mInflater,mData),mData);
            mList.setAdapter(mVideoListAdapter);
            // The scroll position is restored when either value is nonzero; index 0 with no offset
            // is the top anyway.
            if(mListIndex != 0 || mListTop != 0) {
                // Puts row mListIndex mListTop pixels below the list's top. For example, index 5
                // with top -40 shows row 5 with 40 pixels scrolled off.
                mList.setSelectionFromTop(mListIndex, mListTop);
            }
        }else{
            // On failure the progress container is not hidden here; the superclass handler gets
            // the error.
            super.noDataHandler(result.getmError());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one row per video. Each call inflates a new view instead of reusing convertView and
     * reads the item straight from mData by position.
     */
    public class VideoCustomAdapter extends DecoratedListAdapter<VideoData> {
        private LayoutInflater mInflater;
        private List<VideoData> mData;

        public VideoCustomAdapter(LayoutInflater inflater, List<VideoData> data){
            mInflater = inflater;
            mData = data;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final VideoData item = mData.get(position);
            View view = mInflater.inflate(R.layout.video_activity_item,parent,false);

            //Imagen del Video
            gxuImageView img = (gxuImageView)view.findViewById(R.id.video_activity_item_image);

            img.setImage(item.getmImgURL());

            img.setContentMode(gxuImageView.IMAGE_CONTENT_MODE.FILL);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sponsor rows go to the sponsor detail without saving the scroll position.
                    if(mVideoListAdapter.isSponsorItem(position)){
                        mVideoListAdapter.goToSponsorDetail(position);
                    }else{
                        //Guardo posicion scroll
                        mListIndex = mList.getFirstVisiblePosition();
                        View firstChild = mList.getChildAt(0);
                        // The offset is measured from the list's top padding, so a partly hidden
                        // first row gives a negative value. For example, a child top of 10 with
                        // padding 16 gives -6. With no visible child it is 0.
                        mListTop = (firstChild == null)?0:(firstChild.getTop() - mList.getPaddingTop());

                        //Ejecuto activity que permite reproducir un Video de Youtube
                        Intent intent = new Intent(parent.getContext(), YoutubePlayerActivity.class);
                        // Only the id travels to the player, under the key that
                        // YoutubePlayerActivity reads.
                        intent.putExtra(YoutubePlayerActivity.VIDEO_ID,item.getmId());
                        startActivity(intent);

                    }
                }
            });

            //Titulo Video
            TextView title = (TextView)view.findViewById(R.id.video_activity_item_title);
            // Each text field is trimmed before display.
            title.setText(item.getmTitle().trim());

            //Tiempo transcurrido de Video
            TextView subtitle = (TextView)view.findViewById(R.id.video_activity_item_subtitle);
            subtitle.setText(item.getmTimeAgo().trim());

            //Duracion Video
            TextView duration = (TextView)view.findViewById(R.id.video_activity_item_duration);
            duration.setText(item.getmDuration().trim());

            //Visualizaciones
            TextView views = (TextView)view.findViewById(R.id.video_activity_item_views);
            // The view count is shown after a fixed label.
            views.setText("Visualizaciones "+item.getmViews().trim());

            return view;
        }

        //returns The number of items in the Adapter
        @Override
        public int getCount() {
            return mData.size();
        }

        //returns The object at the specified "position"
        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        //Returns the row id of the item at the specified "position"
        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        //Returns the type of View that will be created by getView(int, View, ViewGroup)
        //for the specified item
        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, so there is a single view type.
            return 0;
        }

        //Returns The number of types of that may be returned by getView(int, View, ViewGroup)
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public void addItem(VideoData item) {
            mData.add(item);
        }

        @Override
        public void clearData() {
            // Replaces only this adapter's own list reference. The activity's mData and the
            // decorator keep pointing at the old list.
            mData= new ArrayList<VideoData>();
        }
    }

    /**
     * Holds the seven string fields read from one JSON object. The channel title is stored but not
     * shown by getView.
     */
    private class VideoData{
        private String mId;
        private String mTitle;
        private String mImgURL;
        private String mDuration;
        private String mChannelTitle;
        private String mViews;
        private String mTimeAgo;

        /**
         * The argument order here is id, title, image URL, which differs from the order the fields
         * are read in convertFromString.
         */
        private VideoData(String id,
                        String title,
                        String imgURL,
                        String duration,
                        String channelTitle,
                        String views,
                        String timeAgo)
        {
            this.mId = id;
            this.mTitle = title;
            this.mImgURL = imgURL;
            this.mDuration = duration;
            this.mChannelTitle = channelTitle;
            this.mViews = views;
            this.mTimeAgo = timeAgo;
        }

        public String getmId() {
            return mId;
        }

        public void setmId(String mId) {
            this.mId = mId;
        }

        public String getmTitle() {
            return mTitle;
        }

        public void setmTitle(String mTitle) {
            this.mTitle = mTitle;
        }

        public String getmImgURL() {
            return mImgURL;
        }

        public void setmImgURL(String mImgURL) {
            this.mImgURL = mImgURL;
        }

        public String getmDuration() {
            return mDuration;
        }

        public void setmDuration(String mDuration) {
            this.mDuration = mDuration;
        }

        public String getmChannelTitle() {
            return mChannelTitle;
        }

        public void setmChannelTitle(String mChannelTitle) {
            this.mChannelTitle = mChannelTitle;
        }

        public String getmViews() {
            return mViews;
        }

        public void setmViews(String mViews) {
            this.mViews = mViews;
        }

        public String getmTimeAgo() {
            return mTimeAgo;
        }

        public void setmTimeAgo(String mTimeAgo) {
            this.mTimeAgo = mTimeAgo;
        }
    }

    private class VideoNetworkAdapter implements INetworkHelperAdapter {

        /**
         * Expects a top-level JSON array of objects, each with the seven string keys below, and
         * keeps the array order. An empty array gives an empty list. A missing key makes item.get
         * return null, so getAsString throws. A non-object element fails the cast.
         */
        @Override
        public Object convertFromString(String source) {
            ArrayList<VideoData> result = new ArrayList<VideoData>();

            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(source);
            JsonArray items = element.getAsJsonArray();

            String videoId, imgUrl, title, duration, channelTitle, views, timeAgo;
            JsonObject item;
            VideoData itemData;

            for (int i = 0; i < items.size(); i++) {
                item = (JsonObject) items.get(i);

                videoId = item.get("youtubeVideoId").getAsString();

                imgUrl = item.get("youtubeVideoUrl").getAsString();

                title = item.get("youtubeVideoTitle").getAsString();

                duration = item.get("youtubeVideoDuration").getAsString();

                channelTitle = item.get("youtubeVideoChannelTitle").getAsString();

                views = item.get("youtubeVideoViews").getAsString();

                timeAgo  = item.get("youtubeVideoTimeAgo").getAsString();

                itemData = new VideoData(
                        videoId,
                        title,
                        imgUrl,
                        duration,
                        channelTitle,
                        views,
                        timeAgo);

                result.add(itemData);
            }
            return result;
        }
    }
}
