/*
 * Builds a tab of up to four cards inside the current_toFill group: the next program item, the
 * dnevna soba slot for the current hour, and two lists (glasbene opreme and napovedi) of at most
 * three articles each. onCreateView shows a loading row and starts a CurrentTabDataLoader with
 * this fragment. update, which takes the loaded vectors, drops that row and hands each non-null
 * vector to a load method with the next free index. Each load method inflates an
 * element_container, fills its inner group with separator-and-row pairs plus a footer, then
 * replaces a same-titled card at that index or inserts in front of it. Pull-to-refresh and every
 * error row's button start a new loader for the whole tab.
 */
package org.torvania.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class FragmentCurrent extends Fragment implements View.OnClickListener{

    SwipeRefreshLayout swipeRefreshLayout;
    //ViewGroup from layout
    ViewGroup rootViewGroup;
    //LayoutInflater
    LayoutInflater inflater;

    //Program container
    Vector<HashMap<String, Object>> program;

    //Time
    Calendar dtm;

    //Factory method
    public static FragmentCurrent newInstance() {
        return new FragmentCurrent();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate layout
        this.inflater = inflater;
        // Inflated with attachToRoot false because the fragment returns the view and the system
        // attaches it.
        final View rootView = inflater.inflate(R.layout.fragment_current, container, false);
        rootViewGroup = (ViewGroup)rootView;

        //Add View with loading icon
        final ViewGroup viewGroup = (ViewGroup) rootViewGroup.findViewById(R.id.current_toFill);
        View loadingElement = inflater.inflate(R.layout.element_loading, container, false);
        // Put at index 0 so that the removeViewAt(0) at the start of update removes this loading
        // row on the first load.
        viewGroup.addView(loadingElement, 0);

        //Swipe refresh init
        swipeRefreshLayout = (SwipeRefreshLayout) rootView;
        // Inside the anonymous listener, this means the listener, so the fragment is captured here
        // for the loader.
        final FragmentCurrent current = this;
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.d("status", "refreshing...");
                        CurrentTabDataLoader CTDL = new CurrentTabDataLoader();
                        // A new loader is made on each refresh; the earlier instance is not
                        // reused.
                        CTDL.execute(current);
                    }
                }
        );

        //Load data
        CurrentTabDataLoader CTDL = new CurrentTabDataLoader();
        // The first load starts as soon as the view exists; update can only run after this because
        // it reads rootViewGroup and inflater.
        CTDL.execute(this);

        return rootView;
    }


    //Method that populates the layout with data
    public void update(Vector<HashMap<String, Object>> glasbenaData, Vector<HashMap<String, Object>> dnevnaSoba, Vector<HashMap<String, Object>> program, Vector<HashMap<String, Object>> napovediData, int currentProgram) {
        //Reference to container with elements
        final ViewGroup viewGroup = (ViewGroup) rootViewGroup.findViewById(R.id.current_toFill);
        //Remove loading element
        viewGroup.removeViewAt(0);

        //Index at which the next container is inserted
        int originalChildren = 0;

        //Time
        dtm = Calendar.getInstance();
        // The hour picks the dnevna soba slot below; the minute is only logged.
        int h = dtm.get(Calendar.HOUR_OF_DAY);
        int m = dtm.get(Calendar.MINUTE);
        Log.d("FC",String.format("%s: %d:%d","Current time",h,m));

        //Initialize elements
        HashMap<String,Object> dnevnaElement = new HashMap<String,Object>();
        HashMap<String,Object> programElement = new HashMap<String,Object>();

        //Get program
        if(program!=null){
            this.program = program;
            if (this.program.size() > 0) {
                // For a list of more than one entry, 1 % size is 1, so the index is currentProgram
                // + 1, the item after the current one; e.g. size 6, currentProgram 2 gives index
                // 3. With a single entry, 1 % 1 is 0 and the index is currentProgram itself.
                programElement = this.program.get(1 % program.size() + currentProgram);
            }
            // Called even when the list is empty, in which case programElement is still an empty
            // map and loadProgram shows its error row. The post-increment gives this card index 0
            // and the next card index 1; if program is null, the next card takes index 0.
            loadProgram(programElement,originalChildren++);
        }

        //Dnevna soba
        if(dnevnaSoba!=null){
            //Set the corresponding dnevna content
            int indx = 0;
            // Before 7:00 a fixed night entry is built here and dnevnaSoba is not read.
            if(h<7){
                ArrayList<String> texts = new ArrayList<>();
                texts.add("Trenutno se predvaja:\nNočna glasba\n");
                dnevnaElement.put("title", "Radio Kakki");
                dnevnaElement.put("texts", texts);
            }else{
                // Slots are four hours wide from 7:00: hours 7 to 10 give indx 0, 11 to 14 give 1,
                // 15 to 18 give 2, and 19 or later runs the loop out with indx 3. For h = 13, indx
                // 0 fails 13 < 11 and indx 1 passes 13 < 15, so slot 1 is used.
                for(;indx<3;indx++){
                    if(h<7+(indx+1)*4){
                        break;
                    }
                }
                // An empty dnevnaSoba leaves dnevnaElement empty, which makes loadDnevnaSoba show
                // its error row.
                if(dnevnaSoba.size()>0){
                    dnevnaElement = dnevnaSoba.get(indx);
                }
            }
            loadDnevnaSoba(dnevnaElement,originalChildren++);
        }

        //Glasbene oprema(Container)
        if(glasbenaData!=null){
            String containerHeader = "Glasbene opreme";
            String containerFooterText = "Pretekle glasbene opreme";
            // This id is given to fillElement and to the footer tag; a nonzero value gives rows
            // two title lines and sends no list data from the footer.
            int containerFooterID = CurrentTabDataLoader.GLASBENE_ID;
            Object[] containerFooter = {containerFooterText, containerFooterID};
            loadContainer(glasbenaData, containerHeader, containerFooter, originalChildren++);
        }

        //Napovedi(Container)
        if(napovediData!=null){
            for(int k =0;k<napovediData.size(); k++){
                // Converts each id from String to Integer in place in the caller's maps, so
                // fillElement tags rows with an Integer that onClick can unbox; e.g. "42" becomes
                // 42. A non-numeric id throws NumberFormatException here.
                napovediData.get(k).put("id",Integer.parseInt((String)napovediData.get(k).get("id")));
            }

            String containerHeader = "Napovedi";
            String containerFooterText = "Vse napovedi";
            // Zero makes fillElement show the category line, and the footer pass this whole list
            // to OpenCategory.
            int containerFooterID = 0;
            Object[] containerFooter = {containerFooterText, containerFooterID};
            loadContainer(napovediData, containerHeader, containerFooter, originalChildren++);
        }

        //If not 5 elements are loaded, add empty space
        if(viewGroup.getChildCount()<5){
            loadEmptySpace();
        }
    }

    //MARK - Methods
    //Method that inserts element containing data from dnevna soba
    private void loadDnevnaSoba(HashMap<String,Object> data,int index){
        // Inflated with a null parent; layout params come from the group it is added to later.
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.element_container, null);
        TextView containerTitle = (TextView) container.findViewById(R.id.container_title);
        containerTitle.setText("Dnevna soba");

        // An empty map, as update leaves it when dnevnaSoba has no entries, shows the error row
        // instead.
        if(data.size()>0){
            View dnevnaElement = inflater.inflate(R.layout.element_program, null);
            ((ViewGroup) dnevnaElement).getChildAt(0).setVisibility(View.GONE);
            ViewGroup sobaText = (ViewGroup) dnevnaElement.findViewById(R.id.program_text);
            // texts is an ArrayList here, unlike the String array loadProgram reads from its map.
            List<String> dataText = (ArrayList<String>) data.get("texts");
            // Runs texts.size() + 1 times: child 0 gets the title and child i gets texts[i-1].
            // With two texts, children 0, 1 and 2 are shown; program_text needs that many
            // children.
            for(int i=0;i<dataText.size()+1;i++){
                sobaText.getChildAt(i).setVisibility(View.VISIBLE);
                if(i==0){
                    ((TextView) sobaText.getChildAt(i)).setText((String)data.get("title"));
                }else{
                    ((TextView) sobaText.getChildAt(i)).setText(dataText.get(i-1));
                }
            }
            ((ViewGroup)((ViewGroup)container.getChildAt(0)).getChildAt(0)).addView(inflater.inflate(R.layout.seperation_line,null));
            ((ViewGroup)((ViewGroup)container.getChildAt(0)).getChildAt(0)).addView(dnevnaElement);
        }else{
            //Add errorElement
            View errorElement = getErrorElement("Napaka v povezavi.","dnevna");
            ((ViewGroup)((ViewGroup)container.getChildAt(0)).getChildAt(0)).addView(inflater.inflate(R.layout.seperation_line,null));
            ((ViewGroup)((ViewGroup)container.getChildAt(0)).getChildAt(0)).addView(errorElement);
        }

        //Replace it if it already exists
        ViewGroup viewGroup = (ViewGroup) rootViewGroup.findViewById(R.id.current_toFill);
        // getChildAt returns null past the last child, so a card added at the end is simply
        // inserted.
        ViewGroup dnevnaContainer = (ViewGroup) viewGroup.getChildAt(index);
        if(dnevnaContainer!=null){
            TextView dnevnaTitle = (TextView) dnevnaContainer.findViewById(R.id.container_title);
            // Only a card with the same title is removed; any other card at this index is pushed
            // one place down.
            if(dnevnaTitle.getText().equals("Dnevna soba")){
                viewGroup.removeViewAt(index);
            }
        }
        viewGroup.addView(container, index);
    }

    //Method that inserts element containing data from naslednje na programu
    private void loadProgram(HashMap<String,Object> data,int index){
        //Inflate container
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.element_container, null);
        //Set container title
        TextView containerTitle = (TextView) container.findViewById(R.id.container_title);
        containerTitle.setText("Naslednje na programu");

        //Create content of just the particular program item
        View programElement = inflater.inflate(R.layout.element_program, null);
        // An empty map shows an error row in place of the program item; the footer is still added.
        if(data.size()>0) {
            ((TextView) programElement.findViewById(R.id.program_time)).setText((String) data.get("time"));

            ViewGroup programText = (ViewGroup) programElement.findViewById(R.id.program_text);
            // Each text goes to the child of program_text at the same position, so program_text
            // needs at least as many children as there are texts.
            final String[] dataText = (String[]) data.get("texts");
            for (int i = 0; i < dataText.length; i++) {
                programText.getChildAt(i).setVisibility(View.VISIBLE);
                ((TextView) programText.getChildAt(i)).setText(dataText[i]);
            }

            // cid takes priority over cat_id; f records that the id is a category. With neither
            // key, id stays 0 and the tag is null, so a click does nothing.
            int id = 0;
            boolean f = false;
            //Set page to open on click
            if (data.get("cid") != null) {
                id = (int) data.get("cid");
            } else if (data.get("cat_id") != null) {
                id = (int) data.get("cat_id");
                f = true;
            }
            programElement.setTag(R.id.viewTagId, (id == 0 ? null : id));
            // Category items open OpenCategory with an int id; article items open OpenArticle with
            // the id as a String.
            if(f){
                //Set listener if it's a category
                programElement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v.getTag(R.id.viewTagId)!=null) {
                            int ID = (int) v.getTag(R.id.viewTagId);
                            Intent i = new Intent(getContext().getApplicationContext(), OpenCategory.class);
                            i.putExtra("id", ID);
                            // The second text of the item is used as the category name, so a
                            // category item needs at least two texts.
                            i.putExtra("name", dataText[1]);
                            getContext().startActivity(i);
                        }
                    }
                });
            }else {
                //Set listener if it's an article
                programElement.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(v.getTag(R.id.viewTagId)!=null) {
                            int ID = (int) v.getTag(R.id.viewTagId);
                            Intent i = new Intent(getContext().getApplicationContext(), OpenArticle.class);
                            i.putExtra("id", String.valueOf(ID));
                            getContext().startActivity(i);
                        }
                    }
                });
            }
            // With no texts, the item row is left out and the card holds only its footer.
            if(dataText.length>0){
                ((ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).addView(inflater.inflate(R.layout.seperation_line, null));
                ((ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).addView(programElement);
            }
        }else{
            // This error row's refresh button reloads the whole tab, not only this card.
            View errorElement = getErrorElement("Napaka v povezavi.","program");
            ((ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).addView(inflater.inflate(R.layout.seperation_line, null));
            ((ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).addView(errorElement);
        }


        //Create a pageFooter
        View pageFooter = inflater.inflate(R.layout.element_footer, null);
        //Set title of the footer
        ((TextView) pageFooter.findViewById(R.id.footer_title)).setText("Današnji program");
        //Set to open full program
        pageFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext().getApplicationContext(), OpenProgram.class);
                Bundle b = new Bundle();
                // Reads the program field when clicked, so it sends the whole list stored by the
                // latest update call.
                b.putSerializable("data", program);
                i.putExtras(b);
                getContext().startActivity(i);
            }
        });

        ((ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).addView(inflater.inflate(R.layout.seperation_line, null));
        ((ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).addView(pageFooter);


        //Insert the container, replacing it if it already exists
        ViewGroup viewGroup = (ViewGroup) rootViewGroup.findViewById(R.id.current_toFill);
        // Same replace-or-insert step as in loadDnevnaSoba, matched on this card's title.
        ViewGroup programContainer = (ViewGroup) viewGroup.getChildAt(index);
        if(programContainer!=null){
            TextView dnevnaTitle = (TextView) programContainer.findViewById(R.id.container_title);
            if(dnevnaTitle.getText().equals("Naslednje na programu")){
                viewGroup.removeViewAt(index);
            }
        }
        viewGroup.addView(container, index);
    }

    //Method that inserts empty space, so all the elements are not bottomAligned
    private void loadEmptySpace(){
        View emptyElement = inflater.inflate(R.layout.element_empty, null);

        //Fill the container with elements
        final ViewGroup viewGroup = (ViewGroup) rootViewGroup.findViewById(R.id.current_toFill);
        // Appended after every card, since no index is given.
        viewGroup.addView(emptyElement);
    }

    //Method that inserts a container with up to three elements from data
    private void loadContainer(final Vector<HashMap<String, Object>> data, final String headerTitle, Object[] footerData, int index){
        //Inflate container
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.element_container, null);
        //Set container title
        TextView containerTitle = (TextView) container.findViewById(R.id.container_title);
        containerTitle.setText(headerTitle);

        //Upper Bound
        int UB = 3;
        //Add elements
        for(int i=0;i<data.size() && i<UB; i++){
            //Inflate element
            View element = inflater.inflate(R.layout.element_basic, null);
            //Fill its content
            element = fillElement(element, data.get(i), (int) footerData[1]);
            //Set click listener
            element.setOnClickListener(this);
            //Add element to the container
            ((ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).addView(inflater.inflate(R.layout.seperation_line, null));
            ((ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).addView(element);
        }
        // An empty list gets an error row; only the two known headers get a refresh button, any
        // other header gets a blank View.
        if(data.size()==0){
            //Add errorElement
            View errorElement;
            if(headerTitle.equals("Napovedi")){
                errorElement = getErrorElement("Napaka v povezavi.","napovedi");
            }else if(headerTitle.equals("Glasbene opreme")) {
                errorElement = getErrorElement("Napaka v povezavi.","glasbena");
            }else{
                errorElement = new View(getContext());
            }
            ((ViewGroup)((ViewGroup)container.getChildAt(0)).getChildAt(0)).addView(inflater.inflate(R.layout.seperation_line,null));
            ((ViewGroup)((ViewGroup)container.getChildAt(0)).getChildAt(0)).addView(errorElement);
        }

        //Create a pageFooter
        if(footerData!=null) {
            View pageFooter = inflater.inflate(R.layout.element_footer, null);
            //Set title of the footer
            ((TextView) pageFooter.findViewById(R.id.footer_title)).setText((String) footerData[0]);
            //Set category id of the footer
            pageFooter.setTag(R.id.viewTagId, footerData[1]);
            //Set to open category on click
            pageFooter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int catID = (int) v.getTag(R.id.viewTagId);
                    // A negative id makes the footer do nothing.
                    if (catID >= 0) {
                        Intent i = new Intent(getContext().getApplicationContext(), OpenCategory.class);
                        Bundle b = new Bundle();
                        // Only id 0 sends the list itself; any other id sends null.
                        if(catID==0){
                            b.putSerializable("data", data);
                        }else{
                            b.putSerializable("data", null);
                        }
                        i.putExtra("id", catID);
                        // The bundle is nested under the "data" extra rather than merged into the
                        // intent's extras.
                        i.putExtra("data", b);
                        i.putExtra("name", headerTitle);
                        getContext().startActivity(i);
                    }
                }
            });

            ((ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).addView(inflater.inflate(R.layout.seperation_line, null));
            ((ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).addView(pageFooter);
        }

        //Insert the container, replacing it if it already exists
        ViewGroup viewGroup = (ViewGroup) rootViewGroup.findViewById(R.id.current_toFill);
        ViewGroup currentContainer = (ViewGroup) viewGroup.getChildAt(index);
        if(currentContainer!=null){
            TextView currentContainerTitle = (TextView) currentContainer.findViewById(R.id.container_title);
            // Same replace-or-insert step as the other load methods, matched on headerTitle.
            if(currentContainerTitle.getText().equals(headerTitle)){
                viewGroup.removeViewAt(index);
            }
        }
        viewGroup.addView(container, index);

    }

    //Method that inserts appropriate data to an element
    private View fillElement(View basicElement, HashMap<String,Object> data, int catID){
        //Add photo
        ImageView articleImage = (ImageView) basicElement.findViewById(R.id.article_image);
        // Picasso fits and center-crops img_url into the view, showing the placeholder drawable
        // until it loads.
        Picasso.with(getActivity()).load((String)data.get("img_url")).fit().centerCrop().placeholder(R.drawable.placeholder).into(articleImage);
        //Add title text
        if(catID==0) {
            ((TextView) basicElement.findViewById(R.id.article_title)).setMaxLines(1);
            ((TextView) basicElement.findViewById(R.id.article_cat)).setText((String) data.get("cat"));
        }else {
            ((TextView) basicElement.findViewById(R.id.article_title)).setMaxLines(2);
        }
        ((TextView) basicElement.findViewById(R.id.article_title)).setText((String) data.get("title"));

        String datetime = (String) data.get("timedate");
        // The raw timedate string is reformatted by FeedRecyclerAdapter before showing it as
        // "author / date".
        datetime = FeedRecyclerAdapter.parseDateTime(datetime);

        ((TextView) basicElement.findViewById(R.id.article_info)).setText(data.get("author")+" / "+datetime);
        // The id tag read by onClick; for napovedi, update has already turned it into an Integer.
        basicElement.setTag(R.id.viewTagId, data.get("id"));

        return basicElement;
    }

    @Override
    public void onClick(View v) {
        Log.d("ID", String.valueOf(v.getTag(R.id.viewTagId)));
        // The tag must be an Integer; a null tag cannot be unboxed and throws.
        int id = (int) v.getTag(R.id.viewTagId);
        // A negative id is ignored; zero or above opens the article, with the id passed as a
        // String.
        if(id>=0) {
            Log.d("clicked", String.valueOf(id));
            Intent i = new Intent(getContext().getApplicationContext(), OpenArticle.class);
            i.putExtra("id", String.valueOf(id));
            getContext().startActivity(i);
        }
    }

    //Method that gives an errorElement
    private View getErrorElement(String text, final String whatToLoad){
        //Inflate error element
        View errorElement = inflater.inflate(R.layout.element_error, null);
        // White background so the error row matches the card rows.
        errorElement.setBackgroundColor(Color.WHITE);
        //Set text
        //Emoticon
        TextView errorGraphic = (TextView)errorElement.findViewById(R.id.error_graphic);
        errorGraphic.setTextColor(ContextCompat.getColor(getActivity(), R.color.my_primary_text));
        //Error text
        TextView errorText = (TextView)errorElement.findViewById(R.id.error_text);
        errorText.setText(text);
        errorText.setTextColor(ContextCompat.getColor(getActivity(), R.color.my_primary_text));
        //Refresh button
        TextView errorButtonText = (TextView)errorElement.findViewById(R.id.error_button_title);
        errorButtonText.setText("Osveži");
        // whatToLoad is only used in the log message; the loader receives the fragment and reloads
        // every card.
        errorButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh button reloads the whole tab, as the pull to refresh does.
                Log.d("ERROR","refresh:"+whatToLoad);
                new CurrentTabDataLoader().execute(FragmentCurrent.this);
            }
        });
        return errorElement;
    }
}
