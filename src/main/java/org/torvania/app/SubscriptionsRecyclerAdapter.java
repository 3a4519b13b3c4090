/*
 * Lists every category the user subscribed to, built once from the union of the "feed" and "notif"
 * sets in the "subscriptions" preferences, with titles from "subscriptionNames". Each row shows
 * which of the two apply. Tapping a row opens the category, and its settings icon opens the
 * subscription popup, which calls onConfirmation on the holder to update or drop the row. With no
 * subscriptions, the adapter holds one empty map, and a single type field switches every created
 * holder to the empty-message view.
 */
package org.torvania.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

public class SubscriptionsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_NOITEMS = 0;
    private static final int TYPE_NORMAL = 1;
    Context context;
    Vector<HashMap<String, Object>> items;
    /**
     * One mode for the whole adapter rather than per row; it is read when holders are created and
     * bound, so it must change before any notify call.
     */
    int type;

    SubscriptionsRecyclerAdapter(Context c) {
        context = c;
        final Context appContext = context.getApplicationContext();

        items = new Vector<>();

        SharedPreferences sharedPreferences = appContext.getSharedPreferences("subscriptions", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferenceTitles = appContext.getSharedPreferences("subscriptionNames", Context.MODE_PRIVATE);

        // get data from shared prefs
        HashSet<String> feed = (HashSet<String>) sharedPreferences.getStringSet("feed", new HashSet<String>());
        HashSet<String> notifications = (HashSet<String>) sharedPreferences.getStringSet("notif", new HashSet<String>());
        // Union set, so a category in both sets yields only one row.
        HashSet<String> all = new HashSet<>();
        all.addAll(feed);
        all.addAll(notifications);

        // populate items in the recycler
        for (String s : all) {
            // Each stored string must parse as an integer, or parseInt throws
            // NumberFormatException.
            int id = Integer.parseInt(s);
            HashMap<String, Object> data = new HashMap<>();
            data.put("cat_id", id);
            // A missing title shows the fallback text.
            data.put("title", sharedPreferenceTitles.getString(String.valueOf(id), "TITLE NOT FOUND"));
            data.put("notif", notifications.contains(String.valueOf(id))); // true/false
            data.put("feed", feed.contains(String.valueOf(id))); // true/false
            items.add(data);
        }

        if (items.size() == 0) {
            // The empty map makes getItemCount return 1; onBindViewHolder never reads it, because
            // type is TYPE_NOITEMS.
            items.add(new HashMap<String, Object>());
            type = TYPE_NOITEMS;
        } else {
            type = TYPE_NORMAL;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.element_subscription, parent, false);
        // Both states share one layout; the empty state only swaps which section is visible.
        if (type == TYPE_NOITEMS) {
            v.findViewById(R.id.subscription_empty).setVisibility(View.VISIBLE);
            v.findViewById(R.id.subscription_item).setVisibility(View.GONE);
        }
        return new SubscriptionHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (type == TYPE_NORMAL) {
            SubscriptionsRecyclerAdapter.SubscriptionHolder subscriptionHolder = (SubscriptionsRecyclerAdapter.SubscriptionHolder) holder;

            HashMap<String, Object> data = items.get(position);
            subscriptionHolder.id = (int) data.get("cat_id");
            subscriptionHolder.name.setText((String) data.get("title"));

            // Feed only gives "Vir novic", notifications only give "Obvestila", and both give "Vir
            // novic, Obvestila".
            String subtitle = "";
            if ((boolean) data.get("feed")) {
                subtitle += "Vir novic";
            }
            if ((boolean) data.get("notif")) {
                subtitle += ((boolean) data.get("feed")) ? ", Obvestila" : "Obvestila";
            }

            subscriptionHolder.subtitle.setText(subtitle);
            subscriptionHolder.notifSelected = (boolean) data.get("notif");
            subscriptionHolder.feedSelected = (boolean) data.get("feed");
            // onConfirmation later uses position to find this row's map.
            subscriptionHolder.position = position;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SubscriptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView subtitle;
        boolean notifSelected;
        boolean feedSelected;
        int id;
        int position;
        View parentView;

        public SubscriptionHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.subscription_name);
            // Holders created in empty mode get no listeners and keep a null subtitle.
            if (type == TYPE_NORMAL) {
                subtitle = (TextView) v.findViewById(R.id.subscription_subtitle);
                notifSelected = false;
                feedSelected = false;
                id = 0;
                position = 0;
                parentView = v;

                v.findViewById(R.id.subscription_settings).setOnClickListener(this);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(context.getApplicationContext(), OpenCategory.class);
                        i.putExtra("id", id);
                        i.putExtra("name", name.getText());
                        context.startActivity(i);
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            // open popup
            SubscriptionPopup subscriptionPopup = new SubscriptionPopup();
            // Passing this holder lets the popup write the chosen flags back and then call
            // onConfirmation.
            subscriptionPopup.openSubscriptionPopup(context, this, id, (String) name.getText());
        }

        public void onConfirmation() {
            // If either flag remains, the row map is updated in place; otherwise the row is
            // removed and later rows shift up.
            if (feedSelected || notifSelected) {
                items.get(position).put("notif", notifSelected);
                items.get(position).put("feed", feedSelected);
                notifyDataSetChanged();
            } else {
                items.remove(position);
                notifyDataSetChanged();
            }
            // After the last row is removed, the placeholder map is added, and this holder's view
            // is switched to the empty message with its click listener cleared, because the
            // adapter now creates only empty-mode holders.
            if (items.size() == 0) {
                SubscriptionsRecyclerAdapter.this.items.add(new HashMap<String, Object>());
                type = TYPE_NOITEMS;
                parentView.findViewById(R.id.subscription_empty).setVisibility(View.VISIBLE);
                parentView.findViewById(R.id.subscription_item).setVisibility(View.GONE);
                parentView.setOnClickListener(null);
                SubscriptionsRecyclerAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
