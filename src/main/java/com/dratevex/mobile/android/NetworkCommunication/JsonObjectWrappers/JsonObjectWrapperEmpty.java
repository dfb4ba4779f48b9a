/*
 * A JsonObjectWrapper with no fields and no root name.
 */
package com.dratevex.mobile.android.NetworkCommunication.JsonObjectWrappers;

public class JsonObjectWrapperEmpty extends JsonObjectWrapper {
}
