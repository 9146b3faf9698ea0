/*
 * Shows one news item whose title, date, body, image and links arrive as intent extras, or whose
 * id comes from push-notification parameters, and offers four share actions. onCreate reads the
 * extras and builds a ShareHelper. onStart fills the views, wires each share button to its
 * ShareHelper call, and pushes the share buttons below their resting spots before hiding them. The
 * main action button runs expand on all four, sliding each up to the resting margin saved in
 * mMargins, and the cancel button runs collapse to slide them down and hide them.
 */
package com.belvatec.futbol.controler;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.software.shell.fab.ActionButton;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.INetworkErrorDelegate;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.helpers.ShareHelper;
import com.belvatec.futbol.view.gxuImageView;

public class NewsItemActivity extends GxuBaseActivity implements INetworkErrorDelegate {
    /**
     * Intent extra keys a caller uses when starting this screen; onCreate reads each one back as a
     * String, including the type.
     */
    public final static String NEWS_ITEM_ID = "com.genexususa.soccerapp.NEWS_ITEM_ID";
    public final static String NEWS_ITEM_TITLE = "com.genexususa.soccerapp.NEWS_ITEM_TITLE";
    public final static String NEWS_ITEM_DATE = "com.genexususa.soccerapp.NEWS_ITEM_DATE";
    public final static String NEWS_ITEM_BODY = "com.genexususa.soccerapp.NEWS_ITEM_BODY";
    public final static String NEWS_ITEM_IMAGE = "com.genexususa.soccerapp.NEWS_ITEM_IMAGE";
    public final static String NEWS_ITEM_URL = "com.genexususa.soccerapp.NEWS_ITEM_URL";
    public final static String NEWS_ITEM_SHORT_URL = "com.genexususa.soccerapp.NEWS_ITEM_SHORT_URL";
    public final static String NEWS_ITEM_TYPE = "com.genexususa.soccerapp.NEWS_ITEM_TYPE";
    /**
     * Step, in density-independent pixels, between successive share buttons' resting spots; it is
     * multiplied by screen density and by the button's index from 1 to 4.
     */
    public static final int ACTION_SIZE = 70;

    String mNewsItemId;
    String mNewsItemTitle;
    String mNewsItemDate;
    String mNewsItemBody;
    String mNewsItemImage;
    String mNewsItemUrl;
    String mNewsItemShortUrl;
    String mNewsItemType;
    private ShareHelper mShareHelper;

    /**
     * Resting top margins, in pixels, of the Facebook, Twitter, email and SMS buttons in that
     * order; a pos argument of n reads slot n-1. A slot stays 0 until onStart finds that button
     * visible.
     */
    private int[] mMargins = {0,0,0,0};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set ahead of super.onCreate, so any use of it during the base class's creation sees this
        // screen's name.
        GA_ScreenName = getString(R.string.newsItemActivity_screnName);
        super.onCreate(savedInstanceState);
        setScreenIdentifier(SoccerAppApplication.ScreenIdentifiers.NewsItem);

        setContentView(R.layout.activity_news_item_view);

        // Get the Intent that started this activity and extract the string
        Intent intent = getIntent();
         // A missing extra comes back as null, and the views later show it as empty text.
         mNewsItemId = intent.getStringExtra(NEWS_ITEM_ID);
        mNewsItemTitle = intent.getStringExtra(NEWS_ITEM_TITLE);
        mNewsItemDate = intent.getStringExtra(NEWS_ITEM_DATE);
        mNewsItemBody = intent.getStringExtra(NEWS_ITEM_BODY);
        mNewsItemImage = intent.getStringExtra(NEWS_ITEM_IMAGE);
        mNewsItemUrl = intent.getStringExtra(NEWS_ITEM_URL);
        mNewsItemShortUrl = intent.getStringExtra(NEWS_ITEM_SHORT_URL);
        mNewsItemType = intent.getStringExtra(NEWS_ITEM_TYPE);

        // A push notification supplies only the id, parsed from its parameters as an int; title,
        // body and the other fields keep whatever extras came with it.
        String pushParams = intent.getExtras().getString("PushParameters");
        if (pushParams != null) {
            mNewsItemId = Integer.toString(getParametersFromPushNotification("NewsId", pushParams));

        } else if (mNewsItemId == null || mNewsItemId.equals("")) {
            // Without a push payload or an id the screen backs out; the ShareHelper below is still
            // created.
            onBackPressed();
        }

        mShareHelper = new ShareHelper(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        gxuImageView imgView = (gxuImageView) findViewById(R.id.news_item_activity_image  );
        imgView.setEmptyStateId(R.drawable.no_photo_news);
        // A null or empty image URL falls back to the bundled no-photo drawable, stretched to
        // fill.
        if (mNewsItemImage != null && !mNewsItemImage.isEmpty()) {
            imgView.setImage(mNewsItemImage, true);
            imgView.setContentMode(gxuImageView.IMAGE_CONTENT_MODE.FILL);
        } else {
            imgView.setImage(R.drawable.no_photo_news);
            imgView.fillImage();
        }

        TextView titleView = (TextView) findViewById(R.id.news_item_activity_title);
        titleView.setText(mNewsItemTitle);

        TextView dateView = (TextView) findViewById(R.id.news_item_activity_date);
        dateView.setText(mNewsItemDate);

        TextView bodyView = (TextView) findViewById(R.id.news_item_activity_body);
        bodyView.setText(mNewsItemBody);

        final ActionButton actionButton = (ActionButton) findViewById(R.id.news_item_action_button);
        final ActionButton actionCancelButton = (ActionButton) findViewById(R.id.news_item_action_cancel_button);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument must match each button's slot in mMargins and its offset
                // multiplier in onStart.
                expand(findViewById(R.id.news_item_share_facebook),1);
                expand(findViewById(R.id.news_item_share_twitter), 2);
                expand(findViewById(R.id.news_item_share_email), 3);
                expand(findViewById(R.id.news_item_share_sms), 4);
                // Swapping the two buttons means only cancel is reachable while the share buttons
                // are out.
                actionCancelButton.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
            }
        });

        actionCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same indices as expand, so each button slides down by the distance it was
                // pushed in onStart.
                collapse(findViewById(R.id.news_item_share_facebook),1);
                collapse(findViewById(R.id.news_item_share_twitter),2);
                collapse(findViewById(R.id.news_item_share_email), 3);
                collapse(findViewById(R.id.news_item_share_sms), 4);
                actionCancelButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
            }
        });

        ActionButton facebookButton = (ActionButton) findViewById(R.id.news_item_share_facebook);
         facebookButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

                 mShareHelper.facebookShare(mNewsItemTitle, mNewsItemBody, mNewsItemImage, mNewsItemUrl, mNewsItemShortUrl);
             }
         });
        // Records the layout's top margin as the resting target while the button shows at rest
        // (first start, or expanded), then sets it one step per index below that rest. For example,
        // at density 2.0, Facebook moves 140 px and SMS moves 4*70*2 = 560 px. The buttons then stay
        // hidden until expand.
        RelativeLayout.LayoutParams paramsTemp = (RelativeLayout.LayoutParams) facebookButton.getLayoutParams();
        if (facebookButton.getVisibility() == View.VISIBLE) mMargins[0] = paramsTemp.topMargin;
        paramsTemp.setMargins(paramsTemp.leftMargin, mMargins[0] + (int) (ACTION_SIZE * getResources().getDisplayMetrics().density),
                paramsTemp.rightMargin, paramsTemp.bottomMargin);
        facebookButton.setLayoutParams(paramsTemp);
         facebookButton.setVisibility(View.GONE);


        ActionButton twitterButton = (ActionButton) findViewById(R.id.news_item_share_twitter);
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mShareHelper.twitterShare(mNewsItemTitle, mNewsItemBody, mNewsItemImage, mNewsItemUrl, mNewsItemShortUrl);
            }
        });
        // Same scheme as for Facebook, two steps below the resting spot.
        RelativeLayout.LayoutParams paramsTemp1 = (RelativeLayout.LayoutParams) twitterButton.getLayoutParams();
        if (twitterButton.getVisibility() == View.VISIBLE) mMargins[1] = paramsTemp1.topMargin;
        paramsTemp1.setMargins(paramsTemp1.leftMargin, mMargins[1] + (int) (2*ACTION_SIZE * getResources().getDisplayMetrics().density),
                paramsTemp1.rightMargin, paramsTemp1.bottomMargin);
        twitterButton.setLayoutParams(paramsTemp1);
        twitterButton.setVisibility(View.GONE);

        ActionButton emailButton = (ActionButton) findViewById(R.id.news_item_share_email);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mShareHelper.emailShare(mNewsItemTitle, mNewsItemBody, mNewsItemImage, mNewsItemUrl, mNewsItemShortUrl);
            }
        });
        RelativeLayout.LayoutParams paramsTemp2 = (RelativeLayout.LayoutParams) emailButton.getLayoutParams();
        if (emailButton.getVisibility() == View.VISIBLE) mMargins[2] = paramsTemp2.topMargin;
        paramsTemp2.setMargins(paramsTemp2.leftMargin, mMargins[2] + (int) (3*ACTION_SIZE * getResources().getDisplayMetrics().density),
                paramsTemp2.rightMargin, paramsTemp2.bottomMargin);
        emailButton.setLayoutParams(paramsTemp2);
        emailButton.setVisibility(View.GONE);

        ActionButton smsButton = (ActionButton) findViewById(R.id.news_item_share_sms);
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mShareHelper.smsShare(mNewsItemTitle, mNewsItemBody, mNewsItemImage, mNewsItemUrl, mNewsItemShortUrl);
            }
        });
        RelativeLayout.LayoutParams paramsTemp3 = (RelativeLayout.LayoutParams) smsButton.getLayoutParams();
        if (smsButton.getVisibility() == View.VISIBLE) mMargins[3] = paramsTemp3.topMargin;
        paramsTemp3.setMargins(paramsTemp3.leftMargin, mMargins[3] + (int) (4*ACTION_SIZE * getResources().getDisplayMetrics().density),
                paramsTemp3.rightMargin, paramsTemp3.bottomMargin);
        smsButton.setLayoutParams(paramsTemp3);
        smsButton.setVisibility(View.GONE);

        // Whatever state the menu was in, it restarts closed with the main action button showing.
        actionCancelButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows v and animates its top margin from its current value up to mMargins[pos-1]. Because
     * the start is read from the view, it works whether collapse ran to its end or stopped
     * partway. With density 2 and pos 2, starting 280 px below rest, the decelerating curve is
     * 1-(1-0.5)^2 = 0.75 at half time, so the margin is rest + 280 - 210 = rest + 70.
     */
    public void expand(final View v,int pos) {
        v.setVisibility(View.VISIBLE);

         RelativeLayout.LayoutParams paramsTemp = (RelativeLayout.LayoutParams) v.getLayoutParams();

        float density = getResources().getDisplayMetrics().density;
        final int expectedMove = paramsTemp.topMargin - mMargins[pos-1];
        final int topMargin[] = {paramsTemp.topMargin, mMargins[pos-1]};
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                // On the last frame the margin is set to rest exactly, because truncation in the
                // int casts on earlier frames can leave it a pixel off.
                if (interpolatedTime == 1) {
                    params.setMargins(params.leftMargin, topMargin[1], params.rightMargin, params.bottomMargin);
                    v.setLayoutParams(params);
                } else {
                    int addedMargin =  (int) (expectedMove * interpolatedTime);
                    int marginTop = topMargin[0] - addedMargin;
                    params.setMargins(params.leftMargin, marginTop, params.rightMargin, params.bottomMargin);
                    v.setLayoutParams(params);
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the animation framework the animation changes the view's bounds, since
                // each frame rewrites the layout margin rather than only drawing a transform.
                return true;
            }
        };

        animation.setInterpolator(new DecelerateInterpolator(1f));
        animation.setDuration(750);
        v.startAnimation(animation);

    }

    /**
     * Animates v's top margin down from its current value by pos steps of ACTION_SIZE scaled by
     * density, then hides it. With density 2 and pos 4 the move is 560 px; the accelerating curve
     * is 0.5^2 = 0.25 at half time, so the button is 140 px down at that point.
     */
    public  void collapse(final View v, int pos) {

            RelativeLayout.LayoutParams paramsTemp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            final int topMargin[] = {paramsTemp.topMargin};



             float density = getResources().getDisplayMetrics().density;
            final int expectedMove =(int) (pos*ACTION_SIZE*density);
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {

                    if(interpolatedTime == 1){
                        // The last frame only hides the view and writes no margin, so the margin
                        // keeps the value from the frame before; expand later starts from that
                        // value.
                        v.setVisibility(View.GONE);
                    }else{
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                         int addedMargin =  (int) (expectedMove * interpolatedTime);
                        int marginTop = topMargin[0] + addedMargin;
                        params.setMargins(params.leftMargin, marginTop, params.rightMargin, params.bottomMargin);
                        v.setLayoutParams(params);
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

        animation.setInterpolator(new AccelerateInterpolator(1f));
        animation.setDuration(750);

        v.startAnimation(animation);

    }




    //region Menu Support
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True marks the item as handled; only items passed on to the base class take its answer.
        boolean returnValue = true;
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            // The action bar's home arrow closes this screen with finish.
            case android.R.id.home:
                finish();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }
    //endregion

    public  void networkErrorHandler(NetworkHelper.NetworkHelperError error) {

    }

    public void noDataHandler(NetworkHelper.NetworkHelperError error) {

    }
}
