/*
 * Represents one plant as an ORMLite row in the plants table and as Jackson JSON under the root
 * name plant, with unknown JSON properties ignored. Most members are plain accessors. The logic
 * lies in the needs* methods, which combine the current user's notification settings from
 * UserManager, due dates compared against the device clock by isPast, and nullable pending flags.
 * Those flags are read through the *Check wrappers, which turn null into false, and
 * pendingTaskCount adds the results up. Pot color and shape also have Sos accessors that convert
 * to and from the stored encoding. Location type keys are translated through string resources
 * fetched from ContextManager's application context.
 */
package com.dratevex.mobile.android.Model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dratevex.mobile.android.Managers.ContextManager;
import com.dratevex.mobile.android.Managers.UserManager;
import com.dratevex.mobile.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonRootName;

/**
 * A plant as stored in the local database and exchanged as JSON.
 */
@DatabaseTable(tableName = "plants")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("plant")
public class Plant {

    public static final String WATER_SOURCE_RAIN = "rain";
    public static final String WATER_SOURCE_USER = "user";
    /**
     * Primary key set by the application rather than generated by the database (id = true, not
     * generatedId); it holds DEFAULT_ID, -1, until setId assigns a real value.
     */
    @DatabaseField(id = true)
    protected int            id               = Plant.DEFAULT_ID;
    @DatabaseField
    protected Date        createdAt;
    @DatabaseField
    protected Date        updatedAt;
    /**
     * Stays -1 until assigned; the two-argument constructor sets it from famID, while the
     * no-argument one leaves it at -1.
     */
    @DatabaseField
    protected int            plantTypeFamilyId = -1;
    @DatabaseField
    protected int            userId           = -1;
    @DatabaseField
    protected String           name;
    @DatabaseField
    protected String              locationName;
    @DatabaseField
    protected String              locationType;
    @DatabaseField
    protected String              note;
    @DatabaseField @Deprecated
    protected int           size;
    /**
     * Stored in the layout written by setPotColorSos: the Sos value shifted left 8 bits with 0xFF
     * in the low byte. The default 0 reads back through getPotColorSos as 0xFF000000.
     */
    @DatabaseField
    protected int            potColor = 0;
    /**
     * Stored one above the Sos shape value (see setPotShapeSos), so the default -1 reads back from
     * getPotShapeSos as -2.
     */
    @DatabaseField
    protected int            potShape = -1;
    @DatabaseField
    protected int            displayPosition  = -1;
    @DatabaseField
    protected int            space            = -1;
    /**
     * Kept as a single blob column through DataType.SERIALIZABLE, which relies on Java
     * serialization of the array, so each PlantPhoto and everything it references must be
     * serializable; the photos are not read from the plant_photos table here.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    protected PlantPhoto[] plantPhotos;
    /**
     * Deprecated, yet needsCalibrationStart still treats a null value here as calibration never
     * started.
     */
    @DatabaseField @Deprecated
    protected Date        wcdCalibrationStartedAt;

    @DatabaseField @Deprecated
    protected Date        wcdCalibrationCheckedAt;

    @DatabaseField @Deprecated
    protected Date        wcdCalibrationEndedAt;

    @DatabaseField
    protected Date        lastWaterAt;
    @DatabaseField
    protected Date        lastMistAt;
    @DatabaseField
    protected Date        lastFertilizerAt;

    /**
     * Due dates: once one lies before the current time, the matching needsWater, needsMist or
     * needsFertilizer returns true, provided the user's notification for that task is on. A null
     * date means no due date and leaves the decision to the pending flag.
     */
    @DatabaseField
    protected Date         nextWaterAt;
    @DatabaseField
    protected Date         nextMistAt;
    @DatabaseField
    protected Date         nextFertilizerAt;

    /**
     * These levels start at -1 and keep that value until a setter or loaded data replaces it.
     */
    @DatabaseField
    protected float            vdmWaterLevel            = -1;
    @DatabaseField
    protected float            vdmMistLevel            = -1;
    @DatabaseField
    protected float            vdmFertilizerLevel            = -1;
    @DatabaseField
    protected float            vdmTemperatureLevel            = -1;
    @DatabaseField
    protected float            vdmLightLevel            = -1;
    @DatabaseField
    protected String              vdmLastWaterSource;

    /**
     * Sentinel id for a plant that has not been given a real id yet; also returned by
     * getDefaultId.
     */
    protected static final int DEFAULT_ID               = -1;

    /**
     * Nullable, so a missing column or JSON property stays null rather than false; logic reads it
     * through isHasSmartDeviceAssociatedCheck. It splits the tasks: calibration tasks apply only
     * without a device, and light and temperature tasks only with one.
     */
    @DatabaseField
    protected Boolean          hasSmartDeviceAssociated;
    @JsonIgnore
    @DatabaseField(foreign = true)
    protected Device           device;

    /**
     * This and the following Boolean flags share one pattern: null until set, and read as false by
     * the matching *Check method. Their setters take a primitive boolean, so a setter never puts
     * null back.
     */
    @DatabaseField
    protected Boolean vdmPrecalibrated;

    @DatabaseField
    protected Date vdmLastCalibrationCheckAt;

    @DatabaseField
    protected Date vdmNextCalibrationCheckAt;

    @DatabaseField
    protected Boolean vdmCalibrationInProgress;

    @DatabaseField
    protected Boolean vdmCalibrationStartPending;

    @DatabaseField
    protected Boolean vdmCalibrationCheckPending;

    @DatabaseField
    protected Boolean vdmWaterPending;

    @DatabaseField
    protected Boolean vdmMistPending;

    @DatabaseField
    protected Boolean vdmFertilizerPending;

    @DatabaseField
    protected Boolean vdmTemperaturePending;

    @DatabaseField
    protected Boolean vdmLightPending;

    @DatabaseField
    protected String vdmTemperatureAdvice;

    @DatabaseField
    protected String vdmLightAdvice;

    @DatabaseField
    protected String vdmWaterInstruction;

    @DatabaseField
    protected String vdmMistInstruction;

    @DatabaseField
    protected String vdmFertilizerInstruction;

    @DatabaseField
    protected String vdmTemperatureInstruction;

    @DatabaseField
    protected String vdmLightInstruction;

    @DatabaseField
    protected String vdmTemperatureHint;

    @DatabaseField
    protected String vdmLightHint;

    /**
     * A future value means analysis is still running, as tested by isAnalyzingWater and its
     * siblings; null or a past value means it is not.
     */
    @DatabaseField
    protected Date vdmWaterAnalyzingUntil;

    @DatabaseField
    protected Date vdmTemperatureAnalyzingUntil;

    @DatabaseField
    protected Date vdmLightAnalyzingUntil;


    /**
     * No-argument constructor for deserialization.
     */
    Plant() {
        super();
    }

    /**
     * @param plantName
     *            Name of the plant to be created.
     * @param famID
     *            Id of the plant type family.
     */
    public Plant(String plantName, int famID) {
        // Only name and family are set here; id stays at DEFAULT_ID and userId at -1.
        name = plantName;
        plantTypeFamilyId = famID;
    }

    /**
     * Exposes the -1 sentinel on an instance so callers can compare getId() against it to tell
     * whether the plant has an id yet.
     */
    public int getDefaultId() {
        return DEFAULT_ID;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getPlantTypeFamilyId() {
        return plantTypeFamilyId;
    }

    public void setPlantTypeFamilyId(int plantTypeFamilyId) {
        this.plantTypeFamilyId = plantTypeFamilyId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getPotColor() {
        return potColor;
    }

    public void setPotColor(int potColor) {
        this.potColor = potColor;
    }

    public int getPotShape() {
        return potShape;
    }

    public void setPotShape(int potShape) {
        this.potShape = potShape;
    }

    public int getDisplayPosition() {
        return displayPosition;
    }

    public void setDisplayPosition(int displayPosition) {
        this.displayPosition = displayPosition;
    }

    public int getSpace() {
        return space;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    public PlantPhoto[] getPlantPhotos() {
        return plantPhotos;
    }

    public void setPlantPhotos(PlantPhoto[] plantPhotos) {
        this.plantPhotos = plantPhotos;
    }

    public Boolean isHasSmartDeviceAssociated() {
        return hasSmartDeviceAssociated;
    }

    /**
     * Returns false instead of null when the flag was never set, so callers can unbox the result
     * directly; every other *Check method follows the same rule.
     */
    public Boolean isHasSmartDeviceAssociatedCheck() {
        return hasSmartDeviceAssociated == null ? false : hasSmartDeviceAssociated;
    }

    /**
     * Takes a primitive, so the field can be set to true or false but never back to null through
     * this method.
     */
    public void setHasSmartDeviceAssociated(boolean hasSmartDeviceAssociated) {
        this.hasSmartDeviceAssociated = hasSmartDeviceAssociated;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public Date getWcdCalibrationStartedAt() {
        return wcdCalibrationStartedAt;
    }

    public void setWcdCalibrationStartedAt(Date wcdCalibrationStartedAt) {
        this.wcdCalibrationStartedAt = wcdCalibrationStartedAt;
    }

    public Date getWcdCalibrationCheckedAt() {
        return wcdCalibrationCheckedAt;
    }

    public void setWcdCalibrationCheckedAt(Date wcdCalibrationCheckedAt) {
        this.wcdCalibrationCheckedAt = wcdCalibrationCheckedAt;
    }

    public Date getWcdCalibrationEndedAt() {
        return wcdCalibrationEndedAt;
    }

    public void setWcdCalibrationEndedAt(Date wcdCalibrationEndedAt) {
        this.wcdCalibrationEndedAt = wcdCalibrationEndedAt;
    }

    public Date getLastWaterAt() {
        return lastWaterAt;
    }

    public void setLastWaterAt(Date lastWaterAt) {
        this.lastWaterAt = lastWaterAt;
    }

    public Date getLastMistAt() {
        return lastMistAt;
    }

    public void setLastMistAt(Date lastMistAt) {
        this.lastMistAt = lastMistAt;
    }

    public Date getLastFertilizerAt() {
        return lastFertilizerAt;
    }

    public void setLastFertilizerAt(Date lastFertilizerAt) {
        this.lastFertilizerAt = lastFertilizerAt;
    }

    public Date getNextWaterAt() {
        return nextWaterAt;
    }

    public void setNextWaterAt(Date nextWaterAt) {
        this.nextWaterAt = nextWaterAt;
    }

    public Date getNextMistAt() {
        return nextMistAt;
    }

    public void setNextMistAt(Date nextMistAt) {
        this.nextMistAt = nextMistAt;
    }

    public Date getNextFertilizerAt() {
        return nextFertilizerAt;
    }

    public void setNextFertilizerAt(Date nextFertilizerAt) {
        this.nextFertilizerAt = nextFertilizerAt;
    }

    public float getVdmWaterLevel() {
        return vdmWaterLevel;
    }

    public void setVdmWaterLevel(float vdmWaterLevel) {
        this.vdmWaterLevel = vdmWaterLevel;
    }

    public float getVdmMistLevel() {
        return vdmMistLevel;
    }

    public void setVdmMistLevel(float vdmMistLevel) {
        this.vdmMistLevel = vdmMistLevel;
    }

    public float getVdmFertilizerLevel() {
        return vdmFertilizerLevel;
    }

    public void setVdmFertilizerLevel(float vdmFertilizerLevel) {
        this.vdmFertilizerLevel = vdmFertilizerLevel;
    }

    public float getVdmTemperatureLevel() {
        return vdmTemperatureLevel;
    }

    public void setVdmTemperatureLevel(float vdmTemperatureLevel) {
        this.vdmTemperatureLevel = vdmTemperatureLevel;
    }

    public float getVdmLightLevel() {
        return vdmLightLevel;
    }

    public void setVdmLightLevel(float vdmLightLevel) {
        this.vdmLightLevel = vdmLightLevel;
    }

    public String getVdmLastWaterSource() {
        return vdmLastWaterSource;
    }

    public void setVdmLastWaterSource(String vdmLastWaterSource) {
        this.vdmLastWaterSource = vdmLastWaterSource;
    }

    public Boolean isVdmPrecalibrated() {
        return vdmPrecalibrated;
    }

    public Boolean isVdmPrecalibratedCheck() {
        return vdmPrecalibrated == null ? false : vdmPrecalibrated;
    }

    public void setVdmPrecalibrated(boolean vdmPrecalibrated) {
        this.vdmPrecalibrated = vdmPrecalibrated;
    }

    public Date getVdmLastCalibrationCheckAt() {
        return vdmLastCalibrationCheckAt;
    }

    public void setVdmLastCalibrationCheckAt(Date vdmLastCalibrationCheckAt) {
        this.vdmLastCalibrationCheckAt = vdmLastCalibrationCheckAt;
    }

    public Date getVdmNextCalibrationCheckAt() {
        return vdmNextCalibrationCheckAt;
    }

    public void setVdmNextCalibrationCheckAt(Date vdmNextCalibrationCheckAt) {
        this.vdmNextCalibrationCheckAt = vdmNextCalibrationCheckAt;
    }

    public Boolean isVdmCalibrationInProgress() {
        return vdmCalibrationInProgress;
    }

    public Boolean isVdmCalibrationInProgressCheck() {
        return vdmCalibrationInProgress == null ? false : vdmCalibrationInProgress;
    }

    public void setVdmCalibrationInProgress(boolean vdmCalibrationInProgress) {
        this.vdmCalibrationInProgress = vdmCalibrationInProgress;
    }

    public Boolean isVdmCalibrationStartPending() {
        return vdmCalibrationStartPending;
    }

    public Boolean isVdmCalibrationStartPendingCheck() {
        return vdmCalibrationStartPending == null ? false : vdmCalibrationStartPending;
    }

    public void setVdmCalibrationStartPending(boolean vdmCalibrationStartPending) {
        this.vdmCalibrationStartPending = vdmCalibrationStartPending;
    }

    public Boolean isVdmCalibrationCheckPending() {
        return vdmCalibrationCheckPending;
    }

    public Boolean isVdmCalibrationCheckPendingCheck() {
        return vdmCalibrationCheckPending == null ? false : vdmCalibrationCheckPending;
    }
    public void setVdmCalibrationCheckPending(boolean vdmCalibrationCheckPending) {
        this.vdmCalibrationCheckPending = vdmCalibrationCheckPending;
    }

    public Boolean isVdmWaterPending() {
        return vdmWaterPending;
    }

    public Boolean isVdmWaterPendingCheck() {
        return vdmWaterPending == null ? false : vdmWaterPending;
    }

    public void setVdmWaterPending(boolean vdmWaterPending) {
        this.vdmWaterPending = vdmWaterPending;
    }

    public Boolean isVdmMistPending() {
        return vdmMistPending;
    }

    public Boolean isVdmMistPendingCheck() {
        return vdmMistPending == null ? false : vdmMistPending;
    }

    public void setVdmMistPending(boolean vdmMistPending) {
        this.vdmMistPending = vdmMistPending;
    }

    public Boolean isVdmFertilizerPending() {
        return vdmFertilizerPending;
    }

    public Boolean isVdmFertilizerPendingCheck() {
        return vdmFertilizerPending== null ? false : vdmFertilizerPending;
    }

    public void setVdmFertilizerPending(boolean vdmFertilizerPending) {
        this.vdmFertilizerPending = vdmFertilizerPending;
    }

    public Boolean isVdmTemperaturePending() {
        return vdmTemperaturePending;
    }

    public Boolean isVdmTemperaturePendingCheck() {
        return vdmTemperaturePending == null ? false : vdmTemperaturePending;
    }

    public void setVdmTemperaturePending(boolean vdmTemperaturePending) {
        this.vdmTemperaturePending = vdmTemperaturePending;
    }

    public Boolean isVdmLightPending() {
        return vdmLightPending;
    }

    public Boolean isVdmLightPendingCheck() {
        return vdmLightPending == null ? false : vdmLightPending;
    }

    public void setVdmLightPending(boolean vdmLightPending) {
        this.vdmLightPending = vdmLightPending;
    }

    public String getVdmTemperatureAdvice() {
        return vdmTemperatureAdvice;
    }

    public void setVdmTemperatureAdvice(String vdmTemperatureAdvice) {
        this.vdmTemperatureAdvice = vdmTemperatureAdvice;
    }

    public String getVdmLightAdvice() {
        return vdmLightAdvice;
    }

    public void setVdmLightAdvice(String vdmLightAdvice) {
        this.vdmLightAdvice = vdmLightAdvice;
    }

    public String getVdmWaterInstruction() {
        return vdmWaterInstruction;
    }

    public void setVdmWaterInstruction(String vdmWaterInstruction) {
        this.vdmWaterInstruction = vdmWaterInstruction;
    }

    public String getVdmMistInstruction() {
        return vdmMistInstruction;
    }

    public void setVdmMistInstruction(String vdmMistInstruction) {
        this.vdmMistInstruction = vdmMistInstruction;
    }

    public String getVdmFertilizerInstruction() {
        return vdmFertilizerInstruction;
    }

    public void setVdmFertilizerInstruction(String vdmFertilizerInstruction) {
        this.vdmFertilizerInstruction = vdmFertilizerInstruction;
    }

    public String getVdmTemperatureInstruction() {
        return vdmTemperatureInstruction;
    }

    public void setVdmTemperatureInstruction(String vdmTemperatureInstruction) {
        this.vdmTemperatureInstruction = vdmTemperatureInstruction;
    }

    public String getVdmLightInstruction() {
        return vdmLightInstruction;
    }

    public void setVdmLightInstruction(String vdmLightInstruction) {
        this.vdmLightInstruction = vdmLightInstruction;
    }

    public String getVdmTemperatureHint() {
        return vdmTemperatureHint;
    }

    public void setVdmTemperatureHint(String vdmTemperatureHint) {
        this.vdmTemperatureHint = vdmTemperatureHint;
    }

    public String getVdmLightHint() {
        return vdmLightHint;
    }

    public void setVdmLightHint(String vdmLightHint) {
        this.vdmLightHint = vdmLightHint;
    }

    public Date getVdmWaterAnalyzingUntil() {
        return vdmWaterAnalyzingUntil;
    }

    public void setVdmWaterAnalyzingUntil(Date vdmWaterAnalyzingUntil) {
        this.vdmWaterAnalyzingUntil = vdmWaterAnalyzingUntil;
    }

    public Date getVdmTemperatureAnalyzingUntil() {
        return vdmTemperatureAnalyzingUntil;
    }

    public void setVdmTemperatureAnalyzingUntil(Date vdmTemperatureAnalyzingUntil) {
        this.vdmTemperatureAnalyzingUntil = vdmTemperatureAnalyzingUntil;
    }

    public Date getVdmLightAnalyzingUntil() {
        return vdmLightAnalyzingUntil;
    }

    public void setVdmLightAnalyzingUntil(Date vdmLightAnalyzingUntil) {
        this.vdmLightAnalyzingUntil = vdmLightAnalyzingUntil;
    }

    /**
     * Shifts the given color left 8 bits, which drops its top byte, and puts 0xFF in the low byte.
     * For example, 0xFFFF8040 becomes 0xFF804000 after the shift and 0xFF8040FF after adding 0xFF.
     */
    public void setPotColorSos(int potColorSos){
        this.potColor = (potColorSos << 8 )+ 0xFF;
    }

    /**
     * Reverses setPotColorSos. The unsigned shift >>> 8 drops the low byte and fills the top byte
     * with zeros, turning 0xFF8040FF into 0x00FF8040. Adding the alpha 0xFF000000 then gives
     * 0xFFFF8040; because the top byte is zero after the shift, the addition cannot carry and acts
     * like a bitwise OR.
     */
    public int getPotColorSos(){
        int potColorSos = potColor;
        potColorSos = potColorSos >>> 8;
        int alpha = 0xFF;
        // 0xFF << 24 is 0xFF000000, a negative int, which does not matter because only the bit
        // pattern is used.
        alpha = (alpha << 24);
        potColorSos += alpha;
        return potColorSos;
    }

    /**
     * The stored potShape is one higher than this value: a stored 1 returns 0, and the default -1
     * returns -2.
     */
    public int getPotShapeSos(){
        return this.potShape-1;
    }

    /**
     * Inverse of getPotShapeSos; shape 0 is stored as 1.
     */
    public void setPotShapeSos(int shape){
        this.potShape = shape + 1;
    }


    /**
     * True only when no smart device is associated and either a calibration start is pending, or
     * calibration was never started (wcdCalibrationStartedAt null) and the plant is not
     * precalibrated. A new plant with all flags null and no start date returns true; setting
     * vdmPrecalibrated to true makes it false unless the start-pending flag is set.
     */
    public Boolean needsCalibrationStart() {
        return !isHasSmartDeviceAssociatedCheck() && (isVdmCalibrationStartPendingCheck() || (wcdCalibrationStartedAt == null && !isVdmPrecalibratedCheck()));
    }

    /**
     * An associated device rules the check out first. Next, a next-check date before now returns
     * true even if the pending flag is false; otherwise the pending flag decides, with null
     * counting as false.
     */
    public boolean needsCalibrationCheck() {
        if (isHasSmartDeviceAssociatedCheck()) return false;
        if (vdmNextCalibrationCheckAt!= null && isPast(vdmNextCalibrationCheckAt)) return true;
        return isVdmCalibrationCheckPendingCheck();
    }

    public Boolean isBeingCalibrated() {
        return isVdmCalibrationInProgressCheck();
    }

    /**
     * Requires UserManager to have a current user. The user's water notification setting overrides
     * everything: with it off, the result is false even if nextWaterAt is overdue and the pending
     * flag is true. needsMist and needsFertilizer apply the same three steps to their own setting,
     * date and flag.
     */
    public boolean needsWater() {
        User user = UserManager.getCurrentUser();
        if (!user.isNotificationTaskWaterOnCheck()) return false;
        if (nextWaterAt != null && isPast(nextWaterAt)) return true;
        return isVdmWaterPendingCheck();
    }

    public boolean needsMist() {
        User user = UserManager.getCurrentUser();
        if (!user.isNotificationTaskMistOnCheck()) return false;
        if (nextMistAt != null && isPast(nextMistAt)) return true;
        return isVdmMistPendingCheck();
    }

    public boolean needsFertilizer() {
        User user = UserManager.getCurrentUser();
        if (!user.isNotificationTaskFertilizerOnCheck()) return false;
        if (nextFertilizerAt != null && isPast(nextFertilizerAt)) return true;
        return isVdmFertilizerPendingCheck();
    }

    /**
     * Needs both the light notification setting on and a smart device associated. Unlike water, no
     * due date is checked, so only vdmLightPending decides; needsTemperature works the same way
     * with its own setting and flag.
     */
    public boolean needsLight() {
        User user = UserManager.getCurrentUser();
        if (!user.isNotificationTaskLightOnCheck() || !isHasSmartDeviceAssociatedCheck()) return false;
        return isVdmLightPendingCheck();
    }

    public boolean needsTemperature() {
        User user = UserManager.getCurrentUser();
        if (!user.isNotificationTaskTemperatureOnCheck() || !isHasSmartDeviceAssociatedCheck()) return false;
        return isVdmTemperaturePendingCheck();
    }

    /**
     * Counts each of the seven needs* checks that hold, and fetches the current user anew in each
     * of the five user-dependent ones. The device flag splits them, so the result is at most 5:
     * without a device, light and temperature are false; with one, both calibration checks are
     * false.
     */
    public int pendingTaskCount() {
        int taskCount = 0;
        if (needsCalibrationStart()) taskCount++;
        if (needsCalibrationCheck()) taskCount++;
        if (needsWater()) taskCount++;
        if (needsMist()) taskCount++;
        if (needsFertilizer()) taskCount++;
        if (needsLight()) taskCount++;
        if (needsTemperature()) taskCount++;
        return taskCount;
    }

    /**
     * Looks only at the plant, not at the user's notification setting: true when there is no next
     * mist date and the pending flag is false or null. isFertilizerNotNeeded applies the same rule
     * to fertilizer.
     */
    public boolean isMistNotNeeded() {
        return nextMistAt == null && !isVdmMistPendingCheck();
    }

    public Boolean isFertilizerNotNeeded() {
        return nextFertilizerAt == null && !isVdmFertilizerPendingCheck();
    }

    /**
     * Compares against a fresh new Date() on each call, that is, the device clock; a date equal to
     * the current millisecond is not yet past. The argument must be non-null, and each call in
     * this class checks for null first.
     */
    protected boolean isPast(Date dateTimeToTest) {
        return dateTimeToTest.before(new Date());
    }

    /**
     * False when no analyzing-until date is set, and true while that date is at or after the
     * current time. The temperature and light variants below work the same way.
     */
    public boolean isAnalyzingWater() {
        return vdmWaterAnalyzingUntil != null && !isPast(vdmWaterAnalyzingUntil);
    }

    public boolean isAnalyzingTemperature() {
        return vdmTemperatureAnalyzingUntil != null && !isPast(vdmTemperatureAnalyzingUntil);
    }

    public boolean isAnalyzingLight() {
        return vdmLightAnalyzingUntil != null && !isPast(vdmLightAnalyzingUntil);
    }

    // location type keys mapped to their string resources, in display order
    private static final Map<String, Integer> availableLocationTypes = new LinkedHashMap<String, Integer>() {
        // LinkedHashMap is Serializable, so this anonymous subclass, filled in by the instance
        // initializer below, declares its own serialVersionUID.
        private static final long serialVersionUID = 755931118134389542L;
        {
            put("indoors", R.string.plant_location_type_indoors);
            put("outdoors", R.string.plant_location_type_outdoors);
            put("balcony", R.string.plant_location_type_balcony);
            put("patio", R.string.plant_location_type_patio);
        }
    };

    /**
     * Returns the map's key set view in insertion order: indoors, outdoors, balcony, patio.
     */
    public static Set<String> getAvailableLocationTypes() {
        return availableLocationTypes.keySet();
    }

    /**
     * Null or empty input gives "-" without touching resources. Any other value must be one of the
     * four keys, because an unknown key makes get return null, which cannot be unboxed into a
     * resource id. Needs ContextManager to hold an application context.
     */
    public static String getTranslationForLocationType(String locationType) {
        return (locationType == null || locationType.length() == 0) ? "-" : ContextManager.getApplicationContext().getResources().getString(
                availableLocationTypes.get(locationType));
    }

    /**
     * Resolves each resource in map order, so the string at index i translates the i-th key of
     * getAvailableLocationTypes; a new list is built on each call.
     */
    public static List<String> getTranslationLocationTypes() {
        List<String> returnValue = new ArrayList<String>();
        for (Integer id : availableLocationTypes.values()) {
            returnValue.add(ContextManager.getApplicationContext().getResources().getString(id));
        }
        return returnValue;
    }

    /**
     * Applies getTranslationForLocationType to this plant's own locationType, so an unset type
     * shows as "-".
     */
    public String getTranslatedLocationType() {
        return getTranslationForLocationType(locationType);
    }

}
