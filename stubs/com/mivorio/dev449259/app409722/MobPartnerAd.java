// Stand-in for the MobPartner ad network: its SDK is not available here, so, like NullAd, this ad never shows.
package com.mivorio.dev449259.app409722;

public final class MobPartnerAd extends NullAd {
}
