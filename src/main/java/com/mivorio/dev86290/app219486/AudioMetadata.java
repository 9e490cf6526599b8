/*
 * An immutable holder for six tags, all kept as text, including year and duration. empty() takes
 * every value from the builder's empty defaults.
 */
package com.mivorio.dev86290.app219486;

/**
 * Tags read from an audio file. Absent tags are empty strings, never null.
 */
final class AudioMetadata {
    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;

    AudioMetadata(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    static AudioMetadata empty() {
        return new AudioMetadataBuilder().build();
    }
}
