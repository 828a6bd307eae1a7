/*
 * Pins the outputs of the four shard functions for ints, longs, strings, booleans, bytes and null.
 * It shows which inputs share a hash, which are parsed as numbers, how results are bounded and
 * which inputs are rejected.
 */
package com.alibaba.blink.store.client.fun;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The shard functions a table's shard_fun names.
 */
public class ShardFunctionTest {

    @Test
    public void hashHashesTheDecimalText() {
        ShardFunction hash = HashShardFunction.INSTANCE;
        // The expected hash is taken from the UTF-8 bytes of "7". An int, a long and the string
        // all give this value.
        int seven = HashShardFunction.hash.hashBytes("7".getBytes(StandardCharsets.UTF_8)).asInt();
        assertEquals(seven, hash.apply(7));
        assertEquals(seven, hash.apply(7L));
        assertEquals(seven, hash.apply("7"));
        // true hashes like the text "1".
        assertEquals(hash.apply("1"), hash.apply(true));
        // A byte array hashes like the string it spells.
        assertEquals(hash.apply("abc"), hash.apply("abc".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void hashWithNullHashesTheStringHashCode() {
        ShardFunction withNull = WithNullHashShardFunction.INSTANCE;
        // The hash is taken over the decimal text of the input's String.hashCode.
        assertEquals(HashShardFunction.INSTANCE.apply(String.valueOf("abc".hashCode())), withNull.apply("abc"));
        // numbers go through their text, once
        assertEquals(HashShardFunction.INSTANCE.apply(String.valueOf("42".hashCode())), withNull.apply(42));
        // Repeated calls only check the range 0 to 65535; no fixed value is expected for null or
        // the empty string.
        for (int i = 0; i < 20; i++) {
            int v = withNull.apply((String) null);
            assertTrue(v >= 0 && v < 65536);
            v = withNull.apply("");
            assertTrue(v >= 0 && v < 65536);
        }
    }

    @Test
    public void identityTakesTheNumber() {
        ShardFunction identity = IdentityShardFunction.INSTANCE;
        assertEquals(123, identity.apply("123"));
        assertEquals(1, identity.apply(true));
        // Only the low 32 bits of a long are kept, so 2^32 + 5 gives 5.
        assertEquals(5, identity.apply((1L << 32) + 5));
        // Bytes are read as decimal text, so "-3" gives -3. Text that is not a number is rejected.
        assertEquals(-3, identity.apply("-3".getBytes(StandardCharsets.UTF_8)));
        try {
            identity.apply("abc");
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void searchHashReducesModulo65536() {
        ShardFunction search = SearchHashShardFunction.INSTANCE;
        // 70000 mod 65536 is 4464. -70000 gives the same result, and so does the string "70000",
        // which is parsed as a number.
        assertEquals(4464, search.apply(70000));
        assertEquals(4464, search.apply(-70000L));
        assertEquals(4464, search.apply("70000"));
        assertEquals(("abc".hashCode() & Integer.MAX_VALUE) % 65536, search.apply("abc"));
        String huge = "99999999999999999999";
        // A number too long for a long falls back to the string's hashCode, masked to non-negative
        // and then reduced modulo 65536.
        assertEquals((huge.hashCode() & Integer.MAX_VALUE) % 65536, search.apply(huge));
        // null maps to shard value 0, while booleans are rejected.
        assertEquals(0, search.apply((String) null));
        try {
            search.apply(true);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
