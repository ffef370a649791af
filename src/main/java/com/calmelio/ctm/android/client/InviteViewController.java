/*
 * Connects the invite view to the meeting controller: the view reports invite and directory-search
 * clicks through its listener, and each click starts one background task whose outcome comes back
 * in onResult. A successful invite opens the invitation status dialog with the address and the
 * returned invitee ID. A successful search refreshes the view's list. Any failure is logged and
 * shown as an error.
 */
package com.calmelio.ctm.android.client;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.calmelio.ctm.android.client.util.AsyncTaskHelper;
import com.calmelio.ctm.android.client.util.CompatibilityHelper;
import com.calmelio.ctm.android.client.util.ErrorHelper;
import com.calmelio.ctm.android.client.views.InviteView;
import com.calmelio.ctm.android.meeting.IContactList;

public class InviteViewController extends AbstractViewController<InviteView> implements InviteView.InviteViewListener {

	public InviteViewController(Activity activity) {
		super(activity);
	}
	
	@Override
	public void onCreateView(InviteView view) {
		
		super.onCreateView(view);
		
		// Registers this controller for the view's clicks; onDestroy clears the registration
		// again.
		this.view.setListener(this);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		view.onResume();
	}
	
	@Override
	public void onPause() {
		// Pauses the view before the base class pauses, which is the reverse of the order used in
		// onResume.
		view.onPause();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		view.setListener(null);
		super.onDestroy();
	}
	
	@Override
	public void onInviteClicked(final String address) {
		new AsyncTaskHelper.ManagedTask<String, Void, String>(this) {

			// Set in the background step and read in onResult, so failure is judged by this field
			// and not by a null result.
			Throwable error;
			
			@Override
			protected String doTaskInBackground(String... params) {
				try {
					return meetingController.inviteParticipant(params[0]);
				}
				catch(Throwable t) {
					error = t;
				}
				return null;
			}

			@Override
			protected void onResult(String result) {
				
				if(error == null) {
					final Bundle bundle = new Bundle(2);
					bundle.putString("inviteAddress", address);
					// The invitee ID is the string that inviteParticipant returned for this
					// address.
					bundle.putString("inviteeId", result);
					
					CompatibilityHelper.showFragment(activity, "InvitationStatusDialog", bundle);
				}
				else {
					Log.e("InviteDialog", "Error while inviting participant", error);
					ErrorHelper.showError(activity, error);
				}

			}

		}.execute(address);
	}

	@Override
	public void onSearchClicked(final String query) {
		new AsyncTaskHelper.ManagedTask<String, Void, IContactList>(this) {

			Throwable error;
			
			@Override
			protected IContactList doTaskInBackground(String... params) {
				try {
					return meetingController.getDirectoryContacts(params[0]);
				}
				catch(Throwable t) {
					error = t;
				}
				return null;
			}

			@Override
			protected void onResult(IContactList result) {
				
				if(error == null) {
					view.updateInviteList(result);
				}
				else {
					Log.e("InviteDialog", "Error while performing directory search", error);
					ErrorHelper.showError(activity, error);
				}

			}

		}.execute(query);
	}

}
