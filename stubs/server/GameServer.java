package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for the game's server (the PHP endpoint sc_main.php that GameClient posts to). An
 * HTTPS server on 127.0.0.1 that answers every request type 1..34 in the '#'-field format the
 * parsers in GameClient read, computed from its own state: players and their cards, packs and
 * refills, the shop, a league, a play-off, games to watch and replay, and battles against a
 * simple opponent (Battle). Situations the client knows are answered with a bare "%word".
 */
public final class GameServer {
    /** Password of the PKCS12 key store in KeyData. */
    static final String PASSWORD = "localhost";

    // Game config sent to the client (GameClient.parseGameConfig, 19 fields).
    static final int FEATURES = 0, PRICE_MULTIPLIER = 1, MARKUP = 20, REFUND = 50;
    static final float WAIT_POLL = 2.0F, BATTLE_POLL = 2.0F, WATCH_POLL = 3.0F;
    static final int[] CAP = {2, 1, 1}, INTERVAL_S = {3600, 4 * 3600, 24 * 3600};
    static final int[] TIER_VALUE = {2, 5, 10, 25};
    static final int DECK_VERSION = 3, PLAYOFF_FEE = 100, PLAYOFF_MS = 600000, WIN_COINS = 30, LEAGUE_COINS = 100;
    static final int[] LEAGUE_PRIZES = {108, 105, 103};
    static final String[] BOTS = {"Arash", "Babak", "Cyrus", "Dara", "Elham", "Farid", "Golnar", "Hamid", "Iman", "Jaleh"};

    /** One player (real or bot). */
    static final class Player {
        int id, flags, coins = 1000, level = 1, trophies, points, wins, losses, streak, best, queued, result;
        String uid, tag, clan = "-";
        final long[] refill = new long[3];
        final int[] adv = new int[4];
        final Map<Integer, Integer> cards = new TreeMap<>();
        final List<int[]> formation = new ArrayList<>();
        boolean bot, gift, invited, leagueClaimed, offer;
        long playoffAt;
        Player rival;
        Battle battle;

        void add(int card, int n) { cards.merge(card, n, Integer::sum); }
        int count(int card) { return cards.getOrDefault(card, 0); }
    }

    private final Map<Integer, Player> players = new HashMap<>();
    private final List<Battle> live = new ArrayList<>(), recent = new ArrayList<>();
    private final Set<String> tokens = new HashSet<>();
    /**
     * Seeded with 7, so uids, packs, bot pairings, chat answers and trophy changes repeat from run
     * to run for the same order of requests. The constructor's replay game draws from its own
     * Random(1) and takes nothing from this one.
     */
    private final Random random = new Random(7);
    private final long boot = System.currentTimeMillis();
    private int nextPlayer = 1001, nextBattle = 1;
    private boolean leagueOver;
    private long playoffClose = boot + 86400000L;
    private int features = FEATURES;
    private volatile String situation;
    private HttpsServer http;
    private int port;

    private GameServer() {
        for (int i = 0; i < BOTS.length; i++) {
            Player b = newPlayer(BOTS[i]);
            b.bot = true;
            b.level = 1 + i % 4;
            b.trophies = 40 + 37 * i % 300;
            b.wins = 3 + i * 2;
            b.losses = 2 + i;
            b.points = b.wins * 3 + b.losses;
        }
        // A bot game that ended before the server came up, so that there is a recent game to replay
        // (its own Random, so the server's other draws stay as they were).
        Player a = players.get(1001), c = players.get(1002);
        Battle old = new Battle(nextBattle++, Battle.BOTS, 0, boot - 300000, new Random(1));
        old.side(0, a.id, a.tag, a.clan, a.trophies);
        old.side(1, c.id, c.tag, c.clan, c.trophies);
        opponent(old, 0, a.level, 100);
        opponent(old, 1, c.level, 100);
        old.advance(boot);
        recent.add(old);
    }

    // ------------------------------------------------------------------ public API and hooks

    /** Starts a server on 127.0.0.1 at port (0 = any free port). */
    public static GameServer start(int port) throws IOException {
        GameServer s = new GameServer();
        s.port = port;
        s.restart();
        return s;
    }

    /** Serves again on the same port with the same state after stop(). */
    public synchronized void restart() throws IOException {
        http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(context(false)));
        http.createContext("/sc_main.php", this::handle);
        http.start();
        port = http.getAddress().getPort();
        // After start or restart the whole JVM's default HttpsURLConnection socket factory accepts
        // the bundled certificate as well as the system's, so a client in the same process can
        // reach url() without any set-up of its own.
        trustSelf();
    }

    public String url() { return "https://localhost:" + port + "/sc_main.php"; }

    public void stop() { if (http != null) http.stop(0); http = null; }

    /**
     * Makes HttpsURLConnection in this JVM trust the stand-in's certificate, on top of the
     * default trust (start calls it; also usable on its own).
     */
    public static synchronized void trustSelf() {
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(context(true).getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A registered player with the starter cards, past the beginner's level 1 (the start gives it the full menu); returns its id. */
    public synchronized int addPlayer(String tag) { Player p = newPlayer(tag); p.level = 2; return p.id; }

    /** The uid (restore token "c1" + 14 characters) of a player, or null. */
    public synchronized String uid(int id) { Player p = players.get(id); return p == null ? null : p.uid; }

    public synchronized int coins(int id) { return players.get(id).coins; }

    public synchronized void setCoins(int id, int coins) { players.get(id).coins = coins; }

    /** Adventure battles won in the first adventure (the client's progress "phase"). */
    public synchronized void setAdventure(int id, int wins) { players.get(id).adv[0] = wins; }

    /** The feature bits the config sends (Settings.featureFlags; 4 share offer, 8 invite code…). */
    public synchronized void setFeatures(int bits) { features = bits; }

    /** Answers every request with "%" + word (e.g. "maintenance", "update", "banned%Tag#x#3") until null. */
    public void situation(String word) { situation = word; }

    /** Ends the league: request 2 then reports it (status 16) until the reward is claimed (16). */
    public synchronized void finishLeague() { leagueOver = true; }

    /** The rival of this player's running battle gives up (its move 12), so the player wins. */
    public synchronized void giveUp(int id) { Battle b = players.get(id).battle; if (b != null && !b.over) b.giveUp(1); }

    /** Closes the play-off registration now and starts the first round of the registered players. */
    public synchronized void drawPlayOff() {
        playoffClose = System.currentTimeMillis();
        for (Player p : players.values()) if ((p.flags & 0x2000) != 0 && p.result == 0) p.playoffAt = playoffClose;
    }

    // ------------------------------------------------------------------ transport

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String word = situation;
            if (word != null) reply = "%" + word;
            else synchronized (this) { reply = answer(f); }
        } catch (RuntimeException e) {
            reply = "%invalid";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(out); }
    }

    static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    static SSLContext context(boolean client) throws IOException {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(new ByteArrayInputStream(Base64.getMimeDecoder().decode(KeyData.P12)), PASSWORD.toCharArray());
            SSLContext c = SSLContext.getInstance("TLS");
            if (!client) {
                KeyManagerFactory k = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                k.init(ks, PASSWORD.toCharArray());
                c.init(k.getKeyManagers(), null, null);
                return c;
            }
            X509TrustManager own = manager(ks), system = manager(null);
            c.init(null, new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] ch, String a) throws java.security.cert.CertificateException {
                    system.checkClientTrusted(ch, a);
                }
                public void checkServerTrusted(X509Certificate[] ch, String a) throws java.security.cert.CertificateException {
                    // The bundled key store is tried first, and the system trust store only when
                    // it rejects the chain, so calls to ordinary HTTPS hosts keep working after
                    // trustSelf.
                    try { own.checkServerTrusted(ch, a); } catch (java.security.cert.CertificateException e) { system.checkServerTrusted(ch, a); }
                }
                public X509Certificate[] getAcceptedIssuers() { return system.getAcceptedIssuers(); }
            }}, null);
            return c;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    static X509TrustManager manager(KeyStore ks) throws Exception {
        TrustManagerFactory t = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        t.init(ks);
        for (TrustManager m : t.getTrustManagers()) if (m instanceof X509TrustManager) return (X509TrustManager) m;
        throw new IllegalStateException("no trust manager");
    }

    // ------------------------------------------------------------------ requests

    private String answer(Map<String, String> f) {
        int type = Integer.parseInt(f.get("req_type"));
        long now = System.currentTimeMillis();
        switch (type) {
            case 1: {
                Player p = newPlayer(null);
                p.adv[0] = 1; // registered through the card tutorial: phase 1, where the battle tutorial runs
                StringBuilder b = new StringBuilder(config()).append(now).append('#').append(p.id).append('#')
                        .append(p.uid).append('#').append(p.flags).append('#');
                profile(b, p);
                cards(b, p.cards);
                return b.append(deck(-1)).toString();
            }
            case 24: return config();
            case 25: {
                StringBuilder b = new StringBuilder();
                cards(b, starter());
                return b.append(deck(-1)).toString();
            }
            case 27: {
                Player p = byUid(f.get("uid"));
                if (p == null) return "%not_found";
                return p.id + "#" + p.uid + "#0#" + sync(p, f, null);
            }
            default: break;
        }
        Player p = players.get(parse(f.get("id"), -1));
        if (p == null || p.bot || !p.uid.equals(f.get("uid"))) return "%not_found";
        Battle b = p.battle;
        switch (type) {
            case 2:
                if (b != null && !b.over) return "5#" + config() + b.settings() + now + "#" + b.state(false, false);
                if (leagueOver && !p.leagueClaimed) return "16#Bronze League#" + rank(p) + "#";
                return sync(p, f, null);
            case 3:
                if (b != null && !b.over) return start(b);
                if (!formation(p, f.get("selected_cards"))) return "%invalid";
                // Queued for one poll (Cancel stays), then a rival is found: "%wait", and the next poll starts.
                if (p.queued++ == 0) return "%wait_cancel";
                p.queued = 0;
                battle(p, Battle.PVP, 0, rival(p));
                return "%wait";
            case 33:
                if (b != null && !b.over) return "no#";
                p.queued = 0;
                return "ok#";
            case 14:
                if (b != null && !b.over) return start(b);
                if (!formation(p, f.get("selected_cards"))) return "%invalid";
                return start(battle(p, Battle.ADVENTURE, parse(f.get("adventure"), 1), null));
            case 32:
                if ((p.flags & 0x2000) == 0) return "%no_play_off_schedule";
                if (b != null && !b.over && b.mode == Battle.PLAYOFF) return start(b);
                if (p.result != 0 || now < p.playoffAt || now > p.playoffAt + PLAYOFF_MS) return "%not_in_time";
                if (!formation(p, f.get("selected_cards"))) return "%invalid";
                return start(battle(p, Battle.PLAYOFF, 0, p.rival));
            case 4:
            case 5: {
                if (b == null) return "%pvp_not_found";
                int status = 0;
                if (type == 4 && !b.move(0, f.getOrDefault("action", ""))) status = 2;
                if (type == 5 && f.containsKey("chat") && !b.over) {
                    b.caption[0] = clean(f.get("chat"));
                    if (b.kind[1] != 0) b.caption[1] = new String[]{"Good luck", "Well played", "Hm..."}[random.nextInt(3)];
                }
                if (!b.over && b.turn == 0 && now > b.turnStart + Battle.TURN_MS + 5000) b.endTurn();
                if (b.over) settle(p, b);
                String s = status + "#" + now + "#" + b.state(false, false);
                b.caption[0] = b.caption[1] = "0";
                return s;
            }
            case 8: return sync(p, f, collect(p));
            case 9:
                if (b == null || b.over) return "%pvp_not_found";
                if (!p.offer) { p.offer = true; p.coins += 20; }
                return b.flags() + "#";
            case 10: case 11: case 12: case 19: {
                Battle w = find(parse(f.get("battle_id"), -1));
                if (w == null) return "%pvp_not_found";
                if (type == 12) { w.viewers = Math.max(0, w.viewers - 1); return "ok#"; }
                w.advance(now);
                if (type == 10 && "1".equals(f.get("add_viewer"))) w.viewers++;
                if (type == 11) return "0#" + now + "#" + w.state(false, false);
                return "0#" + w.settings() + now + "#" + w.state(type == 19, type == 10);
            }
            case 13: case 18: {
                List<Battle> list = type == 13 ? liveGames(now) : recent;
                StringBuilder s = new StringBuilder().append(list.size()).append('#');
                for (Battle g : list) {
                    s.append(g.id).append('#');
                    for (int i = 0; i < 2; i++) s.append(g.name[i]).append('#').append(g.tag[i]).append('#').append(g.badge[i]).append('#');
                    s.append(g.startAt).append('#');
                }
                return s.toString();
            }
            case 6: case 7: case 28: {
                List<int[]> got = new ArrayList<>();
                if (type == 28) {
                    String r = purchase(p, f, got);
                    if (r != null) return r;
                } else {
                    int k = parse(f.get("card_type"), 0);
                    if (k < 1 || k > 4) return "%invalid";
                    if (type == 7) {
                        int price = (6 - k) * TIER_VALUE[k - 1] * 10;
                        if (p.coins < price) return "%invalid";
                        p.coins -= price;
                    } else if (k == 4) {
                        if (p.gift) return "%invalid";
                        p.gift = true;
                    } else {
                        long start = p.refill[k - 1], step = INTERVAL_S[k - 1] * 1000L;
                        long n = Math.min(CAP[k - 1], (now - start) / step);
                        if (n < 1) return "%invalid";
                        // With k = 1 (cap 2, every 3600 s) and a start 3 h ago, n = min(2, 3) = 2
                        // equals the cap, so the start becomes now - 1 h and one more pack is
                        // ready at once. With a start 1.5 h ago, n = 1 and the start moves on by
                        // exactly 1 h, keeping the half hour already earned.
                        p.refill[k - 1] = n == CAP[k - 1] ? now - (n - 1) * step : start + step;
                    }
                    pack(p, k, 6 - k, got);
                }
                return sync(p, f, got);
            }
            case 22: {
                StringBuilder s = new StringBuilder();
                for (Card c : Card.ALL) c.write(s, p.count(c.id));
                return s.append("0#").toString();
            }
            case 23: {
                String[] v = f.getOrDefault("bs_info", "").split("#");
                int cost = 0;
                Map<Integer, Integer> after = new HashMap<>(p.cards);
                for (int i = 0; i + 1 < v.length; i += 2) {
                    Card c = Card.get(Integer.parseInt(v[i]));
                    int d = Integer.parseInt(v[i + 1]);
                    if (c == null) return "%invalid";
                    int price = Card.price(TIER_VALUE[c.tier - 1], MARKUP);
                    cost += d > 0 ? d * price : d * (price * REFUND / 100);
                    int n = after.getOrDefault(c.id, 0) + d;
                    if (n < 0) return "%invalid";
                    after.put(c.id, n);
                }
                if (cost > p.coins) return "%invalid";
                p.coins -= cost;
                p.cards.clear();
                after.forEach((k, n) -> { if (n > 0) p.cards.put(k, n); });
                return sync(p, f, null);
            }
            case 15: return league();
            case 16: {
                if (!leagueOver || p.leagueClaimed) return "%invalid";
                p.leagueClaimed = true;
                p.flags |= 2;
                int r = rank(p);
                List<int[]> got = new ArrayList<>();
                int card = r <= 3 ? LEAGUE_PRIZES[r - 1] : 1001;
                p.add(card, 1);
                got.add(new int[]{card, 1});
                p.coins += LEAGUE_COINS;
                return sync(p, f, got);
            }
            case 17: case 34: return ranks(p, type == 17);
            case 29: {
                StringBuilder s = new StringBuilder("Spring Cup#").append(boot - 3600000).append('#')
                        .append(playoffClose).append('#').append(PLAYOFF_FEE).append("#0#").append(PLAYOFF_MS).append("#2#");
                prizes(s, new int[]{108, 105, 103}, new String[]{"1st", "2nd", "3rd"});
                return s.append("e#").toString();
            }
            case 30:
                if ((p.flags & 0x2000) != 0) return p.flags + "#" + p.coins + "#";
                if (p.coins < PLAYOFF_FEE || now > playoffClose) return "%invalid";
                p.coins -= PLAYOFF_FEE;
                p.flags |= 0x2000;
                p.playoffAt = playoffClose;
                p.rival = rival(p);
                p.result = 0;
                return p.flags + "#" + p.coins + "#";
            case 31:
                if ((p.flags & 0x2000) == 0) return "%no_play_off_schedule";
                return "1#" + p.result + "#" + p.result + "#" + p.id + "#" + p.tag + "#" + p.clan + "#" + p.rival.id + "#"
                        + p.rival.tag + "#" + p.rival.clan + "#" + p.level + "#" + p.rival.level
                        + "#" + p.playoffAt + "#Round 1#";
            case 20:
                p.coins += 50;
                return "ok#";
            case 21: {
                String name = clean(f.getOrDefault("new_name", "")).trim();
                if (name.length() < 3 || name.length() > 20) return "%invalid";
                for (Player o : players.values()) if (o != p && o.tag.equalsIgnoreCase(name)) return "%invalid";
                p.flags |= (p.flags & 8) == 0 ? 8 : 0x10;
                p.tag = name;
                return p.flags + "#" + p.tag + "#" + p.clan + "#";
            }
            case 26:
                if (p.invited) return "%invalid";
                p.invited = true;
                p.coins += 100;
                return p.flags + "#" + p.coins + "#";
            default:
                return "%invalid";
        }
    }

    // ------------------------------------------------------------------ reply blocks

    String config() {
        StringBuilder b = new StringBuilder().append(features).append('#').append(PRICE_MULTIPLIER).append('#')
                .append(WAIT_POLL).append('#').append(BATTLE_POLL).append('#');
        for (int i = 0; i < 3; i++) b.append(CAP[i]).append('#').append(INTERVAL_S[i]).append('#');
        b.append("0#0#");
        for (int v : TIER_VALUE) b.append(v).append('#');
        return b.append(WATCH_POLL).append('#').append(MARKUP).append('#').append(REFUND).append('#').toString();
    }

    /** PROFILE: level, coins, streak, 5 unused, the 3 refill starts, adventure progress, stats. */
    static void profile(StringBuilder b, Player p) {
        b.append(p.level).append('#').append(p.coins).append('#').append(p.streak).append("#0#0#0#0#0#");
        for (long r : p.refill) b.append(r).append('#');
        b.append("0#");
        for (int a : p.adv) b.append(a).append('#');
        b.append("0#0#0#");
        b.append(p.points).append('#').append(p.wins).append('#').append(p.trophies).append('#').append(p.losses).append('#');
        stats(b, p);
    }

    /** The nine badge counts of a player. */
    static void stats(StringBuilder b, Player p) {
        int[] s = {p.wins + p.losses, p.wins, p.best, 0, 0, 0, 0, 0, 0};
        for (int v : s) b.append(v).append('#');
    }

    static void cards(StringBuilder b, Map<Integer, Integer> owned) {
        for (Map.Entry<Integer, Integer> e : owned.entrySet()) if (e.getValue() > 0) Card.get(e.getKey()).write(b, e.getValue());
        b.append("0#");
    }

    /** The two text tables (card texts by type, ability texts by id), or 0 when the client has them. */
    static String deck(int clientVersion) {
        if (clientVersion == DECK_VERSION) return "0#";
        StringBuilder b = new StringBuilder().append(DECK_VERSION).append('#');
        for (Card c : Card.ALL) b.append(c.id).append('#').append(c.text()).append('#');
        b.append("0#");
        for (int i = 1; i < Card.ABILITIES.length; i++) b.append(i).append('#').append(Card.ABILITIES[i]).append('#');
        return b.append("0#").toString();
    }

    /** Status 0 full sync of a player; alt (new cards) is sent as the second card list when not null. */
    private String sync(Player p, Map<String, String> f, List<int[]> alt) {
        StringBuilder b = new StringBuilder("0#").append(config()).append(System.currentTimeMillis()).append('#')
                .append(p.id).append('#').append(p.tag).append('#').append(p.clan).append('#').append(p.flags).append('#');
        profile(b, p);
        b.append("0#");
        cards(b, p.cards);
        int type = parse(f.get("req_type"), 0);
        if (type == 6 || type == 7 || type == 8 || type == 16 || type == 28) {
            Map<Integer, Integer> m = new TreeMap<>();
            if (alt != null) for (int[] c : alt) m.merge(c[0], c[1], Integer::sum);
            cards(b, m);
        }
        return b.append(deck(parse(f.get("cd_version"), -1))).toString();
    }

    private String start(Battle b) {
        return "0#" + b.settings() + System.currentTimeMillis() + "#" + b.state(false, false);
    }

    /** The league header: its name, its rules in words (from the values it plays by), a line, its times, its prizes. */
    private String league() {
        long day = 86400000L, today = boot - boot % day, start = boot - day, end = boot + 6 * day;
        StringBuilder s = new StringBuilder("Bronze League#A win against a player gives ").append(Battle.MIN_TROPHIES).append(" to ")
                .append(Battle.MAX_TROPHIES).append(" trophies and ").append(WIN_COINS).append(" coins. The league runs ")
                .append((end - start) / day).append(" days. The top three get");
        for (int i = 0; i < LEAGUE_PRIZES.length; i++) {
            String t = Card.get(LEAGUE_PRIZES[i]).text();
            s.append(i == 0 ? " a " : i < LEAGUE_PRIZES.length - 1 ? ", a " : " and a ").append(t.substring(0, t.indexOf(':')).toLowerCase());
        }
        s.append(", each with ").append(LEAGUE_COINS).append(" coins.#Win battles to climb the table#");
        s.append(start).append('#').append(end).append('#').append(today).append('#').append(today + day).append('#');
        prizes(s, LEAGUE_PRIZES, new String[]{"1st", "2nd", "3rd"});
        return s.append("e#").toString();
    }

    static void prizes(StringBuilder s, int[] cards, String[] labels) {
        for (int i = 0; i < cards.length; i++) {
            Card c = Card.get(cards[i]);
            s.append(labels[i]).append('#');
            c.write(s, 1);
        }
    }

    /** Leaderboard: the top ten in list A, the rows around the player in list B. */
    private String ranks(Player p, boolean trophies) {
        List<Player> all = table(trophies);
        int top = Math.min(10, all.size()), me = all.indexOf(p);
        StringBuilder s = new StringBuilder().append(top).append("#0#");
        for (int i = 0; i < top; i++) row(s, all, i, trophies);
        if (me >= 0) for (int i = Math.max(0, me - 5); i < Math.min(all.size(), me + 6); i++) row(s, all, i, trophies);
        return s.toString();
    }

    static void row(StringBuilder s, List<Player> all, int i, boolean trophies) {
        Player o = all.get(i);
        s.append(i + 1).append('#').append(o.id).append('#').append(o.tag).append('#').append(o.clan).append('#')
                .append(o.level).append('#').append(trophies ? o.trophies : o.points).append('#');
        if (trophies) s.append(o.wins).append('#');
        stats(s, o);
    }

    private List<Player> table(boolean trophies) {
        List<Player> all = new ArrayList<>(players.values());
        all.sort((a, b) -> trophies ? b.trophies - a.trophies != 0 ? b.trophies - a.trophies : a.id - b.id
                : b.points - a.points != 0 ? b.points - a.points : a.id - b.id);
        return all;
    }

    private int rank(Player p) { return table(true).indexOf(p) + 1; }

    // ------------------------------------------------------------------ state changes

    private Player newPlayer(String tag) {
        Player p = new Player();
        p.id = nextPlayer++;
        String digits = String.format("%012d", (boot / 1000 * 1000 + p.id) % 1000000000000L);
        p.uid = "c1" + digits + (char) ('a' + random.nextInt(26)) + (char) ('a' + random.nextInt(26));
        p.tag = tag == null ? "Player" + p.id : tag;
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) p.refill[i] = now - CAP[i] * INTERVAL_S[i] * 1000L;
        p.cards.putAll(starter());
        players.put(p.id, p);
        return p;
    }

    static Map<Integer, Integer> starter() {
        Map<Integer, Integer> m = new TreeMap<>();
        int[][] s = {{1037, 1}, {101, 1}, {1001, 2}, {501, 2}, {1011, 1}, {125, 1}, {2005, 1}};
        for (int[] c : s) m.put(c[0], c[1]);
        return m;
    }

    private Player byUid(String uid) {
        for (Player p : players.values()) if (!p.bot && p.uid.equals(uid)) return p;
        return null;
    }

    private Player rival(Player p) {
        Player best = null;
        for (Player o : players.values())
            if (o.bot && (best == null || Math.abs(o.trophies - p.trophies) < Math.abs(best.trophies - p.trophies))) best = o;
        return best;
    }

    /** Takes "cell#type#cell#type…" as the player's formation when the player owns the cards. */
    private boolean formation(Player p, String sel) {
        if (sel == null || sel.isEmpty()) return !p.formation.isEmpty() || defaults(p);
        String[] v = sel.split("#");
        Map<Integer, Integer> used = new HashMap<>();
        List<int[]> out = new ArrayList<>();
        for (int i = 0; i + 1 < v.length; i += 2) {
            int cell = Integer.parseInt(v[i]), type = Integer.parseInt(v[i + 1]);
            if (cell < 1 || cell > 9 || Card.get(type) == null || used.merge(type, 1, Integer::sum) > p.count(type)) return false;
            out.add(new int[]{cell, type});
        }
        p.formation.clear();
        p.formation.addAll(out);
        return true;
    }

    /** A formation from the player's own cards when none was sent. */
    private boolean defaults(Player p) {
        int[][] plan = {{2, 1}, {1, 8}, {3, 8}, {5, 2}, {4, 64}, {6, 4}, {7, 16}, {8, 16}, {9, 16}};
        Map<Integer, Integer> left = new HashMap<>(p.cards);
        for (int[] cell : plan)
            for (Card c : Card.ALL)
                if (c.cls == cell[1] && left.getOrDefault(c.id, 0) > 0) {
                    left.merge(c.id, -1, Integer::sum);
                    p.formation.add(new int[]{cell[0], c.id});
                    break;
                }
        return !p.formation.isEmpty();
    }

    private Battle battle(Player p, int mode, int adventure, Player rival) {
        collect(p);
        Battle b = new Battle(nextBattle++, mode, adventure, System.currentTimeMillis(), random);
        b.side(0, p.id, p.tag, p.clan, mode == Battle.ADVENTURE ? p.level : p.trophies);
        for (int[] c : p.formation) b.place(0, c[0], Card.get(c[1]), 100);
        if (rival != null) {
            b.side(1, rival.id, rival.tag, rival.clan, rival.trophies);
            opponent(b, 1, rival.level, 100);
        } else {
            b.side(1, 0, "Adventure " + adventure, "-", adventure);
            opponent(b, 1, 1, 60 + 20 * Math.min(adventure, 4));
        }
        p.battle = b;
        p.offer = false;
        return b;
    }

    /** The opponent's board: a leader, archers, a guard, a caster, a healer and three fighters. */
    static void opponent(Battle b, int s, int level, int percent) {
        int t = Math.min(level, 4) - 1;
        int[][] plan = {{2, new int[]{108, 103, 105, 108}[t]}, {1, 501}, {3, 502}, {5, 1011}, {4, 2001},
                {6, 2005}, {7, 1001}, {8, 1002}, {9, new int[]{1003, 1004, 1006, 1010}[t]}};
        for (int[] c : plan) b.place(s, c[0], Card.get(c[1]), percent);
    }

    /** Moves the player's finished battle to the recent games; returns the cards its reward gave. */
    private List<int[]> collect(Player p) {
        Battle b = p.battle;
        if (b == null || !b.over) return new ArrayList<>();
        p.battle = null;
        recent.add(0, b);
        if (recent.size() > 10) recent.remove(10);
        return settle(p, b);
    }

    /** Gives the reward of the player's battle once, as it ends; returns the cards it gave. */
    private List<int[]> settle(Player p, Battle b) {
        List<int[]> got = b.got;
        if (b.rewarded) return got;
        b.rewarded = true;
        boolean won = b.winner == 0;
        if (b.mode == Battle.PLAYOFF) p.result = won ? 1 : 2;
        if (won) {
            p.wins++;
            p.streak++;
            p.best = Math.max(p.best, p.streak);
            // The training battle (adventure 1 at phase 1) ends the beginner's level 1.
            if (p.streak == p.level * 5 || p.level == 1 && b.adventure == 1 && p.adv[0] == 1) { p.level++; p.streak = 0; }
            p.points += 3;
            p.coins += b.mode == Battle.ADVENTURE ? b.deltaA : WIN_COINS;
            if (b.mode == Battle.ADVENTURE && b.adventure >= 1 && b.adventure <= 4) p.adv[b.adventure - 1]++;
            else p.trophies += b.deltaA;
            pack(p, 1, 1, got);
        } else {
            if (b.winner == 1) { p.losses++; p.streak = 0; }
            p.points += 1;
            if (b.mode != Battle.ADVENTURE) p.trophies = Math.max(0, p.trophies + b.deltaB);
            else p.coins += b.deltaB;
        }
        return got;
    }

    /** n random cards of tier up to k, the first of tier k. */
    private void pack(Player p, int k, int n, List<int[]> got) {
        for (int i = 0; i < n; i++) {
            List<Card> pool = new ArrayList<>();
            for (Card c : Card.ALL) if (c.cls != 1 && (i == 0 ? c.tier == k : c.tier <= k)) pool.add(c);
            Card c = pool.get(random.nextInt(pool.size()));
            p.add(c.id, 1);
            got.add(new int[]{c.id, 1});
        }
    }

    /** Request 28: a store purchase, granted once per token; a token seen before is to be consumed. */
    private String purchase(Player p, Map<String, String> f, List<int[]> got) {
        String sku = f.getOrDefault("sku", ""), token = f.getOrDefault("token", ""), data = f.getOrDefault("data", "");
        if (token.isEmpty() || !data.contains(sku) || !data.contains(token)) return "%invalid_purchase";
        // A token seen before is answered with "%consume" and grants nothing. An unknown sku takes
        // its token out of the set again, so the same token still works later with a known sku.
        if (!tokens.add(token)) return "%consume";
        switch (sku) {
            case "sc_normal": pack(p, 1, 5, got); break;
            case "sc_rare": pack(p, 2, 4, got); break;
            case "sc_epic": pack(p, 3, 3, got); break;
            case "sc_leg_2": pack(p, 4, 2, got); break;
            case "sc_leg_3": pack(p, 4, 3, got); break;
            case "sc_coin_1": p.coins += 1000; break;
            case "sc_coin_2": p.coins += 3000; break;
            case "sc_special_2": pack(p, 3, 2, got); pack(p, 4, 2, got); break;
            default: tokens.remove(token); return "%invalid_purchase";
        }
        return null;
    }

    private List<Battle> liveGames(long now) {
        for (Battle g : new ArrayList<>(live)) {
            g.advance(now);
            if (g.over) { live.remove(g); recent.add(0, g); if (recent.size() > 10) recent.remove(10); }
        }
        while (live.size() < 2) {
            Player a = players.get(1001 + random.nextInt(BOTS.length)), c;
            do c = players.get(1001 + random.nextInt(BOTS.length)); while (c == a);
            Battle g = new Battle(nextBattle++, Battle.BOTS, 0, now, random);
            g.side(0, a.id, a.tag, a.clan, a.trophies);
            g.side(1, c.id, c.tag, c.clan, c.trophies);
            opponent(g, 0, a.level, 100);
            opponent(g, 1, c.level, 100);
            live.add(g);
        }
        return live;
    }

    private Battle find(int id) {
        for (Battle g : live) if (g.id == id) return g;
        for (Battle g : recent) if (g.id == id) return g;
        for (Player p : players.values()) if (p.battle != null && p.battle.id == id) return p.battle;
        return null;
    }

    static int parse(String s, int d) {
        try { return Integer.parseInt(s); } catch (RuntimeException e) { return d; }
    }

    /** Text fields may hold neither '#' nor '%'. */
    static String clean(String s) { return s.replace('#', ' ').replace('%', ' '); }
}
