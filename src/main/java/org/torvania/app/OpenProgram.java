/*
 * Shows a list of program entries handed over by the starting intent. onCreate sets the layout,
 * then a toolbar with an up arrow and a fixed title, then a RecyclerView whose
 * ProgramRecyclerAdapter is built from the intent's serialized "data" extra. Pressing the up arrow
 * acts like the back button.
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

public class OpenProgram extends AppCompatActivity {

    RecyclerView programRecycler;
    ProgramRecyclerAdapter recyclerAdapter;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_program);

        setupToolbar();
        setupContent();
    }

    private void setupContent() {
        // A grid with a span of 1 lays the rows out as a single vertical column.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        // The intent must carry a "data" extra holding a list of string-keyed maps, because the
        // adapter casts it to that type; if the intent has no extras, getExtras() returns null and
        // setup fails here.
        recyclerAdapter = new ProgramRecyclerAdapter(this, getIntent().getExtras().getSerializable("data"));

        programRecycler = (RecyclerView) findViewById(R.id.program_recycler);
        programRecycler.setLayoutManager(layoutManager);
        programRecycler.setAdapter(recyclerAdapter);
        programRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Današnji program");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Only the home (up) item is handled here; every other item goes to the superclass.
        switch(id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
