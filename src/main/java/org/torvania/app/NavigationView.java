/*
 * Subclasses the support-library drawer view and adds a static helper that wires five drawer
 * buttons on any activity whose layout includes them. Each button closes the drawer, then starts a
 * screen: saved articles, about, settings, subscription management, or an external donation page
 * opened through ACTION_VIEW. Activities call the helper after setContentView, because it looks up
 * its buttons and the drawer layout by id in the current content.
 */
package org.torvania.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class NavigationView extends android.support.design.widget.NavigationView {
    Context context;

    public NavigationView(Context context) {
        super(context);
        this.context = context;
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The context must be an Activity whose content view is already set; the casts and
     * findViewById calls depend on that, and any button id missing from its layout comes back
     * null.
     */
    public static void setupDrawerEventListeners(final Context context) {
        // get all views
        RelativeLayout
                buttonSavedArticles = (RelativeLayout) ((Activity) context).findViewById(R.id.drawer_button_saved_articles),
                buttonDonate = (RelativeLayout) ((Activity) context).findViewById(R.id.drawer_button_donate),
                buttonAboutRadio = (RelativeLayout) ((Activity) context).findViewById(R.id.drawer_button_about_radio),
                buttonSettings = (RelativeLayout) ((Activity) context).findViewById(R.id.drawer_button_settings),
                buttonSubscriptions = (RelativeLayout) ((Activity) context).findViewById(R.id.drawer_button_subscriptions);

        // set activity for saved articles
        buttonSavedArticles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DrawerLayout) ((Activity) context).findViewById(R.id.drawer_layout)).closeDrawers();
                // The application context only supplies the package for the explicit intent;
                // startActivity is called on the activity context, so no new-task flag is needed.
                Intent i = new Intent(context.getApplicationContext(), OpenSaved.class);
                context.startActivity(i);
            }
        });

        // set activity for about radio
        buttonAboutRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DrawerLayout) ((Activity) context).findViewById(R.id.drawer_layout)).closeDrawers();
                Intent i = new Intent(context.getApplicationContext(), OpenAboutRadio.class);
                context.startActivity(i);

            }
        });

        // set webpage for donations
        buttonDonate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DrawerLayout) ((Activity) context).findViewById(R.id.drawer_layout)).closeDrawers();
                Uri uri = Uri.parse("https://donate.station.example/");
                // An implicit view intent: whichever installed app handles the URI, usually a
                // browser, opens the page outside this app.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });

        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DrawerLayout) ((Activity) context).findViewById(R.id.drawer_layout)).closeDrawers();
                Intent i = new Intent(context.getApplicationContext(), OpenSettings.class);
                context.startActivity(i);
            }
        });

        buttonSubscriptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DrawerLayout) ((Activity) context).findViewById(R.id.drawer_layout)).closeDrawers();
                Intent i = new Intent(context.getApplicationContext(), ManageSubscriptions.class);
                context.startActivity(i);
            }
        });
    }
}
