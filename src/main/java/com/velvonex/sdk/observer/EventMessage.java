package com.velvonex.sdk.observer;

/**
 * An SDK event for the observers: what happened, and its data.
 */
public class EventMessage {

    public int what;
    public Object obj;

    public EventMessage(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }
}
