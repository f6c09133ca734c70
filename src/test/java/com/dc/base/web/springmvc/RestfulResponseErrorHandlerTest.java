/*
 * Checks RestfulResponseErrorHandler on a RestTemplate bound to MockRestServiceServer, which
 * answers the service's calls without a network. A response with an errorMsg header holding JSON
 * becomes a SystemException carrying that message, even at status 200. A server error without the
 * header raises HttpServerErrorException, and a plain success returns the body. One test checks
 * copyProperties with a null source.
 */
package com.dc.base.web.springmvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withServerError;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.dc.base.core.business.BaseRestFulService;
import com.dc.base.exception.ApplicationException;
import com.dc.base.exception.SystemException;

import java.io.Serializable;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * A BaseRestFulService subclass calls a server through a RestTemplate whose error handler
 * is RestfulResponseErrorHandler.
 */
public class RestfulResponseErrorHandlerTest {

	public static class RemotePersonService extends BaseRestFulService {
		@Override
		public <T> T doGetById(Serializable id, T domain) {
			// Ignores the domain argument and returns the response body, a String, cast to T.
			return (T) restTemplate.getForObject("http://127.0.0.1/persons/{id}", String.class, id);
		}
	}

	private RemotePersonService service = new RemotePersonService();

	private MockRestServiceServer server;

	@Before
	public void setUp() {
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.setErrorHandler(new RestfulResponseErrorHandler());
		server = MockRestServiceServer.createServer(restTemplate);
		// The same template goes to the mock server and the service, so the service's calls meet
		// the expectations set in each test.
		service.setRestTemplate(restTemplate);
	}

	@Test
	public void errorMsgHeaderBecomesSystemException() throws Exception {
		HttpHeaders headers = new HttpHeaders();
		// The header holds JSON, and only its message field becomes the exception text.
		headers.add("errorMsg", "{\"message\":\"person 1 is locked\"}");
		server.expect(requestTo("http://127.0.0.1/persons/1"))
				.andRespond(withSuccess("{}", MediaType.APPLICATION_JSON).headers(headers));
		try {
			service.doGetById(1, null);
			fail("no SystemException");
		} catch (SystemException e) {
			assertEquals("person 1 is locked", e.getMessage());
		}
	}

	@Test
	public void serverErrorWithoutHeaderFallsToDefaultHandling() throws Exception {
		server.expect(requestTo("http://127.0.0.1/persons/2")).andRespond(withServerError());
		try {
			service.doGetById(2, null);
			fail("no HttpServerErrorException");
		} catch (HttpServerErrorException e) {
			assertEquals(500, e.getStatusCode().value());
		}
	}

	@Test(expected = ApplicationException.class)
	public void aCopyFromNoSourceRaisesApplicationException() throws Exception {
		new RemotePersonService() {
			{
				// Runs in an instance initializer of an anonymous subclass, so the construction
				// itself throws.
				copyProperties(new Object(), null);
			}
		};
	}

	@Test
	public void plainSuccessPasses() throws Exception {
		server.expect(requestTo("http://127.0.0.1/persons/3")).andRespond(withSuccess("Ann", MediaType.TEXT_PLAIN));
		assertEquals("Ann", service.doGetById(3, null));
		// verify fails if any expected request was not made.
		server.verify();
	}
}
