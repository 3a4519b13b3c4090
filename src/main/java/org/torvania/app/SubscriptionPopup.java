/*
 * Shows a confirmation dialog for one category's subscription. Two checkboxes, preset from the
 * "feed" and "notif" string sets in the "subscriptions" preferences, decide whether the category
 * id is kept in each set. The notification choice also subscribes to or unsubscribes from the
 * Firebase Cloud Messaging topic named by that id. On confirmation the sets are rewritten, the
 * title is stored under the id in "subscriptionNames" while either box is ticked, and the optional
 * holder receives the new state. An id that is not positive saves nothing, and a negative one also
 * hides the checkboxes.
 */
package org.torvania.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashSet;

public class SubscriptionPopup {
    Context appContext;

    SubscriptionPopup() {}

    public void openSubscriptionPopup(final Context context,
                                      final SubscriptionsRecyclerAdapter.SubscriptionHolder subscriptionHolder,
                                      final int catID,
                                      final String title) {

        final SharedPreferences subscriptions = context.getApplicationContext().getSharedPreferences("subscriptions", Context.MODE_PRIVATE);
        final SharedPreferences subscriptionNames = context.getApplicationContext().getSharedPreferences("subscriptionNames", Context.MODE_PRIVATE);

        // These copies only preset the checkboxes and the button label; the confirm handler reads
        // both sets again.
        HashSet<String> feed = (HashSet<String>) subscriptions.getStringSet("feed", new HashSet<String>());
        HashSet<String> notif = (HashSet<String>) subscriptions.getStringSet("notif", new HashSet<String>());

        // Inflated with the popup theme; the root also serves as the Snackbar anchor for both help
        // icons.
        final ViewGroup checkbox = (ViewGroup) LayoutInflater.from(new ContextThemeWrapper(context, R.style.MyPopupTheme))
                .inflate(R.layout.subscribe_popup, null);

        // Negative ids get no checkboxes, so the dialog only asks for confirmation.
        if (catID < 0) {
            checkbox.findViewById(R.id.popup_checkbox).setVisibility(View.GONE);
        } else {
            ((CheckBox) checkbox.findViewById(R.id.checkbox_newsfeed))
                    .setChecked(feed.contains(String.valueOf(catID)));
            ((CheckBox) checkbox.findViewById(R.id.checkbox_notifications))
                    .setChecked(notif.contains(String.valueOf(catID)));

            ImageView newsFeedHelp = (ImageView) checkbox.findViewById(R.id.checkbox_newsfeed_help);
            ImageView notificationsHelp = (ImageView) checkbox.findViewById(R.id.checkbox_notifications_help);

            newsFeedHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar newsfeedSnackbar =
                            Snackbar.make(checkbox, "Vsaka nova objavljena oddaja se bo pojavila v domačem zavihku.", Snackbar.LENGTH_LONG);
                    // The same colour is set on the Snackbar view, its first child and its text
                    // view, so the bar and its text area share one background.
                    newsfeedSnackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.my_primary_text));
                    ViewGroup snackbarGroup = (ViewGroup) newsfeedSnackbar.getView();
                    snackbarGroup.getChildAt(0).setBackgroundColor(ContextCompat.getColor(context, R.color.my_primary_text));
                    TextView text = (TextView) snackbarGroup.findViewById(R.id.snackbar_text);
                    text.setBackgroundColor(ContextCompat.getColor(context, R.color.my_primary_text));
                    newsfeedSnackbar.show();
                }
            });

            notificationsHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar notifSnackbar = Snackbar.make(checkbox, "Prejeli boste obvestilo 15 minut preden je oddaja v etru.", Snackbar.LENGTH_LONG);
                    notifSnackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.my_primary_text));
                    ViewGroup snackbarGroup = (ViewGroup) notifSnackbar.getView();
                    snackbarGroup.getChildAt(0).setBackgroundColor(ContextCompat.getColor(context, R.color.my_primary_text));
                    TextView text = (TextView) snackbarGroup.findViewById(R.id.snackbar_text);
                    text.setBackgroundColor(ContextCompat.getColor(context, R.color.my_primary_text));
                    notifSnackbar.show();
                }
            });
        }

        // The positive label is Odjavi only when the id is negative and the feed set holds it;
        // otherwise it is Naroči.
        Dialog d = new AlertDialog.Builder(context, R.style.MyPopupTheme)
                .setView(checkbox)
                .setTitle("Naročnina: " + title)
                .setPositiveButton(feed.contains(String.valueOf(catID)) && catID < 0 ? "Odjavi" : "Naroči", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Re-reading here picks up any change made to the preferences after the
                        // dialog opened.
                        HashSet<String> feed = (HashSet<String>) subscriptions.getStringSet("feed", new HashSet<String>());
                        HashSet<String> notif = (HashSet<String>) subscriptions.getStringSet("notif", new HashSet<String>());

                        SharedPreferences.Editor editor = subscriptions.edit();
                        // clear is applied at commit, which runs only for positive ids, so the
                        // file then holds only the feed and notif keys.
                        editor.clear();

                        if (catID > 0) {
                            if (((CheckBox) checkbox.findViewById(R.id.checkbox_newsfeed)).isChecked()) {
                                feed.add(String.valueOf(catID));
                                Log.d("Feed ON", catID + ", " + title);
                            } else {
                                feed.remove(String.valueOf(catID));
                                Log.d("Feed OFF", catID + ", " + title);
                            }
                            editor.putStringSet("feed", feed);

                            if (((CheckBox) checkbox.findViewById(R.id.checkbox_notifications)).isChecked()) {
                                notif.add(String.valueOf(catID));
                                // The topic name is the id as a string, so id 42 subscribes to
                                // topic "42".
                                FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(catID));
                                Log.d("Notif ON", catID + ", " + title);
                            } else {
                                notif.remove(String.valueOf(catID));
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(String.valueOf(catID));
                                Log.d("Notif OFF", catID + ", " + title);
                            }
                            editor.putStringSet("notif", notif);
                            editor.commit();

                            // save names to shared prefs
                            SharedPreferences.Editor titleEditor = subscriptionNames.edit();
                            // The title is kept while either box is ticked, so the subscriptions
                            // list can label the id; with both boxes unticked the name is removed.
                            if (!((CheckBox) checkbox.findViewById(R.id.checkbox_newsfeed)).isChecked() &&
                                    !((CheckBox) checkbox.findViewById(R.id.checkbox_notifications)).isChecked()) {

                                titleEditor.remove(String.valueOf(catID));
                                Log.d("Title REMOVED", title);

                            } else {
                                titleEditor.putString(String.valueOf(catID), title);
                                Log.d("Title SAVED", title);
                            }
                            titleEditor.commit();
                        }

                        // A null holder skips the list update; for an id that is not positive, the
                        // holder receives the unchanged set membership.
                        if (subscriptionHolder != null) {
                            subscriptionHolder.feedSelected = feed.contains(String.valueOf(catID));
                            subscriptionHolder.notifSelected = notif.contains(String.valueOf(catID));
                            subscriptionHolder.onConfirmation();
                        }
                    }
                }).setNegativeButton("Prekliči", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                }).create();
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog dialog = (AlertDialog) dialogInterface;
                dialog.getListView();
            }
        });
        d.show();

    }
}
