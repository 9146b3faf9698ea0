/*
 * Shows one sponsor banner image that opens the sponsor's link in a browser when tapped. onStart
 * requests the sponsor for the app id and the hosting screen's identifier, with the helper's
 * local-DB check off. SponsorFragmentNetworkAdapter turns the JSON reply into a Sponsor. On
 * success, networkHelperCallback keeps that Sponsor, loads its image if it has one, and only then
 * makes the image clickable; a failed request leaves the banner as inflated.
 */
package com.belvatec.futbol.controler;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.INetworkErrorDelegate;
import com.belvatec.futbol.helpers.INetworkHelperAdapter;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.model.Sponsor;
import com.belvatec.futbol.view.gxuImageView;

public class SponsorFragment extends Fragment implements
        NetworkHelper.NetworkHelperListener, View.OnClickListener{
    private INetworkErrorDelegate mNetworkErrorDelegate;
    private gxuImageView mImage;
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private LinearLayout mRootView;
    private Sponsor mSponsor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement INetworkErrorDelegate, or this cast throws
        // ClassCastException on attach.
        mNetworkErrorDelegate = (INetworkErrorDelegate) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        mContainer = container;
        mRootView = (LinearLayout) mInflater.inflate(R.layout.sponsor_fragment, mContainer, false);
        return mRootView;
    }

    @Override
    public void onStart() {

        super.onStart();
        // onStart follows onCreateView, so mRootView is already inflated when the image view is
        // looked up here.
        mImage = ((gxuImageView) mRootView.findViewById(R.id.sponsorImage));
        Resources res = getActivity().getBaseContext().getResources();

        // Make the service call and fill the list
        NetworkHelper helper = new NetworkHelper(getActivity().getBaseContext(), this);
        helper.setmCheckLocalDB(false);


        String screenId;
        // Activities that are not a GxuBaseActivity fall back to the Default screen identifier.
        if(getActivity() instanceof  GxuBaseActivity){
            GxuBaseActivity baseActivity = (GxuBaseActivity)getActivity();
            screenId = baseActivity.getScreenIdentifier().toString();
        }else{
            screenId = SoccerAppApplication.ScreenIdentifiers.Default.toString();
        }
        // The query is the app id and the screen id joined by a comma after '?', with no parameter
        // names.
        String url = res.getString(R.string.service_sponsor_url) + "?"
                + ((SoccerAppApplication)getActivity().getApplication()).getmAppId() + "," + screenId;

        helper.getServiceData(res.getString(R.string.service_sponsor_id),url,
                new SponsorFragmentNetworkAdapter());

    }


    @Override
    public void networkHelperCallback(NetworkHelper.NetworkHelperResult result) {
        if (result.getmResult()) {
            mSponsor = ((Sponsor) result.getmResultObject());
            Log.d("soccerapp", "Sponsor Image:" + mSponsor.mImageUrl);
            // An empty image URL leaves the current image in place, yet the banner still becomes
            // clickable below.
            if (!mSponsor.mImageUrl.isEmpty()) {
                mImage.setImage(mSponsor.mImageUrl);
            }
            mImage.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // mSponsor stays null until a successful response, and an empty link opens nothing.
        if (mSponsor != null && !mSponsor.getmLinkUrl().isEmpty()) {
            Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mSponsor.getmLinkUrl()));
            startActivity(browserIntent);
        }
    }

    public class SponsorFragmentNetworkAdapter
            implements INetworkHelperAdapter {

        @Override
        public Object convertFromString(String source) {
            JsonParser parser = new JsonParser();
            JsonObject sponsorObject = (JsonObject) parser.parse(source);
            // toString gives the raw JSON text, so quotes are stripped: the JSON string "abc"
            // becomes abc, and the number 42 stays 42.
            String id = sponsorObject.get("SponsorId").toString().replace("\"", "").trim();
            String imageUrl = sponsorObject.get("SponsorImageUrl").toString().replace("\"", "").trim();
            String linkUrl = sponsorObject.get("SponsorLinkUrl").toString().replace("\"", "").trim();

            return new Sponsor(id, imageUrl, linkUrl);
        }
    }
}
