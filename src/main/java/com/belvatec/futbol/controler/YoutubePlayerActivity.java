/*
 * Plays one YouTube video with the YouTube player API, using the id passed in the VIDEO_ID extra.
 * onCreate starts player initialization with the application's API key. The progress container
 * stays visible until onInitializationSuccess, which cues the video unless the player restored its
 * own state. On failure a toast is shown.
 */
package com.belvatec.futbol.controler;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.belvatec.futbol.R;
import com.belvatec.futbol.SoccerAppApplication;

public class YoutubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Extra key shared with VideoActivity, which stores the video id under it.
     */
    public static final String VIDEO_ID = "empty_video";

    private YouTubePlayerView playerView;
    private String mVideoId;
    private LinearLayout progressBarContainer;
    /**
     * False until the player reports success. onStart checks it so the progress container is not
     * shown again after playback is ready.
     */
    private boolean mPlayerInitialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);

        playerView = ((YouTubePlayerView) findViewById(R.id.player_view));

        Intent intent = getIntent();
        mVideoId = intent.getStringExtra(VIDEO_ID);
        // Initialization completes asynchronously through this activity's OnInitializedListener
        // methods.
        playerView.initialize(((SoccerAppApplication)getApplication()).getGoogleAPIKey(), this);
        progressBarContainer = ((LinearLayout)findViewById(R.id.main_progress_container));
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Shown on every start until onInitializationSuccess, which comes once, hides it. After a
        // failure it stays visible behind the toast.
        if (!mPlayerInitialized) progressBarContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_youtube_player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {
        progressBarContainer.setVisibility(View.GONE);
        mPlayerInitialized = true;
        // When the player restored itself, for example after a configuration change, cueing again
        // would reset the restored video.
        if (!wasRestored) {
            // cueVideo loads the video without starting playback.
            player.cueVideo(mVideoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        //Mensaje Error
        Toast.makeText(this, "Failed to initialize the video", Toast.LENGTH_LONG).show();
    }
}
