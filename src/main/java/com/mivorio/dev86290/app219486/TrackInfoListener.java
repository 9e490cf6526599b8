/*
 * Turns loaded tags into the fields of the track info dialog. The static show method is the end
 * point that both this listener and TrackInfoCallback call: it resets the lookup state on the
 * activity and then stores the fields the dialog is built from.
 */
package com.mivorio.dev86290.app219486;

/**
 * Receives the tags of an asset or of another non-live item and shows them in the track info
 * dialog. A tag that is missing falls back to the item's own value.
 */
final class TrackInfoListener implements AudioMetadataListener {
    private final Podcast8875 activity;
    private final AudioItem item;

    TrackInfoListener(Podcast8875 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * A null or empty tag counts as missing. For example, an empty album tag with an item album of
     * X gives X.
     */
    private static String either(String tag, String fallback) {
        return tag != null && tag.length() > 0 ? tag : fallback;
    }

    public final void onMetadataLoaded(AudioMetadata metadata) {
        // The shoutcast slot stays empty here; only TrackInfoCallback fills it, with a stream's
        // station.
        show(this.activity, either(metadata.title, this.item.getTitle()), either(metadata.artist, this.item.getArtist()),
                either(metadata.album, this.item.getAlbum()), metadata.year, "", this.item.getDescription());
    }

    /**
     * Ends the lookup: closes the loading dialog (3) and opens the track info dialog (2) with the
     * given fields, scrolled to the top.
     */
    static void show(Podcast8875 activity, String title, String artist, String album, String year, String shoutcast, String description) {
        // Clearing the task and item first marks the lookup as finished, so a later cancel of the
        // loading dialog finds no task to stop.
        activity.trackInfoTask = null;
        activity.trackInfoItem = null;
        activity.dismissDialog(3);
        activity.trackInfoTitle = title;
        activity.trackInfoArtist = artist;
        activity.trackInfoAlbum = album;
        activity.trackInfoYear = year;
        activity.trackInfoShoutcast = shoutcast;
        activity.trackInfoDescription = description;
        // Each new result starts at the top. TrackInfoScrollRunnable later scrolls to this stored
        // value.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
