/*
 * Shows a paged article feed in a one-column grid: a FeedLoader fills the shared
 * FeedRecyclerAdapter from offset 0 on creation and on pull-to-refresh. When scrolling stops at
 * the last item and no load is in progress, a loading item is added and the next page is
 * requested. The adapter's isLoading flag is set before each request so the scroll listener does
 * not start a second one. When the view is destroyed, the adapter's service binding is released.
 */
package org.torvania.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentHome extends Fragment {
    RecyclerView homeRecycler;
    /**
     * Static, so these fields are shared by all instances and each onCreateView replaces them.
     */
    static FeedRecyclerAdapter recyclerAdapter;
    static SwipeRefreshLayout swipeRefreshLayout;

    //Factory method
    public static FragmentHome newInstance() {
        return new FragmentHome();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Create FeedLoader
        final FeedLoader FL = new FeedLoader();

        //Inflate fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        //Set up recycler content
        final GridLayoutManager layoutManager = new GridLayoutManager(rootView.getContext(), 1);
        recyclerAdapter = new FeedRecyclerAdapter(rootView.getContext());
        recyclerAdapter.isLoading = true;
        // Starts the feed from its first page.
        FL.offset = 0;
        FL.execute(recyclerAdapter);

        //Set up recycler
        homeRecycler = (RecyclerView)rootView.findViewById(R.id.home_recycler);
        homeRecycler.setLayoutManager(layoutManager);
        homeRecycler.setAdapter(recyclerAdapter);
        homeRecycler.setItemAnimator(new DefaultItemAnimator());
        //Handles dynamic data loading
        homeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //If it's time to fetch more data and we aren't getting any at the moment...
                if (!recyclerAdapter.isLoading && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    //Create a new feedLoader
                    Log.d("FragmentHome","Load more data");
                    FeedLoader FL = new FeedLoader();
                    // The offset is static, so each page moves it 20 past the previous one.
                    FL.offset += 20;
                    FL.execute(recyclerAdapter);
                    //Set loading status to true
                    recyclerAdapter.isLoading = true;
                    //Add loading article
                    int i = recyclerAdapter.items.size()-1;
                    // Inserted at size - 1, in front of the current last item; e.g. with 21 items
                    // the loading item takes index 20 and the old last item moves to 21.
                    recyclerAdapter.items.add(i,recyclerAdapter.loading);
                    recyclerAdapter.notifyItemInserted(i);
                }
            }
        });
        //Set up swipe refresh
        swipeRefreshLayout = (SwipeRefreshLayout) ((ViewGroup) rootView).getChildAt(0);
        swipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d("status", "refreshing...");
                    FeedLoader FL = new FeedLoader();
                    // A refresh resets the shared offset, so later scroll loads continue from the
                    // first page.
                    FL.offset = 0;
                    FL.execute(recyclerAdapter);
                    recyclerAdapter.isLoading = true;
                }
            }
        );
        return rootView;
    }

    //Unbind service
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is the ServiceConnection passed to unbindService; if unbinding throws a
        // RuntimeException, the stream service is stopped instead.
        if(recyclerAdapter.isBound) {
            try {
                recyclerAdapter.context.unbindService(recyclerAdapter);
            }catch(java.lang.RuntimeException e){
                recyclerAdapter.stream.stopSelf();
            }
        }
    }
}
