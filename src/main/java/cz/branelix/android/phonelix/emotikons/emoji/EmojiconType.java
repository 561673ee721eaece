package cz.branelix.android.phonelix.emotikons.emoji;

/**
 * The emoji categories, one keyboard page each.
 */
public enum EmojiconType {
    SMILES, PEOPLE, ANIMALS, FLOORS, SPACE, OBJECTS, BALLS_AND_GAME, FOOD, PLACES, SYMBOLS
}
