/*
 * Defines the persisted and JSON-mapped record for one plant type: an ORMLite table row whose
 * columns are the annotated fields, and a Jackson-readable bean whose properties come from the
 * public getters and setters. Text attributes are plain String columns. List attributes are String
 * arrays kept in single serialized columns. Yes/no attributes use nullable Boolean wrappers, and
 * each has an accessor that turns null into false. The icon is held as a foreign row and the
 * photos as a lazy foreign collection, while a separate in-memory photo list, not stored as a
 * column, carries photos that arrive through the setter.
 */
package com.dratevex.mobile.android.Model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.dratevex.mobile.android.DatabaseCommunication.PlantTypeDao;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonRootName;

/**
 * ORMLite maps instances to the plant_types table and builds the DAO for this class as
 * PlantTypeDao, so a DaoManager lookup for PlantType returns that type rather than a generic
 * BaseDaoImpl.
 */
@DatabaseTable (daoClass = PlantTypeDao.class, tableName = "plant_types")
@JsonIgnoreProperties (ignoreUnknown = true)
@JsonRootName ("plant_type")
public class PlantType {

    // The primary key is not generated by the database, so the id must come from setId or from the
    // JSON before the row is created. It stays 0 if neither sets it, and two instances with the
    // same id refer to the same row for update and createOrUpdate.
    @DatabaseField (id = true)
    protected int id;

    // Like updatedAt and liveSince, this is stored through ORMLite's default java.util.Date
    // mapping and stays null if never set.
    @DatabaseField
    protected Date createdAt;

    @DatabaseField
    protected String groupName;

    @DatabaseField
    protected Date updatedAt;

    @DatabaseField
    protected Date liveSince;

    // As a plain foreign field, only the icon's id is stored in this table. After a query the icon
    // object holds just that id until it is refreshed through its own DAO. Creating a PlantType
    // also does not insert the icon row by default.
    @DatabaseField (foreign = true)
    protected PlantTypeIcon plantTypeIcon;

    // This is a lazy ORMLite collection: it is not loaded with the row, and each iteration queries
    // the photo table for rows whose foreign field points at this id. It is public, so Jackson
    // would pick it up without @JsonIgnore; the annotation keeps it out of JSON in both
    // directions.
    @ForeignCollectionField (eager = false)
    @JsonIgnore
    public ForeignCollection<PlantTypePhoto> plantTypePhotoCollection;

    // This list has no DatabaseField, so ORMLite never stores or loads it. It is filled only
    // through setPlantTypePhotos, for example by Jackson from a photo array. No shown code copies
    // between this list and plantTypePhotoCollection.
    protected List<PlantTypePhoto> plantTypePhotos;

    @DatabaseField
    protected String familyName;

    @DatabaseField
    protected String genusName;

    @DatabaseField
    protected String speciesName;

    @DatabaseField
    protected String cultivarName;

    @DatabaseField
    protected String varietyName;

    @DatabaseField
    protected String formName;

    @DatabaseField
    protected String subformName;

    @DatabaseField
    protected String subspeciesName;

    @DatabaseField
    protected String scientificName;

    @DatabaseField
    protected String otherScientificNames;

    @DatabaseField
    protected String commonName;

    @DatabaseField
    protected String otherCommonNames;

    @DatabaseField
    protected String description;

    @DatabaseField
    protected String hardiness;

    @DatabaseField
    protected String growingSpeed;

    @DatabaseField
    protected String habitat;

    @DatabaseField
    protected String vegetationCycle;

    @DatabaseField
    protected String lifeCycle;

    // SERIALIZABLE makes ORMLite write the whole array as one serialized byte column, so single
    // elements cannot be matched in SQL, and a null array is stored as null. The same storage
    // applies to every array field below.
    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String[] origins;

    @DatabaseField
    protected String fengShui;

    @DatabaseField
    protected String homeopathy;

    @DatabaseField
    protected String genericAdviceAcidity;
    // Primitive floats default to 0.0 when no value is set or loaded, so a stored 0.0 cannot be
    // told apart from a missing bound; the same holds for genericAdviceAcidityPhMax.
    @DatabaseField
    protected float genericAdviceAcidityPhMin;

    @DatabaseField
    protected float genericAdviceAcidityPhMax;

    @DatabaseField
    protected String genericAdviceRotation;

    @DatabaseField
    protected String genericAdviceRepottingFrequency;

    @DatabaseField
    protected String genericAdvicePruning;

    @DatabaseField
    protected String genericAdvicePruningParts;

    @DatabaseField
    protected String genericAdvicePositioning;

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String[] genericAdviceRooms;

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String[] dormancies;

    @DatabaseField
    protected String genericInstructionWater;

    @DatabaseField
    protected String genericInstructionMist;

    @DatabaseField
    protected String genericInstructionFertilizer;

    @DatabaseField
    protected String genericInstructionLight;

    @DatabaseField
    protected String genericInstructionTemperature;

    // The C-style brackets after the name still declare a String[], so this field maps the same
    // way as the other SERIALIZABLE arrays.
    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String reproductionOptimalSoils[];

    // The temperature bounds are text, not numbers, so any numeric comparison has to parse them
    // first and cope with a null or non-numeric value.
    @DatabaseField
    protected String reproductionOptimalTemperatureMin;

    @DatabaseField
    protected String reproductionOptimalTemperatureMax;

    @DatabaseField
    protected String requiredSkillLevel;

    @DatabaseField
    protected String careIntensity;

    // The wrapper Boolean lets the column hold null for an unknown value, which a primitive
    // boolean could not. Unboxing it directly in a condition throws NullPointerException when
    // null, which is why the Check accessors below exist.
    @DatabaseField
    protected Boolean allergenic;

    @DatabaseField
    protected String toxicity;

    @DatabaseField
    protected String toxicityAnimals;

    // This is the one flag whose setter takes a Boolean, so it can be set back to null, and it is
    // read through doesConsiderHemisphere rather than a Check method.
    @DatabaseField
    protected Boolean considersHemisphere;

    @DatabaseField
    protected Boolean edible;

    @DatabaseField
    protected String harvestCriteria;

    @DatabaseField
    protected String giftRecommendationGender;

    @DatabaseField
    protected String roomClimateHumidifying;

    @DatabaseField
    protected String roomClimateAirFiltering;

    @DatabaseField
    protected String roomClimateSoundDeadening;

    @DatabaseField
    protected String roomClimateShading;

    @DatabaseField
    protected Boolean fragrant;

    @DatabaseField
    protected Boolean flowering;

    @DatabaseField
    protected Boolean fruitsOccurrence;

    // Sizes are kept as free text in min/max pairs, so ordering or arithmetic on them needs
    // parsing; a value such as "10" sorts before "9" as a string.
    @DatabaseField
    protected String nativeSizeMin;

    @DatabaseField
    protected String nativeSizeMax;

    @DatabaseField
    protected String indoorSizeMin;

    @DatabaseField
    protected String indoorSizeMax;

    @DatabaseField
    protected String fruitSizeMin;

    @DatabaseField
    protected String fruitSizeMax;

    @DatabaseField
    protected String leafSizeMin;

    @DatabaseField
    protected String leafSizeMax;

    @DatabaseField
    protected Boolean allelopathic;

    @DatabaseField
    protected Boolean proneToIssues;

    @DatabaseField
    protected Boolean reproductionAtHomePossible;

    @DatabaseField
    protected Boolean hydroponicsPossible;

    @DatabaseField
    protected Boolean pruning;

    // The flower part counts are primitive ints, so an unset count reads as 0, and 0 also stands
    // for "none recorded".
    @DatabaseField
    protected int flowerPetalsNumber;

    @DatabaseField
    protected int flowerSepalsNumber;

    @DatabaseField
    protected int flowerTepalsNumber;

    @DatabaseField
    protected String flowerFragrance;

    @DatabaseField
    protected String leafFragrance;

    @DatabaseField
    protected String climate;

    @DatabaseField
    protected String floweringOccurrenceIndoor;

    @DatabaseField
    protected String fruitsIndoor;

    @DatabaseField
    protected String flowerGender;

    @DatabaseField
    protected String flowerSymmetry;

    @DatabaseField
    protected String flowerComposition;

    // Both ages default to 0 and are stored independently of each other; nothing here keeps min at
    // or below max.
    @DatabaseField
    protected int giftRecommendationAgeMax;

    @DatabaseField
    protected int giftRecommendationAgeMin;

    @DatabaseField
    protected String flowerPattern;

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String flowerShapes[];

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String flowerColors[];

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String fruitColors[];

    @DatabaseField
    protected String fruitType;

    @DatabaseField
    protected String fruitAppearance;

    @DatabaseField
    protected String fruitShape;

    @DatabaseField
    protected String toxicityToxin;

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String leafColors[];

    @DatabaseField
    protected String leafBlade;

    @DatabaseField
    protected String leafMargin;

    @DatabaseField
    protected String leafPosition;

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String reproductionOptimalMonths[];

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String genericAdvicePruningMonths[];

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String genericAdviceRepottingMonths[];

    @DatabaseField
    protected String rootShape;

    @DatabaseField
    protected String leafNode;

    @DatabaseField
    protected String leafMetamorphosis;

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String flowerAnthesisMonths[];

    @DatabaseField
    protected String fruitMulticolored;

    @DatabaseField
    protected String leafMulticolored;

    @DatabaseField
    protected String flowerMulticolored;

    @DatabaseField
    protected String leafVeins;

    @DatabaseField
    protected String flowerInflorescence;

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String reproductionMethods[];

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String generalUsages[];

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String toxicityParts[];

    @DatabaseField
    protected String flowerDescription;

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String harvestMonths[];

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String edibleRecipes[];

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String edibleUsedParts[];

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String edibleUsages[];

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String toxicitySymptoms[];

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String negativelyAllelopathicAffectedPlants[];

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String negativelyAllelopathicAffectingPlants[];

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String positivelyAllelopathicAffectingPlants[];

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String positivelyAllelopathicAffectedPlants[];

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String harmonisingPlants[];

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String giftRecommendationMotives[];

    // Stored like the other serialized arrays; the entries are plain strings and are not parsed or
    // checked here.
    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String moreInformationUrls[];

    @DatabaseField (dataType = DataType.SERIALIZABLE)
    protected String idealConditions[];

    // These id strings sit beside the matching name fields (leafBlade, leafMargin, leafNode,
    // growthForm) and have their own getters and setters; nothing in this class keeps a name and
    // its id in step.
    @DatabaseField
    protected String leafBladeId;

    @DatabaseField
    protected String leafMarginId;

    @DatabaseField
    protected String leafNodeId;

    @DatabaseField
    protected String growthForm;

    @DatabaseField
    protected String growthFormId;

    // ORMLite needs a no-argument constructor it can call by reflection when building rows from a
    // query, and Jackson uses it before calling setters. Package visibility means code outside
    // this package cannot construct a PlantType with new.
    PlantType() {}

    // The value returned here is the primary key ORMLite uses for update, delete and the photo
    // collection's back-reference.
    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public Date getCreatedAt() { return createdAt; }

    public void setCreatedAt(Date createdAt) { this.createdAt = createdAt; }

    public Date getUpdatedAt() { return updatedAt; }

    public void setUpdatedAt(Date updatedAt) { this.updatedAt = updatedAt; }

    public Date getLiveSince() { return liveSince; }

    public void setLiveSince(Date liveSince) { this.liveSince = liveSince; }

    public String getFamilyName() { return familyName; }

    public void setFamilyName(String familyName) { this.familyName = familyName; }

    public String getGenusName() { return genusName; }

    public void setGenusName(String genusName) { this.genusName = genusName; }

    public String getSpeciesName() { return speciesName; }

    public void setSpeciesName(String speciesName) { this.speciesName = speciesName; }

    public String getCultivarName() { return cultivarName; }

    public void setCultivarName(String cultivarName) { this.cultivarName = cultivarName; }

    public String getScientificName() { return scientificName; }

    public void setScientificName(String scientificName) { this.scientificName = scientificName; }

    public String getOtherScientificNames() { return otherScientificNames; }

    public void setOtherScientificNames(String otherScientificNames) { this.otherScientificNames = otherScientificNames; }

    public String getHabitat() { return habitat; }

    public void setHabitat(String habitat) { this.habitat = habitat; }

    public String getGrowingSpeed() { return growingSpeed; }

    public void setGrowingSpeed(String growingSpeed) { this.growingSpeed = growingSpeed; }

    public String getFloweringOccurrenceIndoor() { return floweringOccurrenceIndoor; }

    public void setFloweringOccurrenceIndoor(String floweringOccurrenceIndoor) { this.floweringOccurrenceIndoor = floweringOccurrenceIndoor; }

    // Array getters return the stored array itself, not a copy, so changing an element changes
    // this entity's state and what the next update persists.
    public String[] getFlowerShapes() { return flowerShapes; }

    public void setFlowerShapes(String[] flowerShapes) { this.flowerShapes = flowerShapes; }

    public String getFlowerGender() { return flowerGender; }

    public void setFlowerGender(String flowerGender) { this.flowerGender = flowerGender; }

    public String getFlowerPattern() { return flowerPattern; }

    public void setFlowerPattern(String flowerPattern) { this.flowerPattern = flowerPattern; }

    public String getFlowerComposition() { return flowerComposition; }

    public void setFlowerComposition(String flowerComposition) { this.flowerComposition = flowerComposition; }

    public String getFruitsIndoor() { return fruitsIndoor; }

    public void setFruitsIndoor(String fruitsIndoor) { this.fruitsIndoor = fruitsIndoor; }

    public String getFruitType() { return fruitType; }

    public void setFruitType(String fruitType) { this.fruitType = fruitType; }

    public String getFruitAppearance() { return fruitAppearance; }

    public void setFruitAppearance(String fruitAppearance) { this.fruitAppearance = fruitAppearance; }

    public String getFruitShape() { return fruitShape; }

    public void setFruitShape(String fruitShape) { this.fruitShape = fruitShape; }

    public String[] getLeafColors() { return leafColors; }

    public void setLeafColors(String[] leafColors) { this.leafColors = leafColors; }

    public String getLeafBlade() { return leafBlade; }

    public void setLeafBlade(String leafBlade) { this.leafBlade = leafBlade; }

    public String getLeafMargin() { return leafMargin; }

    public void setLeafMargin(String leafMargin) { this.leafMargin = leafMargin; }

    public String getLeafPosition() { return leafPosition; }

    public void setLeafPosition(String leafPosition) { this.leafPosition = leafPosition; }

    public String getLeafNode() { return leafNode; }

    public void setLeafNode(String leafNode) { this.leafNode = leafNode; }

    public String getLeafMetamorphosis() { return leafMetamorphosis; }

    public void setLeafMetamorphosis(String leafMetamorphosis) { this.leafMetamorphosis = leafMetamorphosis; }

    public String getRootShape() { return rootShape; }

    public void setRootShape(String rootShape) { this.rootShape = rootShape; }

    public String[] getIdealConditions() { return idealConditions; }

    public void setIdealConditions(String[] idealConditions) { this.idealConditions = idealConditions; }

    public String[] getOrigins() { return origins; }

    public void setOrigins(String[] origins) { this.origins = origins; }

    public String getVegetationCycle() { return vegetationCycle; }

    public void setVegetationCycle(String vegetationCycle) { this.vegetationCycle = vegetationCycle; }

    public String getLifeCycle() { return lifeCycle; }

    public void setLifeCycle(String lifeCycle) { this.lifeCycle = lifeCycle; }

    public String getGenericAdvicePositioning() { return genericAdvicePositioning; }

    public void setGenericAdvicePositioning(String genericAdvicePositioning) { this.genericAdvicePositioning = genericAdvicePositioning; }

    public String getHardiness() { return hardiness; }

    public void setHardiness(String hardiness) { this.hardiness = hardiness; }

    public String getGenericAdviceAcidity() { return genericAdviceAcidity; }

    public void setGenericAdviceAcidity(String genericAdviceAcidity) { this.genericAdviceAcidity = genericAdviceAcidity; }

    public String getGenericAdviceRotation() { return genericAdviceRotation; }

    public void setGenericAdviceRotation(String genericAdviceRotation) { this.genericAdviceRotation = genericAdviceRotation; }

    public String getGenericAdviceRepottingFrequency() { return genericAdviceRepottingFrequency; }

    public void setGenericAdviceRepottingFrequency(String genericAdviceRepottingFrequency) { this.genericAdviceRepottingFrequency = genericAdviceRepottingFrequency; }

    public String getGenericAdvicePruning() { return genericAdvicePruning; }

    public void setGenericAdvicePruning(String genericAdvicePruning) { this.genericAdvicePruning = genericAdvicePruning; }

    public String getGenericAdvicePruningParts() { return genericAdvicePruningParts; }

    public void setGenericAdvicePruningParts(String genericAdvicePruningParts) { this.genericAdvicePruningParts = genericAdvicePruningParts; }

    public String[] getReproductionOptimalSoils() { return reproductionOptimalSoils; }

    public void setReproductionOptimalSoils(String[] reproductionOptimalSoils) { this.reproductionOptimalSoils = reproductionOptimalSoils; }

    public String getRequiredSkillLevel() { return requiredSkillLevel; }

    public void setRequiredSkillLevel(String requiredSkillLevel) { this.requiredSkillLevel = requiredSkillLevel; }

    public String getCareIntensity() { return careIntensity; }

    public void setCareIntensity(String careIntensity) { this.careIntensity = careIntensity; }

    public String getToxicity() { return toxicity; }

    public void setToxicity(String toxicity) { this.toxicity = toxicity; }

    public String getToxicityAnimals() { return toxicityAnimals; }

    public void setToxicityAnimals(String toxicityAnimals) { this.toxicityAnimals = toxicityAnimals; }

    public String getHarvestCriteria() { return harvestCriteria; }

    public void setHarvestCriteria(String harvestCriteria) { this.harvestCriteria = harvestCriteria; }

    public String getGiftRecommendationGender() { return giftRecommendationGender; }

    public void setGiftRecommendationGender(String giftRecommendationGender) { this.giftRecommendationGender = giftRecommendationGender; }

    public String getRoomClimateHumidifying() { return roomClimateHumidifying; }

    public void setRoomClimateHumidifying(String roomClimateHumidifying) { this.roomClimateHumidifying = roomClimateHumidifying; }

    public String getRoomClimateAirFiltering() { return roomClimateAirFiltering; }

    public void setRoomClimateAirFiltering(String roomClimateAirFiltering) { this.roomClimateAirFiltering = roomClimateAirFiltering; }

    public String getRoomClimateSoundDeadening() { return roomClimateSoundDeadening; }

    public void setRoomClimateSoundDeadening(String roomClimateSoundDeadening) { this.roomClimateSoundDeadening = roomClimateSoundDeadening; }

    public String getRoomClimateShading() { return roomClimateShading; }

    public void setRoomClimateShading(String roomClimateShading) { this.roomClimateShading = roomClimateShading; }

    // Returns the stored wrapper as is, so the result can be null when the value was never set or
    // loaded as null.
    public Boolean isFragrant() { return fragrant; }

    // Null becomes false, so the result is never null and can be unboxed safely: null gives false,
    // TRUE gives true, FALSE gives false.
    public Boolean isFragrantCheck() { return fragrant == null ? false : fragrant;}

    // The parameter is a primitive boolean that autoboxes into the field, so this setter can only
    // store true or false and never put the field back to null.
    public void setFragrant(boolean fragrant) { this.fragrant = fragrant; }

    public Boolean isFlowering() { return flowering; }

    public Boolean isFloweringCheck() { return flowering == null ? false : flowering; }

    public void setFlowering(boolean flowering) { this.flowering = flowering; }

    public Boolean isFruitsOccurrence() { return fruitsOccurrence; }

    public Boolean isFruitsOccurrenceCheck() { return fruitsOccurrence == null ? false : fruitsOccurrence; }

    public void setFruitsOccurrence(boolean fruitsOccurrence) { this.fruitsOccurrence = fruitsOccurrence; }

    public String getNativeSizeMin() { return nativeSizeMin; }

    public void setNativeSizeMin(String nativeSizeMin) { this.nativeSizeMin = nativeSizeMin; }

    public String getNativeSizeMax() { return nativeSizeMax; }

    public void setNativeSizeMax(String nativeSizeMax) { this.nativeSizeMax = nativeSizeMax; }

    public String getIndoorSizeMin() { return indoorSizeMin; }

    public void setIndoorSizeMin(String indoorSizeMin) { this.indoorSizeMin = indoorSizeMin; }

    public String getIndoorSizeMax() { return indoorSizeMax; }

    public void setIndoorSizeMax(String indoorSizeMax) { this.indoorSizeMax = indoorSizeMax; }

    public String getFruitSizeMax() { return fruitSizeMax; }

    public void setFruitSizeMax(String fruitSizeMax) { this.fruitSizeMax = fruitSizeMax; }

    public String getFruitSizeMin() { return fruitSizeMin; }

    public void setFruitSizeMin(String fruitSizeMin) { this.fruitSizeMin = fruitSizeMin; }

    public String getLeafSizeMin() { return leafSizeMin; }

    public void setLeafSizeMin(String leafSizeMin) { this.leafSizeMin = leafSizeMin; }

    public String getLeafSizeMax() { return leafSizeMax; }

    public void setLeafSizeMax(String leafSizeMax) { this.leafSizeMax = leafSizeMax; }

    public Boolean isAllelopathic() { return allelopathic; }

    public Boolean isAllelopathicCheck() { return allelopathic == null ? false : allelopathic; }

    public void setAllelopathic(boolean allelopathic) { this.allelopathic = allelopathic; }

    // Returns 0.0 when the bound was never set, the same as an explicit pH of 0.
    public float getGenericAdviceAcidityPhMin() { return genericAdviceAcidityPhMin; }

    public void setGenericAdviceAcidityPhMin(float genericAdviceAcidityPhMin) { this.genericAdviceAcidityPhMin = genericAdviceAcidityPhMin; }

    public float getGenericAdviceAcidityPhMax() { return genericAdviceAcidityPhMax; }

    public void setGenericAdviceAcidityPhMax(float genericAdviceAcidityPhMax) { this.genericAdviceAcidityPhMax = genericAdviceAcidityPhMax; }

    public String getReproductionOptimalTemperatureMin() { return reproductionOptimalTemperatureMin; }

    public void setReproductionOptimalTemperatureMin(String reproductionOptimalTemperatureMin) { this.reproductionOptimalTemperatureMin = reproductionOptimalTemperatureMin; }

    public String getReproductionOptimalTemperatureMax() { return reproductionOptimalTemperatureMax; }

    public void setReproductionOptimalTemperatureMax(String reproductionOptimalTemperatureMax) { this.reproductionOptimalTemperatureMax = reproductionOptimalTemperatureMax; }

    // An unset age reads as 0, so callers cannot tell "no minimum" from a minimum of 0.
    public int getGiftRecommendationAgeMin() { return giftRecommendationAgeMin; }

    public void setGiftRecommendationAgeMin(int giftRecommendationAgeMin) { this.giftRecommendationAgeMin = giftRecommendationAgeMin; }

    public int getGiftRecommendationAgeMax() { return giftRecommendationAgeMax; }

    public void setGiftRecommendationAgeMax(int giftRecommendationAgeMax) { this.giftRecommendationAgeMax = giftRecommendationAgeMax; }

    public Boolean isAllergenic() { return allergenic; }

    public Boolean isAllergenicCheck() { return allergenic == null ? false : allergenic; }

    public void setAllergenic(boolean allergenic) { this.allergenic = allergenic; }

    public Boolean isEdible() { return edible; }

    public Boolean isEdibleCheck() { return edible == null ? false : edible; }

    public void setEdible(boolean edible) { this.edible = edible; }

    public Boolean isHydroponicsPossible() { return hydroponicsPossible; }

    public Boolean isHydroponicsPossibleCheck() { return hydroponicsPossible == null ? false : hydroponicsPossible; }

    public void setHydroponicsPossible(boolean hydroponicsPossible) { this.hydroponicsPossible = hydroponicsPossible; }

    // This flag is separate from the genericAdvicePruning text; the Check variant below maps a
    // null flag to false in the same way as the other flags.
    public Boolean isPruning() { return pruning; }

    public Boolean isPruningCheck() { return pruning == null ? false : pruning; }

    public void setPruning(boolean pruning) { this.pruning = pruning; }

    public Boolean isReproductionAtHomePossible() { return reproductionAtHomePossible; }

    // Same null-to-false mapping as the other Check accessors: a flag never set reports false
    // here, while isReproductionAtHomePossible reports null.
    public Boolean isReproductionAtHomePossibleCheck() { return reproductionAtHomePossible == null ? false : reproductionAtHomePossible; }

    public void setReproductionAtHomePossible(boolean reproductionAtHomePossible) { this.reproductionAtHomePossible = reproductionAtHomePossible; }

    public String getCommonName() { return commonName; }

    public void setCommonName(String commonName) { this.commonName = commonName; }

    public String getOtherCommonNames() { return otherCommonNames; }

    public void setOtherCommonNames(String otherCommonNames) { this.otherCommonNames = otherCommonNames; }

    public String getFlowerDescription() { return flowerDescription; }

    public void setFlowerDescription(String flowerDescription) { this.flowerDescription = flowerDescription; }

    public String getFlowerFragrance() { return flowerFragrance; }

    public void setFlowerFragrance(String flowerFragrance) { this.flowerFragrance = flowerFragrance; }

    public String getLeafFragrance() { return leafFragrance; }

    public void setLeafFragrance(String leafFragrance) { this.leafFragrance = leafFragrance; }

    public String getToxicityToxin() { return toxicityToxin; }

    public void setToxicityToxin(String toxicityToxin) { this.toxicityToxin = toxicityToxin; }

    public String[] getGeneralUsages() { return generalUsages; }

    public void setGeneralUsages(String[] generalUsages) { this.generalUsages = generalUsages; }

    public String[] getFlowerColors() { return flowerColors; }

    public void setFlowerColors(String[] flowerColors) { this.flowerColors = flowerColors; }

    public String[] getFlowerAnthesisMonths() { return flowerAnthesisMonths; }

    public void setFlowerAnthesisMonths(String[] flowerAnthesisMonths) { this.flowerAnthesisMonths = flowerAnthesisMonths; }

    public String[] getFruitColors() { return fruitColors; }

    public void setFruitColors(String[] fruitColors) { this.fruitColors = fruitColors; }

    public String[] getGenericAdviceRepottingMonths() { return genericAdviceRepottingMonths; }

    public void setGenericAdviceRepottingMonths(String[] genericAdviceRepottingMonths) { this.genericAdviceRepottingMonths = genericAdviceRepottingMonths; }

    public String[] getGenericAdvicePruningMonths() { return genericAdvicePruningMonths; }

    public void setGenericAdvicePruningMonths(String[] genericAdvicePruningMonths) { this.genericAdvicePruningMonths = genericAdvicePruningMonths; }

    public String[] getReproductionOptimalMonths() { return reproductionOptimalMonths; }

    public void setReproductionOptimalMonths(String[] reproductionOptimalMonths) { this.reproductionOptimalMonths = reproductionOptimalMonths; }

    public String[] getHarmonisingPlants() { return harmonisingPlants; }

    public void setHarmonisingPlants(String[] harmonisingPlants) { this.harmonisingPlants = harmonisingPlants; }

    public String[] getPositivelyAllelopathicAffectedPlants() { return positivelyAllelopathicAffectedPlants; }

    public void setPositivelyAllelopathicAffectedPlants(String[] positivelyAllelopathicAffectedPlants) { this.positivelyAllelopathicAffectedPlants = positivelyAllelopathicAffectedPlants; }

    public String[] getPositivelyAllelopathicAffectingPlants() { return positivelyAllelopathicAffectingPlants; }

    public void setPositivelyAllelopathicAffectingPlants(String[] positivelyAllelopathicAffectingPlants) { this.positivelyAllelopathicAffectingPlants = positivelyAllelopathicAffectingPlants; }

    public String[] getNegativelyAllelopathicAffectingPlants() { return negativelyAllelopathicAffectingPlants; }

    public void setNegativelyAllelopathicAffectingPlants(String[] negativelyAllelopathicAffectingPlants) { this.negativelyAllelopathicAffectingPlants = negativelyAllelopathicAffectingPlants; }

    public String[] getNegativelyAllelopathicAffectedPlants() { return negativelyAllelopathicAffectedPlants; }

    public void setNegativelyAllelopathicAffectedPlants(String[] negativelyAllelopathicAffectedPlants) { this.negativelyAllelopathicAffectedPlants = negativelyAllelopathicAffectedPlants; }

    public String[] getToxicitySymptoms() { return toxicitySymptoms; }

    public void setToxicitySymptoms(String[] toxicitySymptoms) { this.toxicitySymptoms = toxicitySymptoms; }

    public String[] getEdibleUsages() { return edibleUsages; }

    public void setEdibleUsages(String[] edibleUsages) { this.edibleUsages = edibleUsages; }

    public String[] getEdibleUsedParts() { return edibleUsedParts; }

    public void setEdibleUsedParts(String[] edibleUsedParts) { this.edibleUsedParts = edibleUsedParts; }

    public String[] getEdibleRecipes() { return edibleRecipes; }

    public void setEdibleRecipes(String[] edibleRecipes) { this.edibleRecipes = edibleRecipes; }

    public String[] getHarvestMonths() { return harvestMonths; }

    public void setHarvestMonths(String[] harvestMonths) { this.harvestMonths = harvestMonths; }

    public String[] getGiftRecommendationMotives() { return giftRecommendationMotives; }

    public void setGiftRecommendationMotives(String[] giftRecommendationMotives) { this.giftRecommendationMotives = giftRecommendationMotives; }

    public String[] getMoreInformationUrls() { return moreInformationUrls; }

    public void setMoreInformationUrls(String[] moreInformationUrls) { this.moreInformationUrls = moreInformationUrls; }

    public String getFengShui() { return fengShui; }

    public void setFengShui(String fengShui) { this.fengShui = fengShui; }

    public String getFlowerInflorescence() { return flowerInflorescence; }

    public void setFlowerInflorescence(String flowerInflorescence) { this.flowerInflorescence = flowerInflorescence; }

    public String getFlowerMulticolored() { return flowerMulticolored; }

    public void setFlowerMulticolored(String flowerMulticolored) { this.flowerMulticolored = flowerMulticolored; }

    public String getLeafMulticolored() { return leafMulticolored; }

    public void setLeafMulticolored(String leafMulticolored) { this.leafMulticolored = leafMulticolored; }

    public String getFruitMulticolored() { return fruitMulticolored; }

    public void setFruitMulticolored(String fruitMulticolored) { this.fruitMulticolored = fruitMulticolored; }

    // A return value of 0 means either no count was recorded or the count is zero; petals, sepals
    // and tepals all behave the same way.
    public int getFlowerPetalsNumber() { return flowerPetalsNumber; }

    public void setFlowerPetalsNumber(int flowerPetalsNumber) { this.flowerPetalsNumber = flowerPetalsNumber; }

    public int getFlowerSepalsNumber() { return flowerSepalsNumber; }

    public void setFlowerSepalsNumber(int flowerSepalsNumber) { this.flowerSepalsNumber = flowerSepalsNumber; }

    public int getFlowerTepalsNumber() { return flowerTepalsNumber; }

    public void setFlowerTepalsNumber(int flowerTepalsNumber) { this.flowerTepalsNumber = flowerTepalsNumber; }

    public String getFlowerSymmetry() { return flowerSymmetry; }

    public void setFlowerSymmetry(String flowerSymmetry) { this.flowerSymmetry = flowerSymmetry; }

    public String getFormName() { return formName; }

    public void setFormName(String formName) { this.formName = formName; }

    public String[] getGenericAdviceRooms() { return genericAdviceRooms; }

    public void setGenericAdviceRooms(String[] genericAdviceRooms) { this.genericAdviceRooms = genericAdviceRooms; }

    public String getGrowthForm() { return growthForm; }

    public void setGrowthForm(String growthForm) { this.growthForm = growthForm; }

    public String getHomeopathy() { return homeopathy; }

    public void setHomeopathy(String homeopathy) { this.homeopathy = homeopathy; }

    public String getLeafVeins() { return leafVeins; }

    public void setLeafVeins(String leafVeins) { this.leafVeins = leafVeins; }

    // Can be null; use isProneToIssuesCheck where a definite true or false is needed.
    public Boolean isProneToIssues() { return proneToIssues; }

    // Maps null to false like the other Check methods, so a type with no recorded value is treated
    // as not prone to issues.
    public Boolean isProneToIssuesCheck() { return proneToIssues == null ? false : proneToIssues; }

    public void setProneToIssues(boolean proneToIssues) { this.proneToIssues = proneToIssues; }

    public String[] getReproductionMethods() { return reproductionMethods; }

    public void setReproductionMethods(String[] reproductionMethods) { this.reproductionMethods = reproductionMethods; }

    public String getSubformName() { return subformName; }

    public void setSubformName(String subformName) { this.subformName = subformName; }

    public String getSubspeciesName() { return subspeciesName; }

    public void setSubspeciesName(String subspeciesName) { this.subspeciesName = subspeciesName; }

    public String[] getToxicityParts() { return toxicityParts; }

    public void setToxicityParts(String[] toxicityParts) { this.toxicityParts = toxicityParts; }

    public String getVarietyName() { return varietyName; }

    public void setVarietyName(String varietyName) { this.varietyName = varietyName; }

    public String getClimate() { return climate; }

    public void setClimate(String climate) { this.climate = climate; }

    public String getGroupName() { return groupName; }

    public void setGroupName(String groupName) { this.groupName = groupName; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String[] getDormancies() { return dormancies; }

    public void setDormancies(String[] dormancies) { this.dormancies = dormancies; }

    public String getGenericInstructionWater() { return genericInstructionWater; }

    public void setGenericInstructionWater(String genericInstructionWater) { this.genericInstructionWater = genericInstructionWater; }

    public String getGenericInstructionMist() { return genericInstructionMist; }

    public void setGenericInstructionMist(String genericInstructionMist) { this.genericInstructionMist = genericInstructionMist; }

    public String getGenericInstructionFertilizer() { return genericInstructionFertilizer; }

    public void setGenericInstructionFertilizer(String genericInstructionFertilizer) { this.genericInstructionFertilizer = genericInstructionFertilizer; }

    public String getGenericInstructionLight() { return genericInstructionLight; }

    public void setGenericInstructionLight(String genericInstructionLight) { this.genericInstructionLight = genericInstructionLight; }

    public String getGenericInstructionTemperature() { return genericInstructionTemperature; }

    public void setGenericInstructionTemperature(String genericInstructionTemperature) { this.genericInstructionTemperature = genericInstructionTemperature; }

    public String getGrowthFormId() { return growthFormId; }

    public void setGrowthFormId(String growthFormId) { this.growthFormId = growthFormId; }

    public String getLeafBladeId() { return leafBladeId; }

    public void setLeafBladeId(String leafBladeId) { this.leafBladeId = leafBladeId; }

    public String getLeafMarginId() { return leafMarginId; }

    public void setLeafMarginId(String leafMarginId) { this.leafMarginId = leafMarginId; }

    public String getLeafNodeId() { return leafNodeId; }

    public void setLeafNodeId(String leafNodeId) { this.leafNodeId = leafNodeId; }

    // After a DAO query this object may carry only its id, because the foreign field is not
    // auto-refreshed; the other icon fields need a refresh before they are read.
    public PlantTypeIcon getPlantTypeIcon() { return plantTypeIcon; }

    public void setPlantTypeIcon(PlantTypeIcon plantTypeIcon) { this.plantTypeIcon = plantTypeIcon; }

    // Returns only what was set through setPlantTypePhotos or read from JSON; for a row loaded
    // from the database this stays null, and the stored photos are reached through
    // plantTypePhotoCollection.
    public List<PlantTypePhoto> getPlantTypePhotos() { return plantTypePhotos; }

    public void setPlantTypePhotos(List<PlantTypePhoto> plantTypePhotos) { this.plantTypePhotos = plantTypePhotos; }

    // This getter exposes the raw wrapper, null included, and gives Jackson a readable property
    // for the field.
    public Boolean getConsidersHemisphere() { return considersHemisphere; }

    // Short-circuit evaluation checks for null before unboxing, so null and FALSE both give false
    // and only TRUE gives true, with no NullPointerException.
    public boolean doesConsiderHemisphere() { return (considersHemisphere != null && considersHemisphere);  }

    // Unlike the other flag setters this accepts a Boolean, so passing null clears the value, and
    // doesConsiderHemisphere then reports false.
    public void setConsidersHemisphere(Boolean considersHemisphere) { this.considersHemisphere = considersHemisphere; }

}
