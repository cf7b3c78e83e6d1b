/*
 * Declares an empty final class with no members.
 */
package com.mivorio.dev449259.app409722;

final class EnumSwitchMap {
}
