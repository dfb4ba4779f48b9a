/*
 * Empty abstract base that the JSON wrapper classes extend.
 */
package com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers;

public abstract class JsonObjectWrapper {
}
