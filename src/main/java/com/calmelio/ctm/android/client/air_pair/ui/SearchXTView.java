/*
 * Lists detected devices, each with a status icon, under a title that counts them. In init, a row
 * tap asks the listener to connect to that device, the refresh button shows progress and asks for
 * a new search, and the find button asks for manual address entry. Outside callers drive
 * setDetectedXT and showProgress, and both recompute the title through updateTitle. init must run
 * before any other method, because they all use views found there.
 */
package com.calmelio.ctm.android.client.air_pair.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmelio.ctm.android.air_pair.AirPairXT;
import com.calmelio.ctm.android.air_pair.AirPairXT.AirPairConfig;
import com.calmelio.ctm.android.air_pair.AirPairXT.CallStatus;
import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.air_pair.IAirPairUIListener;
import com.calmelio.ctm.android.client.util.ActionBarHelper;
import com.calmelio.ctm.android.client.views.IControlledView;

import java.util.List;

@SuppressLint("NewApi")
public class SearchXTView extends BoundedRelativeLayout implements IControlledView {

	public SearchXTView(Context context) {
		super(context);
	}

	public SearchXTView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchXTView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private ListView detectedXTListView;
	private TextView titleTextView;
	private IAirPairUIListener airPairUIListener;

	/**
	 * The adapter lives as long as the view. It holds no list until setData, so getCount reports 0
	 * before that.
	 */
	private final XTListAdapter adpater = new XTListAdapter();
	private View findXTView;
	private View updateView;
	private View progressView;
	private View titleView;

	@Override
	public void init () {
		titleView = findViewById(R.id.title);
		titleView.setMinimumHeight(ActionBarHelper.getActionBarHeight(getContext()));
		titleTextView = (TextView)findViewById(R.id.titleText);
		detectedXTListView = (ListView)findViewById(R.id.detectedXTList);
		findXTView = findViewById(R.id.findXTButton);
		updateView = findViewById(R.id.updateXT);
		detectedXTListView.setAdapter(adpater);
		progressView = findViewById(R.id.detectionProgress);
		// Starts idle: refresh visible, spinner hidden, and the title set from the empty adapter,
		// which gives the no-device text.
		showProgress(false);
		detectedXTListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes the adapter's current list directly, since no header
				// rows are added.
				final AirPairXT xt = adpater.getItem(position);
				if (airPairUIListener != null) {
					airPairUIListener.onUIEventConnect(xt);
				}
			}
		});
		updateView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Progress shows at once on tap. Hiding it again depends on a later
				// showProgress(false) from outside.
				showProgress(true);
				if (airPairUIListener != null) {
					airPairUIListener.onUIEventDetect();
				}
			}
		});
		findXTView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (airPairUIListener != null) {
					airPairUIListener.onUIEventEnterIP();
				}
			}
		});
	}

	public void setDetectedXT (List<AirPairXT> data) {
		adpater.setData(data);
		updateTitle();
	}

	public void showProgress (boolean show) {
		if (show) {
			updateView.setVisibility(View.INVISIBLE);
			progressView.setVisibility(View.VISIBLE);
			titleView.setBackgroundResource(0);
			// setDetectedXT calls updateTitle regardless of this state, so a list arriving
			// mid-search replaces this text with the count text.
			titleTextView.setText(getResources().getString(R.string.str_AirPair_LookingForEPs));
		} else {
			updateView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.INVISIBLE);
			titleView.setBackgroundResource(R.drawable.ab_transparent_dark_holo);
			detectedXTListView.setEmptyView(null);
			updateTitle();
		}
	}

	/**
	 * A null or empty list gives the no-device text; for example, three entries give the
	 * several-devices text formatted with 3.
	 */
	private void updateTitle () {
		if (adpater.getCount() == 0) {
			titleTextView.setText(getResources().getString(R.string.str_AirPair_NoEPDetected));
		} else if (adpater.getCount() == 1) {
			titleTextView.setText(getResources().getString(R.string.str_AirPair_OneEPDetected));
		} else {
			// data.size() is safe here, because a count of two or more means data is not null.
			titleTextView.setText(getResources().getString(R.string.str_AirPair_SomeEPDetected, adpater.data.size()));
		}
	}

	public void setAirPairUIListener (IAirPairUIListener airPairUIListener) {
		this.airPairUIListener = airPairUIListener;
	}

	/**
	 * Config NOT_AVAILABLE takes priority over any call status, then BUSY, same meeting and
	 * ANOTHER are checked in that order. For example, a LOCKED config with a BUSY status shows the
	 * busy icon. A return of 0 means no icon.
	 */
	private int getStatusIcon(AirPairXT xt) {
		if (xt.getAirpairConfig() == AirPairConfig.NOT_AVAILABLE) {
			return R.drawable.ic_endpoint_not_available;
		}
		if (xt.getCallStatus() == CallStatus.BUSY) {
			return R.drawable.ic_endpoint_busy;
		}
		if (xt.getCallStatus() == CallStatus.IN_THE_SAME_MEETING) {
			return R.drawable.ic_endpoint_in_the_same_meeting;
		}
		if (xt.getCallStatus() == CallStatus.ANOTHER) {
			return R.drawable.ic_endpoint_not_available;
		}
		if (xt.getCallStatus() == CallStatus.NOT_CONNECTED) {
			if (xt.getAirpairConfig() == AirPairConfig.AVAILABLE) {
				return 0;
			}
			if (xt.getAirpairConfig() == AirPairConfig.LOCKED) {
				return R.drawable.ic_endpoint_locked;
			}
		}
		return 0;
	}

	private class XTListAdapter extends BaseAdapter {
		private List<AirPairXT> data;

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so clicks rely on position only.
			return 0;
		}

		@Override
		public AirPairXT getItem(int position) {
			return data.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows can be cast safely, because this adapter only ever creates TextViews.
			TextView view = (TextView)convertView;

			if (view == null) {
				view = new TextView(getContext());
				view.setGravity(Gravity.CENTER_VERTICAL);
			}
			final AirPairXT xt = data.get(position);
			view.setText(xt.getDisplayedName());
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.air_pair_text_size));
			final int drawableId = getStatusIcon(xt);
			view.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
			final int padding = getResources().getDimensionPixelSize(R.dimen.air_pair_margin);
			// With an icon, left padding drops to 0 and the icon gap is half the margin. A 16 px
			// margin gives a gap of 8 and padding of 0,16,16,16.
			if (drawableId != 0) {
				view.setCompoundDrawablePadding(padding/2);
				view.setPadding(0, padding, padding, padding);
			} else {
				view.setPadding(padding, padding, padding, padding);
			}
			// Both branches set the typeface, so a recycled row never keeps bold text from its
			// previous item.
			if (xt.getCallStatus() == CallStatus.IN_THE_SAME_MEETING) {
				view.setTypeface(null, Typeface.BOLD);
			} else {
				view.setTypeface(null, Typeface.NORMAL);
			}
			return view;
		}

		public void setData(List<AirPairXT> data) {
			this.data = data;
			// Notifying makes the ListView read the count and rows again. The list is kept by
			// reference, not copied.
			this.notifyDataSetChanged();
		}
	}

	@Override
	public void cleanup () {
	}
}
