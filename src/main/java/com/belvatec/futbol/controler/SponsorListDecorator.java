package com.belvatec.futbol.controler;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.INetworkErrorDelegate;
import com.belvatec.futbol.helpers.INetworkHelperAdapter;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.model.Sponsor;
import com.belvatec.futbol.view.gxuImageView;

import java.util.ArrayList;

/**
 * Wraps a list adapter and inserts a sponsor banner every ads-frequency positions.
 * @param <T> This is the Type of DataType for your list
 */
public class SponsorListDecorator<T> extends BaseAdapter implements
        NetworkHelper.NetworkHelperListener {

    private INetworkErrorDelegate mNetworkErrorDelegate;
    private gxuImageView mImage;
    private LayoutInflater mInflater;
    private ArrayList mData;
    View sponsorView;
    private DecoratedListAdapter mDecoratedListAdapter;
    private ActionBarActivity mActivity;
    private ArrayList loadedBanners;

    /**
     * The data list is changed in place: sponsor placeholders are inserted into it before it
     * becomes mData.
     */
    public SponsorListDecorator(ActionBarActivity activity, LayoutInflater inflater, DecoratedListAdapter decoratedListAdapter, ArrayList data) {

        mDecoratedListAdapter = decoratedListAdapter;
        loadedBanners = new ArrayList<Sponsor>();
        mActivity = activity;
        mInflater = inflater;

        transFormData(data);
    }

    /**
     * Sponsor slots share this view and image while one slot at a time is on screen; a slot shown
     * beside it gets a view of its own, with the sponsor already answered. Each call sends another
     * request until a sponsor response has filled loadedBanners.
     */
    public View getSponsorView(ViewGroup parent){

        if(sponsorView == null || sponsorView.getParent() != null){
            sponsorView = mInflater.inflate(R.layout.sponsor_fragment, parent, false);
            mImage = (gxuImageView)sponsorView.findViewById(R.id.sponsorImage);
            sponsorView.setTag(new SponsorViewHolder());
            if(loadedBanners.size() > 0 && !((Sponsor)loadedBanners.get(0)).mImageUrl.isEmpty()){
                mImage.setImage(((Sponsor)loadedBanners.get(0)).mImageUrl);
            }
        }

        if(loadedBanners.size() == 0){
            Resources res = mActivity.getBaseContext().getResources();

            // Make the service call and fill the list
            NetworkHelper helper = new NetworkHelper(mActivity.getBaseContext(), this);
            helper.setmCheckLocalDB(false);


            String screenId;
            if(mActivity instanceof  GxuBaseActivity){
                GxuBaseActivity baseActivity = (GxuBaseActivity)mActivity;
                screenId = baseActivity.getScreenIdentifier().toString();
            }else{
                screenId = SoccerAppApplication.ScreenIdentifiers.Default.toString();
            }
            String url = res.getString(R.string.service_sponsor_url) + "?"
                    + ((SoccerAppApplication)mActivity.getApplication()).getmAppId() + "," + screenId;

            helper.getServiceData(res.getString(R.string.service_sponsor_id),url,
                    new SponsorFragmentNetworkAdapter());
        }

        return sponsorView;
    }

    public boolean isSponsorItem(int position){
        // Sponsor slots are positions that are multiples of the ads frequency, including 0. With a
        // frequency of 0 or less there are none.
        return  (getItemViewType(position) == 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View returnView;

        if(getItemViewType(position) == 0){
            returnView = convertView = getSponsorView(parent);
        }
        else{
            // We check if the returned converView for non sponsors views is for sponsor
            // if it's it just null it for the call to inner decorator to init a new one
            if(convertView != null && convertView.getTag() instanceof SponsorViewHolder){
                convertView = null;
            }
            convertView = mDecoratedListAdapter.getView(position, convertView, parent);
            returnView = convertView;
        }

        return returnView;
    }

    @Override
    public void networkHelperCallback(NetworkHelper.NetworkHelperResult result) {
        if (result.getmResult()) {
            Sponsor sponsor = (Sponsor) result.getmResultObject();
            if (!sponsor.mImageUrl.isEmpty()) {
                mImage.setImage(sponsor.mImageUrl);
            }

            /** Here I add that Sponsor element to all called banners **/
            // one banner for each sponsor slot in the list
            int adsFrequency = ((SoccerAppApplication) mActivity.getApplication()).getAdsFrequency();
            // Adds one entry per sponsor slot, rounding up. For example, 6 rows at frequency 3
            // gives (6+2)/3 = 2 banners, for positions 0 and 3.
            for (int i = 0; i < (mData.size() + adsFrequency - 1) / adsFrequency; i++) {
                loadedBanners.add(sponsor);
            }
            // Sponsor slots already on screen beside the last one are built again with the image.
            notifyDataSetChanged();
        }
    }


    public void goToSponsorDetail(int position){

        // Maps a list position to its banner: position 3 at frequency 3 is banner 1. A banner with
        // no sponsor response yet opens nothing.
        int sponsorPosition = position/((SoccerAppApplication) mActivity.getApplication()).getAdsFrequency();
        Sponsor sponsorItem = sponsorPosition < loadedBanners.size() ? (Sponsor)loadedBanners.get(sponsorPosition) : null;

        if (sponsorItem != null && !sponsorItem.getmLinkUrl().isEmpty()) {
            Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(sponsorItem.getmLinkUrl()));
            mActivity.startActivity(browserIntent);
        }

    }

    /**
     * Inserts a placeholder Sponsor at every multiple of the ads frequency while the list grows.
     * For example, [a,b,c,d] at frequency 3 becomes [S,a,b,S,c,d]. A frequency of 0 or less leaves
     * the data unchanged.
     */
    public void transFormData(ArrayList data){
        for(int i = 0; i < data.size(); i++){
            int adsFrequency = ((SoccerAppApplication) mActivity.getApplication()).getAdsFrequency();
            if(adsFrequency > 0 && i%adsFrequency == 0){
                 data.add(i,  new Sponsor("", "", ""));
             }
        }
        mData = data;
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for sponsor and regular rows alike.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A frequency of 0 or less makes every row type 1, so there are no sponsor slots.
        return ((SoccerAppApplication) mActivity.getApplication()).getAdsFrequency()>0?
                position%((SoccerAppApplication) mActivity.getApplication()).getAdsFrequency():1;
    }

    public void addItem(final T item) {
        // Keeps sponsor slots at multiples of the frequency as rows are appended. A
        // SponsorViewHolder stands in for the banner.
        if(isSponsorItem(mData.size()) ){
            // The next slot is a sponsor slot
            mData.add(new SponsorViewHolder());
            mDecoratedListAdapter.addItem(item);
            // A slot added after the sponsor answer gets that same answer.
            if (!loadedBanners.isEmpty()) {
                loadedBanners.add(loadedBanners.get(0));
            }
        }

        mData.add(item);
        mDecoratedListAdapter.addItem(item);
    }

    public void clearData(){
        // Sponsor placeholders are dropped too, so with a positive frequency the next addItem
        // starts with a sponsor slot at position 0.
        mData = new ArrayList<T>();
        mDecoratedListAdapter.clearData();
    }

    public class SponsorFragmentNetworkAdapter
            implements INetworkHelperAdapter {

        @Override
        public Object convertFromString(String source) {
            JsonParser parser = new JsonParser();
            JsonObject sponsorObject = (JsonObject) parser.parse(source);
            String id = sponsorObject.get("SponsorId").toString().replace("\"", "").trim();
            String imageUrl = sponsorObject.get("SponsorImageUrl").toString().replace("\"", "").trim();
            String linkUrl = sponsorObject.get("SponsorLinkUrl").toString().replace("\"", "").trim();

            return new Sponsor(id, imageUrl, linkUrl);
        }
    }

    /**
     * Tag that marks a view as a sponsor view so it is not recycled for list items
     */
    public static class SponsorViewHolder{
        private int mId;

    }
}
