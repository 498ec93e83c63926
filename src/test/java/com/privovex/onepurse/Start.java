package com.privovex.onepurse;

import org.junit.Test;

/** The README's start command: runs the app from its launcher activity against the server and prints the first screen. */
public class Start extends AppTestBase {
	@Test
	public void start() {
		MainActivity main = startApp();
		System.out.println("---- " + main.getClass().getSimpleName() + " ----");
		System.out.print(text(main));
		System.out.println("----");
	}
}
