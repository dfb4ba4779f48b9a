package com.dratevex.mobile.android.NetworkCommunication.StyleStrategies;

import org.codehaus.jackson.map.PropertyNamingStrategy;

/**
 * The server's JSON style: Java's camelCase names become lower snake_case, for fields, getters,
 * setters and constructor parameters alike (e.g. dataUrl becomes data_url).
 */
public class StyleStrategy extends PropertyNamingStrategy.LowerCaseWithUnderscoresStrategy {
}
