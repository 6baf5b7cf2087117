package se.zenroza.bt;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Only the sell and drill buttons have click listeners. The row itself is marked clickable but has
 * none.
 */
public class CustomArrayAdapterWell extends ArrayAdapter<String> {
    private final Activity context;
    private final ArrayList<WellObject> dataCollection;

    public CustomArrayAdapterWell(Activity _context, String[] simpleListArray, ArrayList<WellObject> _arrayOfUserObjects) {
        super(_context, R.layout.lvw_row_well, simpleListArray);
        this.context = _context;
        this.dataCollection = _arrayOfUserObjects; // this is a reference to the object passed to this adapter where all data is stored
    }

    // **** INTERFACE USED FOR EVENT LISTENER BEGIN
    public interface CustomArrayAdapterWellListener {
        public void onWellSellClicked(WellObject wo);
        public void onWellDrillClicked(WellObject wo);
    }
    private CustomArrayAdapterWellListener mEventListener;
    public void setEventListener(CustomArrayAdapterWellListener listener) {
        mEventListener = listener;
    }
    // **** INTERFACE USED FOR EVENT LISTENER END

    @Override
    public View getView(int position,View view,ViewGroup parent) {
        WellObject wellObj = dataCollection.get(position);

        LayoutInflater inflater=context.getLayoutInflater();
        View rowView=inflater.inflate(R.layout.lvw_row_well, null, true);

        // ROW BEING LISTENER
        rowView.setClickable(true);

        TextView tvSell = (TextView)rowView.findViewById(R.id.rowdata_well_textview_sell);
        // The tag holds the position. Both handlers parse it back to look the well up in
        // dataCollection at click time.
        tvSell.setTag(position);
        tvSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trigger the event by sending to OUR OWN attached LISTENER instance.
                if (mEventListener != null) {
                    int position = Integer.parseInt(view.getTag().toString());
                    WellObject wo = dataCollection.get(position);
                    mEventListener.onWellSellClicked(wo);
                } // end LISTENER not NULL
            } // end ONCLICK
        }); // end ONCLICKLISTENER

        TextView tvDrill = (TextView)rowView.findViewById(R.id.rowdata_well_textview_drill);
        tvDrill.setTag(position);
        tvDrill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trigger the event by sending to OUR OWN attached LISTENER instance.
                if (mEventListener != null) {
                    int position = Integer.parseInt(view.getTag().toString());
                    WellObject wo = dataCollection.get(position);
                    mEventListener.onWellDrillClicked(wo);
                } // end LISTENER not NULL
            } // end ONCLICK
        }); // end ONCLICKLISTENER

        // END ROW BEING LISTENER

        TextView tvName = (TextView) rowView.findViewById(R.id.rowdata_well_textview_name);
        TextView tvRegion = (TextView) rowView.findViewById(R.id.rowdata_well_textview_region);
        TextView tvBPD = (TextView) rowView.findViewById(R.id.rowdata_well_textview_bpd);
        TextView tvLastDriedUp = (TextView) rowView.findViewById(R.id.rowdata_well_textview_lastdriedup);
        TextView tvStatus = (TextView) rowView.findViewById(R.id.rowdata_well_textview_status);

        tvName.setText(wellObj.name);
        tvRegion.setText(wellObj.region);
        // bpd is shown as stored, with no thousand separator.
        tvBPD.setText("Barrels per day: " + wellObj.bpd);
        // These two texts are fixed and do not depend on wellObj.
        tvLastDriedUp.setText("Last dried up: N/A");
        tvStatus.setText("Pumping oil");

        return rowView;
    } // end getView()
} // end CLASS
