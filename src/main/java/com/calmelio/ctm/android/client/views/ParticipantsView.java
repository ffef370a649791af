/*
 * Shows the call's participant list and turns taps on it into requests to a Listener. init() must
 * run before any other method, because it finds the list and invite button in the inflated layout
 * and creates the adapter and comparator that the other methods use. Adding, removing or replacing
 * participants changes the adapter, re-sorts it and then notifies it; the adapter has auto-notify
 * turned off, so the list redraws only on those explicit notifyDataSetChanged calls. Each row's
 * audio and video icons carry the participant's CUID as their tag and send their clicks back to
 * onClick, which turns the icon's selected state into a toggle request.
 */
package com.calmelio.ctm.android.client.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmelio.ctm.android.call.IParticipant;
import com.calmelio.ctm.android.client.R;

import java.util.Comparator;

public class ParticipantsView extends LinearLayout implements View.OnClickListener, IControlledView{

	//UI
	private 		ListView 			listView;
	private 		ParticipantListAdapter 	listAdapter;
	private 		ParticipantComparator 	listItemComparator;
	Button			inviteButton;
	
	//INFRA
	final Context context;
	/**
	 * While this is null every click, long press and icon tap is ignored; cleanup() sets it back
	 * to null.
	 */
	Listener	listener;
	
	/**
	 * Participant callbacks identify the participant by CUID; the toggle callbacks pass the state
	 * being asked for, not the current one.
	 */
	public interface Listener {		
		void onParticipantInviteClicked();
		void onParticipantInfoClicked(String callUniqueID);		
		void onParticipantDeleteClicked(String callUniqueID, String participantName);
		
		void onParticipantVideoToggled(String callUniqueID, boolean on);
		void onParticipantAudioToggled(String callUniqueID, boolean on);
	}
	
	public ParticipantsView(Context context) {
		super(context);
		this.context = context;
	}

	public ParticipantsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * A long press asks the listener to delete the participant; position indexes the adapter in
	 * its sorted order, so it matches the row as drawn.
	 */
	void onListItemLongClick(int position){
		if (listener != null)
		{
			IParticipant part = listAdapter.getItem(position);
			listener.onParticipantDeleteClicked(part.getCUID(), part.getName());
		}
	}

	void onListItemClick(int position){
		if (listener != null)
		{
			IParticipant part = listAdapter.getItem(position);
			listener.onParticipantInfoClicked(part.getCUID());
		}
	}	
	
	/**
	 * Receives clicks from the invite button and from every row's audio and video icons, whose tag
	 * getView sets to the row's CUID. The requested state is the inverse of the icon's selected
	 * flag: a participant sending audio has a selected icon, so a tap calls
	 * onParticipantAudioToggled(cuid, false).
	 */
	public void onClick(View v) {
		if (listener != null)
		{						
			switch (v.getId()) {
			
				case R.id.inviteButton:
					listener.onParticipantInviteClicked();
					break;
				case R.id.participantAudio:
					listener.onParticipantAudioToggled((String)v.getTag(), !v.isSelected());
					break;
				case R.id.participantVideo:
					listener.onParticipantVideoToggled((String)v.getTag(), !v.isSelected());
					break;
			}
		}
	}
	
	@Override
	public void init() {
		this.listView = (ListView) findViewById(android.R.id.list);
		// The adapter gets this view as its click listener, so row icon clicks reach onClick
		// above.
		listView.setAdapter(listAdapter = new ParticipantListAdapter(context, this));			
		listItemComparator = new ParticipantComparator();
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemLongClick(position);
				// Returning true consumes the long press, so the item click listener does not also
				// fire for it.
				return true;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(position);
			}
		});
		
		inviteButton = (Button) findViewById(R.id.inviteButton);
		inviteButton.setOnClickListener(this);
	}

	@Override
	public void cleanup() {
		// Only the long-click listener is removed; the item click listener stays, but with the
		// listener null onListItemClick does nothing.
		listAdapter.clear();
		listView.setOnItemLongClickListener(null);	
		listener = null;
	}
	
	public void setListener(Listener listener){
		this.listener = listener;
	}
	
	public void hideInviteButton(boolean hide){
		// GONE also removes the button's space from the layout, unlike INVISIBLE.
		inviteButton.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	public void enableParticipantInvite(boolean enabled){
		inviteButton.setEnabled(enabled);
	}
	
	/**
	 * Sorting after each add keeps the local participant at the top and the rest ordered by name;
	 * the notify is required because the adapter does not redraw on add.
	 */
	public void addParticipant(IParticipant part){
		listAdapter.add(part);					
		listAdapter.sort(listItemComparator);
		listAdapter.notifyDataSetChanged();						
	}
	
	public void removeParticipant(IParticipant part){
		listAdapter.remove(part);			
		listAdapter.sort(listItemComparator);
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Replaces the whole list. If several participants are presenting, the last one in the array
	 * becomes the presenter; an empty array leaves an empty list and no presenter.
	 */
	public void setParticipants(IParticipant[] parts){
		listAdapter.clear();			

		IParticipant presenter = null;
		for(IParticipant part : parts)
		{
			listAdapter.add(part);					
			
			if(part.isPresenting())
				presenter = part;
		}
		
		listAdapter.sort(listItemComparator);
		listAdapter.setPresenter(presenter);
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * getView reads audio, video and content state from the participant objects on each bind, so a
	 * redraw is enough to show a change.
	 */
	public void updateAudioCapabilities(IParticipant part){
		listAdapter.notifyDataSetChanged();
	}
	
	public void updateVideoCapabilities(IParticipant part){
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps the adapter's presenter in step with this participant: it is set when presenting and
	 * cleared only if this same object (compared by reference) was the stored presenter, so
	 * another participant's presentation is left alone.
	 */
	public void updateContentCapabilities(IParticipant part){
		if(part.isPresenting())
			listAdapter.setPresenter(part);
		else if(listAdapter.getPresenter() == part)
			listAdapter.setPresenter(null);
		
		listAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Binds participants to rows holding audio, video and content icons plus the name; the stored
	 * presenter decides whether non-presenting rows show the content-receiving icon.
	 */
	static class ParticipantListAdapter extends ArrayAdapter<IParticipant> {
		
		private final LayoutInflater inflater;
		private final OnClickListener onClickListener;
		private final Drawable iconAudio;
		private final Drawable iconAudioMuted;
		private final Drawable iconAudioMutedLocked;
		private final Drawable iconVideo;
		private final Drawable iconVideoMutedLocked;
		private final Drawable iconContent;
		private final Drawable iconContentPresenting;
		private IParticipant presenter;
		
		ParticipantListAdapter(Context context, OnClickListener onClickListener)
		{
        	super(context, R.layout.participant_list_item, R.id.participantName);
        	inflater = LayoutInflater.from(context);
        	this.onClickListener = onClickListener;
        	
        	final Resources res = context.getResources(); 
        	this.iconAudio = res.getDrawable(R.drawable.ico_participant_audio);  
        	this.iconAudioMuted = res.getDrawable(R.drawable.ico_participant_audio_muted);
        	this.iconAudioMutedLocked = res.getDrawable(R.drawable.ico_participant_audio_muted_locked);
        	this.iconVideo = res.getDrawable(R.drawable.ico_participant_video);
        	this.iconVideoMutedLocked = res.getDrawable(R.drawable.ico_participant_video_muted_locked);
        	this.iconContent = res.getDrawable(R.drawable.ico_participant_content);
        	this.iconContentPresenting = res.getDrawable(R.drawable.ico_participant_content_presenting);
        	// Stops add, remove, clear and sort from each redrawing the list; callers batch
        	// changes and call notifyDataSetChanged once.
        	setNotifyOnChange(false);
		}
				
	    /**
	     * Reuses rows through the ViewHolder stored as the view's tag. Click listeners are
	     * attached only when a row is first inflated, since all rows share one listener, while the
	     * CUID tags are reset on every bind because a recycled row may now show another
	     * participant.
	     */
	    public View getView(int position, View view, ViewGroup parent) 
	    {
	    	ViewHolder holder;
	    	if (view != null) 
	    	{
	    		holder = (ViewHolder) view.getTag();
	    	} 
	    	else 
	    	{
	    		view = inflater.inflate(R.layout.participant_list_item, parent, false);
	    		holder = new ViewHolder();	    		
	    		holder.participantAudio = (ImageView)view.findViewById(R.id.participantAudio);
	    		holder.participantAudio.setOnClickListener(onClickListener);
	    		holder.participantVideo = (ImageView)view.findViewById(R.id.participantVideo);
	    		holder.participantVideo.setOnClickListener(onClickListener);
	    		holder.participantContent = (ImageView)view.findViewById(R.id.participantContent);
	    		holder.participantName = (TextView)view.findViewById(R.id.participantName);
	    		view.setTag(holder);	    		
	    	}
	    	
	    	IParticipant participant = getItem(position);
	    	String cuid = participant.getCUID();
	    	
	    	holder.participantAudio.setTag(cuid);
	    	// Audio icon states: muted at the server shows the locked icon unselected; sending
	    	// shows the normal icon selected; otherwise the muted icon, selected only for remote
	    	// participants. With no audio source the icon is INVISIBLE, which keeps its space so
	    	// the row's columns stay aligned.
	    	if(participant.hasAudioSrc())
	    	{
	    		if(participant.isAudioMutedAtServer())
	    		{
	    			holder.participantAudio.setBackgroundDrawable(iconAudioMutedLocked);
	    			holder.participantAudio.setSelected(false);		    					    			
	    		}
	    		else if(participant.isSendingAudio())
	    		{
	    			holder.participantAudio.setBackgroundDrawable(iconAudio);
	    			holder.participantAudio.setSelected(true);
	    		}
		    	else
		    	{
	    			holder.participantAudio.setBackgroundDrawable(iconAudioMuted);	 
	    			holder.participantAudio.setSelected(!participant.isLocal());		    			
		    	}
	    		holder.participantAudio.setVisibility(View.VISIBLE);
	    	}
	    	else
		    	holder.participantAudio.setVisibility(View.INVISIBLE);
	    	
	    	holder.participantVideo.setTag(cuid);
			// The video icon appears only while the participant sends video, with a locked,
			// unselected variant when the server has muted it.
			if(participant.isSendingVideo())
		    {
	    		if(participant.isVideoMutedAtServer())
	    		{
	    			holder.participantVideo.setBackgroundDrawable(iconVideoMutedLocked);
	    			holder.participantVideo.setSelected(false);		    			
	    		}
	    		else
	    		{
	    			holder.participantVideo.setBackgroundDrawable(iconVideo);
	    			holder.participantVideo.setSelected(true);
	    		}
	    		holder.participantVideo.setVisibility(View.VISIBLE);
	    	}
	    	else
	    		holder.participantVideo.setVisibility(View.INVISIBLE);
			
			// A presenting participant always gets the presenting icon; others get the plain
			// content icon only while someone presents and they receive content; otherwise the
			// icon is GONE and takes no space.
			if(participant.isPresenting())
			{
	    		holder.participantContent.setBackgroundDrawable(iconContentPresenting);
	    		holder.participantContent.setVisibility(View.VISIBLE);
			}
	    	else if(presenter != null && participant.isReceivingContent()) 
	    	{
	    		holder.participantContent.setBackgroundDrawable(iconContent);	    		
	    		holder.participantContent.setVisibility(View.VISIBLE);
			} 
	    	else 
	    		holder.participantContent.setVisibility(View.GONE);
			
	    	holder.participantName.setText(participant.getName());
	    	return view;
	    }
	    	    
	    static class ViewHolder{
	    	ImageView participantAudio;
	    	ImageView participantVideo;
	    	ImageView participantContent;
	    	TextView participantName;
	    }
	    
	    /**
	     * ArrayAdapter.notifyDataSetChanged switches notify-on-change back on, so it is turned off
	     * again here to keep later add and remove calls from redrawing on their own.
	     */
	    @Override
	    public void notifyDataSetChanged(){
	    	super.notifyDataSetChanged();	
	    	setNotifyOnChange(false);
	    }

	    IParticipant getPresenter(){
	    	return presenter;
	    }
	    
	    void setPresenter(IParticipant presenter){
	    	this.presenter = presenter;
	    }
	}
	
	/**
	 * The local participant sorts before everyone else; others compare by name with
	 * String.compareTo, which is case-sensitive, so "Bob" sorts before "alice" because 'B' (66) is
	 * less than 'a' (97).
	 */
	public static class ParticipantComparator implements Comparator<IParticipant>{
	    @Override
		public int compare(IParticipant participant1, IParticipant participant2) {
			if(participant1.isLocal())
				return -1;
	    	
			if(participant2.isLocal())
				return 1;
	    	
	    	return participant1.getName().compareTo(participant2.getName());
		}    	

	}
	
}
