/*
 * Picks which banner ad to show by drawing a number from 0 to 99 and comparing it with cut-offs
 * summed from per-network percentages. Ad objects live in static fields, are created on first pick
 * and are then shared by every AdManager instance. pickAd points the chosen ad's listener at the
 * manager that picked it. With DEBUG_ENABLED false only the static ad has a slot, so its cut-off
 * comes out at 100 and every pick returns it. The lifecycle methods and notifyActivity walk the
 * same static fields and skip any ad not yet created.
 */
package com.mivorio.dev449259.app409722;

import android.app.Activity;

import java.util.Random;

public final class AdManager implements AdEventListener {

    /**
     * A compile-time constant; while false, the LeadBolt slot is left out of getBaseSlotCount,
     * initAdPercentages and pickAd.
     */
    private static final boolean DEBUG_ENABLED = false;

    /**
     * When false, pickAd returns null without drawing a number or touching any cut-off.
     */
    private static final boolean ADS_ENABLED = true;

    /**
     * With DEBUG_ENABLED false, getBaseSlotCount returns 1, so this is max(1, 9) = 9. Calling the
     * method during class initialisation works because it reads only a constant.
     */
    private static final int MIN_SLOTS = Math.max(getBaseSlotCount(), 9);

    /**
     * Static, so each ad outlives any one AdManager; pickAd fills only leadBoltAd and staticAd,
     * each on its first use.
     */
    private static AdMobAd adMobAd;
    private static MillennialMediaAd millennialMediaAd;
    private static MobPartnerAd mobPartnerAd;
    private static AdZerkAd adZerkAd;
    private static Media152Ad media152Ad;
    private static LeadBoltAd leadBoltAd;
    private static AdIQuityAd adIQuityAd;
    private static AmazonAd amazonAd;
    private static SamsungAdHubAd samsungAdHubAd;
    private static NullAd appLovinAd;
    private static StartAppAd startAppAd;
    private static AirpushAd airpushAd;
    private static Airpush360Ad airpush360Ad;
    private static StaticAd staticAd;

    /**
     * Reset to 0 each time pickAd hands out an ad.
     */
    private static int adRequestCount = 0;

    /**
     * Only leadBoltPercentage (with DEBUG_ENABLED) and staticAdPercentage feed the cut-offs. The
     * other percentages are not read.
     */
    private static int adMobPercentage = 0;
    private static int millennialMediaPercentage = -1;
    private static int mobPartnerPercentage = 0;
    private static int adZerkPercentage = 0;
    private static int media152Percentage = -1;
    private static int staticAdPercentage = 100;
    private static int leadBoltPercentage = 0;
    private static int adIQuityPercentage = 0;
    private static int amazonPercentage = 0;
    private static int samsungAdHubPercentage = -1;
    private static int appLovinPercentage = -1;
    private static int startAppPercentage = -1;
    private static int airpushPercentage = 0;
    private static int airpush360Percentage = -1;

    /**
     * Cut-offs are running sums in slot order: LeadBolt first when debugging, then the static ad.
     * A draw r goes to the first slot whose cut-off is above r; at -1 no draw from 0 to 99 can
     * match.
     */
    private static int adMobCutOff = -1;
    private static int millennialMediaCutOff = -1;
    private static int mobPartnerCutOff = -1;
    private static int adZerkCutOff = -1;
    private static int media152CutOff = -1;
    private static int leadBoltCutOff = -1;
    private static int adIQuityCutOff = -1;
    private static int amazonCutOff = -1;
    private static int samsungAdHubCutOff = -1;
    private static int appLovinCutOff = -1;
    private static int startAppCutOff = -1;
    private static int airpushCutOff = -1;
    private static int airpush360CutOff = -1;
    private static int staticAdCutOff = -1;

    private static boolean initialized = false;

    /**
     * If the base percentages do not add up to 100, this splits 100 evenly across the base slots.
     * Cut-offs are then set as running sums. Nothing sets initialized, so every call sets them
     * again, to the same values.
     */
    private static void initAdPercentages() {
        // Make sure percentage of base ad classes are correct.
        int slotCount = getBaseSlotCount();
        // adjust first holds the sum of the base percentages, to test whether they already total
        // 100.
        int adjust = 0;
        if (DEBUG_ENABLED) {
            adjust += leadBoltPercentage;
        }
        adjust += staticAdPercentage;
        // The remainder of 100 / slotCount goes to the first slot so the shares still total 100.
        // With DEBUG_ENABLED true, slotCount is 2, rem 0 and slotSize 50, giving LeadBolt 50 and
        // the static ad 50. The slotCount > 0 test keeps the modulo from dividing by zero.
        if (adjust != 100 && slotCount > 0) {
            int rem = 100 % slotCount;
            int slotSize = slotCount == 1 ? 100 : 100 / slotCount;

            if (DEBUG_ENABLED) {
                leadBoltPercentage = slotSize + rem;
                rem = 0;
            }

            staticAdPercentage = slotSize + rem;
        }

        if (!initialized) {
            // adjust is reused as the running total, so each cut-off includes every earlier slot.
            // With debugging on they come out as 50 and 100; without it staticAdCutOff is 100.
            adjust = 0;
            if (DEBUG_ENABLED) {
                adjust += leadBoltPercentage;
                leadBoltCutOff = adjust;
            }

            adjust += staticAdPercentage;
            staticAdCutOff = adjust;
        }
    }

    // The ad types need no work at this point; each one is only looked at.
    static void pauseAds() {
        if (adMobAd != null) {
            AdMobAd ad = adMobAd;
        }
        if (millennialMediaAd != null) {
            MillennialMediaAd ad = millennialMediaAd;
        }
        if (mobPartnerAd != null) {
            MobPartnerAd ad = mobPartnerAd;
        }
        if (adZerkAd != null) {
            AdZerkAd ad = adZerkAd;
        }
        if (media152Ad != null) {
            Media152Ad ad = media152Ad;
        }
        if (leadBoltAd != null) {
            LeadBoltAd ad = leadBoltAd;
        }
        if (adIQuityAd != null) {
            AdIQuityAd ad = adIQuityAd;
        }
        if (amazonAd != null) {
            AmazonAd ad = amazonAd;
        }
        if (samsungAdHubAd != null) {
            SamsungAdHubAd ad = samsungAdHubAd;
        }
        if (appLovinAd != null) {
            NullAd ad = appLovinAd;
        }
        if (startAppAd != null) {
            StartAppAd ad = startAppAd;
        }
        if (airpushAd != null) {
            AirpushAd ad = airpushAd;
        }
        if (airpush360Ad != null) {
            Airpush360Ad ad = airpush360Ad;
        }
        if (staticAd != null) {
            StaticAd ad = staticAd;
        }
    }

    static void resumeAds() {
        if (adMobAd != null) {
            AdMobAd ad = adMobAd;
        }
        if (millennialMediaAd != null) {
            MillennialMediaAd ad = millennialMediaAd;
        }
        if (mobPartnerAd != null) {
            MobPartnerAd ad = mobPartnerAd;
        }
        if (adZerkAd != null) {
            AdZerkAd ad = adZerkAd;
        }
        if (media152Ad != null) {
            Media152Ad ad = media152Ad;
        }
        if (leadBoltAd != null) {
            LeadBoltAd ad = leadBoltAd;
        }
        if (adIQuityAd != null) {
            AdIQuityAd ad = adIQuityAd;
        }
        if (amazonAd != null) {
            AmazonAd ad = amazonAd;
        }
        if (samsungAdHubAd != null) {
            SamsungAdHubAd ad = samsungAdHubAd;
        }
        if (appLovinAd != null) {
            NullAd ad = appLovinAd;
        }
        if (startAppAd != null) {
            StartAppAd ad = startAppAd;
        }
        if (airpushAd != null) {
            AirpushAd ad = airpushAd;
        }
        if (airpush360Ad != null) {
            Airpush360Ad ad = airpush360Ad;
        }
        if (staticAd != null) {
            StaticAd ad = staticAd;
        }
    }

    static void stopAds() {
        if (adMobAd != null) {
            AdMobAd ad = adMobAd;
        }
        if (millennialMediaAd != null) {
            MillennialMediaAd ad = millennialMediaAd;
        }
        if (mobPartnerAd != null) {
            MobPartnerAd ad = mobPartnerAd;
        }
        if (adZerkAd != null) {
            AdZerkAd ad = adZerkAd;
        }
        if (media152Ad != null) {
            Media152Ad ad = media152Ad;
        }
        if (leadBoltAd != null) {
            LeadBoltAd ad = leadBoltAd;
        }
        if (adIQuityAd != null) {
            AdIQuityAd ad = adIQuityAd;
        }
        if (amazonAd != null) {
            AmazonAd ad = amazonAd;
        }
        if (samsungAdHubAd != null) {
            SamsungAdHubAd ad = samsungAdHubAd;
        }
        if (appLovinAd != null) {
            NullAd ad = appLovinAd;
        }
        if (startAppAd != null) {
            StartAppAd ad = startAppAd;
        }
        if (airpushAd != null) {
            AirpushAd ad = airpushAd;
        }
        if (airpush360Ad != null) {
            Airpush360Ad ad = airpush360Ad;
        }
        if (staticAd != null) {
            StaticAd ad = staticAd;
        }
    }

    /**
     * Like pauseAds, resumeAds and stopAds, this only tests each field for null; no ad is released
     * and no field is cleared, so the instances stay in place for the next pick.
     */
    static void destroyAds() {
        if (adMobAd != null) {
            AdMobAd ad = adMobAd;
        }
        if (millennialMediaAd != null) {
            MillennialMediaAd ad = millennialMediaAd;
        }
        if (mobPartnerAd != null) {
            MobPartnerAd ad = mobPartnerAd;
        }
        if (adZerkAd != null) {
            AdZerkAd ad = adZerkAd;
        }
        if (media152Ad != null) {
            Media152Ad ad = media152Ad;
        }
        if (leadBoltAd != null) {
            LeadBoltAd ad = leadBoltAd;
        }
        if (adIQuityAd != null) {
            AdIQuityAd ad = adIQuityAd;
        }
        if (amazonAd != null) {
            AmazonAd ad = amazonAd;
        }
        if (samsungAdHubAd != null) {
            SamsungAdHubAd ad = samsungAdHubAd;
        }
        if (appLovinAd != null) {
            NullAd ad = appLovinAd;
        }
        if (startAppAd != null) {
            StartAppAd ad = startAppAd;
        }
        if (airpushAd != null) {
            AirpushAd ad = airpushAd;
        }
        if (airpush360Ad != null) {
            Airpush360Ad ad = airpush360Ad;
        }
        if (staticAd != null) {
            StaticAd ad = staticAd;
        }
    }

    static void reset() {}

    /**
     * Each ad that has been created gets the new activity. Ads still null are skipped, so calling
     * this before the first pickAd does nothing.
     */
    static void notifyActivity(Activity mActivity) {
        if (adMobAd != null) {
            adMobAd.updateActivity(mActivity);
        }
        if (millennialMediaAd != null) {
            millennialMediaAd.updateActivity(mActivity);
        }
        if (mobPartnerAd != null) {
            mobPartnerAd.updateActivity(mActivity);
        }
        if (adZerkAd != null) {
            adZerkAd.updateActivity(mActivity);
        }
        if (media152Ad != null) {
            media152Ad.updateActivity(mActivity);
        }
        if (leadBoltAd != null) {
            leadBoltAd.updateActivity(mActivity);
        }
        if (adIQuityAd != null) {
            adIQuityAd.updateActivity(mActivity);
        }
        if (amazonAd != null) {
            amazonAd.updateActivity(mActivity);
        }
        if (samsungAdHubAd != null) {
            samsungAdHubAd.updateActivity(mActivity);
        }
        if (appLovinAd != null) {
            appLovinAd.updateActivity(mActivity);
        }
        if (startAppAd != null) {
            startAppAd.updateActivity(mActivity);
        }
        if (airpushAd != null) {
            airpushAd.updateActivity(mActivity);
        }
        if (airpush360Ad != null) {
            airpush360Ad.updateActivity(mActivity);
        }
        if (staticAd != null) {
            staticAd.updateActivity(mActivity);
        }
    }

    /**
     * Counts the slots initAdPercentages splits 100 between: one for the static ad, plus one for
     * LeadBolt when DEBUG_ENABLED is true.
     */
    private static int getBaseSlotCount() {
        int count = 0;

        if (DEBUG_ENABLED)
            count++;
        count++;

        return count;
    }

    /**
     * Returns the ad whose cut-off range holds a fresh random draw, or null when ads are off or
     * the draw lies past every cut-off. Cut-offs are recomputed before the comparison, so they are
     * never still -1 here.
     */
    public final AdBase pickAd() {
        AdBase ad = null;
        if (ADS_ENABLED) {
            int max = 100;
            Random rand = new Random();
            // r is uniform over 0 to 99; with staticAdCutOff at 100, every value passes r <
            // staticAdCutOff.
            int r = rand.nextInt(max);

            initAdPercentages();

            // Slots are tested in cut-off order: with cut-offs 50 and 100, a draw of 30 picks
            // LeadBolt and a draw of 70 picks the static ad.
            if (DEBUG_ENABLED && r < leadBoltCutOff) {
                if (leadBoltAd == null) {
                    leadBoltAd = new LeadBoltAd();
                }
                ad = leadBoltAd;
            } else if (r < staticAdCutOff) {
                if (staticAd == null) {
                    // Built once with a fixed link and reused on every later pick.
                    staticAd = new StaticAd("http://www.appbuilder.example/?utm_source=static_banner&utm_medium=app&utm_campaign=builder_app");
                }
                ad = staticAd;
            }

            // The ad is shared, so this assignment sends its events to whichever manager picked it
            // last.
            if (ad != null) {
                ad.listener = this;
                ad.enabled = true;
                adRequestCount = 0;
            }
        }
        return ad;
    }
}
