/*
 * A fluent builder for AudioMetadata. Fields start empty, so tags that are never set stay empty.
 * Each setter returns the builder so calls can be chained. build copies the current values into a
 * new instance, so the builder can go on and build others.
 */
package com.mivorio.dev86290.app219486;

/**
 * Each setter turns null into "".
 */
final class AudioMetadataBuilder {
    private String title = "";
    private String artist = "";
    private String album = "";
    private String year = "";
    private String duration = "";
    private String genre = "";

    /**
     * The single null guard that every setter uses.
     */
    private static String orEmpty(String s) {
        return s != null ? s : "";
    }

    AudioMetadataBuilder setTitle(String title) {
        this.title = orEmpty(title);
        return this;
    }

    AudioMetadataBuilder setArtist(String artist) {
        this.artist = orEmpty(artist);
        return this;
    }

    AudioMetadataBuilder setAlbum(String album) {
        this.album = orEmpty(album);
        return this;
    }

    AudioMetadataBuilder setYear(String year) {
        this.year = orEmpty(year);
        return this;
    }

    AudioMetadataBuilder setDuration(String duration) {
        this.duration = orEmpty(duration);
        return this;
    }

    AudioMetadataBuilder setGenre(String genre) {
        this.genre = orEmpty(genre);
        return this;
    }

    AudioMetadata build() {
        return new AudioMetadata(title, artist, album, year, duration, genre);
    }
}
