/*
 * The sending side of SDK events, implemented by VelvonexSDK.
 */
package com.velvonex.sdk.iapi.common;

import com.velvonex.sdk.observer.EventMessage;

public interface IObservable {

    void addObserver(IObserver observer);

    void notifyObservers(EventMessage message);
}
