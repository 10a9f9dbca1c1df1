package com.telrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import updateserver.UpdateServer;

public class UpdateTest extends AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    UpdateServer server;

    /** The update server stand-in, on the port that updateurl names. */
    private void serve(File... packages) throws Exception {
        server = new UpdateServer(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.updateurl)).getPort(), packages);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static String version(activity_main main) {
        return ((TextView) main.findViewById(R.id.txtversion)).getText().toString();
    }

    @Test
    public void updateFromTheDrawerAppliesNewerPackagesOnce() throws Exception {
        activity_main main = startMain();
        assertEquals("Server down. Please try later.", ShadowToast.getTextOfLatestToast());

        serve(new File("stubs/host/updateserver/package-2.txt"));
        drawer(main, R.id.nav_updates);
        assertEquals("Version 2", version(main));
        assertEquals(Arrays.asList("1|N", "2|Y"), column("select newversionid || '|' || currentversion from ss_version order by newversionid"));
        drawer(main, R.id.nav_home);
        choose(main, items(chooser(main)).get(1));
        assertTrue(names(next(main, activity_thirunatchathiram.class)).contains("திருமழிசை ஆழ்வார்"));

        drawer(main, R.id.nav_updates);
        assertEquals("No new updates. Version 2 is the latest.", ShadowToast.getTextOfLatestToast());
        assertEquals("Version 2", version(main));
    }

    @Test
    public void laterStartsCheckSilentlyAndNoNetworkIsToldFromTheDrawer() {
        startMain();
        int toasts = ShadowToast.shownToastCount();
        activity_main main = startMain();
        assertEquals(toasts, ShadowToast.shownToastCount());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        drawer(main, R.id.nav_updates);
        assertEquals("No internet connection. \nPlease connect for checking updates!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailingStatementRollsTheWholeUpdateBack() throws Exception {
        File bad = folder.newFile("package-3.txt");
        Files.write(bad.toPath(), Arrays.asList("3",
                "INSERT INTO ss3_natchathiram (name_t, category) VALUES ('பாதியில் நின்றது', 'TEST')",
                "INSERT INTO no_such_table VALUES (1)"), StandardCharsets.UTF_8);
        serve(bad);
        activity_main main = startMain();
        assertEquals("Version 1", version(main));
        assertEquals(Arrays.asList("1|Y"), column("select newversionid || '|' || currentversion from ss_version"));
        assertEquals(0, column("select rowid from ss3_natchathiram where name_t = 'பாதியில் நின்றது'").size());
    }
}
