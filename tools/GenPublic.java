/*
 * Reads R.java with regexes into a map from each nested class name (the resource type) to its
 * field names and hex numbers, then walks the res tree once, copying every file and, for XML
 * files, collecting each resource they define as a "type/name" key and each @id or @+id name they
 * reference. Referenced ids that R.java knows are written to ids.xml and joined to the defined
 * keys, so each key with a number in R.java becomes one public entry.
 */
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Build step: copies src/main/res to a build folder and adds values/public.xml, which pins every resource
 * that res/ defines to the number the given R.java has, and values/ids.xml declaring the ids the layouts use.
 * Usage: java tools/GenPublic.java R.java src/main/res outDir
 */
public class GenPublic {
	public static void main(String[] a) throws Exception {
		String r = Files.readString(Path.of(a[0]));
		Path res = Path.of(a[1]), out = Path.of(a[2]);
		Map<String, Map<String, String>> ids = new LinkedHashMap<>();
		// Depends on R.java's layout: a nested class must end with a newline, four spaces and "}",
		// and fields must read "int name=0x…;" in lowercase hex; fields written any other way are
		// not picked up.
		Matcher c = Pattern.compile("class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(r);
		while (c.find()) {
			Map<String, String> m = new LinkedHashMap<>();
			Matcher f = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(c.group(2));
			while (f.find()) m.put(f.group(1), f.group(2));
			ids.put(c.group(1), m);
		}
		Set<String> defined = new TreeSet<>(), usedIds = new TreeSet<>();
		try (Stream<Path> s = Files.walk(res)) {
			for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
				Path rel = res.relativize(p);
				Path dest = out.resolve(rel);
				Files.createDirectories(dest.getParent());
				Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
				// The folder's qualifiers are dropped and so is everything from the first dot of
				// the file name, so "drawable-hdpi/bg.9.png" gives the key "drawable/bg".
				String dir = rel.getName(0).toString().split("-")[0], name = p.getFileName().toString();
				String text = name.endsWith(".xml") ? Files.readString(p) : "";
				if (!dir.equals("values")) defined.add(dir + "/" + name.substring(0, name.indexOf('.')));
				Matcher m = Pattern.compile("<(string|color|string-array|array|integer-array|style|attr|dimen|item type=\"(\\w+)\")\\s+name=\"([\\w.]+)\"").matcher(text);
				while (m.find()) {
					// A tag of the form item type="x" gives type x; string-array, integer-array
					// and array all give "array", so <string-array name="days"> becomes
					// "array/days".
					String t = m.group(2) != null ? m.group(2) : m.group(1).endsWith("array") ? "array" : m.group(1);
					defined.add(t + "/" + m.group(3));
				}
				Matcher u = Pattern.compile("@\\+?id/(\\w+)").matcher(text);
				while (u.find()) usedIds.add(u.group(1));
			}
		}
		StringBuilder pub = new StringBuilder("<resources>\n"), idx = new StringBuilder("<resources>\n");
		for (String id : usedIds)
			if (ids.get("id").containsKey(id)) { idx.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n"); defined.add("id/" + id); }
		for (String d : defined) {
			String[] tn = d.split("/");
			// R.java fields use underscores where resource names have dots, so the style
			// "Theme.Dark" is looked up as Theme_Dark; a key with no number is skipped.
			String num = ids.getOrDefault(tn[0], Map.of()).get(tn[1].replace('.', '_'));
			if (num != null) pub.append("  <public type=\"").append(tn[0]).append("\" name=\"").append(tn[1]).append("\" id=\"").append(num).append("\"/>\n");
		}
		Files.createDirectories(out.resolve("values"));
		Files.writeString(out.resolve("values/public.xml"), pub.append("</resources>\n").toString());
		Files.writeString(out.resolve("values/ids.xml"), idx.append("</resources>\n").toString());
	}
}
