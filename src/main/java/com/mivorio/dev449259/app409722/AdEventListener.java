package com.mivorio.dev449259.app409722;

/**
 * What an ad reports to; AdManager sets itself on each ad it picks.
 */
public interface AdEventListener {
}
