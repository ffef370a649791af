/*
 * Stand-in for the media server's signalling to one engine: the line-per-event stream of
 * /work/notes/channel.md (ENTER, LEAVE, FLAG, SPEAKER, LOCK, UNLOCK, MSG, END), queued by the
 * state and written by the thread that serves the engine's GET /media request.
 */
package com.calmelio.ctm.stubs.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

final class Channel {
	private static final String CLOSE = new String("close");

	private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();

	/** Queues one event; fields are joined by a TAB. */
	void send(String... fields) {
		lines.add(String.join("\t", fields));
	}

	void msg(String xml) {
		send("MSG", enc(xml));
	}

	/** Ends the stream after the lines queued so far. */
	void close() {
		lines.add(CLOSE);
	}

	/** Writes queued lines until closed; false when the engine went away. */
	boolean pump(OutputStream out) {
		try {
			for (;;) {
				String line = lines.take();
				if (line == CLOSE) {
					return true;
				}
				out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (IOException | InterruptedException e) {
			return false;
		}
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
