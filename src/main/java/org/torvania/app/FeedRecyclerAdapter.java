/*
 * Shows the home feed as a RecyclerView whose rows are HashMaps tagged by an integer "type",
 * picking a holder for each type and rebuilding a row's child views on every bind. It starts with
 * an empty row and a loading row, binds to RadioStreamService, and inserts a player row at the top
 * once the service connects. FeedLoader fills the list through update, which drops the loading
 * row, replaces or appends rows depending on FeedLoader.offset, and re-adds the empty row at the
 * end. Tapping a row opens an article, an ad link or the radio, and the error row's button starts
 * a new FeedLoader.
 */
package org.torvania.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class FeedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ServiceConnection {
    /**
     * These values are stored under each row's "type" key and returned as view types. update,
     * FeedLoader and onBindViewHolder all compare against these exact numbers.
     */
    static final int TYPE_PLAYER = 0;
    static final int TYPE_ARTICLE = 1;
    static final int TYPE_IMPORTANT_ARTICLE = 2;
    static final int TYPE_AD = 3;
    static final int TYPE_CONTAINER = 4;
    static final int TYPE_EMPTY = 5;
    static final int TYPE_ERROR = 6;
    static final int TYPE_LOADING = 7;
    RadioStreamService stream;
    /**
     * Rows in display order. FeedLoader.onPostExecute also removes from this list. update expects
     * the player at index 0 once connected, content after it, and the shared empty row last.
     */
    Vector<HashMap<String, Object>> items;
    Context context;
    /**
     * Shared row maps that update inserts by reference, so the same map can be added again after
     * it was removed.
     */
    HashMap<String, Object> empty;
    HashMap<String, Object> error;
    HashMap<String, Object> loading;
    boolean isLoading;
    boolean isBound;

    /**
     * The list starts as the empty row followed by the loading row. Binding is asynchronous, so
     * the player row appears only later, in onServiceConnected.
     */
    public FeedRecyclerAdapter(Context context) {
        this.context = context;
        items = new Vector<>();
        empty = new HashMap<>();

        empty.put("type", TYPE_EMPTY);
        items.add(empty);
        notifyItemInserted(0);

        error = new HashMap<>();
        error.put("type", TYPE_ERROR);
        error.put("message", "Napaka v povezavi.");
        error.put("button_text", "Osveži");

        loading = new HashMap<>();
        loading.put("type", TYPE_LOADING);
        items.add(loading);
        notifyItemInserted(0);

        Intent intent = new Intent(context, RadioStreamService.class);
        isBound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Gets the service through its local binder and registers this adapter with it. It then puts
     * the player row at position 0, moving every existing row down by one.
     */
    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder service) {
        RadioStreamService.LocalBinder binder = (RadioStreamService.LocalBinder) service;
        stream = binder.getService();
        stream.setFeedRecyclerAdapter(FeedRecyclerAdapter.this);

        HashMap<String, Object> player = new HashMap<String, Object>();
        player.put("type", FeedRecyclerAdapter.TYPE_PLAYER);
        player.put("text", "dotakni se");
        items.add(0, player);
        notifyItemInserted(0);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        context.unbindService(FeedRecyclerAdapter.this);
        isBound = false;
    }

    /**
     * Inflates one layout per view type. TYPE_IMPORTANT_ARTICLE reuses the container layout but
     * gets its own holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;
        switch (viewType) {
            case TYPE_ARTICLE:
                v = LayoutInflater.from(context).inflate(R.layout.element_article, parent, false);
                holder = new ArticleHolder(v);
                break;
            case TYPE_AD:
                v = LayoutInflater.from(context).inflate(R.layout.element_ad, parent, false);
                holder = new AdHolder(v);
                break;
            case TYPE_PLAYER:
                v = LayoutInflater.from(context).inflate(R.layout.element_player, parent, false);
                holder = new PlayerHolder(v);
                break;
            case TYPE_CONTAINER:
                v = LayoutInflater.from(context).inflate(R.layout.element_container, parent, false);
                holder = new ContainerHolder(v);
                break;
            case TYPE_IMPORTANT_ARTICLE:
                v = LayoutInflater.from(context).inflate(R.layout.element_container, parent, false);
                holder = new ImportantHolder(v);
                break;
            case TYPE_EMPTY:
                v = LayoutInflater.from(context).inflate(R.layout.element_empty, parent, false);
                holder = new EmptyHolder(v);
                break;
            case TYPE_ERROR:
                v = LayoutInflater.from(context).inflate(R.layout.element_error, parent, false);
                holder = new ErrorHolder(v, this);
                break;
            case TYPE_LOADING:
                v = LayoutInflater.from(context).inflate(R.layout.element_loading, parent, false);
                holder = new LoadingHolder(v);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return (int) items.get(position).get("type");
    }

    /**
     * Holders are recycled, so the article and container cases first remove the child views added
     * by an earlier bind before adding new ones.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = (int) items.get(position).get("type");
        switch (viewType) {
            case TYPE_PLAYER:
                PlayerHolder playerItem = (PlayerHolder) holder;
                playerItem.playerText.setText((String) items.get(position).get("text"));
                // With no radio playing the plain logo shows, playing radio shows the inverted
                // logo, and buffering radio a spinner. Any other state leaves the recycled holder's
                // views as they were.
                switch (RadioStreamService.playstate) {
                    case RadioStreamService.STATE_NONE:
                    case RadioStreamService.STATE_RADIO_PAUSED:
                    case RadioStreamService.STATE_ARTICLE:
                    case RadioStreamService.STATE_ARTICLE_PAUSED:
                        playerItem.playerImage.setVisibility(View.VISIBLE);
                        playerItem.playerImage.setImageResource(R.drawable.radio_student_black);
                        playerItem.playerLoading.setVisibility(View.GONE);
                        break;
                    case RadioStreamService.STATE_RADIO:
                        playerItem.playerImage.setVisibility(View.VISIBLE);
                        playerItem.playerImage.setImageResource(R.drawable.radio_student_invert_black);
                        playerItem.playerLoading.setVisibility(View.GONE);
                        break;
                    case RadioStreamService.STATE_RADIO_BUFFERING:
                        playerItem.playerImage.setVisibility(View.GONE);
                        playerItem.playerLoading.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case TYPE_ARTICLE:
                ArticleHolder articleHolder = (ArticleHolder) holder;
                // An article row holds one basic view. Removing all children drops the one added
                // on the previous bind.
                articleHolder.viewGroup.removeAllViews();
                populateBasicView(articleHolder, items.get(position), viewType);
                break;
            case TYPE_IMPORTANT_ARTICLE:
                ImportantHolder importantItem = (ImportantHolder) holder;
                importantItem.containerTitle.setText((String) items.get(position).get("container_title"));
                // Keeps only the first child of the card's view group and removes the separator
                // and article pairs added on earlier binds.
                removeAllChildrenExceptFirst(importantItem.viewGroup);
                populateBasicView(importantItem, items.get(position), viewType);
                break;
            case TYPE_AD:
                AdHolder adItem = (AdHolder) holder;
                // The stored url is read later by AdHolder.onClick.
                adItem.url = (String) items.get(position).get("browser_url");
                Picasso.with(context)
                        .load((String) items.get(position).get("img_url"))
                        .fit()
                        .placeholder(R.drawable.placeholder)
                        .into(adItem.adImage);
                break;
            case TYPE_CONTAINER:
                ContainerHolder containerItem = (ContainerHolder) holder;
                containerItem.containerTitle.setText((String) items.get(position).get("container_title"));
                removeAllChildrenExceptFirst(containerItem.viewGroup);
                // A container row carries its articles in "data", and each one becomes a separator
                // plus a basic view inside the one card. The subscriptions heading container has
                // an empty vector, so it shows only its title.
                Vector<HashMap<String, Object>> data = (Vector<HashMap<String, Object>>) items.get(position).get("data");
                for (int i = 0; i < data.size(); i++) {
                    populateBasicView(containerItem, data.get(i), viewType);
                }
                break;
            case TYPE_ERROR:
                ErrorHolder errorHolder = (ErrorHolder) holder;
                errorHolder.message_text.setText((String) items.get(position).get("message"));

                // An empty button text hides the button. The no-subscriptions row built by
                // FeedLoader relies on this.
                if (((String) items.get(position).get("button_text")).compareTo("") != 0) {
                    errorHolder.error_button.setVisibility(View.VISIBLE);
                    errorHolder.error_button_text.setText((String) items.get(position).get("button_text"));
                } else {
                    errorHolder.error_button.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void removeAllChildrenExceptFirst(ViewGroup viewGroup) {
        // Removes the child at index 1 n-1 times, since each removal shifts the later children
        // down. For 5 children it removes 4 and keeps child 0; with 0 or 1 child the loop does
        // nothing.
        int n = viewGroup.getChildCount();
        for (int i = 0; i < n - 1; i++)
            viewGroup.removeView(viewGroup.getChildAt(1));
    }

    /**
     * Parses datetime with formatS, then writes it back as day, month, four-digit year and 24-hour
     * time using the default time zone and locale. A text that does not match throws
     * ParseException.
     */
    static String parseDateTime(String datetime, String formatS) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(formatS);
        Date newDate = format.parse(datetime);
        format = new SimpleDateFormat("d. M. yyyy H:mm");
        datetime = format.format(newDate);
        return datetime;
    }

    /**
     * Tries the form with a T and a numeric zone first, then the space-separated form without a
     * zone. If both fail the input comes back unchanged, so the row shows the raw text.
     */
    static String parseDateTime(String datetime) {
        try {
            datetime = parseDateTime(datetime, "yyyy-MM-dd'T'HH:mm:ssZ");
        } catch (ParseException e) {
            try {
                datetime = parseDateTime(datetime, "yyyy-MM-dd HH:mm:ss");
            } catch (ParseException g) {
                g.printStackTrace();
            }
        }
        return datetime;
    }

    /**
     * Inflates a fresh basic view for one article map on every call and appends it to the holder.
     * Its view group therefore keeps growing unless onBindViewHolder clears it first.
     * String.valueOf turns a missing id into the text "null", which is not "0" and so still starts
     * OpenArticle when tapped.
     */
    private void populateBasicView(RecyclerView.ViewHolder holder, HashMap<String, Object> data, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.element_basic, null);
        BasicView item = new BasicView(v);
        item.id = String.valueOf(data.get("id"));
        item.articleTitle.setText((String) data.get("title"));
        item.articleCat.setText((String) data.get("cat"));
        String datetime = ((String) data.get("timedate"));

        datetime = parseDateTime(datetime);
        item.articleInfo.setText(data.get("author") + " / " + datetime);
        Picasso.with(context)
                .load((String) data.get("img_url"))
                .fit()
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .into(item.articleImage);
        if (data.get("rec_url") != null)
            item.recUrl = (String) data.get("rec_url");

        // The holder is cast according to the view type passed in. For a container every child
        // article is appended with TYPE_CONTAINER.
        switch (viewType) {
            case TYPE_ARTICLE:
                ((ArticleHolder) holder).appendChild(item.v);
                break;
            case TYPE_IMPORTANT_ARTICLE:
                ((ImportantHolder) holder).appendChild(item.v);
                break;
            case TYPE_CONTAINER:
                ((ContainerHolder) holder).appendChild(item.v);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Merges one FeedLoader result into items, after removing the loading row if it is last or
     * second to last. For example, [player, empty, loading] plus rows a and b on offset 0 drops
     * loading, leaves index 0 and inserts at 1 and 2, giving [player, a, b, empty].
     */
    public void update(Vector<HashMap<String, Object>> data) {
        int n = -1;
        if ((int) items.get(items.size() - 1).get("type") == TYPE_LOADING)
            n = items.size() - 1;
        else if ((int) items.get(items.size() - 2).get("type") == TYPE_LOADING)
            n = items.size() - 2;
        if (n >= 0) {
            items.removeElementAt(n);
            notifyItemRemoved(n);
        }

        int index;

        if (data.size() != 0 && (int) data.get(0).get("type") != TYPE_ERROR) {

            //REMOVE OLD DATA
            if (FeedLoader.offset == 0) {
                // Removes everything from the second-to-last row down to index 1, keeping index 0
                // and the last row. Counting down keeps the remaining indices valid after each
                // removal.
                for (int i = items.size() - 2; i >= 1; i--) {
                    items.remove(i);
                    notifyItemRemoved(i);
                }
            }

            //REMOVE ERROR IF NECESSARY
            index = items.size() - 2;
            // An error row left by an earlier failure sits just before the last row and is removed
            // before the new rows go in.
            if (index >= 0 && (int) items.get(index).get("type") == TYPE_ERROR) {
                items.remove(index);
                notifyItemRemoved(index);
            }

            //ADD DATA
            index = items.size() - 2;
            // New rows go right after index, that is just before the last row, in the order
            // received.
            for (int i = 0; i < data.size(); i++) {
                items.add(index + i + 1, data.get(i));
                notifyItemInserted(index + i + 1);
            }

            // Puts the shared empty row back at the end whenever the list no longer ends with it.
            if ((int) items.lastElement().get("type") != TYPE_EMPTY) {
                items.add(empty);
                notifyItemInserted(items.size() - 1);
            }

            isLoading = false;
        } else { //NO DATA OR ERROR

            //REMOVE DATA
            if (FeedLoader.offset == 0) {
                // Same clearing as in the data branch, so a failed first page empties the old
                // content too.
                for (int i = items.size() - 2; i >= 1; i--) {
                    items.remove(i);
                    notifyItemRemoved(i);
                }
            }

            //ADD ERROR
            index = items.size() - 2;
            // Empty data, or data whose first row is an error, is not inserted; the adapter's own
            // connection error row is shown instead. It goes just before the last row unless one
            // is already there, so repeated failures show a single error. With a one-row list,
            // index is -1 and the error goes to position 0.
            if (index < 0 || (int) items.get(index).get("type") != TYPE_ERROR) {
                items.add(index + 1, error);
                notifyItemInserted(index + 1);
            }
        }
    }

    private class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Its button restarts loading for the owning adapter, using whatever FeedLoader.offset holds
     * at that moment.
     */
    private class ErrorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView error_button;
        TextView message_text;
        TextView error_button_text;
        TextView error_graphic;
        FeedRecyclerAdapter feedRecyclerAdapter;

        public ErrorHolder(View v, FeedRecyclerAdapter feedRecyclerAdapter) {
            super(v);
            this.feedRecyclerAdapter = feedRecyclerAdapter;
            error_button_text = (TextView) v.findViewById(R.id.error_button_title);
            message_text = (TextView) v.findViewById(R.id.error_text);
            error_button = (CardView) v.findViewById(R.id.error_button);
            error_graphic = (TextView) v.findViewById(R.id.error_graphic);
            error_button.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // A new task is created on every click, because an AsyncTask can be executed only
            // once.
            FeedLoader FL = new FeedLoader();
            FL.execute(feedRecyclerAdapter);
            feedRecyclerAdapter.isLoading = true;
            Log.d("ERROR", "refresh");
        }
    }

    private class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View v) {
            super(v);
        }
    }

    /**
     * Not a ViewHolder: populateBasicView builds one for each article view, and it stays alive as
     * that view's click listener.
     */
    private class BasicView implements View.OnClickListener {
        boolean thisPlaying;
        ImageView articleImage;
        TextView articleTitle;
        TextView articleCat;
        TextView articleInfo;
        ImageView articlePlayPause;

        String id;
        String recUrl;
        View v;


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
            // An id of "0" means the row has no article, so the tap does nothing.
            if (!this.id.equals("0")) {
                Log.d("clicked", String.valueOf(this.id));
                Intent i = new Intent(context.getApplicationContext(), OpenArticle.class);

                i.putExtra("id", this.id);
                context.startActivity(i);
            }
        }

    }

    /**
     * viewGroup is found by taking child 0 of the root and then child 0 of that, so the container
     * layout must keep this nesting. Articles are appended there.
     */
    private class ContainerHolder extends RecyclerView.ViewHolder {
        TextView containerTitle;
        ViewGroup viewGroup;

        public ContainerHolder(View v) {
            super(v);
            this.containerTitle = (TextView) v.findViewById(R.id.container_title);
            viewGroup = (ViewGroup) ((ViewGroup) ((ViewGroup) v).getChildAt(0)).getChildAt(0);
        }

        /**
         * Each article is preceded by a separator line. After the first child, the group therefore
         * holds separator and article pairs, which removeAllChildrenExceptFirst clears together.
         */
        public void appendChild(View v) {
            viewGroup.addView(LayoutInflater.from(context).inflate(R.layout.seperation_line, null));
            viewGroup.addView(v);
        }

    }

    /**
     * Same nesting and appending as ContainerHolder, built on the container layout for
     * important-article rows.
     */
    private class ImportantHolder extends RecyclerView.ViewHolder {
        TextView containerTitle;
        ViewGroup viewGroup;

        public ImportantHolder(View v) {
            super(v);
            this.containerTitle = (TextView) v.findViewById(R.id.container_title);
            viewGroup = (ViewGroup) ((ViewGroup) ((ViewGroup) v).getChildAt(0)).getChildAt(0);
        }

        public void appendChild(View v) {
            viewGroup.addView(LayoutInflater.from(context).inflate(R.layout.seperation_line, null));
            viewGroup.addView(v);
        }

    }

    /**
     * The inflated root itself is the group that receives the article view.
     */
    private class ArticleHolder extends RecyclerView.ViewHolder {
        ViewGroup viewGroup;

        public ArticleHolder(View v) {
            super(v);
            this.viewGroup = (ViewGroup) v;
        }

        public void appendChild(View v) {
            viewGroup.addView(v);
        }
    }

    /**
     * url is filled in on bind, and a tap opens it with ACTION_VIEW.
     */
    private class AdHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView adImage;
        String url;

        public AdHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            adImage = (ImageView) v.findViewById(R.id.ad_image);
        }

        @Override
        public void onClick(View v) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(browserIntent);
        }
    }


    /**
     * The icon state is read from the service's static playstate at bind time, so it changes only
     * when the row is bound again.
     */
    private class PlayerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView playerImage;
        ProgressBar playerLoading;
        TextView playerText;

        public PlayerHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            playerImage = (ImageView) v.findViewById(R.id.player_image);
            playerLoading = (ProgressBar) v.findViewById(R.id.player_loading);
            playerText = (TextView) v.findViewById(R.id.player_text);
        }

        @Override
        public void onClick(View v) {
            // stream is set only after the service connects, which also happens before the player
            // row exists, so this row is never shown with stream still unset.
            stream.playradio();
        }
    }
}
