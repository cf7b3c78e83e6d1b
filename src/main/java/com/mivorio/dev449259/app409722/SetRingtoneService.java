/*
 * Runs one request at a time on the IntentService worker thread, taking three extras: the item,
 * the playlist's audio folder, and a RingtoneManager type that defaults to TYPE_RINGTONE. A media
 * store row is inserted first and the audio is streamed into it. Only after both streams close is
 * the row made the default. Any IOException on the way becomes the ERROR broadcast, carrying its
 * text.
 */
package com.mivorio.dev449259.app409722;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets an item as ringtone, notification or alarm sound: copies its audio (an asset of the
 * playlist's audio folder, a local file, or the remote file its URL names) into the media store,
 * in the public folder of that kind, and makes the copy the default sound of the kind.
 * Answers with a RINGTONE_SET or an ERROR broadcast.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.mivorio.dev449259.app409722.SetRingtoneService.AUDIO_ITEM");
        String audioFolder = intent.getStringExtra("com.mivorio.dev449259.app409722.SetRingtoneService.AUDIO_FOLDER");
        int soundType = intent.getIntExtra("com.mivorio.dev449259.app409722.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        Intent result;
        try {
            String uri = item.getUri();
            // The display name is the last path segment, e.g. "sounds/bell.mp3" gives "bell.mp3";
            // with no slash, lastIndexOf is -1 and the whole uri is kept.
            String name = uri.substring(uri.lastIndexOf('/') + 1);
            Uri soundUri;
            InputStream in;
            // With no folder or an empty one, the uri is opened as an asset path on its own.
            if (item.isAsset()) {
                in = getAssets().open(audioFolder != null && audioFolder.length() > 0 ? audioFolder + "/" + uri : uri);
            } else if (item.isLocalFile()) {
                in = new FileInputStream(uri);
            } else {
                in = new URL(uri).openStream();
            }
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
                // Guessed from the file extension; audio/mpeg is used when the name gives none.
                String mimeType = URLConnection.guessContentTypeFromName(name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
                // Alarm and notification types get their own public folders; every other type goes
                // to Ringtones.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, soundType == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                        : soundType == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
                // At most one of the three flags is true, matching the requested type.
                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, soundType == RingtoneManager.TYPE_RINGTONE);
                values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, soundType == RingtoneManager.TYPE_NOTIFICATION);
                values.put(MediaStore.Audio.AudioColumns.IS_ALARM, soundType == RingtoneManager.TYPE_ALARM);
                soundUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // A refused row is turned into an IOException so that the ERROR broadcast reports
                // it.
                if (soundUri == null) {
                    throw new IOException("The media store did not take " + name);
                }
                OutputStream out = getContentResolver().openOutputStream(soundUri);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // Reached only after the copy finished and both streams closed, so the default is not
            // pointed at a partly written file.
            RingtoneManager.setActualDefaultRingtoneUri(this, soundType, soundUri);
            result = new Intent("com.mivorio.dev449259.app409722.SetRingtoneService.RINGTONE_SET");
        } catch (IOException e) {
            result = new Intent("com.mivorio.dev449259.app409722.SetRingtoneService.ERROR");
            result.putExtra("com.mivorio.dev449259.app409722.extra.ERROR_MESSAGE", e.toString());
        }
        // Both the success and the error broadcast carry the default category.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }
}
