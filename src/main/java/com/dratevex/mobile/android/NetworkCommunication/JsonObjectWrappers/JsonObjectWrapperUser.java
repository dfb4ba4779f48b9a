/*
 * Holds one User in its user property, with user as the root name for a mapper that wraps or
 * unwraps roots; user stays null when the property is absent.
 */
package com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers;

import com.dratevex.mobile.android.Model.User;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonRootName;

/**
 * Unknown properties are skipped when reading, so extra fields do not fail deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("user")
public class JsonObjectWrapperUser extends JsonObjectWrapper {
    protected User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
