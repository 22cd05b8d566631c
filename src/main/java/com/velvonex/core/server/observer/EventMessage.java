/*
 * Payload passed to each observer: either a named event or a numeric code, plus one attached
 * object.
 */
package com.velvonex.core.server.observer;

/**
 * 观察者之间传递的消息：命名事件（统计上报）或数字事件（生命周期等），附带一个对象。
 */
public class EventMessage {
    private String mEvent;
    private int mWhat;
    private Object mObject;

    /**
     * Named form, where getWhat stays 0.
     */
    public EventMessage(String event, Object object) {
        mEvent = event;
        mObject = object;
    }

    /**
     * Numeric form, where getEvent returns null.
     */
    public EventMessage(int what, Object object) {
        mWhat = what;
        mObject = object;
    }

    public String getEvent() {
        return mEvent;
    }

    public int getWhat() {
        return mWhat;
    }

    public Object getObject() {
        return mObject;
    }

    /**
     * The attached object is not included.
     */
    @Override
    public String toString() {
        return "EventMessage{event=" + mEvent + ", what=" + mWhat + "}";
    }
}
