/*
 * Lets the user invite a contact either by searching a directory or by typing an address; a
 * segmented button flips a ViewFlipper between the two pages. Search text edits are debounced
 * through a Handler that runs refresh 2 s after the last change, while the search button runs the
 * search at once. Both paths pass the query to the listener's onSearchClicked, and results return
 * through updateInviteList. Tapping a list item or the call button passes an address to
 * onInviteClicked. init() must run before the other methods; cleanup() cancels any pending search
 * and empties the list.
 */
package com.calmelio.ctm.android.client.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.widget.SegmentedButton;
import com.calmelio.ctm.android.meeting.IContact;
import com.calmelio.ctm.android.meeting.IContactList;

public class InviteView extends LinearLayout implements IControlledView {
	/**
	 * The first segment selects the directory page and the second selects the address page.
	 */
	private final int inviteTypeDirectory = R.id.segment1;
	private final int inviteTypeByAddress = R.id.segment2;

	final Context context;
	EditText addressText;
	Button callButton;
	EditText searchText;
	ImageButton searchButton;
	SegmentedButton inviteTypeSwitch;
	ViewFlipper vf;
	private InviteViewListener listener;
	private ListView listView;
	private InviteeListAdapter listAdapter;
	Handler handler;
	/**
	 * Reads the search text when it runs, not when it is posted, so a delayed search always uses
	 * the latest text.
	 */
	Runnable refresh = new Runnable() {
		@Override
		public void run() {
			processDirectory(searchText.getText().toString().trim());
		}
	};

	public InviteView(Context context) {
		super(context);
		this.context = context;
	}

	public InviteView(Context context, AttributeSet attrs){
		super(context,attrs);
		this.context = context;
	}
	
	public InviteView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		this.context = context;
	}

	/**
	 * The handler is created last. That is enough because the text watcher and search button only
	 * use it on later user events.
	 */
	public void init() { 
		listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(listAdapter = new InviteeListAdapter(context));
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(position);				
			}
		});

		vf = (ViewFlipper) findViewById(R.id.vfinvite);
		vf.setKeepScreenOn(true);
		
		inviteTypeSwitch = (SegmentedButton) findViewById(R.id.segmentedButton);
		inviteTypeSwitch.init();
		inviteTypeSwitch.setOnCheckedChangeListener(new SegmentedButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(View v, int checkedId) {
				// The pages are changed with relative flips, not by index, so this relies on only
				// real segment changes reaching here.
				if (inviteTypeByAddress == checkedId) {
					// lets show 'by address'
					vf.showNext();
					showKeyboard();
					addressText.requestFocus();
				} else if (inviteTypeDirectory == checkedId) {
					// lets show directory
					vf.showPrevious();
					hideKeyboard();
					searchButton.requestFocus();
				}
			}
		});

		addressText = (EditText) findViewById(R.id.addressText);
		callButton = (Button) findViewById(R.id.callButton);
		callButton.setOnClickListener(new View.OnClickListener() {      
			@Override
			public void onClick(View v) {
				String uri = addressText.getText().toString().trim();
				// An empty or whitespace-only address does nothing: no invite is sent and the
				// keyboard stays open.
				if (!uri.isEmpty()) {
					hideKeyboard();
					processInvite(uri);
				}
			}
		});

		searchText = (EditText) findViewById(R.id.editSearchInviteeText);
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Debounce example: typing "a", "n", "n" less than 2 s apart cancels the earlier
				// posts, so one search for "ann" runs 2000 ms after the last key.
				handler.removeCallbacks(refresh);
				handler.postDelayed(refresh, 2000);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchButton = (ImageButton) findViewById(R.id.imageSearchContactButton);
		searchButton.setOnClickListener(new View.OnClickListener() {      
			@Override
			public void onClick(View v) {
				// Cancels the pending delayed search so the same query is not sent a second time.
				handler.removeCallbacks(refresh);
				processDirectory(searchText.getText().toString().trim());
				hideKeyboard();
			}
		});
		// Making the button focusable in touch mode lets it take focus away from the text fields,
		// so no field is focused at start.
		searchButton.setFocusableInTouchMode(true);
		searchButton.requestFocus();
		
		handler = new Handler();
	}

	/**
	 * Leaves the listener set; only the pending search and the shown results are dropped.
	 */
	public void cleanup() {
		handler.removeCallbacks(refresh);
		listAdapter.clear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event ) {
		hideKeyboard();
		// Consumes the touch after hiding the keyboard, so it goes no further.
		return true;
	}

	/**
	 * A non-null listener triggers an immediate search with the current text, which is empty the
	 * first time, so the list gets filled without user input.
	 */
	public void setListener(InviteViewListener listener) {
		this.listener = listener;
		
		if (this.listener != null) {
			processDirectory(searchText.getText().toString().trim());
			hideKeyboard();
		}
	}

	/**
	 * A trailing null entry marks that the results were cut at the maximum. The adapter draws it
	 * as the narrow-your-search row, and onListItemClick ignores taps on it.
	 */
	public void updateInviteList(IContactList list) {
		listAdapter.clear();
		
		for(IContact invitee : list.getContacts() ) {
			listAdapter.add(invitee);
		}
		
		if(list.hasExceededMaxResults()){
			listAdapter.add(null);
		}
		listAdapter.notifyDataSetChanged();
	}

	public void onPause() {
		hideKeyboard();
	}

	public void onResume() {
		// The keyboard comes back in address mode every time, and in directory mode only when a
		// search query is already typed.
		if (inviteTypeSwitch.getCheckedId() == inviteTypeByAddress) {
			addressText.requestFocus();
			showKeyboard();
		} else if (searchText.getText().length() > 0 ){
			searchText.requestFocus();
			showKeyboard();
		}
	}

	void onListItemClick(int position) {
		hideKeyboard();
		IContact item = listAdapter.getItem(position);
		// Null is the narrow-your-search row, so tapping it only hides the keyboard.
		if(item!=null){
		    processInvite(item.getAddress());
		}
	}


	void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// hide keyboard automatically when the user leaves the display edit mode or right after the search is over
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}
	
	void showKeyboard() {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// show keyboard automatically when the user enters the display edit mode
		imm.showSoftInput(addressText, InputMethodManager.SHOW_IMPLICIT);
	}

	void processInvite(String uri) {
		if (listener != null) {
			listener.onInviteClicked(uri);
		}
	}

	void processDirectory(String query) {
		if (listener != null) {
			listener.onSearchClicked(query);
		}
	}

	/**
	 * Renders contacts plus an optional null sentinel row with a different layout. Recycling is
	 * kept correct by checking whether a view is the shared sentinel view, not by declaring view
	 * types.
	 */
	static private class InviteeListAdapter extends  ArrayAdapter<IContact>{
		private final LayoutInflater inflater;
		private final Drawable iconTerminal;
		private final Drawable iconUser;
		
		/**
		 * The single sentinel row view, inflated on first use and then reused.
		 */
		private View narrowSearchView;
		
		InviteeListAdapter(Context context) {
			super(context,R.layout.contact_list_item,R.id.inviteeName);
			inflater=LayoutInflater.from(context);
			Resources res = context.getResources();
			iconUser =  res.getDrawable(R.drawable.list_icon_user);
			iconTerminal =  res.getDrawable(R.drawable.list_icon_terminal);
			
		}
		 
		@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				IContact invetee = getItem(position);
				ViewHolder viewHolder = null;
				
				if(invetee!=null){
					// A recycled sentinel view has no ViewHolder tag, so contact rows inflate a
					// fresh view in its place instead of reusing it.
					if (convertView == null || convertView == narrowSearchView) {
						convertView = inflater.inflate(R.layout.contact_list_item, parent,false);
    					viewHolder = new ViewHolder();
    					viewHolder.inviteeType = (ImageView) convertView.findViewById(R.id.inviteeType);
    					viewHolder.inviteeName = (TextView) convertView.findViewById(R.id.inviteeName);
    					convertView.setTag(viewHolder);
    				} else {
    					viewHolder = (ViewHolder) convertView.getTag();
    				}

					viewHolder.inviteeName.setText(invetee.getName());
					// USER contacts get the user icon; every other type gets the terminal icon.
					if(invetee.getType()==IContact.ContactType.USER){
						viewHolder.inviteeType.setImageDrawable(iconUser);
					}
					else{
						viewHolder.inviteeType.setImageDrawable(iconTerminal);
					}
				 
				}
				else{
					if (narrowSearchView == null) {
						narrowSearchView = inflater.inflate(R.layout.narrow_your_search, parent, false);
					}
					convertView = narrowSearchView;
				}
				
				return convertView;
			}
		
			static class ViewHolder {
				ImageView inviteeType;
				TextView inviteeName;
			}
	}

	
	public static interface InviteViewListener {
		void onInviteClicked(String uri);

		void onSearchClicked(String query);
	}

}
