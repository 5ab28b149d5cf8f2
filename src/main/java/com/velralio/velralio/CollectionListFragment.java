/*
 * Shows a vertical list of collections that loads page by page. onCreateView sets up the
 * RecyclerView with a CollectionAdapter. It starts a CollectionListTask for the first page, which
 * hides the progress bar when it finishes. A scroll listener requests the next page once the last
 * item is visible and the adapter is not locked. The page field is shared by the listener and the
 * tasks: it goes up before each next-page request and back down when a request returns null.
 */
package com.velralio.velralio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velralio.velralio.Adapters.CollectionAdapter;
import com.velralio.velralio.DomainModel.Collection;
import com.velralio.velralio.Tasks.CollectionListTask;

import java.util.List;

public class CollectionListFragment extends Fragment {
    /**
     * Number of the last page requested; it starts at 1 for the first load and is passed to each
     * task's execute.
     */
    private Integer page = 1;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_collection, container, false);
        RecyclerView recyclerView = relativeLayout.findViewById(R.id.collection_recyclerView);
        // A fixed size and a cache of 10 item views cut re-layout and rebinding while scrolling.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        final CollectionAdapter collectionAdapter = new CollectionAdapter(getContext(), GlideApp.with(this));
        recyclerView.setAdapter(collectionAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();

                // These three values decide whether the end of the list is on screen.
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                // Load the next page once the end of the list is reached
                if (!collectionAdapter.IsLock()) {
                    // Example: with 6 items visible from position 14 and 20 loaded, 6 + 14 = 20
                    // reaches the total, so the next page is requested; no request goes out while
                    // the adapter reports a lock.
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        // Incremented before the task starts, so the task receives the new page
                        // number.
                        page++;
                        CollectionListTask nextPageTask = new CollectionListTask(
                                getContext(),
                                collectionAdapter
                        ) {
                            @Override
                            protected void onPostExecute(List<Collection> result) {
                                // A page that failed is asked for again on the next scroll.
                                if (result == null) page--;
                                // The base handling runs after the counter is corrected, with a
                                // null result as well.
                                super.onPostExecute(result);
                            }
                        };
                        nextPageTask.execute(page);
                    }
                }
            }
        });

        CollectionListTask task = new CollectionListTask(
                getContext(),
                collectionAdapter
        ) {
            @Override
            protected void onPostExecute(final List<Collection> result) {
                // The progress bar is hidden after the first page returns, whether or not it
                // brought data.
                relativeLayout.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                super.onPostExecute(result);
            }
        };
        // The first load uses page 1.
        task.execute(page);

        return relativeLayout;
    }
}
