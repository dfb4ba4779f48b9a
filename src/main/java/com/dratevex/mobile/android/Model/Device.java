/*
 * Device is a sensor device stored by ORMLite in the "devices" table, keyed by MAC address, and
 * read from JSON by Jackson. setLatestReadings keeps the given Reading array in memory. It also
 * copies each recognised reading into a pair of flat fields, a display value and a read time,
 * which are persisted and read back through plain getters. The linked plants load lazily from the
 * database and are left out of JSON. Two helpers derive values from stored fields: a numeric
 * hardware generation and whether the last transmission is more than 15 minutes old.
 */
package com.dratevex.mobile.android.Model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonRootName;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, and the JSON object is
 * expected under the root name "device".
 */
@DatabaseTable(tableName = "devices")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("device")
public class Device {
    // valid physical quantities
    private static final String SOIL_MOISTURE = "soil_moisture";
    private static final String TEMPERATURE = "temperature";
    private static final String INFRARED_RATIO = "infrared_ratio";
    private static final String ILLUMINANCE = "illuminance";
    private static final String RELATIVE_HUMIDITY = "relative_humidity";
    // valid mediums
    private static final String MEDIUM_SOIL = "soil";
    private static final String MEDIUM_AIR = "air";
    /**
     * Compared with hardwareProductGeneration in getHardwareGenerationVersionNumber to map the
     * generation string to a number.
     */
    private static final String SENSOR_VERSION_1 = "plant_sensor_1";
    private static final String SENSOR_VERSION_2 = "plant_sensor_2";
    /**
     * The MAC address is the row's primary key; ORMLite does not generate it, so it must be set
     * before the device is saved.
     */
    @DatabaseField(id = true)
    protected String macAddress;

    @DatabaseField
    protected String hardwareProductName;

    @DatabaseField
    protected String hardwareProductType;

    @DatabaseField
    protected String hardwareProductGeneration;

    @DatabaseField
    protected Date associatedSince;

    /**
     * Starts at -1 rather than 0, so a device whose count was never assigned can be told apart
     * from one with zero readings.
     */
    @DatabaseField
    protected int numberOfReadings = -1;

    @DatabaseField
    protected int numberOfRecentReadings = -1;

    /**
     * Also starts at -1 until a battery level is assigned.
     */
    @DatabaseField
    protected float virtualBatteryLevel = -1;

    /**
     * Each time is paired with the value field of the same sensor below, and setLatestReadings
     * assigns both members of a pair together.
     */
    @DatabaseField
    protected Date recentLightReadingTime, recentSoilmoistureReadingTime, recentTemperatureReadingTime, recentIrlightReadingTime, recentSoiltemperatureReadingTime;

    /**
     * Held as strings because they come from a reading's display value, or from its SI value when
     * no display value is present.
     */
    @DatabaseField
    protected String recentLightReadingValue, recentSoilmoistureReadingValue, recentTemperatureReadingValue, recentIrlightReadingValue, recentSoiltemperatureReadingValue;

    @DatabaseField
    protected Date lastTransmission;
    @DatabaseField
    protected Date nextTransmission;

    @DatabaseField
    protected String ssid;

    /**
     * Lazy: the plant rows are fetched from the database only when the collection is iterated, and
     * Jackson neither reads nor writes this field.
     */
    @ForeignCollectionField(eager = false)
	@JsonIgnore
    public ForeignCollection<Plant> plants;

    /**
     * Has no DatabaseField, so it is not persisted; on a device loaded from the database it stays
     * null while the recent* fields keep their stored values.
     */
    protected Reading[] latestReadings = null;


    Device() {
        // all persisted classes must define a no-arg constructor with at least package visibility
    }

	/**
	 * Replaces the stored array and then updates only the recent* pairs whose sensor class
	 * matches; other pairs keep their earlier values. Readings are processed in array order, so
	 * when two readings share a sensor class the later one wins. A null array throws
	 * NullPointerException at the loop.
	 */
	public void setLatestReadings(Reading[] latestReadings) {
		this.latestReadings = latestReadings;

        for (Reading reading : latestReadings) {
            String sensorClass = reading.getSensorClass();
            // Classes that are null or shorter than 3 characters are skipped; the shortest
            // accepted form is one character on each side of the dash, as in "a-b".
            if (sensorClass == null || sensorClass.length() < 3)
                continue;

            // sensor class has the form "<physical quantity>-<medium>"
            String subGroups[] = sensorClass.split("-");
            // A class without a dash, such as "temperature", splits into one part and is skipped.
            // Parts after the second are ignored, so "temperature-air-x" is treated as temperature
            // in air.
            if (subGroups.length < 2)
                continue;
            String physicalQuantity = subGroups[0];
            String medium = subGroups[1];

            // Both the quantity and the medium must match: temperature-air and temperature-soil
            // fill different pairs, and any combination not listed in these branches changes
            // nothing.
            if (physicalQuantity.equals(SOIL_MOISTURE) && medium.equals(MEDIUM_SOIL)) {
                // The display value is preferred; for example, a reading with display value null
                // and SI value "0.42" stores "0.42". Every branch below follows the same rule.
                recentSoilmoistureReadingValue = (reading.getDisplayValue() != null) ? reading.getDisplayValue() : reading.getSiValue();
                recentSoilmoistureReadingTime = reading.getReadAt();
            }
            else if(physicalQuantity.equals(TEMPERATURE) && medium.equals(MEDIUM_AIR)) {
                recentTemperatureReadingValue = (reading.getDisplayValue() != null) ? reading.getDisplayValue() : reading.getSiValue();
                recentTemperatureReadingTime = reading.getReadAt();
            }
            else if(physicalQuantity.equals(ILLUMINANCE) && medium.equals(MEDIUM_AIR)) {
                recentLightReadingValue = (reading.getDisplayValue() != null) ? reading.getDisplayValue() : reading.getSiValue();
                recentLightReadingTime = reading.getReadAt();
            }
            else if(physicalQuantity.equals(TEMPERATURE) && medium.equals(MEDIUM_SOIL)) {
                recentSoiltemperatureReadingValue = (reading.getDisplayValue() != null) ? reading.getDisplayValue() : reading.getSiValue();
                recentSoiltemperatureReadingTime = reading.getReadAt();
            }
            else if(physicalQuantity.equals(INFRARED_RATIO) && medium.equals(MEDIUM_AIR)) {
                recentIrlightReadingValue = (reading.getDisplayValue() != null) ? reading.getDisplayValue() : reading.getSiValue();
                recentIrlightReadingTime = reading.getReadAt();
            }
		}
	}

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public Date getAssociatedSince() {
        return associatedSince;
    }

    public void setAssociatedSince(Date associatedSince) {
        this.associatedSince = associatedSince;
    }

    public int getNumberOfReadings() {
        return numberOfReadings;
    }

    public void setNumberOfReadings(int numberOfReadings) {
        this.numberOfReadings = numberOfReadings;
    }

    public int getNumberOfRecentReadings() {
        return numberOfRecentReadings;
    }

    public void setNumberOfRecentReadings(int numberOfRecentReadings) {
        this.numberOfRecentReadings = numberOfRecentReadings;
    }

    public float getVirtualBatteryLevel() {
        return virtualBatteryLevel;
    }

    public void setVirtualBatteryLevel(float virtualBatteryLevel) {
        this.virtualBatteryLevel = virtualBatteryLevel;
    }

    public Date getRecentLightReadingTime() {
        return recentLightReadingTime;
    }

    public void setRecentLightReadingTime(Date recentLightReadingTime) {
        this.recentLightReadingTime = recentLightReadingTime;
    }

    public String getRecentLightReadingValue() {
        return recentLightReadingValue;
    }

    public void setRecentLightReadingValue(String recentLightReadingValue) {
        this.recentLightReadingValue = recentLightReadingValue;
    }

    public Date getRecentSoilmoistureReadingTime() {
        return recentSoilmoistureReadingTime;
    }

    public void setRecentSoilmoistureReadingTime(Date recentSoilmoistureReadingTime) {
        this.recentSoilmoistureReadingTime = recentSoilmoistureReadingTime;
    }

    public String getRecentSoilmoistureReadingValue() {
        return recentSoilmoistureReadingValue;
    }

    public void setRecentSoilmoistureReadingValue(String recentSoilmoistureReadingValue) {
        this.recentSoilmoistureReadingValue = recentSoilmoistureReadingValue;
    }

    public Date getRecentTemperatureReadingTime() {
        return recentTemperatureReadingTime;
    }

    public void setRecentTemperatureReadingTime(Date recentTemperatureReadingTime) {
        this.recentTemperatureReadingTime = recentTemperatureReadingTime;
    }

    public String getRecentTemperatureReadingValue() {
        return recentTemperatureReadingValue;
    }

    public void setRecentTemperatureReadingValue(String recentTemperatureReadingValue) {
        this.recentTemperatureReadingValue = recentTemperatureReadingValue;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public Date getLastTransmission() {
        return lastTransmission;
    }

    public void setLastTransmission(Date lastTransmission) {
        this.lastTransmission = lastTransmission;
    }

    public Date getNextTransmission() {
        return nextTransmission;
    }

    public void setNextTransmission(Date nextTransmission) {
        this.nextTransmission = nextTransmission;
    }

    public String getHardwareProductType() {
        return hardwareProductType;
    }

    public void setHardwareProductType(String hardwareProductType) {
        this.hardwareProductType = hardwareProductType;
    }

    public Reading[] getLatestReadings() {
        return latestReadings;
    }

    public String getHardwareProductGeneration() {
        return hardwareProductGeneration;
    }

    public void setHardwareProductGeneration(String hardwareProductGeneration) {
        this.hardwareProductGeneration = hardwareProductGeneration;
    }

    public String getHardwareProductName() {
        return hardwareProductName;
    }

    public void setHardwareProductName(String hardwareProductName) {
        this.hardwareProductName = hardwareProductName;
    }

    public Date getRecentIrlightReadingTime() {
        return recentIrlightReadingTime;
    }

    public void setRecentIrlightReadingTime(Date recentIrlightReadingTime) {
        this.recentIrlightReadingTime = recentIrlightReadingTime;
    }

    public String getRecentIrlightReadingValue() {
        return recentIrlightReadingValue;
    }

    public void setRecentIrlightReadingValue(String recentIrlightReadingValue) {
        this.recentIrlightReadingValue = recentIrlightReadingValue;
    }

    public Date getRecentSoiltemperatureReadingTime() {
        return recentSoiltemperatureReadingTime;
    }

    public void setRecentSoiltemperatureReadingTime(Date recentSoiltemperatureReadingTime) {
        this.recentSoiltemperatureReadingTime = recentSoiltemperatureReadingTime;
    }

    public String getRecentSoiltemperatureReadingValue() {
        return recentSoiltemperatureReadingValue;
    }

    public void setRecentSoiltemperatureReadingValue(String recentSoiltemperatureReadingValue) {
        this.recentSoiltemperatureReadingValue = recentSoiltemperatureReadingValue;
    }

    /**
     * Defaults to 2, so a null or unrecognised generation reports 2; only "plant_sensor_1" gives
     * 1.
     */
    public int getHardwareGenerationVersionNumber() {
        int hardwareGenVersion = 2;
        if (hardwareProductGeneration != null && hardwareProductGeneration.equals(SENSOR_VERSION_1)) {
            hardwareGenVersion = 1;
        }
        if (hardwareProductGeneration != null && hardwareProductGeneration.equals(SENSOR_VERSION_2)) {
            hardwareGenVersion = 2;
        }
        return hardwareGenVersion;
    }

    /**
     * Requires lastTransmission to be set; if it is null, calling getTime throws
     * NullPointerException.
     */
    public boolean areReadingsOutdated() {
        long age = System.currentTimeMillis() - getLastTransmission().getTime();
        // 15 * 60 * 1000 = 900000 ms, which is 15 minutes. For example, a last transmission 16
        // minutes ago gives an age of 960000 ms and returns true. A time in the future gives a
        // negative age and returns false.
        return age > 15 * 60 * 1000;
    }

}
