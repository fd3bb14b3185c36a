// Stands in for the app's loyalty server (not reachable here).
// Keeps users, verification codes, sessions and access tokens, points, visits, rewards, notifications,
// ratings, contact messages and crash reports in memory, seeded from seed.json.
package stubhost;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class LoyaltyServer {

    public static final String PREFIX = "/WebAPI/api/";
    static final int TRIGGER_CHECK_IN = 1, TRIGGER_SPENT = 2, TRIGGER_REFERRAL = 5, TRIGGER_DEDUCTED = 11;
    static final int NOTICE_RATE_BRANCH = 1, NOTICE_REWARD = 3, NOTICE_MESSAGE = 7;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("uuuu-M-d");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    // Settings a caller may change while the server runs.
    public volatile long accessTokenSeconds = 3600;
    public volatile long codeSeconds = 300;
    public volatile Integer latestVersion;
    public volatile boolean forceUpdate;
    public volatile String lastDateToUpdate;
    public volatile double checkInRadiusKm;
    public volatile long checkInRepeatSeconds = 3600;
    public volatile int pageSize;

    private final Seed seed;
    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final Map<String, Pending> pending = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, Access> accessTokens = new HashMap<>();
    private final List<Map<String, String>> crashReports = new ArrayList<>();
    private final List<Map<String, String>> contactMessages = new ArrayList<>();
    private final List<Map<String, String>> ratings = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int nextId = 1;
    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;

    /** Seed read from the class path (/stubhost/seed.json). */
    public LoyaltyServer() throws IOException {
        this(LoyaltyServer.class.getResourceAsStream("/stubhost/seed.json"));
    }

    public LoyaltyServer(Path seedFile) throws IOException {
        this(Files.newInputStream(seedFile));
    }

    private LoyaltyServer(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("seed.json not found on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(reader, Seed.class);
        }
        latestVersion = seed.appVersion.versionNumber;
        forceUpdate = seed.appVersion.forceUpdate;
        lastDateToUpdate = seed.appVersion.lastDateToUpdate;
        checkInRadiusKm = seed.checkInRadiusKm;
        pageSize = seed.pageSize;
        Instant now = Instant.now();
        for (SeedUser s : seed.users) {
            User u = new User(nextId++, s.mobileNumber, s.countryId, s.code);
            u.firstName = s.firstName;
            u.lastName = s.lastName;
            u.gender = s.gender;
            u.maritalStatus = s.maritalStatus;
            u.birthDate = day(s.birthDate);
            u.wifeBirthdate = day(s.wifeBirthdate);
            u.anniversaryDate = day(s.anniversaryDate);
            for (SeedPoints p : s.history) {
                Instant at = now.minus(p.daysAgo, ChronoUnit.DAYS);
                Branch b = branch(String.valueOf(p.branchId));
                u.history.add(new PointsRow(p.points, p.triggerType, b == null ? null : b.name, at,
                        earned(p.triggerType) ? at.plus(seed.pointsValidDays, ChronoUnit.DAYS) : null));
                if (p.triggerType == TRIGGER_CHECK_IN && b != null) {
                    u.visits.add(new Visit(b.id, at));
                }
            }
            users.add(u);
            grantRewards(u);
        }
    }

    /** Starts on 127.0.0.1 at the port (0 = any free port) and returns the base URL. */
    public synchronized String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(PREFIX, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
        return baseUrl;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The current verification code sent to this number (there is no SMS), or null. */
    public synchronized String codeFor(String mobileNumber) {
        for (Pending p : pending.values()) {
            if (p.user.mobileNumber.equals(mobileNumber)) {
                return p.code;
            }
        }
        return null;
    }

    public synchronized User user(String mobileNumber) {
        for (User u : users) {
            if (u.mobileNumber.equals(mobileNumber)) {
                return u;
            }
        }
        return null;
    }

    public synchronized List<Map<String, String>> crashReports() {
        return new ArrayList<>(crashReports);
    }

    public synchronized List<Map<String, String>> contactMessages() {
        return new ArrayList<>(contactMessages);
    }

    public synchronized List<Map<String, String>> ratings() {
        return new ArrayList<>(ratings);
    }

    public static void main(String[] args) throws IOException {
        LoyaltyServer server = args.length > 1 ? new LoyaltyServer(Paths.get(args[1])) : new LoyaltyServer();
        System.out.println(server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring(PREFIX.length());
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("images/") && path.endsWith(".png")) {
                out = image(path.substring(7, path.length() - 4));
                type = "image/png";
            } else {
                Map<String, String> query = query(ex.getRequestURI().getRawQuery());
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                Object answer;
                synchronized (this) {
                    answer = route(ex.getRequestMethod() + " " + path, query, ex.getRequestHeaders(), body);
                }
                out = answer == null ? null : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                if (out == null) {
                    status = 404;
                }
            }
        } catch (Unauthorized e) {
            out = null;
            status = 401;
        }
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + status);
        if (out == null) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private Object route(String call, Map<String, String> q, Headers h, String rawBody) {
        JsonObject b;
        try {
            b = rawBody.trim().isEmpty() ? new JsonObject() : GSON.fromJson(rawBody, JsonObject.class);
        } catch (RuntimeException e) {
            return fail(1, "Malformed body");
        }
        int lang = "1".equals(h.getFirst("UserLanguage")) ? 1 : 2;
        try {
            switch (call) {
                case "GET Common/GetApplicationVersion": return applicationVersion(q.get("currentVersionNumber"));
                case "POST Common/ApplicationLogException": return logException(b);
                case "GET Common/GetAllCountriesWithCallingCode": return countries();
                case "POST Profile/VerifyMobileNumber": return verifyMobileNumber(b);
                case "POST Profile/CheckValidationCode": return checkValidationCode(h.getFirst("TempSessionToken"), q.get("verificationCode"));
                case "PUT Profile/ResendVerificationCode": return resendCode(h.getFirst("TempSessionToken"));
                case "GET Security/Login": return login(h.getFirst("SessionToken"));
                case "PUT Profile/UpdateProfile": return updateProfile(auth(h), b);
                case "GET Profile/GetProfileData": return profile(auth(h));
                case "PUT Profile/AddReferralCode": return addReferral(auth(h), q.get("referralId"));
                case "GET Profile/GetUserCode": return ok("Data", auth(h).code);
                case "PUT Profile/UpdateLanguage": return updateLanguage(auth(h), q.get("languageId"));
                case "GET Profile/GetProfileCurrentTier": return ok("Data", String.valueOf(tier(auth(h))));
                case "PUT Notification/UpdateNotificationToken": return pushToken(auth(h), q.get("updateNotificationToken"));
                case "GET Notification/GetNumberofUnreadNotification": return ok("Data", String.valueOf(unread(auth(h))));
                case "GET Notification/GetUserNotifications": return notifications(auth(h), q.get("pageNumber"));
                case "PUT Notification/UpdateSubscriberNotificationStatus": return markRead(auth(h), q.get("notificationIds"));
                case "GET PointsSchema/GetTierConversionValues": return tierValues();
                case "GET Profile/GetUserLoyaltyData": return loyalty(auth(h));
                case "GET Profile/GetUserBalanceHistory": return history(auth(h), q.get("pageNumber"));
                case "GET Reward/GetRewards": return rewards(auth(h), q.get("pageNumber"));
                case "GET Branch/GetClosestBranches": return closest(auth(h), q.get("latitude"), q.get("longitude"));
                case "POST Branch/CheckInUser": return checkIn(auth(h), q.get("branchId"));
                case "POST Branch/RateUs": return rate(auth(h), b);
                case "GET Branch/GetBranches": return branches(q.get("pageNumber"));
                case "GET Branch/GetBranchDetails": return branchDetails(q.get("branchId"));
                case "GET Category/GetCategoryItems": return categoryItems(q.get("categoryId"), q.get("pageNumber"));
                case "GET Category/GetSubCategories": return subCategories(q.get("parentCategoryId"), q.get("pageNumber"));
                case "GET Common/GetSystemResource": return systemResource(q.get("resourceGroup"), lang);
                case "GET Common/GetContactInfo": return contactInfo(auth(h));
                case "POST Common/SendContactMessage": return contactMessage(auth(h), b);
                default: return null;
            }
        } catch (Unauthorized e) {
            throw e;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return fail(1, "Bad request");
        }
    }

    private User auth(Headers h) {
        String value = h.getFirst("Authorization");
        if (value != null && value.regionMatches(true, 0, "bearer ", 0, 7)) {
            String token = value.substring(7).trim();
            Access a = accessTokens.get(token);
            if (a != null && a.expires.isAfter(Instant.now())) {
                return a.user;
            }
            accessTokens.remove(token);
        }
        throw new Unauthorized();
    }

    // ---- Launch, sign-up and login ----

    private Object applicationVersion(String current) {
        Integer latest = latestVersion;
        return ok("VersionNumber", latest != null ? String.valueOf(latest) : (current == null ? "0" : current),
                "ForceUpdate", latest != null && forceUpdate, "LastDateToUpdate", latest != null ? lastDateToUpdate : null,
                "DownLoadUrl", null);
    }

    private Object logException(JsonObject b) {
        Map<String, String> report = fields(b, "ClassName", "StackTrace", "Platform", "ApplicationVersion");
        report.put("CreationDate", stamp(Instant.now()));
        crashReports.add(report);
        System.out.println("Crash report from " + report.get("ClassName"));
        return ok();
    }

    private Object countries() {
        List<Object> list = new ArrayList<>();
        for (Country c : seed.countries) {
            list.add(map("Id", c.id, "Name", c.name, "CallingCode", c.callingCode));
        }
        return ok("CountriesList", list);
    }

    private Object verifyMobileNumber(JsonObject b) {
        String mobile = str(b, "MobileNumber");
        Country c = country(str(b, "CountryId"));
        if (c == null || mobile == null || !mobile.matches("\\+" + c.callingCode + "\\d{8,12}")) {
            return fail(1, "Invalid mobile number or country");
        }
        User u = user(mobile);
        if (u == null) {
            u = new User(nextId++, mobile, c.id, newUserCode());
            String language = str(b, "Language");
            u.language = "1".equals(language) ? 1 : 2;
            users.add(u);
        }
        u.countryId = c.id;
        u.deviceId = str(b, "DeviceId");
        u.deviceName = str(b, "DeviceName");
        if (str(b, "NotificationToken") != null) {
            u.pushToken = str(b, "NotificationToken");
        }
        final User owner = u;
        pending.values().removeIf(p -> p.user == owner);
        Pending p = new Pending(u);
        String temp = UUID.randomUUID().toString();
        pending.put(temp, p);
        newCode(p);
        return ok("Data", temp);
    }

    private void newCode(Pending p) {
        p.code = String.format("%04d", random.nextInt(10000));
        p.expires = Instant.now().plusSeconds(codeSeconds);
        System.out.println("Verification code for " + p.user.mobileNumber + ": " + p.code);
    }

    private Object checkValidationCode(String temp, String code) {
        Pending p = temp == null ? null : pending.get(temp);
        if (p == null || code == null || !p.code.equals(code.trim()) || !p.expires.isAfter(Instant.now())) {
            return fail(1, "Wrong or expired code", "IsCompleted", false, "HasReferral", false);
        }
        pending.remove(temp);
        User u = p.user;
        String session = UUID.randomUUID().toString();
        sessions.put(session, u);
        grantRewards(u);
        return ok("SessionToken", session, "AccessToken", newAccessToken(u), "IsCompleted", completed(u),
                "HasReferral", u.referrer != null, "UserCode", u.code);
    }

    private Object resendCode(String temp) {
        Pending p = temp == null ? null : pending.get(temp);
        if (p == null) {
            return fail(1, "Unknown token");
        }
        newCode(p);
        return ok();
    }

    private Object login(String session) {
        User u = session == null ? null : sessions.get(session);
        if (u == null) {
            throw new Unauthorized();
        }
        return ok("Data", newAccessToken(u));
    }

    private String newAccessToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(token, new Access(u, Instant.now().plusSeconds(accessTokenSeconds)));
        return token;
    }

    // ---- Profile ----

    private Object updateProfile(User u, JsonObject b) {
        String first = trim(str(b, "FirstName")), last = trim(str(b, "LastName"));
        int gender = num(str(b, "Gender"), 0), marital = num(str(b, "MaritalStatusId"), 0);
        LocalDate birth = day(str(b, "BirthDate"));
        if (first == null || first.length() < 3 || last == null || last.length() < 3 || gender < 1 || gender > 2
                || marital < 1 || marital > 2 || birth == null) {
            return fail(1, "Please complete the required fields");
        }
        LocalDate wife = null, anniversary = null;
        if (marital == 2) {
            wife = day(str(b, "WifeBirthdate"));
            anniversary = day(str(b, "AnniversaryDate"));
            if (wife == null || anniversary == null) {
                wife = null;
                anniversary = null;
            }
        }
        String countryId = str(b, "CountryId");
        if (countryId != null && !countryId.isEmpty() && !"null".equals(countryId)) {
            Country c = country(countryId);
            if (c == null) {
                return fail(1, "Unknown country");
            }
            u.countryId = c.id;
        }
        u.firstName = first;
        u.lastName = last;
        u.gender = gender;
        u.maritalStatus = marital;
        u.birthDate = birth;
        u.wifeBirthdate = wife;
        u.anniversaryDate = anniversary;
        return ok();
    }

    private Object profile(User u) {
        Country c = country(String.valueOf(u.countryId));
        return ok("FirstName", u.firstName, "LastName", u.lastName, "MobileNumber", u.mobileNumber,
                "GenderType", u.gender, "MeritalStatusType", u.maritalStatus, "BirthDate", dayStamp(u.birthDate),
                "WifeBirthdate", dayStamp(u.wifeBirthdate), "AnniversaryDate", dayStamp(u.anniversaryDate),
                "CountryId", u.countryId, "CountryName", c == null ? null : c.name);
    }

    private Object addReferral(User u, String referralId) {
        String code = referralId == null ? "" : referralId.trim().toUpperCase();
        if (u.referrer != null) {
            return fail(10, "A referral code is already applied");
        }
        if (code.equals(u.code)) {
            return fail(11, "Own referral code");
        }
        User referrer = null;
        for (User other : users) {
            if (other.code.equals(code)) {
                referrer = other;
            }
        }
        if (referrer == null) {
            return fail(9, "No such referral code");
        }
        u.referrer = referrer;
        award(u, seed.refereePoints);
        award(referrer, seed.referrerPoints);
        return ok();
    }

    private void award(User u, int points) {
        Instant now = Instant.now();
        u.history.add(new PointsRow(points, TRIGGER_REFERRAL, seed.referralSource, now,
                now.plus(seed.pointsValidDays, ChronoUnit.DAYS)));
        notify(u, "referral", NOTICE_MESSAGE, 0, points, "");
        grantRewards(u);
    }

    private Object updateLanguage(User u, String languageId) {
        if (!"1".equals(languageId) && !"2".equals(languageId)) {
            return fail(1, "Unknown language");
        }
        u.language = Integer.parseInt(languageId);
        return ok();
    }

    private boolean completed(User u) {
        return u.firstName != null && u.lastName != null && u.gender > 0 && u.maritalStatus > 0 && u.birthDate != null;
    }

    // ---- Notifications ----

    private Object pushToken(User u, String token) {
        if (token == null || token.trim().isEmpty()) {
            return fail(1, "Missing token");
        }
        u.pushToken = token.trim();
        return ok("Data", null);
    }

    private int unread(User u) {
        int n = 0;
        for (Notice notice : u.notifications) {
            if (!notice.read) {
                n++;
            }
        }
        return n;
    }

    private Object notifications(User u, String pageNumber) {
        List<Notice> all = new ArrayList<>(u.notifications);
        Collections.reverse(all);
        List<Object> list = new ArrayList<>();
        for (Notice n : page(all, pageNumber)) {
            list.add(map("Id", n.id, "Subject", n.subject, "Message", n.message, "TriggerTypeId", n.triggerTypeId,
                    "TriggerId", n.triggerId, "IsReaded", n.read, "CreationDate", stamp(n.created)));
        }
        return ok("NotificationList", list, "NumberofUnreadNotification", unread(u));
    }

    private Object markRead(User u, String ids) {
        Set<Integer> wanted = new HashSet<>();
        for (String id : (ids == null ? "" : ids).split(",")) {
            int n = num(id, -1);
            if (n > 0) {
                wanted.add(n);
            }
        }
        for (Notice n : u.notifications) {
            if (wanted.contains(n.id)) {
                n.read = true;
            }
        }
        return ok();
    }

    private void notify(User u, String kind, int triggerType, int triggerId, int points, String name) {
        String[] text = seed.messages.get(kind).get(String.valueOf(u.language));
        u.notifications.add(new Notice(nextId++, text[0], String.format(text[1], points, name), triggerType, triggerId));
    }

    // ---- Loyalty ----

    private Object tierValues() {
        List<Object> list = new ArrayList<>();
        for (Tier t : tiers()) {
            list.add(map("PersentValue", t.percent, "BrandName", t.name, "Discount", t.discount));
        }
        return ok("PointsSchemaModel", list);
    }

    private List<Tier> tiers() {
        List<Tier> sorted = new ArrayList<>(seed.tiers);
        sorted.sort(Comparator.comparingInt(t -> t.tier));
        return sorted;
    }

    /** {balance, spent, deducted, expired} from the user's history. */
    private int[] totals(User u) {
        Instant now = Instant.now();
        int earned = 0, spent = 0, deducted = 0, expired = 0;
        for (PointsRow r : u.history) {
            if (r.triggerType == TRIGGER_SPENT) {
                spent += r.points;
            } else if (r.triggerType == TRIGGER_DEDUCTED) {
                deducted += r.points;
            } else if (r.expires != null && !r.expires.isAfter(now)) {
                expired += r.points;
            } else {
                earned += r.points;
            }
        }
        return new int[]{earned - spent - deducted, spent, deducted, expired};
    }

    private static boolean earned(int triggerType) {
        return triggerType != TRIGGER_SPENT && triggerType != TRIGGER_DEDUCTED;
    }

    private int tier(User u) {
        int balance = totals(u)[0], tier = 1;
        for (Tier t : seed.tiers) {
            if (balance >= t.minPoints && t.tier > tier) {
                tier = t.tier;
            }
        }
        return tier;
    }

    private void grantRewards(User u) {
        int tier = tier(u);
        for (int i = 0; i < seed.rewards.size(); i++) {
            RewardTemplate t = seed.rewards.get(i);
            boolean granted = false;
            for (Reward r : u.rewards) {
                granted |= r.template == i;
            }
            if (!granted && t.tier <= tier) {
                Reward r = new Reward(nextId++, i, t.title, t.description, t.image,
                        Instant.now().plus(t.validDays, ChronoUnit.DAYS));
                u.rewards.add(r);
                notify(u, "reward", NOTICE_REWARD, r.id, 0, t.title);
            }
        }
    }

    private Object loyalty(User u) {
        int[] t = totals(u);
        return ok("Balance", t[0], "NumberOfVisits", u.visits.size(), "RedeemedPoints", t[1], "ExpiredPoints", t[3],
                "RedeemConvertionData", map("NumberOfPoints", seed.redeemConversion.numberOfPoints,
                        "EquivalentCashAmountPerUnit", seed.redeemConversion.equivalentCashAmountPerUnit),
                "AddConvertionData", map("NumberOfPoints", seed.addConversion.numberOfPoints,
                        "EquivalentCashAmountPerUnit", seed.addConversion.equivalentCashAmountPerUnit),
                "CurrencyDisplayName", seed.currency);
    }

    private Object history(User u, String pageNumber) {
        List<PointsRow> all = new ArrayList<>(u.history);
        all.sort((x, y) -> y.created.compareTo(x.created));
        List<Object> list = new ArrayList<>();
        for (PointsRow r : page(all, pageNumber)) {
            list.add(map("NumberOfPoints", r.points, "CreationDate", stamp(r.created), "ExpiryDate", stamp(r.expires),
                    "TriggerType", r.triggerType, "Source", r.source));
        }
        return ok("UserBalanceHistoryModel", list, "TotalNumberofResult", all.size());
    }

    private Object rewards(User u, String pageNumber) {
        List<Reward> all = new ArrayList<>(u.rewards);
        Collections.reverse(all);
        List<Object> list = new ArrayList<>();
        for (Reward r : page(all, pageNumber)) {
            list.add(map("Id", r.id, "Title", r.title, "Description", r.description, "ExpiryDate", stamp(r.expires),
                    "ImageUrl", imageUrl(r.image), "HasTaken", r.taken, "IsExpired", !r.expires.isAfter(Instant.now())));
        }
        return ok("RewardModel", list, "TotalNumberofResult", all.size());
    }

    // ---- Branches ----

    private Object closest(User u, String latitude, String longitude) {
        double lat, lon;
        try {
            lat = Double.parseDouble(latitude);
            lon = Double.parseDouble(longitude);
        } catch (RuntimeException e) {
            lat = 0;
            lon = 0;
        }
        List<Object> within = null, all = null;
        Object outside = null;
        int total;
        if ((lat == 0 && lon == 0) || Double.isNaN(lat) || Double.isNaN(lon) || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            all = new ArrayList<>();
            for (Branch b : seed.branches) {
                all.add(map("Id", b.id, "Name", b.name));
            }
            total = all.size();
        } else {
            final double la = lat, lo = lon;
            List<Branch> sorted = new ArrayList<>(seed.branches);
            sorted.sort(Comparator.comparingDouble(b -> distanceKm(la, lo, b.latitude, b.longitude)));
            List<Object> near = new ArrayList<>();
            for (Branch b : sorted) {
                if (distanceKm(la, lo, b.latitude, b.longitude) <= checkInRadiusKm) {
                    near.add(map("Id", b.id, "Name", b.name));
                }
            }
            if (near.isEmpty()) {
                outside = map("Id", sorted.get(0).id, "Name", sorted.get(0).name);
                total = 1;
            } else {
                within = near;
                total = near.size();
            }
        }
        return ok("Branches", map("TotalNumberofResult", total, "WithinTheRangeBranches", within,
                "OutSideTheRangeBranch", outside, "AllBranches", all));
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Object checkIn(User u, String branchId) {
        Branch b = branch(branchId);
        if (b == null) {
            return fail(1, "Unknown branch");
        }
        Instant now = Instant.now();
        for (Visit v : u.visits) {
            if (v.branchId == b.id && v.time.isAfter(now.minusSeconds(checkInRepeatSeconds))) {
                return fail(1, "Already checked in");
            }
        }
        u.visits.add(new Visit(b.id, now));
        u.history.add(new PointsRow(seed.checkInPoints, TRIGGER_CHECK_IN, b.name, now,
                now.plus(seed.pointsValidDays, ChronoUnit.DAYS)));
        notify(u, "checkIn", NOTICE_RATE_BRANCH, b.id, seed.checkInPoints, b.name);
        grantRewards(u);
        return ok();
    }

    private Object rate(User u, JsonObject b) {
        Map<String, String> rating = fields(b, "BranchId", "RateValue", "FeedBack");
        double value;
        try {
            value = Double.parseDouble(rating.get("RateValue"));
        } catch (RuntimeException e) {
            return fail(1, "Missing rating");
        }
        if (value < 0 || value > 5) {
            return fail(1, "Rating out of range");
        }
        rating.put("MobileNumber", u.mobileNumber);
        rating.put("CreationDate", stamp(Instant.now()));
        ratings.add(rating);
        return ok("Data", null);
    }

    private Object branches(String pageNumber) {
        List<Object> list = new ArrayList<>();
        if (num(pageNumber, 1) == 1) {
            for (Branch b : seed.branches) {
                list.add(map("Id", b.id, "Name", b.name, "Latitude", b.latitude, "Longitude", b.longitude,
                        "ImageUrl", imageUrl(b.images.get(0))));
            }
        }
        return ok("BranchModel", list, "TotalNumberofResult", list.size());
    }

    private Object branchDetails(String branchId) {
        Branch b = branch(branchId);
        if (b == null) {
            return fail(1, "Unknown branch");
        }
        List<Object> pictures = new ArrayList<>();
        for (String image : b.images) {
            pictures.add(map("ImageUrl", imageUrl(image)));
        }
        return ok("Id", b.id, "Name", b.name, "Description", b.description, "OpeningHours", b.openingHours,
                "Address", b.address, "Latitude", b.latitude, "Longitude", b.longitude, "Mobile", b.mobile,
                "BranchImageModel", pictures);
    }

    // ---- Catalogue and common ----

    private Object categoryItems(String categoryId, String pageNumber) {
        int id = num(categoryId, -1);
        boolean known = false;
        for (Category c : seed.categories) {
            known |= c.id == id;
        }
        List<Product> all = new ArrayList<>();
        for (Product p : seed.products) {
            if (p.categoryId == id) {
                all.add(p);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Product p : page(all, pageNumber)) {
            List<Object> prices = new ArrayList<>();
            for (Price price : p.prices) {
                prices.add(map("Id", price.id, "Price", price.price, "CurrancyDisplayName", seed.currency, "Size", price.size));
            }
            list.add(map("Id", p.id, "Name", p.name, "Url", imageUrl(p.image), "Description", p.description,
                    "HasOnlineOrdering", p.hasOnlineOrdering, "ProductItemPrices", prices));
        }
        Map<String, Object> answer = known ? ok() : fail(1, "Unknown category");
        answer.put("ProductItems", list);
        answer.put("TotalNumberofResult", all.size());
        return answer;
    }

    private Object subCategories(String parentId, String pageNumber) {
        int parent = num(parentId, -1);
        List<Category> all = new ArrayList<>();
        for (Category c : seed.categories) {
            if (c.parentId != null && c.parentId == parent) {
                all.add(c);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Category c : page(all, pageNumber)) {
            list.add(map("Id", c.id, "Name", c.name, "BackgroundImageUrl", imageUrl(c.image)));
        }
        return ok("CategoryModel", list, "TotalNumberofResult", all.size());
    }

    private Object systemResource(String group, int lang) {
        Map<String, String> texts = group == null ? null : seed.texts.get(group.trim());
        if (texts == null) {
            return fail(1, "Unknown resource group");
        }
        return ok("Data", texts.get(String.valueOf(lang)));
    }

    private Object contactInfo(User u) {
        return ok("ContactCallNumber", seed.contact.callNumber, "ContactSmsNumber", seed.contact.smsNumber);
    }

    private Object contactMessage(User u, JsonObject b) {
        Map<String, String> message = fields(b, "Email", "Message");
        String email = trim(message.get("Email")), text = trim(message.get("Message"));
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || text == null || text.isEmpty()) {
            return fail(1, "Email and message are required");
        }
        message.put("MobileNumber", u.mobileNumber);
        message.put("CreationDate", stamp(Instant.now()));
        contactMessages.add(message);
        return ok("Data", null);
    }

    // ---- Images ----

    private synchronized byte[] image(String name) throws IOException {
        String kind = name.contains("-") ? name.substring(0, name.indexOf('-')) : name;
        byte[] png = images.get(kind);
        if (png == null) {
            int rgb;
            switch (kind) {
                case "branch": rgb = 0x3F6E9A; break;
                case "product": rgb = 0xC9A227; break;
                case "category": rgb = 0x7A4F9A; break;
                case "reward": rgb = 0x3E9A5F; break;
                default: rgb = 0x9E9E9E;
            }
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 96; x++) {
                for (int y = 0; y < 96; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            images.put(kind, png);
        }
        return png;
    }

    private String imageUrl(String name) {
        return name == null ? null : baseUrl + "images/" + name + ".png";
    }

    // ---- Helpers ----

    private Country country(String id) {
        int n = num(id, -1);
        for (Country c : seed.countries) {
            if (c.id == n) {
                return c;
            }
        }
        return null;
    }

    private Branch branch(String id) {
        int n = num(id, -1);
        for (Branch b : seed.branches) {
            if (b.id == n) {
                return b;
            }
        }
        return null;
    }

    private String newUserCode() {
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            }
            boolean taken = false;
            for (User u : users) {
                taken |= u.code.equals(sb.toString());
            }
            if (!taken) {
                return sb.toString();
            }
        }
    }

    private <T> List<T> page(List<T> all, String pageNumber) {
        int page = num(pageNumber, 1), from = (page - 1) * pageSize;
        if (page < 1 || from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("IsSucceeded", true, "Errors", new ArrayList<>());
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> fail(int code, String message, Object... kv) {
        List<Object> errors = new ArrayList<>();
        errors.add(map("ErrorCode", code, "ErrorMessage", message));
        Map<String, Object> m = map("IsSucceeded", false, "Errors", errors);
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, String> fields(JsonObject b, String... keys) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : keys) {
            m.put(k, str(b, k));
        }
        return m;
    }

    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Accepts yyyy-M-d, yyyy-MM-dd and yyyy-MM-ddTHH:mm:ss; anything else is no date. */
    static LocalDate day(String s) {
        if (s == null) {
            return null;
        }
        String d = s.trim();
        if (d.indexOf('T') > 0) {
            d = d.substring(0, d.indexOf('T'));
        }
        try {
            return LocalDate.parse(d, DAY);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String dayStamp(LocalDate d) {
        return d == null ? null : d.atStartOfDay().format(STAMP);
    }

    private static String stamp(Instant t) {
        return t == null ? null : LocalDateTime.ofInstant(t, ZoneOffset.UTC).format(STAMP);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    m.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (IOException | IllegalArgumentException e) {
                    m.put(key, value);
                }
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- State ----

    static class Unauthorized extends RuntimeException {
    }

    public static class User {
        public final int id;
        public final String mobileNumber;
        public final String code;
        public int countryId, gender, maritalStatus, language = 2;
        public String deviceId, deviceName, pushToken, firstName, lastName;
        public LocalDate birthDate, wifeBirthdate, anniversaryDate;
        public User referrer;
        public final List<Visit> visits = new ArrayList<>();
        public final List<PointsRow> history = new ArrayList<>();
        public final List<Reward> rewards = new ArrayList<>();
        public final List<Notice> notifications = new ArrayList<>();

        User(int id, String mobileNumber, int countryId, String code) {
            this.id = id;
            this.mobileNumber = mobileNumber;
            this.countryId = countryId;
            this.code = code;
        }
    }

    public static class Visit {
        public final int branchId;
        public final Instant time;

        Visit(int branchId, Instant time) {
            this.branchId = branchId;
            this.time = time;
        }
    }

    public static class PointsRow {
        public final int points, triggerType;
        public final String source;
        public final Instant created, expires;

        PointsRow(int points, int triggerType, String source, Instant created, Instant expires) {
            this.points = points;
            this.triggerType = triggerType;
            this.source = source;
            this.created = created;
            this.expires = expires;
        }
    }

    public static class Reward {
        public final int id, template;
        public final String title, description, image;
        public final Instant expires;
        public boolean taken;

        Reward(int id, int template, String title, String description, String image, Instant expires) {
            this.id = id;
            this.template = template;
            this.title = title;
            this.description = description;
            this.image = image;
            this.expires = expires;
        }
    }

    public static class Notice {
        public final int id, triggerTypeId, triggerId;
        public final String subject, message;
        public final Instant created = Instant.now();
        public boolean read;

        Notice(int id, String subject, String message, int triggerTypeId, int triggerId) {
            this.id = id;
            this.subject = subject;
            this.message = message;
            this.triggerTypeId = triggerTypeId;
            this.triggerId = triggerId;
        }
    }

    private static class Pending {
        final User user;
        String code;
        Instant expires;

        Pending(User user) {
            this.user = user;
        }
    }

    private static class Access {
        final User user;
        final Instant expires;

        Access(User user, Instant expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    // ---- Seed file shape ----

    static class Seed {
        int pageSize, checkInPoints, referrerPoints, refereePoints, pointsValidDays;
        double checkInRadiusKm;
        String currency, referralSource;
        Conversion redeemConversion, addConversion;
        AppVersion appVersion;
        Contact contact;
        List<Tier> tiers = new ArrayList<>();
        List<RewardTemplate> rewards = new ArrayList<>();
        List<Country> countries = new ArrayList<>();
        List<Branch> branches = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        List<Product> products = new ArrayList<>();
        Map<String, Map<String, String>> texts = new HashMap<>();
        Map<String, Map<String, String[]>> messages = new HashMap<>();
        List<SeedUser> users = new ArrayList<>();
    }

    static class Conversion {
        int numberOfPoints, equivalentCashAmountPerUnit;
    }

    static class AppVersion {
        Integer versionNumber;
        boolean forceUpdate;
        String lastDateToUpdate;
    }

    static class Contact {
        String callNumber, smsNumber;
    }

    static class Tier {
        int tier, minPoints, discount;
        double percent;
        String name;
    }

    static class RewardTemplate {
        int tier, validDays;
        String title, description, image;
    }

    static class Country {
        int id;
        String name, callingCode;
    }

    static class Branch {
        int id;
        String name, address, openingHours, mobile, description;
        double latitude, longitude;
        List<String> images = new ArrayList<>();
    }

    static class Category {
        int id;
        Integer parentId;
        String name, image;
    }

    static class Product {
        int id, categoryId;
        String name, image, description;
        boolean hasOnlineOrdering;
        List<Price> prices = new ArrayList<>();
    }

    static class Price {
        int id;
        double price;
        String size;
    }

    static class SeedUser {
        String mobileNumber, firstName, lastName, birthDate, wifeBirthdate, anniversaryDate, code;
        int countryId, gender, maritalStatus;
        List<SeedPoints> history = new ArrayList<>();
    }

    static class SeedPoints {
        int points, triggerType, branchId, daysAgo;
    }
}
