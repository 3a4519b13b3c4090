/*
 * Adapter for a category screen, where every row is a map whose "type" entry picks one of five
 * layouts. It starts with one loading row. update merges each page from CategoryDataLoader,
 * reading that class's static offset to tell a first page from a later one. On a first page it
 * rebuilds the list with a subscribe button on top; on a later page it appends. An empty page gets
 * an error row whose click reruns the loader. The context is cast to OpenCategory and Activity, so
 * it must be that activity.
 */
package org.torvania.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class CategoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int TYPE_ARTICLE = 0;
    static final int TYPE_ERROR = 1;
    static final int TYPE_DESCRIPTION = 2;
    static final int TYPE_BUTTON = 3;
    static final int TYPE_LOADING = 4;
    /**
     * Every map here needs an Integer under "type"; getItemViewType unboxes it.
     */
    List<HashMap<String, Object>> items;
    /**
     * The error, button and loading maps are single shared instances that are put into items
     * directly, not copied.
     */
    HashMap<String, Object> error;
    HashMap<String, Object> button;
    HashMap<String, Object> loading;

    boolean isLoading;

    Context context;
    /**
     * Holds the section record taken off the front of a first page.
     */
    HashMap<String, Object> info;

    /**
     * When false, update shows articles only, with no button and no position bookkeeping.
     */
    boolean subscribable = true;

    public CategoryRecyclerAdapter(Context context) {
        this.context = context;
        items = new Vector<>();

        error = new HashMap<>();
        error.put("type", TYPE_ERROR);
        error.put("message", "Napaka v povezavi.");
        error.put("button_text", "Osveži");

        button = new HashMap<>();
        button.put("type", TYPE_BUTTON);

        loading = new HashMap<>();
        loading.put("type", TYPE_LOADING);
        items.add(loading);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder v = null;
        // viewType comes from getItemViewType, so it is the "type" of the row at that position.
        switch (viewType) {
            case TYPE_ARTICLE: {
                View view = LayoutInflater.from(context).inflate(R.layout.element_article, parent, false);
                v = new ArticleHolder(view);
                break;
            }
            case TYPE_ERROR: {
                View view = LayoutInflater.from(context).inflate(R.layout.element_error, parent, false);
                v = new ErrorHolder(view, this);
                break;
            }
            case TYPE_DESCRIPTION: {
                View view = LayoutInflater.from(context).inflate(R.layout.element_description, parent, false);
                v = new DescriptionHolder(view);
                break;
            }
            case TYPE_BUTTON: {
                View view = LayoutInflater.from(context).inflate(R.layout.element_button, parent, false);
                v = new ButtonHolder(view);
                break;
            }
            case TYPE_LOADING: {
                View view = LayoutInflater.from(context).inflate(R.layout.element_loading, parent, false);
                v = new LoadingHolder(view);
            }
        }

        return v;
    }

    @Override
    public int getItemViewType(int position) {
        return (int) items.get(position).get("type");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        int viewType = getItemViewType(position);

        switch (viewType) {
            case TYPE_ARTICLE: {
                ArticleHolder articleHolder = (ArticleHolder) holder;
                // Holders are recycled, so the old article view is cleared before a freshly
                // inflated one is added.
                articleHolder.viewGroup.removeAllViews();
                populateBasicView(articleHolder, items.get(position), viewType); // type = 0 => basic_view
                break;
            }
            case TYPE_ERROR: {
                ErrorHolder errorHolder = (ErrorHolder) holder;
                errorHolder.error_button_text.setText((String) items.get(position).get("button_text"));
                errorHolder.message_text.setText((String) items.get(position).get("message"));
                break;
            }
            case TYPE_DESCRIPTION: {
                DescriptionHolder descriptionHolder = (DescriptionHolder) holder;
                // The description is HTML from the server, so it is wrapped in a page and given to
                // the WebView.
                String header = "<html><head></head><body>";
                String footer = "</body></html>";
                descriptionHolder.descriptionText.loadData(header + items.get(position).get("description") + footer, "text/html; charset=UTF-8", null);
                break;
            }

            case TYPE_BUTTON: {
                ButtonHolder buttonHolder = (ButtonHolder) holder;
                // Label, title and category id are read from the hosting OpenCategory at bind
                // time.
                buttonHolder.buttonText.setText("Naročnina na oddajo " + ((OpenCategory) context).name);
                buttonHolder.title = ((OpenCategory) context).name;
                buttonHolder.catID = ((OpenCategory) context).id;
                break;
            }

        }
    }

    /**
     * Always removes the child at index 1, n-1 times, leaving only the first child. With 4
     * children it removes 3.
     */
    private void removeAllChildrenExceptFirst(ViewGroup viewGroup) {
        int n = (viewGroup).getChildCount();
        for (int i = 0; i < n - 1; ++i)
            viewGroup.removeView(viewGroup.getChildAt(1));
    }

    private void populateBasicView(ArticleHolder holder, HashMap<String, Object> data, int viewType) {
        // A new view is inflated on every bind with no parent, then attached to the holder's
        // container.
        View v = LayoutInflater.from(context).inflate(R.layout.element_basic, null);
        BasicView item = new BasicView(v);
        // The numeric id is stored as text; BasicView.onClick compares it with "0".
        item.id = String.valueOf(data.get("id"));
        item.articleTitle.setText((String) data.get("title"));
        item.articleCat.setText((String) data.get("cat"));
        String datetime = FeedRecyclerAdapter.parseDateTime((String) data.get("timedate"));
        item.articleInfo.setText(data.get("author") + " / " + datetime);
        Picasso.with(context).load((String) data.get("img_url")).fit().centerCrop().placeholder(R.drawable.placeholder).into(item.articleImage);

        if (data.get("rec_url") != null) {
            item.recUrl = (String) data.get("rec_url");
        }
        holder.appendChild(item.v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Called on the main thread with a loader result. It removes and replaces rows and sends a
     * matching notify call for each change.
     */
    public void update(List<HashMap<String, Object>> data) {
        // The last row is removed whatever its type, for example the loading row added in the
        // constructor.
        if (items.size() > 0) {
            int n = items.size() - 1;
            if (n >= 0) {
                items.remove(n);
                notifyItemRemoved(n);
            }
        }

        // A leading description record is moved into info and taken out of data, so it never
        // becomes a row here.
        if (data.size() > 0 && (int) data.get(0).get("type") == TYPE_DESCRIPTION) {
            info = data.remove(0);
        }

        ((Activity) context).invalidateOptionsMenu();

        // The loader's static offset tells a first page (0) from a later one.
        int offset = CategoryDataLoader.offset;
        int offsetItems = items.size();
        if (data.size() == 0) {
            // An empty first page also loses a leading button row, so the error row stands alone.
            if (offsetItems > 0 && offset == 0 && (int) items.get(0).get("type") == TYPE_BUTTON) {
                items.remove(0);
                notifyItemRemoved(0);
                offsetItems--;
            }
            // skip adding a second error item when the last one already is one
            if (offset == 0 || offsetItems == 0 || (int)items.get(offsetItems - 1).get("type") != TYPE_ERROR) {
                items.add(offsetItems, error);
                notifyItemInserted(offsetItems);
            }
        } else {
            // Every row is cleared and re-added with its type forced to TYPE_ARTICLE.
            if (!subscribable) {
                Log.d("CRA: ", "HIER");
                items.clear();
                for (int i = 0; i < data.size(); ++i) {
                    data.get(i).put("type", TYPE_ARTICLE);
                    items.add(data.get(i));
                    notifyItemInserted(i);
                }
            } else {
                // On a first page all rows are replaced: the button goes to index 0 and the
                // articles follow from index 1. For 3 articles the rows become [button, a0, a1,
                // a2].
                if (offset == 0) {
                    for (int i = items.size() - 1; i >= 0; --i) {
                        items.remove(i);
                        notifyItemRemoved(i);
                    }

                    items.add(0, button);
                    notifyItemInserted(0);
                    offsetItems = 1;
                }
                // On a later page, offsetItems is the row count after the trailing row was
                // removed. Five rows become four, and two new articles go to indices 4 and 5.
                for (int i = 0; i < data.size(); ++i) {
                    items.add(offsetItems + i, data.get(i));
                    notifyItemInserted(offsetItems + i);
                }
                isLoading = false;
            }
        }
    }

    private class ErrorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView error_button_text;
        TextView message_text;
        CategoryRecyclerAdapter categoryRecyclerAdapter;

        public ErrorHolder(View v, CategoryRecyclerAdapter categoryRecyclerAdapter) {
            super(v);
            error_button_text = (TextView) v.findViewById(R.id.error_button_title);
            message_text = (TextView) v.findViewById(R.id.error_text);
            this.categoryRecyclerAdapter = categoryRecyclerAdapter;
            error_button_text.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d("ERROR", "refresh");
            CategoryDataLoader CDL = new CategoryDataLoader();
            CDL.id = ((OpenCategory) context).id;
            CDL.execute(categoryRecyclerAdapter);
            categoryRecyclerAdapter.isLoading = true;
        }
    }

    private class BasicView implements View.OnClickListener {

        String id;

        String recUrl;
        View v;
        ImageView articleImage;
        TextView articleTitle;
        TextView articleCat;
        TextView articleInfo;
        ImageView articlePlayPause;
        boolean thisPlaying;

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
            if (!id.equals("0")) {
                Log.d("clicked", String.valueOf(id));
                Intent i = new Intent(context.getApplicationContext(), OpenArticle.class);
                i.putExtra("id", id);
                context.startActivity(i);
            }
        }
    }

    /**
     * The root view serves as a container that populateBasicView fills on each bind.
     */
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

    private class DescriptionHolder extends RecyclerView.ViewHolder {

        WebView descriptionText;

        public DescriptionHolder(View v) {
            super(v);
            descriptionText = (WebView) v.findViewById(R.id.element_description_text);
            // Sets the description text to 90% of normal size.
            descriptionText.getSettings().setTextZoom(90);
        }
    }

    private class ButtonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView buttonText;
        /**
         * Stays -1 until onBindViewHolder sets it from the activity.
         */
        int catID = -1;
        String title;

        public ButtonHolder(View v) {
            super(v);
            buttonText = (TextView) v.findViewById(R.id.button_title);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            SubscriptionPopup subscriptionPopup = new SubscriptionPopup();
            subscriptionPopup.openSubscriptionPopup(context, null, catID, title);
        }
    }

    private class LoadingHolder extends RecyclerView.ViewHolder {

        public LoadingHolder(View v) {
            super(v);
        }
    }
}
