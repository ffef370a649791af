/*
 * Holds permission flags parsed from SAX element attributes, with false passed as the default for
 * each one read. The video permission is the exception: it starts true and is never read from
 * attributes. Two package-private setters let the package later override the video and moderation
 * rights.
 */
package com.calmelio.ctm.android.meeting;

import org.xml.sax.Attributes;

public class Policies implements IPolicies {
	private boolean canDoVideo = true;
	private boolean canModerate;
	private boolean canParticipate;
	private boolean canInvite;
	private boolean canInviteFavorites;
	private boolean canInviteTerminals;
	private boolean canInviteUsers;
	private boolean canTerminate;
	private boolean canRecord;

	public Policies(Attributes attributes) {
		canModerate = Helper.getBooleanValue(attributes, "canmoderate", false);
		canParticipate = Helper.getBooleanValue(attributes, "canparticipate", false);
		canInvite = Helper.getBooleanValue(attributes, "caninvite", false);
		// The three specific invite flags are read only when general inviting is allowed and are
		// forced false otherwise; for example, caninvite=false with caninviteusers=true still
		// gives false from canInviteUsers().
		if (canInvite) {
			canInviteFavorites = Helper.getBooleanValue(attributes, "caninvitefavorites", false);
			canInviteTerminals = Helper.getBooleanValue(attributes, "caninviteterminals", false);
			canInviteUsers = Helper.getBooleanValue(attributes, "caninviteusers", false);
		}
		else
			canInviteFavorites = canInviteTerminals = canInviteUsers = false;
		canTerminate = Helper.getBooleanValue(attributes, "canterminate", false);
		canRecord = Helper.getBooleanValue(attributes, "canrecord", false);
	}

	@Override
	public boolean canDoVideo() {
		return canDoVideo;
	}

	@Override
	public boolean canInvite() {
		return canInvite;
	}

	@Override
	public boolean canInviteFavorites() {
		return canInviteFavorites;
	}

	@Override
	public boolean canInviteTerminals() {
		return canInviteTerminals;
	}

	@Override
	public boolean canInviteUsers() {
		return canInviteUsers;
	}

	@Override
	public boolean canModerate() {
		return canModerate;
	}

	@Override
	public boolean canParticipate() {
		return canParticipate;
	}

	@Override
	public boolean canRecord() {
		return canRecord;
	}

	@Override
	public boolean canTerminate() {
		return canTerminate;
	}

	void setCanDoVideo(boolean canDoVideo) {
		this.canDoVideo = canDoVideo;
	}

	/**
	 * Replaces the value parsed from the canmoderate attribute.
	 */
	void setCanModerate(boolean canModerate) {
		this.canModerate = canModerate;
	}
}
