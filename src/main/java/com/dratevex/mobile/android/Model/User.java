/*
 * Holds one user's account and preference data, persisted by OrmLite in the users table and mapped
 * by Jackson under the root name user, ignoring unknown JSON properties. Most preference flags are
 * nullable Boolean fields, where null means never set. Each flag has a raw getter that can return
 * null and a Check variant that turns null into false. The int limits and levels start at -1, and
 * notification day choices live in a separate NotificationDays row referenced by foreign key.
 */
package com.dratevex.mobile.android.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonRootName;

@DatabaseTable(tableName = "users")
@JsonRootName("user")
@JsonIgnoreProperties(ignoreUnknown = true)

public class User
{
	/**
	 * The id is the primary key but is not generated, so callers must supply it through setId
	 * before the row is stored.
	 */
	@DatabaseField(id = true)
	protected int id;

	@DatabaseField
	protected String email;
	
	@DatabaseField
	protected String password;
	
	@DatabaseField
	protected String country;
	
	@DatabaseField
	protected String locale;
	
	@DatabaseField
	protected String singleAccessToken;

	@DatabaseField
	protected String timeZone;

	@DatabaseField
	protected String trackingId;

	@DatabaseField
	protected String iphoneUdid;

	@DatabaseField
	protected String deviceUdid;

	/**
	 * This and the other Boolean flags stay null until set, so an unset flag is kept apart from an
	 * explicit false.
	 */
	@DatabaseField
	protected Boolean interim = null;

	@DatabaseField
	protected String firstName;

	@DatabaseField
	protected String lastName;

	/**
	 * Latitude and longitude use nullable wrappers, so a missing position stays null instead of
	 * turning into 0.0, which is a valid coordinate.
	 */
	@DatabaseField
	protected Float latitude = null;

	@DatabaseField
	protected Float longitude = null;

	@DatabaseField
	protected Boolean notificationTaskWaterOn = null;

	@DatabaseField
	protected Boolean notificationTaskMistOn = null;

	@DatabaseField
	protected Boolean notificationTaskFertilizerOn = null;

	@DatabaseField
	protected Boolean notificationTaskTemperatureOn = null;

	@DatabaseField
	protected Boolean notificationTaskLightOn = null;

	@DatabaseField
	protected Date notificationPreferredTime;

	@DatabaseField
	protected Boolean notificationChannelEmailOn = null;

	@DatabaseField
	protected Boolean notificationChannelPushOn = null;

	@DatabaseField
	protected Boolean reminderOn = null;

	@DatabaseField
	protected Boolean alarmTaskWaterOn = null;

	@DatabaseField
	protected Boolean alarmTaskLightOn = null;

	@DatabaseField
	protected Boolean alarmTaskTemperatureOn = null;

	/**
	 * This and the other int settings start at -1, so a value that was never assigned can be told
	 * apart by comparing against -1.
	 */
	@DatabaseField
	protected int notificationLevelWhat = -1;

	@DatabaseField
	protected int notificationLevelVolume = -1;

	@DatabaseField
	protected String notificationFrequency;

	/**
	 * Stored as a column holding the NotificationDays id. With canBeNull=false the column is
	 * created NOT NULL, so this reference must be set before the user row is written.
	 */
	@DatabaseField(foreign = true, canBeNull = false)
	protected NotificationDays notificationDays = null;

	@DatabaseField
	protected int maxPlantCount = -1;

	@DatabaseField
	protected int maxSpacesCount = -1;
	
	@DatabaseField
	protected Boolean onSouthernHemisphere = null;

	public User()
	{
		// Default constructor
	}

	/**
	 * Sets only the interim flag; every other field keeps its default, including id 0 until setId
	 * is called.
	 */
	public User(boolean isInterim)
	{
		this.interim = isInterim;
	}

	public int getId()
	{
		return this.id;
	}

	public void setId(int pId)
	{
		this.id = pId;
	}

	public String getEmail()
	{
		return this.email;
	}

	public void setEmail(String pEmail)
	{
		this.email = pEmail;
	}
	
	public String getPassword()
	{
		return this.password;
	}

	public void setPassword(String pPassword)
	{
		this.password = pPassword;
	}

	/**
	 * Null-safe form of isInterim: an unset flag gives false and true gives true. The return type
	 * is a boxed Boolean, but the value is never null.
	 */
	public Boolean isInterimCheck()
	{
		return (this.interim == null ? false : this.interim);
	}

	/**
	 * May return null when the flag was never set, so unboxing it straight into a boolean would
	 * throw NullPointerException.
	 */
	public Boolean isInterim()
	{
		return this.interim;
	}

	/**
	 * Takes a primitive, so once set the flag can't be put back to null here. The same holds for
	 * every notification, reminder and alarm setter below.
	 */
	public void setInterim(boolean pInterim)
	{
		this.interim = pInterim;
	}
	
	public String getSingleAccessToken()
	{
		return this.singleAccessToken;
	}

	public void setSingleAccessToken(String pSingleAccessToken)
	{
		this.singleAccessToken = pSingleAccessToken;
	}

	public String getIphoneUdid()
	{
		return this.iphoneUdid;
	}

	public void setIphoneUdid(String pIphoneUdid)
	{
		this.iphoneUdid = pIphoneUdid;
	}

	public String getDeviceUdid()
	{
		return this.deviceUdid;
	}

	public void setDeviceUdid(String pDeviceUdid)
	{
		this.deviceUdid = pDeviceUdid;
	}

	public String getFirstName()
	{
		return this.firstName;
	}

	public void setFirstName(String pFirstName)
	{
		this.firstName = pFirstName;
	}

	public String getLastName()
	{
		return this.lastName;
	}

	public void setLastName(String pLastName)
	{
		this.lastName = pLastName;
	}

	public Float getLatitude()
	{
		return this.latitude;
	}

	public void setLatitude(Float pLatitude)
	{
		this.latitude = pLatitude;
	}

	public Float getLongitude()
	{
		return this.longitude;
	}

	public void setLongitude(Float pLongitude)
	{
		this.longitude = pLongitude;
	}

	public String getLocale()
	{
		return this.locale;
	}

	public void setLocale(String pLocale)
	{
		this.locale = pLocale;
	}

	public String getTimeZone()
	{
		return this.timeZone;
	}

	public void setTimeZone(String pTimeZone)
	{
		this.timeZone = pTimeZone;
	}

	public String getCountry()
	{
		return this.country;
	}

	public void setCountry(String pCountry)
	{
		this.country = pCountry;
	}

	public Boolean isNotificationTaskWaterOn()
	{
		return this.notificationTaskWaterOn;
	}

	/**
	 * Uses the same null-to-false rule as isInterimCheck. Each notification, reminder and alarm
	 * flag below pairs a raw getter with such a Check variant.
	 */
	public Boolean isNotificationTaskWaterOnCheck()
	{
		return (this.notificationTaskWaterOn == null ? false: this.notificationTaskWaterOn);
	}

	public void setNotificationTaskWaterOn(boolean pNotificationTaskWaterOn)
	{
		this.notificationTaskWaterOn = pNotificationTaskWaterOn;
	}

	public Boolean isNotificationTaskMistOn()
	{
		return this.notificationTaskMistOn;
	}

	public Boolean isNotificationTaskMistOnCheck()
	{
		return (this.notificationTaskMistOn == null ? false: this.notificationTaskMistOn);
	}

	public void setNotificationTaskMistOn(boolean pNotificationTaskMistOn)
	{
		this.notificationTaskMistOn = pNotificationTaskMistOn;
	}

	public Boolean isNotificationTaskFertilizerOn()
	{
		return this.notificationTaskFertilizerOn;
	}

	public Boolean isNotificationTaskFertilizerOnCheck()
	{
		return (this.notificationTaskFertilizerOn == null ? false: this.notificationTaskFertilizerOn);
	}

	public void setNotificationTaskFertilizerOn(boolean pNotificationTaskFertilizerOn)
	{
		this.notificationTaskFertilizerOn = pNotificationTaskFertilizerOn;
	}

	public Boolean isNotificationTaskTemperatureOn()
	{
		return this.notificationTaskTemperatureOn;
	}

	public Boolean isNotificationTaskTemperatureOnCheck()
	{
		return (this.notificationTaskTemperatureOn == null ? false: this.notificationTaskTemperatureOn);
	}

	public void setNotificationTaskTemperatureOn(boolean pNotificationTaskTemperatureOn)
	{
		this.notificationTaskTemperatureOn = pNotificationTaskTemperatureOn;
	}

	public Boolean isNotificationTaskLightOn()
	{
		return this.notificationTaskLightOn;
	}

	public Boolean isNotificationTaskLightOnCheck()
	{
		return (this.notificationTaskLightOn == null ? false: this.notificationTaskLightOn);
	}

	public void setNotificationTaskLightOn(boolean pNotificationTaskLightOn)
	{
		this.notificationTaskLightOn = pNotificationTaskLightOn;
	}

	/**
	 * Returns null when no preferred time was stored.
	 */
	public Date getNotificationPreferredTime()
	{
		return this.notificationPreferredTime;
	}

	public void setNotificationPreferredTime(Date pNotificationPreferredTime)
	{
		this.notificationPreferredTime = pNotificationPreferredTime;
	}

	public Boolean isNotificationChannelEmailOn()
	{
		return this.notificationChannelEmailOn;
	}

	public Boolean isNotificationChannelEmailOnCheck()
	{
		return (this.notificationChannelEmailOn == null ? false: this.notificationChannelEmailOn);
	}

	public void setNotificationChannelEmailOn(boolean pNotificationChannelEmailOn)
	{
		this.notificationChannelEmailOn = pNotificationChannelEmailOn;
	}

	public Boolean isNotificationChannelPushOn()
	{
		return this.notificationChannelPushOn;
	}

	public Boolean isNotificationChannelPushOnCheck()
	{
		return (this.notificationChannelPushOn == null ? false: this.notificationChannelPushOn);
	}

	public void setNotificationChannelPushOn(boolean pNotificationChannelPushOn)
	{
		this.notificationChannelPushOn = pNotificationChannelPushOn;
	}

	public Boolean isReminderOn()
	{
		return reminderOn;
	}

	public Boolean isReminderOnCheck()
	{
		return (this.reminderOn == null ? false: this.reminderOn);
	}

	public void setReminderOn(boolean pReminderOn)
	{
		this.reminderOn = pReminderOn;
	}

	public Boolean isAlarmTaskWaterOn()
	{
		return this.alarmTaskWaterOn;
	}

	public Boolean isAlarmTaskWaterOnCheck()
	{
		return (this.alarmTaskWaterOn == null ? false: this.alarmTaskWaterOn);
	}

	public void setAlarmTaskWaterOn(boolean pAlarmTaskWaterOn)
	{
		this.alarmTaskWaterOn = pAlarmTaskWaterOn;
	}

	public Boolean isAlarmTaskLightOn()
	{
		return this.alarmTaskLightOn;
	}

	public Boolean isAlarmTaskLightOnCheck()
	{
		return (this.alarmTaskLightOn == null ? false: this.alarmTaskLightOn);
	}

	public void setAlarmTaskLightOn(boolean pAlarmTaskLightOn)
	{
		this.alarmTaskLightOn = pAlarmTaskLightOn;
	}

	public Boolean isAlarmTaskTemperatureOn()
	{
		return this.alarmTaskTemperatureOn;
	}

	public Boolean isAlarmTaskTemperatureOnCheck()
	{
		return (this.alarmTaskTemperatureOn == null ? false: this.alarmTaskTemperatureOn);
	}

	public void setAlarmTaskTemperatureOn(boolean pAlarmTaskTemperatureOn)
	{
		this.alarmTaskTemperatureOn = pAlarmTaskTemperatureOn;
	}

	/**
	 * Returns -1 when the level was never assigned.
	 */
	public int getNotificationLevelWhat()
	{
		return this.notificationLevelWhat;
	}

	public void setNotificationLevelWhat(int pNotificationLevelWhat)
	{
		this.notificationLevelWhat = pNotificationLevelWhat;
	}

	public int getNotificationLevelVolume()
	{
		return this.notificationLevelVolume;
	}

	public void setNotificationLevelVolume(int pNotificationLevelVolume)
	{
		this.notificationLevelVolume = pNotificationLevelVolume;
	}

	public String getNotificationFrequency()
	{
		return this.notificationFrequency;
	}

	public void setNotificationFrequency(String pNotificationFrequency)
	{
		this.notificationFrequency = pNotificationFrequency;
	}

	public NotificationDays getNotificationDays()
	{
		return this.notificationDays;
	}

	public void setNotificationDays(NotificationDays pNotificationDays)
	{
		this.notificationDays = pNotificationDays;
	}

	/**
	 * Returns -1 when never assigned, so code that uses this as a count must check for that value
	 * first.
	 */
	public int getMaxPlantCount()
	{
		return maxPlantCount;
	}

	public void setMaxPlantCount(int maxPlantCount)
	{
		this.maxPlantCount = maxPlantCount;
	}

	public int getMaxSpacesCount()
	{
		return maxSpacesCount;
	}

	public void setMaxSpacesCount(int maxSpacesCount)
	{
		this.maxSpacesCount = maxSpacesCount;
	}
	
	/**
	 * Raw value that may be null, unlike isOnSouthernHemisphere below.
	 */
	public Boolean getOnSouthernHemisphere()
	{
		return onSouthernHemisphere;
	}

	/**
	 * Treats null as false and returns a primitive, so null gives false and TRUE gives true, the
	 * same rule as the Check methods.
	 */
	public boolean isOnSouthernHemisphere()
	{
		return onSouthernHemisphere != null && onSouthernHemisphere;
	}

	/**
	 * Unlike the other flag setters, this one accepts a Boolean, so passing null clears the value
	 * back to unset.
	 */
	public void setOnSouthernHemisphere(Boolean onSouthernHemisphere)
	{
		this.onSouthernHemisphere = onSouthernHemisphere;
	}

	public String getTrackingId()
	{
		return this.trackingId;
	}

	public void setTrackingId(String trackingId)
	{
		this.trackingId = trackingId;
	}
}
