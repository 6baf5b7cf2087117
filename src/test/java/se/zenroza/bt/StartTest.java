package se.zenroza.bt;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: runs the app from its launcher, writes target/screen.png and prints the screen's texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	@Test
	public void firstStartLandsOnLogin() throws Exception
	{
		Host h = Host.launch();
		h.screenshot("target/screen.png");
		System.out.println("Screen: " + h.front().getClass().getSimpleName() + "\n" + h.screenText());
		h.front(MainLoginActivity.class);
		assertTrue(h.screenText().contains("Facebook"));
	}
}
