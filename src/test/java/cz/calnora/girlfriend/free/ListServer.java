package cz.calnora.girlfriend.free;

import java.io.IOException;
import java.net.Socket;

/** Starts the list server stand-in (stubs/lists on 127.0.0.1:80), as the README says. */
class ListServer {
	static Process start() throws Exception {
		// Output is discarded so that an unread pipe cannot fill up and block the server.
		Process server = new ProcessBuilder("python3", "-m", "http.server", "80", "--bind", "127.0.0.1",
				"--directory", "stubs/lists").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Polls 100 times at 100 ms, about ten seconds, before giving up.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", 80)) {
				return server;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IOException("the list server did not start");
	}
}
