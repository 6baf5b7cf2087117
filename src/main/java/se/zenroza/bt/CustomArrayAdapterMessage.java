/*
 * Binds MessageObject entries to message list rows and reports row taps to a listener. The String
 * array passed to the super constructor sets the row count, while each row's content comes from
 * dataCollection at the same position, so the two must line up. getView inflates or reuses a row,
 * fills it through updateHolderWithObject and tags the tappable layout with its position;
 * updateVisibleRows re-binds on-screen rows in place.
 */
package se.zenroza.bt;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomArrayAdapterMessage extends ArrayAdapter<String> {

	// Callback protocol
	public interface CustomArrayAdapterMessageListener {
		public void onMessageClicked(MessageObject message);
	}

	/**
	 * Caches a row's subviews in its tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView tvSubject;
		public TextView tvMessage;
		public ImageView ivIcon;
		public int thePosition;
	}

	private final Activity context;
	private LayoutInflater mInflater = null;

	// Callback target
	private CustomArrayAdapterMessageListener mEventListener;
	
	private final ArrayList<MessageObject> dataCollection; // Data col

	/**
	 * data must hold at least as many entries as simpleListArray, since every position below the
	 * array's length indexes into it.
	 */
	public CustomArrayAdapterMessage(Activity context, String[] simpleListArray,
			ArrayList<MessageObject> data) {
		super(context, R.layout.lvw_row_msg, simpleListArray);
		this.context = context;
		this.dataCollection = data;
		this.mInflater = context.getLayoutInflater();
	}

	// Listener for clicks on message rows
	public void setEventListener(CustomArrayAdapterMessageListener listener) {
		mEventListener = listener;
	}

	/**
	 * A read value of "1" dims the icon to 0.3 alpha; any other value, such as "0", shows it fully
	 * opaque. A null field throws, which is caught and logged, leaving the row partly filled.
	 */
	public void updateHolderWithObject(ViewHolder holder, MessageObject obj, int i) {
		if (holder != null) {
			try {

				
				// Analyze and write to cells
				holder.tvSubject.setText(obj.subject);
				holder.tvMessage.setText(obj.message);
				
				
				if (obj.read.equals("1")){
					// Read
					holder.ivIcon.setAlpha((float)0.3);
				} else {
					// Unread
					holder.ivIcon.setAlpha((float)1.0);
				}
				
			} catch (Exception e) {
				Log.e("ERROR", e.getMessage());
			}
		}
	}

	/**
	 * Re-binds only on-screen rows: with positions 10 to 14 visible, children 0 to 4 get entries
	 * 10 to 14. The holder is rebuilt with findViewById, not read from the tag.
	 */
	public void updateVisibleRows() {
		// May throw error if rows deleted etc

		try {
			ListView list = (ListView) context
					.findViewById(R.id.messages_list);

			int start = list.getFirstVisiblePosition();
			int last = list.getLastVisiblePosition();
			for (int i = start; i <= last; i++) {
				View view = list.getChildAt(i - start);
				MessageObject o = dataCollection.get(i);

				ViewHolder holder = new ViewHolder();

				holder.tvSubject = (TextView) view.findViewById(R.id.rowdata_msg_textview_subject);
				holder.tvMessage = (TextView) view.findViewById(R.id.rowdata_msg_textview_message);
				holder.ivIcon = (ImageView) view
						.findViewById(R.id.rowdata_msg_icon);

				updateHolderWithObject(holder, o, i);
			}

			list.invalidate();
		} catch (Exception e) {
			Log.e("ERROR", e.getMessage());
		}
	}

	/**
	 * A single view type lets any recycled row be reused for any position.
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = null;
		// create a new "Holder" with subviews
		ViewHolder holder;

		// A null convertView means no row is available to reuse, so one is inflated and its holder
		// stored as the tag.
		if (convertView == null) {

			rowView = mInflater.inflate(R.layout.lvw_row_msg, null, true);

			// fill your holder
			holder = new ViewHolder();

			holder.tvSubject = (TextView) rowView.findViewById(R.id.rowdata_msg_textview_subject);
			holder.tvMessage = (TextView) rowView.findViewById(R.id.rowdata_msg_textview_message);
			holder.ivIcon = (ImageView) rowView
					.findViewById(R.id.rowdata_msg_icon);

			rowView.setTag(holder);

			Log.d("GETVIEW", "CELL-NEW");

		} else {
			// reuse created ConvertView and get its Holder
			rowView = convertView;
			holder = (ViewHolder) convertView.getTag();

			Log.d("GETVIEW", "CELL-RECYCLED");
		}

		MessageObject o = dataCollection.get(position);
		
		updateHolderWithObject(holder, o, position);

		holder.thePosition = position;
		LinearLayout llCell = ((LinearLayout) rowView
				.findViewById(R.id.rowdata_msg_ll));
		// The position is set each time the row is bound, so a recycled row reports its current
		// position, not the one it was created for.
		llCell.setTag(position);
		llCell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before a listener is set are ignored.
				if (mEventListener != null) {
					int pos = Integer.parseInt(v.getTag().toString());
					MessageObject oo = dataCollection
							.get(pos);
					mEventListener.onMessageClicked(oo);
				}
			}
		});

		return rowView;
	}

}
