/*
 * Lists the user's saved articles from app-private files: the constructor deserializes a list of
 * article ids from the "bookmarks" file, then one map per id from a file named by that id, and
 * tags each map with its id and a row type. Each article row is bound by inflating a fresh
 * bookmark card into the holder's container. Each card keeps its adapter position, so its remove
 * dialog can drop the same index from both the id list and the row list. When no rows remain, a
 * single error-type row with a message and no button takes their place.
 */
package org.torvania.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class SavedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row type codes, stored under the "type" key of each row map and returned by getItemViewType
     * to pick a layout.
     */
    private static final int TYPE_ERROR = 0;
    private static final int TYPE_NORMAL = 1;
    Context context;
    /**
     * One map per row; while any bookmark exists, index i here matches index i in bookmarks, which
     * the remove dialog depends on.
     */
    Vector<HashMap<String, Object>> items;
    /**
     * Article ids in saved order, as deserialized from and rewritten to the "bookmarks" file.
     */
    ArrayList<String> bookmarks;
    /**
     * Placeholder row shown instead of an empty list; kept as a field so the remove dialog can add
     * the same map back.
     */
    HashMap<String, Object> error;

    SavedRecyclerAdapter(Context c) {
        context = c;
        items = new Vector<>();

        bookmarks = new ArrayList<>();
        try {
            // A missing or unreadable file leaves bookmarks empty, so the list shows only the
            // placeholder row.
            FileInputStream fis = context.openFileInput("bookmarks");
            ObjectInputStream ois = new ObjectInputStream(fis);

            bookmarks = (ArrayList<String>) ois.readObject();
            ois.close();
            fis.close();
        } catch (IOException | ClassNotFoundException e) {
            Log.d("RECYCLER", "this happends only if user never saved any articles");
        }

        // load the saved data of each bookmarked article
        for (String id : bookmarks) {
            HashMap<String, Object> item = new HashMap<>();
            try {
                // If this read fails, the row is still added with just its id and type, keeping
                // items aligned with bookmarks; its card then shows no title or category and a
                // blank date.
                FileInputStream fis = context.openFileInput(id);
                ObjectInputStream ois = new ObjectInputStream(fis);

                item = (HashMap<String, Object>) ois.readObject();
                ois.close();
                fis.close();
            } catch (IOException | ClassNotFoundException e) {
                Log.d("RECYCLER", "this shouldn't happen");
            }
            // id and type are put after reading, so they override any keys of those names in the
            // stored map.
            item.put("id", id);
            item.put("type", TYPE_NORMAL);
            items.add(item);
        }

        error = new HashMap<>();
        error.put("type", TYPE_ERROR);
        error.put("message", "Nimate zaznamkov.");
        // An empty button_text makes onBindViewHolder hide the error button.
        error.put("button_text", "");

        if (items.size() == 0) {
            items.add(error);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // An unknown viewType leaves holder null; only the two type codes are ever stored in rows.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_ERROR:
                v = LayoutInflater.from(context).inflate(R.layout.element_error, parent, false);
                holder = new ErrorHolder(v);
                break;
            case TYPE_NORMAL:
                v = LayoutInflater.from(context).inflate(R.layout.element_article, parent, false);
                holder = new ArticleHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The stored type decides the cast below, and it matches the holder because
        // getItemViewType reads the same key.
        int viewType = (int) items.get(position).get("type");
        switch (viewType) {
            case TYPE_ERROR:
                ErrorHolder errorHolder = (ErrorHolder) holder;
                errorHolder.message_text.setText((String) items.get(position).get("message"));
                // compareTo returns 0 only for an equal string, so the button is shown only for
                // non-empty text.
                if (((String) items.get(position).get("button_text")).compareTo("") != 0) {
                    errorHolder.error_button.setVisibility(View.VISIBLE);
                    errorHolder.error_button_text.setText((String) items.get(position).get("button_text"));
                } else {
                    errorHolder.error_button.setVisibility(View.GONE);
                }
                break;
            case TYPE_NORMAL:
                ArticleHolder articleHolder = (ArticleHolder) holder;
                // A recycled holder still contains the card of its previous row, so it is emptied
                // before a new card is added.
                articleHolder.viewGroup.removeAllViews();
                populateBasicView(articleHolder, items.get(position), position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (int) items.get(position).get("type");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the views of the element_error layout once per holder.
     */
    private class ErrorHolder extends RecyclerView.ViewHolder {
        TextView error_button_text;
        TextView message_text;
        CardView error_button;
        TextView error_graphic;

        public ErrorHolder(View v) {
            super(v);
            error_button_text = v.findViewById(R.id.error_button_title);
            message_text = v.findViewById(R.id.error_text);
            error_button = v.findViewById(R.id.error_button);
            error_graphic = v.findViewById(R.id.error_graphic);
        }
    }

    /**
     * Wraps the inflated element_article root as a container that receives one bookmark card per
     * bind.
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

    /**
     * Builds a new card on every bind, so per-card state such as id and position always reflects
     * the latest bind of that row.
     */
    private void populateBasicView(ArticleHolder holder, HashMap<String, Object> data, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.element_bookmark, null);
        BasicView item = new BasicView(v);
        item.position = position;

        String datetime;
        try {
            // Re-formats the stored timestamp without leading zeros: an hour and minute of 09:07
            // become 9:07, and a day and month of 05 and 03 become 5 and 3. A missing value makes
            // parse throw NullPointerException and, like an unparsable one, yields a single space.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            datetime = (String) data.get("timedate");
            Date newDate = format.parse(datetime);
            format = new SimpleDateFormat("d. M. yyyy H:mm");
            datetime = format.format(newDate);

        } catch (ParseException | NullPointerException e) {
            datetime = " ";
        }
        item.id = String.valueOf(data.get("id"));
        item.articleTitle.setText((String) data.get("title"));
        item.articleCat.setText((String) data.get("cat"));
        // A missing author gives an empty string, so the line then starts with " / ".
        item.articleInfo.setText((data.get("author") != null ? data.get("author") : "") + " / " + datetime);

        // Picasso loads the image asynchronously, showing the placeholder until it arrives and
        // scaling it to fill the view by centre cropping.
        Picasso.with(context)
                .load((String)data.get("img_url"))
                .fit()
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .into(item.articleImage);

        // recUrl stays null when the row has no rec_url.
        if (data.get("rec_url") != null) {
            item.recUrl = (String) data.get("rec_url");
        }

        holder.appendChild(item.v);
    }

    /**
     * Holds one bookmark card's views plus the id and position of its row; a card click opens the
     * article, and a click on the remove icon (this listener) asks for confirmation before
     * deleting.
     */
    private class BasicView implements View.OnClickListener {
        String id;
        View v;
        boolean thisPlaying;
        ImageView articleImage;
        TextView articleTitle;
        TextView articleCat;
        TextView articleInfo;
        ImageView articlePlayPause;
        ImageView bookmarkRemove;
        String recUrl;
        int position;

        public BasicView(View view) {
            v = view;
            thisPlaying = false;

            articleImage = v.findViewById(R.id.article_image);
            articleTitle = v.findViewById(R.id.article_title);
            articleCat = v.findViewById(R.id.article_cat);
            articleInfo = v.findViewById(R.id.article_info);
            articlePlayPause = v.findViewById(R.id.article_play_pause);
            bookmarkRemove = v.findViewById(R.id.bookmarks_button_remove);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An id of "0" opens nothing; id comes from String.valueOf, so a missing id
                    // reads as "null" and still opens.
                    if (!id.equals("0")) {
                        Log.d("clicked", String.valueOf(id));
                        Intent i = new Intent(context.getApplicationContext(), OpenArticle.class);
                        i.putExtra("id", id);
                        context.startActivity(i);
                    }
                }
            });

            bookmarkRemove.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Dialog d = new AlertDialog.Builder(context, R.style.MyPopupTheme)
                    .setMessage("Odstranim zaznamek?")
                    .setPositiveButton("Odstrani", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // remove from the bookmark list
                            bookmarks.remove(position);
                            // The shortened list is written to the file first, so the data file
                            // and the row are dropped only once the saved list no longer holds the
                            // id.
                            try {
                                FileOutputStream fos = context.openFileOutput("bookmarks", Context.MODE_PRIVATE);
                                ObjectOutputStream oos = new ObjectOutputStream(fos);
                                oos.writeObject(bookmarks);
                                oos.close();
                                fos.close();
                            } catch (IOException e) {
                                Log.d("RECYCLER", "this shouldn't be happening.");
                                // the saved list still holds it: keep it, its row and its data file
                                bookmarks.add(position, (String) items.get(position).get("id"));
                                return;
                            }

                            // delete data file
                            File dir = context.getFilesDir();
                            // items still holds the removed row here, so its id names the data
                            // file; File.delete returns false rather than throwing when the file
                            // is absent.
                            File file = new File(dir, (String) items.get(position).get("id"));
                            boolean deleted = file.delete();
                            Log.d("BOOKMARKS", "deleted: " + deleted);

                            // if this is last bookmark, display no bookmarks
                            items.remove(position);
                            // Rows after the removed one shift down by one: removing position 1 of
                            // 4 leaves three rows, and the last two must now carry positions 1 and
                            // 2.
                            notifyItemRemoved(position);
                            // rebind the following items so their stored positions stay current
                            notifyItemRangeChanged(position, items.size() - position);
                            // Re-adding the placeholder map brings back the no-bookmarks message;
                            // bookmarks is also empty at this point, because the two lists stay
                            // aligned.
                            if (items.size() == 0) {
                                items.add(error);
                                notifyItemInserted(0);
                            }
                        }
                    })
                    .setNegativeButton("Prekliči", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }).create();
            d.show();
        }
    }

}
