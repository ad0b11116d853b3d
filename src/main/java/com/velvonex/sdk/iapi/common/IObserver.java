/*
 * Receives each EventMessage together with its sender; the message's what field tells the kind.
 */
package com.velvonex.sdk.iapi.common;

import com.velvonex.sdk.observer.EventMessage;

public interface IObserver {

    void update(IObservable observable, EventMessage message);
}
