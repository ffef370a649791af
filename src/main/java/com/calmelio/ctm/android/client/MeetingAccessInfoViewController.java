package com.calmelio.ctm.android.client;

import android.app.Activity;
import android.util.Log;

import com.calmelio.ctm.android.client.util.AsyncTaskHelper;
import com.calmelio.ctm.android.client.util.ErrorHelper;
import com.calmelio.ctm.android.client.views.MeetingAccessInfoView;
import com.calmelio.ctm.android.meeting.IAccessInfo;
import com.calmelio.ctm.android.meeting.IMeeting;

public class MeetingAccessInfoViewController extends AbstractViewController<MeetingAccessInfoView> {

	public MeetingAccessInfoViewController(Activity activity) {
		super(activity);
	}
	
	@Override
	public void onResume() {
		// Reloads on every resume so the shown access info stays current.
		updateAccessInfo();
	}
	
	/**
	 * Fills in the PIN and PIN delimiter placeholders and normalizes whitespace. Example: "Dial
	 * 123 <PIN_DELIMITER><PIN>#" with PIN 42 and no delimiter gives "Dial 123 ***42#". Null input
	 * returns null.
	 */
	String formatAccessInfo(final String meetingAccessInfo, final String pinDelimiter)
	{
		String accessInfo = meetingAccessInfo;
		String result = null;
		
		if (accessInfo != null)
		{
			// create a new string toward a new layout
			String newAccessInfo = null;
			
			// replace <PIN> with the meeting pin
			final int pinIndex = accessInfo.indexOf("<PIN>");
			
			// <PIN> is replaced first, so the delimiter is chosen knowing whether a PIN exists.
			if (pinIndex > -1)
			{
				// the pin is embedded and not in a ruined layout
				final IMeeting meeting = meetingController.getMeeting();
				String pin = (meeting != null) ? meeting.getMeetingPIN() : null;
				
				newAccessInfo = accessInfo.replace("<PIN>", (pin != null) ? pin : ""); // replace <PIN> with the actual pin
				
				// replace <PIN_DELIMITER>
				final int pinDelimiterInsex = newAccessInfo.indexOf("<PIN_DELIMITER>");
				if (pinDelimiterInsex > -1)
				{
					// the pin delimiter is embedded and not in a ruined layout
					if (pin != null)
					{
						// "***" is used when the server supplied no delimiter.
						final String newPinDelimiter = (pinDelimiter == null) ? "***" : pinDelimiter;
						newAccessInfo = newAccessInfo.replace("<PIN_DELIMITER>", newPinDelimiter);
					}
					else
					{
						// pin is not available - since we have no pin we shouldn't use the PIN_DELIMITER
						newAccessInfo = newAccessInfo.replace("<PIN_DELIMITER>", "");
					}
				}
			}
			else if (accessInfo.indexOf("<PIN_DELIMITER>") > -1)
			{
				// the pin delimiter is embedded and not in a ruined layout
				newAccessInfo = accessInfo.replace("<PIN_DELIMITER>", "");
			}
			
			// No placeholders were found; whitespace is only normalized if there is a tab after
			// the first character or a run of five spaces.
			if (null == newAccessInfo)
			{
				// the access info has a problematic layout
				// such that we can't easly replace the PIN or the PIN_DELIMITER
				// instead we should present the access info with its original layout
				// but in addition, we should cut white characters which are used for format.
				// If the format is with white characters.
				
				if ((accessInfo.indexOf('\t') > 0) || (accessInfo.indexOf("     ") > -1))
				{
					// the original access info has problematic characters
					// make sure the access info is displayed correctly
					newAccessInfo = accessInfo;
				}
			}
			
			// resolve the new access info
			if (newAccessInfo != null)
			{
				// replace each tab with four spaces
				newAccessInfo = newAccessInfo.replace("\t", "    ");
				// shorten runs of five or more spaces to four
				while (newAccessInfo.indexOf("     ") > -1) {
					newAccessInfo = newAccessInfo.replace("     ", "    ");
				}
				
				result = newAccessInfo;
			}
			else
			{
				// otherwise, return the original access info
				result = accessInfo;
			}
		}
		else
		{
			result = meetingAccessInfo;
		}
		
		return result;
	}
	
	private void updateAccessInfo() {
		
		new AsyncTaskHelper.ManagedTask<Void, Void, IAccessInfo>(this) {

			Throwable error;
			
			@Override
			protected IAccessInfo doTaskInBackground(Void... params) {
				try {
					return meetingController.getMeetingAccessInfo();
				}
				catch(Throwable t) {
					error = t;
				}
				return null;
			}

			@Override
			protected void onResult(IAccessInfo result) {
				
				if(error == null) {
					
					String accessInfo = null;
					String pinDelimiter = null;
					
					if(result != null) {
						// A null desktop or phone part is dropped.
						accessInfo = (result.getDesktopAccessInfo() != null ? result.getDesktopAccessInfo() : "") + (result.getPhoneAccessInfo() != null ? result.getPhoneAccessInfo() : "");
						pinDelimiter = result.getPINDelimiter();
					}
					if(accessInfo != null) {

						accessInfo = formatAccessInfo(accessInfo, pinDelimiter);
						
						view.updateAccessInfo(accessInfo);
					}
					else {
						// no access info
						view.updateAccessInfo(activity.getString(R.string.str_nophoneaccessinfo));
					}
				}
				else {
					Log.e("MeetingAccessInfoViewController", "Error while retrieving call in info", error);
					ErrorHelper.showError(activity, error);
				}

			}

		}.execute();
	}
}
