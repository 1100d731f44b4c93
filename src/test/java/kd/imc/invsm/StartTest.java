/*
 * Opens every form and the callback log list as super user in one script, and fails if anything
 * printed an error line.
 */
package kd.imc.invsm;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest extends ConsoleTest {

    @Test
    public void everyFormAndListOpens() {
        String printed = run("login 1 super", "open invsm_app_access_config_new", "open invsm_param_config",
                "open invsm_param_configuration", "open invsm_input_aws", "list invsm_callback_log");
        assertFalse(printed, printed.contains("error:"));
    }
}
