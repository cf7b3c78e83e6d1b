/*
 * Stores the cache service in Audio50875 once it is bound and points it at this screen's cache
 * file. On disconnect only the bound flag is cleared, so the service reference stays set.
 */
package com.mivorio.dev449259.app409722;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

    final Audio50875 audio;

    CacheServiceConnection(Audio50875 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheServiceBound = true;

        audio.cacheService.switchCacheFile("Audio50875_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.cacheServiceBound = false;
    }
}
