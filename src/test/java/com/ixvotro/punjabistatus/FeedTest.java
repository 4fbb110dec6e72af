/*
 * Robolectric tests of the home feed's paging against the local test server loaded from
 * authorsys-data.json. Each test clears the server's posts, seeds its own, opens the home screen
 * with startHome and then checks the feed's RecyclerView counts, the "no data" panel and the
 * paging fields kept on the shared Functions singleton (PageNo, No_more_posts, loadingMore). setUp
 * starts the server before newProcess, and tearDown stops it so the next test can start its own.
 */
package com.ixvotro.punjabistatus;

import android.view.View;

import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixvotro.punjabistatus.AppHost.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Before
    public void setUp() throws Exception {
        startServer("authorsys-data.json");
        newProcess();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void feedShowsNewestFirstAndLoadsTheNextPageAtTheEnd() throws Exception {
        server.clearPosts();
        // Twelve posts fill the first page (10 items, as the next assertion shows) and leave 2 for
        // page two.
        for (int i = 1; i <= 12; i++) server.addPost("2", "post " + i, "1", "", true);
        MainActivity main = startHome();
        RecyclerView list = main.findViewById(R.id.item_list);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.ll_nodata).getVisibility());

        // Position 9 is the last item of the first page, so reaching it asks for the next page;
        // waitFor polls until the two extra items arrive.
        list.scrollToPosition(9);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 12));
        assertEquals(2, Functions.getInstance().PageNo);
        // The old-style list is expected to hold the same items as the pager feed.
        assertEquals(list.getAdapter().getItemCount(),
                ((RecyclerView) main.findViewById(R.id.item_list_old)).getAdapter().getItemCount());

        // Past the last page the server answers posts:null; the list stays and no "no data" shows.
        list.scrollToPosition(11);
        // The flag on Functions, not a change in count, is what marks the end of paging.
        assertTrue(waitFor(() -> Functions.No_more_posts));
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.ll_nodata).getVisibility());
    }

    @Test
    public void emptyFeedShowsNoDataAndPullToRefreshReloadsPageOne() throws Exception {
        server.clearPosts();
        MainActivity main = startHome();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_nodata).getVisibility());

        // One post is added after the empty start; refresh() must fetch page one again to pick it
        // up.
        server.addPost("2", "ਨਵੀਂ ਪੋਸਟ", "1", "", true);
        main.refresh();
        RecyclerView list = main.findViewById(R.id.item_list);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));
        assertEquals(View.GONE, main.findViewById(R.id.ll_nodata).getVisibility());
    }

    @Test
    public void aPageThatFailsShowsTheErrorAndTheSamePageIsAskedForAgain() throws Exception {
        server.clearPosts();
        for (int i = 1; i <= 12; i++) server.addPost("2", "post " + i, "1", "", true);
        MainActivity main = startHome();
        RecyclerView list = main.findViewById(R.id.item_list);
        // The working https base is kept so the second half of the test can put it back.
        String secure = Functions.getInstance().service_url_https;
        Functions.getInstance().service_url_https = "http://127.0.0.1:1/authorsys/"; // nothing listens there

        list.scrollToPosition(9);
        assertTrue(waitFor(() -> "Error! Please try again later.".equals(ShadowToast.getTextOfLatestToast())));
        // settle lets the failed request's follow-up work finish before the state is checked.
        settle();
        assertEquals(10, main.list.size());
        // loadingMore must be cleared after a failure, or no later scroll could ask for the page
        // again.
        assertFalse(Functions.getInstance().loadingMore);
        assertEquals(View.GONE, main.findViewById(R.id.ll_progress).getVisibility());

        Functions.getInstance().service_url_https = secure;
        // Scrolling to the top and idling first makes the next scroll to 9 reach the end of the
        // list anew.
        list.scrollToPosition(0);
        idle();
        list.scrollToPosition(9);
        assertTrue(waitFor(() -> main.list.size() == 12));
        // Newest first: page one held posts 12 down to 3, so page two starts with post 2 at index
        // 10.
        assertEquals("post 2", main.list.get(10).getPost());
        // PageNo is still 2, which shows the failed request did not advance the page counter.
        assertEquals(2, Functions.getInstance().PageNo);
    }
}
