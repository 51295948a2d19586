package com.dangdang.original.shelf.wifi;

public enum WifiManager$Method {
	GET, PUT, POST, DELETE;
	static WifiManager$Method fromName(String name) {
		for (WifiManager$Method m : WifiManager$Method.values()) {
			if (m.toString().equalsIgnoreCase(name)) {
				return m;
			}
		}
		return null;
	}
}
