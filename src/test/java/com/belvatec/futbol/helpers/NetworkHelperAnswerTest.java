/*
 * Hands NetworkHelper.failure two Retrofit HTTP errors and records what reaches its listener. A
 * 304 produces no callback, while a 401 produces exactly one result that is marked unsuccessful
 * and carries the token-expired message. Parse is reset after the test.
 */
package com.belvatec.futbol.helpers;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Answers that Retrofit hands to failure() because their HTTP status is not 2xx. */
@RunWith(RobolectricTestRunner.class)
public class NetworkHelperAnswerTest {

    @After
    public void resetParse() {
        ParseReset.reset();
    }

    /**
     * Only status and reason vary; the URL is fixed and the response has no headers and no body,
     * as for an error Retrofit raises on a non-2xx status.
     */
    private static RetrofitError answer(int status, String reason) {
        String url = "http://localhost/roster?10";
        return RetrofitError.httpError(url, new Response(url, status, reason, Collections.<Header>emptyList(), null), null, null);
    }

    @Test
    public void notModifiedIsQuietAndAnExpiredTokenIsReportedAsSuch() {
        final List<NetworkHelper.NetworkHelperResult> results = new ArrayList<NetworkHelper.NetworkHelperResult>();
        NetworkHelper helper = new NetworkHelper(RuntimeEnvironment.getApplication(), new NetworkHelper.NetworkHelperListener() {
            public void networkHelperCallback(NetworkHelper.NetworkHelperResult result) {
                results.add(result);
            }
        });

        helper.failure(answer(304, "Not Modified"));
        // Checking the count after each call shows the 304 added nothing before the 401 added one.
        assertEquals(0, results.size());

        helper.failure(answer(401, "Unauthorized"));
        assertEquals(1, results.size());
        assertFalse(results.get(0).getmResult());
        assertEquals("Token Expired. Try Again?", results.get(0).getmError().getmMessage());
    }
}
