package com.sylatix.api;

import glow.GlowServer;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Starts the Glow stub server, seeded afresh, before each test and points the client at it. */
abstract class StubTest {

	protected final GlowApiService api = new GlowApiService();
	protected GlowServer glow;

	@BeforeEach
	void startGlow() throws Exception {
		// Port 0 takes a free port and the seed is read again for each test. Tests thus never
		// share a port or see each other's changes.
		glow = new GlowServer(0, Path.of("stubs/glow-seed.json"));
		// setHost is static, so it is set again for each new server before any call.
		GlowApiService.setHost(host());
	}

	@AfterEach
	void stopGlow() {
		glow.stop();
	}

	protected String host() {
		return "http://localhost:" + glow.getPort();
	}

	protected String login(String username) throws Exception {
		// Every seeded password is the username followed by "-secret".
		return api.login(username, username + "-secret");
	}
}
