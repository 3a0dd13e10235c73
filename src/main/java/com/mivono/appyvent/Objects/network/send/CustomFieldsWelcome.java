/*
 * Plain pair of strings, an identifier with its value, with no behaviour.
 */
package com.mivono.appyvent.Objects.network.send;

public class CustomFieldsWelcome {
    public String identifier;
    public String value;
}
