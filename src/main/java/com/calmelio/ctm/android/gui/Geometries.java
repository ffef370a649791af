/*
 * Parses a raw text resource into a sorted map from geometry id to a list of quoted strings. The
 * token stream drives a small state machine: '{' starts a new map, a bare word sets the current
 * key, '(' starts a list, each quoted string is appended, ')' stores the list under the key, and
 * '}' publishes the map that getGeometry reads.
 */
package com.calmelio.ctm.android.gui;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Geometries {
	private Map<String, List<String>> m_geometries;

	public List<String> getGeometry(String id) {
		// Returns null for an id the resource did not define.
		return m_geometries.get(id);
	}

	public Geometries(Context context) throws Exception {
		InputStream s = context.getResources().openRawResource(R.raw.geometries);
		Reader r = new BufferedReader(new InputStreamReader(s));
		try {
			StreamTokenizer st = new StreamTokenizer(r);
			// digits are read as parts of words, so geometry ids arrive as TT_WORD
			st.ordinaryChars('0', '9');
			st.wordChars('0', '9');
			Map<String, List<String>> map = null;
			String key = null;
			List<String> list = null;
			loop: while (true) {
				switch (st.nextToken()) {
				case StreamTokenizer.TT_EOF:
					break loop;
				case StreamTokenizer.TT_WORD:
					key = st.sval;
					break;
				case '"':
					list.add(st.sval);
					break;
				case '(':
					list = new ArrayList<String>();
					break;
				case ')':
					// A repeated key replaces the earlier list.
					map.put(key, list);
					break;
				case '{':
					map = new TreeMap<String, List<String>>();
					break;
				case '}':
					m_geometries = map;
					break;
				}
			}
		} finally {
			r.close();
		}
	}
}
