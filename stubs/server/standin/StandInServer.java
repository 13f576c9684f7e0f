// Stand-in for the cinema's servers, which can't be had here: its REST API (erp and ecm paths in
// the DDKCReponse envelope), the payment page that POST Booking returns, the seat hub that the
// SignalR client stand-in talks to, and Facebook's token service for the Facebook SDK stand-in.
// Its catalogue comes from stubs/seed.json; accounts, tokens, points, vouchers, seats, bookings and
// notifications are kept in memory while it runs. Start: StandInServer.start(port) or its main.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.Json.get;
import static standin.Json.num;
import static standin.Json.obj;
import static standin.Json.str;

public class StandInServer {

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** With a tenth of a second, as the history, expiry and notification screens parse it. */
    static final DateTimeFormatter ISO_S = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.S");
    static final String NORMAL = "c0f1e9a8-c9f5-4b0d-8b10-f3108996e60b";
    static final String VIP = "9f2dda7f-d09e-4d58-a504-5a6311345aae";
    static final String DOUBLE = "9beee28c-8cae-41d0-bd01-b0b22108432c";

    /** A handler gets the request and the path's groups and answers with JSON, or throws Http. */
    interface Handler {
        Object handle(Request request) throws Exception;
    }

    static final class Http extends Exception {
        final int code;

        Http(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    static final class Request {
        String method;
        Matcher path;
        Map<String, String> query = new HashMap<>();
        JsonObject body;
        String rawBody;
        HttpExchange exchange;
        Account account;

        String group(int i) {
            return path.group(i);
        }

        String q(String key) {
            return query.get(key);
        }
    }

    static final class Account {
        JsonObject profile;
        String password;
        String facebookId;
        final List<JsonObject> pointHistory = new ArrayList<>();
        final List<JsonObject> voucherHistory = new ArrayList<>();
        final List<JsonObject> transactions = new ArrayList<>();

        String id() {
            return str(profile, "AccountId");
        }
    }

    final Gson gson = new Gson();
    final JsonObject seed;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    final Map<String, String[]> facebookTokens = new ConcurrentHashMap<>();
    final Map<String, JsonObject> shows = new LinkedHashMap<>();
    final Map<String, Map<Integer, String>> held = new HashMap<>();
    final Map<String, Map<Integer, Boolean>> sold = new HashMap<>();
    final Map<String, JsonObject> bookings = new HashMap<>();
    final List<JsonObject> vouchers = new ArrayList<>();
    final Map<String, List<String>> freeCodes = new HashMap<>();
    final Map<String, java.util.Set<Integer>> readNotifications = new HashMap<>();
    final Map<String, byte[]> images = new ConcurrentHashMap<>();
    final Hub hub = new Hub(this);
    final AtomicInteger counter = new AtomicInteger(1000);
    private final List<Object[]> routes = new ArrayList<>();
    HttpServer server;
    String baseUrl;

    public static void main(String[] args) throws IOException, InterruptedException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + server.baseUrl);
        Thread.currentThread().join();
    }

    /** Starts on the loopback address; port 0 takes a free one. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(JsonParser.parseString(new String(Files.readAllBytes(seedFile()), StandardCharsets.UTF_8)).getAsJsonObject());
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        s.server.createContext("/", s::serve);
        s.server.start();
        s.baseUrl = "http://127.0.0.1:" + s.server.getAddress().getPort() + "/";
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return baseUrl;
    }

    static java.nio.file.Path seedFile() {
        java.nio.file.Path p = Paths.get("stubs", "seed.json");
        return Files.exists(p) ? p : Paths.get("..", "stubs", "seed.json");
    }

    StandInServer(JsonObject seed) {
        this.seed = seed;
        for (JsonElement a : seed.getAsJsonArray("Accounts")) {
            JsonObject o = a.getAsJsonObject().deepCopy();
            Account account = new Account();
            account.password = o.remove("Password").getAsString();
            account.profile = o;
            accounts.put(account.id(), account);
        }
        for (JsonElement v : seed.getAsJsonArray("Vouchers")) vouchers.add(v.getAsJsonObject().deepCopy());
        for (JsonElement n : seed.getAsJsonArray("FreeVouchers")) {
            JsonObject news = n.getAsJsonObject();
            List<String> codes = new ArrayList<>();
            for (JsonElement c : news.getAsJsonArray("Codes")) codes.add(c.getAsString());
            freeCodes.put(str(news, "StorylineID"), codes);
        }
        makeShows();
        routes();
    }

    // ---- catalogue -------------------------------------------------------------------------

    JsonArray list(String name) {
        return seed.getAsJsonArray(name);
    }

    JsonObject find(String list, String key, String value) {
        for (JsonElement e : list(list)) {
            if (value != null && value.equalsIgnoreCase(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject film(String id) {
        JsonObject f = find("Films", "FilmId", id);
        return f != null ? f : find("Films", "FilmGroupId", id);
    }

    /** Shows for the next three days: every cinema shows every film now showing or in sneak show. */
    void makeShows() {
        LocalDate today = LocalDate.now();
        for (JsonElement c : list("Cinemas")) {
            JsonObject cinema = c.getAsJsonObject();
            for (JsonElement f : list("Films")) {
                JsonObject film = f.getAsJsonObject();
                if (!Boolean.TRUE.equals(get(film, "HasShow") == null ? null : get(film, "HasShow").getAsBoolean())) continue;
                for (int day = 0; day < 3; day++) {
                    for (JsonElement t : seed.getAsJsonArray("ShowTimes")) {
                        LocalDateTime start = today.plusDays(day).atTime(java.time.LocalTime.parse(t.getAsString()));
                        String id = "S" + shows.size();
                        put(id, cinema, film, start);
                    }
                }
            }
        }
        // One show starting in ten minutes, which the app no longer books (TimeToLock 15).
        put("SOON", find("Cinemas", "CinemaId", "CIN-HN1"), film("F-RIVER"), LocalDateTime.now().plusMinutes(10).withSecond(0).withNano(0));
    }

    void put(String id, JsonObject cinema, JsonObject film, LocalDateTime start) {
        shows.put(id, obj("ShowId", id, "CinemaId", str(cinema, "CinemaId"), "FilmId", str(film, "FilmId"),
                "StartTime", ISO.format(start), "EndTime", ISO.format(start.plusMinutes(num(film, "Duration"))),
                "DateShow", ISO.format(start.toLocalDate().atStartOfDay()), "FilmFormat", str(film, "FilmFormatName"),
                "TimeToLock", 15, "ScreenName", "Room " + (1 + shows.size() % 3)));
    }

    int rows() {
        return seed.getAsJsonObject("Screen").get("Rows").getAsInt();
    }

    int columns() {
        return seed.getAsJsonObject("Screen").get("Columns").getAsInt();
    }

    String seatType(int row) {
        JsonObject screen = seed.getAsJsonObject("Screen");
        if (row >= screen.get("DoubleFromRow").getAsInt()) return DOUBLE;
        if (row >= screen.get("VipFromRow").getAsInt()) return VIP;
        return NORMAL;
    }

    String seatName(int index) {
        return (char) ('A' + (index - 1) / columns()) + String.valueOf((index - 1) % columns() + 1);
    }

    /** Sold status as the app reads it: 1 free, 0 held by another client, 4 sold. */
    synchronized int soldStatus(String showId, int seatIndex) {
        if (sold.getOrDefault(showId, new HashMap<>()).containsKey(seatIndex)) return 4;
        if (held.getOrDefault(showId, new HashMap<>()).containsKey(seatIndex)) return 0;
        return 1;
    }

    JsonObject showModel(JsonObject show) {
        JsonObject s = show.deepCopy();
        int total = rows() * columns();
        int taken = 0;
        for (int i = 1; i <= total; i++) if (soldStatus(str(show, "ShowId"), i) == 4) taken++;
        s.addProperty("TotalSeat", total);
        s.addProperty("SeatSolded", taken);
        return s;
    }

    List<JsonObject> showsOn(String key, String value, String date) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject s : shows.values()) {
            if (value.equals(str(s, key)) && str(s, "StartTime").startsWith(date)) result.add(s);
        }
        return result;
    }

    JsonArray showDates(String key, String value) {
        java.util.TreeSet<String> dates = new java.util.TreeSet<>();
        for (JsonObject s : shows.values()) if (value.equals(str(s, key))) dates.add(str(s, "DateShow"));
        JsonArray a = new JsonArray();
        dates.forEach(a::add);
        return a;
    }

    /** FilmBooking rows: one per film format, with its shows. */
    JsonArray filmBookings(List<JsonObject> showList) {
        Map<String, JsonArray> byFormat = new LinkedHashMap<>();
        for (JsonObject s : showList) byFormat.computeIfAbsent(str(s, "FilmFormat"), k -> new JsonArray()).add(showModel(s));
        JsonArray result = new JsonArray();
        byFormat.forEach((format, list) -> result.add(obj("FilmFormatName", format, "ListShow", list)));
        return result;
    }

    JsonObject showTime(JsonObject show) {
        JsonObject film = film(str(show, "FilmId"));
        JsonObject cinema = find("Cinemas", "CinemaId", str(show, "CinemaId"));
        String showId = str(show, "ShowId");
        JsonArray positions = new JsonArray();
        for (int r = 0; r < rows(); r++) {
            JsonArray row = new JsonArray();
            for (int c = 0; c < columns(); c++) {
                int index = r * columns() + c + 1;
                String type = seatType(r);
                row.add(obj("SeatIndex", index, "SeatName", seatName(index), "SoldStatus", soldStatus(showId, index),
                        "SeatType", obj("Name", type.equals(NORMAL) ? "NORMAL" : type.equals(VIP) ? "VIP" : "DOUBLE", "Value", type),
                        "Status", obj("Name", "In use", "Value", "1")));
            }
            positions.add(row);
        }
        JsonArray ticketTypes = new JsonArray();
        for (JsonElement t : list("TicketTypes")) ticketTypes.add(t);
        return obj("FilmId", str(film, "FilmId"), "FilmName", str(film, "Name"), "TenRap", str(cinema, "Name"),
                "PhongChieu", str(show, "ScreenName"), "NgayChieu", str(show, "DateShow"), "GioChieu", str(show, "StartTime"),
                "FilmFormat", str(show, "FilmFormat"), "FilmFormatName", str(show, "FilmFormat"), "Duration", num(film, "Duration"),
                "MainPosterUrl", str(film, "MainPosterUrl"), "TotalSeat", rows() * columns(),
                "Screen", obj("SeatPosition", positions, "NumberRow", rows(), "NumberCol", columns(), "TotalSeat", rows() * columns(), "Code", str(show, "ScreenName")),
                "TicketTypes", ticketTypes);
    }

    // ---- accounts --------------------------------------------------------------------------

    Account accountByEmail(String email) {
        for (Account a : accounts.values()) if (email != null && email.equalsIgnoreCase(str(a.profile, "Email"))) return a;
        return null;
    }

    JsonObject loginAnswer(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.id());
        JsonObject data = account.profile.deepCopy();
        data.addProperty("UserId", account.id());
        data.addProperty("Token", token);
        return data;
    }

    Account newAccount(String fullName, String email, String password) {
        Account account = new Account();
        int n = counter.incrementAndGet();
        account.password = password;
        account.profile = obj("AccountId", "ACC-" + n, "UserId", "ACC-" + n, "FullName", fullName, "Email", email,
                "CardNumber", newCardNumber(), "ClassId", "member", "ClassCode", "MEMBER", "ClassName", "Member",
                "AvailablePoint", 0, "TotalPoint", 0, "TotalAccumulatedPoints", 0, "TotalBillPayment", 0,
                "QuantityOfVoucher", 0, "ReferenceCode", "REF" + n, "CreatedOnDate", ISO.format(LocalDateTime.now()));
        accounts.put(account.id(), account);
        return account;
    }

    /** Now, as the point and voucher history screens parse a row's date. */
    static String historyNow() {
        return ISO_S.format(LocalDateTime.now()) + "Z";
    }

    /** 9000 and the next number that no account's card has. */
    String newCardNumber() {
        java.util.Set<String> taken = new java.util.HashSet<>();
        for (Account a : accounts.values()) taken.add(str(a.profile, "CardNumber"));
        String card;
        do card = "9000" + counter.incrementAndGet(); while (taken.contains(card));
        return card;
    }

    /** A row of the account's point history; party is the other account of a gift, else null. */
    void addPoints(Account account, int points, int spent, String statusName, int statusType, Account party) {
        account.profile.addProperty("AvailablePoint", num(account.profile, "AvailablePoint") + points - spent);
        account.profile.addProperty("TotalPoint", num(account.profile, "TotalPoint") + points - spent);
        if (points > 0 && statusType == 1) {
            account.profile.addProperty("TotalAccumulatedPoints", num(account.profile, "TotalAccumulatedPoints") + points);
        }
        account.pointHistory.add(0, obj("Date", historyNow(), "Point", points > 0 ? points : -spent,
                "StatusType", statusType, "StatusName", statusName, "AccountName", party == null ? null : str(party.profile, "FullName")));
    }

    JsonArray accountVouchers(Account account, String cardType) {
        JsonArray result = new JsonArray();
        for (JsonObject v : vouchers) {
            if (account.id().equals(str(v, "CustomerId")) && (cardType == null || cardType.equalsIgnoreCase(str(v, "CardTypeName")))) result.add(v);
        }
        return result;
    }

    void countVouchers(Account account) {
        account.profile.addProperty("QuantityOfVoucher", accountVouchers(account, "Voucher").size());
    }

    Account self(Request r) throws Http {
        if (r.account == null) throw new Http(401);
        return r.account;
    }

    // ---- envelope --------------------------------------------------------------------------

    static JsonObject ok(Object data) {
        JsonObject o = obj("Status", 1, "Message", null);
        o.add("Data", data instanceof JsonElement ? (JsonElement) data : data == null ? null : new Gson().toJsonTree(data));
        if (data instanceof JsonArray) o.addProperty("TotalCount", ((JsonArray) data).size());
        return o;
    }

    static JsonObject ok(Object data, String message) {
        JsonObject o = ok(data);
        o.addProperty("Message", message);
        return o;
    }

    static JsonObject fail(String message) {
        return obj("Status", 0, "Message", message, "Data", null);
    }

    // ---- routes ----------------------------------------------------------------------------

    void route(String method, String regex, boolean auth, Handler handler) {
        routes.add(new Object[]{method, Pattern.compile(regex), auth, handler});
    }

    void routes() {
        String erp = "/api/v[12]/erp/";
        String ecm = "/api/v[12]/ecm/";
        route("GET", erp + "banner-slider", false, r -> ok(list("Banners")));
        route("GET", erp + "app-params", false, r -> ok(list("AppParams")));
        route("GET", erp + "card-class", false, r -> ok(list("CardClasses")));
        route("GET", erp + "cities", false, r -> ok(list("Cities")));
        route("GET", erp + "cities/([^/]+)/districts", false, r -> {
            JsonObject city = find("Cities", "Id", r.group(1));
            return city == null ? fail("CITY_NOT_FOUND") : ok(city.get("Districts"));
        });
        route("POST", erp + "accounts/login", false, this::login);
        route("POST", erp + "accounts/login-facebook", false, this::loginFacebook);
        route("POST", erp + "accounts", false, this::register);
        route("POST", erp + "accounts/recovery-password", false, r -> {
            Account a = accountByEmail(str(r.body, "Email"));
            if (a == null) return fail("EMAIL_NOT_FOUND");
            a.password = "P" + UUID.randomUUID().toString().substring(0, 8);
            return ok(obj("Result", true), "A new password has been sent to " + str(a.profile, "Email"));
        });
        route("GET", erp + "accounts/info-hompage", true, r -> ok(self(r).profile));
        route("GET", erp + "accounts/get-list-account", true, r -> {
            JsonArray found = new JsonArray();
            String text = r.q("textSearch") == null ? "" : r.q("textSearch").toLowerCase();
            for (Account a : accounts.values()) {
                if (a != r.account && !text.isEmpty() && (str(a.profile, "Email").toLowerCase().contains(text)
                        || str(a.profile, "FullName").toLowerCase().contains(text))) found.add(a.profile);
            }
            return ok(found);
        });
        route("PUT", erp + "accounts/change-password", true, r -> {
            if (!self(r).password.equals(str(r.body, "OldPassWord"))) return fail("PASSWORD_INCORRECT");
            r.account.password = str(r.body, "PassWord");
            return ok(obj("Result", true));
        });
        route("PUT", erp + "accounts/update-password-facebook", true, r -> {
            self(r).password = str(r.body, "PassWord");
            r.account.profile.addProperty("IsUpdatedFacebookPassword", true);
            return ok(obj("Result", true));
        });
        route("POST", erp + "accounts/confirm-password", true, r ->
                self(r).password.equals(str(r.body, "PassWord")) ? ok(obj("Result", true)) : fail("PASSWORD_INCORRECT"));
        route("POST", erp + "accounts/authentication-referral-code", true, this::referral);
        route("GET", erp + "accounts/([^/]+)", true, r -> ok(own(r).profile));
        route("PUT", erp + "accounts/([^/]+)", true, r -> {
            Account a = own(r);
            for (String key : new String[]{"FullName", "Email", "PhoneOffice", "PersonalId", "BirthDate", "Gender", "AddressCity",
                    "AddressCityId", "AddressDistrict", "AddressDistrictId", "AddressStreet"}) {
                JsonElement value = get(r.body, key);
                if (value != null) a.profile.add(key, key.equals("Gender") ? obj("v", value.getAsInt()).get("v") : value);
            }
            return ok(a.profile, "UPDATE_SUCCESS");
        });
        // The points screen reads TotalPoint as all points earned, TotalSpentPoints as those used or
        // given and TotalAccumulatedPoints as those still available.
        route("GET", erp + "accounts/([^/]+)/points", true, r -> {
            Account a = own(r);
            JsonObject p = a.profile;
            int used = 0;
            for (JsonObject row : a.pointHistory) used -= Math.min(num(row, "Point"), 0);
            return ok(obj("AccountId", str(p, "AccountId"), "FullName", str(p, "FullName"), "CardNumber", str(p, "CardNumber"),
                    "AvailablePoint", num(p, "AvailablePoint"), "TotalPoint", num(p, "AvailablePoint") + used,
                    "TotalAccumulatedPoints", num(p, "AvailablePoint"), "TotalSpentPoints", used,
                    "TotalBillPayment", num(p, "TotalBillPayment"), "AlmostExpiredPoint", 0, "AlmostExpiredPointDate", ""));
        });
        route("PUT", erp + "accounts/([^/]+)/avatar", true, r -> {
            Account a = own(r);
            String path = "images/avatar/" + a.id() + str(r.body, "Extension");
            images.put(path, Base64.getMimeDecoder().decode(str(r.body, "ImageBase64")));
            a.profile.addProperty("Picture", path);
            return ok(obj("AvatarUrl", path, "Extension", str(r.body, "Extension")));
        });
        route("GET", erp + "accounts/([^/]+)/cards", true, r -> {
            JsonObject p = own(r).profile;
            return ok(Json.array(java.util.Collections.singletonList(obj("CardId", "CARD-" + str(p, "CardNumber"),
                    "CardNumber", str(p, "CardNumber"), "ClassName", str(p, "ClassName"), "Status", 1,
                    "CreatedOnDate", str(p, "CreatedOnDate") + ".000", "ExpirationDate", ISO.format(LocalDateTime.now().plusYears(1))))));
        });
        route("GET", erp + "voucher", true, r -> ok(accountVouchers(self(r), r.q("cardTypeName") == null ? "Voucher" : r.q("cardTypeName"))));
        route("PUT", erp + "voucher/assign", true, this::assignVoucher);
        route("POST", erp + "voucher/donate", true, this::donateVoucher);
        route("GET", erp + "voucher/history", true, r -> ok(Json.array(self(r).voucherHistory)));
        route("GET", erp + "point/history", true, r -> ok(Json.array(self(r).pointHistory)));
        route("POST", erp + "point/donate", true, this::donatePoint);
        route("POST", erp + "notifications/register-device-token", true, r -> ok(self(r).profile));
        route("PUT", erp + "notifications/unregister-device-token", true, r -> ok(self(r).profile));
        route("GET", erp + "cinemas", false, r -> ok(list("Cinemas")));
        route("GET", erp + "cites/cinemas", false, r -> {
            JsonArray result = new JsonArray();
            for (JsonElement c : list("Cities")) {
                JsonArray inCity = new JsonArray();
                for (JsonElement cinema : list("Cinemas")) {
                    if (str(c.getAsJsonObject(), "Id").equals(str(cinema.getAsJsonObject(), "CityId"))) inCity.add(cinema);
                }
                if (inCity.size() > 0) result.add(obj("CityId", str(c.getAsJsonObject(), "Id"), "CityName", str(c.getAsJsonObject(), "Name"), "ListCinema", inCity));
            }
            return ok(result);
        });
        route("GET", erp + "cinemas/([^/]+)", false, r -> ok(find("Cinemas", "CinemaId", r.group(1))));
        route("GET", erp + "cinemas/([^/]+)/show-dates", false, r -> ok(showDates("CinemaId", r.group(1))));
        route("GET", erp + "cinemas/([^/]+)/shows", false, r -> {
            Map<String, List<JsonObject>> byFilm = new LinkedHashMap<>();
            for (JsonObject s : showsOn("CinemaId", r.group(1), r.q("dateShow"))) byFilm.computeIfAbsent(str(s, "FilmId"), k -> new ArrayList<>()).add(s);
            JsonArray result = new JsonArray();
            byFilm.forEach((filmId, list) -> {
                JsonObject f = film(filmId).deepCopy();
                f.add("ListFilm", filmBookings(list));
                result.add(f);
            });
            return ok(result);
        });
        route("GET", erp + "films", false, r -> {
            JsonArray result = new JsonArray();
            boolean showing = Boolean.parseBoolean(r.q("isShowing"));
            // Films with sneak shows are on sale now, so they are in the now-showing list too.
            for (JsonElement f : list("Films")) {
                boolean now = get(f.getAsJsonObject(), "NowShowing").getAsBoolean() || get(f.getAsJsonObject(), "HasSneakShow").getAsBoolean();
                if (now == showing) result.add(f);
            }
            return ok(result);
        });
        route("GET", erp + "films/([^/]+)", false, r -> {
            JsonObject f = film(r.group(1));
            return f == null ? fail("FILM_NOT_FOUND") : ok(f);
        });
        route("GET", erp + "films/([^/]+)/show-dates", false, r -> ok(showDates("FilmId", str(film(r.group(1)), "FilmId"))));
        route("GET", "/api/v1/erp/films/([^/]+)/shows", false, r -> ok(filmBookings(showsOn("FilmId", str(film(r.group(1)), "FilmId"), r.q("dateShow")))));
        route("GET", "/api/v2/erp/films/([^/]+)/shows", false, r -> {
            Map<String, List<JsonObject>> byCinema = new LinkedHashMap<>();
            for (JsonObject s : showsOn("FilmId", str(film(r.group(1)), "FilmId"), r.q("dateShow"))) byCinema.computeIfAbsent(str(s, "CinemaId"), k -> new ArrayList<>()).add(s);
            JsonArray result = new JsonArray();
            byCinema.forEach((cinemaId, list) -> {
                JsonObject c = find("Cinemas", "CinemaId", cinemaId);
                result.add(obj("CinemaId", cinemaId, "CinemaName", str(c, "Name"), "Latitude", str(c, "Latitude"),
                        "Longtitude", str(c, "Longtitude"), "ListFilm", filmBookings(list)));
            });
            return ok(result);
        });
        route("GET", erp + "shows/films", false, r -> {
            JsonArray result = new JsonArray();
            for (JsonElement f : list("Films")) {
                if (get(f.getAsJsonObject(), "HasSneakShow").getAsBoolean() == Boolean.parseBoolean(r.q("sneakShow"))) result.add(obj("Film", f));
            }
            return ok(result);
        });
        route("GET", erp + "shows/([^/]+)", false, r -> {
            JsonObject show = shows.get(r.group(1));
            return show == null ? fail("SHOW_NOT_FOUND") : ok(showTime(show));
        });
        route("GET", erp + "transaction-history/([^/]+)", true, r -> {
            JsonArray result = new JsonArray();
            for (JsonObject t : own(r).transactions) result.add(t.getAsJsonObject("Summary"));
            return ok(result);
        });
        route("GET", erp + "transaction-history/([^/]+)/([^/]+)", true, r -> {
            for (JsonObject t : own(r).transactions) if (r.group(2).equals(str(t.getAsJsonObject("Summary"), "Invoice_Id"))) return ok(t.getAsJsonObject("Detail"));
            return fail("TRANSACTION_NOT_FOUND");
        });
        route("POST", "/Booking", true, this::booking);
        route("POST", "/booking/pay", false, this::pay);
        // ecm
        route("GET", ecm + "categories/news-events/?([^/]*)", false, r -> ok(list("NewsCategories")));
        route("GET", ecm + "categories/notifications/?([^/]*)", false, r -> ok(list("NotificationCategories")));
        route("GET", ecm + "categories/count/notifications/?([^/]*)", true, r -> {
            int unread = 0;
            for (JsonElement n : list("Notifications")) if (!isRead(self(r), n.getAsJsonObject())) unread++;
            return ok(obj(str(list("NotificationCategories").get(0).getAsJsonObject(), "CategoryId"), unread));
        });
        route("GET", ecm + "([^/]+)/news", false, r -> {
            JsonArray result = new JsonArray();
            for (JsonElement n : list("News")) if (r.group(1).equals(str(n.getAsJsonObject(), "CategoryId"))) result.add(news(n.getAsJsonObject()));
            return ok(result);
        });
        route("GET", ecm + "([^/]+)/news/first", false, r -> {
            for (JsonElement n : list("News")) if (r.group(1).equals(str(n.getAsJsonObject(), "CategoryId"))) return ok(news(n.getAsJsonObject()));
            return fail("NEWS_NOT_FOUND");
        });
        route("GET", ecm + "news/([^/]+)", false, r -> {
            JsonObject n = find("News", "StorylineID", r.group(1));
            if (n == null) n = find("FreeVouchers", "StorylineID", r.group(1));
            return n == null ? fail("NEWS_NOT_FOUND") : ok(news(n));
        });
        route("GET", ecm + "parameter", false, r -> {
            JsonObject p = find("Parameters", "ParameterCode", r.q("code"));
            return p == null ? fail("PARAMETER_NOT_FOUND") : ok(p);
        });
        route("GET", ecm + "notifications", true, r -> {
            JsonArray result = new JsonArray();
            for (JsonElement n : list("Notifications")) {
                JsonObject o = n.getAsJsonObject().deepCopy();
                o.addProperty("ReadStatus", isRead(self(r), o));
                o.addProperty("AccountId", r.account.id());
                result.add(o);
            }
            return ok(result);
        });
        route("GET", ecm + "notifications/([0-9]+)", false, r -> {
            JsonObject n = find("Notifications", "NotificationCampaignId", r.group(1));
            return n == null ? fail("NOTIFICATION_NOT_FOUND") : ok(obj("Title", str(n, "Title"), "Content", str(n, "Content"), "ImageThumb", str(n, "ImageThumb")));
        });
        route("PUT", ecm + "notifications/read", true, r -> {
            synchronized (readNotifications) {
                readNotifications.computeIfAbsent(self(r).id(), k -> new java.util.HashSet<>()).add(Integer.parseInt(str(r.body, "id")));
            }
            return ok(null);
        });
        route("GET", ecm + "topics/?([^/]*)", false, r -> ok(list("Topics")));
        route("GET", ecm + "faqs/([^/]+)", false, r -> {
            JsonArray result = new JsonArray();
            for (JsonElement f : list("Faqs")) if (r.group(1).equals(str(f.getAsJsonObject(), "TopicId"))) result.add(f);
            return ok(result);
        });
        route("GET", ecm + "recruitments/?([^/]*)", false, r -> {
            JsonArray result = new JsonArray();
            for (JsonElement n : list("News")) if ("recruitment".equals(str(n.getAsJsonObject(), "CategoryId"))) result.add(news(n.getAsJsonObject()));
            return ok(result);
        });
        route("GET", ecm + "vouchers/public", false, r -> {
            JsonArray result = new JsonArray();
            for (JsonElement n : list("FreeVouchers")) result.add(news(n.getAsJsonObject()));
            return ok(result);
        });
        route("POST", ecm + "vouchers/([^/]+)/code", true, this::claimFreeVoucher);
        // Facebook's token service, for the Facebook SDK stand-in
        route("POST", "/facebook/oauth", false, r -> {
            String token = "FB-" + UUID.randomUUID();
            facebookTokens.put(token, new String[]{r.q("id"), r.q("email")});
            return obj("access_token", token);
        });
        // Graph's /me gives only id and name unless email is asked for in fields. This stub
        // ignores any fields parameter and always answers id and email.
        route("GET", "/facebook/me", false, r -> {
            String[] who = facebookTokens.get(r.q("access_token"));
            if (who == null) throw new Http(401);
            return obj("id", who[0], "email", who[1]);
        });
    }

    Account own(Request r) throws Http {
        Account a = self(r);
        if (!a.id().equals(r.group(1))) throw new Http(403);
        return a;
    }

    boolean isRead(Account account, JsonObject notification) {
        synchronized (readNotifications) {
            return readNotifications.getOrDefault(account.id(), java.util.Collections.emptySet()).contains(num(notification, "Id"));
        }
    }

    JsonObject news(JsonObject n) {
        JsonObject o = n.deepCopy();
        o.remove("Codes");
        List<String> codes = freeCodes.get(str(n, "StorylineID"));
        if (codes != null) o.addProperty("IsExistVoucherCode", !codes.isEmpty());
        if (o.has("Content")) {
            o.add("Noi_dung_chi_tiet", Json.array(java.util.Collections.singletonList(obj("ParagraphData", obj("ParagraphContent", str(o, "Content"))))));
        }
        return o;
    }

    // ---- account actions -------------------------------------------------------------------

    Object login(Request r) {
        Account a = accountByEmail(str(r.body, "UserName"));
        if (a == null || !a.password.equals(str(r.body, "PassWord"))) return fail("PASSWORD_INCORRECT");
        return ok(loginAnswer(a));
    }

    Object loginFacebook(Request r) {
        String[] who = facebookTokens.get(str(r.body, "Token"));
        if (who == null) return fail("FACEBOOK_TOKEN_INVALID");
        Account a = null;
        for (Account x : accounts.values()) if (who[0].equals(x.facebookId)) a = x;
        if (a == null) a = accountByEmail(who[1]);
        if (a == null) {
            a = newAccount(who[1], who[1], UUID.randomUUID().toString());
            a.profile.addProperty("IsUpdatedFacebookPassword", false);
        }
        a.facebookId = who[0];
        return ok(loginAnswer(a));
    }

    Object register(Request r) {
        String email = str(r.body, "Email");
        if (email == null || str(r.body, "Password") == null) return fail("REGISTER_INVALID");
        if (accountByEmail(email) != null) return fail("EMAIL_EXISTED");
        Account a = newAccount(str(r.body, "FullName"), email, str(r.body, "Password"));
        for (String key : new String[]{"PhoneOffice", "PersonalId", "BirthDate", "Gender", "AddressCity", "AddressCityId"}) {
            if (get(r.body, key) != null) a.profile.add(key, get(r.body, key));
        }
        return ok(a.profile);
    }

    Object referral(Request r) throws Http {
        Account a = self(r);
        if (str(a.profile, "ReferenceAccountId") != null) return fail("REFERRAL_CODE_USED");
        for (Account friend : accounts.values()) {
            if (friend != a && r.q("refCode") != null && r.q("refCode").equalsIgnoreCase(str(friend.profile, "ReferenceCode"))) {
                a.profile.addProperty("ReferenceAccountId", friend.id());
                a.profile.addProperty("ReferenceAccountRefCode", str(friend.profile, "ReferenceCode"));
                return ok(true, "Referral code accepted");
            }
        }
        return fail("REFERRAL_CODE_NOT_FOUND");
    }

    synchronized Object donatePoint(Request r) throws Http {
        Account from = self(r);
        Account to = accountByEmail(str(r.body, "Email"));
        int point = Integer.parseInt(str(r.body, "Point"));
        if (to == null || to == from) return fail("ACCOUNT_NOT_FOUND");
        if (point <= 0 || point > num(from.profile, "AvailablePoint")) return fail("POINT_NOT_ENOUGH");
        addPoints(from, 0, point, "Given to " + str(to.profile, "FullName"), 5, to);
        addPoints(to, point, 0, "Received from " + str(from.profile, "FullName"), 6, from);
        return ok(point + " points were given to " + str(to.profile, "FullName"));
    }

    synchronized Object assignVoucher(Request r) throws Http {
        Account a = self(r);
        for (JsonObject v : vouchers) {
            if (str(r.body, "VoucherCode") != null && str(r.body, "VoucherCode").equalsIgnoreCase(str(v, "VoucherCode"))
                    && str(r.body, "CardTypeName").equalsIgnoreCase(str(v, "CardTypeName"))) {
                if (str(v, "CustomerId") != null) return fail("VOUCHER_ASSIGNED");
                String pin = str(v, "PinCode");
                if (pin != null && !pin.equals(str(r.body, "PinCode"))) return fail("PIN_CODE_INCORRECT");
                v.addProperty("CustomerId", a.id());
                v.addProperty("CustomerCard", str(a.profile, "CardNumber"));
                countVouchers(a);
                a.voucherHistory.add(0, obj("VoucherId", str(v, "VoucherId"), "Code", str(v, "VoucherCode"), "Date", historyNow(),
                        "Description", str(v, "Description"), "Status", "Received", "StatusType", 4));
                return ok(v, "ADD_VOUCHER_SUCCESS");
            }
        }
        return fail("VOUCHER_NOT_FOUND");
    }

    synchronized Object donateVoucher(Request r) throws Http {
        Account from = self(r);
        Account to = accountByEmail(str(r.body, "Email"));
        for (JsonObject v : vouchers) {
            if (str(r.body, "VoucherId") != null && str(r.body, "VoucherId").equals(str(v, "VoucherId")) && from.id().equals(str(v, "CustomerId"))) {
                if (to == null || to == from) return fail("ACCOUNT_NOT_FOUND");
                if (get(v, "IsAvaiableForGift") == null || !get(v, "IsAvaiableForGift").getAsBoolean()) return fail("VOUCHER_NOT_FOR_GIFT");
                v.addProperty("CustomerId", to.id());
                v.addProperty("CustomerCard", str(to.profile, "CardNumber"));
                countVouchers(from);
                countVouchers(to);
                String now = historyNow();
                from.voucherHistory.add(0, obj("VoucherId", str(v, "VoucherId"), "Code", str(v, "VoucherCode"), "Date", now,
                        "Description", str(v, "Description"), "Status", "Donated", "StatusType", 3, "AccountName", str(to.profile, "FullName")));
                to.voucherHistory.add(0, obj("VoucherId", str(v, "VoucherId"), "Code", str(v, "VoucherCode"), "Date", now,
                        "Description", str(v, "Description"), "Status", "Received", "StatusType", 4, "AccountName", str(from.profile, "FullName")));
                return ok("The voucher was given to " + str(to.profile, "FullName"));
            }
        }
        return fail("VOUCHER_NOT_FOUND");
    }

    synchronized Object claimFreeVoucher(Request r) throws Http {
        Account a = self(r);
        List<String> codes = freeCodes.get(r.group(1));
        JsonObject n = find("FreeVouchers", "StorylineID", r.group(1));
        if (codes == null || n == null) return fail("VOUCHER_NOT_FOUND");
        if (codes.isEmpty()) return fail("VOUCHER_OUT_OF_STOCK");
        String code = codes.remove(0);
        a.voucherHistory.add(0, obj("Code", code, "Date", historyNow(), "Description", str(n, "Tieu_de"),
                "Status", "Received", "StatusType", 4));
        return ok(obj("Status", 1, "VoucherCode", code, "StorylineTitle", str(n, "Tieu_de"),
                "FirstMessage", "You have a code for " + str(n, "Tieu_de"), "FirstMessageHighLight", str(n, "Tieu_de"),
                "SecondMessage", "Your code: " + code, "SecondMessageHighLight", code));
    }

    // ---- booking and payment ---------------------------------------------------------------

    /** Takes the booking JSON and answers the payment page; the seats stay held until paid. */
    synchronized Object booking(Request r) throws Http {
        Account a = self(r);
        JsonObject body = JsonParser.parseString(r.rawBody).getAsJsonObject();
        JsonObject show = shows.get(str(body, "ShowId"));
        if (show == null) return html(page("Booking failed", "<p>Unknown show</p>", "booking_seat_failed", null));
        int total = 0;
        StringBuilder names = new StringBuilder();
        for (JsonElement s : get(body, "Seats").getAsJsonArray()) {
            int index = num(s.getAsJsonObject(), "SeatIndex");
            if (soldStatus(str(show, "ShowId"), index) == 4) return html(page("Booking failed", "<p>Seat taken</p>", "booking_seat_failed", null));
            total += num(s.getAsJsonObject(), "Price");
            names.append(names.length() > 0 ? ", " : "").append(str(s.getAsJsonObject(), "SeatName"));
        }
        String id = "B" + counter.incrementAndGet();
        bookings.put(id, obj("Id", id, "AccountId", a.id(), "Booking", body, "Total", total, "Seats", names.toString()));
        JsonObject film = film(str(show, "FilmId"));
        String content = "<h3>" + str(film, "Name") + "</h3><p>Seats: " + names + "</p><p>Total: <b id=\"total\">" + total + "</b></p>"
                + "<button id=\"pay\" onclick=\"pay('success')\">Pay</button> <button onclick=\"pay('fail')\">Cancel payment</button>";
        return html(page("Payment", content, null, id));
    }

    static Object html(String page) {
        return new StringBuilder(page);
    }

    /**
     * The payment page: its script pays over HTTP and tells the app's androidkit bridge the outcome
     * (payment_susccess, awaiting_payment, payment_failed, timeout, policy). getTransactionId()
     * answers the paid booking's transaction.
     */
    String page(String title, String content, String immediate, String bookingId) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body data-booking-id=\"" + (bookingId == null ? "" : bookingId) + "\">" + content
                + "<script>var transactionId='';var screenType='payment';"
                + "function getBookingInfo(info){window.bookingInfo=info;}function getCustomerInfo(info){window.customerInfo=info;}"
                + "function getTransactionId(){return transactionId;}function backToMain(){}"
                + "function post(m){if(window.androidkit){androidkit.postMessage(m);}}"
                + "function pay(result){var x=new XMLHttpRequest();x.open('POST','" + baseUrl + "booking/pay?id=" + bookingId + "&result='+result);"
                + "x.onload=function(){var r=JSON.parse(x.responseText);transactionId=r.TransactionId||'';"
                + "if(r.Outcome==='payment_susccess'&&window.androidkit){androidkit.postPaymentSuccess(transactionId);}else{post(r.Outcome);}};x.send();}"
                + (immediate == null ? "" : "post('" + immediate + "');") + "setTimeout(function(){post('timeout');},600000);"
                + "</script></body></html>";
    }

    /** Pays (result=success) or drops (result=fail) a booking: paid seats are sold, points earned. */
    synchronized Object pay(Request r) {
        JsonObject booking = bookings.remove(r.q("id"));
        if (booking == null) return obj("Outcome", "payment_failed");
        JsonObject body = booking.getAsJsonObject("Booking");
        String showId = str(body, "ShowId");
        for (JsonElement s : get(body, "Seats").getAsJsonArray()) {
            int index = num(s.getAsJsonObject(), "SeatIndex");
            Map<Integer, String> holds = held.getOrDefault(showId, new HashMap<>());
            String holder = holds.remove(index);
            if ("success".equals(r.q("result"))) {
                sold.computeIfAbsent(showId, k -> new HashMap<>()).put(index, true);
                hub.broadcast(holder, showId, index, 4);
            } else {
                hub.broadcast(holder, showId, index, 1);
            }
        }
        if (!"success".equals(r.q("result"))) return obj("Outcome", "payment_failed");
        Account a = accounts.get(str(booking, "AccountId"));
        int total = num(booking, "Total");
        int points = total / 10000;
        JsonObject show = shows.get(showId);
        JsonObject film = film(str(show, "FilmId"));
        JsonObject cinema = find("Cinemas", "CinemaId", str(show, "CinemaId"));
        String tranId = "T" + counter.incrementAndGet();
        String expire = ISO_S.format(LocalDateTime.now().plusYears(1));
        a.profile.addProperty("TotalBillPayment", num(a.profile, "TotalBillPayment") + total);
        addPoints(a, points, 0, "Booking " + str(film, "Name"), 1, null);
        JsonObject summary = obj("Invoice_Id", tranId, "FilmName", str(film, "Name"), "CinemaName", str(cinema, "Name"), "CinemaId", str(cinema, "CinemaId"),
                "ShowId", showId, "DateShow", str(show, "DateShow"), "ShowTime", str(show, "StartTime"), "DateEntered", ISO.format(LocalDateTime.now()),
                "QuantityPoint", points, "AccountId", a.id(), "CardNumber", str(a.profile, "CardNumber"), "TotalPayment", total, "DateExpiredPoint", expire);
        JsonObject ticket = obj("TicketTypeId", NORMAL, "Name", "Seats", "ListSeatName", Json.array(seatNames(booking)));
        // The booking detail shows the age, then the format ("3D Dubbed") as format and dubbing.
        JsonObject bookedFilm = film.deepCopy();
        String[] format = str(film, "FilmFormatName").split(" ", 2);
        bookedFilm.addProperty("RestrictAge", str(film, "FilmRestrictAgeName"));
        bookedFilm.addProperty("FilmFormatName", format[0]);
        bookedFilm.addProperty("DubbingCode", format.length > 1 ? format[1] : "");
        JsonObject detail = obj("FilmModel", bookedFilm, "CinemaName", str(cinema, "Name"), "ScreenName", str(show, "ScreenName"), "ShowTime", str(show, "StartTime"),
                "No", tranId, "ListTicketType", Json.array(java.util.Collections.singletonList(ticket)),
                "PaymentModel", Json.array(java.util.Collections.singletonList(obj("PaymentTypeCode", "CASH", "PaymentTypeName", "Cash", "Values", total))),
                "ListCombo", new JsonArray(), "TotalPayment", total, "SpendingPoint", 0, "QuantityPoint", points, "DateExpiredPoint", expire);
        a.transactions.add(0, obj("Summary", summary, "Detail", detail));
        return obj("Outcome", "payment_susccess", "TransactionId", tranId);
    }

    List<JsonElement> seatNames(JsonObject booking) {
        List<JsonElement> names = new ArrayList<>();
        for (String n : str(booking, "Seats").split(", ")) names.add(new com.google.gson.JsonPrimitive(n));
        return names;
    }

    // ---- HTTP ------------------------------------------------------------------------------

    void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/signalr/")) {
                hub.serve(exchange);
                return;
            }
            if (path.startsWith("/images/")) {
                serveImage(exchange, path.substring(1));
                return;
            }
            Request request = new Request();
            request.exchange = exchange;
            request.method = exchange.getRequestMethod();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    request.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            request.rawBody = read(exchange.getRequestBody());
            if (request.rawBody.trim().startsWith("{")) request.body = JsonParser.parseString(request.rawBody).getAsJsonObject();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) request.account = accounts.get(tokens.get(auth.substring(7)));
            // The payment activities of the Flutter version send a blank bearer and name the account in X-User.
            if (auth != null && auth.trim().equals("Bearer")) request.account = accounts.get(exchange.getRequestHeaders().getFirst("X-User"));
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(path);
                if (route[0].equals(request.method) && m.matches()) {
                    if ((Boolean) route[2] && request.account == null) throw new Http(401);
                    request.path = m;
                    Object answer;
                    synchronized (this) {
                        answer = ((Handler) route[3]).handle(request);
                    }
                    if (answer instanceof StringBuilder) send(exchange, 200, "text/html; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                    else send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } catch (Http e) {
            send(exchange, e.code, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", gson.toJson(fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Avatars as uploaded; any other picture is a solid placeholder whose colour its path picks. */
    void serveImage(HttpExchange exchange, String path) throws IOException {
        byte[] image = images.get(path);
        if (image == null) image = placeholder(path.hashCode());
        send(exchange, 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", image);
    }

    static byte[] placeholder(int seed) throws IOException {
        int size = 48;
        byte[] rows = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            rows[i++] = 0;
            for (int x = 0; x < size; x++) {
                rows[i++] = (byte) (80 + (seed & 0x7f));
                rows[i++] = (byte) (80 + ((seed >> 8) & 0x7f));
                rows[i++] = (byte) (80 + ((seed >> 16) & 0x7f));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(png, "IHDR", header.array());
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream out = new java.util.zip.DeflaterOutputStream(packed)) {
            out.write(rows);
        }
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
