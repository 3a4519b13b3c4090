/*
 * Turns a list of program entries into RecyclerView rows and puts a separator line after each
 * entry. Each entry is a string-keyed map whose Integer "type" picks the view type. Listing
 * entries also carry "time", a "texts" string array, and optionally "cid" or "cat_id". Tapping a
 * listing opens an article when its cid is positive; otherwise it opens a category when the entry
 * has a cat_id.
 */
package org.torvania.app;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ProgramRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<HashMap<String, Object>> items;

    /**
     * These values are matched against each map's "type" value, so listing maps must carry 0.
     */
    final static int TYPE_LISTING = 0;
    final static int TYPE_SEPARTOR = 1;

    ProgramRecyclerAdapter(Context context, Serializable data) {
        this.context = context;

        ArrayList<HashMap<String, Object>> tmp = (ArrayList<HashMap<String, Object>>) data;
        items = new ArrayList<>();
        // One shared separator map is added after every entry. For example, 3 entries give 6
        // items, with listings at positions 0, 2 and 4 and separators at 1, 3 and 5.
        HashMap<String, Object> separator = new HashMap<>();
        separator.put("type", TYPE_SEPARTOR);

        for (int i = 0; i < tmp.size(); i++) {
            items.add(tmp.get(i));
            items.add(separator);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than the two constants leaves the holder null.
        RecyclerView.ViewHolder holder = null;

        View v;
        switch (viewType) {
            case TYPE_LISTING:
                v = LayoutInflater.from(context).inflate(R.layout.element_program, parent, false);
                holder = new ListingHolder(v);
                break;
            case TYPE_SEPARTOR:
                v = LayoutInflater.from(context).inflate(R.layout.seperation_line, parent, false);
                holder = new SeperatorHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Unboxing throws a NullPointerException for a map that has no "type" value.
        return (int) items.get(position).get("type");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int viewType = (int) items.get(position).get("type");
        switch (viewType) {
            case TYPE_LISTING:
                ListingHolder listing = (ListingHolder) holder;

                // Holders are reused, so cid and id are reset to -1 when the entry lacks them,
                // instead of keeping a previous row's values.
                if (items.get(position).get("cid") != null) listing.cid = (int) items.get(position).get("cid");
                else listing.cid = -1;

                if (items.get(position).get("cat_id") != null) {
                    listing.id = (int) items.get(position).get("cat_id");
                    listing.name = ((String[]) items.get(position).get("texts"))[0];
                } else listing.id = -1;

                listing.time.setText((String) items.get(position).get("time"));
                String[] dataText = (String[]) items.get(position).get("texts");
                int i;
                for (i = 0; i < dataText.length; i++) {
                    listing.programText.getChildAt(i).setVisibility(View.VISIBLE);
                    ((TextView) listing.programText.getChildAt(i)).setText(dataText[i]);
                    ((TextView) listing.programText.getChildAt(i)).setMaxLines(1);
                }
                // The loop assumes the item layout has three text children. Children past the last
                // given text are hidden, so a reused row that showed three lines does not keep
                // stale ones. For example, two texts make children 0 and 1 visible and hide child
                // 2.
                for (; i < 3; i++) {
                    listing.programText.getChildAt(i).setVisibility(View.GONE);
                }
                break;
            case TYPE_SEPARTOR:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class ListingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView time;
        ViewGroup programText;
        int cid;
        int id;
        String name;

        public ListingHolder(View v) {
            super(v);
            time = (TextView) v.findViewById(R.id.program_time);
            programText = (ViewGroup) v.findViewById(R.id.program_text);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A cid of 0 or less falls through to the category branch; when both cid and id are
            // -1, a tap does nothing.
            if (cid > 0) {
                Intent i = new Intent(context.getApplicationContext(), OpenArticle.class);
                // The article id is sent as a String, while the category id below is sent as an
                // int.
                i.putExtra("id", String.valueOf(cid));
                context.startActivity(i);
            } else {
                if (id >= 0) {
                    Intent i = new Intent(context.getApplicationContext(), OpenCategory.class);
                    i.putExtra("id", id);
                    i.putExtra("name", name);
                    context.startActivity(i);
                }
            }
        }
    }

    private class SeperatorHolder extends RecyclerView.ViewHolder {

        public SeperatorHolder(View v) {
            super(v);
        }
    }

}
