/*
 * Stand-in for the school's web server (NetworkConfig.BASEURL): answers api/, uploads/ and pdf/ on
 * loopback from the seed data schoolserver/seed.json, and keeps what the app sends (device and
 * student tokens, new students, appointments, leave notes, poll answers) so later reads return it.
 * Seed strings "~N" or "~N rest" become the date today+N days ("yyyy-MM-dd") followed by rest.
 */
package com.stubs.schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolServer {
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOwD9yKFTEMLQkAohlRQXOAUokAAAAASUVORK5CYII=");
    static final Pattern DAY = Pattern.compile("~(-?\\d+)(.*)");
    final HttpServer http;
    final JsonObject db;
    final Set<String> files = new HashSet<>();

    public static SchoolServer start(int port) throws IOException {
        return new SchoolServer(port);
    }

    SchoolServer(int port) throws IOException {
        db = JsonParser.parseReader(new InputStreamReader(SchoolServer.class.getResourceAsStream("/schoolserver/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        prepare(db, true);
        for (String t : new String[]{"devices", "tokens", "answers"}) db.add(t, new JsonArray());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** A copy of a table (seeded or recorded: devices, tokens, students, appointments, leaves, answers). */
    public synchronized JsonArray table(String name) {
        return db.getAsJsonArray(name).deepCopy();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("School server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getBaseUrl());
    }

    /** Expands "~N" dates and notes file names; rows of tables (and of image_list) get a default status and updated_on. */
    void prepare(JsonElement e, boolean rows) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                if (rows && !c.getAsJsonObject().has("status")) c.getAsJsonObject().addProperty("status", "1");
                if (rows && !c.getAsJsonObject().has("updated_on")) c.getAsJsonObject().addProperty("updated_on", "~-7 09:00:00");
                prepare(c, false);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    String s = v.getAsString();
                    Matcher m = DAY.matcher(s);
                    if (m.matches()) en.setValue(new JsonPrimitive(LocalDate.now().plusDays(Integer.parseInt(m.group(1))) + m.group(2)));
                    if (s.matches("[\\w.-]+\\.(png|jpg|pdf)")) files.add(s);
                } else prepare(v, e == db || en.getKey().equals("image_list"));
            }
        }
    }

    /** Records a row sent by the app, updated now. */
    JsonObject add(String table, JsonObject o) {
        o.addProperty("updated_on", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        JsonArray a = new JsonArray();
        a.add(o);
        prepare(a, true);
        db.getAsJsonArray(table).add(o);
        return o;
    }

    synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath(), type = "application/json; charset=utf-8";
        byte[] out = null;
        try {
            String file = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/api/")) {
                String[] s = path.substring(5).split("/", -1);
                for (int i = 0; i < s.length; i++) s[i] = URLDecoder.decode(s[i].replace("+", "%2B"), "UTF-8");
                Map<String, String> q = new HashMap<>();
                String raw = ex.getRequestURI().getRawQuery();
                if (raw != null) for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
                JsonElement r = api(s, q, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (r != null) out = r.toString().getBytes(StandardCharsets.UTF_8);
            } else if ((path.startsWith("/uploads/") || path.startsWith("/pdf/")) && files.contains(file)) {
                boolean isPdf = file.endsWith(".pdf");
                out = isPdf ? pdf(file) : PNG;
                type = isPdf ? "application/pdf" : "image/png";
            }
        } catch (RuntimeException e) {
            out = null; // missing or malformed parameters
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    JsonElement api(String[] s, Map<String, String> q, String body) {
        String[] p = new String[Math.max(0, s.length - 2)];
        System.arraycopy(s, s.length - p.length, p, 0, p.length);
        String route = s.length > 1 ? s[0] + "/" + s[1] : s[0];
        if (route.startsWith("school/getSchools")) {
            String name = route.contains("school_name=") ? route.substring(route.indexOf('=') + 1) : "";
            JsonArray res = new JsonArray();
            for (JsonElement e : db.getAsJsonArray("schools")) {
                JsonObject sc = e.getAsJsonObject();
                if (str(sc, "school_name").toLowerCase().contains(name.toLowerCase())
                        && (p.length == 0 || !find("students", "school_id", str(sc, "school_id"), "phone", p[0]).isEmpty())) res.add(sc);
            }
            return ok(res);
        }
        switch (route) {
            case "student/setDeviceToken": { // phone/imei/token
                JsonObject d = first(find("devices", "phone", p[0], "imei", p[1]));
                if (d == null) d = add("devices", row("device_id", "DEV" + (db.getAsJsonArray("devices").size() + 1), "phone", p[0], "imei", p[1]));
                d.addProperty("token", p[2]);
                return ok(d.get("device_id"));
            }
            case "school/checkPhone":
                return new JsonPrimitive(!find("students", "school_id", p[0], "phone", p[1]).isEmpty());
            case "school/getSchool":
                return one("schools", p, "school_id");
            case "school/studentMap": { // name/phone/school name
                JsonObject sc = null;
                for (JsonElement e : db.getAsJsonArray("schools"))
                    if (str(e.getAsJsonObject(), "school_name").equalsIgnoreCase(p[2])) sc = e.getAsJsonObject();
                if (sc != null) for (JsonElement e : find("students", "school_id", str(sc, "school_id"), "phone", p[1])) {
                    JsonObject st = e.getAsJsonObject();
                    String n = str(st, "first_name") + " " + str(st, "last_name"), m = str(st, "middle_name");
                    if (p[0].trim().equalsIgnoreCase(n) || p[0].trim().equalsIgnoreCase(n.replace(" ", " " + m + " ")))
                        return ok(st);
                }
                return ok(new JsonPrimitive(""));
            }
            case "student/getStudent": { // school/grade/course/section/dob/phone
                JsonArray res = find("students", "school_id", p[0], "grade_id", p[1], "course_id", p[2], "section_id", p[3], "dob", p[4], "phone", p[5]);
                return res.isEmpty() ? fail("No student found") : ok(res);
            }
            case "student/addstudent": {
                JsonObject in = JsonParser.parseString(body).getAsJsonObject();
                if (find("schools", "school_id", str(in, "school_id")).isEmpty() || str(in, "fname").isEmpty()) return fail("Invalid student");
                int id = 0;
                for (JsonElement e : db.getAsJsonArray("students")) id = Math.max(id, e.getAsJsonObject().get("student_id").getAsInt());
                JsonObject st = row("student_id", "" + (id + 1), "school_id", str(in, "school_id"), "first_name", str(in, "fname"), "middle_name", str(in, "mname"),
                        "last_name", str(in, "lname"), "email", str(in, "p_email"), "phone", str(in, "p_contact"), "dob", str(in, "dob"), "gender", str(in, "gender"),
                        "grade_id", str(in, "grade_id"), "course_id", str(in, "course_id"), "section_id", str(in, "section_id"));
                add("students", st);
                JsonObject r = row("message", "Student added");
                r.addProperty("status", 1);
                r.addProperty("insertedId", id + 1);
                return r;
            }
            case "student/setStudentToken": { // school/student/device/token
                if (find("students", "school_id", p[0], "student_id", p[1]).isEmpty()) return fail("Student not found");
                JsonObject t = first(find("tokens", "school_id", p[0], "student_id", p[1], "device_id", p[2]));
                if (t == null) t = add("tokens", row("school_id", p[0], "student_id", p[1], "device_id", p[2]));
                t.addProperty("token", p[3]);
                return ok(new JsonPrimitive("Student registered"));
            }
            case "student/checkstatus": { // student/school
                JsonObject st = first(find("students", "student_id", p[0], "school_id", p[1]));
                JsonObject r = new JsonObject();
                r.addProperty("status", st != null && str(st, "status").equals("1"));
                return r;
            }
            case "version/android_version": { // package/version
                String[] a = p[1].split("\\."), b = db.get("version").getAsString().split("\\.");
                int c = 0;
                for (int i = 0; c == 0 && i < Math.max(a.length, b.length); i++)
                    c = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
                return new JsonPrimitive(c >= 0);
            }
            case "timetable/getTimetable": return list("timetable", p, "school_id", "course_id", "grade_id", "section_id");
            case "album/getAlbum": return list("albums", p, "school_id");
            case "announcement/getAnnouncement": return list("announcements", p, "school_id", "course_id", "grade_id", "section_id", "student_id");
            case "cms/getCms": return one("cms", p, "school_id", "page");
            case "principle/getPrinciple": return one("principal", p, "school_id");
            case "poll/getPollWithParameters": return list("polls", p, "school_id", "grade_id", "section_id");
            case "poll/setPollanswer": { // school/student/poll/option/device
                JsonObject poll = first(find("polls", "school_id", p[0], "poll_id", p[2]));
                boolean has = false;
                if (poll != null) for (JsonElement e : poll.getAsJsonArray("poll_option")) has |= str(e.getAsJsonObject(), "option_id").equals(p[3]);
                if (!has || find("students", "school_id", p[0], "student_id", p[1]).isEmpty()) return fail("Invalid answer");
                JsonObject a = first(find("answers", "school_id", p[0], "student_id", p[1], "poll_id", p[2]));
                if (a == null) a = add("answers", row("school_id", p[0], "student_id", p[1], "poll_id", p[2]));
                a.addProperty("option_id", p[3]);
                a.addProperty("device_id", p[4]);
                return ok(new JsonPrimitive("Thank you for your answer."));
            }
            case "syllabus/getSyllabus": return list("syllabus", p, "school_id", "course_id", "grade_id");
            case "newsletter/getNewsletterWithParameters": return list("newsletters", p, "school_id", "grade_id", "section_id");
            case "studentsheet/getStudent": return list("students", p, "school_id", "staff_id");
            case "event/getEventWithParameters": return list("events", p, "school_id", "grade_id", "section_id");
            case "notice/getNotice": return list("notices", p, "school_id", "grade_id", "section_id");
            case "holiday/getHoliday": return list("holidays", p, "school_id");
            case "examtimetable/getExamtimetable": return list("exams", p, "school_id", "course_id", "grade_id");
            case "appointment/getStudentAppointment": return list("appointments", p, "school_id", "student_id");
            case "appointment/getTodayAppointment": { // school/date: that day's bookings
                JsonArray res = new JsonArray();
                for (JsonElement e : find("appointments", "school_id", p[0], "app_date", p[1]))
                    if (!str(e.getAsJsonObject(), "status").equalsIgnoreCase("Rejected")) res.add(e);
                return ok(res);
            }
            case "appointment/addAppointment": { // date/time/subject/description.../student/school
                int n = p.length;
                StringBuilder desc = new StringBuilder(p[3]);
                for (int i = 4; i < n - 2; i++) desc.append('/').append(p[i]);
                if (find("students", "school_id", p[n - 1], "student_id", p[n - 2]).isEmpty() || !p[0].matches("\\d{4}-\\d\\d-\\d\\d")) return fail("Invalid appointment");
                for (JsonElement e : find("appointments", "school_id", p[n - 1], "app_date", p[0], "app_time", p[1]))
                    if (!str(e.getAsJsonObject(), "status").equalsIgnoreCase("Rejected")) return fail("This time slot is already booked.");
                JsonObject a = row("id", "" + (db.getAsJsonArray("appointments").size() + 1), "school_id", p[n - 1], "student_id", p[n - 2], "app_date", p[0],
                        "app_time", p[1], "app_title", p[2], "app_desc", desc.toString(), "status", "Pending");
                add("appointments", a);
                return ok(new JsonPrimitive("Appointment requested."));
            }
            case "leave-application-history.php":
                return ok(find("leaves", "school_id", q.get("school_id"), "student_id", q.get("student_id")));
            case "leave-application-request.php": {
                String date = q.get("leave_date");
                if (find("students", "school_id", q.get("school_id"), "student_id", q.get("student_id")).isEmpty() || date == null || !date.matches("\\d{4}-\\d\\d-\\d\\d")
                        || blank(q.get("title")) || blank(q.get("reason"))) return fail("Invalid leave application");
                JsonObject l = row("school_id", q.get("school_id"), "student_id", q.get("student_id"), "title", q.get("title"), "reason", q.get("reason"), "leave_date", date);
                add("leaves", l);
                JsonObject r = row("message", "Leave application sent.");
                r.addProperty("status", 1);
                return r;
            }
        }
        return null;
    }

    /** Rows of a table matched against the leading parameters; a further parameter is "since" (epoch ms). */
    JsonElement list(String table, String[] p, String... keys) {
        JsonArray res = new JsonArray();
        long since = p.length > keys.length ? Long.parseLong(p[keys.length]) : -1;
        for (JsonElement e : db.getAsJsonArray(table)) {
            JsonObject o = e.getAsJsonObject();
            boolean m = str(o, "school_id").equals(p[0]) && time(o) > since;
            for (int i = 1; i < keys.length; i++) m &= str(o, keys[i]).isEmpty() || str(o, keys[i]).equals("0") || str(o, keys[i]).equals(p[i]);
            if (m) res.add(o);
        }
        return ok(res);
    }

    /** The single matching row, or status 0 when there is none (or none updated after "since"). */
    JsonElement one(String table, String[] p, String... keys) {
        JsonArray r = ((JsonObject) list(table, p, keys)).getAsJsonArray("response");
        return r.isEmpty() ? fail("No new data") : ok(r.get(0));
    }

    /** Rows whose named fields equal the given values (pairs key, value). */
    JsonArray find(String table, String... kv) {
        JsonArray res = new JsonArray();
        for (JsonElement e : db.getAsJsonArray(table)) {
            boolean m = true;
            for (int i = 0; i < kv.length; i += 2) {
                String v = str(e.getAsJsonObject(), kv[i]);
                m &= kv[i].equals("phone") ? digits(v).equals(digits(kv[i + 1])) && !v.isEmpty() : v.equals(kv[i + 1]);
            }
            if (m) res.add(e);
        }
        return res;
    }

    static String digits(String phone) {
        String d = phone == null ? "" : phone.replaceAll("\\D", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static long time(JsonObject o) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(o, "updated_on")).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static JsonObject first(JsonArray a) {
        return a.isEmpty() ? null : a.get(0).getAsJsonObject();
    }

    static String str(JsonObject o, String k) {
        JsonElement v = o.get(k);
        return v == null || v.isJsonNull() ? "" : v.getAsString().trim();
    }

    static JsonObject row(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    static JsonObject ok(JsonElement response) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.add("response", response);
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("message", message);
        return o;
    }

    /** A one-page PDF showing the file's name, with a correct cross-reference table. */
    static byte[] pdf(String title) {
        String text = "BT /F1 16 Tf 20 50 Td (" + title.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] obj = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 100]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n"), x = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < obj.length; i++) {
            x.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
        }
        int start = b.length();
        b.append(x).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
