/*
 * Shows an HTML snippet in an alert dialog titled Info with a single close button, its text
 * colored with the app's primary color. The context must be an Activity because its layout
 * inflater is used.
 */
package org.torvania.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class InfoPopup {

    InfoPopup(){}

    public void openInfoPopup(final Context context,String text){
        //Define the header and footer of html content that gets loaded to the popup
        String primaryStyle;
        String primary = context.getResources().getString(R.color.my_primary);
        // If the resource text has the form #AARRGGBB, e.g. "#ff3f51b5", dropping three characters
        // and adding "#" gives "#3f51b5", a CSS color without alpha.
        primaryStyle = primary.substring(3);
        primaryStyle = "#"+primaryStyle;
        String header = "<html><head>"+
                "<style>body{"+
                    "color: "+primaryStyle+";"+
                "}</style>"+
                "</head><body>";
        String footer = "</body></html>";

        //Create layout
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.info_popup,null);

        //Fill layout
        WebView v = (WebView)layout.findViewById(R.id.info_popup_text);
        // text is placed between header and footer as raw HTML.
        v.loadData(header+text+footer, "text/html; charset=UTF-8", null);
        // Text is shown at 90 percent of normal size.
        v.getSettings().setTextZoom(90);
        v.setBackgroundColor(ResourcesCompat.getColor(context.getResources(),R.color.window_background,null));

        //Give AlertDialog to builder
        Dialog d = new AlertDialog.Builder(context,R.style.MyPopupTheme)
                .setPositiveButton("Zapri", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setTitle("Info")
                .setView(layout)
                .create();
        //Show AlertDialog
        d.show();

    }
}
