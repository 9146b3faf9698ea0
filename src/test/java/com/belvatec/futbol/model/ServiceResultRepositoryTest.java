/*
 * Runs ServiceResultRepository's static calls against the Robolectric application context: insert
 * or update keyed by name, lookup by name, listing, deletion by name and clearing. The steps share
 * the stored rows, so each assertion depends on the steps before it. Parse is reset after the
 * test.
 */
package com.belvatec.futbol.model;

import android.content.Context;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ServiceResultRepositoryTest {

    @After
    public void resetParse() {
        ParseReset.reset();
    }

    /**
     * Every row gets an empty last-modified date, so only name, hash and result tell rows apart.
     */
    private static ServiceResult row(String name, String hash, String result) {
        ServiceResult sr = new ServiceResult();
        sr.setName(name);
        sr.setHash(hash);
        sr.setLastModifiedDate("");
        sr.setResult(result);
        return sr;
    }

    @Test
    public void storesReplacesByNameAndDeletes() {
        Context context = RuntimeEnvironment.getApplication();
        ServiceResultRepository.insertOrUpdate(context, row("news", "h1", "[1]"));
        // This second "news" row replaces the first instead of adding one, which is why two rows,
        // not three, are counted below.
        ServiceResultRepository.insertOrUpdate(context, row("news", "h2", "[2]"));
        ServiceResultRepository.insertOrUpdate(context, row("roster", "h3", "[3]"));

        ServiceResult stored = ServiceResultRepository.getServiceResultsForName(context, "news");
        assertEquals("h2", stored.getHash());
        assertEquals("[2]", stored.getResult());
        assertEquals(2, ServiceResultRepository.getAllServiceResults(context).size());

        ServiceResultRepository.deleteServiceResultsWithName(context, "news");
        assertNull(ServiceResultRepository.getServiceResultsForName(context, "news"));
        // A name with no stored row deletes nothing.
        ServiceResultRepository.deleteServiceResultsWithName(context, "news");
        assertEquals(1, ServiceResultRepository.getAllServiceResults(context).size());
        ServiceResultRepository.clearServiceResults(context);
        assertEquals(0, ServiceResultRepository.getAllServiceResults(context).size());
    }
}
