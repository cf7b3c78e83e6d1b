package com.mivorio.dev449259.app409722;

/**
 * Holds the single instance of {@link ConstructorTag}.
 */
final class TagHolder {

    /**
     * Built once when TagHolder is initialised.
     */
    public static final ConstructorTag INSTANCE = new ConstructorTag();
}
