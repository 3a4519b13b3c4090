/*
 * Lists saved bookmarks under a toolbar and attaches the navigation drawer's listeners. onCreate
 * builds the toolbar and gives the RecyclerView its layout manager and animator but no adapter.
 * onResume, which always follows onCreate, creates the SavedRecyclerAdapter and attaches it, so
 * setupContent must have found the recycler before the first resume. The up arrow acts like the
 * back button.
 */
package org.torvania.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class OpenSaved extends AppCompatActivity {

    RecyclerView savedRecycler;
    SavedRecyclerAdapter recyclerAdapter;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_saved);

        setupToolbar();
        setupContent();
        NavigationView.setupDrawerEventListeners(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is made here, on every resume: it reads the bookmarks file, so bookmarks
        // made or removed elsewhere while this screen was hidden are shown, and a removal writes
        // back what the file holds.
        recyclerAdapter = new SavedRecyclerAdapter(this);
        // Setting the new adapter replaces the one from the previous resume, so the list shows
        // only what the fresh adapter loaded.
        savedRecycler.setAdapter(recyclerAdapter);
    }

    private void setupContent() {
        // A span of 1 gives a single vertical column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);

        savedRecycler = (RecyclerView) findViewById(R.id.saved_recycler);
        savedRecycler.setLayoutManager(layoutManager);
        savedRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Zaznamki");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Only the home (up) item is handled here; other items go to the superclass.
        switch(id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
