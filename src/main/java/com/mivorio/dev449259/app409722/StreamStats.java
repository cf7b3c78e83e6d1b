package com.mivorio.dev449259.app409722;

/**
 * Stats of a SHOUTcast-style stream server, as its 7.html page gives them: current listeners,
 * stream status, peak listeners, max listeners, unique listeners, bitrate and song title.
 */
final class StreamStats {
    private static final StreamStats EMPTY = new StreamStats(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners, streamStatus, peakListeners, maxListeners, uniqueListeners, bitrate;
    private final String songTitle;

    private StreamStats(int currentListeners, int streamStatus, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.streamStatus = streamStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * The stats given when none could be read.
     */
    static StreamStats empty() {
        return EMPTY;
    }

    /**
     * Reads the comma-separated body of a 7.html page; the song title may itself hold commas. A
     * page in another form gives empty().
     */
    static StreamStats parse(String page) {
        String body = page.replaceAll("(?is).*<body>", "").replaceAll("(?is)</body>.*", "");
        String[] fields = body.split(",", 7);
        if (fields.length < 7) {
            return EMPTY;
        }
        try {
            return new StreamStats(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()),
                    Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
        } catch (NumberFormatException e) {
            return EMPTY;
        }
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getStreamStatus() {
        return streamStatus;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getBitrate() {
        return bitrate;
    }

    String getSongTitle() {
        return songTitle;
    }
}
