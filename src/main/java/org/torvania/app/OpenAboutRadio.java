/*
 * Shows the station's fixed information, such as frequency, contact and business data and
 * coverage, in a WebView under a toolbar whose up arrow acts as back, with the shared drawer
 * buttons wired. Nothing is fetched: setupContent wraps a hard-coded HTML body in a minimal
 * html/body shell and loads it as a string.
 */
package org.torvania.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

public class OpenAboutRadio extends AppCompatActivity {
    Toolbar toolbar;
    WebView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_about_radio);

        setupToolbar();
        setupContent();

        // setup the drawer
        NavigationView.setupDrawerEventListeners(this);
    }

    private void setupContent() {
        // The page is built from three pieces, opening tags, body and closing tags, joined in
        // order before loading.
        String header = "<html><head></head><body>";

        String middle = "<div><p>Frekvenca oddajanja:&nbsp;<strong>89,3 MHz</strong>&nbsp;(500 W) UKV STEREO&nbsp;</p>" +
                "<p><strong>Naslov</strong>&nbsp;<br>ZAVOD RADIO ŠTUDENT&nbsp;<br>Primerna ulica 1<br>" +
                "1000 Lljubljana&nbsp;<br>Slovenija&nbsp;" +
                "</p><p>Matična številka: 0000000&nbsp;<br>ID za DDV: SI00000000&nbsp;<br>Poslovni račun: 00000-0000000000&nbsp;" +
                "</p><p>Tel. (oddajni studio):<strong> +386-1-00-00-000&nbsp;</strong>in<strong> +386-1-00-00-001</strong>" +
                "</p><p><strong>Poslušanost Radia Študent</strong><br>Oddajnik Radia Študent pokriva širše območje Ljubljane -" +
                " področje z okoli 500.000 prebivalcev - potencialnih poslušalcev.&nbsp;</p><p>&nbsp;</p></div>";

        String footer = "</body></html>";

        content = (WebView) findViewById(R.id.about_radio_content);
        String text = header + middle + footer;

        // The charset in the MIME type makes the WebView decode the text as UTF-8, so the accented
        // letters render; a null encoding means the string is not read as base64.
        content.loadData(text, "text/html; charset=UTF-8", null);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if(ab != null) ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("O Radiu Študent");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case android.R.id.home:
                // Up returns to the previous screen instead of opening the drawer.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
