/*
 * Shows one category's items in a single-column RecyclerView with a back button, drawer and an
 * info action. An "id" extra of 0 means the items arrive ready-made in a nested bundle, the list
 * is not subscribable and it never pages. Any other id loads items through CategoryDataLoader,
 * starting at offset 0 and again each time scrolling settles on the last row. The info button
 * appears only when the adapter has info when the menu is built, and opens InfoPopup with its
 * description.
 */
package org.torvania.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;

public class OpenCategory extends AppCompatActivity {

    int id;
    String name;
    ArrayList<HashMap<String, Object>> data;
    Toolbar toolbar;
    RecyclerView categoryRecycler;
    CategoryRecyclerAdapter recyclerAdapter;
    Bundle extras;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_category);
        extras = getIntent().getExtras();
        // The extra must be an int; OpenArticle passes the section sid here.
        id = (int) extras.get("id");
        if (id == 0) {
            // The ready-made list sits under "data" inside a nested Bundle that is also keyed
            // "data".
            data = (ArrayList<HashMap<String, Object>>) extras.getBundle("data").getSerializable("data");
        } else {
            data = null;
        }
        name = (String) extras.get("name");
        setupToolbar();
        // setupContent creates recyclerAdapter, which the loader below fills, so it must run
        // first.
        setupContent();
        NavigationView.setupDrawerEventListeners(this);
        if (id != 0) {
            CategoryDataLoader CDL = new CategoryDataLoader();
            CDL.id = id;
            CDL.offset = 0;
            CDL.execute(recyclerAdapter);
        }
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void setupContent () {
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerAdapter = new CategoryRecyclerAdapter(this);
        if (id == 0) {
            recyclerAdapter.subscribable = false;
        }
        categoryRecycler = (RecyclerView) findViewById(R.id.category_recycler);
        categoryRecycler.setLayoutManager(layoutManager);
        categoryRecycler.setAdapter(recyclerAdapter);
        categoryRecycler.setItemAnimator(new DefaultItemAnimator());
        if (id == 0) {
            recyclerAdapter.update(data);
        } else {
            categoryRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // isLoading keeps a second load from starting while one is running.
                    if (!recyclerAdapter.isLoading)
                    {
                        if ( layoutManager.findLastVisibleItemPosition() == (layoutManager.getItemCount() - 1))
                        {
                            //bottom of list!
                            CategoryDataLoader CDL = new CategoryDataLoader();
                            CDL.id = id;
                            CDL.offset += 20;
                            CDL.execute(recyclerAdapter);
                            // A loading row is appended and announced so a spinner shows at the
                            // end until the loader finishes.
                            recyclerAdapter.isLoading = true;
                            recyclerAdapter.items.add(recyclerAdapter.loading);
                            recyclerAdapter.notifyItemInserted(recyclerAdapter.items.size() - 1);
                        }
                    }
                }
            });
        }
    }

    private void setupToolbar () {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        actionBar.setTitle(name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (recyclerAdapter.info != null) {
            getMenuInflater().inflate(R.menu.category_toolbar, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.info_toolbar_button:
                InfoPopup infoPopup = new InfoPopup();
                // Passes the category's "description" from the adapter's info map to the popup.
                infoPopup.openInfoPopup(this, (String) recyclerAdapter.info.get("description"));
                return true;
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private GoogleApiClient client;
}
