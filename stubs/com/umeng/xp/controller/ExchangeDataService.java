/*
 * Plain stand-in for Umeng's app-exchange data service (com.umeng.xp): it would hold the promoted
 * apps fetched from the ad server; no ad server is reached here, so it holds none.
 */
package com.umeng.xp.controller;

import java.util.ArrayList;
import java.util.List;

public class ExchangeDataService {

	private final List<String> apps = new ArrayList<String>();

	public List<String> getApps() {
		return apps;
	}
}
