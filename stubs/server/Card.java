package server;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's server: the card catalogue it deals from. A card has a type id, a
 * class (the client's paddingLeft: 1 leader, 2 guard, 4 caster, 8 archer, 16 fighter, 32 spell, 64
 * healer, 128 hero), a tier 1..4 (gravity bits 0x1000/0x2000/0x4000 for 2..4), attack and life.
 */
final class Card {
    final int id, cls, tier, atk, life, ability;

    Card(int id, int cls, int tier, int atk, int life, int ability) {
        this.id = id; this.cls = cls; this.tier = tier; this.atk = atk; this.life = life; this.ability = ability;
    }

    static final List<Card> ALL = new ArrayList<>();
    static final String[] ABILITIES = {"", "Fire bolt on one enemy", "Heal one friend", "Storm on one enemy"};

    static {
        int[][] t = {
                {101, 16, 1, 2, 6, 0}, {102, 1, 1, 2, 22, 0}, {103, 1, 2, 3, 24, 0}, {105, 1, 3, 3, 28, 0}, {108, 1, 4, 4, 30, 0},
                {1001, 16, 1, 2, 5, 0}, {1002, 16, 1, 3, 4, 0}, {1003, 16, 1, 1, 8, 0}, {1037, 1, 1, 2, 20, 0},
                {1004, 16, 2, 4, 6, 0}, {1005, 16, 2, 3, 9, 0}, {1006, 16, 3, 5, 8, 0}, {1010, 16, 4, 7, 10, 0},
                {125, 32, 1, 3, 3, 0}, {1011, 2, 1, 1, 9, 0}, {1012, 2, 2, 2, 12, 0}, {1013, 2, 3, 2, 15, 0},
                {501, 8, 1, 2, 3, 0}, {502, 8, 1, 3, 3, 0}, {503, 8, 2, 4, 4, 0}, {504, 8, 3, 5, 5, 0},
                {2001, 4, 1, 2, 4, 1}, {2002, 4, 2, 3, 4, 1}, {2003, 4, 3, 4, 5, 3},
                {2005, 64, 1, 3, 4, 2}, {2006, 64, 2, 4, 5, 2}};
        for (int[] r : t) ALL.add(new Card(r[0], r[1], r[2], r[3], r[4], r[5]));
    }

    static Card get(int id) {
        for (Card c : ALL) if (c.id == id) return c;
        return null;
    }

    /** Layout.gravity: life (0x20), fighter (0x10), guard (8), caster (2) on enemies (512) or friends (256), tier. */
    int gravity() {
        int g = 0x20 | (tier == 2 ? 0x1000 : tier == 3 ? 0x2000 : tier == 4 ? 0x4000 : 0);
        if (cls == 4) return g | 2 | 512;
        if (cls == 64) return g | 2 | 256;
        return g | 0x10 | (cls == 2 ? 8 : 0);
    }

    /** Layout.minWidth: ability text id above bit 8, and for casters the classes they reach. */
    int mask() {
        return ability << 8 | (cls == 4 || cls == 64 ? 0xFF : 0);
    }

    /** Buy price with the shop markup; tierValue is the config's value of the tier. */
    static int price(int tierValue, int markup) {
        return (markup + 100) * tierValue * 10 / 100;
    }

    /** The card description the client keeps by type id (the first text table). */
    String text() {
        String[] n = {"", "Leader", "Guard", "", "Caster", "", "", "", "Archer"};
        String kind = cls < n.length ? n[cls] : cls == 16 ? "Fighter" : cls == 32 ? "Spell" : cls == 64 ? "Healer" : "Hero";
        return kind + " of tier " + tier + ": attack " + atk + ", life " + life + ".";
    }

    /** CARDS entry: id, count, and the 19-field layout of a fresh unit of this card. */
    void write(StringBuilder b, int count) {
        b.append(id).append('#').append(count).append('#');
        Battle.Unit u = new Battle.Unit();
        u.type = id; u.cls = cls; u.gravity = gravity(); u.mask = mask();
        u.atk = u.baseAtk = atk; u.life = u.maxLife = u.baseLife = life; u.actions = 1;
        Battle.layout(b, u);
    }
}
