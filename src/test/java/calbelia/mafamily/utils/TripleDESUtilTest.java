package calbelia.mafamily.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripleDESUtilTest {

	@Test
	public void payloadRoundTripsWithTheSameKeyPair() {
		String json = "{\"uid\":\"1001\",\"text\":\"家庭 a+b&c\"}";
		// Both key parts are passed to encode and decode. The text has non-ASCII characters, '+'
		// and '&' to show they survive the round trip.
		String sealed = TripleDESUtil.CBCEncode("1001", "abc123", json);
		assertNotEquals(json, sealed);
		assertEquals(json, TripleDESUtil.getJsonObjStr("1001", "abc123", sealed));
		assertEquals("[1,2]", TripleDESUtil.getJsonArrStr("1001", "abc123",
				TripleDESUtil.CBCEncode("1001", "abc123", "[1,2]")));
	}

	@Test
	public void anotherKeyPairDoesNotOpenThePayload() {
		String sealed = TripleDESUtil.CBCEncode("1001", "abc123", "{\"a\":1}");
		// Only the first part differs, yet the result changes, so that part is part of the key.
		assertNotEquals("{\"a\":1}", TripleDESUtil.getJsonObjStr("1002", "abc123", sealed));
	}
}
