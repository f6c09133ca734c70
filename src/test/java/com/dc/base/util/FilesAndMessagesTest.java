/*
 * Checks the file helpers, the message bundle lookup, and how the exceptions turn message keys
 * into text. The upload-directory test swaps the thread's context class loader for one that sees
 * only a temporary messages.properties file, then restores it in a finally block so later tests
 * get the normal bundle back. The file test works inside a fresh temp directory. The message tests
 * rely on the MSG_ keys in the bundle on the test class path.
 */
package com.dc.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dc.base.exception.ApplicationException;
import com.dc.base.exception.ExceptionForward;
import com.dc.base.exception.FilterFormatNotValidException;
import com.dc.base.util.resources.MessageInfo;
import com.dc.base.util.resources.MessageReader;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

/**
 * DcFileUtils, MessageReader and MessageInfo, and the exceptions' messages.
 */
public class FilesAndMessagesTest {

	@Test
	public void uploadDirComesFromTheMessagesElseTheWebRoot() throws Exception {
		// With no upload directory in the messages, the path falls back to the servlet context's
		// root, so the mock context is rooted at a temp directory. Comparing canonical paths
		// ignores differences of form between the two strings.
		File root = Files.createTempDirectory("web").toFile();
		MockHttpServletRequest request = new MockHttpServletRequest(new MockServletContext("file:" + root.getPath()));
		assertEquals(root.getCanonicalPath(), new File(DcFileUtils.getWebFilePath(request)).getCanonicalPath());

		File bundleDir = Files.createTempDirectory("bundle").toFile();
		Files.write(new File(bundleDir, "messages.properties").toPath(), "common.upload.dir=/data/upload".getBytes());
		Thread thread = Thread.currentThread();
		ClassLoader original = thread.getContextClassLoader();
		// A null parent means this loader sees only the bundle directory and not the test class
		// path, so its common.upload.dir entry is the one found.
		thread.setContextClassLoader(new URLClassLoader(new URL[] { bundleDir.toURI().toURL() }, null));
		try {
			assertEquals("/data/upload", DcFileUtils.getWebFilePath(request));
		} finally {
			// Restoring in finally keeps a failed assertion from leaving the swapped loader on the
			// thread for later tests.
			thread.setContextClassLoader(original);
		}
	}

	@Test
	public void filesAreMadeCheckedAndDeleted() throws Exception {
		String base = Files.createTempDirectory("files").toFile().getPath();
		// makDir returns 0 here after creating both missing levels, a and b.
		assertEquals(0, DcFileUtils.makDir(base + "/a/b"));
		assertTrue(DcFileUtils.isExist(base + "/a/b"));
		// makeFile creates the missing parent directories c and d before the file itself.
		File file = DcFileUtils.makeFile(base + "/c/d/e.txt");
		assertTrue(file.isFile());
		assertTrue(DcFileUtils.deleteFile(file.getPath()));
		assertFalse(DcFileUtils.isExist(file.getPath()));
		// Deleting a path that is already gone still returns true.
		assertTrue(DcFileUtils.deleteFile(file.getPath()));
	}

	@Test
	public void messagesAndExceptionTexts() {
		// getMessage returns the raw pattern with {0} unfilled, and null for an unknown key.
		assertEquals("{0} is not a valid integer", MessageReader.getMessage("MSG_02"));
		assertNull(MessageReader.getMessage("no.such.key"));
		// MessageInfo fills the placeholders from its arguments and falls back to the key itself
		// when the bundle has no such message.
		assertEquals("abc is not a valid integer", new MessageInfo("MSG_02", new String[] { "abc" }).getMessage());
		assertEquals("no.such.key", new MessageInfo("no.such.key").getMessage());

		// A string that is a known key is resolved to its text while the key is kept. A string
		// that is not a key is used as the message unchanged.
		ApplicationException byKey = new ApplicationException("MSG_03");
		assertEquals("{0} is not a valid long", byKey.getMessage());
		assertEquals("MSG_03", byKey.getMessageKey());
		ApplicationException plain = new ApplicationException("Excute AfterCallAble error!");
		assertEquals("Excute AfterCallAble error!", plain.getMessage());
		// The filter exception takes its text from the formatted MessageInfo and keeps that info
		// as the first entry of its error list.
		FilterFormatNotValidException filter = new FilterFormatNotValidException(
				new MessageInfo("MSG_01", new String[] { "someday" }));
		assertEquals("someday is not a valid date", filter.getMessage());
		assertEquals("MSG_01", filter.getErrorList().get(0).getId());
	}

	@Test
	public void anExceptionWithAForwardKeepsItsMessageKey() {
		// The key from the MessageInfo is kept even when a forward target is given.
		ApplicationException forwarded = new ApplicationException(new MessageInfo("MSG_06", new String[] { "x" }),
				new ExceptionForward("/error"));
		assertEquals("MSG_06", forwarded.getMessageKey());
	}
}
