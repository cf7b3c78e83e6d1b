/*
 * Maps each enum constant's ordinal to a fixed case number, one table per enum, so switch
 * statements branch on stable numbers even if the order of constants changes. Each table is sized
 * to the enum's current constant count. A constant that no longer exists raises NoSuchFieldError,
 * which is caught; its slot stays 0, and no case uses 0.
 */
package com.mivorio.dev449259.app409722;

final class EnumSwitchMaps {
    /**
     * This table is built in its field initialiser, while the other three are built in the static
     * block. All four are filled there, one enum after another.
     */
    static final int[] $SwitchMap$com$mivorio$dev449259$app409722$PlaybackMode = new int[PlaybackMode.values().length];
    static final int[] $SwitchMap$com$mivorio$dev449259$app409722$ErrorCode;
    static final int[] $SwitchMap$com$mivorio$dev449259$app409722$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev449259$app409722$RepeatMode;

    static {
        try {
            // Case numbers follow the listed order starting at 1, not the ordinals: SHUFFLE's
            // entry is 2 whatever its ordinal is.
            $SwitchMap$com$mivorio$dev449259$app409722$PlaybackMode[PlaybackMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev449259$app409722$PlaybackMode[PlaybackMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Each table is created just before it is filled, so the arrays are never read while still
        // null inside this block.
        $SwitchMap$com$mivorio$dev449259$app409722$ErrorCode = new int[ErrorCode.values().length];
        try {
            $SwitchMap$com$mivorio$dev449259$app409722$ErrorCode[ErrorCode.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev449259$app409722$ErrorCode[ErrorCode.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev449259$app409722$ErrorCode[ErrorCode.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$mivorio$dev449259$app409722$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev449259$app409722$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev449259$app409722$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev449259$app409722$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev449259$app409722$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // Any RepeatMode constant not listed here keeps 0 in its slot and matches no case.
        $SwitchMap$com$mivorio$dev449259$app409722$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev449259$app409722$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev449259$app409722$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev449259$app409722$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
