/*
 * Shared id and location fields for image subclasses, stored by ORMLite and serializable by Java.
 * An image is found either remotely through dataUrl or locally through dataFileName while it waits
 * for upload, and subclasses add nothing that these accessors depend on.
 */
package com.dratevex.mobile.android.Model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Common part of PlantPhoto, PlantTypePhoto and PlantTypeIcon. Not a table itself: ORMLite takes
 * these fields into each subclass's table. Plant stores PlantPhoto arrays by Java serialization,
 * so this class must stay serializable.
 */
public abstract class Image implements Serializable {

    /**
     * A fixed value, so serialized data still matches this class after compatible field changes
     * instead of failing on a computed mismatch.
     */
    private static final long serialVersionUID = 5214336780512294113L;

    /**
     * Assigned by the server, not generated, so createOrUpdate keeps it.
     */
    @DatabaseField(id = true)
    protected int id;

    /**
     * Remote URL of the image, usually ending in original.png.
     */
    @DatabaseField
    protected String dataUrl;

    /**
     * Absolute local path of a picked image that is still to be uploaded.
     */
    @DatabaseField
    protected String dataFileName;

    /**
     * A no-argument constructor for subclasses; ORMLite builds each row object through one before
     * filling its fields.
     */
    protected Image() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getDataFileName() {
        return dataFileName;
    }

    public void setDataFileName(String dataFileName) {
        this.dataFileName = dataFileName;
    }
}
