/*
 * Plain holder for an event's code, name and picture values.
 */
package com.mivono.appyvent.Objects;

public class BranchIoObject {
    public String eventCode;
    public String eventName;
    public String eventPic;

}
