/*
 * Stand-in for the app's backend: the REST server behind the api.*.example hosts (login, sync,
 * profile, drill values, charts, seasons, purchase state, images) and the ip-api.com country
 * lookup (/json). It keeps what the app sends in memory and answers from it; the skills and drills
 * come from catalogue.json and the pictures from img/ on the class path (stubs/server-data).
 * The app reaches it through RestServiceClient with -Dfirsttouch.rest.base=baseUrl(). Tokens are
 * accepted as sent. The e-mail code is never in an answer: it is printed ("code for <email>:
 * <code>") to System.out and to log().
 */
package com.bralaro.stub;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer
{
	/** Dates in answers; the app parses them with "yyyy-MM-dd'T'HH:mm:ss" (lenient). */
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	/** Points lost per error in a drill value (see points()). */
	private static final int POINTS_PER_ERROR = 5;

	private final HttpServer server;
	private final ExecutorService pool;
	private final JSONArray skills;
	private final JSONArray drills;
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final Map<Integer, JSONObject> parties = Collections.synchronizedMap(new HashMap<Integer, JSONObject>());
	private final Map<String, Integer> partyByEmail = Collections.synchronizedMap(new HashMap<String, Integer>());
	private final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());
	private final Map<String, String> validatedOn = Collections.synchronizedMap(new HashMap<String, String>());
	private final Map<Integer, String> purchases = Collections.synchronizedMap(new HashMap<Integer, String>());
	/** Path -> status and body answered instead of the server's own (see answer()). */
	private final Map<String, Object[]> answers = Collections.synchronizedMap(new HashMap<String, Object[]>());
	/** Path prefix -> milliseconds its requests wait before the answer (see delay()). */
	private final Map<String, Long> delays = Collections.synchronizedMap(new HashMap<String, Long>());
	/** Every drill value received, with partyid, uuid, seasonid and the drill's type added. */
	private final List<JSONObject> values = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final Random random = new Random();
	private int nextPartyId = 1;
	private volatile LocalDate today;

	private StubServer(int port) throws IOException
	{
		try (InputStream in = StubServer.class.getResourceAsStream("/catalogue.json")) {
			if (in == null)
				throw new IOException("catalogue.json is not on the class path (stubs/server-data)");
			JSONObject catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			skills = catalogue.getJSONArray("skills");
			drills = catalogue.getJSONArray("drills");
		} catch (JSONException e) {
			throw new IOException("catalogue.json: " + e.getMessage(), e);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
	}

	/** Starts a server on 127.0.0.1; port 0 takes any free port. */
	public static StubServer start(int port) throws IOException
	{
		StubServer stub = new StubServer(port);
		stub.server.start();
		return stub;
	}

	public static void main(String[] args) throws IOException
	{
		StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		stub.say("stub server at " + stub.baseUrl());
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public String baseUrl()
	{
		return "http://127.0.0.1:" + port();
	}

	public void stop()
	{
		server.stop(0);
		pool.shutdownNow();
	}

	/** The lines printed so far: one per request, and one per issued e-mail code. */
	public List<String> log()
	{
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}

	/** Moves the server's date (seasons, serverDateTime, createdon); null goes back to the real date. */
	public void setToday(LocalDate date)
	{
		today = date;
	}

	/** The last state party reported through /api/updatepurchasestate, as "productid:purchasestate"; null if none. */
	public String purchaseState(int partyId)
	{
		return purchases.get(partyId);
	}

	/** Makes the requests whose path starts with the prefix wait that long before the answer; 0 ends it. */
	public void delay(String pathPrefix, long millis)
	{
		delays.put(pathPrefix, millis);
	}

	/** Makes the requests to the path (no query) get this status and JSON body; a null body ends it. */
	public void answer(String path, int status, String body)
	{
		if (body == null)
			answers.remove(path.toLowerCase(Locale.ROOT));
		else
			answers.put(path.toLowerCase(Locale.ROOT), new Object[] { status, body });
	}

	/** Marks a catalogue skill ("skillid") or drill ("drillid") active or not, changed on the server's today. */
	public void setActive(String idKey, int id, boolean active) throws JSONException
	{
		find(idKey.equals("skillid") ? skills : drills, idKey, id).put("isactive", active).put("updatedon", STAMP.format(now()));
	}

	/** The drill values received from a party, as stored, with their type added. */
	public List<JSONObject> received(int partyId)
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		synchronized (values) {
			for (JSONObject v : values)
				if (v.optInt("partyid") == partyId)
					out.add(v);
		}
		return out;
	}

	private void say(String line)
	{
		System.out.println(line);
		log.add(line);
	}

	private LocalDateTime now()
	{
		LocalDate date = today;
		return date == null ? LocalDateTime.now() : LocalDateTime.of(date, LocalTime.now());
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try {
			String rawPath = ex.getRequestURI().getRawPath();
			String rawQuery = ex.getRequestURI().getRawQuery();
			say(ex.getRequestMethod() + " " + rawPath + (rawQuery == null ? "" : "?" + rawQuery));
			String path = decode(rawPath);
			if (path.length() > 1 && path.endsWith("/"))
				path = path.substring(0, path.length() - 1);
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			long wait = 0;
			synchronized (delays) {
				for (Map.Entry<String, Long> d : delays.entrySet())
					if (path.startsWith(d.getKey()))
						wait = Math.max(wait, d.getValue());
			}
			Thread.sleep(wait);
			Object[] canned = answers.get(path.toLowerCase(Locale.ROOT));
			if (canned != null) {
				send(ex, (Integer) canned[0], "application/json", ((String) canned[1]).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object answer = route(path.toLowerCase(Locale.ROOT), path.split("/"), query(rawQuery), body);
			if (answer == null)
				send(ex, 404, "application/json", "{\"Message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8));
			else if (answer instanceof byte[])
				send(ex, 200, "image/jpeg", (byte[]) answer);
			else
				send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException | IllegalArgumentException e) {
			send(ex, 400, "application/json", JSONObject.quote("Bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException | InterruptedException e) {
			e.printStackTrace();
			send(ex, 500, "application/json", JSONObject.quote(e.toString()).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** The answer (JSONObject, JSONArray or image bytes), or null for an unknown path. */
	private Object route(String path, String[] p, Map<String, String> q, String body) throws JSONException, IOException
	{
		if (path.equals("/"))
			return new JSONObject().put("status", "ok");
		if (path.equals("/json"))
			return country();
		if (path.startsWith("/img/"))
			return image(path.substring(5));
		if (path.equals("/api/email/count"))
			return emailCount(q.get("email"));
		if (path.equals("/api/email/code"))
			return emailCode(q.get("email"), q.get("code"));
		if (path.equals("/api/email"))
			return emailValidatedOn(q.get("email"), q.get("partyId"));
		if (path.matches("/api/sync/drillvalue/[^/]*/[^/]*"))
			return drillValues(num(p[4]), num(p[5]));
		if (path.equals("/api/party") || path.equals("/api/party/postsignup") || path.equals("/api/party/putsignup"))
			return saveParty(new JSONObject(body));
		if (path.equals("/api/drillvalue"))
			return saveValues(new JSONObject(body), 1);
		if (path.equals("/api/training"))
			return saveValues(new JSONObject(body), 2);
		if (path.matches("/api/chart/agegroup/[^/]*/[^/]*/[^/]*"))
			return ageGroup(num(p[4]), num(p[6]));
		if (path.matches("/api/chart/trained/[^/]*/[^/]*/[^/]*/[^/]*"))
			return trained(num(p[4]), num(p[6]), num(p[7]));
		if (path.matches("/api/club/[^/]*/[^/]*/[^/]*"))
			return new JSONObject().put("clubid", num(p[4])).put("clubname", "Home Club").put("logo_image", baseUrl() + "/img/logo.jpg");
		if (path.equals("/api/sync/skills"))
			return sync(skills, "skillid", q);
		if (path.equals("/api/sync/drills"))
			return sync(drills, "drillid", q);
		if (path.matches("/api/sync/season/[^/]*/[^/]*/[^/]*"))
			return new JSONArray().put(season(now().toLocalDate()));
		if (path.matches("/api/sync/activeseason/[^/]*"))
			return new JSONArray().put(season(now().toLocalDate()).put("serverDateTime", STAMP.format(now())));
		if (path.equals("/api/updatepurchasestate")) {
			purchases.put(num(q.get("partyid")), q.get("productid") + ":" + q.get("purchasestate"));
			return new JSONObject().put("Messages", "Sucess");
		}
		return null;
	}

	// ---- request helpers ----

	/** Query parameters, decoded; a "+" stays a "+" (the app sends e-mails unencoded). */
	private static Map<String, String> query(String raw)
	{
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					q.put(pair.substring(0, i), decode(pair.substring(i + 1)));
			}
		return q;
	}

	private static String decode(String s)
	{
		return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	/** A whole number from a path segment or parameter; anything else is a bad request. */
	private static int num(String s)
	{
		return Integer.parseInt(s == null ? "" : s.trim());
	}

	private static String key(String email)
	{
		return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
	}

	// ---- country lookup and images ----

	private static JSONObject country() throws JSONException
	{
		// The real ip-api.com /json answer gives the country of the caller's IP address; here it
		// comes from the JVM's default locale, and "US" when that locale has no country.
		String code = Locale.getDefault().getCountry();
		return new JSONObject().put("status", "success").put("countryCode", code.isEmpty() ? "US" : code);
	}

	private static byte[] image(String name) throws IOException
	{
		if (!name.matches("[\\w.-]+"))
			return null;
		try (InputStream in = StubServer.class.getResourceAsStream("/img/" + name)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	// ---- e-mail count, code and validation date ----

	/** Sends (logs) the address's code the first time it is asked for; later asks keep it. */
	private void issueCode(String email)
	{
		codes.computeIfAbsent(key(email), k -> {
			String code = String.valueOf(100000 + random.nextInt(900000));
			say("code for " + email.trim() + ": " + code);
			return code;
		});
	}

	/**
	 * [{"emailcount":n, "Profile_Fields":[profile]}], n = parties known for the address (0 or
	 * 1). The app shows the code dialog right after this answer, so this is where the code is sent.
	 */
	private JSONArray emailCount(String email) throws JSONException
	{
		if (key(email).isEmpty())
			return new JSONArray().put(new JSONObject().put("message", "Error: no e-mail given"));
		issueCode(email);
		Integer id = partyByEmail.get(key(email));
		JSONObject row = new JSONObject().put("emailcount", id == null ? 0 : 1);
		if (id != null)
			row.put("Profile_Fields", new JSONArray().put(profile(parties.get(id))));
		return new JSONArray().put(row);
	}

	/** An empty code asks for the code to be sent; otherwise [{"IsValid":bool}] against the issued code. */
	private JSONArray emailCode(String email, String code) throws JSONException
	{
		if (key(email).isEmpty())
			throw new IllegalArgumentException("no e-mail given");
		boolean valid = false;
		if (code == null || code.trim().isEmpty())
			issueCode(email);
		else {
			valid = code.trim().equals(codes.get(key(email)));
			if (valid)
				validatedOn.putIfAbsent(key(email), STAMP.format(now()));
		}
		return new JSONArray().put(new JSONObject().put("IsValid", valid));
	}

	/** {"validatedOn": date the address's code was accepted, or ""}; by e-mail, else by party. */
	private JSONObject emailValidatedOn(String email, String partyId) throws JSONException
	{
		if (key(email).isEmpty() && partyId != null && partyId.matches("\\d+")) {
			JSONObject party = parties.get(num(partyId));
			email = party == null ? "" : party.optString("email");
		}
		String date = validatedOn.get(key(email));
		return new JSONObject().put("validatedOn", date == null ? "" : date);
	}

	// ---- parties ----

	/**
	 * Creates or updates a party: the one with the body's partyid, else the one with its e-mail,
	 * else a new one (next PartyId, random uuid, createdon now). The body's fields are kept as sent.
	 */
	private synchronized JSONObject saveParty(JSONObject body) throws JSONException
	{
		String email = body.optString("email", "");
		int id = body.optInt("partyid", 0);
		if (!parties.containsKey(id))
			id = partyByEmail.containsKey(key(email)) ? partyByEmail.get(key(email)) : 0;
		JSONObject party = parties.get(id);
		if (party == null) {
			id = nextPartyId++;
			party = new JSONObject().put("partyid", id).put("uuid", UUID.randomUUID().toString())
					.put("createdon", STAMP.format(now()));
			parties.put(id, party);
		}
		for (Iterator<String> it = body.keys(); it.hasNext();) {
			String k = it.next();
			if (!k.equals("partyid") && !k.equals("uuid") && !k.equals("createdon"))
				party.put(k, body.get(k));
		}
		if (!key(email).isEmpty())
			partyByEmail.put(key(email), id);
		return new JSONObject().put("Messages", "Sucess").put("PartyId", id).put("uuid", party.getString("uuid"));
	}

	/** The e-mail count's Profile_Fields entry; dob goes back as yyyy-MM-dd'T'00:00:00, weight and height as ints. */
	private static JSONObject profile(JSONObject party) throws JSONException
	{
		return new JSONObject().put("uuid", party.optString("uuid")).put("createdon", party.optString("createdon"))
				.put("partyid", party.optInt("partyid")).put("email", party.optString("email"))
				.put("countrycode", party.optString("countrycode", party.optString("countryid", "")))
				.put("firstname", party.optString("fname")).put("lastname", party.optString("lname"))
				.put("dob", party.optString("dob").replaceFirst("^(\\d\\d)/(\\d\\d)/(\\d{4})$", "$3-$1-$2T00:00:00"))
				.put("competitiveyears", party.optInt("compyears")).put("recreationalyears", party.optInt("recyears"))
				.put("weight", (int) party.optDouble("weight", 0)).put("height", (int) party.optDouble("height", 0))
				.put("genderid", party.optInt("gender"));
	}

	/** Year of birth: the sent yob, else the year of the dob (MM/dd/yyyy); -1 if neither. */
	private static int yob(JSONObject party)
	{
		if (party == null)
			return -1;
		if (party.optInt("yob") > 0)
			return party.optInt("yob");
		String dob = party.optString("dob");
		return dob.matches("\\d\\d/\\d\\d/\\d{4}") ? Integer.parseInt(dob.substring(6)) : -1;
	}

	// ---- drill values ----

	/** Stores every entry of "drillvalues"; the type is the catalogue drill's typeid. */
	private JSONObject saveValues(JSONObject body, int defaultType) throws JSONException
	{
		JSONArray list = body.getJSONArray("drillvalues");
		for (int i = 0; i < list.length(); i++) {
			JSONObject v = new JSONObject(list.getJSONObject(i).toString());
			JSONObject drill = find(drills, "drillid", v.optInt("drillid"));
			v.put("partyid", body.optInt("partyid")).put("uuid", body.optString("uuid"))
					.put("seasonid", body.optInt("seasonid")).put("type", drill == null ? defaultType : drill.getInt("typeid"));
			if (v.optInt("skillid") == 0 && drill != null)
				v.put("skillid", drill.getInt("skillid"));
			values.add(v);
		}
		return new JSONObject().put("Messages", "Sucess");
	}

	/** Stored values of a type, for a season (0 = every season). */
	private List<JSONObject> values(int type, int season)
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		synchronized (values) {
			for (JSONObject v : values)
				if (v.optInt("type") == type && (season == 0 || v.optInt("seasonid") == season))
					out.add(v);
		}
		return out;
	}

	/** The party's assessment values of the season (0 = every season). */
	private JSONArray drillValues(int partyId, int season) throws JSONException
	{
		JSONArray out = new JSONArray();
		for (JSONObject v : values(1, season))
			if (v.optInt("partyid") == partyId) {
				JSONObject row = new JSONObject().put("syncedon", "Y");
				for (String k : new String[] { "drillid", "uuid", "partyid", "seasonid", "accuracy", "boundary", "elapsed", "focus", "velocity", "createdon" })
					row.put(k, v.opt(k));
				out.put(row);
			}
		return out;
	}

	// ---- charts ----

	/** Points of one assessment value: 100 minus POINTS_PER_ERROR per error (accuracy, boundary, focus, velocity), at least 0. */
	private static int points(JSONObject v)
	{
		int errors = v.optInt("accuracy") + v.optInt("boundary") + v.optInt("focus") + v.optInt("velocity");
		return Math.max(0, 100 - POINTS_PER_ERROR * errors);
	}

	/** The active catalogue skills, at most 15 (the app has 15 chart colours). */
	private List<JSONObject> activeSkills()
	{
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < skills.length() && out.size() < 15; i++)
			if (skills.optJSONObject(i).optBoolean("isactive"))
				out.add(skills.optJSONObject(i));
		return out;
	}

	/**
	 * Per active skill, the party's points and the max, min and average points of the players
	 * with the party's year of birth (the app's age group), each player counted with his best
	 * assessment value of that skill in the season. Ints; 0 where nobody has a value.
	 */
	private JSONArray ageGroup(int partyId, int season) throws JSONException
	{
		Set<Integer> group = new HashSet<Integer>();
		synchronized (parties) {
			int yob = yob(parties.get(partyId));
			for (JSONObject party : parties.values())
				if (yob > 0 && yob(party) == yob)
					group.add(party.optInt("partyid"));
		}
		Map<Integer, Map<Integer, Integer>> best = new HashMap<Integer, Map<Integer, Integer>>();
		for (JSONObject v : values(1, season))
			if (group.contains(v.optInt("partyid")))
				best.computeIfAbsent(v.optInt("skillid"), k -> new HashMap<Integer, Integer>()).merge(v.optInt("partyid"), points(v), Math::max);
		JSONArray out = new JSONArray();
		for (JSONObject skill : activeSkills()) {
			Map<Integer, Integer> pts = best.getOrDefault(skill.getInt("skillid"), Collections.<Integer, Integer>emptyMap());
			int max = 0, min = pts.isEmpty() ? 0 : Integer.MAX_VALUE, sum = 0;
			for (int p : pts.values()) {
				max = Math.max(max, p);
				min = Math.min(min, p);
				sum += p;
			}
			out.put(new JSONObject().put("skillid", skill.getInt("skillid")).put("name", skill.getString("name"))
					.put("partypoints", pts.getOrDefault(partyId, 0)).put("maxpoints", max).put("minpoints", min)
					.put("avgpoints", pts.isEmpty() ? 0 : sum / pts.size()));
		}
		return out;
	}

	/**
	 * Per active skill, the minutes the party trained (sum of "elapsed" seconds of its values
	 * of that type and season / 60), its ranking among all players by time on that skill (1 = most)
	 * and its level: under 30 minutes 1, under 120 minutes 2, else 3.
	 */
	private JSONArray trained(int partyId, int season, int type) throws JSONException
	{
		Map<Integer, Map<Integer, Integer>> seconds = new HashMap<Integer, Map<Integer, Integer>>();
		for (JSONObject v : values(type, season))
			seconds.computeIfAbsent(v.optInt("skillid"), k -> new HashMap<Integer, Integer>()).merge(v.optInt("partyid"), v.optInt("elapsed"), Integer::sum);
		JSONArray out = new JSONArray();
		for (JSONObject skill : activeSkills()) {
			Map<Integer, Integer> secs = seconds.getOrDefault(skill.getInt("skillid"), Collections.<Integer, Integer>emptyMap());
			int mine = secs.getOrDefault(partyId, 0), ranking = 1;
			for (int s : secs.values())
				if (s > mine)
					ranking++;
			int minutes = mine / 60;
			out.put(new JSONObject().put("skillid", skill.getInt("skillid")).put("name", skill.getString("name"))
					.put("level", minutes < 30 ? 1 : minutes < 120 ? 2 : 3).put("ranking", ranking).put("trained", minutes));
		}
		return out;
	}

	// ---- catalogue sync ----

	private static JSONObject find(JSONArray items, String idKey, int id)
	{
		for (int i = 0; i < items.length(); i++)
			if (items.optJSONObject(i).optInt(idKey) == id)
				return items.optJSONObject(i);
		return null;
	}

	/**
	 * The catalogue items the app lacks (id not in idList) or that changed on or after
	 * updatedon (a day, "yyyy-M-d"; unreadable = no date limit), of the sport asked (0 = any).
	 * Drills get the dr_ and dp_ audit fields from the catalogue's createdon/updatedon and
	 * absolute image URLs on this server.
	 */
	private JSONArray sync(JSONArray items, String idKey, Map<String, String> q) throws JSONException
	{
		Set<Integer> known = new HashSet<Integer>();
		if (q.get("idList") != null && !q.get("idList").isEmpty()) {
			JSONArray ids = new JSONArray(q.get("idList"));
			for (int i = 0; i < ids.length(); i++)
				known.add(ids.getInt(i));
		}
		LocalDate since = day(q.get("updatedon"));
		int sport = q.containsKey("sportid") ? num(q.get("sportid")) : 0;
		JSONArray out = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject skill = find(skills, "skillid", item.getInt("skillid"));
			if (sport > 0 && skill != null && skill.optInt("sportid") != sport)
				continue;
			LocalDate changed = LocalDate.parse(item.getString("updatedon").substring(0, 10));
			if (known.contains(item.getInt(idKey)) && since != null && changed.isBefore(since))
				continue;
			JSONObject row = new JSONObject(item.toString());
			if (idKey.equals("drillid")) {
				row.remove("createdon");
				row.remove("updatedon");
				for (String pre : new String[] { "dr_", "dp_" })
					row.put(pre + "createdon", item.getString("createdon")).put(pre + "createdby", 1)
							.put(pre + "updatedon", item.getString("updatedon")).put(pre + "updatedby", 1);
				row.put("sml_image", baseUrl() + "/img/" + item.getString("sml_image"))
						.put("lrg_image", baseUrl() + "/img/" + item.getString("lrg_image"));
			}
			out.put(row);
		}
		return out;
	}

	private static LocalDate day(String s)
	{
		try {
			String[] f = s.trim().split("\\D+");
			return LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	// ---- seasons ----

	/**
	 * The season holding a date: seasons are calendar quarters, numbered on from 2000
	 * (seasonid = (year - 2000) * 4 + quarter), so each quarter's first day starts a new season.
	 */
	private static JSONObject season(LocalDate date) throws JSONException
	{
		int quarter = (date.getMonthValue() - 1) / 3;
		LocalDate start = LocalDate.of(date.getYear(), quarter * 3 + 1, 1);
		LocalDate end = start.plusMonths(3).minusDays(1);
		return new JSONObject().put("seasonid", (date.getYear() - 2000) * 4 + quarter + 1)
				.put("name", "Season " + date.getYear() + " Q" + (quarter + 1))
				.put("description", "From " + start + " to " + end)
				.put("starton", start + "T00:00:00").put("endon", end + "T00:00:00")
				.put("createdon", start + "T00:00:00").put("createdby", 1).put("isactive", true);
	}
}
