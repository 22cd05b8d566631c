/*
 * Lazily created singleton that keeps a list of observers and calls update on each one, in
 * registration order, for every message passed to notifyObservers. Delivery is synchronous on the
 * caller's thread.
 */
package com.velvonex.core.server.observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件分发：各处通过notifyObservers发送事件，已注册的观察者依次收到。
 */
public class ObserverManager {

    public interface Observer {
        void update(EventMessage message);
    }

    private static ObserverManager sInstance;
    /**
     * The copy-on-write list lets an observer register while a notification is running without a
     * ConcurrentModificationException; the running loop keeps its own snapshot.
     */
    private final List<Observer> mObservers = new CopyOnWriteArrayList<>();

    private ObserverManager() {
    }

    public static synchronized ObserverManager getInstance() {
        if (sInstance == null) {
            sInstance = new ObserverManager();
        }
        return sInstance;
    }

    public void addObserver(Observer observer) {
        // Null and already registered observers are ignored, so each observer gets a message once.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void notifyObservers(EventMessage message) {
        // An exception thrown by one observer stops delivery to the observers after it.
        for (Observer observer : mObservers) {
            observer.update(message);
        }
    }
}
