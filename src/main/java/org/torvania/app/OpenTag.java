/*
 * Shows the entries for one tag and loads them a page at a time as the user scrolls. The intent
 * supplies the tag id and the tag name, and the name becomes the toolbar title. setupContent
 * stores the id and a zero offset in TagDataLoader's static fields and runs a loader that fills
 * TagRecyclerAdapter. When scrolling stops at the last row and no load is pending, the offset
 * grows by 20, another loader runs, and a loading row is shown.
 */
package org.torvania.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

public class OpenTag extends AppCompatActivity {

    RecyclerView tagRecycler;
    TagRecyclerAdapter recyclerAdapter;
    Toolbar toolbar;
    int id;
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_tag);

        // The extras are read before setupToolbar and setupContent, because the title needs
        // "tag_name" and the first load needs "id"; a missing "id" yields 0 from getInt.
        extras = getIntent().getExtras();
        id = extras.getInt("id");

        setupToolbar();
        setupContent();
        NavigationView.setupDrawerEventListeners(this);
    }

    private void setupContent() {
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerAdapter = new TagRecyclerAdapter(this);

        TagDataLoader TDL = new TagDataLoader();
        // The id and offset are static fields shared by all TagDataLoader instances, so they are
        // set before execute, and each later load only moves the offset.
        TagDataLoader.id = id;
        TagDataLoader.offset = 0;
        TDL.execute(recyclerAdapter);

        tagRecycler = (RecyclerView) findViewById(R.id.tag_recycler);
        tagRecycler.setLayoutManager(layoutManager);
        tagRecycler.setAdapter(recyclerAdapter);
        tagRecycler.setItemAnimator(new DefaultItemAnimator());
        tagRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // isLoading stops repeated triggers. The scroll state changes several times in one
                // gesture, and without this check each change at the bottom would start another
                // loader and add another loading row.
                if (!recyclerAdapter.isLoading) {
                    // The first load uses offset 0; reaching the bottom starts a load at offset
                    // 20, and the next one at offset 40.
                    if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                        Log.d("OpenTag", "Load more data");

                        TagDataLoader TDL = new TagDataLoader();
                        TagDataLoader.offset += 20;
                        TDL.execute(recyclerAdapter);

                        recyclerAdapter.isLoading = true;
                        recyclerAdapter.items.add(recyclerAdapter.loading);
                        recyclerAdapter.notifyItemInserted(recyclerAdapter.items.size() - 1);
                    }
                }
            }
        });
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle((String) extras.get("tag_name"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch(id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
