/*
 * Loads textures from the app's raw resources and keeps each one for reuse. loadKeyed turns an
 * integer key into a resource id through resourceIdFor and stores the result in keyedEntries.
 * loadCached is looked up by the resource id itself and stores into cache. Both load through
 * loadRaw, which opens the raw stream and fills a new Texture. reloadAll walks both lists and
 * calls reload on every stored texture. The two lists are separate, so one resource reached
 * through both methods is loaded and held twice, as two Texture objects.
 */
package app.game;

import app.render.Game;
import app.render.Texture;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Two process-wide texture caches with no eviction: keyedEntries is looked up by image key and
 * cache by raw resource id. Entries are only added here; reloadAll keeps them.
 */
public abstract class ResourceCache {
    /**
     * Holds ImageEntry objects in insertion order, each pairing a key (index) with the texture
     * loaded for it; every lookup scans from the start.
     */
    public static final ArrayList keyedEntries = new ArrayList();
    /**
     * Holds Texture objects, each found by the resourceId that loadRaw stamped on it.
     */
    public static final ArrayList cache = new ArrayList();

    /**
     * Returns the texture for a key, loading it on first use. The lookup is a linear scan, so its
     * cost grows with the number of distinct keys loaded so far. Within this class, an entry is
     * added only after the scan misses, so each key appears at most once.
     */
    public static Texture loadKeyed(int key) {
        ArrayList entries = keyedEntries;
        for (int i = 0; i < entries.size(); i++) {
            ImageEntry entry = (ImageEntry) entries.get(i);
            if (entry.index == key) {
                return entry.image;
            }
        }
        // On a miss, a new entry is stored whether or not the load succeeded. If loadRaw returns
        // null, the entry holds a null image, and every later call with that key returns null from
        // the scan without trying to load again. loadCached behaves differently.
        ImageEntry newEntry = new ImageEntry();
        // Entries are stored by key, not by resource id. Keys 132, 524 and 1025 map to the same
        // resource, so asking for each loads that resource three times, into three separate
        // textures. In the same way, every unknown key falls back to the final default id and gets
        // an entry of its own.
        newEntry.image = loadRaw(resourceIdFor(key));
        newEntry.index = key;
        entries.add(newEntry);
        return newEntry.image;
    }

    /**
     * Returns the texture for a raw resource id, loading it on first use. The scan returns the
     * first texture whose resourceId matches. Within this class, a texture is added only after the
     * scan misses, so each id is loaded once while it stays in the list.
     */
    public static Texture loadCached(int resourceId) {
        ArrayList textures = cache;
        for (int i = 0; i < textures.size(); i++) {
            Texture texture = (Texture) textures.get(i);
            if (texture.resourceId == resourceId) {
                return texture;
            }
        }
        // loadRaw stamps resourceId on the texture before it is stored, and the scan above depends
        // on that. A failed load (null) is not stored, so a later call tries again.
        Texture loaded = loadRaw(resourceId);
        if (loaded != null) {
            textures.add(loaded);
        }
        return loaded;
    }

    /**
     * Creates a Texture and fills it from the raw resource stream. It returns null when loadStream
     * reports a value below 1, so 0 or any negative result counts as failure and the partly filled
     * texture is dropped.
     */
    public static Texture loadRaw(int resourceId) {
        Texture texture = new Texture();
        texture.keepBitmaps = false;
        // Set before loading so the texture can be found by id in cache.
        texture.resourceId = resourceId;
        // An id with no raw resource behind it makes openRawResource throw
        // Resources.NotFoundException, which reaches the caller instead of becoming a null result.
        InputStream stream = Game.activity.getResources().openRawResource(resourceId);
        if (stream == null || texture.loadStream(stream) < 1) {
            return null;
        }
        return texture;
    }

    /**
     * Calls reload on every stored texture. The cache list needs no null check, because loadCached
     * stores only non-null results.
     */
    public static void reloadAll() {
        ArrayList textures = cache;
        for (int i = 0; i < textures.size(); i++) {
            ((Texture) textures.get(i)).reload();
        }
        // The keyed list is handled second. Its textures are reached through ImageEntry.image,
        // which is null for a key whose load failed.
        ArrayList entries = keyedEntries;
        for (int i = 0; i < entries.size(); i++) {
            Texture image = ((ImageEntry) entries.get(i)).image;
            if (image != null) {
                image.reload();
            }
        }
    }

    // Maps an image key to the raw resource holding that image.
    public static int resourceIdFor(int key) {
        // The keys form separate ranges, and each default branch passes the key on to the next
        // nested switch. The first switch covers 1 to 3, 101 to 142, 1500 and 2022; the later ones
        // cover 300 to 302, 501 to 552, 1001 to 1051, 2001 to 2020 and 2301 to 2307, in that
        // order. A key in none of these, such as 0, 143 or 2021, falls to the last default, so the
        // method never fails on an unknown key.
        switch (key) {
            case 1:
                return 2131558568;
            case 2:
                return 2131558569;
            case 3:
                return 2131558570;
            // 1500 and 2022 are matched in this first switch, apart from the later ranges. 2022 is
            // not part of the 2001 to 2020 run handled below, and 2021 has no case at all.
            case 1500:
                return 2131558622;
            case 2022:
                return 2131558719;
            case 101:
                return 2131558692;
            case 102:
                return 2131558693;
            case 103:
                return 2131558694;
            case 104:
                return 2131558695;
            case 105:
                return 2131558696;
            case 106:
                return 2131558697;
            case 107:
                return 2131558698;
            case 108:
                return 2131558699;
            case 109:
                return 2131558700;
            case 110:
                return 2131558701;
            case 111:
                return 2131558702;
            case 112:
                return 2131558703;
            case 113:
                return 2131558704;
            case 114:
                return 2131558705;
            case 115:
                return 2131558706;
            case 116:
                return 2131558707;
            case 117:
                return 2131558708;
            case 118:
                return 2131558709;
            case 119:
                return 2131558710;
            case 120:
                return 2131558711;
            case 121:
                return 2131558635;
            case 122:
                return 2131558715;
            case 123:
                return 2131558742;
            case 124:
                return 2131558591;
            case 125:
                return 2131558716;
            case 126:
                return 2131558671;
            case 127:
                return 2131558540;
            case 128:
                return 2131558541;
            case 129:
                return 2131558542;
            case 130:
                return 2131558543;
            case 131:
                return 2131558544;
            // Key 132 returns the same id as keys 524 and 1025, so through loadKeyed that one
            // resource can sit in three entries.
            case 132:
                return 2131558656;
            case 133:
                return 2131558623;
            case 134:
                return 2131558737;
            case 135:
                return 2131558652;
            case 136:
                return 2131558575;
            case 137:
                return 2131558741;
            case 138:
                return 2131558571;
            case 139:
                return 2131558736;
            case 140:
                return 2131558681;
            case 141:
                return 2131558621;
            case 142:
                return 2131558529;
            // The nesting only chains the lookups and adds no condition of its own, so a key's id
            // depends on its case alone; a new key can go into any of these switches as long as it
            // is not already matched earlier.
            default:
                // Keys 300 to 302 are matched here; anything else moves on.
                switch (key) {
                    case 300:
                        return 2131558738;
                    case 301:
                        return 2131558739;
                    case 302:
                        return 2131558740;
                    default:
                        // Keys 501 to 552 each have a case, with no gaps in the run.
                        switch (key) {
                            case 501:
                                return 2131558747;
                            case 502:
                                return 2131558686;
                            case 503:
                                return 2131558609;
                            case 504:
                                return 2131558691;
                            case 505:
                                return 2131558625;
                            case 506:
                                return 2131558593;
                            case 507:
                                return 2131558611;
                            case 508:
                                return 2131558630;
                            case 509:
                                return 2131558522;
                            case 510:
                                return 2131558526;
                            case 511:
                                return 2131558626;
                            case 512:
                                return 2131558677;
                            case 513:
                                return 2131558596;
                            case 514:
                                return 2131558550;
                            case 515:
                                return 2131558523;
                            case 516:
                                return 2131558642;
                            case 517:
                                return 2131558649;
                            case 518:
                                return 2131558536;
                            case 519:
                                return 2131558535;
                            case 520:
                                return 2131558668;
                            case 521:
                                return 2131558657;
                            case 522:
                                return 2131558618;
                            case 523:
                                return 2131558607;
                            // 524 shares its id with 132 and 1025.
                            case 524:
                                return 2131558656;
                            case 525:
                                return 2131558605;
                            case 526:
                                return 2131558745;
                            case 527:
                                return 2131558581;
                            case 528:
                                return 2131558585;
                            case 529:
                                return 2131558727;
                            case 530:
                                return 2131558549;
                            case 531:
                                return 2131558717;
                            case 532:
                                return 2131558608;
                            case 533:
                                return 2131558666;
                            case 534:
                                return 2131558606;
                            case 535:
                                return 2131558672;
                            case 536:
                                return 2131558688;
                            case 537:
                                return 2131558633;
                            case 538:
                                return 2131558583;
                            case 539:
                                return 2131558629;
                            case 540:
                                return 2131558723;
                            case 541:
                                return 2131558746;
                            case 542:
                                return 2131558675;
                            case 543:
                                return 2131558641;
                            case 544:
                                return 2131558634;
                            case 545:
                                return 2131558627;
                            case 546:
                                return 2131558678;
                            case 547:
                                return 2131558589;
                            case 548:
                                return 2131558728;
                            case 549:
                                return 2131558528;
                            case 550:
                                return 2131558653;
                            case 551:
                                return 2131558587;
                            case 552:
                                return 2131558721;
                            default:
                                // Keys 1001 to 1051 each have a case, with no gaps in the run.
                                switch (key) {
                                    case 1001:
                                        return 2131558687;
                                    case 1002:
                                        return 2131558637;
                                    case 1003:
                                        return 2131558533;
                                    case 1004:
                                        return 2131558722;
                                    case 1005:
                                        return 2131558520;
                                    case 1006:
                                        return 2131558619;
                                    case 1007:
                                        return 2131558610;
                                    case 1008:
                                        return 2131558537;
                                    case 1009:
                                        return 2131558643;
                                    case 1010:
                                        return 2131558680;
                                    case 1011:
                                        return 2131558743;
                                    case 1012:
                                        return 2131558724;
                                    case 1013:
                                        return 2131558588;
                                    case 1014:
                                        return 2131558683;
                                    case 1015:
                                        return 2131558658;
                                    case 1016:
                                        return 2131558650;
                                    case 1017:
                                        return 2131558640;
                                    case 1018:
                                        return 2131558674;
                                    case 1019:
                                        return 2131558545;
                                    case 1020:
                                        return 2131558679;
                                    case 1021:
                                        return 2131558651;
                                    case 1022:
                                        return 2131558644;
                                    case 1023:
                                        return 2131558616;
                                    case 1024:
                                        return 2131558725;
                                    // 1025 shares its id with 132 and 524.
                                    case 1025:
                                        return 2131558656;
                                    case 1026:
                                        return 2131558670;
                                    case 1027:
                                        return 2131558617;
                                    case 1028:
                                        return 2131558685;
                                    case 1029:
                                        return 2131558665;
                                    case 1030:
                                        return 2131558594;
                                    case 1031:
                                        return 2131558612;
                                    case 1032:
                                        return 2131558632;
                                    case 1033:
                                        return 2131558660;
                                    case 1034:
                                        return 2131558673;
                                    case 1035:
                                        return 2131558574;
                                    case 1036:
                                        return 2131558735;
                                    case 1037:
                                        return 2131558534;
                                    case 1038:
                                        return 2131558590;
                                    case 1039:
                                        return 2131558530;
                                    case 1040:
                                        return 2131558667;
                                    case 1041:
                                        return 2131558531;
                                    case 1042:
                                        return 2131558538;
                                    case 1043:
                                        return 2131558682;
                                    case 1044:
                                        return 2131558524;
                                    case 1045:
                                        return 2131558620;
                                    case 1046:
                                        return 2131558527;
                                    case 1047:
                                        return 2131558639;
                                    case 1048:
                                        return 2131558712;
                                    case 1049:
                                        return 2131558713;
                                    case 1050:
                                        return 2131558714;
                                    case 1051:
                                        return 2131558539;
                                    default:
                                        // Keys 2001 to 2020 are matched here; 2022 was taken by
                                        // the first switch, and 2021 falls through.
                                        switch (key) {
                                            case 2001:
                                                return 2131558624;
                                            case 2002:
                                                return 2131558676;
                                            case 2003:
                                                return 2131558684;
                                            case 2004:
                                                return 2131558586;
                                            case 2005:
                                                return 2131558580;
                                            case 2006:
                                                return 2131558744;
                                            case 2007:
                                                return 2131558628;
                                            case 2008:
                                                return 2131558636;
                                            case 2009:
                                                return 2131558577;
                                            case 2010:
                                                return 2131558718;
                                            case 2011:
                                                return 2131558638;
                                            case 2012:
                                                return 2131558597;
                                            case 2013:
                                                return 2131558578;
                                            case 2014:
                                                return 2131558551;
                                            case 2015:
                                                return 2131558518;
                                            case 2016:
                                                return 2131558661;
                                            case 2017:
                                                return 2131558662;
                                            case 2018:
                                                return 2131558631;
                                            case 2019:
                                                return 2131558521;
                                            case 2020:
                                                return 2131558572;
                                            default:
                                                // Keys 2301 to 2307 are the last explicit range.
                                                switch (key) {
                                                    case 2301:
                                                        return 2131558689;
                                                    case 2302:
                                                        return 2131558582;
                                                    case 2303:
                                                        return 2131558613;
                                                    case 2304:
                                                        return 2131558654;
                                                    case 2305:
                                                        return 2131558592;
                                                    case 2306:
                                                        return 2131558532;
                                                    case 2307:
                                                        return 2131558663;
                                                    default:
                                                        // Every key with no case, including 0 and negative
                                                        // keys, returns this one id. A mistyped key
                                                        // therefore loads this default resource instead of
                                                        // failing, and loadKeyed still stores it under the
                                                        // mistyped key.
                                                        return 2131558733;
                                                }
                                        }
                                }
                        }
                }
        }
    }
}
