/*
 * Refreshes the progress bar and elapsed-time label from the service's position. It reposts itself
 * every second only while playback continues, so the loop ends once playing stops.
 */
package com.mivorio.dev449259.app409722;

final class ProgressUpdater implements Runnable {

    final Audio50875 audio;

    ProgressUpdater(Audio50875 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService == null) {
            return;
        }
        if (audio.progressBar == null) {
            return;
        }

        int position = audio.audioService.getPosition();
        // A position of -1 shows 0:00 instead of a formatted time.
        if (position != -1) {
            audio.progressBar.setProgress(position);
            audio.showTime(TimeFormat.formatMillis(position));
        } else {
            audio.progressBar.setProgress(position);
            audio.showTime("0:00");
        }

        if (audio.audioService.isPlaying()) {
            audio.progressBar.postDelayed(audio.progressUpdater, 1000L);
        }
    }
}
