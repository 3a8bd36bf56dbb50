// Stand-in for the back office (SOAP login/password service, sync download/post, CRC files), written for this project.
// Run: java stubs/server/BackOffice.java <port> [datafile]   (binds 127.0.0.1; datafile defaults to stubs/server/seed.txt)
// Data file: "[TABLE]" starts a table; next line = columns separated by '|' (key columns end with '*', default the
// first); optional ">COL,COL" line = column order of uploaded rows; then rows of '|'-separated values.
// "{today}", "{today-3}", "{today+1}" expand to yyyy-MM-dd, "{dow}" to the day of week as the app counts it
// (Calendar.DAY_OF_WEEK-1: Sunday 0 .. Saturday 6), at load time. [USERS] holds the logins.
// Every stored row carries ts = a global counter bumped on each change; download.aspx sends rows newer than asked
// (tables with a USER_ID column: only the rows of the user named by the request's user_code).
// A customer uploaded with ID 0 is a new store: it waits in NEW_CUSTOMER (keyed by its NAME2 uuid), its hierarchy row
// (NAME = that uuid) in NEW_CUSTOMERS_CUSTOMERS, apart from the rows downloads serve, until the back office sets it up.
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackOffice {
	static final String NS = "http://tempuri.org/", CRC = "/crc/";
	static final Pattern TOKEN = Pattern.compile("\\{(today|dow)([+-]\\d+)?\\}"),
			T = Pattern.compile("<t n=\"([^\"]+)\"[^>]*>(.*?)</t>", Pattern.DOTALL), R = Pattern.compile("<r>(.*?)</r>", Pattern.DOTALL);

	static class Table { String name; List<String> cols = new ArrayList<>(), keys = new ArrayList<>(), up; List<Row> rows = new ArrayList<>(); }
	static class Row { long ts; Map<String, String> v = new LinkedHashMap<>(); }

	private final Map<String, Table> tables = new LinkedHashMap<>();
	private final int port0;
	private final Path dir;
	private long clock;
	private HttpServer server;
	private ExecutorService pool;

	public BackOffice(int port, Path dataFile) {
		port0 = port;
		Path f = dataFile != null ? dataFile : Paths.get("stubs/server/seed.txt");
		dir = f.toAbsolutePath().getParent();
		try {
			load(Files.readAllLines(f, UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] a) throws Exception {
		BackOffice b = new BackOffice(Integer.parseInt(a[0]), a.length > 1 ? Paths.get(a[1]) : null);
		b.start();
		System.out.println("BackOffice listening on 127.0.0.1:" + b.port());
	}

	public synchronized void start() {
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", this::handle);
		server.setExecutor(pool = Executors.newFixedThreadPool(4));
		server.start();
	}

	public synchronized void stop() {
		if (server != null) server.stop(0);
		if (pool != null) pool.shutdownNow();
		server = null;
	}

	public int port() {
		return server != null ? server.getAddress().getPort() : port0;
	}

	/** Copies of the stored rows of a table (name case-insensitive); empty if unknown. */
	public synchronized List<Map<String, String>> rows(String table) {
		List<Map<String, String>> l = new ArrayList<>();
		Table t = tables.get(table.toUpperCase());
		if (t != null) for (Row r : t.rows) l.add(new LinkedHashMap<>(r.v));
		return l;
	}

	/** Adds a row, or alters the row with the same key values (only the given columns); it gets a new ts. */
	public synchronized void put(String table, Map<String, String> row) {
		store(table(table), new LinkedHashMap<>(row));
	}

	// ---- data ----
	private void load(List<String> lines) {
		Table t = null;
		boolean head = false;
		for (String l : lines) {
			if (l.isBlank() || l.startsWith("#")) continue;
			if (l.startsWith("[") && l.endsWith("]")) {
				t = table(l.substring(1, l.length() - 1).trim());
				head = true;
			} else if (t == null) {
				continue;
			} else if (head) {
				for (String c : l.split("\\|")) {
					c = c.trim();
					if (c.endsWith("*")) t.keys.add(c = c.substring(0, c.length() - 1));
					t.cols.add(c);
				}
				if (t.keys.isEmpty()) t.keys.add(t.cols.get(0));
				head = false;
			} else if (l.startsWith(">")) {
				t.up = Arrays.asList(l.substring(1).trim().split("\\s*,\\s*"));
			} else {
				String[] v = expand(l).split("\\|", -1);
				Map<String, String> m = new LinkedHashMap<>();
				for (int i = 0; i < t.cols.size(); i++) m.put(t.cols.get(i), i < v.length ? v[i] : "");
				store(t, m);
			}
		}
	}

	static String expand(String s) {
		Matcher m = TOKEN.matcher(s);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			LocalDate d = LocalDate.now().plusDays(m.group(2) == null ? 0 : Integer.parseInt(m.group(2).replace("+", "")));
			m.appendReplacement(sb, m.group(1).equals("dow") ? "" + d.getDayOfWeek().getValue() % 7 : d.toString());
		}
		return m.appendTail(sb).toString();
	}

	private Table table(String name) {
		return tables.computeIfAbsent(name.toUpperCase(), k -> {
			Table t = new Table();
			t.name = name;
			return t;
		});
	}

	private void store(Table t, Map<String, String> m) {
		Row row = null;
		if (!t.keys.isEmpty() && t.keys.stream().allMatch(k -> m.get(k) != null && !m.get(k).isEmpty()))
			for (Row r : t.rows) {
				boolean same = true;
				for (String k : t.keys) same &= Objects.equals(r.v.get(k), m.get(k));
				if (same) row = r;
			}
		if (row == null) t.rows.add(row = new Row());
		row.v.putAll(m);
		row.ts = ++clock;
	}

	private Map<String, String> user(String code) {
		Table t = tables.get("USERS");
		if (t != null && code != null) for (Row r : t.rows) if (code.equals(r.v.get("UserCode"))) return r.v;
		return null;
	}

	// ---- sync ----
	/** Body lines "TABLE,TIMESTAMP"; one <t n f ts> block per line, rows newer than TIMESTAMP, ts = current clock. */
	synchronized String download(String body, String userCode) {
		Map<String, String> u = user(userCode);
		StringBuilder sb = new StringBuilder();
		for (String line : body.split("\r?\n")) {
			int c = line.lastIndexOf(',');
			if (c < 0) continue;
			String name = line.substring(0, c).trim();
			long since = Long.parseLong(line.substring(c + 1).trim());
			Table t = tables.get(name.toUpperCase());
			sb.append("<t n=\"").append(name).append("\" f=\"").append(t == null ? "" : String.join(",", t.cols))
					.append("\" ts=\"").append(t == null ? since : clock).append("\">");
			if (t != null) for (Row r : t.rows) {
				if (r.ts <= since || u != null && t.cols.contains("USER_ID") && !Objects.equals(u.get("UserID"), r.v.get("USER_ID"))) continue;
				StringJoiner j = new StringJoiner("|", "<r>", "</r>");
				for (String col : t.cols)
					j.add(r.v.getOrDefault(col, "").replace('|', ';').replace("<", "&lt;").replace(">", "&gt;"));
				sb.append(j);
			}
			sb.append("</t>\n");
		}
		return sb.toString();
	}

	/** Stores the rows of every <t n="TABLE"><r>v|v</r></t> block; values map to the table's upload order. */
	synchronized int post(String body) {
		int n = 0;
		Matcher mt = T.matcher(body);
		while (mt.find()) {
			Table t = table(mt.group(1));
			List<String> cols = t.up != null ? t.up : t.cols;
			Matcher mr = R.matcher(mt.group(2));
			while (mr.find()) {
				String[] v = mr.group(1).split("\\|", -1);
				Map<String, String> m = new LinkedHashMap<>();
				for (int i = 0; i < v.length; i++)
					m.put(i < cols.size() ? cols.get(i) : "C" + i, v[i].replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
				store(apart(t, m), m);
				n++;
			}
		}
		return n;
	}

	private Table apart(Table t, Map<String, String> m) {
		boolean store = t.name.equalsIgnoreCase("CUSTOMER") && "0".equals(m.get("ID"));
		boolean parent = t.name.equalsIgnoreCase("CUSTOMERS_CUSTOMERS")
				&& rows("NEW_CUSTOMER").stream().anyMatch(r -> Objects.equals(r.get("NAME2"), m.get("NAME")));
		if (!store && !parent) return t;
		Table pending = table("NEW_" + t.name.toUpperCase());
		if (pending.keys.isEmpty()) pending.keys.add(store ? "NAME2" : "NAME");
		return pending;
	}

	// ---- SOAP ----
	synchronized String login(Map<String, String> p, String host) {
		Map<String, String> u = user(p.get("UserCode"));
		if (u == null || !u.get("UserPwd").equals(p.get("UserPwd"))) return "<UserID xsi:nil=\"true\" />";
		String imei = p.getOrDefault("IMEI", ""), bound = u.getOrDefault("IMEI", ""), st = u.getOrDefault("IMEIStatus", "1");
		if ("1".equals(st) && !bound.isEmpty() && !imei.isEmpty() && !bound.equals(imei)) st = "0";
		String crc = "http://" + host + CRC;
		StringBuilder sb = new StringBuilder();
		String[][] f = { { "UserID", u.get("UserID") }, { "Organization", u.get("Organization") }, { "Version", u.get("Version") },
				{ "CabFile", crc + "SFA.apk" }, { "CrcFile", crc }, { "CustomerFlag", u.get("CustomerFlag") },
				{ "PersonName", u.get("PersonName") }, { "ServerTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) },
				{ "IMEI", bound.isEmpty() ? imei : bound }, { "IMEIStatus", st }, { "MDMStatus", u.getOrDefault("MDMStatus", "1") },
				{ "MDM", u.getOrDefault("MDM", "") } };
		for (String[] e : f) sb.append('<').append(e[0]).append('>').append(xml(e[1])).append("</").append(e[0]).append('>');
		return sb.toString();
	}

	synchronized String changePassword(Map<String, String> p) {
		Map<String, String> u = user(p.get("UserCode"));
		String np = p.getOrDefault("NewPwd", "");
		boolean ok = u != null && u.get("UserPwd").equals(p.get("OldPwd")) && !np.isEmpty();
		if (ok) store(tables.get("USERS"), new LinkedHashMap<>(Map.of("UserCode", p.get("UserCode"), "UserPwd", np)));
		return "<ChangePasswordResult>" + ok + "</ChangePasswordResult>";
	}

	static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private byte[] soap(byte[] body, String host) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element b = (Element) f.newDocumentBuilder().parse(new ByteArrayInputStream(body))
				.getElementsByTagNameNS("*", "Body").item(0), m = first(b);
		Map<String, String> p = new HashMap<>();
		for (Element e = first(m); e != null; e = next(e)) p.put(e.getLocalName(), e.getTextContent());
		String name = m.getLocalName(), res = name.equals("Login") ? login(p, host)
				: name.equals("ChangePassword") ? changePassword(p) : null;
		String inner = res == null
				? "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown method " + xml(name) + "</faultstring></soap:Fault>"
				: "<" + name + "Response xmlns=\"" + NS + "\"><" + name + "Result>" + res + "</" + name + "Result></" + name + "Response>";
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
				+ inner + "</soap:Body></soap:Envelope>").getBytes(UTF_8);
	}

	static Element first(Node n) {
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) return (Element) c;
		return null;
	}

	static Element next(Node n) {
		for (Node c = n.getNextSibling(); c != null; c = c.getNextSibling()) if (c instanceof Element) return (Element) c;
		return null;
	}

	// ---- HTTP ----
	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), q = String.valueOf(x.getRequestURI().getRawQuery());
		boolean gz = q.contains("Gzip=1"), post = "POST".equals(x.getRequestMethod());
		int code = 200;
		String type = "text/plain; charset=utf-8";
		byte[] out;
		try {
			byte[] in = x.getRequestBody().readAllBytes();
			if (post && gz && path.endsWith("/post.aspx")) in = new GZIPInputStream(new ByteArrayInputStream(in)).readAllBytes();
			if (post && path.endsWith(".asmx")) {
				String host = x.getRequestHeaders().getFirst("Host");
				out = soap(in, host != null ? host : "127.0.0.1:" + port());
				type = "text/xml; charset=utf-8";
				if (new String(out, UTF_8).contains("<soap:Fault>")) code = 500;
			} else if (post && path.endsWith("/download.aspx")) {
				Matcher uc = Pattern.compile("(?:^|&)user_code=([^&]*)").matcher(q);
				out = download(new String(in, UTF_8), uc.find() ? URLDecoder.decode(uc.group(1), UTF_8) : null).getBytes(UTF_8);
			} else if (post && path.endsWith("/post.aspx")) {
				post(new String(in, UTF_8));
				out = "SUCCESS".getBytes(UTF_8);
			} else if (!post && path.startsWith(CRC)) {
				String rel = URLDecoder.decode(x.getRequestURI().getRawPath().substring(CRC.length()), UTF_8).replaceAll("/+", "/");
				Path f = dir.resolve("crc").resolve(rel.startsWith("/") ? rel.substring(1) : rel).normalize();
				boolean real = f.startsWith(dir.resolve("crc")) && Files.isRegularFile(f);
				out = real ? Files.readAllBytes(f) : png(0x404040 | (rel.hashCode() & 0x9f9f9f));
				type = real ? "application/octet-stream" : "image/png";
			} else {
				code = 404;
				out = "Not found".getBytes(UTF_8);
			}
		} catch (Exception e) {
			code = 500;
			out = ("ERROR " + e).getBytes(UTF_8);
		}
		System.out.println(x.getRequestMethod() + " " + x.getRequestURI().getPath() + " -> " + code + " " + out.length + "B");
		if (gz && path.endsWith("/post.aspx")) {
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (GZIPOutputStream g = new GZIPOutputStream(z)) { g.write(out); }
			out = z.toByteArray();
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length);
		try (OutputStream o = x.getResponseBody()) { o.write(out); }
	}

	/** A 48x48 solid-colour PNG. */
	static byte[] png(int rgb) throws IOException {
		int w = 48;
		byte[] raw = new byte[w * (1 + w * 3)];
		for (int y = 0; y < w; y++)
			for (int i = 0; i < w; i++) {
				int o = y * (1 + w * 3) + 1 + i * 3;
				raw[o] = (byte) (rgb >> 16);
				raw[o + 1] = (byte) (rgb >> 8);
				raw[o + 2] = (byte) rgb;
			}
		ByteArrayOutputStream z = new ByteArrayOutputStream(), hd = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw); }
		DataOutputStream h = new DataOutputStream(hd);
		h.writeInt(w);
		h.writeInt(w);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		for (Object[] c : new Object[][] { { "IHDR", hd.toByteArray() }, { "IDAT", z.toByteArray() }, { "IEND", new byte[0] } }) {
			byte[] t = ((String) c[0]).getBytes(UTF_8), d = (byte[]) c[1];
			CRC32 crc = new CRC32();
			crc.update(t);
			crc.update(d);
			o.writeInt(d.length);
			o.write(t);
			o.write(d);
			o.writeInt((int) crc.getValue());
		}
		return b.toByteArray();
	}
}
