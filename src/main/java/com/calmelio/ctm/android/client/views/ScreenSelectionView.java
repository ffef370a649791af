/*
 * Lists the conference screen layouts a user can pick, with a checkbox on the selected one. init()
 * fills the adapter with the two combined layouts and must run before the other methods;
 * setScreenOrientation adds the video-only and presentation-only entries in landscape and removes
 * them otherwise. A row click finds its item through the ViewHolder tag, marks it selected and
 * tells the listener, while setSelection marks a layout without calling the listener.
 */
package com.calmelio.ctm.android.client.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmelio.ctm.android.call.gui.TabletConferencePlane.PlaneLayout;
import com.calmelio.ctm.android.client.R;

public class ScreenSelectionView  extends LinearLayout implements IControlledView, View.OnClickListener{

	//UI
	private ListView listView;
	LayoutSelectorListAdapter listAdapter;
	
	//INFRA
	boolean isLandscape;
	private final Context context;
	private Listener listener;

	public interface Listener{
		void onScreenLayoutSelected(PlaneLayout layout);
	}
	
	public ScreenSelectionView(Context context) {
		super(context);
		this.context = context;
	}

	public ScreenSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ScreenSelectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
		
	@Override
	public void init() {
		this.listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(listAdapter = new LayoutSelectorListAdapter(context, this));
		listAdapter.add(PlaneLayout.VIDEO_WITH_PRESENTATION);
		listAdapter.add(PlaneLayout.PRESENTATION_WITH_VIDEO);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void cleanup() {
	}

	public void onClick(View v) {
		// The row's tag is its ViewHolder, whose position getView refreshes on every bind, so a
		// recycled row maps to the item it currently shows.
		int pos = ((LayoutSelectorListAdapter.ViewHolder)v.getTag()).position;
		setSelectionInternal(listAdapter.getItem(pos));
	}
	
	public void setListener(Listener listener){
		this.listener = listener;
	}
	
	/**
	 * Switching to landscape turns [VIDEO_WITH_PRESENTATION, PRESENTATION_WITH_VIDEO] into [VIDEO,
	 * VIDEO_WITH_PRESENTATION, PRESENTATION, PRESENTATION_WITH_VIDEO]: VIDEO goes in at 0, then
	 * PRESENTATION at 2 once the list holds three items. Since isLandscape starts false, a first
	 * portrait call changes nothing.
	 */
	public void setScreenOrientation(int orientation){
		if(android.content.res.Configuration.ORIENTATION_LANDSCAPE == orientation){
			if(!isLandscape) {
				isLandscape = true;
				listAdapter.insert(PlaneLayout.VIDEO, 0);
				listAdapter.insert(PlaneLayout.PRESENTATION, 2);
				listAdapter.notifyDataSetChanged();
			}
		}
		else {
			if(isLandscape) {
				isLandscape = false;
				listAdapter.remove(PlaneLayout.VIDEO);
				listAdapter.remove(PlaneLayout.PRESENTATION);
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Redraws the checkboxes without calling the listener; only a user click goes through
	 * setSelectionInternal and notifies.
	 */
	public void setSelection(PlaneLayout layout){
		listAdapter.setSelectedLayout(layout);
		listAdapter.notifyDataSetChanged();
	}
	
	void setSelectionInternal(PlaneLayout layout){
		setSelection(layout);
		if(listener != null)
			listener.onScreenLayoutSelected(layout);		
	}
	
	static class LayoutSelectorListAdapter extends ArrayAdapter<PlaneLayout> {

		private PlaneLayout selectedLayout;
		private final LayoutInflater inflater;
		private final OnClickListener onClickListener;
		private final Resources resources;
		
		LayoutSelectorListAdapter(Context context, OnClickListener onClickListener) {
        	super(context, R.layout.tablet_layout_selector_item, R.id.layoutName);
			this.inflater = LayoutInflater.from(context);
			this.onClickListener = onClickListener;
			resources = context.getResources();		
        	setNotifyOnChange(false);
        }
		
	    public View getView(int position, View view, ViewGroup parent) {    	
	    	ViewHolder holder;
	    	if (view != null) {
	    		holder = (ViewHolder) view.getTag();
	    	} else {
	    		view = inflater.inflate(R.layout.tablet_layout_selector_item, parent, false);
	    		// The whole row takes the click; the checkbox is made non-clickable below so a tap
	    		// on it still reaches the row listener.
	    		view.setOnClickListener(onClickListener);
	    		
	    		holder = new ViewHolder();	    		
	    		holder.layoutImage = (ImageView)view.findViewById(R.id.layoutImage);
	    		holder.layoutName = (TextView)view.findViewById(R.id.layoutName);
	    		holder.layoutDescription = (TextView)view.findViewById(R.id.layoutDescription);
	    		holder.layoutCheckbox = (CheckBox)view.findViewById(R.id.layoutCheckbox);
	    		holder.layoutCheckbox.setClickable(false);
	    		view.setTag(holder);	    		
	    	}
	    	
	    	PlaneLayout layout = getItem(position);
	    	holder.layoutCheckbox.setChecked(layout == selectedLayout);
	    	holder.position = position;
	    	// more than two entries means the landscape-only layouts were added
	    	boolean landscape = getCount() > 2;
	    	// Picks the image and texts for the row; the two combined layouts use landscape or
	    	// portrait artwork depending on the count, so with four entries they get the landscape
	    	// images.
	    	switch(layout){
				case VIDEO:
					holder.layoutImage.setBackgroundDrawable(resources.getDrawable(R.drawable.layout_landscape_people));
					holder.layoutName.setText(resources.getString(R.string.str_VideoOnly));    	
					holder.layoutDescription.setText(resources.getString(R.string.str_VideoOnly_Label));    	
					break;
				case PRESENTATION:
					holder.layoutImage.setBackgroundDrawable(resources.getDrawable(R.drawable.layout_landscape_content));
					holder.layoutName.setText(resources.getString(R.string.str_PresentationOnly));    	
					holder.layoutDescription.setText(resources.getString(R.string.str_PresentationOnly_Label));    	
					break;			
				case VIDEO_WITH_PRESENTATION:
					if(landscape) 
						holder.layoutImage.setBackgroundDrawable(resources.getDrawable(R.drawable.layout_landscape_people_content));
					else
						holder.layoutImage.setBackgroundDrawable(resources.getDrawable(R.drawable.layout_portrait_people_content));
					holder.layoutName.setText(resources.getString(R.string.str_VideoWithPresentation));    	
					holder.layoutDescription.setText(resources.getString(R.string.str_VideoWithPresentation_Label));    	
					break;
				case PRESENTATION_WITH_VIDEO:
					if(landscape) 
						holder.layoutImage.setBackgroundDrawable(resources.getDrawable(R.drawable.layout_landscape_content_people));
					else
						holder.layoutImage.setBackgroundDrawable(resources.getDrawable(R.drawable.layout_portrait_content_people));
					holder.layoutName.setText(resources.getString(R.string.str_PresentationWithVideo));    	
					holder.layoutDescription.setText(resources.getString(R.string.str_PresentationWithVideo_Label));    	
					break;
	    	}
	    	return view;
	    }
	    
	    static class ViewHolder{
	    	ImageView layoutImage;
	    	TextView layoutName;
	    	TextView layoutDescription;
	    	CheckBox layoutCheckbox;
	    	int position;
	    }
	    
	    /**
	     * ArrayAdapter.notifyDataSetChanged turns notify-on-change back on, so it is switched off
	     * again to keep inserts and removals from redrawing before the caller notifies.
	     */
	    @Override
	    public void notifyDataSetChanged(){
	    	super.notifyDataSetChanged();	
	    	setNotifyOnChange(false);
	    }

	    void setSelectedLayout(PlaneLayout layout){
	    	selectedLayout = layout;
	    }	    
	}
}
