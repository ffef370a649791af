/*
 * Checks that app log lines reach a SMLog_*.log file in the logs folder under the external files
 * directory, polling up to five seconds for the welcome screen's onCreate line. Then, once the
 * logcat child processes are killed, no new file may appear within three seconds.
 */
package com.calmelio.ctm.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LogTest extends AppTest {

	@Test
	public void appLinesGoToTheLogFile() throws Exception {
		startWithServer();
		File logs = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "logs");
		String log = "";
		for (int i = 0; i < 50 && !log.contains("I/WelcomeScreenActivity ]"); i++) {
			host.waitFor(Duration.ofMillis(100));
			File[] files = logs.listFiles((dir, name) -> name.matches("SMLog_.*\\.log"));
			log = files == null || files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()));
		}
		assertTrue(log, log.contains("I/WelcomeScreenActivity ]\nonCreate"));
		// logcat ends: no more files
		int files = logs.list().length;
		// Each logcat process's descendants are destroyed before the process itself.
		ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").contains("logcat")).forEach(p -> {
			p.descendants().forEach(ProcessHandle::destroy);
			p.destroy();
		});
		host.waitFor(Duration.ofSeconds(3));
		assertEquals(files, logs.list().length);
	}
}
