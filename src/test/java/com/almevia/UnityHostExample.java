/*
 * Plays the Unity side off-device: everything runs on the test thread. The main looper is idled
 * after launch and after each call, so posted work such as the push client id or dialogs has
 * happened before the next line runs.
 */
package com.almevia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part and no more: launches MainActivity as Android would, then for each line
 * "Method argument" of the file named by -Dcalls calls MyPlatform's static String method of that
 * name, as AndroidJavaClass.CallStatic does, and prints what it returns.
 * Run: mvn test -Dtest=UnityHostExample -Dcalls=unity-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void run() throws Exception
	{
		// Log lines print to standard output, mixed in with the returned values.
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();

		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8))
		{
			if (line.trim().isEmpty())
			{
				continue;
			}
			// Splits at the first space only, so the argument may hold spaces, such as JSON; a
			// line with no space passes null.
			String[] call = line.trim().split(" ", 2);
			// getMethod finds only public methods with one String parameter; any other name throws
			// and ends the run.
			Object ret = MyPlatform.class.getMethod(call[0], String.class).invoke(null, call.length > 1 ? call[1] : null);
			shadowOf(Looper.getMainLooper()).idle();
			// Methods that return nothing print "null".
			System.out.println(call[0] + " -> " + ret);
		}
	}
}
