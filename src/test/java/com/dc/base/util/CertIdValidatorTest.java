/*
 * Checks CertIdValidator against 18- and 15-character numbers, and checks parsing, check-code
 * calculation and what its main method prints.
 */
package com.dc.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Identity numbers of 15 and 18 digits.
 */
public class CertIdValidatorTest {

	@Test
	public void validAndInvalidNumbers() {
		assertTrue(CertIdValidator.isValid("32010219830913383X"));
		assertTrue(CertIdValidator.isValid("320102830913383"));
		// Differs from the valid first number only in its last character, the check code.
		assertFalse(CertIdValidator.isValid("320102198309133831"));
		// The valid first number with a lowercase check character is rejected.
		assertFalse(CertIdValidator.isValid("32010219830913383x"));
		assertFalse(CertIdValidator.isValid("320102198302303835"));
		assertFalse(CertIdValidator.isValid("320102831313383"));
		assertFalse(CertIdValidator.isValid("32010283091338A"));
		// Thirteen characters, a length of neither kind.
		assertFalse(CertIdValidator.isValid("3201028309133"));
		assertFalse(CertIdValidator.isValid(null));
		assertNull(CertIdValidator.parseCertIdValidator("12345"));
		CertIdValidator id = CertIdValidator.parseCertIdValidator("32010219830913383X");
		assertEquals("19830913", id.getBirthday());
		// The check code recomputed from the parsed 18-character number matches that number's own
		// last character.
		assertEquals('X', CertIdValidator.calcCheckCode(id.toCharArray()));
		try {
			// calcCheckCode accepts only the 18-character form.
			CertIdValidator.calcCheckCode("320102830913383".toCharArray());
			fail("a 15-digit array was accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void mainPrintsTrueTwice() {
		PrintStream original = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			CertIdValidator.main(new String[0]);
		} finally {
			System.setOut(original);
		}
		// Carriage returns are removed so the expected text holds for both line-ending styles.
		assertEquals("true\ntrue\n", out.toString().replace("\r", ""));
	}
}
