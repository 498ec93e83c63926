package com.privovex.onepurse;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.privovex.onepurse.activity.*;

public class WalletJobsTest extends AppTestBase {
	@Test
	public void walletTab() {
		MainActivity main = loginAs("13800138000", "123456");
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		System.out.println(text(main));
	}
}
