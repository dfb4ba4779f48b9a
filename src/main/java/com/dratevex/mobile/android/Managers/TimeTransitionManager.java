/*
 * Works out which part of the day it is from an approximate sunrise and sunset at the user's
 * location, compares it with the period stored in preferences, and picks background drawables for
 * each garden space. handleTimeTransition must run first. It reads the stored period, overwrites
 * it with the current one, resets the set of transitioned spaces and sets the shared
 * timeTransition flag. startTransition then fades in a space's background and records the space
 * id, so isTimeTransition reports false for that space afterwards. releaseResources empties the
 * views and drops the set, and all of this state is static.
 */
package com.dratevex.mobile.android.Managers;

import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dratevex.mobile.android.Model.User;
import com.dratevex.mobile.android.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public class TimeTransitionManager {

    /**
     * The int value is what gets stored in preferences, and retrievePreviousDayPeriod turns it
     * back into a constant through values(). Each constant's number must therefore equal its
     * ordinal; reordering or inserting constants would restore the wrong period.
     */
    private enum DayPeriod {
        Unknown(0),
        Dawn(1),
        Morning(2),
        Midday(3),
        Afternoon(4),
        Dusk(5),
        Night(6);

        private int dayPeriod;

        private DayPeriod(int dayPeriod) {
            this.dayPeriod = dayPeriod;
        }
    }


    /**
     * Holds the ids of spaces whose fade has started since the last handleTimeTransition; it is
     * null before the first call and after releaseResources.
     */
    private static Set<Integer> spacesThatTransitioned;
    /**
     * Passed to ViewPropertyAnimator.setDuration, so it is in milliseconds, giving a 10 second
     * fade.
     */
    private static final int CROSS_FADING_TIME = 10000;


    /**
     * True when the period changed between the stored run and this one;
     * definePlantBackgroundBitmaps and isTimeTransition read it.
     */
    private static boolean timeTransition = false;
    /**
     * Returned when the current time sits exactly on a boundary that none of the strict
     * comparisons catch, or when the sun times are NaN.
     */
    private static final DayPeriod DEFAULT_DAY_PERIOD = DayPeriod.Midday;

    /**
     * Coordinates in degrees used when the user has none; calculateSunriseOrSunset also recognises
     * this exact pair and applies a fixed time zone offset for it.
     */
    private static final double DEFAULT_LATITUDE = 47.389939;
    private static final double DEFAULT_LONGITUDE = 8.5151;

    // Zenith angle in degrees used for the sunrise / sunset calculation.
    private static final float ZENITH = 90.833333f;

    /**
     * The drawable ids for each period are indexed by space id 0..2, and
     * retrievePlantBackgroundResource pairs each Top array with the Bottom array of the same
     * period.
     */
    private static final int[] backgroundResourcesDawnTop =
                                  { R.drawable.garden_repository_background_midday_1_top,
                                    R.drawable.garden_repository_background_midday_2_top,
                                    R.drawable.garden_repository_background_midday_3_top };

    private static final int[] backgroundResourcesMorningTop =
                                  { R.drawable.garden_repository_background_midday_1_top,
                                    R.drawable.garden_repository_background_midday_2_top,
                                    R.drawable.garden_repository_background_midday_3_top };

    private static final int[] backgroundResourcesMiddayTop =
                                  { R.drawable.garden_repository_background_midday_1_top,
                                    R.drawable.garden_repository_background_midday_2_top,
                                    R.drawable.garden_repository_background_midday_3_top };

    private static final int[] backgroundResourcesAfternoonTop =
                                  { R.drawable.garden_repository_background_midday_1_top,
                                    R.drawable.garden_repository_background_midday_2_top,
                                    R.drawable.garden_repository_background_midday_3_top };

    private static final int[] backgroundResourcesDuskTop =
                                  { R.drawable.garden_repository_background_midday_1_top,
                                    R.drawable.garden_repository_background_midday_2_top,
                                    R.drawable.garden_repository_background_midday_3_top };

    private static final int[] backgroundResourcesNightTop =
                                  { R.drawable.garden_repository_background_midday_1_top,
                                    R.drawable.garden_repository_background_midday_2_top,
                                    R.drawable.garden_repository_background_midday_3_top };


    /**
     * The Bottom halves match the Top arrays entry for entry; all six periods list the same three
     * drawables.
     */
    private static final int[] backgroundResourcesDawnBottom =
                                  { R.drawable.garden_repository_background_midday_1_bottom,
                                    R.drawable.garden_repository_background_midday_2_bottom,
                                    R.drawable.garden_repository_background_midday_3_bottom };

    private static final int[] backgroundResourcesMorningBottom =
                                  { R.drawable.garden_repository_background_midday_1_bottom,
                                    R.drawable.garden_repository_background_midday_2_bottom,
                                    R.drawable.garden_repository_background_midday_3_bottom };

    private static final int[] backgroundResourcesMiddayBottom =
                                  { R.drawable.garden_repository_background_midday_1_bottom,
                                    R.drawable.garden_repository_background_midday_2_bottom,
                                    R.drawable.garden_repository_background_midday_3_bottom };

    private static final int[] backgroundResourcesAfternoonBottom =
                                  { R.drawable.garden_repository_background_midday_1_bottom,
                                    R.drawable.garden_repository_background_midday_2_bottom,
                                    R.drawable.garden_repository_background_midday_3_bottom };

    private static final int[] backgroundResourcesDuskBottom =
                                  { R.drawable.garden_repository_background_midday_1_bottom,
                                    R.drawable.garden_repository_background_midday_2_bottom,
                                    R.drawable.garden_repository_background_midday_3_bottom };

    private static final int[] backgroundResourcesNightBottom =
                                  { R.drawable.garden_repository_background_midday_1_bottom,
                                    R.drawable.garden_repository_background_midday_2_bottom,
                                    R.drawable.garden_repository_background_midday_3_bottom };


    /**
     * Call this once per garden load, before startTransition or isTimeTransition; numberOfSpaces
     * bounds the space ids that get backgrounds.
     */
    public static void handleTimeTransition(int numberOfSpaces) {
        final DayPeriod currentDayPeriod = calculateCurrentDayPeriod();
        final DayPeriod previousDayPeriod = retrievePreviousDayPeriod();
        // The previous period must be read above before this overwrites it, or the comparison
        // below would always see two equal periods.
        PreferenceManager.editIntPreference(R.string.previous_day_period_file_name,
                R.string.previous_day_period_value_name, currentDayPeriod.dayPeriod);

        // A fresh set makes every space eligible for a fade again.
        spacesThatTransitioned = new HashSet<Integer>();
        // This must be set before definePlantBackgroundBitmaps, which reads the flag to decide
        // whether existing backgrounds are replaced.
        timeTransition = checkTimeTransition(previousDayPeriod, currentDayPeriod);
        definePlantBackgroundBitmaps(numberOfSpaces, currentDayPeriod);
    }


    /**
     * Does nothing unless the time_transition resource flag is on and a known period is stored.
     * After handleTimeTransition, the stored period read here is already the current one.
     */
    public static void startTransition(FrameLayout frameLayout, int spaceId) {
        if (TimeTransitionManager.isTimeTransitionEnabled()) {
            DayPeriod previousDayPeriod = retrievePreviousDayPeriod();

            if (previousDayPeriod != null &&
                    previousDayPeriod.dayPeriod != DayPeriod.Unknown.dayPeriod &&
                    spacesThatTransitioned != null) {
                // Recording the id makes isTimeTransition return false for this space from now on.
                spacesThatTransitioned.add(spaceId);

                ImageView backgroundImageView = (ImageView) frameLayout.findViewById(R.id.my_plant_background);
                backgroundImageView.setAlpha(0.0f);
                // The view starts fully transparent and is animated to opaque, which fades in the
                // new background. The null listener removes any listener left on this view's
                // animator from an earlier animation.
                backgroundImageView.animate().alpha(1.0f).setDuration(CROSS_FADING_TIME).setListener(null);

                ImageView view = (ImageView) frameLayout.findViewById(R.id.my_plant_cross_fade_image);
                DayPeriod precedingDayPeriod = retrievePrecedingDayPeriod();
            }
        }
    }


    /**
     * Empties and hides the background and cross-fade image views of the given space layout, then
     * discards the transitioned set; handleTimeTransition creates a new one.
     */
    public static void releaseResources(FrameLayout frameLayout) {
        ImageView backgroundImageView = (ImageView) frameLayout.findViewById(R.id.my_plant_background);
        ImageView crossFadeView = (ImageView) frameLayout.findViewById(R.id.my_plant_cross_fade_image);

        backgroundImageView.clearAnimation();
        crossFadeView.clearAnimation();

        releaseView(backgroundImageView);
        releaseView(crossFadeView);

        spacesThatTransitioned = null;
    }


    /**
     * Each coordinate falls back on its own, so a user who has a latitude but no longitude is
     * combined with the default longitude.
     */
    private static DayPeriod calculateCurrentDayPeriod() {
        double latitude = DEFAULT_LATITUDE;
        double longitude = DEFAULT_LONGITUDE;
        User currentUser = UserManager.getCurrentUser();

        // Fall back to the default location if the user has no location or a location of 0.0.
        if (currentUser != null && currentUser.getLatitude() != null &&
                currentUser.getLatitude().floatValue() != 0.0f) {
            latitude = currentUser.getLatitude().floatValue();
        }

        if (currentUser != null && currentUser.getLongitude() != null &&
                currentUser.getLongitude().floatValue() != 0.0f) {
            longitude = currentUser.getLongitude().floatValue();
        }

        return calculateCurrentDayPeriod(latitude, longitude);
    }


    /**
     * The daylight span is split into thirds. With sunrise at 6.0 and sunset at 18.0, dawn runs
     * 5.5 to 6.0, morning ends at 10.0, afternoon starts at 14.0 and dusk runs 18.0 to 18.5.
     */
    private static DayPeriod calculateCurrentDayPeriod(double latitude, double longitude) {
        double sunriseTime = calculateSunrise(latitude, longitude);
        double sunsetTime =  calculateSunset(latitude, longitude);

        double dawnStart = sunriseTime - 0.5; // The dawn period is assumed to begin 30 minutes before sunrise.
        double duskEnd = sunsetTime + 0.5;    // The dusk period is assumed to end 30 minutes after sunset.

        double dayTimePeriod = sunsetTime - sunriseTime;
        double morningEnd = sunriseTime + dayTimePeriod / 3.0;
        double afternoonStart = sunsetTime - dayTimePeriod / 3.0;

        // The clock is read in the device's default time zone, which is the zone
        // calculateSunriseOrSunset converts into except at the default coordinates.
        Calendar calendar = Calendar.getInstance();
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);

        // Current time as decimal hours.
        double currentTime = (double)hours + (double)minutes / 60.0 + (double)seconds / 3600.0;

        DayPeriod newDayPeriod;

        // The tests run in the order Night, the daylight thirds, Dawn, then Dusk. With the
        // 6.0/18.0 example, 14:30:36 is 14.51 hours, which is past afternoonStart at 14.0 and so
        // is Afternoon.
        if (currentTime < dawnStart ||
                currentTime > duskEnd) {
            newDayPeriod = DayPeriod.Night;
        } else if (currentTime > sunriseTime &&
                currentTime < sunsetTime) {
            if (currentTime < morningEnd) {
                newDayPeriod = DayPeriod.Morning;
            } else if (currentTime > afternoonStart) {
                newDayPeriod = DayPeriod.Afternoon;
            } else {
                newDayPeriod = DayPeriod.Midday;
            }
        } else if (currentTime > dawnStart &&
                currentTime < sunriseTime) {
            newDayPeriod = DayPeriod.Dawn;
        } else if (currentTime > sunsetTime &&
                currentTime < duskEnd) {
            newDayPeriod = DayPeriod.Dusk;
        } else {
            // A time exactly at sunrise, sunset, dawnStart or duskEnd fails every strict test and
            // lands here. So does a NaN sun time, since every comparison with NaN is false.
            newDayPeriod = DEFAULT_DAY_PERIOD;
        }

        return newDayPeriod;
    }


    private static double calculateSunrise(double latitude, double longitude) {
        return calculateSunriseOrSunset(latitude, longitude, true);
    }


    private static double calculateSunset(double latitude, double longitude) {
        return calculateSunriseOrSunset(latitude, longitude, false);
    }


    // Approximates the local sunrise or sunset time of today in decimal hours.
    private static double calculateSunriseOrSunset(double latitude, double longitude, boolean sunrise) {
        // Only the day of year and the current zone offset come from the clock, so the result is
        // today's event whatever the current hour is.
        Calendar calendar = Calendar.getInstance();

        double dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

        // Longitude converted to an hour value (15 degrees per hour).
        double hoursPerDay = 24.0;
        double degreesPerHour = 360.0 / hoursPerDay;
        // For the default longitude of 8.5151 this gives about 0.568 hours.
        double longitudeHours = longitude / degreesPerHour;

        double approximateSunriseHour = 6.0;
        double approximateSunsetHour = 18.0;

        // The day number is shifted by the rough event hour, 6 for sunrise or 18 for sunset, minus
        // the longitude hours, taken as a fraction of a day. For example, day 172 at longitude 0
        // becomes 172.25 for sunrise.
        double shiftedObservationDay = 0.0;
        if (sunrise) {
            shiftedObservationDay = dayOfYear + (approximateSunriseHour -
                    longitudeHours) / 24.0;
        } else {
            shiftedObservationDay = dayOfYear + (approximateSunsetHour -
                    longitudeHours) / 24.0;
        }

        // Sun's mean anomaly and true longitude.
        double meanAnomaly = 0.9856 * shiftedObservationDay - 3.289;
        double trueLongitude = meanAnomaly + 1.916 * Math.sin(Math.toRadians(meanAnomaly)) + 0.020 * Math.sin(Math.toRadians(2 * meanAnomaly)) + 282.634;

        // trueLongitude stays within roughly 278..642, so one wrap always lands it in 0..360.
        if (trueLongitude > 360.0) {
            trueLongitude -= 360.0;
        } else if (trueLongitude < 0.0){
            trueLongitude += 360.0;
        }

        // Sun's right ascension.
        double rightAscensionRadians = Math.atan(0.91764 * Math.tan(Math.toRadians(trueLongitude)));
        // Math.atan yields -90..90 degrees, so the wrap below only ever adds 360.
        double rightAscension = Math.toDegrees(rightAscensionRadians);

        if (rightAscension > 360.0) {
            rightAscension -= 360.0;
        } else if (rightAscension < 0.0) {
            rightAscension += 360.0;
        }

        // Right ascension has to be in the same quadrant as the true longitude, then converted to hours.
        double longitudeQuadrant = Math.floor(trueLongitude/90) * 90;
        double rightAscensionQuadrant = Math.floor(rightAscension/90) * 90;
        // For example, trueLongitude 100 gives a rightAscension of 280.88 after the wrap.
        // Quadrants 90 and 270 shift it to 100.88, which is 6.725 hours.
        rightAscension = (rightAscension + (longitudeQuadrant - rightAscensionQuadrant))/15;

        // Sun's declination.
        double sinDeclination = 0.39782 * Math.sin(Math.toRadians(trueLongitude));
        // |sinDeclination| never exceeds 0.39782, so asin is always defined here.
        double cosDeclination = Math.cos(Math.asin(sinDeclination));

        // Sun's local hour angle.
        double cosLocalHourAngle =
                (Math.cos(Math.toRadians(ZENITH)) - Math.sin(Math.toRadians(latitude)) * sinDeclination) /
                        (Math.cos(Math.toRadians(latitude)) * cosDeclination);

        // When the sun never reaches the zenith angle that day, cosLocalHourAngle lies outside
        // -1..1. Math.acos then returns NaN, and the NaN carries through to the returned time.
        double timeHourAngle = 0.0;
        if (sunrise) {
            // Sunrise takes 360 minus the angle so that it falls before the sun's meridian
            // passage; sunset takes the angle itself.
            timeHourAngle = 360.0 - Math.toDegrees(Math.acos(cosLocalHourAngle));
        } else {
            timeHourAngle = Math.toDegrees(Math.acos(cosLocalHourAngle));
        }

        double hourAngleHours = timeHourAngle/15;

        // Local mean time of the event, then converted to UTC.
        double localMeanTime = hourAngleHours + rightAscension - 0.06571 * shiftedObservationDay - 6.622;
        double universalTime = localMeanTime - longitudeHours;

        // These wraps bring UTC into 0..24, but values of exactly 0.0 or 24.0 are left as they
        // are.
        if (universalTime > 24.0){
            universalTime -= 24.0;
        } else if (universalTime < 0.0){
            universalTime += 24.0;
        }

        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        // The offset of the device's default zone at this instant includes daylight saving and is
        // converted from milliseconds to hours, so 7200000 becomes 2.0.
        double defaultTimezoneOffset = tz.getOffset(now.getTime()) / 1000.0 / 3600.0;

        if (latitude == DEFAULT_LATITUDE && longitude == DEFAULT_LONGITUDE) {
            // At exactly the default coordinates the device's zone is ignored and a fixed offset
            // of 2 hours is used instead.
            defaultTimezoneOffset = 2;
        }
        double localTime = universalTime + defaultTimezoneOffset;

        // Wrapping keeps the result comparable with the current hour of day; for example, UTC 23.0
        // plus 2 gives 1.0.
        if (localTime > 24.0) {
            localTime -= 24.0;
        } else if (localTime < 0.0) {
            localTime += 24.0;
        }

        return localTime;
    }


    /**
     * When nothing has been stored yet, the default Unknown value is returned. The stored int is
     * used directly as the index into values().
     */
    private static DayPeriod retrievePreviousDayPeriod() {
        int dayPeriod = PreferenceManager.getIntPreference(R.string.previous_day_period_file_name,
                R.string.previous_day_period_value_name, DayPeriod.Unknown.dayPeriod);
        return DayPeriod.values()[dayPeriod];
    }


    /**
     * Returns the period before the stored one, with Dawn wrapping to Night, the last constant;
     * for example, a stored Midday (3) gives Morning (2).
     */
    private static DayPeriod retrievePrecedingDayPeriod() {
        DayPeriod currentDayPeriod = retrievePreviousDayPeriod();
        int currentPeriod = currentDayPeriod.dayPeriod;
        int numberOfPeriods = DayPeriod.values().length;

        return (currentPeriod == DayPeriod.Dawn.dayPeriod) ? DayPeriod.values()[numberOfPeriods - 1] :
                DayPeriod.values()[currentPeriod - 1];
    }


    /**
     * A transition counts only when both periods are known and they differ, so the first run, with
     * Unknown stored, never counts.
     */
    private static boolean checkTimeTransition(DayPeriod previousDayPeriod, DayPeriod currentDayPeriod)
    {
        int previousPeriod = previousDayPeriod.dayPeriod;
        int currentPeriod = currentDayPeriod.dayPeriod;

        return previousPeriod != DayPeriod.Unknown.dayPeriod &&
                currentPeriod != DayPeriod.Unknown.dayPeriod &&
                currentPeriod != previousPeriod;
    }


    /**
     * Only spaces 0, 1 and 2 have background slots, and higher ids are skipped. When the period
     * has not changed, a slot that already holds a background keeps it, so drawables are looked up
     * only for empty slots or after a change. Nothing happens while no activity is available.
     */
    private static void definePlantBackgroundBitmaps(int numberOfSpaces, DayPeriod currentDayPeriod) {
        FragmentActivity activity = ContextManager.getFragmentActivity();

        if (activity != null) {
            for (int spaceId = 0; spaceId < numberOfSpaces; ++spaceId) {
                switch (spaceId) {
                    case 0: {
                        if (!timeTransition && UserInterfaceManager.getPlantBackgroundOne() != null) {
                            break;
                        }

                        Pair<Integer, Integer> backgroundResource =
                                retrievePlantBackgroundResource(spaceId, currentDayPeriod);
                        UserInterfaceManager.setPlantBackgroundOne(backgroundResource);

                        break;
                    }

                    case 1: {
                        if (!timeTransition && UserInterfaceManager.getPlantBackgroundTwo() != null) {
                            break;
                        }

                        Pair<Integer, Integer> backgroundResource =
                                retrievePlantBackgroundResource(spaceId, currentDayPeriod);
                        UserInterfaceManager.setPlantBackgroundTwo(backgroundResource);

                        break;
                    }

                    case 2: {
                        if (!timeTransition && UserInterfaceManager.getPlantBackgroundThree() != null) {
                            break;
                        }

                        Pair<Integer, Integer> backgroundResource =
                                retrievePlantBackgroundResource(spaceId, currentDayPeriod);
                        UserInterfaceManager.setPlantBackgroundThree(backgroundResource);

                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        }
    }


    /**
     * Builds the top/bottom drawable pair for one space; spaceId must be 0..2 to stay inside the
     * three-entry arrays. The default branch gives Unknown the Midday drawables.
     */
    private static Pair<Integer, Integer> retrievePlantBackgroundResource(int spaceId,
                                                                          DayPeriod currentDayPeriod) {
        int resourceIdTop;
        int resourceIdBottom;

        switch (currentDayPeriod) {
            case Afternoon: {
                resourceIdTop = backgroundResourcesAfternoonTop[spaceId];
                resourceIdBottom = backgroundResourcesAfternoonBottom[spaceId];

                break;
            }

            case Dawn: {
                resourceIdTop = backgroundResourcesDawnTop[spaceId];
                resourceIdBottom = backgroundResourcesDawnBottom[spaceId];

                break;
            }

            case Dusk: {
                resourceIdTop = backgroundResourcesDuskTop[spaceId];
                resourceIdBottom = backgroundResourcesDuskBottom[spaceId];

                break;
            }

            case Midday: {
                resourceIdTop = backgroundResourcesMiddayTop[spaceId];
                resourceIdBottom = backgroundResourcesMiddayBottom[spaceId];

                break;
            }

            case Morning: {
                resourceIdTop = backgroundResourcesMorningTop[spaceId];
                resourceIdBottom = backgroundResourcesMorningBottom[spaceId];

                break;
            }

            case Night: {
                resourceIdTop = backgroundResourcesNightTop[spaceId];
                resourceIdBottom = backgroundResourcesNightBottom[spaceId];

                break;
            }

            default: {
                resourceIdTop = backgroundResourcesMiddayTop[spaceId];
                resourceIdBottom = backgroundResourcesMiddayBottom[spaceId];

                break;
            }
        }

        return new Pair<Integer, Integer>(resourceIdTop, resourceIdBottom);
    }


    /**
     * Drops both the background and the image drawable, and uses GONE so the view also takes no
     * layout space.
     */
    private static void releaseView(ImageView view) {
        if (view == null) {
            return;
        }

        DeprecationManager.setViewBackground(view, null);
        view.setImageDrawable(null);
        view.setVisibility(View.GONE);
    }


    /**
     * Reads a boolean resource flag; when no activity is available the feature counts as off.
     */
    private static boolean isTimeTransitionEnabled() {
        boolean timeTransitionEnabled = false;
        FragmentActivity activity = ContextManager.getFragmentActivity();

        if (activity != null) {
            timeTransitionEnabled = activity.getResources().getBoolean(R.bool.time_transition);
        }

        return timeTransitionEnabled;
    }


    /**
     * True while the flag is on, the last handleTimeTransition saw a change of period, and this
     * space has not started its fade yet.
     */
    public static boolean isTimeTransition(int spaceId) {
        return isTimeTransitionEnabled() && timeTransition && !spacesThatTransitioned.contains(spaceId);
    }
}
