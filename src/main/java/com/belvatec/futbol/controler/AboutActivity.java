/*
 * Shows an about screen with a swipeable tutorial, a team badge, optional sponsor logos and a
 * button for mailing support. The tutorial is two horizontal strips, one of images and one of
 * text. onStart waits briefly so the image strip has a measured width, then asks NetworkHelper for
 * the about data. AboutNetworkAdapter turns the JSON reply into an AboutData, and
 * networkHelperCallback builds both strips and the sponsor row from it. Every page on both strips
 * is one strip width wide, so an offset on one strip maps onto the other as scrollLimit minus that
 * offset. changePage turns the text offset into a position on the page indicator.
 */
package com.belvatec.futbol.controler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.software.shell.fab.ActionButton;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;
import com.belvatec.futbol.helpers.INetworkHelperAdapter;
import com.belvatec.futbol.helpers.NetworkHelper;
import com.belvatec.futbol.view.CirclePageIndicator;
import com.belvatec.futbol.view.gxuHorizontalScrollView;
import com.belvatec.futbol.view.gxuHorizontalScrollViewListener;

import java.util.ArrayList;

public class AboutActivity extends GxuNavigationDrawerActivity implements gxuHorizontalScrollViewListener, NetworkHelper.NetworkHelperListener{

    private Context mContext;

    private LayoutInflater mInflater;
    private LinearLayout mContainer;
    /**
     * The two tutorial strips; the tags set in onCreate are how scrolled and isTouched tell which
     * one reported.
     */
    private gxuHorizontalScrollView images, text;
    /**
     * Parallel lists from AboutData: item i of textList describes item i of imageList.
     */
    private ArrayList<String> textList, imageList;
    private LinearLayout sponsorImages;
    private ImageView teamBadge;
    private View sponsorImageSeparator;

    /**
     * Largest horizontal offset of the image strip, set by addImages; scrolled mirrors offsets
     * against it.
     */
    int scrollLimit;
    /**
     * Measured width of the image strip in pixels, read in the delayed runnable in onStart; each
     * page on both strips is sized from it.
     */
    int width;

    private CirclePageIndicator mPageIndicator;

    private ActionButton actionButton;

    private String applicationName = "";

    private TextView aboutTitle;

    private LinearLayout imagesScroll;
    private LinearLayout textScroll;

    private NetworkHelper mNetworkHelper;

    protected void onCreate(Bundle savedInstanceState) {
        GA_ScreenName = getString(R.string.ayudaActivity_screnName);
        // Used as part of the subject of the support mail built in onStart.
        applicationName = this.getResources().getString(R.string.app_name);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        super.SetupNavigationDrawer();
        mInflater=getLayoutInflater();

        imagesScroll = (LinearLayout) this.findViewById(R.id.about_images_container);
        mContainer = (LinearLayout) this.findViewById(R.id.about_grids_container);
        textScroll =  (LinearLayout) this.findViewById(R.id.about_text_container);

        images = (gxuHorizontalScrollView) this.findViewById(R.id.about_images_container_scroll);
        text = (gxuHorizontalScrollView) this.findViewById(R.id.about_text_container_scroll);
        teamBadge = (ImageView)findViewById(R.id.about_team_image);
        images.setTag("images");
        text.setTag("text");
        // Both strips report scrolls and touches here, and the activity moves the other strip to
        // match.
        images.listener = this;
        text.listener = this;

        mPageIndicator = (CirclePageIndicator)this.findViewById(R.id.about_page_indicator);
        actionButton = (ActionButton)findViewById(R.id.about_action_button);
        aboutTitle = (TextView)this.findViewById(R.id.about_text_title);
        sponsorImages = (LinearLayout) findViewById(R.id.about_sponsor_images);
        sponsorImageSeparator = findViewById(R.id.about_sponsor_image_separator);

        //Get the network helper here
        mNetworkHelper = new NetworkHelper(this,this);
    }

    @Override
    public void onStart(){
        super.onStart();
        mPageIndicator.setPageColor(getResources().getColor(R.color.gray_scale_palette_3));
        mPageIndicator.setPaintFillColor(getResources().getColor(R.color.gray_scale_palette_6));
        mPageIndicator.setPaintStrokeColor(getResources().getColor(R.color.gray_scale_palette_3));
        // The indicator always shows six dots, whatever the number of tutorial items that arrive.
        mPageIndicator.totalNumber = 6;
        mPageIndicator.setCurrentItem(0);

        teamBadge.setImageResource(((SoccerAppApplication)this.getApplication()).getTeamImageResourceId());
        actionButton.setButtonColor(getResources().getColor(R.color.new_red));
        actionButton.setImageResource(R.drawable.share_button_mail);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A mailto URI with ACTION_SENDTO offers only mail handlers in the chooser; the
                // subject carries the app name read in onCreate.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts("mailto", "support@mail.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App M\u00f3vil " + applicationName);

                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });


        // getWidth returns 0 before layout, so the width is read after a short delay. The request
        // is sent only after that, so the callback always finds width set.
        mContainer.postDelayed(new Runnable() {
                                   @Override
                                   public void run() {
                                       width = images.getWidth();

                                       //Get About data from proxy
                                       mNetworkHelper.getServiceData(getString(R.string.about_service_id),
                                               getString(R.string.about_service_url)+"?"+ ((SoccerAppApplication)getApplication()).getmAppId() ,
                                               new AboutNetworkAdapter());
                                   }
                               },100);

    }

    @Override
    public void networkHelperCallback(NetworkHelper.NetworkHelperResult result) {
        // Metadata replies share this callback and are passed to the parent activity unchanged.
        if (result.getmServiceId().equals(getString(R.string.service_metadata_id))) {
            super.networkHelperCallback(result);
            return;
        }
        // A failed request leaves the screen as it was.
        if(result.getmResult()){
            AboutData data = (AboutData)result.getmResultObject();
            aboutTitle.setText(data.title);
            textList = data.tutorialText;
            imageList = data.tutorialImages;

            // addImages also sets scrollLimit, which scrolled needs for mirroring.
            addImages();
            addText();
            addSponsorImage();

            // The image strip is built in reverse order, so its rightmost page is tutorial item 0.
            // Scrolling fully right lines it up with text page 0 at offset 0.
            images.postDelayed(new Runnable() {
                @Override
                public void run() {
                    images.fullScroll(View.FOCUS_RIGHT);
                }
            }, 200);
        }
    }

    private void addText(){
        textScroll.removeAllViews();

        // Each text page takes 200 + (width - 400) + 200 pixels, so it matches one image page. For
        // example, width 1080 gives a text area of 680 pixels.
        LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width-400, LinearLayout.LayoutParams.MATCH_PARENT);


        for (int i=0; i < textList.size(); i++){
            View aSep = new View(this.getBaseContext());
            aSep.setLayoutParams(separatorLayoutParams);
            textScroll.addView(aSep);

            TextView textPage = new TextView(this);
            textPage.setTextColor(getResources().getColor(R.color.gray_scale_palette_2));
            textPage.setText(textList.get(i));
            textPage.setGravity(Gravity.CENTER_HORIZONTAL);
            textPage.setLayoutParams(layoutParams);
            textScroll.addView(textPage);

            View trailingSep = new View(this.getBaseContext());
            trailingSep.setLayoutParams(separatorLayoutParams);
            textScroll.addView(trailingSep);

        }

        View sep = new View(this.getBaseContext());
        LinearLayout.LayoutParams endSepLayoutParams = new LinearLayout.LayoutParams(50, LinearLayout.LayoutParams.MATCH_PARENT);
        sep.setLayoutParams(endSepLayoutParams);

    }

    @Override
    public void scrolled(View view, int x){

        // Keep the images and text scrolls in sync, mirrored against the scroll limit
        if(view.getTag().equals("text")){
            images.scrollTo(scrollLimit - x, 0);
        } else {
            text.scrollTo(scrollLimit - x, 0);
            // Pages count along the text strip, so an image offset is mirrored back first.
            x = scrollLimit - x;
        }

        changePage(x);
    }

    /**
     * Holds the last page chosen; an offset that matches no test keeps the previous value.
     */
    private int offset = 0;

    public void changePage(int x){
        // The tests run in order and later matches overwrite earlier ones, which rounds x to the
        // nearest page. With width 1000: x below 500 gives 0, 500 to 1499 gives 1, 1500 to 2499
        // gives 2, and so on up to 5 from 4500.
        if(x / (width + width / 2) == 0) offset = 1;
        if(x / (width / 2) == 0) offset = 0;
        if(x / (width / 2) == 1) offset = 1;
        if(x / (width + width / 2) == 1) offset = 2;
        if(x / (width * 2 + width / 2) == 1) offset = 3;
        if(x / (width * 3 + width / 2) == 1) offset = 4;
        if(x / (width * 4 + width / 2) == 1) offset = 5;

        mPageIndicator.setCurrentItem(offset);
    }

    private int oldX = 0;

    @Override
    public void isTouched(View view) {
        // Clears the isTouched flag on the other strip, so only the strip being dragged keeps it
        // set.
        if(view.getTag().equals("text")){
            images.isTouched = false;
        } else {
            text.isTouched = false;
        }
    }

    private void addImages(){
        imagesScroll.removeAllViews();

        LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(50, LinearLayout.LayoutParams.MATCH_PARENT);
        View aSep = new View(this.getBaseContext());
        aSep.setLayoutParams(separatorLayoutParams);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);

        // Items are added last first, so item 0 ends up at the right end of the strip.
        for (int i=imageList.size()-1; i >= 0 ; i--){
            ImageView imagePage = new ImageView(this);
            imagePage.setLayoutParams(layoutParams);

            Log.e("AboutImages", "drawable/" + imageList.get(i));
            // The image name from the reply is resolved as a drawable at runtime; getIdentifier
            // returns 0 when no drawable has that name.
            int imageResource = getResources().getIdentifier("drawable/" + imageList.get(i),null , getPackageName());
            imagePage.setImageResource(imageResource);

            imagesScroll.addView(imagePage);

        }

        // With n pages of one width each, the strip can scroll n - 1 widths. For example, width
        // 1000 and 6 images give 5000.
        scrollLimit = Math.abs(width - width * imageList.size());

    }

    private void addSponsorImage(){
        sponsorImages.removeAllViews();
        // Visibility is changed only when sponsors are enabled; otherwise the row is just emptied
        // and keeps its layout visibility.
        if(((SoccerAppApplication)this.getApplication()).getTeamShowsSponsorsInAbout()){
            sponsorImages.setVisibility(View.VISIBLE);
            sponsorImageSeparator.setVisibility(View.VISIBLE);

            int imageResources[] = ((SoccerAppApplication)this.getApplication()).getTeamAboutSponsorsImageResourcesId();
            // Indexed in parallel with imageResources, so it needs at least as many entries.
            final String imageUrls[] = ((SoccerAppApplication)this.getApplication()).getTeamAboutSponsorsImageUrlsId();

            // Zero width with weight 1 gives each logo an equal share of the row. Only logos after
            // the first get a 15 pixel left gap.
            LinearLayout.LayoutParams sponsorLayoutParms = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            sponsorLayoutParms.setMargins(15, 0, 0, 0);

            LinearLayout.LayoutParams sponsorFirstLayoutParms = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            sponsorFirstLayoutParms.setMargins(0, 0, 0, 0);

            for(int i = 0; i < imageResources.length; i++){
                // An effectively final copy of i for the click listener, which opens the matching
                // URL in a browser.
                final int index = i;
                ImageView sponsorImage = new ImageView(this);
                if(i == 0){
                    sponsorImage.setLayoutParams(sponsorFirstLayoutParms);
                } else {
                    sponsorImage.setLayoutParams(sponsorLayoutParms);
                }
                sponsorImage.setImageDrawable(this.getResources().getDrawable(imageResources[i]));
                sponsorImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse(imageUrls[index]));
                        startActivity(intent);
                    }
                });
                sponsorImages.addView(sponsorImage);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Result object built by AboutNetworkAdapter and read in networkHelperCallback; its raw lists
     * hold strings.
     */
    private class AboutData {

        private String title;
        ArrayList tutorialText, tutorialImages;
    }

    /**
     * Adapter for the about request
     */
    private class AboutNetworkAdapter implements INetworkHelperAdapter {

        @Override
        public Object convertFromString(String source) {
            Log.e("About", source);
            AboutData result = new AboutData();
            JsonParser parser = new JsonParser();
            JsonElement aboutElement = parser.parse(source);
            // The reply must be a JSON object; JsonObject.get returns null for a missing key, so
            // "AboutSDTTitle" and "Tutorial" must both be present.
            JsonObject aboutJson = (JsonObject)aboutElement;

            result.title = aboutJson.get("AboutSDTTitle").getAsString();

            JsonArray tutorial = aboutJson.get("Tutorial").getAsJsonArray();
            result.tutorialText = new ArrayList();
            result.tutorialImages = new ArrayList();

            // The text and image name of each item are added at the same index, which keeps the
            // two lists parallel.
            for(int i = 0; i<tutorial.size(); i++){
                result.tutorialText.add(tutorial.get(i).getAsJsonObject().get("AboutSDTTutorialItemText").getAsString());
                result.tutorialImages.add(tutorial.get(i).getAsJsonObject().get("AboutSDTTutorialItemImageName").getAsString());
            }

            return result;
        }
    }
}
