/*
 * Checks the CSV written by GlowApiService.main with the seeded projects, and that login gives a
 * token only for a matching username and password.
 */
package com.sylatix.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProjectsCsvTest extends StubTest {

	@Test
	void mainWritesEverySeededProject() throws Exception {
		// main writes projects.csv in the working directory; an old copy is deleted first so a
		// stale file can't pass.
		Path csv = Path.of("projects.csv");
		Files.deleteIfExists(csv);
		GlowApiService.main(new String[] { host(), "ana", "ana-secret" });
		// The header keeps its trailing space; names and manager lists are quoted, and states are
		// not.
		assertEquals(List.of("Name, Project Managers, State ",
				"\"Acme - Portal\",\"[Carla Ruiz]\",ACTIVE",
				"\"Acme - Billing\",\"[Carla Ruiz, Bruno Diaz]\",CLOSED",
				"\"Globex - Mobile App\",\"[Bruno Diaz]\",ACTIVE",
				"\"Globex - Data Lake\",\"[Carla Ruiz]\",ON_HOLD"),
				Files.readAllLines(csv));
	}

	@Test
	void loginGivesATokenOnlyForTheRightPair() throws Exception {
		String token = login("bruno");
		assertNotNull(token);
		assertEquals(4, api.getProjects(token, "PM_INFO").size());
		// A wrong password gives null, and an empty token gives null rather than a list.
		assertNull(api.login("bruno", "ana-secret"));
		assertNull(api.getProjects("", "PM_INFO"));
	}
}
