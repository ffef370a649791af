/*
 * Numeric error codes for meeting failures, held as constants in a class that cannot be
 * instantiated.
 */
package com.calmelio.ctm.android.meeting;

public final class Errors
{
	private Errors()
	{
	}
	
    public final static int DRAG_AND_DROP_NOT_AVAILABLE = 5081;
    public final static int PERSONAL_LAYOUT_NOT_AVAILABLE = 5080;
    public final static int MEETING_NOT_FOUND = 3000;
    public final static int MEETING_LOCKED = 4010;
    public final static int MEETING_LOCKED_REFUSED = 4011;
    public final static int MEETING_PIN_REQUIRED = 3005;
}
