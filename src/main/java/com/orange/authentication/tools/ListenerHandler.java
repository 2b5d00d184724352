/*
 * Fans listener calls out across threads. A dynamic proxy implementing T is handed out as the
 * sending listener, and each call on it is posted to this handler's looper. There the same method
 * is invoked with the same arguments on every registered receiving listener. Dispatch iterates
 * while holding the synchronized set's lock, so an add or remove waits until the current dispatch
 * ends.
 */
package com.orange.authentication.tools;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ListenerHandler<T> extends Handler implements InvocationHandler {

	/**
	 * Dispatches on the main looper.
	 */
	@SuppressWarnings("unchecked")
	public ListenerHandler(final Class<T> clazz) {
		this(clazz, Looper.getMainLooper());
	}

	@SuppressWarnings("unchecked")
	public ListenerHandler(final Class<T> clazz, final Looper looper) {
		super(looper);
		mSendingListener = (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[] { clazz }, this);
	}

	public T getSendingListener() {
		return mSendingListener;
	}

	public synchronized void addReceivingListener(final T listener) {
		if(listener == null) {
			throw new NullPointerException("listener must not be null");
		}
		mReceivingListeners.add(listener);
	}

	public synchronized void removeReceivingListener(final T listener) {
		if(listener == null) {
			throw new NullPointerException("listener must not be null");
		}
		mReceivingListeners.remove(listener);
	}

	@Override
	public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
		post(new Runnable() {
			@Override
			public void run() {
				try {
					final Set<T> listeners = getReceivingListeners();
					synchronized(listeners) {
						for(T listener : listeners) {
							method.invoke(listener, args);
						}
					}
				} catch(RuntimeException e) {
					throw e;
				} catch(Throwable e) {
					throw new RuntimeException("Unexpected throwable", e);
				}
			}
		});
		return null;
	}

	Set<T> getReceivingListeners() {
		return mReceivingListeners;
	}

	private final Set<T> mReceivingListeners = Collections.synchronizedSet(new HashSet<T>());
	private final T mSendingListener;

}
