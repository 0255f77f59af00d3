package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the game's server: one battle on two 3 x 3 boards, left side (0) against right
 * side (1). It keeps the units, every event of the battle so far (replies always carry the whole
 * list; the client plays from the index it has reached) and the board it started with (for
 * replays). The right side, and both sides of a bot game, are played by a simple opponent.
 */
final class Battle {
    static final int PVP = 0, ADVENTURE = 1, PLAYOFF = 2, BOTS = 3;
    static final long TURN_MS = 30000;
    static final int MIN_TROPHIES = 10, MAX_TROPHIES = 15; // a won battle against a player

    /** One unit on a board; the fields are the Layout figures the client reads. */
    static final class Unit {
        int side, cell, type, cls, gravity, atk, baseAtk, life, maxLife, baseLife, actions, mask, knives;

        Unit copy() {
            Unit u = new Unit();
            u.side = side; u.cell = cell; u.type = type; u.cls = cls; u.gravity = gravity; u.atk = atk;
            u.baseAtk = baseAtk; u.life = life; u.maxLife = maxLife; u.baseLife = baseLife;
            u.actions = actions; u.mask = mask; u.knives = knives;
            return u;
        }

        int code() { return cell | (side == 1 ? 16 : 0); }
    }

    final int id, mode, adventure;
    final int[] kind = new int[2], badge = new int[2];
    final String[] name = new String[2], tag = new String[2];
    final String[] caption = {"0", "0"};
    final List<Unit> units = new ArrayList<>(), start = new ArrayList<>();
    final List<String> events = new ArrayList<>();
    final List<int[]> got = new ArrayList<>(); // the cards its end gave the player
    final Random random;
    int turn, turns = 1, winner = -1, deltaA, deltaB, viewers;
    long startAt, turnStart, lastStep;
    boolean over, rewarded;

    Battle(int id, int mode, int adventure, long now, Random random) {
        this.id = id; this.mode = mode; this.adventure = adventure; this.random = random;
        startAt = turnStart = lastStep = now;
    }

    void side(int s, int kind, String name, String tag, int badge) {
        this.kind[s] = kind; this.name[s] = name; this.tag[s] = tag; this.badge[s] = badge;
    }

    /** Places a card on a cell, its figures scaled by percent. */
    void place(int s, int cell, Card c, int percent) {
        Unit u = new Unit();
        u.side = s; u.cell = cell; u.type = c.id; u.cls = c.cls; u.gravity = c.gravity(); u.mask = c.mask();
        u.atk = u.baseAtk = Math.max(c.atk * percent / 100, c.atk > 0 ? 1 : 0);
        u.life = u.maxLife = u.baseLife = Math.max(c.life * percent / 100, 1);
        u.actions = 1;
        units.add(u);
        start.add(u.copy());
    }

    Unit at(int code) {
        int s = (code & 16) != 0 ? 1 : 0, cell = code & 15;
        for (Unit u : units) if (u.side == s && u.cell == cell && u.life > 0) return u;
        return null;
    }

    boolean canAct(Unit u) {
        return u.life > 0 && u.actions > 0 && (u.gravity & 0x20000) == 0
                && ((u.gravity & 2) != 0 || ((u.gravity & 0x10) != 0 && u.atk > 0));
    }

    /** The client's own target rules (BattleManager.handleDrop): 1 = allowed. */
    int check(Unit a, Unit t) {
        if (t == null || t == a || (t.gravity & 0x20) == 0) return 0;
        if ((a.gravity & 2) != 0) {
            if ((t.gravity & 1) != 0) return -6;
            if ((a.mask & t.cls) == 0) return -7;
            if (t.side == a.side ? (a.gravity & 256) == 0 : (a.gravity & 512) == 0) return -3;
            return 1;
        }
        if (a.atk < 1) return -5;
        if (t.side == a.side) return (a.gravity & 4) == 0 ? -2 : 1;
        for (int d = 3; d <= 6; d += 3) {
            Unit g = at(t.cell + d | (t.side == 1 ? 16 : 0));
            if (t.cell + d <= 9 && g != null && (g.gravity & 8) != 0) return -1;
        }
        return 1;
    }

    /**
     * A move of the side on turn: "9#src#dst" attack, "7#src#dst" cast, "8" end of turn, "12"
     * give up. Returns false when the move is refused.
     */
    boolean move(int s, String action) {
        if (over || s != turn) return false;
        String[] p = action.split("#");
        try {
            switch (Integer.parseInt(p[0])) {
                case 8: endTurn(); return true;
                case 12: giveUp(s); return true;
                case 7: case 9: {
                    Unit a = at(Integer.parseInt(p[1])), t = at(Integer.parseInt(p[2]));
                    if (a == null || a.side != s || !canAct(a) || check(a, t) != 1) return false;
                    hit(a, t);
                    return true;
                }
                default: return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
    }

    void hit(Unit a, Unit t) {
        a.actions--;
        if ((a.gravity & 2) != 0 && t.side == a.side) {
            int amount = Math.min(a.atk, t.maxLife - t.life);
            events.add("3#" + a.code() + "#" + a.atk + "#1#" + t.code() + "#");
            t.life += amount;
            return;
        }
        if ((a.gravity & 2) != 0) events.add("4#" + a.code() + "#" + a.atk + "#1#" + t.code() + "#");
        else if (a.cls == 32) events.add("13#" + a.code() + "#" + a.atk + "#1#" + t.code() + "#");
        else events.add("9#" + a.code() + "#" + t.code() + "#");
        wound(t, a.atk);
        // A spell (class 32) is spent on its target, which Piece plays for event 13 (and onTap for
        // class 0x20); a melee attack is answered: the target strikes back with its attack (event 9).
        if (a.cls == 32) a.life = 0;
        else if ((a.gravity & 2) == 0 && t.atk > 0) wound(a, t.atk);
        StringBuilder dead = new StringBuilder();
        int n = 0;
        for (Unit u : a.cls == 32 ? new Unit[]{t} : new Unit[]{t, a}) if (u.life <= 0) { n++; dead.append(u.code()).append('#'); }
        if (n > 0) events.add("6#" + n + "#" + dead);
        if (n > 0 || a.cls == 32) checkEnd();
    }

    /** A hit as the client's Piece.takeHit plays it: none on 0x8000, one knife takes the whole hit. */
    static void wound(Unit u, int n) {
        if (u.life <= 0 || (u.gravity & 0x8000) != 0 || (u.gravity & 0x20) == 0) return;
        if (u.knives > 0) u.knives--;
        else u.life -= n;
    }

    void giveUp(int s) {
        StringBuilder b = new StringBuilder("12#" + kind[s] + "#");
        int n = 0;
        StringBuilder codes = new StringBuilder();
        for (Unit u : units) if (u.side == s && u.life > 0) { n++; codes.append(u.code()).append('#'); u.life = 0; }
        events.add(b.append(n).append('#').append(codes).toString());
        finish(1 - s);
    }

    void checkEnd() {
        boolean[] lost = new boolean[2];
        for (int s = 0; s < 2; s++) {
            boolean alive = false, leader = false, hadLeader = false;
            for (Unit u : units) {
                if (u.side != s) continue;
                if (u.cls == 1) { hadLeader = true; leader |= u.life > 0; }
                alive |= u.life > 0;
            }
            lost[s] = !alive || (hadLeader && !leader);
        }
        if (lost[0] || lost[1]) finish(lost[0] == lost[1] ? -1 : lost[0] ? 1 : 0);
    }

    /** Ends the battle won by side w, or drawn at w = -1 (the client reads team id -2 as a draw). */
    void finish(int w) {
        over = true;
        winner = w;
        if (mode == ADVENTURE) { deltaA = w == 0 ? 50 + 25 * adventure : 0; deltaB = w == 0 ? 0 : 10; }
        else if (w >= 0) { deltaA = MIN_TROPHIES + random.nextInt(MAX_TROPHIES - MIN_TROPHIES + 1); deltaB = -(5 + random.nextInt(4)); }
        events.add("11#" + (w < 0 ? -2 : kind[w]) + "#" + deltaA + "#" + deltaB + "#");
        units.removeIf(u -> u.life <= 0);
    }

    /** Ends the turn of the side on turn; the opponent played by the server answers at once. */
    void endTurn() {
        if (over) return;
        events.add("8#");
        units.removeIf(u -> u.life <= 0);
        turn = 1 - turn;
        turns++;
        turnStart = System.currentTimeMillis();
        for (Unit u : units) if (u.side == turn) { u.actions = 1; u.gravity &= ~0x88000; }
        if (turn == 1 && mode != BOTS) { play(1); endTurn(); }
    }

    /** The simple opponent: every unit that can act picks the target it wants most. */
    void play(int s) {
        for (Unit a : new ArrayList<>(units)) {
            if (over || a.side != s || !canAct(a)) continue;
            Unit best = null;
            for (Unit t : units) {
                if (t.life > 0 && check(a, t) == 1 && want(a, t) < Integer.MAX_VALUE
                        && (best == null || want(a, t) < want(a, best))) best = t;
            }
            if (best != null) hit(a, best);
        }
    }

    /** Lower is wanted more: the most hurt friend to heal, else a leader it can kill, else the weakest. */
    static int want(Unit a, Unit t) {
        if (t.side == a.side) return t.life < t.maxLife ? t.life - t.maxLife : Integer.MAX_VALUE;
        return t.cls == 1 && t.life <= a.atk ? -1000 : t.life;
    }

    /** A bot game moves on by one turn every few seconds of server time. */
    void advance(long now) {
        while (mode == BOTS && !over && now - lastStep >= 4000) {
            lastStep += 4000;
            play(turn);
            if (!over && turns > 40) finish(random.nextInt(2));
            endTurn();
        }
    }

    static void layout(StringBuilder b, Unit u) {
        b.append(u.gravity).append('#').append(u.cls).append('#').append(u.baseLife).append('#')
                .append(u.maxLife).append('#').append(u.life).append('#').append(u.baseAtk).append('#')
                .append(u.atk).append('#').append(u.actions).append('#').append(u.mask).append('#');
        b.append("0#0#0#0#0#0#0#0#").append(u.knives).append("#0#");
    }

    /** The flag word: 0x40 = no quick chat (an opponent played by the server). */
    int flags() { return mode == ADVENTURE || mode == BOTS ? 0x40 : 0; }

    String settings() {
        return name[0] + "#" + tag[0] + "#" + kind[0] + "#" + name[1] + "#" + tag[1] + "#" + kind[1] + "#";
    }

    /**
     * The STATE block: flag word, whose turn, both badges, the board (the start board for a
     * replay), every event so far, turn times, viewers, the two chat captions and the turn count.
     */
    String state(boolean replay, boolean watch) {
        StringBuilder b = new StringBuilder();
        b.append(watch && over ? 4 : flags()).append('#').append(kind[replay ? 0 : turn]).append('#')
                .append(badge[0]).append('#').append(badge[1]).append('#');
        for (Unit u : replay ? start : units) {
            if (u.life <= 0) continue;
            b.append(u.type).append('#').append(kind[u.side]).append('#').append(u.cell).append('#');
            layout(b, u);
        }
        b.append("0#");
        for (String e : events) b.append(e);
        b.append("0#").append(TURN_MS).append('#').append(TURN_MS).append('#').append(turnStart).append('#')
                .append(viewers).append('#').append(caption[0]).append('#').append(caption[1]).append('#')
                .append(turns).append('#');
        return b.toString();
    }
}
