/*
 * Adapts a WatchListener to IWatchListener by forwarding each callback. With a null listener,
 * onWatch does nothing and the two map-returning callbacks return null.
 */
package com.alibaba.ha.adapter.service.watch;

import com.alibaba.motu.watch.IWatchListener;

import java.util.Map;

public class WatchListenerAdapter implements IWatchListener {

	private WatchListener watchListener = null;
	
	public WatchListenerAdapter(WatchListener watchListener) {
		this.watchListener = watchListener;
	}
	
	@Override
	public void onWatch(Map<String, Object> watchData) {
		if (watchListener != null) {
			watchListener.onWatch(watchData);
		}
	}

	@Override
	public Map<String, String> onCatch() {
		if (watchListener != null) {
			return watchListener.onCatch();
		}
		
		return null;
	}

	@Override
	public Map<String, String> onListener(Map<String, Object> liveData) {
		if (watchListener != null) {
			return watchListener.onListener(liveData);
		}
		
		return null;
	}

}
