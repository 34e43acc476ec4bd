/*
 * Robolectric tests that drive ArticlesSearchExampleActivity and the ArticlesSearchResultsFragment
 * it hosts. host() starts the activity with a query extra, fragment() finds the fragment in the
 * content container, and answer() runs the main looper forward so the search result posted there
 * is delivered. The tests check the progress view before and after results, a click reaching the
 * host, pause cancelling the search, a null query showing the error text, and a host without the
 * listener being refused.
 */
package com.zendesk.sdk.support.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zendesk.sdk.R;
import com.zendesk.sdk.model.helpcenter.SearchArticle;
import com.zendesk.sdk.support.ArticlesSearchResultsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ArticlesSearchExampleActivityTest {

    private ActivityController<ArticlesSearchExampleActivity> host(String query) {
        Intent intent = new Intent().putExtra(ArticlesSearchExampleActivity.EXTRA_QUERY, query);
        // setup() takes the activity through create, start and resume, so the fragment's search
        // has already started when the test gets the activity.
        return Robolectric.buildActivity(ArticlesSearchExampleActivity.class, intent).setup();
    }

    private static ArticlesSearchResultsFragment fragment(FragmentActivity activity) {
        // The fragment is looked up by the android.R.id.content container id, so the activity must
        // add it there.
        return (ArticlesSearchResultsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void answer() {
        // Advances the paused main looper's clock by one second and runs everything due by then;
        // the tests rely on the search answer arriving within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void searchesOnResumeAndListsFoundArticles() {
        ArticlesSearchResultsFragment fragment = fragment(host("sign in").get());
        // Before answer() the search is still pending, so the progress view shows.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.articles_search_results_list_fragment_progress).getVisibility());
        answer();
        assertEquals(2, fragment.getListAdapter().getCount());
        // Adapter items are SearchArticle wrappers; index 1 is the second of the two results.
        assertEquals("Lost progress", ((SearchArticle) fragment.getListAdapter().getItem(1)).getArticle().getTitle());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.articles_search_results_list_fragment_progress).getVisibility());
    }

    @Test
    public void clickedArticleGoesToHost() {
        ArticlesSearchExampleActivity activity = host("download").get();
        answer();
        ListView list = fragment(activity).getListView();
        // Fires the list's item click for position 0, id 0, as a tap would; the host reacts by
        // taking the clicked article's title as its own.
        list.performItemClick(list, 0, 0);
        assertEquals("Downloading assets", activity.getTitle().toString());
    }

    @Test
    public void pauseCancelsTheSearch() {
        // Pausing right after setup cancels the search, so even after answer() no adapter has been
        // set.
        ActivityController<ArticlesSearchExampleActivity> controller = host("sign in").pause();
        answer();
        assertNull(fragment(controller.get()).getListAdapter());
    }

    @Test
    public void failedSearchShowsErrorMessage() {
        // A null query makes the search fail, and the error text then appears in the
        // android.R.id.empty view.
        ArticlesSearchExampleActivity activity = host(null).get();
        answer();
        TextView empty = fragment(activity).getView().findViewById(android.R.id.empty);
        assertEquals(activity.getString(R.string.articles_search_results_list_fragment_error_message), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void refusesHostThatIsNoListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A plain FragmentActivity does not implement the listener; commit() is deferred, so the
        // refusal only surfaces when executePendingTransactions attaches the fragment.
        activity.getSupportFragmentManager().beginTransaction().add(new ArticlesSearchResultsFragment(), "search").commit();
        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> activity.getSupportFragmentManager().executePendingTransactions());
        // The exact message is asserted, so changing the fragment's message text breaks this test.
        assertEquals("Parent activity must implement OnArticleListFragmentListener()", refused.getMessage());
    }
}
