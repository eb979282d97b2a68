// Stand-in for the app store's server: reads the stand-in's own data file (stubs/store/store.txt).
package com.sellelix.stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The records of store.txt: blocks "[kind id]" followed by "key=value" lines; a key may repeat.
 */
public class StoreData {

	/** One block of the file. */
	public static class Rec {
		public final String kind, id;
		final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

		Rec(String kind, String id) {
			this.kind = kind;
			this.id = id;
		}

		/** The first value of key, or "" when absent. */
		public String get(String key) {
			List<String> l = values.get(key);
			return l == null ? "" : l.get(0);
		}

		public int num(String key) {
			String s = get(key);
			return s.isEmpty() ? 0 : Integer.parseInt(s);
		}

		/** Every value of key, in file order. */
		public List<String> all(String key) {
			List<String> l = values.get(key);
			return l == null ? new ArrayList<String>() : l;
		}

		/** The comma-separated items of the first value of key. */
		public List<String> list(String key) {
			String s = get(key);
			return s.isEmpty() ? new ArrayList<String>() : Arrays.asList(s.split(","));
		}
	}

	final List<Rec> recs = new ArrayList<Rec>();

	StoreData(File file) throws Exception {
		Rec rec = null;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (line.startsWith("[")) {
				String[] p = line.substring(1, line.length() - 1).trim().split("\\s+");
				rec = new Rec(p[0], p.length > 1 ? p[1] : "");
				recs.add(rec);
			} else {
				int eq = line.indexOf('=');
				List<String> l = rec.values.get(line.substring(0, eq).trim());
				if (l == null)
					rec.values.put(line.substring(0, eq).trim(), l = new ArrayList<String>());
				l.add(line.substring(eq + 1).trim());
			}
		}
	}

	/** The records of one kind, in file order. */
	List<Rec> of(String kind) {
		List<Rec> l = new ArrayList<Rec>();
		for (Rec r : recs)
			if (r.kind.equals(kind))
				l.add(r);
		return l;
	}

	/** The record of this kind and id, or null. */
	Rec find(String kind, String id) {
		for (Rec r : recs)
			if (r.kind.equals(kind) && r.id.equals(id))
				return r;
		return null;
	}

	/** The first record of a kind (store, hot), or an empty one. */
	Rec one(String kind) {
		List<Rec> l = of(kind);
		return l.isEmpty() ? new Rec(kind, "") : l.get(0);
	}
}
