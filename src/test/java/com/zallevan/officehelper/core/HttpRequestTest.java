/*
 * Checks how HttpRequest turns a path or full address, plus a bean or a map, into a request. It
 * uses an echo route on the stub server that sends back the method, the query parameters and the
 * JSON body it received. Each test reads that echo back through HttpRequest's own stream-to-string
 * helper and compares it with what Jackson makes of the same bean. The sign-in before each test
 * supplies the token that office requests are expected to carry.
 */
package com.zallevan.officehelper.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.protocol.send.SendSign;
import com.zallevan.officehelper.server.HttpRequest;
import com.zallevan.officehelper.testsupport.OfficeServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** How server/HttpRequest builds the address, the parameters and the token of a request. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

	/**
	 * One mapper is shared by all tests; it is only used to read and write, never reconfigured.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	private String token;

	@Before
	public void setUp() {
		// The token that the sign-in returns is the value expected on requests to the office
		// server.
		token = rule.signIn("zhangsan");
		// The echo route returns what arrived, in a LinkedHashMap so that method, params and body
		// come out in that order.
		rule.server().route("/t/echo", req -> {
			Map<String, Object> got = new LinkedHashMap<String, Object>();
			got.put("method", req.method());
			got.put("params", req.params());
			got.put("body", req.json());
			return got;
		});
	}

	private static JsonNode read(InputStream in) throws Exception {
		return JSON.readTree(HttpRequest.InputStreamTOString(in));
	}

	private static SendSign sign() {
		SendSign sign = new SendSign();
		sign.settId(7);
		sign.setsDes("三楼 会议室&茶水间");
		return sign;
	}

	@Test
	public void getJoinsThePathToTheServerAndSendsTheBeanAsQueryWithItsJsonNames() throws Exception {
		JsonNode params = read(HttpRequest.GET("t/echo", sign())).get("params");
		// The integer field arrives as the query string 7. The text with a space and an ampersand
		// comes back whole, so it must have been encoded in the query.
		assertEquals("7", params.get("tId").asText());
		assertEquals("三楼 会议室&茶水间", params.get("sDes").asText());
		assertEquals(token, params.get("token").asText());
		JsonNode jackson = JSON.valueToTree(sign());
		// Every query name other than token must be a property that Jackson writes for the bean,
		// so the parameters use the bean's JSON names.
		for (Iterator<String> names = params.fieldNames(); names.hasNext();) {
			String name = names.next();
			assertTrue(name, name.equals("token") || jackson.has(name));
		}
		// a token the caller gives is not added a second time
		params = read(HttpRequest.GET("/t/echo", Collections.singletonMap("token", "given"))).get("params");
		assertEquals("given", params.get("token").asText());
	}

	@Test
	public void aFullAddressIsKeptAndOnlyOfficeAddressesGetTheToken() throws Exception {
		// A full address to the office server keeps its own query and still gets the token added.
		JsonNode office = read(HttpRequest.GET(rule.server().getBaseUrl() + "/t/echo?q=1", null)).get("params");
		assertEquals("1", office.get("q").asText());
		assertEquals(token, office.get("token").asText());
		// another site (the same server under another host name) gets no token
		JsonNode other = read(HttpRequest.GET("http://localhost:" + rule.server().getPort() + "/t/echo?q=1", null))
				.get("params");
		// The same server reached under localhost counts as another site: its query survives and
		// no token is added.
		assertEquals("1", other.get("q").asText());
		assertFalse(other.has("token"));
	}

	@Test
	public void postSendsTheBeanAsJsonBodyAndTheTokenInTheQuery() throws Exception {
		JsonNode got = read(HttpRequest.POST("/t/echo", sign()));
		assertEquals("POST", got.get("method").asText());
		// The body is compared as a JSON tree, so field order and whitespace do not affect the
		// result.
		assertEquals(JSON.readTree(JSON.writeValueAsString(sign())), got.get("body"));
		assertEquals(token, got.get("params").get("token").asText());
		// POSTNOTOKEN sends the same body without adding the token to the query.
		assertFalse(read(HttpRequest.POSTNOTOKEN("/t/echo", sign())).get("params").has("token"));
	}
}
