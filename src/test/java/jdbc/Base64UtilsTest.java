/*
 * Checks that Base64Utils.safeEncode swaps Base64's "+", "/" and "=" for "^", "_" and "*".
 */
package jdbc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64UtilsTest {

    /**
     * The input is chosen so that its Base64 form contains "/", "+" and two padding characters.
     */
    @Test
    public void writesPlusSlashAndPadAsCaretUnderscoreAndStar() {
        // base64 of "???>>>a" is "Pz8/Pj4+YQ=="
        assertEquals("Pz8_Pj4^YQ**", Base64Utils.safeEncode("???>>>a"));
    }
}
