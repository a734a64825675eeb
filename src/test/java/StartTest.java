/*
 * Starts the MIDlet with different licence values and checks the state the launch ends on: 13, the
 * sound question, when play may go on, or 14 with a statusMessage when it may not. The start count
 * lives in the record store, which Phone.start empties and Phone.restart keeps.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The licence check at the start of GameCanvas.run(). */
@RunWith(MicroEmuRunner.class)
public class StartTest {
    @After public void stop() { Phone.stop(); }

    @Test public void withoutTheKeyTheLicenceNoticeShows() throws Exception {
        Phone.start("Unlicensed");
        assertEquals(14, Phone.state());
        assertEquals("Hummmm Piracy", Phone.get(Phone.canvas, "statusMessage"));
    }

    @Test public void theTrialAllowsFiveStartsThenTimesUp() throws Exception {
        Phone.start("Internal");
        for (int run = 1; run <= 5; run++) {
            if (run > 1) Phone.restart("Internal");
            assertEquals("start " + run, 13, Phone.state());
        }
        // The sixth start on the same store is refused.
        Phone.restart("Internal");
        assertEquals(14, Phone.state());
        assertEquals("Time Up", Phone.get(Phone.canvas, "statusMessage"));
    }
}
