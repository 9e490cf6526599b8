/*
 * Joins a live stream's reported title and station with the playlist item's artist, album and
 * description, then hands them all to TrackInfoListener.show.
 */
package com.mivorio.dev86290.app219486;

/**
 * Receives a live stream's StreamTitle and station name and shows them in the track info dialog.
 * The stream's title stands as the title; the item supplies artist, album and description.
 */
final class TrackInfoCallback implements TitleListener {
    private final Podcast8875 activity;
    private final AudioItem item;

    TrackInfoCallback(Podcast8875 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * The year slot stays empty because a stream reports none; the station goes into the shoutcast
     * slot.
     */
    public final void onMetadata(String title, String station) {
        TrackInfoListener.show(this.activity, title, this.item.getArtist(), this.item.getAlbum(), "", station, this.item.getDescription());
    }
}
