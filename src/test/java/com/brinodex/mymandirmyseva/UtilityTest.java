/*
 * Checks Utility's date formatting and file lookup under Robolectric: server stamps and event
 * dates turn into display strings, and a displayed date or time can be fed back in and reads the
 * same.
 */
package com.brinodex.mymandirmyseva;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brinodex.mymandirmyseva.Global.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The date and file rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void serverDatesShowAndEventDatesRoundTrip() {
        assertEquals("05 Mar 2025", Utility.getDateTripDisplay2("2025-03-05 18:05:00"));
        assertEquals("05 Mar 2025, 06:05 PM", Utility.getDateTripDisplay("2025-03-05 18:05:00"));
        assertEquals("", Utility.getDateTripDisplay2(""));
        assertEquals("05 Mar 2025", Utility.getDateEventDisplay("5-3-2025"));
        // The event edit screen sends back what it shows: it must read as the same date and time.
        String shownDate = Utility.getDateDisplay2("5-3-2025");
        assertEquals(shownDate, Utility.getDateDisplay2(shownDate));
        assertEquals("05 Mar 2025", Utility.getDateEventDisplay(shownDate));
        assertEquals("06:05 PM", Utility.getTimeDisplay("6:05 pm"));
        assertEquals("06:05 PM", Utility.getTimeDisplay(Utility.getTimeDisplay("06:05 PM")));
        // A signum of -1 means the fixed stamp sorts before the returned string.
        assertEquals(-1, Integer.signum("2025-03-05 09:00:00".compareTo(Utility.getModifytDateTime())));
    }

    @Test
    public void checkFileExistGivesTheLocalCopyOrTheUrl() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:8089/uploads/notice.pdf";
        // With no local copy the URL comes back unchanged; once a file named after the URL's last
        // segment exists in the app folder, its path is returned instead.
        assertEquals(url, Utility.checkFileExist(context, url));
        File local = new File(Utility.getAppFolder(context), "notice.pdf");
        local.createNewFile();
        assertEquals(local.getPath(), Utility.checkFileExist(context, url));
    }
}
