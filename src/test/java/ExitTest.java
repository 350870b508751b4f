import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest extends GameHarness {
    @Test
    public void exitStopsTheLoopAndDestroysTheMidlet() {
        skipLogos();
        chooseMenuItem(4);
        waitFor(() -> SangoSun.instance == null, 3000);
        assertFalse(SSCanvas.going);
        assertNull(SangoSun.instance);
    }
}
