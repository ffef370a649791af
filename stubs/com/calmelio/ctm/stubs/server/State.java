/*
 * Stand-in for the conferencing server's data and the media server's rosters: users, meetings and
 * the people in them, knocks, invitations, XT endpoints and AirPair sessions, loaded from the seed
 * file (stubs/seed.xml). Every change to a meeting goes out on the channels of its engines.
 * Callers hold the lock of this object while they read or change it.
 */
package com.calmelio.ctm.stubs.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class State {
	/** Meeting attributes of the seed that the loginmeeting reply carries as they are. */
	private static final Set<String> MEETING_ATTRS = new HashSet<String>(Arrays.asList(("audio video content streaming recording"
			+ " control chat raisehand authentication userinvitations integratewindowsauth moderatetopresent pushtotalk"
			+ " micmutedonjoin blockcameraonjoin debug layouts draganddrop lecturemode slider moderatetolayout fecc hidedtmf"
			+ " hideinvite recordingprivatebydefault hiderecording hidestreaming signintomoderate maxbw orgid type custompanelurl").split(" ")));

	static final class User {
		String login, password, name;
	}

	static final class Meeting {
		String id, dial, name, pin, modpin, ownerpin, owner, redundancy, maxbw;
		int maxAttempts, slides, slideCount;
		boolean virtualRoom, locked, canKnock, waiting, accessInfo, unreachable;
		String recordingId, streamingId, sliderId;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		final List<Map<String, String>> layouts = new ArrayList<Map<String, String>>();
		final Map<String, Participant> roster = new LinkedHashMap<String, Participant>();

		boolean flag(String name) {
			return "true".equals(attrs.get(name));
		}
	}

	static final class Participant {
		final String cuid, name;
		final long joined = System.currentTimeMillis();
		Meeting meeting;
		Channel channel;
		Xt xt;
		Invitation invitation;
		boolean moderator, audioMuted, videoMuted, video = true, waiting;
		String geometry, noSelfSee, lastMove;

		Participant(String cuid, String name) {
			this.cuid = cuid;
			this.name = name;
		}
	}

	static final class Session {
		User user;
		String meetingId;
		final Set<String> moderatorOf = new HashSet<String>();
		/** Upper-cased CUIDs this session named (tickets, loginparticipant, loginmoderator). */
		final Set<String> cuids = new HashSet<String>();

		boolean owns(Participant p) {
			return p.channel != null && cuids.contains(p.cuid.toUpperCase());
		}
	}

	static final class Knock {
		String id, name;
		Meeting meeting;
		boolean person;
		final CompletableFuture<Boolean> decision = new CompletableFuture<Boolean>();
	}

	static final class Invitation {
		String id, address, name, protocol, state = "Calling", reason = "";
		Participant participant;
		Meeting meeting;
	}

	static final class Xt {
		String id, ip, mac, name, pin, meetingId;
		boolean inRoom, busy, available, unplugged;
	}

	static final class AirPair {
		String id, meetingId, cuid;
		final Set<Xt> reached = new LinkedHashSet<Xt>();
	}

	final Path dir;
	String address = "127.0.0.1:0";
	String version, deployment, mtu, tlsKey, tlsPassword;
	int knockTimeout, inviteDelay, failCode, failCount;
	final Map<String, String[]> deployments = new HashMap<String, String[]>();
	final Map<String, String> files = new HashMap<String, String>();
	final Map<String, String> access = new LinkedHashMap<String, String>();
	final List<Map<String, String>> mcus = new ArrayList<Map<String, String>>();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Meeting> meetings = new LinkedHashMap<String, Meeting>();
	final List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
	final List<Xt> xts = new ArrayList<Xt>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	final Map<String, Knock> knocks = new LinkedHashMap<String, Knock>();
	final Map<String, Invitation> invitations = new HashMap<String, Invitation>();
	final Map<String, AirPair> airPairs = new HashMap<String, AirPair>();
	final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "standin-timer");
		t.setDaemon(true);
		return t;
	});
	private int seq;

	State(Path seed) throws Exception {
		dir = seed.toAbsolutePath().getParent();
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(seed.toFile()).getDocumentElement();
		for (Element e : children(root)) {
			Map<String, String> a = attrs(e);
			switch (e.getTagName()) {
			case "server":
				version = a.getOrDefault("version", "8.3.200.0");
				deployment = a.getOrDefault("deployment", "");
				mtu = a.getOrDefault("mtu", "1400");
				tlsKey = a.get("tlskey");
				tlsPassword = a.get("tlspassword");
				knockTimeout = Integer.parseInt(a.getOrDefault("knocktimeout", "90"));
				inviteDelay = Integer.parseInt(a.getOrDefault("invitedelay", "2"));
				for (Element c : children(e)) {
					Map<String, String> ca = attrs(c);
					if (c.getTagName().equals("deployment")) {
						deployments.put(ca.get("prefix"), new String[] { ca.get("name"), ca.getOrDefault("version", version) });
					} else if (c.getTagName().equals("file")) {
						files.put(ca.get("name"), ca.get("path"));
					} else if (c.getTagName().equals("access")) {
						access.putAll(ca);
					} else if (c.getTagName().equals("mcu")) {
						mcus.add(ca);
					}
				}
				break;
			case "user":
				User u = new User();
				u.login = a.get("login");
				u.password = a.get("password");
				u.name = a.get("name");
				users.put(u.login, u);
				break;
			case "meeting":
				Meeting m = new Meeting();
				m.id = a.get("id");
				m.dial = a.get("dial");
				m.name = a.get("name");
				m.pin = a.getOrDefault("pin", "");
				m.modpin = a.getOrDefault("modpin", "");
				m.ownerpin = a.getOrDefault("ownerpin", "");
				m.owner = a.get("owner");
				m.redundancy = a.get("redundancy");
				m.maxAttempts = Integer.parseInt(a.getOrDefault("maxattempts", "1"));
				m.maxbw = a.getOrDefault("maxbw", "1024");
				m.slides = Integer.parseInt(a.getOrDefault("slides", "0"));
				m.virtualRoom = "true".equals(a.get("virtualroom"));
				m.locked = "true".equals(a.get("locked"));
				m.canKnock = "true".equals(a.get("canknock"));
				m.waiting = "true".equals(a.get("waitingroom"));
				m.accessInfo = !"false".equals(a.get("accessinfo"));
				for (Map.Entry<String, String> x : a.entrySet()) {
					if (MEETING_ATTRS.contains(x.getKey())) {
						m.attrs.put(x.getKey(), x.getValue());
					}
				}
				meetings.put(m.id, m);
				for (Element c : children(e)) {
					Map<String, String> ca = attrs(c);
					if (c.getTagName().equals("layout")) {
						m.layouts.add(ca);
					} else if (c.getTagName().equals("person")) {
						Participant p = new Participant(ca.get("cuid"), ca.get("name"));
						p.moderator = "true".equals(ca.get("moderator"));
						p.audioMuted = "true".equals(ca.get("muted"));
						p.videoMuted = "true".equals(ca.get("blocked"));
						p.video = !"false".equals(ca.get("video"));
						join(m, p);
					}
				}
				break;
			case "contact":
				contacts.add(a);
				break;
			case "xt":
				Xt xt = new Xt();
				xt.id = a.get("id");
				xt.ip = a.get("ip");
				xt.mac = a.get("mac");
				xt.name = a.get("name");
				xt.pin = a.getOrDefault("pin", "");
				xt.inRoom = "true".equals(a.get("inroom"));
				xt.busy = "true".equals(a.get("busy"));
				xt.available = !"false".equals(a.get("available"));
				xts.add(xt);
				break;
			default:
				throw new IllegalArgumentException("Unknown seed element " + e.getTagName());
			}
		}
	}

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Map<String, String> attrs(Element e) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		NamedNodeMap a = e.getAttributes();
		for (int i = 0; i < a.getLength(); i++) {
			map.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
		}
		return map;
	}

	String next(String prefix) {
		return prefix + (++seq);
	}

	// ---- XML helpers, shared with WebApp ----

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Attributes k1="v1" k2="v2"; pairs with a null value are left out. */
	static String attrs(String... kv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				b.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1])).append('"');
			}
		}
		return b.toString();
	}

	/** A server message: <xml event="name" .../>. */
	static String ev(String name, String... kv) {
		return "<xml event=\"" + name + "\"" + attrs(kv) + "/>";
	}

	// ---- look-ups ----

	Session session(String jsessionid) {
		return sessions.computeIfAbsent(jsessionid == null ? "" : jsessionid, k -> new Session());
	}

	Meeting meeting(String idOrDial) {
		if (idOrDial == null) {
			return null;
		}
		for (Meeting m : meetings.values()) {
			if (idOrDial.equals(m.id) || idOrDial.equals(m.dial)) {
				return m;
			}
		}
		return null;
	}

	static Participant find(Meeting m, String cuidOrName) {
		if (cuidOrName != null) {
			for (Participant p : m.roster.values()) {
				if (p.cuid.equalsIgnoreCase(cuidOrName) || cuidOrName.equals(p.name)) {
					return p;
				}
			}
		}
		return null;
	}

	boolean isModerator(Session s, Meeting m) {
		return s != null && (s.moderatorOf.contains(m.id) || (s.user != null && s.user.login.equals(m.owner)));
	}

	List<Meeting> roomsOf(User u) {
		List<Meeting> rooms = new ArrayList<Meeting>();
		for (Meeting m : meetings.values()) {
			if (m.virtualRoom && u.login.equals(m.owner)) {
				rooms.add(m);
			}
		}
		return rooms;
	}

	/** The XT with that address: same ip (with port), or the XT whose ip is that host. */
	Xt xtAt(String address) {
		if (address == null) {
			return null;
		}
		String host = address.replaceFirst(":\\d+$", "");
		Xt byHost = null;
		for (Xt xt : xts) {
			if (xt.ip.equals(address)) {
				return xt;
			}
			if (xt.ip.equals(host)) {
				byHost = xt;
			}
		}
		return byHost;
	}

	// ---- roster and events ----

	void toAll(Meeting m, String... fields) {
		for (Participant p : m.roster.values()) {
			if (p.channel != null) {
				p.channel.send(fields);
			}
		}
	}

	void msg(Meeting m, String xml) {
		toAll(m, "MSG", Channel.enc(xml));
	}

	void flag(Participant p, String name, boolean value) {
		toAll(p.meeting, "FLAG", p.cuid, name, String.valueOf(value));
	}

	private static void announce(Channel ch, Participant p) {
		ch.send("ENTER", p.cuid, "Name=" + Channel.enc(p.name) + "&Fake=False&Local=False");
		ch.send("FLAG", p.cuid, "HasAudioSrc", "true");
		ch.send("FLAG", p.cuid, "HasVideoSrc", String.valueOf(p.video));
		ch.send("FLAG", p.cuid, "IsSendingAudio", "true");
		ch.send("FLAG", p.cuid, "IsSendingVideo", String.valueOf(p.video));
		if (p.meeting.flag("content")) {
			ch.send("FLAG", p.cuid, "IsReceivingContent", "true");
		}
		if (p.audioMuted) {
			ch.send("FLAG", p.cuid, "IsAudioMutedAtServer", "true");
		}
		if (p.videoMuted) {
			ch.send("FLAG", p.cuid, "IsVideoMutedAtServer", "true");
		}
		if (p.moderator) {
			ch.send("FLAG", p.cuid, "IsModerating", "true");
		}
	}

	/** Adds p to the meeting and announces it to the meeting's other engines. */
	void join(Meeting m, Participant p) {
		p.meeting = m;
		if (!m.layouts.isEmpty()) {
			p.geometry = m.layouts.get(0).get("currentgeometry");
			p.noSelfSee = m.layouts.get(0).getOrDefault("noselfsee", "none");
		}
		for (Participant q : m.roster.values()) {
			if (q.channel != null) {
				announce(q.channel, p);
			}
		}
		m.roster.put(p.cuid, p);
		if (p.moderator && p.channel == null) {
			openWaitingRoom(m);
		}
	}

	void leave(Participant p) {
		Meeting m = p.meeting;
		if (m.roster.get(p.cuid) != p) {
			return;
		}
		m.roster.remove(p.cuid);
		toAll(m, "LEAVE", p.cuid);
		if (p.xt != null) {
			p.xt.meetingId = null;
		}
		if (p.invitation != null) {
			p.invitation.state = "Disconnected";
		}
	}

	/** Ends p's call: END (with that CallError code, if any) on its channel if it is an engine, LEAVE to the others. */
	void kill(Participant p, String code) {
		if (p.channel != null) {
			p.channel.send(code == null ? new String[] { "END" } : new String[] { "END", code, Channel.enc("Call ended with CallError " + code) });
			p.channel.close();
		}
		leave(p);
	}

	void terminate(Meeting m) {
		for (Participant p : new ArrayList<Participant>(m.roster.values())) {
			if (p.channel != null) {
				p.channel.send("END");
				p.channel.close();
			}
			if (p.xt != null) {
				p.xt.meetingId = null;
			}
			if (p.invitation != null) {
				p.invitation.state = "Disconnected";
			}
		}
		m.roster.clear();
		for (Knock k : new ArrayList<Knock>(knocks.values())) {
			if (k.meeting == m) {
				decide(k.id, false);
			}
		}
		m.recordingId = m.streamingId = m.sliderId = null;
	}

	/** A new engine's channel: the roster and the meeting's state to it, the engine to the others. */
	Participant attach(String conf, String cuid, String name, Channel ch) {
		Meeting m = meetings.get(conf);
		if (m == null || cuid == null) {
			return null;
		}
		Participant old = find(m, cuid);
		if (old != null && old.cuid.equalsIgnoreCase(cuid)) {
			kill(old, null);
		}
		for (Participant q : m.roster.values()) {
			announce(ch, q);
		}
		Participant p = new Participant(cuid, name == null ? cuid : name);
		p.channel = ch;
		for (Session s : sessions.values()) {
			p.moderator |= s.owns(p) && isModerator(s, m);
		}
		join(m, p);
		if (!mcus.isEmpty()) {
			ch.msg(ev("MCUInfo", "address", address, "name", mcus.get(0).get("name"), "type", mcus.get(0).get("type"),
					"version", mcus.get(0).get("version")));
		}
		if (!m.layouts.isEmpty()) {
			ch.msg(newLayouts(m, p));
			ch.msg(ev("CurrentLayoutChanged", "id", m.layouts.get(0).get("id")));
			ch.msg(ev(m.flag("draganddrop") ? "DragAndDropAvailable" : "DragAndDropNotAvailable"));
		}
		if (m.sliderId != null) {
			ch.msg(ev("SliderSessionStarted", "id", m.sliderId));
			ch.msg(ev("SliderSessionUpdated", "id", m.sliderId, "count", String.valueOf(m.slideCount)));
		}
		for (Knock k : knocks.values()) {
			if (k.meeting == m) {
				ch.msg(ev("KnockAtDoorStarted", "id", k.id, "name", k.name));
			}
		}
		if (m.waiting) {
			if (p.moderator) {
				openWaitingRoom(m);
			} else {
				p.waiting = true;
				ch.msg(ev("EnterWaitingRoom"));
			}
		}
		return p;
	}

	/** The engine behind p closed its channel. */
	synchronized void channelLost(Participant p) {
		leave(p);
	}

	void openWaitingRoom(Meeting m) {
		m.waiting = false;
		for (Participant p : m.roster.values()) {
			if (p.waiting) {
				p.waiting = false;
				p.channel.msg(ev("LeaveWaitingRoom"));
			}
		}
	}

	/** The layout state of p: the geometries of the seed, p's own geometry and self-see mode. */
	String layout(Map<String, String> l, Participant p, String id) {
		StringBuilder b = new StringBuilder("<layout").append(attrs("id", id, "name", l.get("name"),
				"dynamic", p.geometry == null ? "true" : "false", "noselfsee", p.noSelfSee, "title", l.getOrDefault("title", "none"),
				"currentgeometry", p.geometry)).append('>');
		for (String g : l.getOrDefault("geometries", "").split(" ")) {
			if (!g.isEmpty()) {
				b.append("<geometry").append(attrs("type", g)).append("/>");
			}
		}
		return b.append("</layout>").toString();
	}

	private String newLayouts(Meeting m, Participant p) {
		StringBuilder b = new StringBuilder("<xml event=\"NewLayouts\">");
		for (Map<String, String> l : m.layouts) {
			b.append(layout(l, p, l.get("id")));
		}
		return b.append("</xml>").toString();
	}

	/** Sets p's geometry (null or "0" = dynamic) and tells p's engine. */
	void setGeometry(Participant p, String layoutId, String geometry) {
		p.geometry = (geometry == null || geometry.isEmpty() || geometry.equals("0")) ? null : geometry;
		if (p.channel != null) {
			String id = layoutId != null ? layoutId : p.meeting.layouts.get(0).get("id");
			p.channel.msg(ev("CurrentGeometryChanged", "id", id, "geometry", p.geometry == null ? "0" : p.geometry));
			if (p.geometry == null) {
				p.channel.msg(ev("DynamicModeChanged", "id", id, "dynamic", "true"));
			}
		}
	}

	// ---- knocking ----

	Knock knock(Meeting m, String name, boolean person) {
		Knock k = new Knock();
		k.id = next("K-");
		k.name = name;
		k.meeting = m;
		k.person = person;
		knocks.put(k.id, k);
		msg(m, ev("KnockAtDoorStarted", "id", k.id, "name", name));
		return k;
	}

	/** Admits or refuses the knocks with these comma-separated ids; returns what it did. */
	String decide(String ids, boolean admit) {
		StringBuilder done = new StringBuilder();
		for (String id : (ids == null ? "" : ids).split(",")) {
			Knock k = knocks.remove(id.trim());
			if (k == null) {
				continue;
			}
			k.decision.complete(admit);
			msg(k.meeting, ev("KnockAtDoorStopped", "id", k.id));
			if (admit && k.person) {
				join(k.meeting, new Participant(next("P-"), k.name));
			}
			done.append(admit ? "admitted " : "refused ").append(k.id).append(' ').append(k.name).append('\n');
		}
		return done.length() == 0 ? "no such knock\n" : done.toString();
	}

	// ---- invitations ----

	Invitation invite(Meeting m, String address) {
		Invitation inv = new Invitation();
		inv.id = next("INV-");
		inv.address = address;
		inv.name = address;
		inv.protocol = "SIP";
		inv.meeting = m;
		boolean reachable = true, rings = false;
		for (Map<String, String> c : contacts) {
			if (address.equals(c.get("address"))) {
				inv.name = c.getOrDefault("name", address);
				inv.protocol = c.getOrDefault("protocol", "SIP");
				reachable = !"false".equals(c.get("reachable"));
				rings = "false".equals(c.get("answers"));
			}
		}
		invitations.put(inv.id, inv);
		if (rings) {
			return inv; // nobody answers: it rings until it is cancelled
		}
		final boolean answers = reachable;
		timer.schedule(() -> {
			synchronized (State.this) {
				if (inv.state.equals("Calling")) {
					if (answers) {
						inv.state = "Connected";
						inv.participant = new Participant("P-" + inv.id, inv.name);
						inv.participant.invitation = inv;
						join(m, inv.participant);
					} else {
						inv.state = "Failed";
						inv.reason = "Unreachable";
					}
				}
			}
		}, inviteDelay, TimeUnit.SECONDS);
		return inv;
	}

	// ---- AirPair ----

	static String xtInfo(Xt xt) {
		return "<xtinfo" + attrs("id", xt.id, "ip", xt.ip, "macaddress", xt.mac, "displayedname", xt.name,
				"airpairconfig", !xt.available ? "NotAvailable" : xt.pin.isEmpty() ? "Available" : "AvailablePINRequired",
				"callstatus", xt.meetingId == null ? "NotConnected" : "Connected", "airpairstatus", xt.busy ? "Busy" : "Idle") + "/>";
	}

	/** AirPair progress goes to the engine that asked for the pairing id, else to the whole meeting. */
	void toPairing(AirPair ap, String status, String... kv) {
		String[] all = new String[kv.length + 4];
		all[0] = "status";
		all[1] = status;
		all[2] = "airpairID";
		all[3] = ap.id;
		System.arraycopy(kv, 0, all, 4, kv.length);
		Meeting m = meetings.get(ap.meetingId);
		Participant p = find(m, ap.cuid);
		if (p != null && p.channel != null) {
			p.channel.msg(ev("AirPairStarted", all));
		} else {
			msg(m, ev("AirPairStarted", all));
		}
	}

	/** The chosen XT dials into the pairing's meeting, or asks for its PIN; false if it can't. */
	boolean pair(AirPair ap, Xt xt, String pin) {
		if (xt == null || xt.busy || !xt.available || (xt.meetingId != null && !xt.meetingId.equals(ap.meetingId))) {
			return false;
		}
		if (xt.unplugged) {
			return true; // the choice is taken, but the XT never dials
		}
		if (!xt.pin.isEmpty() && pin == null) {
			toPairing(ap, "PINRequired");
		} else if (!xt.pin.isEmpty() && !xt.pin.equals(pin)) {
			toPairing(ap, "PINFailed", "pin", pin);
		} else {
			if (xt.meetingId == null) {
				Participant p = new Participant(xt.id, xt.name);
				p.xt = xt;
				xt.meetingId = ap.meetingId;
				join(meetings.get(ap.meetingId), p);
			}
			toPairing(ap, "DialSucceeded", "cuid", xt.id);
		}
		return true;
	}

	// ---- the control call ----

	/** Plays the other side of a meeting; answers what it did, as text. */
	synchronized String control(Map<String, String> a) {
		String action = a.getOrDefault("action", "roster");
		if (action.equals("fail")) {
			failCode = Integer.parseInt(a.getOrDefault("code", "3001"));
			failCount = Integer.parseInt(a.getOrDefault("count", "1"));
			return "the next " + failCount + " meeting command(s) answer CODE " + failCode + "\n";
		}
		if (action.equals("unplug")) {
			Xt xt = null;
			for (Xt x : xts) {
				xt = x.id.equals(a.get("xt")) ? x : xt;
			}
			if (xt == null) {
				return "no such XT\n";
			}
			xt.unplugged = true;
			return xt.id + " " + xt.name + " unplugged: no longer hears or dials\n";
		}
		if (action.equals("sessions")) {
			StringBuilder b = new StringBuilder();
			for (Map.Entry<String, Session> e : sessions.entrySet()) {
				b.append(e.getKey()).append('\t').append(e.getValue().user == null ? "not signed in" : e.getValue().user.login).append('\n');
			}
			return b.toString();
		}
		Meeting m = meeting(a.get("meeting"));
		if (m == null) {
			StringBuilder b = new StringBuilder(a.get("meeting") == null ? "" : "no such meeting\n");
			for (Meeting x : meetings.values()) {
				b.append(x.id).append('\t').append(x.dial).append('\t').append(x.name).append('\t').append(x.roster.size()).append(" in it\n");
			}
			return b.toString();
		}
		boolean named = a.containsKey("cuid") || a.containsKey("name");
		Participant p = find(m, a.containsKey("cuid") ? a.get("cuid") : a.get("name"));
		switch (action) {
		case "roster":
			StringBuilder b = new StringBuilder(m.id + " " + m.name + (m.locked ? " locked" : "") + (m.waiting ? " waiting-room" : "")
					+ (m.recordingId != null ? " recording" : "") + (m.streamingId != null ? " streaming" : "") + (m.sliderId != null ? " slides=" + m.slideCount : "") + "\n");
			for (Participant q : m.roster.values()) {
				b.append(q.cuid).append('\t').append(q.name).append('\t')
						.append(q.channel != null ? "engine" : q.xt != null ? "xt" : q.invitation != null ? "invitee" : "person")
						.append(q.moderator ? " moderator" : "").append(q.audioMuted ? " muted" : "")
						.append(q.videoMuted ? " blocked" : "").append(q.waiting ? " waiting" : "")
						.append(q.geometry != null ? " geometry=" + q.geometry : "")
						.append(q.channel != null && q.noSelfSee != null ? " noselfsee=" + q.noSelfSee : "")
						.append(q.lastMove != null ? " moved " + q.lastMove : "").append('\n');
			}
			for (Knock k : knocks.values()) {
				b.append(k.meeting == m ? k.id + "\t" + k.name + "\tknocking\n" : "");
			}
			for (Invitation i : invitations.values()) {
				b.append(i.meeting == m ? i.id + "\t" + i.address + "\tinvitation " + i.state + "\n" : "");
			}
			for (Session s : sessions.values()) {
				if (m.id.equals(s.meetingId)) {
					b.append("session\t").append(s.user != null ? s.user.login : "guest").append("\tlogged in\n");
				}
			}
			return b.toString();
		case "join":
			Participant n = new Participant(a.getOrDefault("cuid", next("P-")), a.getOrDefault("name", "Guest " + seq));
			n.moderator = "true".equals(a.get("moderator"));
			n.audioMuted = "true".equals(a.get("muted"));
			n.video = !"false".equals(a.get("video"));
			join(m, n);
			return "joined " + n.cuid + " " + n.name + "\n";
		case "leave":
		case "kill":
			if (p == null) {
				return "no such participant\n";
			}
			kill(p, a.get("code"));
			return (p.channel != null ? "ended the call of " : "left: ") + p.cuid + " " + p.name
					+ (p.channel != null && a.containsKey("code") ? " with CallError " + a.get("code") : "") + "\n";
		case "knock":
			Knock k = knock(m, a.getOrDefault("name", "Knocker"), true);
			return "knocking " + k.id + " " + k.name + "\n";
		case "admit":
		case "refuse":
		case "giveup":
			String ids = a.get("id");
			if (ids == null) {
				ids = String.join(",", knocks.keySet());
			}
			return decide(ids, action.equals("admit"));
		case "mute":
		case "unmute":
		case "block":
		case "unblock":
			StringBuilder done = new StringBuilder();
			for (Participant q : new ArrayList<Participant>(m.roster.values())) {
				if (named ? p == q : q.channel != null) {
					boolean on = !action.startsWith("un");
					if (action.endsWith("mute")) {
						q.audioMuted = on;
						flag(q, "IsAudioMutedAtServer", on);
					} else {
						q.videoMuted = on;
						flag(q, "IsVideoMutedAtServer", on);
					}
					done.append(action).append(' ').append(q.cuid).append(' ').append(q.name).append('\n');
				}
			}
			return done.length() == 0 ? "no such participant\n" : done.toString();
		case "layout":
			if (p == null || m.layouts.isEmpty()) {
				return "no such participant or no layouts\n";
			}
			setGeometry(p, null, a.get("geometry"));
			return p.name + " has geometry " + (p.geometry == null ? "dynamic" : p.geometry) + "\n";
		case "present":
			toAll(m, "PRESENTER", p == null ? "-" : p.cuid);
			return "presenter " + (p == null ? "-" : p.name) + "\n";
		case "speaker":
			toAll(m, "SPEAKER", p == null ? "-" : p.cuid);
			return "speaker " + (p == null ? "-" : p.name) + "\n";
		case "slides":
			if (m.sliderId == null) {
				m.sliderId = next("S-");
				msg(m, ev("SliderSessionStarted", "id", m.sliderId));
			}
			m.slideCount = Integer.parseInt(a.getOrDefault("count", String.valueOf(Math.max(1, m.slides))));
			msg(m, ev("SliderSessionUpdated", "id", m.sliderId, "count", String.valueOf(m.slideCount)));
			return "slider session " + m.sliderId + " with " + m.slideCount + " slides\n";
		case "stopslides":
			if (m.sliderId == null) {
				return "no slider session\n";
			}
			msg(m, ev("SliderSessionStopped", "id", m.sliderId));
			m.sliderId = null;
			return "slider session stopped\n";
		case "lock":
		case "unlock":
			m.locked = action.equals("lock");
			toAll(m, action.toUpperCase());
			return m.id + " " + action + "ed\n";
		case "terminate":
			terminate(m);
			return m.id + " terminated\n";
		case "msg":
			msg(m, a.get("xml"));
			return "sent " + a.get("xml") + "\n";
		case "redundancy":
			m.redundancy = a.get("address");
			m.maxAttempts = Integer.parseInt(a.getOrDefault("maxattempts", "1"));
			return m.id + " fails over to " + m.redundancy + "\n";
		case "unreachable":
			m.unreachable = true;
			m.redundancy = a.getOrDefault("address", m.redundancy);
			return m.id + "'s media server can't be reached at call set-up; the meeting fails over to " + m.redundancy + "\n";
		default:
			return "unknown action " + action + "\n";
		}
	}

	/** Ends every channel and every pending knock. */
	synchronized void close() {
		for (Knock k : knocks.values()) {
			k.decision.complete(false);
		}
		for (Meeting m : meetings.values()) {
			for (Participant p : m.roster.values()) {
				if (p.channel != null) {
					p.channel.close();
				}
			}
		}
		timer.shutdownNow();
	}
}
