package org.cocos2dx.javascript;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app with the script named by -Dscript (see README). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void runScript() throws Exception {
        ShadowLog.stream = System.out;
        AppDriver driver = new AppDriver();
        driver.start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            System.out.println("> " + line);
            driver.run(line);
        }
    }
}
