/*
 * Handles each request on IntentService's worker thread, one at a time. The request carries the
 * item, its asset folder and the sound type. copy writes the audio to the public folder for that
 * type. The media store row for that path is then deleted and inserted again, with flags that
 * match the type, and the new row's URI becomes the default sound. Every request ends in exactly
 * one broadcast.
 */
package com.mivorio.dev86290.app219486;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies an item's audio into the shared Ringtones, Notifications or Alarms folder, enters the
 * copy in the media store and makes it the default sound of that type. Answers with RINGTONE_SET,
 * or with ERROR (ERROR_MESSAGE) when the audio cannot be copied or the sound cannot be set.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.mivorio.dev86290.app219486.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type falls back to TYPE_RINGTONE, which also picks the Ringtones folder in
        // copy.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        Intent reply;
        try {
            // copy runs first, so a failed copy leaves the media store and the default sound
            // untouched.
            String path = copy(item, folder, type).getAbsolutePath();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.Audio.AudioColumns.ARTIST, item.getArtist());
            // For the three known types exactly one of these flags is true; TYPE_ALARM, for
            // example, gives ringtone false, notification false and alarm true.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
            // An earlier copy of the same file is replaced.
            getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
            // insert returns null when the provider rejects the row; the IOException sends that
            // case down the ERROR path.
            Uri sound = getContentResolver().insert(table, values);
            if (sound == null) {
                throw new IOException("Media store refused " + path);
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
            reply = new Intent(PREFIX + "RINGTONE_SET");
        } catch (IOException | SecurityException e) {
            // SecurityException: the app may not write system settings.
            reply = new Intent(PREFIX + "ERROR");
            // The message may be null when the exception carries none.
            reply.putExtra("com.mivorio.dev86290.app219486.extra.ERROR_MESSAGE", e.getMessage());
        }
        sendBroadcast(reply);
    }

    /**
     * An asset is read from the playlist folder, a path from the file system, anything else by
     * its URL. The copy keeps the file name of the URI.
     */
    private File copy(AudioItem item, String folder, int type) throws IOException {
        String uri = item.getUri();
        // Any type other than notification or alarm maps to the Ringtones folder.
        String dirName = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        File dir = Environment.getExternalStoragePublicDirectory(dirName);
        // The result of mkdirs is not checked; if the folder is missing, the FileOutputStream
        // below throws IOException.
        dir.mkdirs();
        // "podcasts/ep1.mp3" is saved as "ep1.mp3", and a later copy with the same name overwrites
        // it.
        File file = new File(dir, Uri.parse(uri).getLastPathSegment());
        // Asset paths join folder and uri with "/", so folder "audio" and uri "ep1.mp3" open
        // "audio/ep1.mp3", and a null or empty folder opens uri as it is. try-with-resources
        // closes both streams even when the copy fails.
        try (InputStream in = item.isAsset() ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri)
                    : uri.startsWith("/") ? new FileInputStream(uri) : new URL(uri).openStream();
                OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
