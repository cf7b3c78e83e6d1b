package com.mivorio.dev449259.app409722;

/**
 * A tag whose single instance is held by {@link TagHolder#INSTANCE}.
 */
public final class ConstructorTag {

    ConstructorTag() {}
}
