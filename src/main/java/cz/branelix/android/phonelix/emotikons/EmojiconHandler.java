/*
 * Turns emoji characters and short ASCII emoticons in a Spannable into drawable-backed
 * EmojiconSpan ranges. A static initializer fills ten SparseIntArray tables that map a Unicode
 * code point to a drawable resource id, and registers each table under an EmojiconType in
 * sEmojisMap. Every lookup reads this shared static state, which the shown code writes only during
 * class initialization. addEmojis clears old spans and walks the text one code point at a time. It
 * asks the category tables about code points above 0xFF; otherwise getIconFromText matches an
 * emoticon at the same index and reports how many chars it covers. containsEmoji classifies a
 * standalone string by similar emoticon patterns.
 */
package cz.branelix.android.phonelix.emotikons;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.util.SparseIntArray;

import cz.branelix.android.phonelix.R;
import cz.branelix.android.phonelix.emotikons.emoji.EmojiconType;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Static-only holder of the lookup tables and the span logic; every member is static and the
 * private constructor below blocks instances.
 */
public final class EmojiconHandler {

    /**
     *  Drawable for :D
     */
    private static final int emoji_smile_big = R.drawable.emoji_smile_big;

    /**
     * Drawable for :)
     */
    private static final int emoji_smile = R.drawable.emoji_smile;

    /**
     * Drawable for :P
     */
    private static final int emoji_tongue = R.drawable.emoji_tongue;

    /**
     * Drawable for :$
     */
    private static final int emoji_confounded = R.drawable.emoji_confounded;

    /**
     * Drawable for :/
     */
    private static final int emoji_pensive = R.drawable.emoji_pensive;

    /**
     * Used only as the smilesMap value for code point 0x1f60d; no text emoticon in getIconFromText
     * resolves to it.
     */
    private static final int emoji_love_eyes = R.drawable.emoji_love_eyes;

    /**
     * Drawable for ;)
     */
    private static final int emoji_wink = R.drawable.emoji_wink;

    /**
     * Drawable for code point 0x1f61d in smilesMap; it is a separate id from
     * emoji_smile_with_teeth, which two other code points use.
     */
    private static final int emoji_with_teeth = R.drawable.emoji_with_teeth;

    /**
     * Shared by four smilesMap code points (0x1f62b, 0x1f628, 0x1f626 and 0x1f627), so a drawable
     * id alone cannot tell which of them was in the text.
     */
    private static final int emoji_big_sad = R.drawable.emoji_big_sad;

    /**
     * Holds the same resource id as emoji_big_sad; the ':{' branch of getIconFromText reads
     * R.drawable.emoji_sad_big directly, not this field.
     */
    private static final int emoji_sad_big = R.drawable.emoji_big_sad;

    /**
     * Shared by four smilesMap code points: 0x1f631, 0x1f632, 0x1f62e and 0x1f62f.
     */
    private static final int emoji_suprised = R.drawable.emoji_suprised;

    /**
     * Drawable for >:(
     */
    private static final int emoji_angry = R.drawable.emoji_angry;

    /**
     * Drawable for :'(
     */
    private static final int emoji_cry = R.drawable.emoji_cry;

    /**
     * Drawable for :|
     */
    private static final int emoji_neutral_face = R.drawable.emoji_neutral_face;

    /**
     * Used by a single smilesMap code point, 0x1f615.
     */
    private static final int emoji_disappointed = R.drawable.emoji_disappointed;

    /**
     * Drawable for :(
     */
    private static final int emoji_sad = R.drawable.emoji_sad;

    /**
     * Drawable for :X
     */
    private static final int emoji_quet = R.drawable.emoji_quet;

    /**
     * These seven ids serve only as smilesMap values, and several code points share one of them:
     * 0x1f602 and 0x1f601 both map to emoji_smile_with_teeth, and 0x1f607 and 0x1f60f both map to
     * emoji_litle_smile.
     */
    private static final int emoji_smile_with_grazy_eyes = R.drawable.emoji_smile_with_grazy_eyes;
    private static final int emoji_grazy = R.drawable.emoji_grazy;
    private static final int emoji_litle_smile = R.drawable.emoji_litle_smile;
    private static final int emoji_glass_eyes = R.drawable.emoji_glass_eyes;
    private static final int emoji_smile_big_brown = R.drawable.emoji_smile_big_brown;
    /**
     * Used for both 0x1f612 and 0x1f629 in smilesMap.
     */
    private static final int emoji_bored = R.drawable.emoji_bored;
    private static final int emoji_smile_with_teeth = R.drawable.emoji_smile_with_teeth;

    /**
     * Drawable maps by emoji category, each keyed by the Unicode code point of the emoji.
     */
    public static final HashMap<EmojiconType, SparseIntArray> sEmojisMap = new HashMap<>();
    /**
     * Per-category tables from code point to drawable id. SparseIntArray.get returns 0 for a
     * missing key, so 0 means 'not present' for every lookup in this class and no entry may map to
     * 0. The fields are public and mutable, and lookups read these same instances through
     * sEmojisMap, so any entry put into them later is seen by addEmojis at once.
     */
    public static final SparseIntArray smilesMap = new SparseIntArray();
    /**
     * Registered under EmojiconType.PEOPLE in the static block.
     */
    public static final SparseIntArray peopleMap = new SparseIntArray();
    /**
     * Registered under EmojiconType.ANIMALS in the static block.
     */
    public static final SparseIntArray animalsMap = new SparseIntArray();
    /**
     * Registered under EmojiconType.FLOORS in the static block.
     */
    public static final SparseIntArray floorsMap = new SparseIntArray();
    /**
     * Registered under EmojiconType.SPACE in the static block.
     */
    public static final SparseIntArray spaceMap = new SparseIntArray();
    /**
     * Registered under EmojiconType.OBJECTS in the static block.
     */
    public static final SparseIntArray objectsMap = new SparseIntArray();
    /**
     * Registered under EmojiconType.BALLS_AND_GAME; unlike the other tables its name has no Map
     * suffix.
     */
    public static final SparseIntArray ballsAndGames = new SparseIntArray();
    /**
     * Registered under EmojiconType.FOOD in the static block.
     */
    public static final SparseIntArray foodMap = new SparseIntArray();
    /**
     * Registered under EmojiconType.PLACES in the static block.
     */
    public static final SparseIntArray placesMap = new SparseIntArray();
    /**
     * Registered under EmojiconType.SYMBOLS; it also holds 0x00a9 and 0x00ae, the only keys in any
     * table at or below 0xFF, which the unicode > 0xFF guard in addEmojis keeps it from looking
     * up.
     */
    public static final SparseIntArray symbolsMap = new SparseIntArray();

    static {
        // Add Smiles Drawables
        smilesMap.put(0x1f604, emoji_smile_big);
        // Many code points share one drawable in this table: 0x1f604 and 0x1f600 both resolve to
        // emoji_smile_big. The table maps many code points to few icons and cannot be inverted
        // from drawable back to code point.
        smilesMap.put(0x1f603, emoji_smile);
        smilesMap.put(0x1f600, emoji_smile_big);
        smilesMap.put(0x1f60a, emoji_grazy);
        // 0x263a fits in one UTF-16 char, so in addEmojis Character.charCount gives 1 and its span
        // covers a single char. Supplementary keys such as 0x1f604 are stored as a surrogate pair
        // and get a span of 2.
        smilesMap.put(0x263a, emoji_smile);
        smilesMap.put(0x1f609, emoji_wink);
        smilesMap.put(0x1f60d, emoji_love_eyes);
        smilesMap.put(0x1f61c, emoji_tongue);
        smilesMap.put(0x1f61d, emoji_with_teeth);
        smilesMap.put(0x1f61b, emoji_tongue);
        smilesMap.put(0x1f633, emoji_neutral_face);
        smilesMap.put(0x1f601, emoji_smile_with_teeth);
        smilesMap.put(0x1f614, emoji_pensive);
        smilesMap.put(0x1f60c, emoji_smile);
        smilesMap.put(0x1f612, emoji_bored);
        smilesMap.put(0x1f61e, emoji_sad);
        smilesMap.put(0x1f623, emoji_angry);
        // emoji_cry is the most reused drawable in this table: 0x1f622, 0x1f62d, 0x1f62a, 0x1f625,
        // 0x1f630 and 0x1f613 all map to it.
        smilesMap.put(0x1f622, emoji_cry);
        smilesMap.put(0x1f602, emoji_smile_with_teeth);
        smilesMap.put(0x1f62d, emoji_cry);
        smilesMap.put(0x1f62a, emoji_cry);
        smilesMap.put(0x1f625, emoji_cry);
        smilesMap.put(0x1f630, emoji_cry);
        smilesMap.put(0x1f605, emoji_smile_with_grazy_eyes);
        smilesMap.put(0x1f613, emoji_cry);
        smilesMap.put(0x1f629, emoji_bored);
        smilesMap.put(0x1f62b, emoji_big_sad);
        smilesMap.put(0x1f628, emoji_big_sad);
        smilesMap.put(0x1f631, emoji_suprised);
        smilesMap.put(0x1f620, emoji_angry);
        smilesMap.put(0x1f621, emoji_angry);
        smilesMap.put(0x1f616, emoji_confounded);
        smilesMap.put(0x1f606, emoji_smile_big_brown);
        smilesMap.put(0x1f60b, emoji_tongue);
        smilesMap.put(0x1f637, emoji_quet);
        smilesMap.put(0x1f60e, emoji_glass_eyes);
        smilesMap.put(0x1f635, emoji_quet);
        smilesMap.put(0x1f632, emoji_suprised);
        smilesMap.put(0x1f61f, emoji_sad);
        smilesMap.put(0x1f626, emoji_big_sad);
        smilesMap.put(0x1f627, emoji_big_sad);
        smilesMap.put(0x1f62e, emoji_suprised);
        smilesMap.put(0x1f62c, emoji_confounded);
        smilesMap.put(0x1f610, emoji_neutral_face);
        smilesMap.put(0x1f615, emoji_disappointed);
        smilesMap.put(0x1f62f, emoji_suprised);
        smilesMap.put(0x1f636, emoji_quet);
        smilesMap.put(0x1f607, emoji_litle_smile);
        smilesMap.put(0x1f60f, emoji_litle_smile);
        // getEmojiResource searches the tables in HashMap key order and stops at the first hit. A
        // code point put into two tables would therefore resolve to whichever table that order
        // visits first.
        smilesMap.put(0x1f611, emoji_neutral_face);

        // Add People Drawables
        peopleMap.put(0x1f472, R.drawable.emoji_1f472);
        // From here on each entry maps a code point to a drawable whose name carries the same hex
        // digits, one icon per code point. Adding an emoji means adding both the drawable and a
        // put call with the matching key.
        peopleMap.put(0x1f473, R.drawable.emoji_1f473);
        peopleMap.put(0x1f46e, R.drawable.emoji_1f46e);
        peopleMap.put(0x1f477, R.drawable.emoji_1f477);
        peopleMap.put(0x1f482, R.drawable.emoji_1f482);
        peopleMap.put(0x1f476, R.drawable.emoji_1f476);
        peopleMap.put(0x1f466, R.drawable.emoji_1f466);
        peopleMap.put(0x1f467, R.drawable.emoji_1f467);
        peopleMap.put(0x1f468, R.drawable.emoji_1f468);
        peopleMap.put(0x1f469, R.drawable.emoji_1f469);
        peopleMap.put(0x1f474, R.drawable.emoji_1f474);
        peopleMap.put(0x1f475, R.drawable.emoji_1f475);
        peopleMap.put(0x1f471, R.drawable.emoji_1f471);
        peopleMap.put(0x1f47c, R.drawable.emoji_1f47c);
        peopleMap.put(0x1f478, R.drawable.emoji_1f478);
        peopleMap.put(0x1f63a, R.drawable.emoji_1f63a);
        peopleMap.put(0x1f638, R.drawable.emoji_1f638);
        peopleMap.put(0x1f63b, R.drawable.emoji_1f63b);
        peopleMap.put(0x1f63d, R.drawable.emoji_1f63d);
        peopleMap.put(0x1f63c, R.drawable.emoji_1f63c);
        peopleMap.put(0x1f640, R.drawable.emoji_1f640);
        peopleMap.put(0x1f63f, R.drawable.emoji_1f63f);
        peopleMap.put(0x1f639, R.drawable.emoji_1f639);
        peopleMap.put(0x1f63e, R.drawable.emoji_1f63e);
        peopleMap.put(0x1f479, R.drawable.emoji_1f479);
        peopleMap.put(0x1f47a, R.drawable.emoji_1f47a);
        peopleMap.put(0x1f648, R.drawable.emoji_1f648);
        peopleMap.put(0x1f649, R.drawable.emoji_1f649);
        peopleMap.put(0x1f64a, R.drawable.emoji_1f64a);
        peopleMap.put(0x1f480, R.drawable.emoji_1f480);
        peopleMap.put(0x1f47d, R.drawable.emoji_1f47d);
        peopleMap.put(0x1f608, R.drawable.emoji_1f608);
        peopleMap.put(0x1f47f, R.drawable.emoji_1f47f);
        peopleMap.put(0x1f4a9, R.drawable.emoji_1f4a9);
        peopleMap.put(0x1f525, R.drawable.emoji_1f525);
        // 0x2728 and the other four-digit keys are single UTF-16 chars. They pass the unicode >
        // 0xFF test in addEmojis and are looked up the same way as supplementary code points.
        peopleMap.put(0x2728, R.drawable.emoji_2728);
        peopleMap.put(0x1f31f, R.drawable.emoji_1f31f);
        peopleMap.put(0x1f4ab, R.drawable.emoji_1f4ab);
        peopleMap.put(0x1f4a5, R.drawable.emoji_1f4a5);
        peopleMap.put(0x1f4a2, R.drawable.emoji_1f4a2);
        peopleMap.put(0x1f4a6, R.drawable.emoji_1f4a6);
        peopleMap.put(0x1f4a7, R.drawable.emoji_1f4a7);
        peopleMap.put(0x1f4a4, R.drawable.emoji_1f4a4);
        peopleMap.put(0x1f4a8, R.drawable.emoji_1f4a8);
        peopleMap.put(0x1f442, R.drawable.emoji_1f442);
        peopleMap.put(0x1f440, R.drawable.emoji_1f440);
        peopleMap.put(0x1f443, R.drawable.emoji_1f443);
        peopleMap.put(0x1f445, R.drawable.emoji_1f445);
        peopleMap.put(0x1f444, R.drawable.emoji_1f444);
        peopleMap.put(0x1f44d, R.drawable.emoji_1f44d);
        peopleMap.put(0x1f44e, R.drawable.emoji_1f44e);
        peopleMap.put(0x1f44c, R.drawable.emoji_1f44c);
        peopleMap.put(0x1f44a, R.drawable.emoji_1f44a);
        peopleMap.put(0x270a, R.drawable.emoji_270a);
        peopleMap.put(0x270c, R.drawable.emoji_270c);
        peopleMap.put(0x1f44b, R.drawable.emoji_1f44b);
        peopleMap.put(0x270b, R.drawable.emoji_270b);
        peopleMap.put(0x1f450, R.drawable.emoji_1f450);
        peopleMap.put(0x1f446, R.drawable.emoji_1f446);
        peopleMap.put(0x1f447, R.drawable.emoji_1f447);
        peopleMap.put(0x1f449, R.drawable.emoji_1f449);
        peopleMap.put(0x1f448, R.drawable.emoji_1f448);
        peopleMap.put(0x1f64c, R.drawable.emoji_1f64c);
        peopleMap.put(0x1f64f, R.drawable.emoji_1f64f);
        peopleMap.put(0x261d, R.drawable.emoji_261d);
        peopleMap.put(0x1f44f, R.drawable.emoji_1f44f);
        peopleMap.put(0x1f4aa, R.drawable.emoji_1f4aa);
        peopleMap.put(0x1f6b6, R.drawable.emoji_1f6b6);
        peopleMap.put(0x1f3c3, R.drawable.emoji_1f3c3);
        peopleMap.put(0x1f483, R.drawable.emoji_1f483);
        peopleMap.put(0x1f46b, R.drawable.emoji_1f46b);
        peopleMap.put(0x1f46a, R.drawable.emoji_1f46a);
        peopleMap.put(0x1f46c, R.drawable.emoji_1f46c);
        peopleMap.put(0x1f46d, R.drawable.emoji_1f46d);
        peopleMap.put(0x1f48f, R.drawable.emoji_1f48f);
        peopleMap.put(0x1f491, R.drawable.emoji_1f491);
        peopleMap.put(0x1f46f, R.drawable.emoji_1f46f);
        peopleMap.put(0x1f646, R.drawable.emoji_1f646);
        peopleMap.put(0x1f645, R.drawable.emoji_1f645);
        peopleMap.put(0x1f481, R.drawable.emoji_1f481);
        peopleMap.put(0x1f64b, R.drawable.emoji_1f64b);
        peopleMap.put(0x1f486, R.drawable.emoji_1f486);
        peopleMap.put(0x1f487, R.drawable.emoji_1f487);
        peopleMap.put(0x1f485, R.drawable.emoji_1f485);
        peopleMap.put(0x1f470, R.drawable.emoji_1f470);
        peopleMap.put(0x1f64e, R.drawable.emoji_1f64e);
        peopleMap.put(0x1f64d, R.drawable.emoji_1f64d);
        peopleMap.put(0x1f647, R.drawable.emoji_1f647);
        peopleMap.put(0x1f3a9, R.drawable.emoji_1f3a9);
        peopleMap.put(0x1f451, R.drawable.emoji_1f451);
        peopleMap.put(0x1f452, R.drawable.emoji_1f452);
        peopleMap.put(0x1f45f, R.drawable.emoji_1f45f);
        peopleMap.put(0x1f45e, R.drawable.emoji_1f45e);
        peopleMap.put(0x1f461, R.drawable.emoji_1f461);
        peopleMap.put(0x1f460, R.drawable.emoji_1f460);
        peopleMap.put(0x1f462, R.drawable.emoji_1f462);
        peopleMap.put(0x1f455, R.drawable.emoji_1f455);
        peopleMap.put(0x1f454, R.drawable.emoji_1f454);
        peopleMap.put(0x1f45a, R.drawable.emoji_1f45a);
        peopleMap.put(0x1f457, R.drawable.emoji_1f457);
        peopleMap.put(0x1f3bd, R.drawable.emoji_1f3bd);
        peopleMap.put(0x1f456, R.drawable.emoji_1f456);
        peopleMap.put(0x1f458, R.drawable.emoji_1f458);
        peopleMap.put(0x1f459, R.drawable.emoji_1f459);
        peopleMap.put(0x1f4bc, R.drawable.emoji_1f4bc);
        peopleMap.put(0x1f45c, R.drawable.emoji_1f45c);
        peopleMap.put(0x1f45d, R.drawable.emoji_1f45d);
        peopleMap.put(0x1f45b, R.drawable.emoji_1f45b);
        peopleMap.put(0x1f453, R.drawable.emoji_1f453);
        peopleMap.put(0x1f380, R.drawable.emoji_1f380);
        peopleMap.put(0x1f302, R.drawable.emoji_1f302);
        peopleMap.put(0x1f484, R.drawable.emoji_1f484);
        peopleMap.put(0x1f49b, R.drawable.emoji_1f49b);
        peopleMap.put(0x1f499, R.drawable.emoji_1f499);
        peopleMap.put(0x1f49c, R.drawable.emoji_1f49c);
        peopleMap.put(0x1f49a, R.drawable.emoji_1f49a);
        peopleMap.put(0x2764, R.drawable.emoji_2764);
        peopleMap.put(0x1f494, R.drawable.emoji_1f494);
        peopleMap.put(0x1f497, R.drawable.emoji_1f497);
        peopleMap.put(0x1f493, R.drawable.emoji_1f493);
        peopleMap.put(0x1f495, R.drawable.emoji_1f495);
        peopleMap.put(0x1f496, R.drawable.emoji_1f496);
        peopleMap.put(0x1f49e, R.drawable.emoji_1f49e);
        peopleMap.put(0x1f498, R.drawable.emoji_1f498);
        peopleMap.put(0x1f48c, R.drawable.emoji_1f48c);
        peopleMap.put(0x1f48b, R.drawable.emoji_1f48b);
        peopleMap.put(0x1f48d, R.drawable.emoji_1f48d);
        peopleMap.put(0x1f48e, R.drawable.emoji_1f48e);
        peopleMap.put(0x1f464, R.drawable.emoji_1f464);
        peopleMap.put(0x1f465, R.drawable.emoji_1f465);
        peopleMap.put(0x1f4ac, R.drawable.emoji_1f4ac);
        peopleMap.put(0x1f463, R.drawable.emoji_1f463);
        peopleMap.put(0x1f4ad, R.drawable.emoji_1f4ad);

        // Add Animals Drawables
        animalsMap.put(0x1f436, R.drawable.emoji_1f436);
        animalsMap.put(0x1f43a, R.drawable.emoji_1f43a);
        animalsMap.put(0x1f431, R.drawable.emoji_1f431);
        animalsMap.put(0x1f42d, R.drawable.emoji_1f42d);
        animalsMap.put(0x1f439, R.drawable.emoji_1f439);
        animalsMap.put(0x1f430, R.drawable.emoji_1f430);
        animalsMap.put(0x1f438, R.drawable.emoji_1f438);
        animalsMap.put(0x1f42f, R.drawable.emoji_1f42f);
        animalsMap.put(0x1f428, R.drawable.emoji_1f428);
        animalsMap.put(0x1f43b, R.drawable.emoji_1f43b);
        animalsMap.put(0x1f437, R.drawable.emoji_1f437);
        animalsMap.put(0x1f43d, R.drawable.emoji_1f43d);
        animalsMap.put(0x1f42e, R.drawable.emoji_1f42e);
        animalsMap.put(0x1f417, R.drawable.emoji_1f417);
        animalsMap.put(0x1f435, R.drawable.emoji_1f435);
        animalsMap.put(0x1f412, R.drawable.emoji_1f412);
        animalsMap.put(0x1f434, R.drawable.emoji_1f434);
        animalsMap.put(0x1f984, R.drawable.emoji_1f984);
        animalsMap.put(0x1f411, R.drawable.emoji_1f411);
        animalsMap.put(0x1f418, R.drawable.emoji_1f418);
        animalsMap.put(0x1f43c, R.drawable.emoji_1f43c);
        animalsMap.put(0x1f427, R.drawable.emoji_1f427);
        animalsMap.put(0x1f426, R.drawable.emoji_1f426);
        animalsMap.put(0x1f424, R.drawable.emoji_1f424);
        animalsMap.put(0x1f425, R.drawable.emoji_1f425);
        animalsMap.put(0x1f423, R.drawable.emoji_1f423);
        animalsMap.put(0x1f414, R.drawable.emoji_1f414);
        animalsMap.put(0x1f40d, R.drawable.emoji_1f40d);
        animalsMap.put(0x1f422, R.drawable.emoji_1f422);
        animalsMap.put(0x1f41b, R.drawable.emoji_1f41b);
        animalsMap.put(0x1f41d, R.drawable.emoji_1f41d);
        animalsMap.put(0x1f41c, R.drawable.emoji_1f41c);
        animalsMap.put(0x1f41e, R.drawable.emoji_1f41e);
        animalsMap.put(0x1f40c, R.drawable.emoji_1f40c);
        animalsMap.put(0x1f419, R.drawable.emoji_1f419);
        animalsMap.put(0x1f41a, R.drawable.emoji_1f41a);
        animalsMap.put(0x1f420, R.drawable.emoji_1f420);
        animalsMap.put(0x1f41f, R.drawable.emoji_1f41f);
        animalsMap.put(0x1f42c, R.drawable.emoji_1f42c);
        animalsMap.put(0x1f433, R.drawable.emoji_1f433);
        animalsMap.put(0x1f40b, R.drawable.emoji_1f40b);
        animalsMap.put(0x1f404, R.drawable.emoji_1f404);
        animalsMap.put(0x1f40f, R.drawable.emoji_1f40f);
        animalsMap.put(0x1f400, R.drawable.emoji_1f400);
        animalsMap.put(0x1f403, R.drawable.emoji_1f403);
        animalsMap.put(0x1f405, R.drawable.emoji_1f405);
        animalsMap.put(0x1f407, R.drawable.emoji_1f407);
        animalsMap.put(0x1f409, R.drawable.emoji_1f409);
        animalsMap.put(0x1f40e, R.drawable.emoji_1f40e);
        animalsMap.put(0x1f410, R.drawable.emoji_1f410);
        animalsMap.put(0x1f413, R.drawable.emoji_1f413);
        animalsMap.put(0x1f415, R.drawable.emoji_1f415);
        animalsMap.put(0x1f416, R.drawable.emoji_1f416);
        animalsMap.put(0x1f401, R.drawable.emoji_1f401);
        animalsMap.put(0x1f402, R.drawable.emoji_1f402);
        animalsMap.put(0x1f432, R.drawable.emoji_1f432);
        animalsMap.put(0x1f421, R.drawable.emoji_1f421);
        animalsMap.put(0x1f40a, R.drawable.emoji_1f40a);
        animalsMap.put(0x1f42b, R.drawable.emoji_1f42b);
        animalsMap.put(0x1f42a, R.drawable.emoji_1f42a);
        animalsMap.put(0x1f406, R.drawable.emoji_1f406);
        animalsMap.put(0x1f408, R.drawable.emoji_1f408);
        animalsMap.put(0x1f429, R.drawable.emoji_1f429);
        animalsMap.put(0x1f43e, R.drawable.emoji_1f43e);

        // Add Floors drawables
        floorsMap.put(0x1f490, R.drawable.emoji_1f490);
        // The FLOORS table; its twenty entries are the only code points
        // getEmojiResource(EmojiconType.FLOORS, ...) accepts without throwing.
        floorsMap.put(0x1f338, R.drawable.emoji_1f338);
        floorsMap.put(0x1f337, R.drawable.emoji_1f337);
        floorsMap.put(0x1f340, R.drawable.emoji_1f340);
        floorsMap.put(0x1f339, R.drawable.emoji_1f339);
        floorsMap.put(0x1f33b, R.drawable.emoji_1f33b);
        floorsMap.put(0x1f33a, R.drawable.emoji_1f33a);
        floorsMap.put(0x1f341, R.drawable.emoji_1f341);
        floorsMap.put(0x1f343, R.drawable.emoji_1f343);
        floorsMap.put(0x1f342, R.drawable.emoji_1f342);
        floorsMap.put(0x1f33f, R.drawable.emoji_1f33f);
        floorsMap.put(0x1f33e, R.drawable.emoji_1f33e);
        floorsMap.put(0x1f344, R.drawable.emoji_1f344);
        floorsMap.put(0x1f335, R.drawable.emoji_1f335);
        floorsMap.put(0x1f334, R.drawable.emoji_1f334);
        floorsMap.put(0x1f332, R.drawable.emoji_1f332);
        floorsMap.put(0x1f333, R.drawable.emoji_1f333);
        floorsMap.put(0x1f330, R.drawable.emoji_1f330);
        floorsMap.put(0x1f331, R.drawable.emoji_1f331);
        floorsMap.put(0x1f33c, R.drawable.emoji_1f33c);

        // Add Space Drawables
        spaceMap.put(0x1f31e, R.drawable.emoji_1f31e);
        spaceMap.put(0x1f31d, R.drawable.emoji_1f31d);
        spaceMap.put(0x1f31a, R.drawable.emoji_1f31a);
        spaceMap.put(0x1f311, R.drawable.emoji_1f311);
        spaceMap.put(0x1f312, R.drawable.emoji_1f312);
        spaceMap.put(0x1f313, R.drawable.emoji_1f313);
        spaceMap.put(0x1f314, R.drawable.emoji_1f314);
        spaceMap.put(0x1f315, R.drawable.emoji_1f315);
        spaceMap.put(0x1f316, R.drawable.emoji_1f316);
        spaceMap.put(0x1f317, R.drawable.emoji_1f317);
        spaceMap.put(0x1f318, R.drawable.emoji_1f318);
        spaceMap.put(0x1f31c, R.drawable.emoji_1f31c);
        spaceMap.put(0x1f31b, R.drawable.emoji_1f31b);
        spaceMap.put(0x1f319, R.drawable.emoji_1f319);
        spaceMap.put(0x1f30d, R.drawable.emoji_1f30d);
        spaceMap.put(0x1f30e, R.drawable.emoji_1f30e);
        spaceMap.put(0x1f30f, R.drawable.emoji_1f30f);
        spaceMap.put(0x1f30b, R.drawable.emoji_1f30b);
        spaceMap.put(0x1f30c, R.drawable.emoji_1f30c);
        spaceMap.put(0x1f320, R.drawable.emoji_1f320);
        // 0x2b50 through 0x26c4 are single-char BMP keys. A following char that has no table entry
        // and starts no emoticon gets no span, so only the base char is covered and the next char
        // is stepped over with skip 1.
        spaceMap.put(0x2b50, R.drawable.emoji_2b50);
        spaceMap.put(0x2600, R.drawable.emoji_2600);
        spaceMap.put(0x26c5, R.drawable.emoji_26c5);
        spaceMap.put(0x2601, R.drawable.emoji_2601);
        spaceMap.put(0x26a1, R.drawable.emoji_26a1);
        spaceMap.put(0x2614, R.drawable.emoji_2614);
        spaceMap.put(0x2744, R.drawable.emoji_2744);
        spaceMap.put(0x26c4, R.drawable.emoji_26c4);
        spaceMap.put(0x1f300, R.drawable.emoji_1f300);
        spaceMap.put(0x1f301, R.drawable.emoji_1f301);
        spaceMap.put(0x1f308, R.drawable.emoji_1f308);
        spaceMap.put(0x1f30a, R.drawable.emoji_1f30a);

        // Add Objects Drawables
        objectsMap.put(0x1f52e, R.drawable.emoji_1f52e);
        objectsMap.put(0x1f38d, R.drawable.emoji_1f38d);
        objectsMap.put(0x1f49d, R.drawable.emoji_1f49d);
        objectsMap.put(0x1f38e, R.drawable.emoji_1f38e);
        objectsMap.put(0x1f392, R.drawable.emoji_1f392);
        objectsMap.put(0x1f393, R.drawable.emoji_1f393);
        objectsMap.put(0x1f38f, R.drawable.emoji_1f38f);
        objectsMap.put(0x1f386, R.drawable.emoji_1f386);
        objectsMap.put(0x1f387, R.drawable.emoji_1f387);
        objectsMap.put(0x1f390, R.drawable.emoji_1f390);
        objectsMap.put(0x1f391, R.drawable.emoji_1f391);
        objectsMap.put(0x1f383, R.drawable.emoji_1f383);
        objectsMap.put(0x1f47b, R.drawable.emoji_1f47b);
        objectsMap.put(0x1f385, R.drawable.emoji_1f385);
        objectsMap.put(0x1f384, R.drawable.emoji_1f384);
        objectsMap.put(0x1f381, R.drawable.emoji_1f381);
        objectsMap.put(0x1f38b, R.drawable.emoji_1f38b);
        objectsMap.put(0x1f389, R.drawable.emoji_1f389);
        objectsMap.put(0x1f38a, R.drawable.emoji_1f38a);
        objectsMap.put(0x1f388, R.drawable.emoji_1f388);
        objectsMap.put(0x1f38c, R.drawable.emoji_1f38c);
        objectsMap.put(0x1f3a5, R.drawable.emoji_1f3a5);
        objectsMap.put(0x1f4f7, R.drawable.emoji_1f4f7);
        objectsMap.put(0x1f4f9, R.drawable.emoji_1f4f9);
        objectsMap.put(0x1f4fc, R.drawable.emoji_1f4fc);
        objectsMap.put(0x1f4bf, R.drawable.emoji_1f4bf);
        objectsMap.put(0x1f4c0, R.drawable.emoji_1f4c0);
        objectsMap.put(0x1f4bd, R.drawable.emoji_1f4bd);
        objectsMap.put(0x1f4be, R.drawable.emoji_1f4be);
        objectsMap.put(0x1f4bb, R.drawable.emoji_1f4bb);
        objectsMap.put(0x1f4f1, R.drawable.emoji_1f4f1);
        objectsMap.put(0x260e, R.drawable.emoji_260e);
        objectsMap.put(0x1f4de, R.drawable.emoji_1f4de);
        objectsMap.put(0x1f4df, R.drawable.emoji_1f4df);
        objectsMap.put(0x1f4e0, R.drawable.emoji_1f4e0);
        objectsMap.put(0x1f4e1, R.drawable.emoji_1f4e1);
        objectsMap.put(0x1f4fa, R.drawable.emoji_1f4fa);
        objectsMap.put(0x1f4fb, R.drawable.emoji_1f4fb);
        objectsMap.put(0x1f50a, R.drawable.emoji_1f50a);
        objectsMap.put(0x1f509, R.drawable.emoji_1f509);
        objectsMap.put(0x1f508, R.drawable.emoji_1f508);
        objectsMap.put(0x1f507, R.drawable.emoji_1f507);
        objectsMap.put(0x1f514, R.drawable.emoji_1f514);
        objectsMap.put(0x1f515, R.drawable.emoji_1f515);
        objectsMap.put(0x1f4e2, R.drawable.emoji_1f4e2);
        objectsMap.put(0x1f4e3, R.drawable.emoji_1f4e3);
        objectsMap.put(0x23f3, R.drawable.emoji_23f3);
        objectsMap.put(0x231b, R.drawable.emoji_231b);
        objectsMap.put(0x23f0, R.drawable.emoji_23f0);
        objectsMap.put(0x231a, R.drawable.emoji_231a);
        objectsMap.put(0x1f513, R.drawable.emoji_1f513);
        objectsMap.put(0x1f512, R.drawable.emoji_1f512);
        objectsMap.put(0x1f50f, R.drawable.emoji_1f50f);
        objectsMap.put(0x1f510, R.drawable.emoji_1f510);
        objectsMap.put(0x1f511, R.drawable.emoji_1f511);
        objectsMap.put(0x1f50e, R.drawable.emoji_1f50e);
        objectsMap.put(0x1f4a1, R.drawable.emoji_1f4a1);
        objectsMap.put(0x1f526, R.drawable.emoji_1f526);
        objectsMap.put(0x1f506, R.drawable.emoji_1f506);
        objectsMap.put(0x1f505, R.drawable.emoji_1f505);
        objectsMap.put(0x1f50c, R.drawable.emoji_1f50c);
        objectsMap.put(0x1f50b, R.drawable.emoji_1f50b);
        objectsMap.put(0x1f50d, R.drawable.emoji_1f50d);
        objectsMap.put(0x1f6c1, R.drawable.emoji_1f6c1);
        objectsMap.put(0x1f6c0, R.drawable.emoji_1f6c0);
        objectsMap.put(0x1f6bf, R.drawable.emoji_1f6bf);
        objectsMap.put(0x1f6bd, R.drawable.emoji_1f6bd);
        objectsMap.put(0x1f527, R.drawable.emoji_1f527);
        objectsMap.put(0x1f529, R.drawable.emoji_1f529);
        objectsMap.put(0x1f528, R.drawable.emoji_1f528);
        objectsMap.put(0x1f6aa, R.drawable.emoji_1f6aa);
        objectsMap.put(0x1f6ac, R.drawable.emoji_1f6ac);
        objectsMap.put(0x1f4a3, R.drawable.emoji_1f4a3);
        objectsMap.put(0x1f52b, R.drawable.emoji_1f52b);
        objectsMap.put(0x1f52a, R.drawable.emoji_1f52a);
        objectsMap.put(0x1f48a, R.drawable.emoji_1f48a);
        objectsMap.put(0x1f489, R.drawable.emoji_1f489);
        objectsMap.put(0x1f4b0, R.drawable.emoji_1f4b0);
        objectsMap.put(0x1f4b4, R.drawable.emoji_1f4b4);
        objectsMap.put(0x1f4b5, R.drawable.emoji_1f4b5);
        objectsMap.put(0x1f4b7, R.drawable.emoji_1f4b7);
        objectsMap.put(0x1f4b6, R.drawable.emoji_1f4b6);
        objectsMap.put(0x1f4b3, R.drawable.emoji_1f4b3);
        objectsMap.put(0x1f4b8, R.drawable.emoji_1f4b8);
        objectsMap.put(0x1f4f2, R.drawable.emoji_1f4f2);
        objectsMap.put(0x1f4e7, R.drawable.emoji_1f4e7);
        objectsMap.put(0x1f4e5, R.drawable.emoji_1f4e5);
        objectsMap.put(0x1f4e4, R.drawable.emoji_1f4e4);
        objectsMap.put(0x2709, R.drawable.emoji_2709);
        objectsMap.put(0x1f4e9, R.drawable.emoji_1f4e9);
        objectsMap.put(0x1f4e8, R.drawable.emoji_1f4e8);
        objectsMap.put(0x1f4ef, R.drawable.emoji_1f4ef);
        objectsMap.put(0x1f4eb, R.drawable.emoji_1f4eb);
        objectsMap.put(0x1f4ea, R.drawable.emoji_1f4ea);
        objectsMap.put(0x1f4ec, R.drawable.emoji_1f4ec);
        objectsMap.put(0x1f4ed, R.drawable.emoji_1f4ed);
        objectsMap.put(0x1f4ee, R.drawable.emoji_1f4ee);
        objectsMap.put(0x1f4e6, R.drawable.emoji_1f4e6);
        objectsMap.put(0x1f4dd, R.drawable.emoji_1f4dd);
        objectsMap.put(0x1f4c4, R.drawable.emoji_1f4c4);
        objectsMap.put(0x1f4c3, R.drawable.emoji_1f4c3);
        objectsMap.put(0x1f4d1, R.drawable.emoji_1f4d1);
        objectsMap.put(0x1f4ca, R.drawable.emoji_1f4ca);
        objectsMap.put(0x1f4c8, R.drawable.emoji_1f4c8);
        objectsMap.put(0x1f4c9, R.drawable.emoji_1f4c9);
        objectsMap.put(0x1f4dc, R.drawable.emoji_1f4dc);
        objectsMap.put(0x1f4cb, R.drawable.emoji_1f4cb);
        objectsMap.put(0x1f4c5, R.drawable.emoji_1f4c5);
        objectsMap.put(0x1f4c6, R.drawable.emoji_1f4c6);
        objectsMap.put(0x1f4c7, R.drawable.emoji_1f4c7);
        objectsMap.put(0x1f4c1, R.drawable.emoji_1f4c1);
        objectsMap.put(0x1f4c2, R.drawable.emoji_1f4c2);
        objectsMap.put(0x2702, R.drawable.emoji_2702);
        objectsMap.put(0x1f4cc, R.drawable.emoji_1f4cc);
        objectsMap.put(0x1f4ce, R.drawable.emoji_1f4ce);
        objectsMap.put(0x2712, R.drawable.emoji_2712);
        objectsMap.put(0x270f, R.drawable.emoji_270f);
        objectsMap.put(0x1f4cf, R.drawable.emoji_1f4cf);
        objectsMap.put(0x1f4d0, R.drawable.emoji_1f4d0);
        objectsMap.put(0x1f4d5, R.drawable.emoji_1f4d5);
        objectsMap.put(0x1f4d7, R.drawable.emoji_1f4d7);
        objectsMap.put(0x1f4d8, R.drawable.emoji_1f4d8);
        objectsMap.put(0x1f4d9, R.drawable.emoji_1f4d9);
        objectsMap.put(0x1f4d3, R.drawable.emoji_1f4d3);
        objectsMap.put(0x1f4d4, R.drawable.emoji_1f4d4);
        objectsMap.put(0x1f4d2, R.drawable.emoji_1f4d2);
        objectsMap.put(0x1f4da, R.drawable.emoji_1f4da);
        objectsMap.put(0x1f4d6, R.drawable.emoji_1f4d6);
        objectsMap.put(0x1f516, R.drawable.emoji_1f516);
        objectsMap.put(0x1f4db, R.drawable.emoji_1f4db);
        objectsMap.put(0x1f52c, R.drawable.emoji_1f52c);
        objectsMap.put(0x1f52d, R.drawable.emoji_1f52d);
        objectsMap.put(0x1f4f0, R.drawable.emoji_1f4f0);
        objectsMap.put(0x1f3a8, R.drawable.emoji_1f3a8);
        objectsMap.put(0x1f3ac, R.drawable.emoji_1f3ac);

        // Add Balls and Games Drawables
        ballsAndGames.put(0x26bd, R.drawable.emoji_26bd);
        // 0x26bd, 0x26be and 0x26f3 in this table are single-char BMP keys; the remaining keys
        // need a surrogate pair in the text.
        ballsAndGames.put(0x1f3c8, R.drawable.emoji_1f3c8);
        ballsAndGames.put(0x1f3c0, R.drawable.emoji_1f3c0);
        ballsAndGames.put(0x26be, R.drawable.emoji_26be);
        ballsAndGames.put(0x1f3be, R.drawable.emoji_1f3be);
        ballsAndGames.put(0x1f3b1, R.drawable.emoji_1f3b1);
        ballsAndGames.put(0x1f3c9, R.drawable.emoji_1f3c9);
        ballsAndGames.put(0x1f3b3, R.drawable.emoji_1f3b3);
        ballsAndGames.put(0x26f3, R.drawable.emoji_26f3);
        ballsAndGames.put(0x1f6b5, R.drawable.emoji_1f6b5);
        ballsAndGames.put(0x1f6b4, R.drawable.emoji_1f6b4);
        ballsAndGames.put(0x1f3c1, R.drawable.emoji_1f3c1);
        ballsAndGames.put(0x1f3c7, R.drawable.emoji_1f3c7);
        ballsAndGames.put(0x1f3c6, R.drawable.emoji_1f3c6);
        ballsAndGames.put(0x1f3bf, R.drawable.emoji_1f3bf);
        ballsAndGames.put(0x1f3c2, R.drawable.emoji_1f3c2);
        ballsAndGames.put(0x1f3ca, R.drawable.emoji_1f3ca);
        ballsAndGames.put(0x1f3c4, R.drawable.emoji_1f3c4);
        ballsAndGames.put(0x1f3a3, R.drawable.emoji_1f3a3);
        ballsAndGames.put(0x1f3a4, R.drawable.emoji_1f3a4);
        ballsAndGames.put(0x1f3a7, R.drawable.emoji_1f3a7);
        ballsAndGames.put(0x1f3bc, R.drawable.emoji_1f3bc);
        ballsAndGames.put(0x1f3b5, R.drawable.emoji_1f3b5);
        ballsAndGames.put(0x1f3b6, R.drawable.emoji_1f3b6);
        ballsAndGames.put(0x1f3b9, R.drawable.emoji_1f3b9);
        ballsAndGames.put(0x1f3bb, R.drawable.emoji_1f3bb);
        ballsAndGames.put(0x1f3ba, R.drawable.emoji_1f3ba);
        ballsAndGames.put(0x1f3b7, R.drawable.emoji_1f3b7);
        ballsAndGames.put(0x1f3b8, R.drawable.emoji_1f3b8);
        ballsAndGames.put(0x1f47e, R.drawable.emoji_1f47e);
        ballsAndGames.put(0x1f3ae, R.drawable.emoji_1f3ae);
        ballsAndGames.put(0x1f0cf, R.drawable.emoji_1f0cf);
        ballsAndGames.put(0x1f3b4, R.drawable.emoji_1f3b4);
        ballsAndGames.put(0x1f004, R.drawable.emoji_1f004);
        ballsAndGames.put(0x1f3b2, R.drawable.emoji_1f3b2);
        ballsAndGames.put(0x1f3af, R.drawable.emoji_1f3af);

        // Add Food and Drink Drawables
        foodMap.put(0x2615, R.drawable.emoji_2615);
        // Only the first key here, 0x2615, is a BMP code point; every other food entry is
        // supplementary and spans two chars.
        foodMap.put(0x1f375, R.drawable.emoji_1f375);
        foodMap.put(0x1f376, R.drawable.emoji_1f376);
        foodMap.put(0x1f37c, R.drawable.emoji_1f37c);
        foodMap.put(0x1f37a, R.drawable.emoji_1f37a);
        foodMap.put(0x1f37b, R.drawable.emoji_1f37b);
        foodMap.put(0x1f378, R.drawable.emoji_1f378);
        foodMap.put(0x1f379, R.drawable.emoji_1f379);
        foodMap.put(0x1f377, R.drawable.emoji_1f377);
        foodMap.put(0x1f374, R.drawable.emoji_1f374);
        foodMap.put(0x1f355, R.drawable.emoji_1f355);
        foodMap.put(0x1f354, R.drawable.emoji_1f354);
        foodMap.put(0x1f35f, R.drawable.emoji_1f35f);
        foodMap.put(0x1f357, R.drawable.emoji_1f357);
        foodMap.put(0x1f356, R.drawable.emoji_1f356);
        foodMap.put(0x1f35d, R.drawable.emoji_1f35d);
        foodMap.put(0x1f35b, R.drawable.emoji_1f35b);
        foodMap.put(0x1f364, R.drawable.emoji_1f364);
        foodMap.put(0x1f371, R.drawable.emoji_1f371);
        foodMap.put(0x1f363, R.drawable.emoji_1f363);
        foodMap.put(0x1f365, R.drawable.emoji_1f365);
        foodMap.put(0x1f359, R.drawable.emoji_1f359);
        foodMap.put(0x1f358, R.drawable.emoji_1f358);
        foodMap.put(0x1f35a, R.drawable.emoji_1f35a);
        foodMap.put(0x1f35c, R.drawable.emoji_1f35c);
        foodMap.put(0x1f372, R.drawable.emoji_1f372);
        foodMap.put(0x1f362, R.drawable.emoji_1f362);
        foodMap.put(0x1f361, R.drawable.emoji_1f361);
        foodMap.put(0x1f373, R.drawable.emoji_1f373);
        foodMap.put(0x1f35e, R.drawable.emoji_1f35e);
        foodMap.put(0x1f369, R.drawable.emoji_1f369);
        foodMap.put(0x1f36e, R.drawable.emoji_1f36e);
        foodMap.put(0x1f366, R.drawable.emoji_1f366);
        foodMap.put(0x1f368, R.drawable.emoji_1f368);
        foodMap.put(0x1f367, R.drawable.emoji_1f367);
        foodMap.put(0x1f382, R.drawable.emoji_1f382);
        foodMap.put(0x1f370, R.drawable.emoji_1f370);
        foodMap.put(0x1f36a, R.drawable.emoji_1f36a);
        foodMap.put(0x1f36b, R.drawable.emoji_1f36b);
        foodMap.put(0x1f36c, R.drawable.emoji_1f36c);
        foodMap.put(0x1f36d, R.drawable.emoji_1f36d);
        foodMap.put(0x1f36f, R.drawable.emoji_1f36f);
        foodMap.put(0x1f34e, R.drawable.emoji_1f34e);
        foodMap.put(0x1f34f, R.drawable.emoji_1f34f);
        foodMap.put(0x1f34a, R.drawable.emoji_1f34a);
        foodMap.put(0x1f34b, R.drawable.emoji_1f34b);
        foodMap.put(0x1f352, R.drawable.emoji_1f352);
        foodMap.put(0x1f347, R.drawable.emoji_1f347);
        foodMap.put(0x1f349, R.drawable.emoji_1f349);
        foodMap.put(0x1f353, R.drawable.emoji_1f353);
        foodMap.put(0x1f351, R.drawable.emoji_1f351);
        foodMap.put(0x1f348, R.drawable.emoji_1f348);
        foodMap.put(0x1f34c, R.drawable.emoji_1f34c);
        foodMap.put(0x1f350, R.drawable.emoji_1f350);
        foodMap.put(0x1f34d, R.drawable.emoji_1f34d);
        foodMap.put(0x1f360, R.drawable.emoji_1f360);
        foodMap.put(0x1f346, R.drawable.emoji_1f346);
        foodMap.put(0x1f345, R.drawable.emoji_1f345);
        foodMap.put(0x1f33d, R.drawable.emoji_1f33d);

        // Add Place and travel Drawables
        placesMap.put(0x1f3e0, R.drawable.emoji_1f3e0);
        placesMap.put(0x1f3e1, R.drawable.emoji_1f3e1);
        placesMap.put(0x1f3eb, R.drawable.emoji_1f3eb);
        placesMap.put(0x1f3e2, R.drawable.emoji_1f3e2);
        placesMap.put(0x1f3e3, R.drawable.emoji_1f3e3);
        placesMap.put(0x1f3e5, R.drawable.emoji_1f3e5);
        placesMap.put(0x1f3e6, R.drawable.emoji_1f3e6);
        placesMap.put(0x1f3ea, R.drawable.emoji_1f3ea);
        placesMap.put(0x1f3e9, R.drawable.emoji_1f3e9);
        placesMap.put(0x1f3e8, R.drawable.emoji_1f3e8);
        placesMap.put(0x1f492, R.drawable.emoji_1f492);
        placesMap.put(0x26ea, R.drawable.emoji_26ea);
        placesMap.put(0x1f3ec, R.drawable.emoji_1f3ec);
        placesMap.put(0x1f3e4, R.drawable.emoji_1f3e4);
        placesMap.put(0x1f307, R.drawable.emoji_1f307);
        placesMap.put(0x1f306, R.drawable.emoji_1f306);
        placesMap.put(0x1f3ef, R.drawable.emoji_1f3ef);
        placesMap.put(0x1f3f0, R.drawable.emoji_1f3f0);
        placesMap.put(0x26fa, R.drawable.emoji_26fa);
        placesMap.put(0x1f3ed, R.drawable.emoji_1f3ed);
        placesMap.put(0x1f5fc, R.drawable.emoji_1f5fc);
        placesMap.put(0x1f5fe, R.drawable.emoji_1f5fe);
        placesMap.put(0x1f5fb, R.drawable.emoji_1f5fb);
        placesMap.put(0x1f304, R.drawable.emoji_1f304);
        placesMap.put(0x1f305, R.drawable.emoji_1f305);
        placesMap.put(0x1f303, R.drawable.emoji_1f303);
        placesMap.put(0x1f5fd, R.drawable.emoji_1f5fd);
        placesMap.put(0x1f309, R.drawable.emoji_1f309);
        placesMap.put(0x1f3a0, R.drawable.emoji_1f3a0);
        placesMap.put(0x1f3a1, R.drawable.emoji_1f3a1);
        placesMap.put(0x26f2, R.drawable.emoji_26f2);
        placesMap.put(0x1f3a2, R.drawable.emoji_1f3a2);
        placesMap.put(0x1f6a2, R.drawable.emoji_1f6a2);
        placesMap.put(0x26f5, R.drawable.emoji_26f5);
        placesMap.put(0x1f6a4, R.drawable.emoji_1f6a4);
        placesMap.put(0x1f6a3, R.drawable.emoji_1f6a3);
        placesMap.put(0x2693, R.drawable.emoji_2693);
        placesMap.put(0x1f680, R.drawable.emoji_1f680);
        placesMap.put(0x2708, R.drawable.emoji_2708);
        placesMap.put(0x1f4ba, R.drawable.emoji_1f4ba);
        placesMap.put(0x1f681, R.drawable.emoji_1f681);
        placesMap.put(0x1f682, R.drawable.emoji_1f682);
        placesMap.put(0x1f68a, R.drawable.emoji_1f68a);
        placesMap.put(0x1f689, R.drawable.emoji_1f689);
        placesMap.put(0x1f69e, R.drawable.emoji_1f69e);
        placesMap.put(0x1f686, R.drawable.emoji_1f686);
        placesMap.put(0x1f684, R.drawable.emoji_1f684);
        placesMap.put(0x1f685, R.drawable.emoji_1f685);
        placesMap.put(0x1f688, R.drawable.emoji_1f688);
        placesMap.put(0x1f687, R.drawable.emoji_1f687);
        placesMap.put(0x1f69d, R.drawable.emoji_1f69d);
        placesMap.put(0x1f68b, R.drawable.emoji_1f68b);
        placesMap.put(0x1f683, R.drawable.emoji_1f683);
        placesMap.put(0x1f68e, R.drawable.emoji_1f68e);
        placesMap.put(0x1f68c, R.drawable.emoji_1f68c);
        placesMap.put(0x1f68d, R.drawable.emoji_1f68d);
        placesMap.put(0x1f699, R.drawable.emoji_1f699);
        placesMap.put(0x1f698, R.drawable.emoji_1f698);
        placesMap.put(0x1f697, R.drawable.emoji_1f697);
        placesMap.put(0x1f695, R.drawable.emoji_1f695);
        placesMap.put(0x1f696, R.drawable.emoji_1f696);
        placesMap.put(0x1f69b, R.drawable.emoji_1f69b);
        placesMap.put(0x1f69a, R.drawable.emoji_1f69a);
        placesMap.put(0x1f6a8, R.drawable.emoji_1f6a8);
        placesMap.put(0x1f693, R.drawable.emoji_1f693);
        placesMap.put(0x1f694, R.drawable.emoji_1f694);
        placesMap.put(0x1f692, R.drawable.emoji_1f692);
        placesMap.put(0x1f691, R.drawable.emoji_1f691);
        placesMap.put(0x1f690, R.drawable.emoji_1f690);
        placesMap.put(0x1f6b2, R.drawable.emoji_1f6b2);
        placesMap.put(0x1f6a1, R.drawable.emoji_1f6a1);
        placesMap.put(0x1f69f, R.drawable.emoji_1f69f);
        placesMap.put(0x1f6a0, R.drawable.emoji_1f6a0);
        placesMap.put(0x1f69c, R.drawable.emoji_1f69c);
        placesMap.put(0x1f488, R.drawable.emoji_1f488);
        placesMap.put(0x1f68f, R.drawable.emoji_1f68f);
        placesMap.put(0x1f3ab, R.drawable.emoji_1f3ab);
        placesMap.put(0x1f6a6, R.drawable.emoji_1f6a6);
        placesMap.put(0x1f6a5, R.drawable.emoji_1f6a5);
        // Hex letter case does not matter: 0x26A0 is the same int key as 0x26a0, and the drawable
        // name uses lower case.
        placesMap.put(0x26A0, R.drawable.emoji_26a0);
        placesMap.put(0x1f6a7, R.drawable.emoji_1f6a7);
        placesMap.put(0x1f530, R.drawable.emoji_1f530);
        placesMap.put(0x26fd, R.drawable.emoji_26fd);
        placesMap.put(0x1f3ee, R.drawable.emoji_1f3ee);
        placesMap.put(0x1f3b0, R.drawable.emoji_1f3b0);
        placesMap.put(0x2668, R.drawable.emoji_2668);
        placesMap.put(0x1f5ff, R.drawable.emoji_1f5ff);
        placesMap.put(0x1f3aa, R.drawable.emoji_1f3aa);
        placesMap.put(0x1f3ad, R.drawable.emoji_1f3ad);
        placesMap.put(0x1f4cd, R.drawable.emoji_1f4cd);
        placesMap.put(0x1f6a9, R.drawable.emoji_1f6a9);

        // Add Symbols Drawables
        symbolsMap.put(0x1f522, R.drawable.emoji_1f522);
        symbolsMap.put(0x1f523, R.drawable.emoji_1f523);
        symbolsMap.put(0x2b06, R.drawable.emoji_2b06);
        symbolsMap.put(0x2b07, R.drawable.emoji_2b07);
        symbolsMap.put(0x2b05, R.drawable.emoji_2b05);
        symbolsMap.put(0x27a1, R.drawable.emoji_27a1);
        symbolsMap.put(0x1f520, R.drawable.emoji_1f520);
        symbolsMap.put(0x1f521, R.drawable.emoji_1f521);
        symbolsMap.put(0x1f524, R.drawable.emoji_1f524);
        symbolsMap.put(0x2197, R.drawable.emoji_2197);
        symbolsMap.put(0x2196, R.drawable.emoji_2196);
        symbolsMap.put(0x2198, R.drawable.emoji_2198);
        symbolsMap.put(0x2199, R.drawable.emoji_2199);
        symbolsMap.put(0x2194, R.drawable.emoji_2194);
        symbolsMap.put(0x2195, R.drawable.emoji_2195);
        symbolsMap.put(0x1f504,R.drawable.emoji_1f504);
        // 0x25C0 and 0x25B6 are ordinary int keys whatever the digit case, so they are looked up
        // the same way as the lower-case entries.
        symbolsMap.put(0x25C0, R.drawable.emoji_25c0);
        symbolsMap.put(0x25B6, R.drawable.emoji_25b6);
        symbolsMap.put(0x1f53c,R.drawable.emoji_1f53c);
        symbolsMap.put(0x1f53d,R.drawable.emoji_1f53d);
        symbolsMap.put(0x21a9, R.drawable.emoji_21a9);
        symbolsMap.put(0x21aa, R.drawable.emoji_21aa);
        symbolsMap.put(0x2139, R.drawable.emoji_2139);
        symbolsMap.put(0x23ea, R.drawable.emoji_23ea);
        symbolsMap.put(0x23e9, R.drawable.emoji_23e9);
        symbolsMap.put(0x23eb, R.drawable.emoji_23eb);
        symbolsMap.put(0x23ec, R.drawable.emoji_23ec);
        symbolsMap.put(0x2935, R.drawable.emoji_2935);
        symbolsMap.put(0x2934, R.drawable.emoji_2934);
        symbolsMap.put(0x1f197,R.drawable.emoji_1f197);
        symbolsMap.put(0x1f500,R.drawable.emoji_1f500);
        symbolsMap.put(0x1f501,R.drawable.emoji_1f501);
        symbolsMap.put(0x1f502,R.drawable.emoji_1f502);
        symbolsMap.put(0x1f195,R.drawable.emoji_1f195);
        symbolsMap.put(0x1f199,R.drawable.emoji_1f199);
        symbolsMap.put(0x1f192,R.drawable.emoji_1f192);
        symbolsMap.put(0x1f193,R.drawable.emoji_1f193);
        symbolsMap.put(0x1f196,R.drawable.emoji_1f196);
        symbolsMap.put(0x1f4f6,R.drawable.emoji_1f4f6);
        symbolsMap.put(0x1f3a6,R.drawable.emoji_1f3a6);
        symbolsMap.put(0x1f201,R.drawable.emoji_1f201);
        symbolsMap.put(0x1f22f,R.drawable.emoji_1f22f);
        symbolsMap.put(0x1f233,R.drawable.emoji_1f233);
        symbolsMap.put(0x1f235,R.drawable.emoji_1f235);
        symbolsMap.put(0x1f234,R.drawable.emoji_1f234);
        symbolsMap.put(0x1f232,R.drawable.emoji_1f232);
        symbolsMap.put(0x1f250,R.drawable.emoji_1f250);
        symbolsMap.put(0x1f239,R.drawable.emoji_1f239);
        symbolsMap.put(0x1f23a,R.drawable.emoji_1f23a);
        symbolsMap.put(0x1f236,R.drawable.emoji_1f236);
        symbolsMap.put(0x1f21a,R.drawable.emoji_1f21a);
        symbolsMap.put(0x1f6bb,R.drawable.emoji_1f6bb);
        symbolsMap.put(0x1f6b9,R.drawable.emoji_1f6b9);
        symbolsMap.put(0x1f6ba,R.drawable.emoji_1f6ba);
        symbolsMap.put(0x1f6bc,R.drawable.emoji_1f6bc);
        symbolsMap.put(0x1f6be,R.drawable.emoji_1f6be);
        symbolsMap.put(0x1f6b0,R.drawable.emoji_1f6b0);
        symbolsMap.put(0x1f6ae,R.drawable.emoji_1f6ae);
        symbolsMap.put(0x1f17f,R.drawable.emoji_1f17f);
        symbolsMap.put(0x267f,R.drawable.emoji_267f);
        symbolsMap.put(0x1f6ad,R.drawable.emoji_1f6ad);
        symbolsMap.put(0x1f237,R.drawable.emoji_1f237);
        symbolsMap.put(0x1f238,R.drawable.emoji_1f238);
        symbolsMap.put(0x1f202,R.drawable.emoji_1f202);
        symbolsMap.put(0x24c2,R.drawable.emoji_24c2);
        symbolsMap.put(0x1f6c2,R.drawable.emoji_1f6c2);
        symbolsMap.put(0x1f6c4,R.drawable.emoji_1f6c4);
        symbolsMap.put(0x1f6c5,R.drawable.emoji_1f6c5);
        symbolsMap.put(0x1f6c3,R.drawable.emoji_1f6c3);
        symbolsMap.put(0x1f251,R.drawable.emoji_1f251);
        symbolsMap.put(0x3299,R.drawable.emoji_3299);
        symbolsMap.put(0x3297,R.drawable.emoji_3297);
        symbolsMap.put(0x1f191,R.drawable.emoji_1f191);
        symbolsMap.put(0x1f198,R.drawable.emoji_1f198);
        symbolsMap.put(0x1f194,R.drawable.emoji_1f194);
        symbolsMap.put(0x1f6ab,R.drawable.emoji_1f6ab);
        symbolsMap.put(0x1f51e,R.drawable.emoji_1f51e);
        symbolsMap.put(0x1f4f5,R.drawable.emoji_1f4f5);
        symbolsMap.put(0x1f6af,R.drawable.emoji_1f6af);
        symbolsMap.put(0x1f6b1,R.drawable.emoji_1f6b1);
        symbolsMap.put(0x1f6b3,R.drawable.emoji_1f6b3);
        symbolsMap.put(0x1f6b7,R.drawable.emoji_1f6b7);
        symbolsMap.put(0x1f6b8,R.drawable.emoji_1f6b8);
        symbolsMap.put(0x26D4,R.drawable.emoji_26d4);
        symbolsMap.put(0x2733,R.drawable.emoji_2733);
        symbolsMap.put(0x2747,R.drawable.emoji_2747);
        symbolsMap.put(0x274e,R.drawable.emoji_274e);
        symbolsMap.put(0x2705,R.drawable.emoji_2705);
        symbolsMap.put(0x2734,R.drawable.emoji_2734);
        symbolsMap.put(0x1f49f,R.drawable.emoji_1f49f);
        symbolsMap.put(0x1f19a,R.drawable.emoji_1f19a);
        symbolsMap.put(0x1f4f3,R.drawable.emoji_1f4f3);
        symbolsMap.put(0x1f4f4,R.drawable.emoji_1f4f4);
        symbolsMap.put(0x1f170,R.drawable.emoji_1f170);
        symbolsMap.put(0x1f171,R.drawable.emoji_1f171);
        symbolsMap.put(0x1f18e,R.drawable.emoji_1f18e);
        symbolsMap.put(0x1f17e,R.drawable.emoji_1f17e);
        symbolsMap.put(0x1f4a0,R.drawable.emoji_1f4a0);
        symbolsMap.put(0x27bf,R.drawable.emoji_27bf);
        symbolsMap.put(0x267b,R.drawable.emoji_267b);
        symbolsMap.put(0x2648,R.drawable.emoji_2648);
        symbolsMap.put(0x2649,R.drawable.emoji_2649);
        symbolsMap.put(0x264a,R.drawable.emoji_264a);
        symbolsMap.put(0x264b,R.drawable.emoji_264b);
        symbolsMap.put(0x264c,R.drawable.emoji_264c);
        symbolsMap.put(0x264d,R.drawable.emoji_264d);
        symbolsMap.put(0x264e,R.drawable.emoji_264e);
        symbolsMap.put(0x264f,R.drawable.emoji_264f);
        symbolsMap.put(0x2650,R.drawable.emoji_2650);
        symbolsMap.put(0x2651,R.drawable.emoji_2651);
        symbolsMap.put(0x2652,R.drawable.emoji_2652);
        symbolsMap.put(0x2653,R.drawable.emoji_2653);
        symbolsMap.put(0x26ce,R.drawable.emoji_26ce);
        symbolsMap.put(0x1f52f,R.drawable.emoji_1f52f);
        symbolsMap.put(0x1f3e7,R.drawable.emoji_1f3e7);
        symbolsMap.put(0x1f4b9,R.drawable.emoji_1f4b9);
        symbolsMap.put(0x1f4b2,R.drawable.emoji_1f4b2);
        symbolsMap.put(0x1f4b1,R.drawable.emoji_1f4b1);
        // 0x00a9 and 0x00ae are at or below 0xFF, so addEmojis skips the table search for them and
        // falls through to the emoticon check, which finds nothing. Only
        // getEmojiResource(EmojiconType.SYMBOLS, unicode) returns these drawables.
        symbolsMap.put(0x00a9,R.drawable.emoji_00a9);
        symbolsMap.put(0x00ae,R.drawable.emoji_00ae);
        symbolsMap.put(0x2122,R.drawable.emoji_2122);
        symbolsMap.put(0x274c,R.drawable.emoji_274c);
        symbolsMap.put(0x203c,R.drawable.emoji_203c);
        symbolsMap.put(0x2049,R.drawable.emoji_2049);
        symbolsMap.put(0x2757,R.drawable.emoji_2757);
        symbolsMap.put(0x2753,R.drawable.emoji_2753);
        symbolsMap.put(0x2755,R.drawable.emoji_2755);
        symbolsMap.put(0x2754,R.drawable.emoji_2754);
        symbolsMap.put(0x2b55,R.drawable.emoji_2b55);
        symbolsMap.put(0x1f51d,R.drawable.emoji_1f51d);
        symbolsMap.put(0x1f51a,R.drawable.emoji_1f51a);
        symbolsMap.put(0x1f519,R.drawable.emoji_1f519);
        symbolsMap.put(0x1f51b,R.drawable.emoji_1f51b);
        symbolsMap.put(0x1f51c,R.drawable.emoji_1f51c);
        symbolsMap.put(0x1f503,R.drawable.emoji_1f503);
        symbolsMap.put(0x1f55b,R.drawable.emoji_1f55b);
        symbolsMap.put(0x1f567,R.drawable.emoji_1f567);
        symbolsMap.put(0x1f550,R.drawable.emoji_1f550);
        symbolsMap.put(0x1f55c,R.drawable.emoji_1f55c);
        symbolsMap.put(0x1f551,R.drawable.emoji_1f551);
        symbolsMap.put(0x1f55d,R.drawable.emoji_1f55d);
        symbolsMap.put(0x1f552,R.drawable.emoji_1f552);
        symbolsMap.put(0x1f55e,R.drawable.emoji_1f55e);
        symbolsMap.put(0x1f553,R.drawable.emoji_1f553);
        symbolsMap.put(0x1f55f,R.drawable.emoji_1f55f);
        symbolsMap.put(0x1f554,R.drawable.emoji_1f554);
        symbolsMap.put(0x1f560,R.drawable.emoji_1f560);
        symbolsMap.put(0x1f555,R.drawable.emoji_1f555);
        symbolsMap.put(0x1f556,R.drawable.emoji_1f556);
        symbolsMap.put(0x1f557,R.drawable.emoji_1f557);
        symbolsMap.put(0x1f558,R.drawable.emoji_1f558);
        symbolsMap.put(0x1f559,R.drawable.emoji_1f559);
        symbolsMap.put(0x1f55a,R.drawable.emoji_1f55a);
        symbolsMap.put(0x1f561,R.drawable.emoji_1f561);
        symbolsMap.put(0x1f562,R.drawable.emoji_1f562);
        symbolsMap.put(0x1f563,R.drawable.emoji_1f563);
        symbolsMap.put(0x1f564,R.drawable.emoji_1f564);
        symbolsMap.put(0x1f565,R.drawable.emoji_1f565);
        symbolsMap.put(0x1f566,R.drawable.emoji_1f566);
        symbolsMap.put(0x2716,R.drawable.emoji_2716);
        symbolsMap.put(0x2795,R.drawable.emoji_2795);
        symbolsMap.put(0x2796,R.drawable.emoji_2796);
        symbolsMap.put(0x2797,R.drawable.emoji_2797);
        symbolsMap.put(0x2660,R.drawable.emoji_2660);
        symbolsMap.put(0x2665,R.drawable.emoji_2665);
        symbolsMap.put(0x2663,R.drawable.emoji_2663);
        symbolsMap.put(0x2666,R.drawable.emoji_2666);
        symbolsMap.put(0x1f4ae,R.drawable.emoji_1f4ae);
        symbolsMap.put(0x1f4af,R.drawable.emoji_1f4af);
        symbolsMap.put(0x2714,R.drawable.emoji_2714);
        symbolsMap.put(0x2611,R.drawable.emoji_2611);
        symbolsMap.put(0x1f518,R.drawable.emoji_1f518);
        symbolsMap.put(0x1f517,R.drawable.emoji_1f517);
        symbolsMap.put(0x27b0,R.drawable.emoji_27b0);
        symbolsMap.put(0x3030,R.drawable.emoji_3030);
        symbolsMap.put(0x303d,R.drawable.emoji_303d);
        symbolsMap.put(0x1f531,R.drawable.emoji_1f531);
        symbolsMap.put(0x25fc,R.drawable.emoji_25fc);
        symbolsMap.put(0x25fb,R.drawable.emoji_25fb);
        symbolsMap.put(0x25fe,R.drawable.emoji_25fe);
        symbolsMap.put(0x25fd,R.drawable.emoji_25fd);
        symbolsMap.put(0x25aa,R.drawable.emoji_25aa);
        symbolsMap.put(0x25ab,R.drawable.emoji_25ab);
        symbolsMap.put(0x1f53a,R.drawable.emoji_1f53a);
        symbolsMap.put(0x1f532,R.drawable.emoji_1f532);
        symbolsMap.put(0x1f533,R.drawable.emoji_1f533);
        symbolsMap.put(0x26ab,R.drawable.emoji_26ab);
        symbolsMap.put(0x26aa,R.drawable.emoji_26aa);
        symbolsMap.put(0x1f534,R.drawable.emoji_1f534);
        symbolsMap.put(0x1f535,R.drawable.emoji_1f535);
        symbolsMap.put(0x1f53b,R.drawable.emoji_1f53b);
        symbolsMap.put(0x2b1c,R.drawable.emoji_2b1c);
        symbolsMap.put(0x2b1b,R.drawable.emoji_2b1b);
        symbolsMap.put(0x1f536,R.drawable.emoji_1f536);
        symbolsMap.put(0x1f537,R.drawable.emoji_1f537);
        symbolsMap.put(0x1f538,R.drawable.emoji_1f538);
        symbolsMap.put(0x1f539,R.drawable.emoji_1f539);

        // Initialize the emoji icons by category
        sEmojisMap.put(EmojiconType.SMILES, smilesMap);
        // sEmojisMap is a HashMap keyed by enum constants. Its iteration order, which
        // getEmojiResource(int) and getSoftbankEmojiResource depend on, is not the order of these
        // put calls.
        sEmojisMap.put(EmojiconType.PEOPLE, peopleMap);
        sEmojisMap.put(EmojiconType.ANIMALS, animalsMap);
        sEmojisMap.put(EmojiconType.FLOORS, floorsMap);
        sEmojisMap.put(EmojiconType.SPACE, spaceMap);
        sEmojisMap.put(EmojiconType.OBJECTS, objectsMap);
        sEmojisMap.put(EmojiconType.BALLS_AND_GAME, ballsAndGames);
        sEmojisMap.put(EmojiconType.FOOD, foodMap);
        sEmojisMap.put(EmojiconType.PLACES, placesMap);
        sEmojisMap.put(EmojiconType.SYMBOLS, symbolsMap);
    }


    /**
     * Private and empty so the class cannot be instantiated; all state and behaviour are reached
     * statically.
     */
    private EmojiconHandler() {
    }

    /**
     * Checks whether the char lies in the SoftBank private-use range 0xE000-0xEFFF.
     * @param emoji char to check
     * @return true if the char is in the SoftBank range
     */
    private static boolean isSoftBankEmoji(char emoji) {
        // Shifting the 16-bit char right by 12 leaves its top four bits, and only chars 0xE000 to
        // 0xEFFF give 0xe. Example: 0xE415 >> 12 is 0xE, so the method returns true; 0xF415 >> 12
        // is 0xF, so it returns false.
        return emoji >> 12 == 0xe;
    }


    /**
     * Looks up the drawable for a code point in all emoji categories.
     * @param unicode code point of the emoji
     * @return drawable icon resource, or 0 if none was found.
     */
    private static int getEmojiResource(int unicode) {
        // c starts at 0, so an empty sEmojisMap returns 0. Each table answers 0 for a missing key,
        // and the loop keeps going until one returns a non-zero id. Example: 0x1f436 gives 0 from
        // each table until animalsMap yields R.drawable.emoji_1f436. A code point found in no
        // table returns 0, which addEmojis reads as 'try a text emoticon'.
        int c = 0;
        // A raw Iterator over the enum keys, which is why the next line needs a cast; tables are
        // visited in HashMap order, not in the order they were registered.
        Iterator it = sEmojisMap.keySet().iterator();
        while (it.hasNext()) {
            EmojiconType key = (EmojiconType) it.next();
            // Each table's answer overwrites c, so only the last value read matters when the loop
            // ends.
            c = sEmojisMap.get(key).get(unicode);
            if (c != 0) {
                break;
            }
        }

        // At this point c is either the first non-zero hit or the 0 from the last table visited.
        return c ;
    }
    /**
     * Looks up one category only and, unlike the private overload, treats a miss as an error.
     * Example: (SMILES, 0x1f436) finds nothing in smilesMap and throws with a message ending 'code
     * not found: 1f436'. The type must be one of the ten registered in the static block, since
     * sEmojisMap.get returns null for any other key.
     */
    public static int getEmojiResource(EmojiconType type, int unicode) {
        int c = sEmojisMap.get(type).get(unicode);
        if (c == 0) {
            // Integer.toHexString prints lower-case hex without a 0x prefix, the same digits the
            // drawable names use.
            throw new IllegalArgumentException("Emoji  " + type.toString() + " code not found: " + Integer.toHexString(unicode));
        }
        return c;
    }

    /**
     * Reads only the first table the HashMap iterator returns and looks the char up there, widened
     * to an int key. A miss in that table yields 0 rather than an exception. Which category comes
     * first depends on HashMap iteration order.
     */
    private static int getSoftbankEmojiResource(char softbank) {
        Iterator it = sEmojisMap.keySet().iterator();
        // An if, not a while: at most one table is consulted, and the method returns its answer
        // directly.
        if (it.hasNext()) {
            return sEmojisMap.get(it.next()).get(softbank);
        }
        // Reached only when sEmojisMap has no entries at all; the static block puts ten. The
        // message prints the char itself, not its hex value.
        throw new IllegalArgumentException("code Point: " + softbank + " not found");
    }


    /**
     * Maps the ASCII chars '#', '0' to '9' and '*' to keycap drawables, and returns 0 for any
     * other value, the same 'not found' convention as the tables. Example: 0x37 ('7') gives
     * R.drawable.emoji_0037, while 0x41 falls through the switch and returns 0.
     */
    private static int getKeyCapEmoji(int unicode) {
        switch (unicode) {
            case 0x23:
                return R.drawable.emoji_0023;
            case 0x30:
                return R.drawable.emoji_0030;
            case 0x31:
                return R.drawable.emoji_0031;
            case 0x32:
                return R.drawable.emoji_0032;
            case 0x33:
                return R.drawable.emoji_0033;
            case 0x34:
                return R.drawable.emoji_0034;
            case 0x35:
                return R.drawable.emoji_0035;
            case 0x36:
                return R.drawable.emoji_0036;
            case 0x37:
                return R.drawable.emoji_0037;
            case 0x38:
                return R.drawable.emoji_0038;
            case 0x39:
                return R.drawable.emoji_0039;
            case 0x2a:
                // '*' uses a drawable whose name carries a second hex suffix, unlike the other
                // eleven cases.
                return R.drawable.emoji_002a_20e3;
        }
        return 0;
    }

    /**
     * Whole-text form: textStart 0 and a negative textLength make the five-argument overload
     * process from index 0 to text.length().
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize) {
        addEmojis(context, text, emojiSize, 0, -1);
    }

    /**
     * Adds Emojis to an spannable string.
     * The method find the position of every emoji in the text and add emojicon span in the text.
     * @param context Context Android context
     * @param text Spannable Text to be processed
     * @param emojiSize int Size of emoji
     * @param textStart int Init position of string
     * @param textLength int Length of the part to process, negative for the rest of the text
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize, int textStart, int textLength) {
        // Despite its name this is an exclusive end index. A negative textLength, or one that
        // reaches the end of the text, selects text.length(); otherwise it is textStart +
        // textLength. Example with length 10 and textStart 2: textLength 3 gives 5, textLength 8
        // gives 10 because 8 >= 8, and textLength -1 gives 10. A textStart at or past the end
        // leaves the loop below with nothing to do.
        int textLengthToProcess = (textLength < 0 || textLength >= text.length() - textStart) ? text.length() : (textStart + textLength);

        // remove spans throughout all text
        EmojiconSpan[] oldSpans = text.getSpans(0, text.length(), EmojiconSpan.class);
        // Clears every EmojiconSpan over the entire text, not only the processed range, before
        // scanning, so repeated calls never stack spans. Spans outside [textStart, end) are
        // removed and are not recreated by this call.
        for (int i = 0; i < oldSpans.length; i++) {
            text.removeSpan(oldSpans[i]);
        }

        // Assigned on every pass before the loop adds it to i: either charCount of the code point
        // or the match length from getIconFromText.
        int skip;
        // i advances by 1, 2 or 3 chars. getIconFromText looks ahead up to three chars from i
        // without regard to textLengthToProcess, so an emoticon that starts just before the end
        // index is still matched and its span may end past that index.
        for (int i = textStart; i < textLengthToProcess; i += skip) {
            int icon = 0;
            // Character.codePointAt joins a high and low surrogate pair into one code point, so a
            // supplementary emoji stored as two chars is read as one int, and charCount returns 2
            // for it.
            int unicode = Character.codePointAt(text, i);
            skip = Character.charCount(unicode);
            // if found an emoji existing in the sEmojisMap
            if (unicode > 0xFF) {
                // Code points up to 0xFF never reach the tables, so ASCII and Latin-1 text goes
                // straight to the emoticon check below.
                icon = getEmojiResource(unicode);
            }
            // if no emoji was found, look for a text emoticon
            if (icon == 0) {
                // The emoticon result replaces skip even when nothing matches, because it then
                // returns {0, 1}. An unmatched surrogate pair is therefore stepped one char at a
                // time. The next pass starts at the low surrogate, which codePointAt returns on
                // its own; that value is above 0xFF, is in no table, and is skipped by 1 again.
                int[] tmpResponse = getIconFromText(text, i);
                icon = tmpResponse[0];
                skip = tmpResponse[1];
            }

            // if an replacement icon was found
            if (icon > 0) {
                // Only a positive id gets a span, which covers [i, i + skip).
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the span. The
                // span is built from the context, the drawable id and the requested size.
                text.setSpan(new EmojiconSpan(context, icon, emojiSize), i, i + skip, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Returns a two-element array: [0] is the drawable id or 0, and [1] is how many chars the
     * match covers, 1 when nothing matched. addEmojis calls it only with i below text.length(), so
     * the window holds at least one char and substring(0, 1) below cannot fail.
     */
    private static int[] getIconFromText(Spannable text, int i) {
        // The window ends at most three chars after i, earlier near the end of the text. Example
        // with length 5: i = 1 gives endIndex 4, i = 2 gives 5, and i = 4 gives 5 and a one-char
        // window.
        int endIndex = (text.length() - 1 < i + 3) ? text.length() : i + 3;
        // Upper-casing lets lower-case forms such as ':d', ':p' and ':x' match the ':D', ':P' and
        // ':X' branches. The whole Spannable is turned into a String on every call.
        String part = text.toString().substring(i, endIndex).toUpperCase();
        // Each branch tests the window's first char and then whether the pattern appears in the
        // window. The two-char forms are tried before their three-char variants with a '-', and
        // ':-)' does not contain ':)', so it falls through to its own branch and gets a 3-char
        // span.
        if (part.substring(0, 1).equals(":") && part.contains(":)")) {
            return new int[]{R.drawable.emoji_smile, 2};
        } else if (part.substring(0, 1).equals(":") && part.contains(":]")) {
            return new int[]{R.drawable.emoji_smile, 2};
        } else if (part.substring(0, 1).equals("=") && part.contains("=)")) {
            return new int[]{R.drawable.emoji_smile, 2};
        } else if (part.substring(0, 1).equals(":") && part.contains(":-)")) {
            return new int[]{R.drawable.emoji_smile, 3};
        } else if (part.substring(0, 1).equals(":") && part.contains(":D")) {
            return new int[]{R.drawable.emoji_smile_big, 2};
        } else if (part.substring(0, 1).equals("=") && part.contains("=D")) {
            return new int[]{R.drawable.emoji_smile_big, 2};
        } else if (part.substring(0, 1).equals(":") && part.contains(":-D")) {
            return new int[]{R.drawable.emoji_smile_big, 3};
        } else if (part.substring(0, 1).equals(":") && part.contains(":$")) {
            return new int[]{R.drawable.emoji_confounded, 2};
        } else if (part.substring(0, 1).equals(";") && part.contains(";)")) {
            return new int[]{R.drawable.emoji_wink, 2};
        } else if (part.substring(0, 1).equals(";") && part.contains(";-)")) {
            return new int[]{R.drawable.emoji_wink, 3};
        } else if (part.substring(0, 1).equals(":") && part.contains(":P")) {
            return new int[]{R.drawable.emoji_tongue, 2};
        } else if (part.substring(0, 1).equals("=") && part.contains("=P")) {
            return new int[]{R.drawable.emoji_tongue, 2};
        } else if (part.substring(0, 1).equals(":") && part.contains(":-P")) {
            return new int[]{R.drawable.emoji_tongue, 3};
        } else if (part.substring(0, 1).equals(":") && part.contains(":/") && !isInUrl(part)) {
            return new int[]{R.drawable.emoji_pensive, 2};
        } else if (part.substring(0, 1).equals(":") && part.contains(":-/")) {
            return new int[]{R.drawable.emoji_pensive, 3};
        } else if (part.substring(0, 1).equals(":") && part.contains(":|")) {
            return new int[]{R.drawable.emoji_neutral_face, 2};
        } else if (part.substring(0, 1).equals("-") && part.contains("-_-")) {
            return new int[]{R.drawable.emoji_neutral_face, 3};
        } else if (part.substring(0, 1).equals(":") && part.contains(":(")) {
            return new int[]{R.drawable.emoji_sad, 2};
        } else if (part.substring(0, 1).equals(":") && part.contains(":[")) {
            return new int[]{R.drawable.emoji_sad, 2};
        } else if (part.substring(0, 1).equals("=") && part.contains("=(")) {
            return new int[]{R.drawable.emoji_sad, 2};
        } else if (part.substring(0, 1).equals(":") && part.contains(":-(")) {
            return new int[]{R.drawable.emoji_sad, 3};
        } else if (part.substring(0, 1).equals(">") && part.contains(">:(")) {
            return new int[]{R.drawable.emoji_angry, 3};
        } else if (part.substring(0, 1).equals(":") && part.contains(":'(")) {
            return new int[]{R.drawable.emoji_cry, 3};
        } else if (part.substring(0, 1).equals(":") && part.contains(":X")) {
            return new int[]{R.drawable.emoji_quet, 2};
        } else if (part.substring(0, 1).equals(":") && part.contains(":-X")) {
            return new int[]{R.drawable.emoji_quet, 3};
        } else if (part.substring(0, 1).equals(":") && part.contains(":#")) {
            return new int[]{R.drawable.emoji_quet, 2};
        } else if (part.substring(0, 1).equals(":") && part.contains(":-#")) {
            return new int[]{R.drawable.emoji_quet, 3};
        } else if (part.substring(0, 1).equals(":") && part.contains(":{")) {
            return new int[]{R.drawable.emoji_sad_big, 2};
        }
        // No match: icon 0 and a one-char skip, which addEmojis uses as its step even when the
        // code point at i took two chars.
        return new int[]{0, 1};
    }

    /**
     * Classifies a standalone string: 1 for a recognised two-char emoticon, 2 for a three-char
     * one, -1 otherwise, so each positive result is one less than the form's length. Unlike
     * getIconFromText it does not upper-case, so ':d' returns -1, and it also knows ':*' and
     * ':-*'. An empty string makes substring(0, 1) throw StringIndexOutOfBoundsException, and a
     * null one fails on length().
     */
    public static int containsEmoji(String part) {
        // A two-char string is compared only with the two-char forms; if none match, the
        // three-char checks are skipped and the method returns -1. Example: ':)' returns 1, ':-'
        // returns -1.
        if (part.length() == 2) {
            if (part.substring(0, 1).equals(":") && part.contains(":)")) {
                return 1;
            } else if (part.substring(0, 1).equals(":") && part.contains(":]")) {
                return 1;
            } else if (part.substring(0, 1).equals("=") && part.contains("=)")) {
                return 1;
            } else if (part.substring(0, 1).equals(":") && part.contains(":D")) {
                return 1;
            } else if (part.substring(0, 1).equals("=") && part.contains("=D")) {
                return 1;
            } else if (part.substring(0, 1).equals(":") && part.contains(":$")) {
                return 1;
            } else if (part.substring(0, 1).equals(";") && part.contains(";)")) {
                return 1;
            } else if (part.substring(0, 1).equals(":") && part.contains(":*")) {
                return 1;
            } else if (part.substring(0, 1).equals(":") && part.contains(":P")) {
                return 1;
            } else if (part.substring(0, 1).equals("=") && part.contains("=P")) {
                return 1;
            } else if (part.substring(0, 1).equals(":") && part.contains(":/")) {
                return 1;
            } else if (part.substring(0, 1).equals(":") && part.contains(":|")) {
                return 1;
            } else if (part.substring(0, 1).equals(":") && part.contains(":(")) {
                return 1;
            } else if (part.substring(0, 1).equals(":") && part.contains(":[")) {
                return 1;
            } else if (part.substring(0, 1).equals("=") && part.contains("=(")) {
                return 1;
            } else if (part.substring(0, 1).equals(":") && part.contains(":X")) {
                return 1;
            } else if (part.substring(0, 1).equals(":") && part.contains(":#")) {
                return 1;
            } else if (part.substring(0, 1).equals(":") && part.contains(":{")) {
                return 1;
            }
        }else if (part.substring(0, 1).equals(":") && part.contains(":-)")) {
            return 2;
        } else if (part.substring(0, 1).equals(":") && part.contains(":-D")) {
            return 2;
        } else if (part.substring(0, 1).equals(";") && part.contains(";-)")) {
            return 2;
        }else if (part.substring(0, 1).equals(":") && part.contains(":-*")) {
            return 2;
        }else if (part.substring(0, 1).equals(":") && part.contains(":-P")) {
            return 2;
        }else if (part.substring(0, 1).equals(":") && part.contains(":-/")) {
            return 2;
        }else if (part.substring(0, 1).equals("-") && part.contains("-_-")) {
            return 2;
        } else if (part.substring(0, 1).equals(":") && part.contains(":-(")) {
            return 2;
        } else if (part.substring(0, 1).equals(">") && part.contains(">:(")) {
            return 2;
        } else if (part.substring(0, 1).equals(":") && part.contains(":'(")) {
            return 2;
        }
        else if (part.substring(0, 1).equals(":") && part.contains(":-X")) {
            return 2;
        }else if (part.substring(0, 1).equals(":") && part.contains(":-#")) {
            return 2;
        }
        // -1 means no emoticon; a one-char string always ends here, since it cannot contain any
        // three-char pattern.
        return -1;
    }

    /**
     * Checks only the third char and returns true when it is '/'. A string shorter than three
     * chars makes substring(2, 3) throw, and the catch turns that into false. Example: '://' gives
     * true and ':/x' gives false. The two-char window ':/' at the very end of the text also gives
     * false, so it still gets emoji_pensive.
     */
    private static boolean isInUrl(String part) {
        String link;
        try {
            // Any exception from the substring call, not only an index error, ends in the false
            // branch below.
            link = part.substring(2, 3);
        } catch (Exception e) {
            return false;
        }
        if (link.equals("/")) {
            return true;
        } else {
            return false;
        }
    }

}
