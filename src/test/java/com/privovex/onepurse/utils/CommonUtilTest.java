/*
 * Runs each CommonUtil validator on inputs it must accept and on inputs it must reject, all in one
 * test.
 */
package com.privovex.onepurse.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonUtilTest {

	@Test
	public void checksOnGoodAndBadInput() {
		assertTrue(CommonUtil.isMobileNO("13800138000"));
		// This has the same length as the accepted number and differs only in its second digit,
		// yet it must be rejected.
		assertFalse(CommonUtil.isMobileNO("12800138000"));
		assertFalse(CommonUtil.isMobileNO("1380013800"));

		assertTrue(CommonUtil.isCertificate("11010519491231002X"));
		// This matches the accepted value except that it ends in 1 instead of X, and it must be
		// rejected.
		assertFalse(CommonUtil.isCertificate("110105194912310021"));
		// A 15-character value passes as well as the 18-character form.
		assertTrue(CommonUtil.isCertificate("110105491231002"));

		assertTrue(CommonUtil.isCard("6225880137005678"));
		assertFalse(CommonUtil.isCard("62258801370"));
		assertFalse(CommonUtil.isCard("6225abcd37005678"));

		assertTrue(CommonUtil.isValidCode("123456"));
		assertFalse(CommonUtil.isValidCode("12a4"));

		assertTrue(CommonUtil.checkEmail("user@example.com"));
		assertFalse(CommonUtil.checkEmail("user@"));
	}
}
