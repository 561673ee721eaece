/*
 * Wraps a Spring RestTemplate for calls to an API whose root is apiUrl. There are two kinds of
 * call. Plain calls send no Authorization header. Token calls go through complexExchange: it
 * refreshes an expired token first, sends it as a bearer header, and on a 401 refreshes once and
 * retries. authenticateUser and refreshToken post form parameters to /oauth/token with the client
 * id and secret as HTTP Basic credentials. Refreshing changes the given OAuthToken in place, so
 * callers keep using the same object. The wanted response type is passed as a Class or a
 * ParameterizedTypeReference and chosen at run time.
 */
package cz.branelix.phonelix.impl.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import cz.branelix.phonelix.auth.OAuthToken;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Wrapper pro REST klientské služby. Poskytuje základní OAuth REST vybavení.
 *
 */
public class OAuthRestTemplate {

	/**
	 * REST template
	 */
	private final RestTemplate restTemplate;

	/**
	 * OAuth konfigurace
	 */
	private final String apiUrl;
	/**
	 * Used only by createAuthHeaders, as the Basic credentials for /oauth/token requests.
	 */
	private final String clientId;
	private final String clientSecret;

	/**
	 * Konstruktor
	 */
	public OAuthRestTemplate(String apiUrl, String clientId, String clientSecret) {
		this.apiUrl = apiUrl;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		// Built once here and shared by every request this instance makes.
		this.restTemplate = createRestTemplate();
	}

	/**
	 * Vytvořit REST template
	 */
	private RestTemplate createRestTemplate() {
		SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
		// 20 * 1E3 is the double 20000.0, cast to 20000 ms, used for both the connect and the read
		// timeout.
		int timeout = (int)(20 * 1E3); // 20 sec
		requestFactory.setConnectTimeout(timeout);
		requestFactory.setReadTimeout(timeout);
		RestTemplate restTemplate = new RestTemplate(requestFactory);
		restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
		// Inserted at index 0 so it is consulted before the converters already in the list, making
		// String bodies read and written as UTF-8; the Jackson converter goes to the end.
		restTemplate.getMessageConverters().add(0, new StringHttpMessageConverter(Charset.forName("UTF-8")));

		return restTemplate;
	}

	/**
	 * Vytvořit úplnou URL
	 */
	private String constructUrl(String url) {
		// Plain concatenation with no separator handling, so each path must bring its own leading
		// slash, e.g. "/account" + "/account" appended to apiUrl.
		return apiUrl + url;
	}

	/**
	 * HTTP GET
	 */
	public <T> T getForObject(String url, Class<T> responseType, Object... uriVariables) {
		// No Authorization header; the sign-up and password-reset services use this for calls made
		// without a logged-in user.
		return simpleExchange(url, HttpMethod.GET, null, responseType, uriVariables);
	}

	/**
	 * HTTP POST
	 */
	public void postForLocation(String url, Object requestBody, Object... uriVariables) {
		// The response type is null, so no body is read and nothing is returned.
		simpleExchange(url, HttpMethod.POST, requestBody, null, uriVariables);
	}

	/**
	 * HTTP exchange
	 */
	private <T> T simpleExchange(String url, HttpMethod method, Object requestBody, Class<T> responseType, Object... uriVariables) {
		// request entity
		HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestBody);

		// exchange
		return restTemplate.exchange(constructUrl(url), method, requestEntity, responseType, uriVariables).getBody();
	}

	/**
	 * HTTP GET
	 *
	 * @param oauthToken
	 *            OAuth token
	 */
	public <T> T getForObject(OAuthToken oauthToken, String url, Class<T> responseType, Object... uriVariables) {
		// Delegates to complexExchange, which handles token expiry and the single retry on 401.
		return complexExchange(oauthToken, url, HttpMethod.GET, null, responseType, uriVariables);
	}

	/**
	 * HTTP GET
	 *
	 * @param oauthToken
	 *            OAuth token
	 */
	public <T> T getForObject(OAuthToken oauthToken, String url, ParameterizedTypeReference<T> responseType, Object... uriVariables) {
		// For generic results such as List<JsonCall>, whose element type a Class object cannot
		// carry because of erasure.
		return complexExchange(oauthToken, url, HttpMethod.GET, null, responseType, uriVariables);
	}

	/**
	 * HTTP POST
	 *
	 * @param oauthToken
	 *            OAuth token
	 */
	public void postForLocation(OAuthToken oauthToken, String url, Object requestBody, Object... uriVariables) {
		complexExchange(oauthToken, url, HttpMethod.POST, requestBody, null, uriVariables);
	}

	/**
	 * HTTP POST
	 *
	 * @param oauthToken
	 *            OAuth token
	 */
	public <T> T postForObject(OAuthToken oauthToken, String url, Object requestBody, Class<T> responseType, Object... uriVariables) {
		// Same flow as the other token calls, but the response body is converted to responseType
		// and returned.
		return complexExchange(oauthToken, url, HttpMethod.POST, requestBody, responseType, uriVariables);
	}

	/**
	 * HTTP PUT
	 *
	 * @param oauthToken
	 *            OAuth token
	 */
	public void put(OAuthToken oauthToken, String url, Object requestBody, Object... uriVariables) {
		// The response type is null, so the server's reply body is not read.
		complexExchange(oauthToken, url, HttpMethod.PUT, requestBody, null, uriVariables);
	}

	/**
	 * HTTP DELETE
	 *
	 * @param oauthToken
	 *            OAuth token
	 */
	public void delete(OAuthToken oauthToken, String url, Object... uriVariables) {
		// There is no body and no response type; uriVariables fill the placeholders in url in
		// order.
		complexExchange(oauthToken, url, HttpMethod.DELETE, null, null, uriVariables);
	}

	/**
	 * Pokročilý přístup. Předpokládá se uživatel s OAuth tokenem. Proto se do HTTP requestu přidá i autorizační hlavička.
	 */
	private <T> T complexExchange(OAuthToken oauthToken, String url, HttpMethod method, Object requestBody, Object responseType,
			Object... uriVariables) {
		// Refreshes before sending a request that would carry a token already past its expiry;
		// refreshToken rewrites oauthToken in place.
		if (isExpiredToken(oauthToken)) {
			System.out.println("Zjistil jsem, ze access token uz je neplatny, proto ho nejdriv obnovim");
			refreshToken(oauthToken);
		}

		T response;

		try {
			response = simpleExchange(oauthToken, url, method, requestBody, responseType, uriVariables);
		}
		catch (HttpClientErrorException e) {
			// Only 401 gets a refresh and one retry. The retry is outside the try, so a second 401
			// propagates. Other 4xx errors are rethrown unchanged, and a failure inside
			// refreshToken also propagates.
			if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
				System.out.println("Authentizace selhala, ale dame tomu jeste jednu sanci");
				refreshToken(oauthToken);
				response = simpleExchange(oauthToken, url, method, requestBody, responseType, uriVariables);
			}
			else {
				throw e;
			}
		}

		return response;
	}

	/**
	 * responseType is an Object so one method serves both the Class and the
	 * ParameterizedTypeReference overloads; null means no body is wanted.
	 */
	private <T> T simpleExchange(OAuthToken oauthToken, String url, HttpMethod method, Object requestBody, Object responseType,
			Object... uriVariables) {
		// Access Token header
		HttpHeaders requestHeaders = new HttpHeaders();
		// The token is read at call time, so the retry after a refresh sends the new access token.
		requestHeaders.add("Authorization", "bearer " + oauthToken.getAccessToken());

		// request entity
		HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestBody, requestHeaders);

		// response
		T response;

		// null takes the Class branch; this is how put, delete and postForLocation ask for no
		// response body.
		if (responseType == null || responseType instanceof Class) {
			response = restTemplate.exchange(constructUrl(url), method, requestEntity, (Class<T>)responseType, uriVariables).getBody();
		}
		else {
			if (responseType instanceof ParameterizedTypeReference) {
				response = restTemplate.exchange(constructUrl(url), method, requestEntity, (ParameterizedTypeReference<T>)responseType,
						uriVariables).getBody();
			}
			else {
				// Not reachable through the public methods, which pass only a Class, a
				// ParameterizedTypeReference or null.
				throw new RuntimeException("Unexpected type of responseType" + responseType.getClass().getName());
			}

		}

		return response;
	}

	private boolean isExpiredToken(OAuthToken oauthToken) {
		// Compares with the local clock; before is strict, so a token whose expiry equals the
		// current instant still counts as valid.
		boolean isExpired = oauthToken.getExpires().before(new Date());
		return isExpired;
	}

	/**
	 * Identifikovat uživatele uživatelským jménem a heslem. V případě úspěchu je vrácen OAuth token.
	 */
	public OAuthToken authenticateUser(String username, String password) {
		// parameters
		MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
		// Password-grant form fields; with the form content type from createAuthHeaders, the map
		// is sent URL-encoded.
		parameters.add("grant_type", "password");
		parameters.add("scope", "trust");
		parameters.add("username", username);
		parameters.add("password", password);

		// request entity
		HttpEntity<Object> requestEntity = new HttpEntity<Object>(parameters, createAuthHeaders());

		// The JSON reply is mapped into Token; unknown fields are ignored.
		Token tokenResponse = exchange("/oauth/token", HttpMethod.POST, requestEntity, Token.class);

		// create OAuth access token
		OAuthToken oauthToken = new OAuthToken(username, tokenResponse.getRefreshToken(), tokenResponse.getAccessToken(),
				tokenResponse.getExpiresIn());

		// The new token carries the username plus the server's refresh token, access token and
		// expires_in value.
		return oauthToken;
	}

	/**
	 * Obnovit OAuth token
	 */
	public void refreshToken(OAuthToken oauthToken) {
		// Public, and also called by complexExchange on expiry or on a 401.
		System.out.println("Refresh access token");

		// parameters
		MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
		parameters.add("grant_type", "refresh_token");
		// Uses the refresh token stored in the object being refreshed.
		parameters.add("refresh_token", oauthToken.getRefreshToken());

		// request entity
		HttpEntity<Object> requestEntity = new HttpEntity<Object>(parameters, createAuthHeaders());

		Token tokenResponse = exchange("/oauth/token", HttpMethod.POST, requestEntity, Token.class);
		// Only the access token and expiry are written back; the refresh token held by oauthToken
		// stays as it was.
		oauthToken.updateAccessToken(tokenResponse.getAccessToken(), tokenResponse.getExpiresIn());
	}

	/**
	 * Takes no uri variables, so url is used literally after apiUrl is prepended.
	 */
	private <T> T exchange(String url, HttpMethod method, HttpEntity<?> requestEntity, Class<T> responseType) {
		// exchange
		return restTemplate.exchange(constructUrl(url), method, requestEntity, responseType).getBody();
	}

	/**
	 * Builds fresh headers on each call: Basic credentials from Base64 of "clientId:clientSecret",
	 * form content type, and JSON accepted.
	 */
	private HttpHeaders createAuthHeaders() {
		return new HttpHeaders() {

			{
				// zakodovat clientId a clientSecret do Base64
				byte[] encoded = Base64.encodeBase64((clientId + ":" + clientSecret).getBytes());
				set("Authorization", "Basic " + new String(encoded));
				setContentType(MediaType.APPLICATION_FORM_URLENCODED);
				setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
			}
		};
	}

	/**
	 * Extra fields in the token reply do not fail deserialization.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class Token {

		@JsonProperty(value = "access_token")
		private String accessToken;

		/**
		 * An absent expires_in leaves the int at 0.
		 */
		@JsonProperty("expires_in")
		private int expiresIn;

		@JsonProperty("refresh_token")
		private String refreshToken;

		@JsonProperty(value = "token_type")
		private String tokenType;

		/**
		 * Jackson can instantiate it through this private no-arg constructor; being a static
		 * nested class, it needs no outer instance.
		 */
		private Token() {
		}

		public int getExpiresIn() {
			return expiresIn;
		}

		public void setExpiresIn(int expiresIn) {
			this.expiresIn = expiresIn;
		}

		public String getTokenType() {
			return tokenType;
		}

		public void setTokenType(String tokenType) {
			this.tokenType = tokenType;
		}

		public String getAccessToken() {
			return accessToken;
		}

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		public String getRefreshToken() {
			return refreshToken;
		}

		public void setRefreshToken(String refreshToken) {
			this.refreshToken = refreshToken;
		}
	}
}
