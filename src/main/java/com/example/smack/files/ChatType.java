/*
 * Names the four kinds of chat file. toString gives the lowercase constant name, and getFileType
 * maps such a name back to a constant, ignoring case, so the two round-trip through
 * ChatFileParams' Parcel form.
 */
package com.example.smack.files;

public enum ChatType {
    IMAGE, AUDIO, FILE, MAP;

    public static final String IMGAE_TYPE = "image";
    public static final String AUDIO_TYPE = "audio";
    public static final String FILE_TYPE = "file";
    public static final String MAP_TYPE = "map";

    @Override
    public String toString() {
        return super.toString().toLowerCase();
    }

    public static ChatType getFileType(String type) {
        final ChatType mappedType;
        // A null type throws NullPointerException here. Any string outside the four names throws
        // IllegalArgumentException below.
        type = type.toLowerCase();
        if (type.equals(IMGAE_TYPE))
            mappedType = IMAGE;
        else if (type.equals(AUDIO_TYPE))
            mappedType = AUDIO;
        else if (type.equals(FILE_TYPE))
            mappedType = FILE;
        else if (type.equals(MAP_TYPE))
            mappedType = MAP;
        else
            throw new IllegalArgumentException("Bad String paramaent: " + type);
        return mappedType;
    }
}
