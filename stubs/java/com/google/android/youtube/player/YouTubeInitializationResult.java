// Stand-in for the YouTube Android Player API (not served); does no network work.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
