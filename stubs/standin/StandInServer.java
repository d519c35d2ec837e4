// Stand-in server for the app's unreachable hosts (tests and the start command run it); see the class comment and README.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the hosts the app talks to, which cannot be reached here: the media API and its
 * images (media.example, media.filmsite.example), the episode and subtitle host (video.example),
 * the fragment player's API (player-api.example, HTTPS), the log host (logs.example) and the
 * payment page (streamhost.example, HTTPS); logins come over HTTPS too. It listens on 127.0.0.1
 * port 80, and on port 443 with the key
 * in stubs/standin-key.p12 (the test JVM trusts it through stubs/standin-trust.p12); stubs/hosts
 * maps the app's host names to this machine, so the app's URLs stay as they are. Every answer is computed from stubs/standin-data.json.
 * One server runs per JVM: {@link #start()} starts it once, {@link #stop()} ends it.
 */
public final class StandInServer {

    private static StandInServer running;
    /** The top-up page: a billing stand-in that takes no payment and changes no account. */
    private static final String PAYMENT_PAGE = "<html><head><meta charset=\"utf-8\"></head><body>"
            + "<h3>Nạp tiền</h3><p>Máy chủ thay thế không nhận thanh toán; tài khoản không thay đổi.</p></body></html>";
    private static final Collator COLLATOR = Collator.getInstance(new Locale("vi"));

    private final HttpServer http;
    private final HttpsServer https;
    private volatile JSONObject data;
    /** Issued session tokens, each to the user name it was issued for. */
    private final Map<String, String> sessions = new HashMap<String, String>();
    /** Reports received by the log host. */
    private final List<JSONObject> logs = new ArrayList<JSONObject>();

    private StandInServer(JSONObject data) throws Exception {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", this::handle);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        https.createContext("/", this::handle);
        https.start();
    }

    /** Starts the stand-in, unless it already runs in this JVM. */
    public static synchronized StandInServer start() {
        if (running == null) {
            try {
                running = new StandInServer(readData());
            } catch (Exception e) {
                throw new IllegalStateException("The stand-in server could not start", e);
            }
        }
        return running;
    }

    /** Takes the accounts and films back to the data file's state and forgets sessions and logs. */
    public synchronized void reset() throws Exception {
        synchronized (sessions) {
            data = readData();
            sessions.clear();
        }
        synchronized (logs) {
            logs.clear();
        }
    }

    private static JSONObject readData() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "standin-data.json")), StandardCharsets.UTF_8));
    }

    /** Stops the stand-in; the next {@link #start()} starts it afresh from the data file. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.https.stop(0);
            running = null;
        }
    }

    /** The JDK's own TLS, whatever security providers the test host puts first. */
    private static SSLContext tlsContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(Paths.get("stubs", "standin-key.p12").toFile())) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        managers.init(keys, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(managers.getKeyManagers(), null, null);
        // The JDK's TLS sets up its tables on first use, with whichever provider comes first; with
        // Robolectric's Conscrypt in front that fails. So one engine is made now, with the
        // providers ahead of the JDK's own taken out for that moment.
        List<Provider> ahead = new ArrayList<Provider>();
        for (Provider provider : Security.getProviders()) {
            if (provider.getName().equals("SUN"))
                break;
            ahead.add(provider);
        }
        for (Provider provider : ahead)
            Security.removeProvider(provider.getName());
        try {
            context.createSSLEngine();
        } finally {
            for (int i = 0; i < ahead.size(); i++)
                Security.insertProviderAt(ahead.get(i), i + 1);
        }
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String target = exchange.getRequestURI().getRawPath();
            if (exchange.getRequestURI().getRawQuery() != null)
                target += "?" + exchange.getRequestURI().getRawQuery();
            int split = indexOfAny(target, '&', '?');
            String path = split < 0 ? target : target.substring(0, split);
            Map<String, String> params = parseForm(split < 0 ? "" : target.substring(split + 1));
            params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));

            // Logins are taken only as HTTPS form posts.
            if (host.equals("media.example") && path.equals("/api/login/") && exchange instanceof HttpsExchange
                    && exchange.getRequestMethod().equals("POST"))
                sendJson(exchange, 200, login(params));
            else if (host.equals("media.example") && path.equals("/api/filmlist/"))
                sendJson(exchange, 200, filmList(params));
            else if (host.equals("media.example") && path.equals("/api/home/"))
                sendJson(exchange, 200, homePage());
            else if (host.equals("media.example") && path.equals("/api/feature/"))
                sendJson(exchange, 200, featureLists());
            else if (host.equals("media.example") && path.equals("/api/top/"))
                sendJson(exchange, 200, topFilms());
            else if (host.equals("media.example") && path.equals("/api/filmdetail/"))
                sendJson(exchange, 200, filmDetail(params));
            else if ((host.equals("video.example") || host.equals("player-api.example")) && path.equals("/api/android/"))
                sendJson(exchange, 200, episode(params));
            else if (host.equals("video.example") && path.startsWith("/subtitles/"))
                send(exchange, 200, "text/plain; charset=utf-8", subtitleFile(path));
            else if (host.equals("logs.example") && path.equals("/api/log/"))
                sendJson(exchange, 200, keepLog(params));
            else if (host.equals("media.example") && path.equals("/api/serverlist/"))
                sendJson(exchange, 200, new JSONObject().put("success", 1).put("list", data.getJSONArray("servers")));
            else if (host.equals("media.example") && path.equals("/api/userserver/"))
                userServer(exchange, params);
            else if (host.equals("streamhost.example") && path.equals("/movie/payment/"))
                send(exchange, 200, "text/html; charset=utf-8", PAYMENT_PAGE.getBytes(StandardCharsets.UTF_8));
            else if (path.endsWith(".png") && (host.equals("media.example") || host.equals("media.filmsite.example")))
                send(exchange, 200, "image/png", image(path));
            else
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject login(Map<String, String> params) throws Exception {
        JSONObject account = findAccount(params.get("username"));
        if (account == null || !account.getString("password").equals(params.get("password")))
            return failure("Sai tên đăng nhập hoặc mật khẩu");
        String token;
        synchronized (sessions) {
            token = UUID.randomUUID().toString();
            sessions.put(token, account.getString("userName"));
        }
        // Without a paid period the app gets a date before 1980, which its profile shows as not subscribed.
        String expire = account.optString("expire", "01/01/1970 12:00:00");
        return new JSONObject()
                .put("success", 1)
                .put("cookie", "sid=" + token)
                .put("userID", account.getString("userID"))
                .put("accessToken", token)
                .put("userAvatarURL", account.getString("avatar"))
                .put("userTitle", account.getString("title"))
                .put("cash", account.getInt("cash"))
                .put("expDateStr", expire)
                .put("userEmail", account.getString("email"))
                .put("userJoindateStr", account.getString("joinDate"))
                .put("userLastActiveStr", account.getString("lastActive"))
                .put("expire", expire)
                .put("userNetwork", account.getString("network"))
                .put("userRegion", account.getString("region"))
                .put("server", account.getString("network") + "." + account.getString("region"));
    }

    /** One page of 10 films matching the query, in the asked order. */
    private JSONObject filmList(Map<String, String> params) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray films = data.getJSONArray("films");
        String query = params.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        for (int i = 0; i < films.length(); i++) {
            JSONObject film = films.getJSONObject(i);
            if (!query.isEmpty() && !film.getString("name").toLowerCase(Locale.ROOT).contains(query))
                continue;
            if (!params.getOrDefault("type", "").isEmpty() && !film.getString("type").equals(params.get("type")))
                continue;
            if (matchesFilter(film, params))
                found.add(film);
        }
        final String order = params.getOrDefault("order", "update");
        Comparator<JSONObject> comparator = new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                switch (order) {
                    case "name":
                        return COLLATOR.compare(a.optString("name"), b.optString("name"));
                    case "imdb":
                        return Double.compare(a.optDouble("imdb"), b.optDouble("imdb"));
                    case "release":
                        return dateKey(a.optString("released")).compareTo(dateKey(b.optString("released")));
                    default:
                        return dateKey(a.optString("updated")).compareTo(dateKey(b.optString("updated")));
                }
            }
        };
        String dir = params.getOrDefault("dir", order.equals("name") ? "asc" : "desc");
        found.sort(dir.equals("asc") ? comparator : comparator.reversed());

        int page = Integer.parseInt(params.getOrDefault("page", "0"));
        JSONArray list = new JSONArray();
        for (int i = page * 10; i < Math.min(found.size(), page * 10 + 10); i++)
            list.put(listEntry(found.get(i)));
        return new JSONObject().put("success", 1).put("phim", list);
    }

    /**
     * The filter of the filter screens: "feature" lists option ids of any group (a film must hold
     * one of the listed ids of each group named), "country" and "year" list the accepted values.
     */
    private boolean matchesFilter(JSONObject film, Map<String, String> params) throws Exception {
        Map<String, List<String>> wanted = new HashMap<String, List<String>>();
        for (String id : commaList(params.get("feature")))
            wanted.computeIfAbsent(groupOf(id), group -> new ArrayList<String>()).add(id);
        for (Map.Entry<String, List<String>> group : wanted.entrySet()) {
            JSONArray held = film.optJSONArray(group.getKey());
            boolean any = false;
            for (int i = 0; held != null && i < held.length(); i++)
                any |= group.getValue().contains(held.getString(i));
            if (!any)
                return false;
        }
        List<String> countries = commaList(params.get("country"));
        List<String> years = commaList(params.get("year"));
        return (countries.isEmpty() || countries.contains(film.getString("country")))
                && (years.isEmpty() || years.contains(film.getString("year")));
    }

    private String groupOf(String optionId) throws Exception {
        JSONObject features = data.getJSONObject("features");
        for (java.util.Iterator<String> groups = features.keys(); groups.hasNext(); ) {
            String group = groups.next();
            if (find(features.getJSONArray(group), "optid", optionId) != null)
                return group;
        }
        return "unknown";
    }

    private static List<String> commaList(String value) {
        List<String> list = new ArrayList<String>();
        for (String item : (value == null ? "" : value).split(","))
            if (!item.trim().isEmpty())
                list.add(item.trim());
        return list;
    }

    /** The option lists of the filter screen. */
    private JSONObject featureLists() throws Exception {
        JSONObject answer = new JSONObject(data.getJSONObject("features").toString()).put("success", 1);
        return answer.put("countries", data.getJSONArray("countries"));
    }

    /** Keeps a session's server choice; an unknown session is refused with 401. */
    private void userServer(HttpExchange exchange, Map<String, String> params) throws Exception {
        JSONObject account;
        synchronized (sessions) {
            account = findAccount(sessions.get(params.get("accesstoken")));
            if (account != null)
                account.put("network", params.get("network")).put("region", params.get("region"));
        }
        if (account == null)
            sendJson(exchange, 401, failure("Phiên đăng nhập không hợp lệ"));
        else
            sendJson(exchange, 200, new JSONObject().put("success", 1));
    }

    /** Page 0: the film with its episodes and first 10 comments; later pages: 10 comments each. */
    private JSONObject filmDetail(Map<String, String> params) throws Exception {
        JSONObject film = findFilm(params.get("id"));
        if (film == null)
            return failure("Không tìm thấy phim");
        int page = Integer.parseInt(params.getOrDefault("page", "0"));
        JSONArray comments = new JSONArray();
        JSONArray all = film.getJSONArray("comments");
        for (int i = page * 10; i < Math.min(all.length(), page * 10 + 10); i++) {
            JSONObject comment = all.getJSONObject(i);
            JSONObject author = findAccount(comment.getString("userName"));
            comments.put(new JSONObject()
                    .put("commentID", comment.getString("id"))
                    .put("commentUserID", comment.getString("userId"))
                    .put("commentUserName", comment.getString("userName"))
                    .put("commentAvatar", author == null ? "" : author.getString("avatar"))
                    .put("commentContent", comment.getString("content"))
                    .put("commentPostTime", comment.getString("postTime")));
        }
        JSONObject answer = new JSONObject().put("success", 1).put("comment", comments);
        if (page > 0)
            return answer;

        JSONArray episodes = new JSONArray();
        JSONArray eps = film.getJSONArray("episodes");
        for (int i = 0; i < eps.length(); i++)
            episodes.put(new JSONObject().put("id", eps.getJSONObject(i).getString("id")).put("name", eps.getJSONObject(i).getString("name")));
        String[] released = film.getString("released").split("/");
        JSONObject entry = listEntry(film)
                .put("filmPoster", "http://media.example/images/poster/" + film.getString("id") + ".png")
                .put("filmDirectors", film.getString("directors"))
                .put("filmWriters", film.getString("writers"))
                .put("filmReleaseDate", film.getString("released"))
                .put("filmReleaseDateStr", "00:00:00 " + released[1] + "/" + released[0] + "/" + released[2])
                .put("filmContentSumary", film.getString("summary"))
                .put("filmWarning", film.getString("warning"))
                .put("filmDuration", film.getString("duration"))
                .put("filmGenres", optionNames("genres", film.getJSONArray("genres")))
                .put("filmQualities", optionNames("qualities", film.getJSONArray("qualities")))
                .put("filmSubtitles", optionNames("subtitles", film.getJSONArray("subtitles")))
                .put("filmEpsTotal", eps.length())
                .put("epsList", episodes);
        return answer.put("phim", new JSONArray().put(entry));
    }

    /**
     * The stream and subtitle addresses of an episode and its flip schedule, for a session whose
     * account is inside its paid period.
     */
    private JSONObject episode(Map<String, String> params) throws Exception {
        JSONObject account;
        synchronized (sessions) {
            account = findAccount(sessions.get(params.get("accesstoken")));
        }
        if (account == null)
            return failure("Phiên đăng nhập không hợp lệ");
        if (!inPaidPeriod(account))
            return failure("Tài khoản chưa đăng ký thuê bao hoặc đã hết hạn");
        JSONObject film = findFilm(params.get("mov_id"));
        JSONObject episode = null;
        JSONArray eps = film == null ? new JSONArray() : film.getJSONArray("episodes");
        for (int i = 0; i < eps.length(); i++) {
            if (eps.getJSONObject(i).getString("id").equals(params.get("eps_id")))
                episode = eps.getJSONObject(i);
        }
        if (episode == null)
            return failure("Không tìm thấy tập phim");
        JSONObject subtitles = new JSONObject();
        JSONArray languages = film.getJSONArray("subtitles");
        for (int i = 0; i < languages.length(); i++) {
            String language = languages.getString(i).equals("t1") ? "vi" : "en";
            subtitles.put(language.equals("vi") ? "vietnam" : "english", new JSONObject().put("subtitleData",
                    new JSONObject().put("bottom", "http://video.example/subtitles/" + language + ".srt")));
        }
        return new JSONObject()
                .put("success", 1)
                .put("epsName", episode.getString("name"))
                .put("movieURL", "http://streamhost.example/server" + account.getString("network") + "/movie/"
                        + film.getString("id") + "/" + episode.getString("id") + ".mp4")
                .put("subtitleURL", subtitles)
                .put("flipData", episode.getJSONArray("flips"));
    }

    private static boolean inPaidPeriod(JSONObject account) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss", Locale.US);
            Date now = new Date();
            return !format.parse(account.getString("paidFrom")).after(now) && format.parse(account.getString("expire")).after(now);
        } catch (Exception noPeriod) {
            return false;
        }
    }

    /**
     * A subtitle file in the form the players decode: of the UTF-8 bytes of every character but CR
     * and LF, the last is raised by one; each byte then travels as one character.
     */
    private byte[] subtitleFile(String path) throws Exception {
        String language = path.substring("/subtitles/".length()).replace(".srt", "");
        byte[] srt = data.getJSONObject("subtitleTexts").getString(language).getBytes(StandardCharsets.UTF_8);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < srt.length; ) {
            int b = srt[i] & 0xff;
            int length = b < 0x80 ? 1 : b < 0xe0 ? 2 : b < 0xf0 ? 3 : 4;
            for (int k = 0; k < length; k++) {
                int value = srt[i + k] & 0xff;
                boolean last = k == length - 1 && value != '\r' && value != '\n';
                body.append((char) (last ? value + 1 : value));
            }
            i += length;
        }
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Keeps a report that the app sends, and prints it. */
    private JSONObject keepLog(Map<String, String> params) throws Exception {
        JSONObject report = new JSONObject(params);
        synchronized (logs) {
            logs.add(report);
        }
        System.out.println("Stand-in received log: " + report);
        return new JSONObject().put("success", 1);
    }

    /** The reports the app has sent to the log host so far, each as JSON text. */
    public List<String> logs() {
        List<String> texts = new ArrayList<String>();
        synchronized (logs) {
            for (JSONObject report : logs)
                texts.add(report.toString());
        }
        return texts;
    }

    /**
     * Gives an account a paid period from one date to another; the stand-in's only way to do so
     * (its payment page takes no payment).
     */
    public void givePaidPeriod(String userName, Date from, Date until) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss", Locale.US);
        synchronized (sessions) {
            findAccount(userName).put("paidFrom", format.format(from)).put("expire", format.format(until));
        }
    }

    private JSONObject findFilm(String id) throws Exception {
        return find(data.getJSONArray("films"), "id", id);
    }

    private String optionNames(String group, JSONArray ids) throws Exception {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < ids.length(); i++)
            names.append(i == 0 ? "" : ", ").append(optionName(group, ids.getString(i)));
        return names.toString();
    }

    /** The home page's poster strip: the six most recently updated films. */
    private JSONObject homePage() throws Exception {
        List<JSONObject> films = new ArrayList<JSONObject>();
        JSONArray all = data.getJSONArray("films");
        for (int i = 0; i < all.length(); i++)
            films.add(all.getJSONObject(i));
        films.sort(Comparator.comparing((JSONObject film) -> dateKey(film.optString("updated"))).reversed());
        JSONArray posters = new JSONArray();
        for (JSONObject film : films.subList(0, Math.min(6, films.size())))
            posters.put(new JSONObject().put("filmID", film.getString("id"))
                    .put("filmPoster", "http://media.example/images/poster/" + film.getString("id") + ".png"));
        return new JSONObject().put("success", 1).put("poster", posters);
    }

    /** The ten best rated phim lẻ and phim bộ. */
    private JSONObject topFilms() throws Exception {
        return new JSONObject().put("success", 1).put("movie", topOfType("1")).put("serie", topOfType("2"));
    }

    private JSONArray topOfType(String type) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray films = data.getJSONArray("films");
        for (int i = 0; i < films.length(); i++) {
            if (films.getJSONObject(i).getString("type").equals(type))
                found.add(films.getJSONObject(i));
        }
        found.sort(Comparator.comparingDouble((JSONObject film) -> film.optDouble("imdb")).reversed());
        JSONArray list = new JSONArray();
        for (int i = 0; i < Math.min(10, found.size()); i++)
            list.put(listEntry(found.get(i)));
        return list;
    }

    /** A film as the lists show it. */
    private JSONObject listEntry(JSONObject film) throws Exception {
        JSONArray badges = new JSONArray();
        for (String group : new String[] { "qualities", "subtitles" }) {
            JSONArray ids = film.getJSONArray(group);
            for (int i = 0; i < ids.length(); i++)
                badges.put(new JSONObject().put("name", optionName(group, ids.getString(i))).put("image", "banners/" + ids.getString(i) + ".png"));
        }
        return new JSONObject()
                .put("filmID", film.getString("id"))
                .put("filmName", film.getString("name"))
                .put("filmThumb", "http://media.example/images/thumb/" + film.getString("id") + ".png")
                .put("filmActors", film.getString("actors"))
                .put("filmCountry", countryName(film.getString("country")))
                .put("filmIMDB", film.getString("imdb"))
                .put("filmFeatures", badges);
    }

    private String optionName(String group, String id) throws Exception {
        JSONObject option = find(data.getJSONObject("features").getJSONArray(group), "optid", id);
        return option == null ? id : option.getString("name");
    }

    private String countryName(String id) throws Exception {
        JSONObject country = find(data.getJSONArray("countries"), "optid", id);
        return country == null ? id : country.getString("name");
    }

    /** MM/dd/yyyy turned into yyyyMMdd, which sorts as the dates do. */
    private static String dateKey(String date) {
        String[] parts = date.split("/");
        return parts[2] + parts[0] + parts[1];
    }

    /** A plain PNG of one colour, the colour taken from the path; avatars are square, thumbs tall. */
    private static byte[] image(String path) throws IOException {
        int width = 120, height = 180;
        if (path.contains("/avatar/")) {
            width = 64;
            height = 64;
        } else if (path.contains("/poster/")) {
            width = 320;
            height = 180;
        } else if (path.contains("banners/")) {
            width = 48;
            height = 16;
        }
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    private JSONObject findAccount(String userName) throws Exception {
        return find(data.getJSONArray("accounts"), "userName", userName);
    }

    /** The first entry whose key holds value, or null. */
    private static JSONObject find(JSONArray entries, String key, String value) throws Exception {
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).getString(key).equals(value))
                return entries.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject failure(String message) throws Exception {
        return new JSONObject().put("success", 0).put("errorMessage", message);
    }

    private static int indexOfAny(String s, char a, char b) {
        int i = s.indexOf(a), j = s.indexOf(b);
        return i < 0 ? j : j < 0 ? i : Math.min(i, j);
    }

    private static Map<String, String> parseForm(String form) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : form.split("[&?]")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
