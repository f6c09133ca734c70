/*
 * Drives GZIPFilter with Spring mock requests and a FilterChain that writes a small HTML page
 * through the response writer. JUnit builds a new instance for each test, so every test gets a
 * fresh filter, request and response, and setUp initialises the filter with debug set. Compressed
 * bodies are checked by decompressing them, so the exact gzip bytes do not matter.
 */
package com.dc.base.web.gzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * GZIPFilter compresses the page for clients that accept gzip, and only once.
 */
public class GZIPFilterTest {

	private final GZIPFilter filter = new GZIPFilter();

	private MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/page");

	private MockHttpServletResponse response = new MockHttpServletResponse();

	/**
	 * Writes through getWriter, so compression has to cover writer output.
	 */
	private final FilterChain page = new FilterChain() {
		public void doFilter(ServletRequest req, ServletResponse res) throws IOException {
			res.getWriter().print("<html>hello</html>");
		}
	};

	@Before
	public void setUp() {
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("debug", "true");
		filter.init(config);
	}

	private static String gunzip(byte[] body) throws IOException {
		// With \A as the delimiter, next() returns the whole stream as one token.
		return new Scanner(new GZIPInputStream(new ByteArrayInputStream(body)), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void gzipClientsGetACompressedPage() throws Exception {
		// gzip is listed second and with a q value, and the page is still compressed.
		request.addHeader("Accept-Encoding", "deflate, gzip;q=0.5");
		filter.doFilter(request, response, page);
		assertEquals("gzip", response.getHeader("Content-Encoding"));
		assertEquals("<html>hello</html>", gunzip(response.getContentAsByteArray()));
	}

	@Test
	public void otherClientsGetThePlainPage() throws Exception {
		// With no Accept-Encoding header, the body passes through unchanged.
		filter.doFilter(request, response, page);
		assertNull(response.getHeader("Content-Encoding"));
		assertEquals("<html>hello</html>", response.getContentAsString());
	}

	@Test
	public void anErrorPageIsNotMarkedGzip() throws Exception {
		request.addHeader("Accept-Encoding", "gzip");
		// The chain sends an error instead of content. The 404 must survive, and no gzip header
		// may be set.
		filter.doFilter(request, response, new FilterChain() {
			public void doFilter(ServletRequest req, ServletResponse res) throws IOException {
				((HttpServletResponse) res).sendError(404);
			}
		});
		assertEquals(404, response.getStatus());
		assertNull(response.getHeader("Content-Encoding"));
	}

	@Test
	public void aForwardedRequestIsNotCompressedTwice() throws Exception {
		request.addHeader("Accept-Encoding", "gzip");
		// The chain calls the filter again with the response it was given, as a forward would. A
		// single gunzip yields plain HTML, so the body was compressed only once.
		filter.doFilter(request, response, new FilterChain() {
			public void doFilter(ServletRequest req, ServletResponse res) throws IOException, ServletException {
				filter.doFilter(req, res, page);
			}
		});
		assertEquals("<html>hello</html>", gunzip(response.getContentAsByteArray()));
	}
}
