/*
 * Binds a list of oilfield records to ListView rows, reusing recycled rows through a ViewHolder
 * kept as each row's tag and sending button taps to one registered listener. getView inflates one
 * of two layouts by view type and caches child views with declareHolder. It fills oilfield rows
 * through updateHolderWithObject, while the info row gets no data binding. Each button is tagged
 * with its row position, and its click handler uses that tag to look up the record in
 * dataCollection at click time. updateVisibleRows rebinds only the rows on screen from whatever
 * list updateDataList last installed. getView, declareHolder, updateHolderWithObject and
 * updateVisibleRows log any exception instead of throwing it.
 */
package se.zenroza.bt;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomArrayAdapterOilfield extends ArrayAdapter<String> {
    /**
     * Used to inflate rows and, in updateVisibleRows, to find the oilfield ListView.
     */
    private final Activity context;
    /**
     * Records indexed by row position; not final, because updateDataList swaps in a new list.
     */
    private ArrayList<OilfieldObject> dataCollection;
    private LayoutInflater mInflater = null;

    public CustomArrayAdapterOilfield(Activity _context, String[] simpleListArray, ArrayList<OilfieldObject> _arrayOfUserObjects) {
        // ArrayAdapter takes its item count from simpleListArray, while the row content comes from
        // dataCollection at the same position.
        super(_context, R.layout.lvw_row_oilfield, simpleListArray);
        this.context = _context;
        this.dataCollection = _arrayOfUserObjects; // this is a reference to the object passed to this adapter where all data is stored
        this.mInflater = _context.getLayoutInflater();
    }

    // **** INTERFACE USED FOR EVENT LISTENER BEGIN
    public interface CustomArrayAdapterOilfieldListener {
        public void onOilfieldBuyClicked(OilfieldObject obj);
        public void onOilfieldDrillClicked(OilfieldObject obj);
        public void onOilfieldExpertReportClicked(OilfieldObject obj);
    }
    /**
     * May stay null; every click handler checks it before calling.
     */
    private CustomArrayAdapterOilfieldListener mEventListener;
    public void setEventListener(CustomArrayAdapterOilfieldListener listener) {
        mEventListener = listener;
    }
    // **** INTERFACE USED FOR EVENT LISTENER END

    public void updateDataList(ArrayList<OilfieldObject> updatedDataCollection) {
        // Only the reference changes, and no change notification is sent, so rows show the new
        // data only when getView or updateVisibleRows runs next.
        dataCollection = updatedDataCollection;
    }

   /**
    * Holders are reused across positions, so every visual property that any state changes is first
    * set back to a default and then set again for obj.
    */
   public void updateHolderWithObject(ViewHolder holder, OilfieldObject obj, int i) {
       try{
            if (holder != null) {
                boolean moveUpExpertButton = false;

                holder.rlCell.setBackgroundColor(Color.parseColor("#002244"));
                // Translation is absolute, so resetting to 0 undoes the upward shift a recycled
                // row may carry from an earlier record.
                holder.tvExpertButton.setTranslationY(0);
                holder.tvName.setText(obj.name);
                holder.tvRegion.setText(obj.region);
                // Barrels per day are shown only for a numeric status other than "-1": status "0"
                // shows the formatted bpd and hides the expert button, while "-1" shows UNKNOWN
                // and offers the expert report.
                if (CF.isNumeric(obj.wellstatus) && !obj.wellstatus.equals("-1")) {
                    holder.tvBPD.setText("Barrels per day: " + CFFormat.formatNumberWithThousandSeparator(obj.wellbpd));
                    holder.tvExpertButton.setVisibility(View.INVISIBLE);
                } else {
                    holder.tvBPD.setText("Barrels per day: UNKNOWN");
                    holder.tvExpertButton.setVisibility(View.VISIBLE);
                }
                holder.tvPrice.setText(CFFormat.formatNumberWithThousandSeparator(obj.price));
                if (obj.wellstatus.equals("1")) { holder.tvBuySellButton.setText("Sell well"); } else { holder.tvBuySellButton.setText("Buy well"); }
                if (obj.welldrilled.equals("1")) {

                }
                // Three states: status "1" and drilled "1", status "1" and not drilled, or any
                // other status. Each state replaces the default background only when it sets its
                // own.
                if (obj.wellstatus.equals("1")) {
                    if (obj.welldrilled.equals("1")) {
                        holder.tvStatus.setText("Status: Pumping oil");
                        holder.rlCell.setBackgroundColor(Color.parseColor("#222222"));
                        holder.tvDrillButton.setVisibility(View.INVISIBLE);
                        moveUpExpertButton = true;
                    } else {
                        holder.tvStatus.setText("Status: Drilling needed");
                        holder.tvDrillButton.setVisibility(View.VISIBLE);
                        holder.rlCell.setBackgroundColor(Color.parseColor("#224433"));
                    } // end DRILLED
                } else {
                    holder.tvStatus.setText("Status: Available to buy");
                    holder.tvDrillButton.setVisibility(View.INVISIBLE);
                    moveUpExpertButton = true;
                } // end WELL STATUS
                // The drill button is hidden in both states that set this flag, and the expert
                // button is then lifted 96 pixels.
                if (moveUpExpertButton) {
                    holder.tvExpertButton.setTranslationY(-96);
                }
            } // end holder != null
       } catch (Exception e) {
           Log.e("OIL-ADAPTER-ERROR", e.getMessage());
       } // end try
    } // end updateHolderWithObject

    /**
     * Fills the given holder by view id and returns the same instance. If a lookup throws, the
     * holder comes back filled only up to that point.
     */
    public ViewHolder declareHolder(ViewHolder holder, View convertView) {
        try{
            holder.tvName = (TextView) convertView.findViewById(R.id.rowdata_oilfield_textview_name);
            holder.tvRegion = (TextView)convertView.findViewById(R.id.rowdata_oilfield_textview_region);
            holder.tvBPD = (TextView)convertView.findViewById(R.id.rowdata_oilfield_textview_bpd);
            holder.tvStatus = (TextView)convertView.findViewById(R.id.rowdata_oilfield_textview_status);
            holder.tvPrice = (TextView)convertView.findViewById(R.id.rowdata_oilfield_textview_price);
            holder.rlCell = (RelativeLayout)convertView.findViewById(R.id.rowdata_oilfield_rl_cell);
            holder.tvBuySellButton = (TextView)convertView.findViewById(R.id.rowdata_oilfield_textview_buysell);
            holder.tvExpertButton = (TextView)convertView.findViewById(R.id.rowdata_oilfield_textview_expertreport);
            holder.tvDrillButton = (TextView)convertView.findViewById(R.id.rowdata_oilfield_textview_drill);
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
        return holder;
    }

    /**
     * Redraws rows in place without notifying the adapter. ListView children are indexed from the
     * first visible row, so with first visible 10 and last 14, children 0 to 4 are bound to
     * records 10 to 14.
     */
    public void updateVisibleRows() {
        try{
            ListView list = (ListView)context.findViewById(R.id.oilfield_list);
            int start = list.getFirstVisiblePosition();
            for(int i=start,j=list.getLastVisiblePosition();i<=j;i++) {
                View view = list.getChildAt(i-start);
                OilfieldObject o = dataCollection.get(i);
                // A fresh holder is built from the child views rather than read from the row's
                // tag.
                ViewHolder holder = declareHolder(new ViewHolder(), view);
                updateHolderWithObject(holder, o, i);
            } // end FOR
            list.invalidate();
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
    }

    // ****  DETERMINE TYPE OF VIEW BEGIN
    // The last row uses the info layout, all others the oilfield layout
    @Override
    public int getItemViewType(int position) {
        int finalPosition = dataCollection.size();
        // Pre-decrement compares against the last index: with 5 records, position 4 returns 1 and
        // positions 0 to 3 return 0.
        if (position == --finalPosition) { return 1; } else { return 0; }
    }
    /**
     * Two types make ListView keep separate recycle pools, so a recycled view always has the
     * layout of its own type, and the tag read for type 0 is a ViewHolder.
     */
    @Override
    public int getViewTypeCount() { return 2; }
    // ****  DETERMINE TYPE OF VIEW END

    @Override
    public View getView(int position,View view,ViewGroup parent) {
        try{
            ViewHolder holder = null;
            // Only oilfield rows get a holder tag; an info row's holder stays null, which is fine
            // because binding below runs only for type 0.
            if (view == null) {
                if (getItemViewType(position) == 0) {
                    view = mInflater.inflate(R.layout.lvw_row_oilfield, null, true);
                    holder = declareHolder(new ViewHolder(), view);
                    view.setTag(holder);
                } else {
                    view = mInflater.inflate(R.layout.lvw_row_oilinfo, null, true);
                } // end ITEM-VIEW-TYPE
                Log.d("GETVIEW", "CELL-NEW");
            } else {
                holder = (ViewHolder)view.getTag();
                Log.d("GETVIEW", "CELL-RECYCLED");
            } // end IF CELL == NULL
            if (getItemViewType(position) == 0) {

                OilfieldObject o = dataCollection.get(position);
                updateHolderWithObject(holder, o, position);
                holder.thePosition = position;

                // The tag is reset on every bind because a recycled button still holds its
                // previous row's position. For example, a view first shown at position 2 and
                // reused at position 9 must report record 9.
                TextView tvBuy = (TextView)view.findViewById(R.id.rowdata_oilfield_textview_buysell);
                tvBuy.setTag(position);
                tvBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Trigger the event by sending to OUR OWN attached LISTENER instance.
                        if (mEventListener != null) {
                            // The tag holds a boxed Integer, read back through its string form.
                            int position = Integer.parseInt(view.getTag().toString());
                            // The record is looked up when the button is clicked, so after
                            // updateDataList the same position resolves in the new list.
                            OilfieldObject oo = dataCollection.get(position);
                            mEventListener.onOilfieldBuyClicked(oo);
                        } // end LISTENER not NULL
                    } // end ONCLICK
                }); // end ONCLICKLISTENER

                // The drill and expert-report buttons use the same tag-and-lookup pattern as the
                // buy button.
                TextView tvDrill = (TextView)view.findViewById(R.id.rowdata_oilfield_textview_drill);
                tvDrill.setTag(position);
                tvDrill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Trigger the event by sending to OUR OWN attached LISTENER instance.
                        if (mEventListener != null) {
                            int position = Integer.parseInt(view.getTag().toString());
                            OilfieldObject oo = dataCollection.get(position);
                            mEventListener.onOilfieldDrillClicked(oo);
                        } // end LISTENER not NULL
                    } // end ONCLICK
                }); // end ONCLICKLISTENER

                TextView tvER = (TextView)view.findViewById(R.id.rowdata_oilfield_textview_expertreport);
                tvER.setTag(position);
                tvER.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Trigger the event by sending to OUR OWN attached LISTENER instance.
                        if (mEventListener != null) {
                            int position = Integer.parseInt(view.getTag().toString());
                            OilfieldObject oo = dataCollection.get(position);
                            mEventListener.onOilfieldExpertReportClicked(oo);
                        } // end LISTENER not NULL
                    } // end ONCLICK
                }); // end ONCLICKLISTENER

            } // end itemViewType == 0
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        } // end try

        // If an exception occurred, whatever view was reached is returned, which may be a view
        // with only partial binding.
        return view;
    } // end getView()

    /**
     * Caches one oilfield row's child views so rebinding needs no further findViewById calls;
     * stored as that row's tag.
     */
    static class ViewHolder {
        public TextView tvName;
        public TextView tvRegion;
        public TextView tvBPD;
        public TextView tvStatus;
        public TextView tvPrice;
        public RelativeLayout rlCell;
        public TextView tvBuySellButton;
        public TextView tvExpertButton;
        public TextView tvDrillButton;
        public int thePosition;
    }
} // end CLASS
