/*
 * Checks that saves and deletes through the invsm_param_configuration form drop the cached
 * bdm_ismc_config group. Un-init first finds no setup, then reaches its confirm after two saves.
 * After the accountid row is deleted, the cached group holds only the url.
 */
package kd.imc.invsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import kd.imc.bdm.common.util.ImcConfigUtil;

import org.junit.Test;

public class ParamConfigurationTest extends ConsoleTest {

    @Test
    public void savedAndDeletedRowsDropTheCachedGroup() {
        assertTrue(run("login 1 super", "open invsm_param_config", "click btn_un_init").contains("tip: 未初始化"));
        run("open invsm_param_configuration", "set config_type bdm_ismc_config", "set config_key bdm_ismc_config_url",
                "set config_value $CLOUD/ismc", "do save", "set config_key bdm_ismc_config_accountid", "set config_value 1",
                "do save");
        assertTrue(run("open invsm_param_config", "click btn_un_init").contains("confirm[btn_un_inittip]"));
        run("open invsm_param_configuration", "set config_type bdm_ismc_config", "set config_key bdm_ismc_config_accountid",
                "set config_value 1", "do delete");
        assertEquals("{bdm_ismc_config_url=" + cloudUrl + "/ismc}", ImcConfigUtil.getValue("bdm_ismc_config").toString());
    }
}
