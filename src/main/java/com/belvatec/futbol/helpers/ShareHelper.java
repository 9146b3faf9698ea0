/*
 * Builds a share for one news item and hands it to another app: a Facebook share dialog, a tweet
 * page opened by URL, or an e-mail or SMS composer opened through a SENDTO intent. All four
 * methods take the same five arguments. Each builds its text from the non-blank ones with the
 * static helpers. The e-mail and SMS composers are opened through start, which logs instead of
 * crashing when no app can take the intent.
 */
package com.belvatec.futbol.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Shares a news item through Facebook, Twitter, e-mail or SMS. Any argument may be null.
 */
public class ShareHelper {

    private Activity mActivity;

    public ShareHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Title and description go in as given. A blank image or url is left off the content rather
     * than parsed. shortUrl plays no part here.
     */
    public void facebookShare(String title, String body, String image, String url, String shortUrl) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(body);
        if (!isEmpty(image)) {
            builder.setImageUrl(Uri.parse(image));
        }
        if (!isEmpty(url)) {
            builder.setContentUrl(Uri.parse(url));
        }
        ShareDialog.show(mActivity, builder.build());
    }

    public void twitterShare(String title, String body, String image, String url, String shortUrl) {
        String text = join(" ", title, link(shortUrl, url));
        // Uri.encode escapes spaces, '&' and '#' so the whole text stays inside the single text
        // query parameter.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text))));
    }

    public void emailShare(String title, String body, String image, String url, String shortUrl) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // A null title becomes an empty subject instead of a missing extra.
        intent.putExtra(Intent.EXTRA_SUBJECT, title == null ? "" : title);
        // The mail carries the full url after a blank line, never the short one. With a blank body
        // it is just the url.
        intent.putExtra(Intent.EXTRA_TEXT, join("\n\n", body, url));
        start(intent);
    }

    public void smsShare(String title, String body, String image, String url, String shortUrl) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", join(" ", title, link(shortUrl, url)));
        start(intent);
    }

    /**
     * Used by the e-mail and SMS shares only. A device with no app for the intent gets a log entry
     * and no share.
     */
    private void start(Intent intent) {
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("ShareHelper", "No application can share with " + intent.getData(), e);
        }
    }

    /** The short url when there is one, else the full url. */
    private static String link(String shortUrl, String url) {
        // Blank counts as empty here, so a whitespace-only short url also falls back to url, which
        // may itself be null.
        return isEmpty(shortUrl) ? url : shortUrl;
    }

    /** Joins the non-empty parts with the separator. */
    private static String join(String separator, String... parts) {
        // The separator is added only before a non-blank part that follows another one. join(" ",
        // null, "x") gives "x", and all-blank parts give "".
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    private static boolean isEmpty(String s) {
        // Whitespace-only strings count as empty, not only null and "".
        return s == null || s.trim().length() == 0;
    }
}
