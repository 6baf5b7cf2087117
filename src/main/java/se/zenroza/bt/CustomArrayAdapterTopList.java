package se.zenroza.bt;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * getView inflates lvw_row_toplist itself, so the layout passed to super is not what rows display.
 */
public class CustomArrayAdapterTopList extends ArrayAdapter<String> {
    private final Activity context;
    private final ArrayList<TopListObject> dataCollection;

    public CustomArrayAdapterTopList(Activity _context, String[] simpleListArray, ArrayList<TopListObject> _arrayOfUserObjects) {
        super(_context, R.layout.lvw_row_stock, simpleListArray);
        this.context = _context;
        this.dataCollection = _arrayOfUserObjects; // this is a reference to the object passed to this adapter where all data is stored
    }

    // **** INTERFACE USED FOR EVENT LISTENER BEGIN
    public interface CustomArrayAdapterTopListListener {
        public void onTopListItemClicked(TopListObject topListObj);
    }
    private CustomArrayAdapterTopListListener mEventListener;
    public void setEventListener(CustomArrayAdapterTopListListener listener) {
        mEventListener = listener;
    }
    // **** INTERFACE USED FOR EVENT LISTENER END

    @Override
    public View getView(int position,View view,ViewGroup parent) {
        TopListObject topObj = dataCollection.get(position);

        LayoutInflater inflater=context.getLayoutInflater();
        // A fresh row on every call. The recycled view parameter is ignored.
        View rowView=inflater.inflate(R.layout.lvw_row_toplist, null, true);

        // ROW BEING LISTENER
        rowView.setClickable(true);
        // The position tag lets the click handler find this row's object in dataCollection.
        rowView.setTag(position);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trigger the event by sending to OUR OWN attached LISTENER instance.
                if (mEventListener != null) {
                    int position = Integer.parseInt(view.getTag().toString());
                    TopListObject topListObj = dataCollection.get(position);
                    mEventListener.onTopListItemClicked(topListObj);
                } // end LISTENER not NULL
            } // end ONCLICK
        }); // end ONCLICKLISTENER
        // END ROW BEING LISTENER

        TextView txtNum = (TextView) rowView.findViewById(R.id.rowdata_toplist_textview_num);
        TextView txtName = (TextView) rowView.findViewById(R.id.rowdata_toplist_textview_row1);
        TextView txtRight = (TextView) rowView.findViewById(R.id.rowdata_toplist_textview_right);

        // The rank comes from the object's own position field, not from the list index: 3 shows as
        // "3.".
        txtNum.setText(topObj.position + ".");
        txtName.setText(topObj.businessname);
        txtRight.setText(CFFormat.formatNumberWithThousandSeparator(topObj.value));

        return rowView;
    } // end getView()
} // end CLASS
