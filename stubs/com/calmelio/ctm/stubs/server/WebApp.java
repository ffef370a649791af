/*
 * Stand-in for the conferencing web application: the commands of <base>mw and the ticket of
 * <base>AdmissionCenter (shared/ref/protocol.md §3), each answered from the state and the request.
 */
package com.calmelio.ctm.stubs.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.calmelio.ctm.encryption.BlowfishImpl;
import com.calmelio.ctm.stubs.server.State.AirPair;
import com.calmelio.ctm.stubs.server.State.Invitation;
import com.calmelio.ctm.stubs.server.State.Knock;
import com.calmelio.ctm.stubs.server.State.Meeting;
import com.calmelio.ctm.stubs.server.State.Participant;
import com.calmelio.ctm.stubs.server.State.Session;
import com.calmelio.ctm.stubs.server.State.User;
import com.calmelio.ctm.stubs.server.State.Xt;

/**
 * Answers web-application commands and ticket requests with XML strings built from the shared
 * State, which it reads and changes only while holding the State's lock. Failures are thrown as
 * Fail and turned by error into a status with their code, description and extra elements. Command
 * routing takes four stages: session and login commands; airpair and contact search; commands open
 * to any session on the meeting found by meetingid; then, after a moderator check, moderation
 * commands. Meeting login runs outside that lock, because a knock on a locked meeting waits up to
 * knockTimeout for a moderator's decision, and a timeout counts as a refusal.
 */
final class WebApp {
	/** A command that fails with a CODE, a DESCRIPTION and maybe more elements below the root. */
	static final class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;
		final String extra;

		Fail(int code, String description) {
			this(code, description, "");
		}

		Fail(int code, String description, String extra) {
			super(description);
			this.code = code;
			this.extra = extra;
		}
	}

	private final State st;

	WebApp(State st) {
		this.st = st;
	}

	static String ok(String body) {
		return "<xml><STATUS><CODE>0</CODE></STATUS>" + body + "</xml>";
	}

	static String error(Fail f) {
		return "<xml><STATUS><CODE>" + f.code + "</CODE><DESCRIPTION>" + State.esc(f.getMessage()) + "</DESCRIPTION></STATUS>" + f.extra + "</xml>";
	}

	/** A hidden parameter, decrypted with the request's JSESSIONID; null when absent or unreadable. */
	private static String decrypt(String jsessionid, String value) {
		if (value == null) {
			return null;
		}
		try {
			return new BlowfishImpl(jsessionid == null ? "" : jsessionid).decrypt(value);
		} catch (Exception e) {
			return "";
		}
	}

	/** POST <base>mw: prefix is the base path's first segment (it picks the deployment). */
	String mw(Map<String, String> p, String jsessionid, String prefix) {
		String cmd = p.getOrDefault("command", "");
		try {
			if (cmd.equals("authentication.loginmeeting")) {
				return loginMeeting(p, jsessionid);
			}
			synchronized (st) {
				if (st.failCount > 0 && cmd.matches("(meeting|moderation|confroom|directory)\\..*") && !cmd.endsWith("knocker")) {
					st.failCount--;
					throw new Fail(st.failCode, "Failure asked for by the control call");
				}
				return command(cmd, p, st.session(jsessionid), jsessionid, prefix);
			}
		} catch (Fail f) {
			return error(f);
		}
	}

	/** GET <base>AdmissionCenter?command=ticketrequest&confid=&ticket= */
	String ticket(Map<String, String> p, String jsessionid) {
		synchronized (st) {
			try {
				Meeting m = meeting(p.get("confid"));
				// a media server that is down but not known to be (unreachable) still gets tickets
				if (m.redundancy != null && !m.unreachable && !m.redundancy.replaceFirst("/.*", "").equals(st.address)) {
					throw new Fail(5028, "Media server not available, use the redundant server");
				}
				String ticket = URLDecoder.decode(p.getOrDefault("ticket", ""), StandardCharsets.UTF_8);
				Session s = st.session(jsessionid);
				s.cuids.add(ticket.toUpperCase());
				s.meetingId = m.id;
				return ok("<TICKET>" + State.esc(ticket) + "</TICKET><MPCS>" + st.address + "</MPCS><CONFID>" + State.esc(m.id)
						+ "</CONFID><MAXBANDWIDTH>" + State.esc(m.maxbw) + "</MAXBANDWIDTH><MTU>" + st.mtu + "</MTU>");
			} catch (Fail f) {
				return error(f);
			}
		}
	}

	private Meeting meeting(String idOrDial) throws Fail {
		Meeting m = st.meeting(idOrDial);
		if (m == null) {
			throw new Fail(3000, "Meeting not found");
		}
		return m;
	}

	private static Participant participant(Meeting m, String cuid) throws Fail {
		Participant p = m.roster.get(cuid);
		if (p == null) {
			p = State.find(m, cuid);
		}
		if (p == null) {
			throw new Fail(4004, "Participant not found");
		}
		return p;
	}

	private static void personalLayout(Meeting m) throws Fail {
		if (m.layouts.isEmpty()) {
			throw new Fail(5080, "No personal layout in this meeting");
		}
	}

	private void moderator(Session s, Meeting m) throws Fail {
		if (!st.isModerator(s, m)) {
			throw new Fail(3013, "Moderator rights required");
		}
	}

	private static boolean isOwner(Session s, Meeting m) {
		return s.user != null && s.user.login.equals(m.owner);
	}

	private void checkPin(Session s, Meeting m, String jsessionid, String pin, boolean known) throws Fail {
		if (m.pin.isEmpty() || isOwner(s, m)) {
			return;
		}
		if (pin == null && !known) {
			throw new Fail(3005, "PIN required");
		}
		if (pin != null && !m.pin.equals(decrypt(jsessionid, pin))) {
			throw new Fail(3005, "Wrong PIN");
		}
	}

	private String policies(Session s, Meeting m) {
		boolean mod = m != null && st.isModerator(s, m);
		String invite = String.valueOf(m != null && !m.flag("hideinvite"));
		return "<policies" + State.attrs("canmoderate", String.valueOf(mod), "canparticipate", String.valueOf(m != null),
				"caninvite", invite, "caninvitefavorites", invite, "caninviteterminals", invite, "caninviteusers", invite,
				"canterminate", String.valueOf(mod), "canrecord", String.valueOf(m != null && m.flag("recording"))) + "/>";
	}

	private String loginMeeting(Map<String, String> p, String jsessionid) throws Fail {
		Session s;
		Meeting m;
		Knock k;
		synchronized (st) {
			s = st.session(jsessionid);
			if ("true".equals(p.get("virtualroom"))) {
				if (s.user == null) {
					throw new Fail(1060, "Sign in to use a virtual room");
				}
				List<Meeting> rooms = st.roomsOf(s.user);
				if (rooms.isEmpty()) {
					throw new Fail(3000, "No virtual room");
				}
				if (rooms.size() > 1) {
					StringBuilder b = new StringBuilder("<virtualrooms>");
					for (Meeting r : rooms) {
						b.append("<virtualroom").append(State.attrs("name", r.name, "number", r.dial)).append("/>");
					}
					throw new Fail(5050, "Several virtual rooms", b.append("</virtualrooms>").toString());
				}
				m = rooms.get(0);
			} else {
				m = meeting(p.get("meetingid"));
			}
			checkPin(s, m, jsessionid, p.get("pin"), false);
			String knocker = p.get("knockername");
			if (!m.locked || st.isModerator(s, m)) {
				return admitted(s, m);
			}
			if (knocker == null || !m.canKnock) {
				throw new Fail(4010, "Meeting locked", "<canknock>" + m.canKnock + "</canknock>");
			}
			k = st.knock(m, knocker, false);
		}
		boolean in;
		try {
			in = k.decision.get(st.knockTimeout, TimeUnit.SECONDS);
		} catch (Exception timeout) {
			synchronized (st) {
				st.decide(k.id, false);
			}
			in = k.decision.getNow(false);
		}
		synchronized (st) {
			if (!in) {
				throw new Fail(4011, "The moderator refused the knock");
			}
			return admitted(s, m);
		}
	}

	private String admitted(Session s, Meeting m) {
		s.meetingId = m.id;
		StringBuilder b = new StringBuilder("<meeting").append(State.attrs("id", m.id, "name", m.name, "dialnumber", m.dial));
		for (Map.Entry<String, String> a : m.attrs.entrySet()) {
			b.append(State.attrs(a.getKey(), a.getValue()));
		}
		b.append(State.attrs("locked", String.valueOf(m.locked), "waitingroom", String.valueOf(m.waiting),
				"hasmoderatorpin", String.valueOf(!m.modpin.isEmpty()), "recordingid", m.recordingId, "streamingid", m.streamingId));
		b.append("><mcus>");
		for (Map<String, String> mcu : st.mcus) {
			b.append("<mcu").append(State.attrs("address", st.address, "name", mcu.get("name"), "type", mcu.get("type"), "version", mcu.get("version"))).append("/>");
		}
		b.append("</mcus></meeting>").append(policies(s, m));
		if (m.redundancy != null) {
			b.append("<redundancy").append(State.attrs("address", m.redundancy, "maxattempts", String.valueOf(m.maxAttempts))).append("/>");
		}
		return ok(b.toString());
	}

	private String command(String cmd, Map<String, String> p, Session s, String jsessionid, String prefix) throws Fail {
		switch (cmd) {
		case "general.version":
			String[] dep = st.deployments.getOrDefault(prefix, new String[] { st.deployment, st.version });
			return ok("<PRODUCT_VERSION>" + State.esc(dep[1]) + "</PRODUCT_VERSION><deployment" + State.attrs("name", dep[0]) + "/>");
		case "authentication.loginuser":
			String login = URLDecoder.decode(p.getOrDefault("username", ""), StandardCharsets.UTF_8);
			User u = st.users.get(login);
			if (u == null || !u.password.equals(decrypt(jsessionid, p.get("password")))) {
				throw new Fail(1080, "Wrong user name or password");
			}
			s.user = u;
			return ok("<user" + State.attrs("displayname", u.name, "loginname", u.login, "mobile", "true", "pro", "true",
					"virtualroom", String.valueOf(!st.roomsOf(u).isEmpty())) + "/>" + policies(s, st.meetings.get(s.meetingId)));
		case "authentication.logoutuser":
			s.user = null;
			return ok("");
		case "authentication.loginparticipant": {
			Meeting m = meeting(p.get("meetingid"));
			checkPin(s, m, jsessionid, p.get("pin"), m.id.equals(s.meetingId));
			s.meetingId = m.id;
			s.cuids.add(p.getOrDefault("cuid", "").toUpperCase());
			return ok(policies(s, m));
		}
		case "authentication.loginmoderator": {
			Meeting m = meeting(p.get("meetingid"));
			if (m.modpin.isEmpty() || !m.modpin.equals(decrypt(jsessionid, p.get("pin")))) {
				throw new Fail(3013, "Wrong moderator PIN");
			}
			s.moderatorOf.add(m.id);
			s.cuids.add(p.getOrDefault("cuid", "").toUpperCase());
			Participant me = State.find(m, p.get("cuid"));
			if (me != null && !me.moderator) {
				me.moderator = true;
				st.flag(me, "IsModerating", true);
			}
			return ok("");
		}
		case "authentication.logoutmeeting": {
			Meeting m = meeting(p.get("meetingid"));
			s.meetingId = null;
			for (Participant me : m.roster.values().toArray(new Participant[0])) {
				if (s.owns(me)) {
					st.leave(me);
					st.timer.schedule(me.channel::close, 3, TimeUnit.SECONDS);
				}
			}
			return ok("");
		}
		default:
			break;
		}
		if (cmd.startsWith("airpair.")) {
			return airPair(cmd, p);
		}
		if (cmd.equals("directory.searchcontacts")) {
			String filter = p.getOrDefault("filter", "").toLowerCase();
			int max = Integer.parseInt(p.getOrDefault("maxresults", "25"));
			StringBuilder b = new StringBuilder("<contacts>");
			int found = 0;
			for (Map<String, String> c : st.contacts) {
				if ((c.getOrDefault("name", "") + "\n" + c.getOrDefault("address", "")).toLowerCase().contains(filter) && ++found <= max) {
					b.append("<contact").append(State.attrs("name", c.get("name"), "address", c.get("address"), "protocol", c.get("protocol"),
							"type", c.get("type"), "invitetype", c.get("invitetype"), "enabled", c.getOrDefault("enabled", "true"))).append("/>");
				}
			}
			b.append("</contacts>");
			return ok(found > max ? b + "<exceededmaxresults" + State.attrs("max", String.valueOf(max)) + "/>" : b.toString());
		}
		Meeting m = meeting(p.get("meetingid"));
		switch (cmd) {
		case "meeting.getaccessinfo":
			if (!m.accessInfo) {
				return ok("");
			}
			StringBuilder b = new StringBuilder("<meeting_access>");
			for (Map.Entry<String, String> a : st.access.entrySet()) {
				String text = a.getValue().replace("{dial}", m.dial).replace("{address}", st.address).replace("{name}", m.name);
				b.append('<').append(a.getKey()).append('>').append(State.esc(text)).append("</").append(a.getKey()).append('>');
			}
			return ok(b.append("</meeting_access>").toString());
		case "meeting.getparticipantinfo":
			return ok(statistics(m, participant(m, p.get("participant"))));
		case "meeting.getparticipantlayout": {
			Participant x = participant(m, p.get("participant"));
			personalLayout(m);
			return ok(st.layout(m.layouts.get(0), x, "L-" + x.cuid));
		}
		case "confroom.changelayout":
		case "moderation.changeparticipantlayout": {
			Participant x = participant(m, p.containsKey("cuid") ? p.get("cuid") : p.get("participant"));
			if (cmd.startsWith("moderation.")) {
				moderator(s, m);
			}
			personalLayout(m);
			String g = p.get("geometry");
			if (g != null && !g.equals("0") && !(" " + m.layouts.get(0).getOrDefault("geometries", "") + " ").contains(" " + g + " ")) {
				throw new Fail(5082, "Geometry " + g + " not offered");
			}
			st.setGeometry(x, p.get("layout"), g);
			return ok("");
		}
		case "confroom.draganddrop":
		case "moderation.draganddrop": {
			Participant x = null;
			if (cmd.startsWith("confroom.")) {
				x = participant(m, p.get("cuid"));
			} else {
				moderator(s, m);
				String layoutId = p.getOrDefault("layoutid", "");
				x = layoutId.startsWith("L-") ? State.find(m, layoutId.substring(2)) : null;
				if (x == null) {
					throw new Fail(5081, "Unknown layout " + layoutId);
				}
			}
			x.lastMove = p.get("source") + " -> " + p.get("destination");
			return ok("");
		}
		case "confroom.zoomtoparticipant": {
			Participant x = participant(m, p.get("cuid"));
			personalLayout(m);
			x.lastMove = "zoom " + p.get("destination");
			st.setGeometry(x, null, "10");
			return ok("");
		}
		case "confroom.enablenoselfsee": {
			Participant x = participant(m, p.get("cuid"));
			x.noSelfSee = String.valueOf("true".equals(p.get("enable")));
			if (x.channel != null && !m.layouts.isEmpty()) {
				x.channel.msg(State.ev("NoSelfSeeModeChanged", "id", m.layouts.get(0).get("id"), "state", x.noSelfSee));
			}
			return ok("");
		}
		case "confroom.invitationstatus":
		case "confroom.disconnect": {
			Invitation inv = st.invitations.get(p.getOrDefault("inviteeid", ""));
			if (inv == null) {
				throw new Fail(4004, "Invitee not found");
			}
			if (cmd.equals("confroom.disconnect")) {
				if (inv.state.equals("Calling")) {
					inv.state = "Deleted";
				} else if (inv.participant != null) {
					st.leave(inv.participant);
				}
				return ok("");
			}
			return ok("<callstatus" + State.attrs("protocol", inv.protocol, "state", inv.state, "reason", inv.reason, "details", inv.address) + "/>");
		}
		default:
			break;
		}
		moderator(s, m);
		switch (cmd) {
		case "moderation.mute":
		case "moderation.unmute": {
			Participant x = participant(m, p.get("participant"));
			x.audioMuted = cmd.equals("moderation.mute");
			st.flag(x, "IsAudioMutedAtServer", x.audioMuted);
			return ok("");
		}
		case "moderation.blockvideo":
		case "moderation.unblockvideo": {
			Participant x = participant(m, p.get("participant"));
			x.videoMuted = cmd.equals("moderation.blockvideo");
			st.flag(x, "IsVideoMutedAtServer", x.videoMuted);
			return ok("");
		}
		case "moderation.kill":
			st.kill(participant(m, p.get("participant")), null);
			return ok("");
		case "moderation.terminate":
			st.terminate(m);
			return ok("");
		case "moderation.lockconference":
		case "moderation.unlockconference":
			m.locked = cmd.equals("moderation.lockconference");
			st.toAll(m, m.locked ? "LOCK" : "UNLOCK");
			return ok("");
		case "moderation.setwaitingroomstate":
			if ("true".equals(p.get("waiting"))) {
				m.waiting = true;
			} else {
				st.openWaitingRoom(m);
				for (Participant x : m.roster.values()) {
					if (s.owns(x)) {
						x.channel.msg(State.ev("LeaveWaitingRoom"));
					}
				}
			}
			return ok("");
		case "moderation.startrecording":
			if (!m.flag("recording")) {
				throw new Fail(4020, "Recording is not allowed in this meeting");
			}
			if (!m.ownerpin.isEmpty() && !isOwner(s, m) && !m.ownerpin.equals(decrypt(jsessionid, p.get("ownerpin")))) {
				throw new Fail(4021, "Wrong owner PIN");
			}
			if (m.recordingId == null) {
				m.recordingId = st.next("R-");
				st.msg(m, State.ev("RecordingStarted", "id", m.recordingId));
			}
			return ok("<recording" + State.attrs("id", m.recordingId) + "/>");
		case "moderation.stoprecording":
			if (m.recordingId == null || !m.recordingId.equals(p.get("recordingid"))) {
				throw new Fail(4022, "No such recording");
			}
			st.msg(m, State.ev("RecordingFinished", "id", m.recordingId));
			m.recordingId = null;
			return ok("");
		case "confroom.enablestreaming":
			if (!m.flag("streaming")) {
				throw new Fail(4023, "Streaming is not allowed in this meeting");
			}
			boolean on = "true".equals(p.get("enable"));
			if (on != (m.streamingId != null)) {
				m.streamingId = on ? st.next("ST-") : null;
				st.msg(m, State.ev(on ? "StreamingEnabled" : "StreamingDisabled"));
			}
			return ok("");
		case "confroom.invite":
			if (m.flag("hideinvite")) {
				throw new Fail(4024, "Inviting is not allowed in this meeting");
			}
			String address = p.getOrDefault("address", "").trim();
			if (address.isEmpty()) {
				throw new Fail(4025, "No address");
			}
			return ok("<invitee" + State.attrs("id", st.invite(m, address).id) + "/>");
		case "moderation.admitknocker":
		case "moderation.refuseknocker":
			st.decide(p.get("knockerids"), cmd.equals("moderation.admitknocker"));
			return ok("");
		default:
			throw new Fail(1, "Unknown command " + cmd);
		}
	}

	/** Channel statistics of one participant, made from how long it has been in and how it is muted. */
	private static String statistics(Meeting m, Participant x) {
		long secs = Math.max(1, (System.currentTimeMillis() - x.joined) / 1000);
		int maxbw;
		try {
			maxbw = Integer.parseInt(m.maxbw);
		} catch (NumberFormatException audioOnly) {
			maxbw = 64;
		}
		int video = Math.max(0, Math.min(maxbw - 64, 1920));
		String size = video >= 1024 ? "1280x720" : "640x360";
		StringBuilder b = new StringBuilder("<participant><audio>");
		b.append(channel("in", "G.722.1", x.audioMuted ? 0 : 64, 64, x.audioMuted ? 0 : 50 * secs, 0, null));
		b.append(channel("out", "G.722.1", 64, 64, 50 * secs, 0, null)).append("</audio>");
		if (x.video && video > 0) {
			b.append("<video>").append(channel("in", "H.264", x.videoMuted ? 0 : video, video, x.videoMuted ? 0 : 90 * secs, x.videoMuted ? 0 : 30, size));
			b.append(channel("out", "H.264", video, video, 90 * secs, 30, size)).append("</video>");
		}
		if (m.sliderId != null) {
			b.append("<content>").append(channel("out", "H.264", 256, 512, 10 * secs, 5, "1280x720")).append("</content>");
		}
		return b.append("</participant>").toString();
	}

	private static String channel(String direction, String codec, int bandwidth, int max, long packets, int framerate, String size) {
		return "<" + direction + "><channelstatus" + State.attrs("codec", codec, "bandwidth", String.valueOf(bandwidth),
				"maxbandwidth", String.valueOf(max), "packets", String.valueOf(packets), "lostpackets", String.valueOf(packets / 1000),
				"framerate", String.valueOf(framerate), "videosize", size) + "/></" + direction + ">";
	}

	private String airPair(String cmd, Map<String, String> p) throws Fail {
		if (cmd.equals("airpair.getid")) {
			AirPair ap = new AirPair();
			ap.id = st.next("AP-");
			ap.meetingId = meeting(p.get("meetingid")).id;
			ap.cuid = p.get("cuid");
			st.airPairs.put(ap.id, ap);
			return ok("<airpairinfo" + State.attrs("airpairid", ap.id, "proxyip", "127.0.0.1", "proxyport", st.address.replaceFirst(".*:", "")) + "/>");
		}
		if (cmd.equals("airpair.controlcompanionendpoint")) {
			Participant x = participant(meeting(p.get("meetingid")), p.get("participant"));
			if (x.xt == null || !"disconnect".equals(p.get("type"))) {
				throw new Fail(2, "Not a companion endpoint");
			}
			st.leave(x);
			return ok("");
		}
		AirPair ap = st.airPairs.get(p.getOrDefault("airpairid", ""));
		if (ap == null) {
			throw new Fail(1, "NoAirpairIDMap");
		}
		String xtip = p.get("xtip");
		switch (cmd) {
		case "airpair.getxtlist":
			StringBuilder b = new StringBuilder("<xtlist>");
			if (xtip != null) {
				Xt xt = st.xtAt(xtip);
				if (xt == null || !ap.reached.contains(xt) || !st.pair(ap, xt, null)) {
					throw new Fail(2, "XT " + xtip + " not reached");
				}
				b.append(State.xtInfo(xt));
			} else {
				for (Xt xt : st.xts) {
					if ((xt.inRoom || ap.reached.contains(xt)) && !xt.unplugged) {
						b.append(State.xtInfo(xt));
					}
				}
			}
			return ok(b.append("</xtlist>").toString());
		case "airpair.setchosenxt":
		case "airpair.getcompletionstatus":
			if (!st.pair(ap, st.xtAt(xtip), cmd.endsWith("status") ? p.get("pin") : null)) {
				throw new Fail(2, "XT " + xtip + " not available");
			}
			return ok("");
		case "airpair.stop":
			st.airPairs.remove(ap.id);
			return ok("");
		default:
			throw new Fail(1, "Unknown command " + cmd);
		}
	}
}
