/*
 * Builds one row per stock record, inflating a fresh row on each call instead of reusing the
 * passed-in view. Each row shows the name, the rate to two decimals and a share count. The share
 * limit comes from CF.getMaxAvailableShares, called with the stock's shortname and the level fixed
 * at construction. A tap anywhere on the row looks up the record by the position stored in the
 * row's tag and passes it to the registered listener, if any.
 */
package se.zenroza.bt;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CustomArrayAdapterStock extends ArrayAdapter<String> {
    private final Activity context;
    private final ArrayList<StockObject> dataCollection;
    private int level = 0;

    public CustomArrayAdapterStock(Activity _context, String[] simpleListArray, ArrayList<StockObject> _arrayOfUserObjects, int _level) {
        super(_context, R.layout.lvw_row_stock, simpleListArray);
        this.context = _context;
        this.dataCollection = _arrayOfUserObjects; // this is a reference to the object passed to this adapter where all data is stored
        this.level = _level;
    }

    // **** INTERFACE USED FOR EVENT LISTENER BEGIN
    public interface CustomArrayAdapterStockListener {
        public void onStockItemClicked(StockObject stockObj);
    }
    private CustomArrayAdapterStockListener mEventListener;
    public void setEventListener(CustomArrayAdapterStockListener listener) {
        mEventListener = listener;
    }
    // **** INTERFACE USED FOR EVENT LISTENER END

    @Override
    public View getView(int position,View view,ViewGroup parent) {
        StockObject stockObj = dataCollection.get(position);

        LayoutInflater inflater=context.getLayoutInflater();
        View rowView=inflater.inflate(R.layout.lvw_row_stock, null, true);

        // ROW BEING LISTENER
        rowView.setClickable(true);
        // Position is kept on the view so the click handler can find the record when the row is
        // tapped.
        rowView.setTag(position);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trigger the event by sending to OUR OWN attached LISTENER instance.
                if (mEventListener != null) {
                    int position = Integer.parseInt(view.getTag().toString());
                    StockObject so = dataCollection.get(position);
                    mEventListener.onStockItemClicked(so);
                } // end LISTENER not NULL
            } // end ONCLICK
        }); // end ONCLICKLISTENER
        // END ROW BEING LISTENER

        TextView txtName = (TextView) rowView.findViewById(R.id.rowdata_stock_textview_name);
        TextView txtRate = (TextView) rowView.findViewById(R.id.rowdata_stock_textview_rate);
        TextView txtInfo = (TextView) rowView.findViewById(R.id.rowdata_stock_textview_yourshares);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.rowdata_stock_icon);
        imageView.setImageResource(R.drawable.bwicon_oil);
        double dRate = Double.parseDouble(stockObj.rate);
        // The rate arrives as a string and is rounded for display, so "3.14159" shows as "3.14"; a
        // non-numeric rate makes parseDouble throw out of getView.
        String sRate = String.format("%.2f", dRate);
        double amount = Double.parseDouble(stockObj.ownedAmount);
        // No decimal places, with grouping, so 1234567.0 formats as "1,234,567".
        DecimalFormat decim = new DecimalFormat("#,###");
        String formattedOwnedAmount = decim.format(amount);
        double dMax = CF.getMaxAvailableShares(stockObj.shortname, level);

        txtName.setText(stockObj.name);
        txtRate.setText(sRate);
        // Owned shares above zero show "owned/max" and tint the row background. Zero or less shows
        // only the available maximum. The background needs no reset in the else branch because
        // every row is freshly inflated.
        if (Double.parseDouble(stockObj.ownedAmount) > 0) {
            txtInfo.setText("Your shares: " + formattedOwnedAmount + "/" + CFFormat.formatNumberWithThousandSeparator(String.valueOf(dMax)));
            txtInfo.setTextColor(Color.parseColor("#222266"));
            rowView.setBackgroundColor(Color.parseColor("#e4e8ff"));
        } else {
            txtInfo.setText("Available shares: " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(dMax)));
            txtInfo.setTextColor(Color.parseColor("#666666"));
        } // end SET OWNED-SHARES TEXT

        return rowView;
    } // end getView()
} // end CLASS
