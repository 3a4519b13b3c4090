/*
 * Backs a RecyclerView of tag content with a Vector of row maps whose Integer "type" selects an
 * article, error or loading row. TagDataLoader fetches pages and calls update, which removes the
 * trailing loading row and inserts the new rows at TagDataLoader.offset. It clears the list first
 * when that offset is 0, and inserts the shared error row when a page comes back empty. Article
 * rows are bound by inflating a basic view into the holder's group; tapping one opens OpenArticle,
 * and tapping the error row's button starts another fetch.
 */
package org.torvania.app;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Vector;

public class TagRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_ARTICLE = 0;
    public static final int TYPE_ERROR = 1;
    public static final int TYPE_LOADING = 2;
    /**
     * Rows in display order; each map must carry an Integer "type", which getItemViewType unboxes,
     * so a row without it fails on bind.
     */
    Vector<HashMap<String, Object>> items;
    Context context;
    /**
     * Single shared maps, reused each time an error or loading row is inserted.
     */
    HashMap<String, Object> error;
    HashMap<String, Object> loading;
    /**
     * True while a fetch is outstanding. The error row's retry sets it; a non-empty update or the
     * loader's empty-page path clears it.
     */
    boolean isLoading;

    public TagRecyclerAdapter(Context context) {
        this.context = context;
        items = new Vector<>();
        error = new HashMap<>();

        error.put("type", TagRecyclerAdapter.TYPE_ERROR);
        error.put("message", "Napaka v povezavi.");
        error.put("button_text", "Osveži");

        loading = new HashMap<>();
        loading.put("type", TagRecyclerAdapter.TYPE_LOADING);

        // The list starts with only the spinner row, which update removes as its first step when
        // the first page arrives.
        items.add(loading);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;

        // An unrecognised view type leaves holder null.
        switch (viewType) {
            case TYPE_ARTICLE:
                v = LayoutInflater.from(this.context).inflate(R.layout.element_article, parent, false);
                holder = new ArticleHolder(v);
                break;
            case TYPE_ERROR:
                v = LayoutInflater.from(this.context).inflate(R.layout.element_error, parent, false);
                holder = new ErrorHolder(v);
                break;
            case TYPE_LOADING:
                v = LayoutInflater.from(this.context).inflate(R.layout.element_loading, parent, false);
                holder = new LoadingHolder(v);
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return (int) items.get(position).get("type");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows have nothing to bind, so they match no case.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_ARTICLE:
                ArticleHolder articleHolder = (ArticleHolder) holder;
                articleHolder.viewGroup.removeAllViews(); // clear views left in a recycled holder
                populateBasicView(articleHolder, items.get(position), viewType);
                break;
            case TYPE_ERROR:
                ErrorHolder errorHolder = (ErrorHolder) holder;
                errorHolder.error_button_text.setText((String) items.get(position).get("button_text"));
                errorHolder.message_text.setText((String) items.get(position).get("message"));
                break;
        }
    }

    private void populateBasicView(ArticleHolder holder, HashMap<String, Object> data, int viewType){
        // Inflated without a parent and then added to the holder's group, so each bind builds a
        // fresh child view after onBindViewHolder has cleared the old one.
        View v = LayoutInflater.from(context).inflate(R.layout.element_basic, null);
        BasicView item = new BasicView(v);
        // The raw "timedate" string is formatted by FeedRecyclerAdapter.parseDateTime and joined
        // with the author as "author / formatted date".
        String datetime = FeedRecyclerAdapter.parseDateTime((String) data.get("timedate"));

        // Stored as text because the click handler compares it with "0", the id that opens no
        // article.
        item.id = String.valueOf(data.get("id"));

        item.articleTitle.setText((String) data.get("title"));
        item.articleCat.setText((String) data.get("cat"));
        item.articleInfo.setText(data.get("author") + " / " + datetime);
        Picasso.with(context).load((String) data.get("img_url")).fit().centerCrop()
                .placeholder(R.drawable.placeholder)
                .into(item.articleImage);

        if(data.get("rec_url") != null) {
            item.recUrl = (String)data.get("rec_url");
        }

        holder.appendChild(item.v);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void update(Vector<HashMap<String, Object>> data) {
        int n;
        // Drops the last row without checking its type, on the assumption that it is the loading
        // row shown while the page was fetched.
        if (items.size() > 0) {
            n = items.size() - 1;
            if (n >= 0) {
                items.remove(n);
                notifyItemRemoved(n);
            }
        }

        // Example: with ten articles and a spinner shown, offset 10 and ten new rows, the spinner
        // at index 10 is removed and the new rows go to indices 10 through 19.
        int offset = TagDataLoader.offset;

        if (data.size() == 0) {
            // The check keeps a second error row from being added when one is already at offset.
            // isLoading stays true on this path.
            if (items.size() <= offset || (int) items.get(offset).get("type") != TYPE_ERROR) {
                items.add(offset, error);
                notifyItemInserted(offset);
            }
        } else {
            // A fresh first page replaces everything, including an earlier error row, before rows
            // are inserted from index 0.
            if (offset == 0) {
                for (int i = items.size() - 1; i >= 0; i--) {
                    items.remove(i);
                    notifyItemRemoved(i);
                }
            }
            for (int i = 0; i < data.size(); i++) {
                items.add(offset + i, data.get(i));
                notifyItemInserted(offset + i);
            }
            isLoading = false;
        }
    }

    private class ArticleHolder extends RecyclerView.ViewHolder {
        ViewGroup viewGroup;
        public ArticleHolder(View v) {
            super(v);
            viewGroup = (ViewGroup) v;
        }

        public void appendChild(View v) {
            viewGroup.addView(v);
        }
    }

    private class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(View v) {
            super(v);
        }
    }

    /**
     * Retry row: tapping its button starts a new loader with the current static id and offset.
     */
    private class ErrorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView error_button_text;
        TextView message_text;

        public ErrorHolder(View v) {
            super(v);
            error_button_text = (TextView) v.findViewById(R.id.error_button_title);
            message_text = (TextView) v.findViewById(R.id.error_text);
            error_button_text.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d("ERROR", "refresh");
            // isLoading is set after execute, but onPostExecute is posted to the main thread this
            // click runs on, so it cannot clear the flag before this line.
            new TagDataLoader().execute(TagRecyclerAdapter.this);
            isLoading = true;
        }
    }

    /**
     * Holds the views of one article row. It is created anew on every bind, and populateBasicView
     * fills in its id and recUrl.
     */
    private class BasicView implements View.OnClickListener {
        View v;
        ImageView articleImage;
        String id;
        TextView articleTitle;
        TextView articleCat;
        TextView articleInfo;
        ImageView articlePlayPause;
        boolean thisPlaying;
        String recUrl;

        public BasicView(View v) {
            this.v = v;

            thisPlaying = false;

            articleImage = (ImageView) this.v.findViewById(R.id.article_image);
            articleTitle = (TextView) this.v.findViewById(R.id.article_title);
            articleCat = (TextView) this.v.findViewById(R.id.article_cat);
            articleInfo = (TextView) this.v.findViewById(R.id.article_info);
            articlePlayPause = (ImageView) this.v.findViewById(R.id.article_play_pause);

            this.v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Opens OpenArticle with the id as a String extra, started from the adapter's context.
            if(!id.equals("0")) {
                Log.d("clicked", String.valueOf(id));
                Intent i = new Intent(context.getApplicationContext(), OpenArticle.class);
                i.putExtra("id", id);
                context.startActivity(i);
            }
        }
    }
}
