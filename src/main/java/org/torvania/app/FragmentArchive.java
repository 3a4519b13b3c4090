/*
 * Shows the archive list in a single-column RecyclerView backed by ArchiveRecyclerAdapter. A
 * scroll listener fetches the next page when the last item is visible and no load is running. Pull
 * to refresh reloads from offset 0 when the list holds more than one item.
 */
package org.torvania.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentArchive extends Fragment {

    RecyclerView archiveRecycler;
    /**
     * Static, so it is shared by all instances and reachable without one.
     */
    static SwipeRefreshLayout swipeRefreshLayout;
    ArchiveRecyclerAdapter recyclerAdapter;


    public static FragmentArchive newInstance() {
        return new FragmentArchive();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_archive, container, false);
        GridLayoutManager layoutManager = new GridLayoutManager(rootView.getContext(), 1);

        recyclerAdapter = new ArchiveRecyclerAdapter(rootView.getContext(), this);

        archiveRecycler = (RecyclerView) rootView.findViewById(R.id.archive_recycler);
        archiveRecycler.setLayoutManager(layoutManager);
        archiveRecycler.setAdapter(recyclerAdapter);
        archiveRecycler.setItemAnimator(new
                DefaultItemAnimator());

        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                ArchiveRecyclerAdapter recyclerAdapter = (ArchiveRecyclerAdapter) archiveRecycler.getAdapter();
                GridLayoutManager layoutManager = (GridLayoutManager) archiveRecycler.getLayoutManager();

                // Fires on scroll state changes only when no load is running and the last item is
                // visible.
                if(!recyclerAdapter.isLoading && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount()-1 ) {

                    ArchiveDataLoader CADL = new ArchiveDataLoader();
                    // offset is static, as the refresh handler's use shows, so this moves the
                    // shared paging offset forward by 20, for example from 0 to 20.
                    CADL.offset += 20;
                    CADL.execute(recyclerAdapter);
                    // The flag blocks duplicate loads from later scroll events, and a loading item
                    // goes just before the final item.
                    recyclerAdapter.isLoading = true;
                    int i=recyclerAdapter.items.size()-1;
                    recyclerAdapter.items.add(i, recyclerAdapter.loading);
                    recyclerAdapter.notifyItemInserted(i);

                }
            }

        };

        archiveRecycler.addOnScrollListener(scrollListener);

        // Assumes the swipe layout is the first child of the fragment's root layout.
        swipeRefreshLayout = (SwipeRefreshLayout) ((ViewGroup)rootView).getChildAt(0);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ArchiveRecyclerAdapter recyclerAdapter = (ArchiveRecyclerAdapter) archiveRecycler.getAdapter();

                // A list with one item or fewer only stops the spinner; otherwise the shared
                // offset is reset to 0 before reloading.
                if(recyclerAdapter.items.size()>1) {


                    ArchiveDataLoader ADL = new ArchiveDataLoader();
                    ArchiveDataLoader.offset = 0;
                    ADL.execute(recyclerAdapter);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
