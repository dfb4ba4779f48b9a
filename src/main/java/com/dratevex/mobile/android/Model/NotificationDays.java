/*
 * NotificationDays is a row in the "notification_day" table that holds one flag per weekday and is
 * linked to a User by a foreign key. Jackson reads and writes it under the root
 * "notification_days" and leaves the id and user out. The flags are nullable Booleans, but the
 * setters take a primitive boolean, so once a day has been set it cannot be returned to null
 * through them.
 */
package com.dratevex.mobile.android.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonRootName;

@DatabaseTable(tableName = "notification_day")
@JsonRootName("notification_days")
public class NotificationDays {

    /**
     * Assigned by the database when the row is inserted, so it stays 0 on a new object until it is
     * saved.
     */
    @DatabaseField(generatedId = true)
	@JsonIgnore
    protected int id;

    /**
     * Only the user's id is stored in this row; on load, ORMLite fills in just that id unless the
     * User is refreshed.
     */
    @DatabaseField(foreign = true)
	@JsonIgnore
    protected User user;

    // null while the day has not been set
    @DatabaseField
    protected Boolean mon = null;

    @DatabaseField
    protected Boolean tue = null;

    @DatabaseField
    protected Boolean wed = null;

    @DatabaseField
    protected Boolean thu = null;

    @DatabaseField
    protected Boolean fri = null;

    @DatabaseField
    protected Boolean sat = null;

    @DatabaseField
    protected Boolean sun = null;

    NotificationDays() {
        // all persisted classes must define a no-arg constructor with at least package visibility
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns null for a day that was never set; assigning that result to a primitive boolean
     * throws NullPointerException. The getters for the other days behave the same way.
     */
    public Boolean isMon() {
        return mon;
    }

    public void setMon(boolean mon) {
        this.mon = mon;
    }

    public Boolean isTue() {
        return tue;
    }

    public void setTue(boolean tue) {
        this.tue = tue;
    }

    public Boolean isWed() {
        return wed;
    }

    public void setWed(boolean wed) {
        this.wed = wed;
    }

    public Boolean isThu() {
        return thu;
    }

    public void setThu(boolean thu) {
        this.thu = thu;
    }

    public Boolean isFri() {
        return fri;
    }

    public void setFri(boolean fri) {
        this.fri = fri;
    }

    public Boolean isSat() {
        return sat;
    }

    public void setSat(boolean sat) {
        this.sat = sat;
    }

    public Boolean isSun() {
        return sun;
    }

    public void setSun(boolean sun) {
        this.sun = sun;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user){
        this.user=user;
    }
}
