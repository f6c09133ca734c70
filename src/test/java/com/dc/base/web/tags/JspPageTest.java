/*
 * Starts an embedded Tomcat on a free loopback port, with a web app built in a temp directory
 * holding one JSP and a jar with the tag library descriptor copied from the test class path. The
 * page renders three tags and then two allow blocks; the test fetches it over HTTP and checks the
 * markup. Code data comes from CodeBookTest.load. The security context is switched to a global
 * strategy so the login made on the test thread is seen by Tomcat's request threads, and stop sets
 * it back to thread-local.
 */
package com.dc.base.web.tags;

import static org.junit.Assert.assertTrue;

import com.dc.base.test.TestUsers;
import com.dc.base.util.codebook.CodeBookTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * A JSP page in an embedded Tomcat uses the tags through the tag library descriptor, shipped
 * in a jar under WEB-INF/lib as an application gets it.
 */
public class JspPageTest {

	private static Tomcat tomcat;

	private static final java.util.logging.Logger TOMCAT_LOG = java.util.logging.Logger.getLogger("org.apache");

	/**
	 * Outputs are separated by | so that each tag can be found, and the final endsWith shows that
	 * only the first allow block rendered.
	 */
	private static final String PAGE = "<%@ taglib prefix=\"dc\" uri=\"http://www.dc.com/tags\" %>"
			+ "<% request.setAttribute(\"items\", java.util.Arrays.asList(com.dc.base.web.tags.TagsTest.item(\"b\", \"B\", null))); %>"
			+ "<dc:selectOne name=\"sex\" codeType=\"sex\" value=\"F\" style=\"a\"/>|"
			+ "<dc:checkOrRadioBox name=\"v\" type=\"checkbox\" itemList=\"${items}\" value=\"b\"/>|"
			+ "<dc:searchFilter name=\"age\" op=\"ge\" type=\"int\"/>|"
			+ "<dc:allow permissionCode=\"person.edit\">may edit</dc:allow>|"
			+ "<dc:allow permissionCode=\"person.delete\">may delete</dc:allow>";

	@BeforeClass
	public static void start() throws Exception {
		// Raises the level for the org.apache loggers to warnings.
		TOMCAT_LOG.setLevel(java.util.logging.Level.WARNING);
		CodeBookTest.load();
		File base = Files.createTempDirectory("jsp").toFile();
		File docBase = new File(base, "webapp");
		new File(docBase, "WEB-INF/lib").mkdirs();
		Files.write(new File(docBase, "page.jsp").toPath(), PAGE.getBytes("UTF-8"));
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(docBase, "WEB-INF/lib/dc-tags.jar")));
		// A descriptor under META-INF in a jar in WEB-INF/lib is found by the container's scan and
		// matched by its uri.
		jar.putNextEntry(new ZipEntry("META-INF/dc.tld"));
		InputStream tld = JspPageTest.class.getResourceAsStream("/META-INF/dc.tld");
		byte[] buffer = new byte[8192];
		// Copies the descriptor in 8 KB chunks until read reports the end of the stream.
		for (int n; (n = tld.read(buffer)) > 0;) {
			jar.write(buffer, 0, n);
		}
		jar.close();

		tomcat = new Tomcat();
		tomcat.setBaseDir(base.getAbsolutePath());
		tomcat.setHostname("127.0.0.1");
		// Port 0 lets the system pick a free port, which the test reads back from the connector.
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		tomcat.addWebapp("", docBase.getAbsolutePath());
		tomcat.start();
		// Global mode shares one context across all threads, so the user logged in next is visible
		// to Tomcat's threads.
		SecurityContextHolder.setStrategyName(SecurityContextHolder.MODE_GLOBAL);
		// The user has person.edit only, so the edit block renders and the delete block does not.
		TestUsers.login(1, "32", "person.edit");
	}

	@AfterClass
	public static void stop() throws Exception {
		SecurityContextHolder.clearContext();
		SecurityContextHolder.setStrategyName(SecurityContextHolder.MODE_THREADLOCAL);
		tomcat.stop();
		tomcat.destroy();
	}

	@Test
	public void pageRendersTheTags() throws Exception {
		URL url = new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/page.jsp");
		String page = new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next();
		// The options come from the sex code type with status 1 only, so the inactive entry is
		// absent, and F is marked selected.
		assertTrue(page, page.contains("<select  id='sex'  name='sex' style='a'><option value='M'>Male</option>"
				+ "<option selected='true' value='F'>Female</option></select>|"));
		assertTrue(page, page.contains("<input type='checkbox' id='v' name='v' value='b' checked='checked'  />B"));
		// The input's name joins the tag's name, op and type into the filter parameter form that
		// the list interceptors read.
		assertTrue(page, page.contains("<input id='age' name='filter_age_ge_int' type='text' value=''  />|"));
		assertTrue(page, page.endsWith("|may edit|"));
	}
}
