package com.mivorio.dev449259.app409722;

/**
 * Where an ad goes in its group.
 */
public enum AdPlacement {
    BOTTOM
}
