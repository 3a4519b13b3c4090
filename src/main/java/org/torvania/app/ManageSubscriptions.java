/*
 * Shows the user's subscriptions as a single-column RecyclerView, with the shared drawer buttons
 * and a toolbar up arrow that acts as back. onCreate finds and configures the views; the adapter
 * is attached only in onResume, so the list stays empty until the first resume and is rebuilt on
 * each later one.
 */
package org.torvania.app;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class ManageSubscriptions extends AppCompatActivity {
    DrawerLayout drawerLayout;
    Toolbar toolbar;
    RecyclerView subscriptionsRecycler;
    SubscriptionsRecyclerAdapter recyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_subscriptions);

        setupToolbar();
        setupDrawer();
        // Must run in onCreate, because onResume sets the adapter on subscriptionsRecycler.
        setupContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is made here, on every resume: it reads the preferences, so changes made
        // elsewhere while this screen was hidden are shown.
        recyclerAdapter = new SubscriptionsRecyclerAdapter(this);
        subscriptionsRecycler.setAdapter(recyclerAdapter);
    }

    private void setupContent() {
        // A grid with a span count of 1 lays items out as a single vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);

        subscriptionsRecycler = (RecyclerView) findViewById(R.id.subscriptions_recycler);
        subscriptionsRecycler.setLayoutManager(layoutManager);
        subscriptionsRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView.setupDrawerEventListeners(this);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if(ab != null) ab.setDisplayHomeAsUpEnabled(true);

        ab.setTitle("Upravljaj naročnine");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case android.R.id.home:
                // Here the up arrow goes back to the previous screen; on the main screen the same
                // id opens the drawer.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
