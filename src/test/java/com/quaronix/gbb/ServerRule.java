package com.quaronix.gbb;

import com.quaronix.gbb.data.ConfigDatas;

import org.junit.rules.ExternalResource;

import gbbhost.AppStart;
import gbbserver.StandInServer;

/**
 * Installs the app on the device as the start does, runs the stand-in server on free loopback
 * ports for one test and points the app at it. Used as a @Rule, so it starts after Robolectric's
 * application has read raw/client.
 */
public class ServerRule extends ExternalResource {
	public final StandInServer server = new StandInServer();

	@Override
	protected void before() throws Exception {
		AppStart.install();
		server.start(0, 0);
		ConfigDatas.HOST = "http://127.0.0.1:" + server.getHttpPort() + "/";
		ConfigDatas.IM_HOST = "ws://127.0.0.1:" + server.getWsPort();
	}

	@Override
	protected void after() {
		try {
			server.stop();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
