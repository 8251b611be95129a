/*
 * Tests Communication.httpGet against the local list server. A found file gives 0 with the file's
 * bytes as data, and a missing one gives status 404 with null data. A closed port gives -1 with an
 * error message containing "refused". The server is destroyed in finally even when an assertion
 * fails.
 */
package cz.calnora.girlfriend.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class CommunicationTest {

	@Test
	public void bodyStatusAndFailure() throws Exception {
		Process server = ListServer.start();
		try {
			Communication comm = new Communication();
			assertEquals(0, comm.httpGet(CommDialogs.URL + "kisses.txt"));
			assertEquals(new String(Files.readAllBytes(Paths.get("stubs/lists/girlfriend/kisses.txt")), "UTF-8"),
					new String(comm.getData(), "UTF-8"));

			comm = new Communication();
			assertEquals(404, comm.httpGet(CommDialogs.URL + "missing.txt"));
			assertEquals(null, comm.getData());

			// nothing listens on port 1
			assertEquals(-1, comm.httpGet("http://127.0.0.1:1/girlfriend/x.txt"));
			assertTrue(comm.getErrorMessage(), comm.getErrorMessage().contains("refused"));
		} finally {
			server.destroy();
		}
	}
}
