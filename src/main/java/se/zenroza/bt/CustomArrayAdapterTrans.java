/*
 * Builds one row per transaction from a freshly inflated layout and forwards taps on the row to
 * the registered listener with the tapped record. Only type "ST" is rendered in full. For it, the
 * stock is loaded through sqh to show its name and shortname, and the sign of amount chooses
 * between buy and sell wording. Any other type shows a fixed placeholder with empty detail fields.
 */
package se.zenroza.bt;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomArrayAdapterTrans extends ArrayAdapter<String> {
    private final Activity context;
    private final ArrayList<TransactionObject> dataCollection;
    /**
     * Queried once for each "ST" row every time getView renders that row.
     */
    private SQLiteHelper sqh;

    public CustomArrayAdapterTrans(Activity _context, String[] simpleListArray, ArrayList<TransactionObject> _arrayOfUserObjects, SQLiteHelper _sqh) {
        super(_context, R.layout.lvw_row_transaction, simpleListArray);
        this.context = _context;
        this.dataCollection = _arrayOfUserObjects; // this is a reference to the object passed to this adapter where all data is stored
        this.sqh = _sqh;
    }

    // **** INTERFACE USED FOR EVENT LISTENER BEGIN
    public interface CustomArrayAdapterTransactionListener {
        public void onTransactionItemClicked(TransactionObject transactionObj);
    }
    private CustomArrayAdapterTransactionListener mEventListener;
    public void setEventListener(CustomArrayAdapterTransactionListener listener) {
        mEventListener = listener;
    }
    // **** INTERFACE USED FOR EVENT LISTENER END

    @Override
    public View getView(int position,View view,ViewGroup parent) {
        TransactionObject transObj = dataCollection.get(position);

        LayoutInflater inflater=context.getLayoutInflater();
        View rowView=inflater.inflate(R.layout.lvw_row_transaction, null, true);

        // ROW BEING LISTENER
        rowView.setClickable(true);
        // The position tag lets the click handler fetch the record at tap time.
        rowView.setTag(position);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trigger the event by sending to OUR OWN attached LISTENER instance.
                if (mEventListener != null) {
                    int position = Integer.parseInt(view.getTag().toString());
                    TransactionObject transactionObj = dataCollection.get(position);
                    mEventListener.onTransactionItemClicked(transactionObj);
                } // end LISTENER not NULL
            } // end ONCLICK
        }); // end ONCLICKLISTENER
        // END ROW BEING LISTENER

        TextView txtRow1 = (TextView) rowView.findViewById(R.id.rowdata_trans_textview_row1);
        TextView txtRow2 = (TextView) rowView.findViewById(R.id.rowdata_trans_textview_row2);
        TextView txtRight = (TextView) rowView.findViewById(R.id.rowdata_trans_textview_right);
        LinearLayout ll = (LinearLayout)rowView.findViewById(R.id.rowdata_trans_ll);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.rowdata_trans_icon);

        imageView.setImageResource(R.drawable.bwicon_money);
        // The same icon and background are set for every row, whatever its type.
        ll.setBackgroundColor(Color.parseColor("#ffeff8"));
        if (transObj.type.equals("ST")) {
            StockObject so = sqh.getStock(transObj.customid);
            double a = Double.parseDouble(transObj.amount);
            // A positive amount is a purchase and a zero or negative amount is a sale. For
            // example, "-250" is negated to 250 and shown as a sale of 250 shares.
            if (a > 0) {
                txtRow1.setText("Bought " + CFFormat.formatNumberWithThousandSeparator(CFFormat.formatNumberWithNoDecimals(String.valueOf(a))) + " shares " + so.name + " (" + so.shortname + ")");
                txtRow2.setText("Price " + transObj.price);
                // The minus sign is prepended as text, so a purchase sum always displays as an
                // outflow.
                txtRight.setText("-" + CFFormat.formatNumberWithThousandSeparator(transObj.sum));
            } else {
                a = a * -1;
                txtRow1.setText("Sold " + CFFormat.formatNumberWithThousandSeparator(CFFormat.formatNumberWithNoDecimals(String.valueOf(a))) + " shares " + so.name + " (" + so.shortname + ")");
                // Profit is shown only on sale rows.
                txtRow2.setText("Price " + transObj.price + ". Profit: " + CFFormat.formatNumberWithThousandSeparator(transObj.profit));
                txtRight.setText(CFFormat.formatNumberWithThousandSeparator(transObj.sum));
            } // end BUY OR SELL SHARES
        } else {
            // Both detail fields are cleared so no layout default text shows for unsupported
            // types.
            txtRow1.setText("Unsupported type");
            txtRow2.setText("");
            txtRight.setText("");
        } // end SET TEXT-TRANSACTION-TYPE

        return rowView;
    } // end getView()
} // end CLASS
