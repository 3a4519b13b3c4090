/*
 * Backs the archive RecyclerView with a single list of row maps, each carrying an Integer "type"
 * that selects its layout and holder. The constructor seeds a filter row, then a loading row or,
 * when offline, an error row, and finally a trailing empty row. ArchiveDataLoader delivers results
 * to update, which removes the loading row and reads the loader's static offset and id to decide
 * whether to replace or append. update then inserts the new rows before the trailing empty row.
 * Error rows retry by running a new loader, and the shared info map controls the info button and
 * its popup.
 */
package org.torvania.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.CardView;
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

public class ArchiveRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds stored under "type" in each item map. getItemViewType returns them directly, so
     * every map needs one.
     */
    static final int TYPE_FILTER = 0;
    static final int TYPE_BUTTON = 1;
    static final int TYPE_ARTICLE = 2;
    static final int TYPE_CONTAINER = 3;
    static final int TYPE_EMPTY = 4;
    static final int TYPE_ERROR = 5;
    static final int TYPE_LOADING = 6;

    Context context;
    FragmentArchive fragmentArchive;
    /**
     * Rows in display order; both this adapter and ArchiveDataLoader read and change it.
     */
    Vector<HashMap<String, Object>> items;
    /**
     * True while a load is pending. The error retry sets it; a non-empty update or an
     * end-of-paging result clears it.
     */
    boolean isLoading;

    /**
     * Shared row maps reused by identity: ArchiveDataLoader finds loading with indexOf, and error
     * and empty are reinserted rather than rebuilt.
     */
    HashMap<String, Object> filter;
    HashMap<String, Object> button;
    HashMap<String, Object> error;
    HashMap<String, Object> loading;
    HashMap<String, Object> empty;
    /**
     * Section metadata for the info button; the button is shown, and its popup opened, only while
     * this is non-null.
     */
    HashMap<String, Object> info;

    public ArchiveRecyclerAdapter(Context context, FragmentArchive fragmentArchive) {
        this.context = context;
        items = new Vector<>();
        isLoading = false;

        this.fragmentArchive = fragmentArchive;

        filter = new HashMap<>();
        filter.put("type", TYPE_FILTER);
        items.add(filter);

        // update looks for a button row at position 1 to decide where content starts.
        button = new HashMap<>();
        button.put("type", TYPE_BUTTON); // info button
        button.put("title", "zadnje objave");
        // -1 marks the latest-list button, which binds the shorter subscribe label.
        button.put("cat_id", -1);

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no active network, and that counts as
        // offline.
        NetworkInfo ni = cm.getActiveNetworkInfo();

        error = new HashMap<>();
        error.put("type", TYPE_ERROR);
        error.put("message", "Napaka v povezavi.");
        error.put("button_text", "Osveži");

        loading = new HashMap<>();
        loading.put("type", TYPE_LOADING);
        // Being offline at creation shows the error row in place of the spinner.
        if (ni == null || !ni.isConnected()) // brez povezave
            items.add(error);
        else
            items.add(loading);

        // The empty row is kept last, and update inserts new rows just before it.
        empty = new HashMap<>();
        empty.put("type", TYPE_EMPTY);
        items.add(empty);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        View v;

        switch (viewType) {
            case TYPE_FILTER:
                v = LayoutInflater.from(context).inflate(R.layout.filter, parent, false);
                holder = new FilterManager(v, context, this);
                break;
            case TYPE_BUTTON:
                v = LayoutInflater.from(context).inflate(R.layout.element_button, parent, false);
                holder = new ButtonHolder(v);
                break;
            case TYPE_ARTICLE:
                v = LayoutInflater.from(context).inflate(R.layout.element_article, parent, false);
                holder = new ArticleHolder(v);
                break;
            case TYPE_CONTAINER:
                v = LayoutInflater.from(context).inflate(R.layout.element_container, parent, false);
                holder = new ContainerHolder(v);
                break;
            case TYPE_ERROR:
                v = LayoutInflater.from(context).inflate(R.layout.element_error, parent, false);
                holder = new ErrorHolder(v, this);
                break;
            case TYPE_EMPTY:
                v = LayoutInflater.from(context).inflate(R.layout.element_empty, parent, false);
                holder = new EmptyHolder(v);
                break;
            case TYPE_LOADING:
                v = LayoutInflater.from(context).inflate(R.layout.element_loading, parent, false);
                holder = new LoadingHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Unboxes the Integer stored under "type", so a map without that key fails here.
        return (int) items.get(position).get("type");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int type = getItemViewType(position);

        switch (type) {
            case TYPE_BUTTON:
                ButtonHolder buttonHolder = (ButtonHolder) holder;
                // The holder stores the id and title for its subscribe click listener, because
                // that listener is set once at creation while the holder is reused for other rows.
                buttonHolder.catID = (Integer) items.get(position).get("cat_id");
                buttonHolder.title = (String) items.get(position).get("title");

                buttonHolder.buttonText.setText("Naročnina na " + items.get(position).get("title"));
                // A section id gets the longer "oddajo" label, while -1 keeps the general one.
                if (buttonHolder.catID != -1) {
                    buttonHolder.buttonText.setText("Naročnina na oddajo " + items.get(position).get("title"));
                }
                // Visibility follows info, so the info popup can only be opened while info is set.
                if (info != null) {
                    buttonHolder.infoButton.setVisibility(View.VISIBLE);
                } else {
                    buttonHolder.infoButton.setVisibility(View.GONE);
                }
                break;

            case TYPE_ARTICLE:
                ArticleHolder articleHolder = (ArticleHolder) holder;
                // Holders are recycled, so earlier article views are cleared before the new one is
                // added.
                articleHolder.viewGroup.removeAllViews();
                populateBasicView(articleHolder, items.get(position), type);
                break;

            case TYPE_CONTAINER:
                ContainerHolder containerItem = (ContainerHolder) holder;
                containerItem.containerTitle.setText((String) items.get(position).get("container_title"));
                // Keeps the first child and drops the separator and item pairs from a previous
                // bind before re-adding this container's rows.
                removeAllChildrenExceptFirst(containerItem.viewGroup);
                Vector<HashMap<String, Object>> data =
                        (Vector<HashMap<String, Object>>) items.get(position).get("data");

                for (int i = 0; i < data.size(); i++) {
                    populateBasicView(containerItem, data.get(i), type);
                }
                break;

            case TYPE_ERROR:
                ErrorHolder errorHolder = (ErrorHolder) holder;
                errorHolder.error_button_text.setText((String) items.get(position).get("button_text"));
                errorHolder.message_text.setText((String) items.get(position).get("message"));

                // An empty button_text, as in the show-selection hint row, hides the retry button.
                if (((String) items.get(position).get("button_text")).compareTo("") != 0) {
                    errorHolder.error_button.setVisibility(View.VISIBLE);
                    errorHolder.error_button_text.setText((String) items.get(position).get("button_text"));
                } else {
                    errorHolder.error_button.setVisibility(View.GONE);
                }
                break;

            default:
                // nothing to set at this time
        }
    }

    private void removeAllChildrenExceptFirst(ViewGroup viewGroup) {
        // Always removes index 1, since the children shift down after each removal; with 4
        // children the loop runs 3 times and leaves only child 0.
        int n = viewGroup.getChildCount();
        for (int i = 0; i < n - 1; ++i) {
            viewGroup.removeView(viewGroup.getChildAt(1));
        }
    }

    // inflates a basic article view and appends it to an article or container holder
    private void populateBasicView(RecyclerView.ViewHolder holder, HashMap<String, Object> data, int type) {

        // Inflated without a parent; appendChild later adds it to the holder's group.
        View v = LayoutInflater.from(context).inflate(R.layout.element_basic, null);
        BasicView item = new BasicView(v);

        // The id is turned into a string, so a loader id of 0 becomes "0", which the click handler
        // ignores.
        item.id = String.valueOf(data.get("id"));
        item.articleTitle.setText((String) data.get("title"));
        item.articleCat.setText((String) data.get("cat"));

        String datetime = (String) data.get("timedate");
        datetime = FeedRecyclerAdapter.parseDateTime(datetime);

        // Joins the author and the formatted time into one info line.
        item.articleInfo.setText(data.get("author") + " / " + datetime);

        Picasso.with(context).load((String) data.get("img_url")).fit().centerCrop()
                .placeholder(R.drawable.placeholder).into(item.articleImage);

        if (data.get("rec_url") != null) {
            item.recUrl = (String) data.get("rec_url");
        }

        // Only article and container holders take the view; any other type drops it.
        switch (type) {
            case TYPE_ARTICLE:
                ((ArticleHolder) holder).appendChild(item.v);
                break;
            case TYPE_CONTAINER:
                ((ContainerHolder) holder).appendChild(item.v);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Merges one loader result into the list. A first page, where offset is 0, replaces everything
     * between the top rows and the trailing row, while later pages append. An empty result inserts
     * an error or hint row instead.
     */
    public void update(Vector<HashMap<String, Object>> data, HashMap<String, Object> description) {

        // A description always replaces info, but only a first-page load clears it, so later pages
        // keep the section's info. Position 1 is refreshed because that is where update expects
        // the button row.
        if (description != null) {
            info = description;
            notifyItemChanged(1);
        } else if (ArchiveDataLoader.offset == 0) {
            info = null;
            notifyItemChanged(1);
        }

        // remove the loading item, which is either last or just before the empty item
        int n = -1;
        // Checks the last row, then the row before it. For example, [filter, loading, empty] drops
        // index 1.
        if ((int) items.get(items.size() - 1).get("type") == TYPE_LOADING) {
            n = items.size() - 1;
        } else if ((int) items.get(items.size() - 2).get("type") == TYPE_LOADING) {
            n = items.size() - 2;
        }
        if (n >= 0) {
            items.removeElementAt(n);
            notifyItemRemoved(n);
        }

        int k = 0; // index of the first item after the filter and button
        int l = 0; // number of containers at the top of the list
        // n is reused as a bound here, so containers are only looked for in positions 1 to 3.
        if (items.size() > 3) {
            n = 4;
        } else {
            n = items.size();
        }
        // With only the filter row left, the loader's offset is reset, so this result is treated
        // as a first page.
        if (items.size() <= 1) {
            ArchiveDataLoader.offset = 0;
        }
        int offset = ArchiveDataLoader.offset;
        // Containers are only counted on later pages, where they sit above the appended rows and
        // push back the error index.
        if (offset > 0) {
            for (int i = 1; i < n; i++) {
                if ((int) items.get(i).get("type") == TYPE_CONTAINER) {
                    l++;
                }
            }
        }
        if (items.size() > 1) {
            // Content starts after the filter, and also after the button row when one is at
            // position 1.
            if ((int) items.get(1).get("type") == TYPE_BUTTON) {
                k = 2;
            } else {
                k = 1;
            }
        }

        if (data.size() == 0) {
            if (offset == 0) {
                // On a first page, clears every row from k up to but not including the last one,
                // except error rows, so an existing error is reused rather than duplicated.
                for (int i = items.size() - 2; i >= k; i--) {
                    if ((int) items.get(i).get("type") != TYPE_ERROR) {
                        items.removeElementAt(i);
                        notifyItemRemoved(i);
                    }
                }
            }
            // Worked example: a first page with only the filter above gives k = 1, l = 0 and
            // offset 0, so the row goes to index 1, right after the filter, unless an error is
            // already there.
            if ((int) items.get(k + l + offset).get("type") != TYPE_ERROR) {
                // In this case a hint row with no button stands in for the connection error.
                if (ArchiveDataLoader.id < -2) {
                    // no show selected yet
                    HashMap<String, Object> instruction = new HashMap<>();
                    instruction.put("type", TYPE_ERROR);
                    instruction.put("message", "Iz menija izberite oddajo, ki vas zanima.");
                    instruction.put("button_text", "");
                    items.add(k + l + offset, instruction);
                } else {
                    // The shared error row is reused, so its retry button reruns the loader.
                    items.add(k + l + offset, error);
                }
                notifyItemInserted(k + l + offset);
            }
        } else {
            // First page: removes every row from k up to the last one, including any error row,
            // before inserting.
            if (offset == 0) {
                for (int i = items.size() - 2; i >= k; i--) {
                    items.remove(i);
                    notifyItemRemoved(i);
                }
            }
            // On later pages, an error row left just before the trailing row is dropped once data
            // arrives.
            int itemsOffset = items.size() - 2;
            if ((int) items.get(itemsOffset).get("type") == TYPE_ERROR) {
                items.remove(itemsOffset);
                notifyItemRemoved(itemsOffset);
            }
            // insert new items before the trailing empty item
            itemsOffset = items.size() - 1;
            // Worked example: [filter, empty] plus three rows inserts at indexes 1, 2 and 3,
            // giving [filter, r1, r2, r3, empty].
            for (int i = 0; i < data.size(); i++) {
                items.add(itemsOffset + i, data.get(i));
                notifyItemInserted(itemsOffset + i);
            }
            // Restores the trailing empty row if the last row is anything else, so it stays last
            // for the next insert.
            if ((int) items.lastElement().get("type") != TYPE_EMPTY) {
                items.add(empty);
                notifyItemInserted(items.size() - 1);
            }
            // Only a non-empty result clears isLoading; an empty one leaves the flag as it was.
            isLoading = false;
        }
    }

    private class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(View v) {
            super(v);
        }
    }

    /**
     * Binds an error row and retries when its button is clicked.
     */
    private class ErrorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView message_text;
        TextView error_button_text;
        CardView error_button;
        TextView error_graphic;
        View v;

        ArchiveRecyclerAdapter archiveRecyclerAdapter;

        public ErrorHolder(View v, ArchiveRecyclerAdapter archiveRecyclerAdapter) {
            super(v);
            this.v = v;
            this.archiveRecyclerAdapter = archiveRecyclerAdapter;
            error_button_text = (TextView) v.findViewById(R.id.error_button_title);
            message_text = (TextView) v.findViewById(R.id.error_text);
            error_button = (CardView) v.findViewById(R.id.error_button);
            error_graphic = (TextView) v.findViewById(R.id.error_graphic);

            error_button.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A new adapter rebuilds the rows and checks connectivity again. Otherwise the loader
            // reruns with the current static id and offset.
            if ((int) items.get(0).get("type") == TYPE_ERROR) {
                // error is the first item: recreate the adapter
                fragmentArchive.archiveRecycler
                        .setAdapter(new ArchiveRecyclerAdapter(context, fragmentArchive));
            } else {
                ArchiveDataLoader ADL = new ArchiveDataLoader();
                ADL.execute(archiveRecyclerAdapter);
                // Setting the flag after execute works because onPostExecute is posted to the UI
                // thread and cannot run until this click handler returns.
                archiveRecyclerAdapter.isLoading = true;
            }
        }
    }

    /**
     * The listeners are attached once and read catID and title, which onBindViewHolder refreshes
     * on every bind.
     */
    private class ButtonHolder extends RecyclerView.ViewHolder {
        TextView buttonText;
        CardView subscribeButton;
        CardView infoButton;
        int catID = -1;
        String title;

        public ButtonHolder(View v) {
            super(v);
            buttonText = (TextView) v.findViewById(R.id.button_title);

            subscribeButton = (CardView) v.findViewById(R.id.archive_category_subscribe_button);
            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubscriptionPopup subscriptionPopup = new SubscriptionPopup();
                    subscriptionPopup.openSubscriptionPopup(context, null,
                            catID, title);
                }
            });

            infoButton = (CardView) v.findViewById(R.id.archive_category_info);
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InfoPopup infoPopup = new InfoPopup();
                    // info is non-null whenever this button is visible, since onBindViewHolder
                    // hides it otherwise.
                    infoPopup.openInfoPopup(context, (String) info.get("description"));
                }
            });
        }
    }

    private class ArticleHolder extends RecyclerView.ViewHolder {

        ViewGroup viewGroup; // root layout of the item

        public ArticleHolder(View v) {
            super(v);
            viewGroup = (ViewGroup) v;
        }

        public void appendChild(View v) {
            viewGroup.addView(v);
        }
    }

    private class ContainerHolder extends RecyclerView.ViewHolder {

        TextView containerTitle;
        ViewGroup viewGroup;

        public ContainerHolder(View v) {
            super(v);
            containerTitle = (TextView) v.findViewById(R.id.container_title);
            // The first child of the item's first child is the group that receives the separator
            // and item views.
            viewGroup = (ViewGroup) ((ViewGroup) ((ViewGroup) v).getChildAt(0)).getChildAt(0);
        }

        public void appendChild(View v) {
            // Each appended item is preceded by a separator line, so a container with three rows
            // adds six children after its first one.
            viewGroup.addView(LayoutInflater.from(context).inflate(R.layout.seperation_line, null));
            viewGroup.addView(v);
        }
    }

    private class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One article entry inside an article or container row; a click opens OpenArticle with its id.
     */
    private class BasicView implements View.OnClickListener{
        View v;
        ImageView articleImage;
        TextView articleTitle, articleCat, articleInfo;
        ImageView articlePlayPause;
        String id;
        String recUrl;
        boolean thisPlaying;

        public BasicView(View v) {
            this.v = v;
            thisPlaying = false;
            articleImage = (ImageView) this.v.findViewById(R.id.article_image);
            articleTitle = (TextView) this.v.findViewById(R.id.article_title);
            articleCat = (TextView) this.v.findViewById(R.id.article_cat);
            articleInfo = (TextView) this.v.findViewById(R.id.article_info);
            articlePlayPause = (ImageView) this.v.findViewById(R.id.article_play_pause);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Entries with id "0" do not open anything.
            if (this.id.equals("0")) {
                return;
            }

            Log.d("clicked", String.valueOf(this.id));
            Intent i = new Intent(context.getApplicationContext(),
                    OpenArticle.class);
            // The id is passed as a String extra under "id".
            i.putExtra("id", this.id);

            context.startActivity(i);
        }
    }
}
