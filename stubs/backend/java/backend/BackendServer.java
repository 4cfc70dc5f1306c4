// Stand-in for the temple's backend server (the real one cannot be had): it answers the app's
// multipart POSTs to api/<call> from an in-memory store loaded from stubs/backend/seed.json, and
// serves uploaded files back at uploads/<name>.
package backend;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class BackendServer {

    // Timestamps (createdAt, updatedAt, date, completedDate, reopen and comment dates) are
    // "yyyy-MM-dd HH:mm:ss"; a comment group's date is "yyyy-MM-dd". Event dates are "d-M-yyyy"
    // and event times "hh:mm AM", as the app sends them.
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter EVENT_DATE = DateTimeFormatter.ofPattern("d-M-yyyy");
    static final DateTimeFormatter EVENT_TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    static final int PAGE = 10;

    /*
     * The live store (data()), every list oldest first, every file a name inside the uploads folder:
     * temples [{uniqid, name}]
     * users [{userId, templeId, rolename admin|manager|staff, departmentId (manager) | categoryId (staff),
     *         first_name, last_name, email, mobile, address, image, createdAt}]
     * departments [{uniqid, templeId, name}]; categories [{uniqid, templeId, departmentId, name}]
     * complaints [{uniqid, templeId, userId (who added it), departmentId, categoryId, staffId ("" none),
     *         title, description, reason, status "1".."4", date, updatedAt, completedDate, image [names],
     *         reopen [{date, description}] newest first}]
     * events [{uniqid, templeId, userId, title, date, time, location, description, media, manager [ids], staff [ids]}]
     * requestCategories [{uniqid, name}]
     * requests [{uniqid, templeId, userId, categoryId, title, description, quantity, createdAt,
     *         status [{name New|DISPATCHED|Completed, date}], comments [{align, userId, name, templeName,
     *         image, comment, attachment, date}]}]
     * devices [{userId, deviceId, firebaseId, fcmToken, deviceType, versionName, deviceName, osVersion}]
     */
    private final NanoHTTPD http;
    private final JSONObject data;
    private final File uploads;
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, String> openCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int seq = 100;

    private BackendServer(int port) throws Exception {
        http = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession session) {
                return BackendServer.this.serve(session);
            }
        };
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8));
        uploads = Files.createTempDirectory("backend-uploads").toFile();
        int shade = 0;
        for (JSONObject c : list("complaints")) {
            for (int i = 0; i < c.getJSONArray("image").length(); i++) drawPng(c.getJSONArray("image").getString(i), shade++);
        }
        for (JSONObject r : list("requests")) {
            for (JSONObject m : list(r.getJSONArray("comments"))) {
                if (!m.getString("attachment").isEmpty()) drawPng(m.getString("attachment"), shade++);
            }
        }
        for (JSONObject e : list("events")) {
            e.put("date", LocalDate.now().plusDays(e.getInt("inDays")).format(EVENT_DATE));
            e.remove("inDays");
        }
    }

    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("Backend stand-in could not start", e);
        }
    }

    public void stop() {
        http.stop();
        for (File f : uploads.listFiles()) f.delete();
        uploads.delete();
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in on " + server.base());
        Thread.currentThread().join();
    }

    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    // Synchronized like serve(): a call being answered is seen whole.
    public synchronized JSONObject data() {
        return data;
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized Response serve(IHTTPSession session) {
        String uri = session.getUri();
        try {
            if (session.getMethod() == Method.GET && uri.startsWith("/uploads/")) {
                String name = uri.substring("/uploads/".length());
                File file = new File(uploads, name);
                if (name.contains("/") || !file.isFile()) return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not found");
                return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, NanoHTTPD.getMimeTypeForFile(name), new FileInputStream(file), file.length());
            }
            Map<String, String> files = new HashMap<>();
            if (session.getMethod() == Method.POST) session.parseBody(files);
            JSONObject reply;
            if (!"simplerestapi".equals(session.getHeaders().get("auth")) || !"frontend-client".equals(session.getHeaders().get("client"))) {
                reply = error("Unauthorized");
            } else if (session.getMethod() != Method.POST || !uri.startsWith("/api/")) {
                reply = error("Unknown call " + uri);
            } else {
                reply = call(uri.substring("/api/".length()), new Call(session.getParameters(), files));
            }
            return json(reply);
        } catch (Fail f) {
            return json(error(f.getMessage()));
        } catch (Exception e) {
            return json(error(String.valueOf(e)));
        }
    }

    private JSONObject call(String name, Call c) throws Exception {
        switch (name) {
            // ------------------------------------------------ session and people
            case "verifyMobile": {
                JSONObject u = first(list("users"), is("mobile", c.p("mobile")));
                if (u == null) throw new Fail("Mobile number is not registered");
                String code = String.valueOf(1000 + random.nextInt(9000));
                lastCodes.put(u.getString("mobile"), code);
                openCodes.put(u.getString("mobile"), code);
                System.out.println("OTP for " + u.getString("mobile") + ": " + code);
                return ok("Code sent", person(u));
            }
            case "verifyOtp":
                if (!c.p("otp").equals(openCodes.get(c.p("mobile")))) throw new Fail("Invalid verification code");
                openCodes.remove(c.p("mobile"));
                return ok("Verified", null);
            case "deviceInfo": {
                user(c.p("userId"));
                JSONObject d = first(list("devices"), is("deviceId", c.p("deviceId")));
                if (d == null) data.getJSONArray("devices").put(d = new JSONObject());
                for (String k : new String[]{"userId", "firebaseId", "deviceId", "fcmToken", "deviceType", "versionName", "deviceName", "osVersion"}) d.put(k, c.p(k));
                return ok("Device saved", null);
            }
            case "logOut": {
                String deviceId = c.p("deviceId");
                JSONArray kept = new JSONArray();
                for (JSONObject d : list("devices")) if (!d.getString("deviceId").equals(deviceId)) kept.put(d);
                data.put("devices", kept);
                return ok("Logged out", null);
            }
            case "changeProfilePhoto": {
                JSONObject u = user(c.p("userId"));
                u.put("image", c.save("file"));
                return ok("Photo changed", url(u.getString("image")));
            }
            case "departmentList": {
                temple(c.p("templeId"));
                JSONArray out = new JSONArray();
                for (JSONObject d : list("departments")) {
                    if (!d.getString("templeId").equals(c.p("templeId"))) continue;
                    JSONArray managers = new JSONArray();
                    for (JSONObject u : list("users")) if (d.getString("uniqid").equals(u.optString("departmentId"))) managers.put(person(u));
                    out.put(ref(d).put("managerRecords", managers));
                }
                return ok("Departments", out);
            }
            case "addDepartment":
                temple(c.p("templeId"));
                user(c.p("userId"));
                if (c.p("name").trim().isEmpty()) throw new Fail("Department name is required");
                data.getJSONArray("departments").put(new JSONObject().put("uniqid", newId("D")).put("templeId", c.p("templeId")).put("name", c.p("name").trim()));
                return ok("Department added", null);
            case "categoryList": {
                temple(c.p("templeId"));
                JSONArray out = new JSONArray();
                for (JSONObject k : list("categories")) {
                    if (!k.getString("templeId").equals(c.p("templeId"))) continue;
                    JSONArray staff = new JSONArray();
                    for (JSONObject u : list("users")) if (k.getString("uniqid").equals(u.optString("categoryId"))) staff.put(person(u));
                    out.put(ref(k).put("departmentId", k.getString("departmentId")).put("staffRecords", staff));
                }
                return ok("Categories", out);
            }
            case "managerList":
            case "staffList": {
                temple(c.p("templeId"));
                String role = name.equals("managerList") ? "manager" : "staff";
                JSONArray out = new JSONArray();
                for (JSONObject u : list("users")) {
                    if (u.getString("rolename").equals(role) && u.getString("templeId").equals(c.p("templeId"))) out.put(person(u));
                }
                return ok("People", out);
            }
            case "addManager":
            case "addStaff": {
                temple(c.p("templeId"));
                user(c.p("userId"));
                boolean manager = name.equals("addManager");
                JSONObject u = new JSONObject().put("userId", newId("U")).put("templeId", c.p("templeId"))
                        .put("rolename", manager ? "manager" : "staff").put("image", "").put("createdAt", now());
                fillPerson(u, c, manager);
                data.getJSONArray("users").put(u);
                return ok(manager ? "Manager added" : "Staff added", null);
            }
            case "editManager":
            case "editStaff": {
                boolean manager = name.equals("editManager");
                JSONObject u = user(c.p(manager ? "managerId" : "staffId"));
                if (!u.getString("rolename").equals(manager ? "manager" : "staff")) throw new Fail("No such " + (manager ? "manager" : "staff member"));
                user(c.p("userId"));
                fillPerson(u, c, manager);
                return ok(manager ? "Manager updated" : "Staff updated", null);
            }
            // ------------------------------------------------ complaints
            case "addComplaint":
            case "addComplaintManager": {
                temple(c.p("templeId"));
                user(c.p("userId"));
                String staffId = name.equals("addComplaint") ? c.p("staffId") : "";
                if (!staffId.isEmpty()) staff(staffId);
                find("departments", c.p("departmentId"), "Department");
                find("categories", c.p("categoryId"), "Category");
                JSONObject k = new JSONObject().put("uniqid", newId("CP")).put("templeId", c.p("templeId")).put("userId", c.p("userId"))
                        .put("departmentId", c.p("departmentId")).put("categoryId", c.p("categoryId")).put("staffId", staffId)
                        .put("title", c.p("title")).put("description", c.p("description")).put("reason", "")
                        .put("status", staffId.isEmpty() ? "1" : "2").put("date", now()).put("updatedAt", now()).put("completedDate", "")
                        .put("image", new JSONArray(c.saveAll("image"))).put("reopen", new JSONArray());
                data.getJSONArray("complaints").put(k);
                return ok("Complaint added", null);
            }
            case "complaintListAdmin":
                return ok("Complaints", page(complaints(c, is("status", c.p("status"))), c), this::complaintView);
            case "complaintListManager":
                return ok("Complaints", page(complaints(c, is("status", c.p("status")).and(is("departmentId", c.p("departmentId")))), c), this::complaintView);
            case "staffComplaintList": {
                List<JSONObject> all = complaints(c, is("status", c.p("status")).and(is("staffId", c.p("staffId"))));
                return ok("Complaints", page(all, c), this::complaintView).put("count", String.valueOf(all.size()));
            }
            case "complaintDetails":
                return ok("Complaint", complaintView(complaint(c)));
            case "assignComplaint": {
                JSONObject k = complaint(c);
                staff(c.p("staffId"));
                find("categories", c.p("categoryId"), "Category");
                k.put("staffId", c.p("staffId")).put("categoryId", c.p("categoryId")).put("description", c.p("description"))
                        .put("status", "2").put("updatedAt", now());
                return ok("Complaint assigned", null);
            }
            case "editComplaint":
            case "editComplaintManager": {
                JSONObject k = complaint(c);
                user(c.p("userId"));
                find("categories", c.p("categoryId"), "Category");
                if (name.equals("editComplaint")) {
                    if (!c.p("staffId").isEmpty()) staff(c.p("staffId"));
                    find("departments", c.p("departmentId"), "Department");
                    k.put("staffId", c.p("staffId")).put("departmentId", c.p("departmentId"));
                }
                k.put("categoryId", c.p("categoryId")).put("title", c.p("title")).put("description", c.p("description"))
                        .put("reason", c.p("reason")).put("updatedAt", now());
                for (String image : c.saveAll("image")) k.getJSONArray("image").put(image);
                return ok("Complaint updated", null);
            }
            case "deleteImage": {
                JSONObject k = complaint(c);
                JSONArray images = k.getJSONArray("image");
                int tag;
                try {
                    tag = Integer.parseInt(c.p("imageTag"));
                } catch (NumberFormatException e) {
                    tag = -1;
                }
                if (tag < 0 || tag >= images.length()) throw new Fail("Image not found");
                JSONArray kept = new JSONArray();
                for (int i = 0; i < images.length(); i++) if (i != tag) kept.put(images.get(i));
                k.put("image", kept).put("updatedAt", now());
                return ok("Image deleted", null);
            }
            case "reopenComplaint": {
                JSONObject k = complaint(c);
                JSONArray reopen = new JSONArray().put(new JSONObject().put("date", now()).put("description", c.p("note")));
                for (int i = 0; i < k.getJSONArray("reopen").length(); i++) reopen.put(k.getJSONArray("reopen").get(i));
                k.put("reopen", reopen).put("status", "2").put("completedDate", "").put("updatedAt", now());
                return ok("Complaint reopened", null);
            }
            case "changeComplaintStatus": {
                JSONObject k = complaint(c);
                user(c.p("userId"));
                String status = c.p("status");
                if (!status.equals("3") && !status.equals("4")) throw new Fail("Unknown status " + status);
                k.put("status", status).put("updatedAt", now());
                if (status.equals("4")) k.put("completedDate", now());
                return ok("Status changed", null);
            }
            case "dashboard": {
                JSONObject out = new JSONObject().put("newComptCount", String.valueOf(complaints(c, is("status", "1")).size()));
                String[] keys = {"pending", "progress", "completed"};
                for (int s = 0; s < 3; s++) {
                    out.put(keys[s], views(complaints(c, is("status", String.valueOf(s + 2)))));
                }
                return ok("Dashboard", out);
            }
            case "staffDashboard": {
                staff(c.p("userId"));
                Predicate<JSONObject> mine = is("staffId", c.p("userId"));
                List<JSONObject> pending = complaints(c, mine.and(is("status", "2")));
                return ok("Dashboard", new JSONObject().put("pendindComptCount", String.valueOf(pending.size()))
                        .put("progressComptCount", String.valueOf(complaints(c, mine.and(is("status", "3"))).size()))
                        .put("completedComptCount", String.valueOf(complaints(c, mine.and(is("status", "4"))).size()))
                        .put("pending", views(pending)));
            }
            case "search":
                return ok("Complaints", views(found(complaints(c, titleHas(c.p("query"))))));
            case "searchManager":
                return ok("Complaints", views(found(complaints(c, titleHas(c.p("query")).and(is("departmentId", c.p("departmentId")))))));
            case "searchStaff":
                return ok("Complaints", views(found(complaints(c, titleHas(c.p("query")).and(is("staffId", c.p("userId")))))));
            // ------------------------------------------------ events
            case "addEvent":
            case "addEventWithMedia":
                data.getJSONArray("events").put(fillEvent(new JSONObject().put("uniqid", newId("E")).put("media", ""), c, name.endsWith("WithMedia")));
                return ok("Event added", null);
            case "editEvent":
            case "editEventWithMedia":
                fillEvent(find("events", c.p("eventId"), "Event"), c, name.endsWith("WithMedia"));
                return ok("Event updated", null);
            case "getEventByAdmin": {
                temple(c.p("templeId"));
                List<JSONObject> events = newestFirst(list("events"), is("templeId", c.p("templeId")));
                return ok("Events", page(events, c), this::eventView);
            }
            case "getEventByManagerStaff": {
                user(c.p("userId"));
                String role = c.p("role");
                if (!role.equals("3") && !role.equals("4")) throw new Fail("Unknown role " + role);
                String key = role.equals("3") ? "manager" : "staff", userId = c.p("userId");
                List<JSONObject> events = newestFirst(list("events"), e -> holds(e.optJSONArray(key), userId));
                return ok("Events", page(events, c), this::eventView);
            }
            case "getEventDetails":
                return ok("Event", new JSONArray().put(eventView(find("events", c.p("eventId"), "Event"))));
            // ------------------------------------------------ requests
            case "getRequestCategory":
                return ok("Request categories", data.getJSONArray("requestCategories"));
            case "addRequest": {
                temple(c.p("templeId"));
                user(c.p("userId"));
                find("requestCategories", c.p("categoryId"), "Request category");
                data.getJSONArray("requests").put(new JSONObject().put("uniqid", newId("R")).put("templeId", c.p("templeId"))
                        .put("userId", c.p("userId")).put("categoryId", c.p("categoryId")).put("title", c.p("title"))
                        .put("description", c.p("description")).put("quantity", c.p("quantity")).put("createdAt", now())
                        .put("status", new JSONArray().put(new JSONObject().put("name", "New").put("date", now())))
                        .put("comments", new JSONArray()));
                return ok("Request added", null);
            }
            case "getAllRequest": {
                String templeId = user(c.p("userId")).getString("templeId");
                JSONArray out = new JSONArray();
                for (JSONObject r : page(newestFirst(list("requests"), is("templeId", templeId)), c)) {
                    out.put(new JSONObject().put("uniqid", r.getString("uniqid"))
                            .put("category", find("requestCategories", r.getString("categoryId"), "Request category").getString("name"))
                            .put("title", r.getString("title")).put("description", r.getString("description"))
                            .put("quantity", r.getString("quantity")).put("comment", r.getJSONArray("comments").length())
                            .put("createdAt", r.getString("createdAt")).put("status", r.getJSONArray("status")));
                }
                return ok("Requests", out);
            }
            case "getRequestDetails": {
                JSONObject r = find("requests", c.p("requestId"), "Request");
                Map<String, JSONArray> days = new TreeMap<>();
                JSONArray media = new JSONArray();
                for (JSONObject m : list(r.getJSONArray("comments"))) {
                    JSONObject chat = new JSONObject(m.toString()).put("attachment", url(m.getString("attachment"))).put("image", url(m.getString("image")));
                    days.computeIfAbsent(m.getString("date").substring(0, 10), d -> new JSONArray()).put(chat);
                    if (!m.getString("attachment").isEmpty()) media.put(new JSONObject().put("attachment", chat.getString("attachment")).put("date", m.getString("date")));
                }
                JSONArray groups = new JSONArray();
                for (Map.Entry<String, JSONArray> d : days.entrySet()) groups.put(new JSONObject().put("date", d.getKey()).put("chat", d.getValue()));
                return ok("Request", new JSONObject().put("totalComment", r.getJSONArray("comments").length()).put("totalMedia", media.length())
                        .put("commentData", groups).put("mediaData", media).put("statusDetails", r.getJSONArray("status")));
            }
            case "addComment": {
                JSONObject r = find("requests", c.p("requestId"), "Request");
                JSONObject u = user(c.p("userId"));
                String comment = c.p("comment");
                String attachment = c.files.containsKey("file") ? c.save("file") : "";
                if (comment.trim().isEmpty() && attachment.isEmpty()) throw new Fail("Add a comment or a file");
                r.getJSONArray("comments").put(new JSONObject().put("align", "right").put("userId", u.getString("userId"))
                        .put("name", u.getString("first_name") + " " + u.getString("last_name"))
                        .put("templeName", temple(u.getString("templeId")).getString("name")).put("image", u.getString("image"))
                        .put("comment", comment).put("attachment", attachment).put("date", now()));
                return ok("Comment added", null);
            }
            case "changeRequestStatus": {
                JSONObject r = find("requests", c.p("requestId"), "Request");
                JSONArray status = r.getJSONArray("status");
                if (!status.getJSONObject(status.length() - 1).getString("name").equals("DISPATCHED")) throw new Fail("Only a dispatched request can be completed");
                status.put(new JSONObject().put("name", "Completed").put("date", now()));
                return ok("Request completed", null);
            }
            default:
                throw new Fail("Unknown call " + name);
        }
    }

    // ---------------------------------------------------------------- replies

    private interface View {
        JSONObject of(JSONObject row) throws Exception;
    }

    private static Response json(JSONObject reply) {
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json", reply.toString());
    }

    private JSONObject ok(String message, Object out) throws Exception {
        JSONObject reply = new JSONObject().put("type", "success").put("message", message);
        return out == null ? reply : reply.put("data", out);
    }

    private JSONObject ok(String message, List<JSONObject> rows, View view) throws Exception {
        return ok(message, rows(rows, view));
    }

    private static JSONArray rows(List<JSONObject> rows, View view) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) out.put(view.of(row));
        return out;
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("type", "error").put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONArray views(List<JSONObject> complaints) throws Exception {
        return rows(complaints, this::complaintView);
    }

    private JSONObject person(JSONObject u) throws Exception {
        JSONArray department = new JSONArray(), category = new JSONArray();
        if (u.has("departmentId")) department.put(ref(find("departments", u.getString("departmentId"), "Department")));
        if (u.has("categoryId")) category.put(ref(find("categories", u.getString("categoryId"), "Category")));
        JSONObject out = new JSONObject().put("userId", u.getString("userId")).put("id", u.getString("userId")).put("uniqid", u.getString("userId"))
                .put("templeId", u.getString("templeId")).put("templeName", temple(u.getString("templeId")).getString("name"))
                .put("rolename", u.getString("rolename")).put("image", url(u.getString("image")))
                .put("department", department).put("category", category);
        for (String k : new String[]{"first_name", "last_name", "email", "mobile", "address", "createdAt"}) out.put(k, u.getString(k));
        return out;
    }

    private JSONObject complaintView(JSONObject k) throws Exception {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"uniqid", "templeId", "status", "title", "description", "reason", "date", "updatedAt", "completedDate"}) out.put(key, k.getString(key));
        out.put("category", new JSONArray().put(ref(find("categories", k.getString("categoryId"), "Category"))));
        out.put("department", new JSONArray().put(ref(find("departments", k.getString("departmentId"), "Department"))));
        JSONObject by = user(k.getString("userId"));
        JSONObject manager = first(list("users"), is("departmentId", k.getString("departmentId")));
        JSONArray managers = new JSONArray();
        if (manager != null) {
            managers.put(new JSONObject().put("uniqid", manager.getString("userId")).put("userId", manager.getString("userId"))
                    .put("first_name", manager.getString("first_name")).put("last_name", manager.getString("last_name"))
                    .put("created_By", by.getString("first_name") + " " + by.getString("last_name")));
        }
        out.put("manager", managers);
        JSONArray staff = new JSONArray();
        if (!k.getString("staffId").isEmpty()) {
            JSONObject s = user(k.getString("staffId"));
            staff.put(new JSONObject().put("uniqid", s.getString("userId")).put("userId", s.getString("userId"))
                    .put("first_name", s.getString("first_name")).put("last_name", s.getString("last_name")));
        }
        out.put("staff", staff);
        JSONArray images = new JSONArray();
        for (String image : strings(k.getJSONArray("image"))) images.put(url(image));
        return out.put("image", images).put("reopen", k.getJSONArray("reopen"));
    }

    private JSONObject eventView(JSONObject e) throws Exception {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"uniqid", "title", "location", "date", "time", "description"}) out.put(key, e.getString(key));
        out.put("remaining", ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(e.getString("date"), EVENT_DATE)));
        out.put("media", url(e.getString("media")));
        for (String key : new String[]{"manager", "staff"}) {
            JSONArray people = new JSONArray();
            for (String id : strings(e.getJSONArray(key))) {
                JSONObject u = user(id);
                people.put(new JSONObject().put("id", id).put("first_name", u.getString("first_name")).put("last_name", u.getString("last_name"))
                        .put("mobile", u.getString("mobile")).put("image", url(u.getString("image"))));
            }
            out.put(key + "Array", people);
        }
        return out;
    }

    private static JSONObject ref(JSONObject row) throws Exception {
        return new JSONObject().put("uniqid", row.getString("uniqid")).put("name", row.getString("name"));
    }

    private String url(String file) {
        return file.isEmpty() ? "" : base() + "uploads/" + file;
    }

    private String base() {
        return "http://127.0.0.1:" + http.getListeningPort() + "/";
    }

    // ---------------------------------------------------------------- store

    private void fillPerson(JSONObject u, Call c, boolean manager) throws Exception {
        String mobile = c.p("mobile");
        if (first(list("users"), is("mobile", mobile).and(x -> x != u)) != null) throw new Fail("Mobile number is already registered");
        if (manager) u.put("departmentId", find("departments", c.p("departmentId"), "Department").getString("uniqid"));
        else u.put("categoryId", find("categories", c.p("categoryId"), "Category").getString("uniqid"));
        for (String k : new String[]{"first_name", "last_name", "email", "mobile", "address"}) u.put(k, c.p(k));
    }

    private JSONObject fillEvent(JSONObject e, Call c, boolean withMedia) throws Exception {
        temple(c.p("templeId"));
        user(c.p("userId"));
        String date, time;
        try {
            date = LocalDate.parse(c.p("date"), EVENT_DATE).format(EVENT_DATE);
            time = LocalTime.parse(c.p("time").toUpperCase(Locale.ENGLISH), DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)).format(EVENT_TIME);
        } catch (java.time.format.DateTimeParseException ex) {
            throw new Fail("Date must be d-M-yyyy and time hh:mm AM");
        }
        Map<String, JSONArray> people = new HashMap<>();
        for (String key : new String[]{"manager", "staff"}) {
            Map<Integer, String> ids = new TreeMap<>();
            for (String part : c.params.keySet()) {
                if (part.startsWith(key + "[") && part.endsWith("]")) ids.put(Integer.parseInt(part.substring(key.length() + 1, part.length() - 1)), c.p(part));
            }
            for (String id : ids.values()) {
                if (!user(id).getString("rolename").equals(key)) throw new Fail("No such " + key + " " + id);
            }
            people.put(key, new JSONArray(ids.values()));
        }
        if (withMedia) e.put("media", c.save("file"));
        return e.put("manager", people.get("manager")).put("staff", people.get("staff")).put("templeId", c.p("templeId")).put("userId", c.p("userId")).put("title", c.p("title")).put("date", date)
                .put("time", time).put("location", c.p("location")).put("description", c.p("description"));
    }

    private List<JSONObject> complaints(Call c, Predicate<JSONObject> keep) throws Exception {
        temple(c.p("templeId"));
        return newestFirst(list("complaints"), keep.and(is("templeId", c.p("templeId"))));
    }

    private JSONObject complaint(Call c) throws Exception {
        JSONObject k = find("complaints", c.p("complaintId"), "Complaint");
        if (!k.getString("templeId").equals(c.p("templeId"))) throw new Fail("Complaint not found");
        return k;
    }

    /** A search with no match is refused, as the search screens expect. */
    private static List<JSONObject> found(List<JSONObject> rows) throws Fail {
        if (rows.isEmpty()) throw new Fail("No complaints found");
        return rows;
    }

    private static Predicate<JSONObject> titleHas(String query) {
        return k -> k.optString("title").toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT));
    }

    private static Predicate<JSONObject> is(String key, String value) {
        return row -> row.optString(key).equals(value);
    }

    private List<JSONObject> page(List<JSONObject> rows, Call c) throws Fail {
        int offset;
        try {
            offset = Integer.parseInt(c.p("offset"));
        } catch (NumberFormatException e) {
            throw new Fail("Bad offset");
        }
        return rows.subList(Math.min(Math.max(offset, 0), rows.size()), Math.min(Math.max(offset, 0) + PAGE, rows.size()));
    }

    private JSONObject temple(String id) throws Exception {
        return find("temples", id, "Temple");
    }

    private JSONObject user(String id) throws Exception {
        JSONObject u = first(list("users"), is("userId", id));
        if (u == null) throw new Fail("User not found");
        return u;
    }

    private JSONObject staff(String id) throws Exception {
        JSONObject u = user(id);
        if (!u.getString("rolename").equals("staff")) throw new Fail("Staff member not found");
        return u;
    }

    private JSONObject find(String table, String id, String what) throws Exception {
        JSONObject row = first(list(table), is("uniqid", id));
        if (row == null) throw new Fail(what + " not found");
        return row;
    }

    private List<JSONObject> list(String table) throws Exception {
        return list(data.getJSONArray(table));
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    private static List<String> strings(JSONArray array) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getString(i));
        return out;
    }

    private static boolean holds(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) if (array.optString(i).equals(value)) return true;
        return false;
    }

    private static JSONObject first(List<JSONObject> rows, Predicate<JSONObject> test) {
        for (JSONObject row : rows) if (test.test(row)) return row;
        return null;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows, Predicate<JSONObject> keep) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) if (keep.test(rows.get(i))) out.add(rows.get(i));
        return out;
    }

    private String newId(String prefix) {
        return prefix + (++seq);
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    private void drawPng(String name, int shade) throws Exception {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = 0xFF8000 ^ (shade * 0x1F3D5B & 0xFFFFFF);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, (x + y) % 8 < 4 ? rgb : 0xFFFFFF);
        ImageIO.write(image, "png", new File(uploads, name));
    }

    // ---------------------------------------------------------------- one request's parts

    private final class Call {
        final Map<String, List<String>> params;
        final Map<String, String> files;

        Call(Map<String, List<String>> params, Map<String, String> files) {
            this.params = params;
            this.files = files;
        }

        String p(String key) throws Fail {
            List<String> values = params.get(key);
            if (values == null || values.isEmpty()) throw new Fail("Missing " + key);
            return values.get(0);
        }

        // NanoHTTPD keeps repeated file parts as part, part1, part2 ...; each one's value is its original name.
        List<String> saveAll(String part) throws Exception {
            List<String> names = new ArrayList<>();
            for (int i = 0; files.containsKey(i == 0 ? part : part + i); i++) names.add(save(i == 0 ? part : part + i));
            return names;
        }

        String save(String part) throws Exception {
            if (!files.containsKey(part)) throw new Fail("Missing " + part);
            String name = (++seq) + "_" + p(part).replaceAll("[^A-Za-z0-9._-]", "_");
            Files.copy(Paths.get(files.get(part)), new File(uploads, name).toPath());
            return name;
        }
    }

    private static final class Fail extends Exception {
        Fail(String message) {
            super(message);
        }
    }
}
