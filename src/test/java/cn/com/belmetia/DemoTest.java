/*
 * Runs Demo.main with System.out redirected into a buffer and checks that the printed text
 * contains the expected JSON user object.
 */
package cn.com.belmetia;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DemoTest {

    @Test
    public void printsTheUserOfTheToken() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            Demo.main(new String[0]);
        } finally {
            // The original System.out is restored in finally, so later tests keep normal output
            // even if main throws.
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("{\"id\":\"u-li\",\"name\":\"Li Na\"}"));
    }
}
