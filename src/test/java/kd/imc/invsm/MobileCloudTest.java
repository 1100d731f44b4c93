/*
 * Drives btn_init_move and btn_uninit_move against CloudStub. Registration stores the
 * bdm_ismc_config_move rows and refuses a second init, and fields are checked in REQUIRED order. A
 * refused registration leaves the group empty. Unregistration needs two confirms and, when the
 * cloud refuses, a forceUninitMove confirm as well.
 */
package kd.imc.invsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import kd.imc.bdm.common.util.ImcConfigUtil;

import org.junit.Test;

/** The mobile cloud half of invsm_param_config. */
public class MobileCloudTest extends ConsoleTest {

    /**
     * Each entry holds a field, a valid value and the error expected while that field is still
     * empty, in the order the checks run.
     */
    private static final String[][] REQUIRED = {{"move_cloud_url", "$CLOUD/move/", "移动云地址必填"},
            {"move_cloud_accountid", "77", "移动云数据中心必填"}, {"move_cloud_tenantname", "T", "租户名称必填"},
            {"move_cloud_open3app", "app", "第三方应用必填"}, {"move_cloud_open3app_pwd", "pwd", "第三方应用密码必填"},
            {"move_cloud_open3app_user", "13800138000", "登录手机号必填"}};

    private void fill() {
        run("login 1 super", "open invsm_param_config");
        for (String[] field : REQUIRED) {
            run("set " + field[0] + " " + field[1]);
        }
    }

    @Test
    public void initRegistersAtTheMobileCloudOnce() {
        fill();
        String printed = run("click btn_init_move", "fields");
        assertTrue(printed, printed.contains("success: 操作成功\n") && printed.contains("move_cloud_ismcneedauth=0\n"));
        // The trailing slash of $CLOUD/move/ is not kept, and the answer's publicKey is stored
        // under bdm_ismc_config_move_cloud_public_key.
        assertEquals(cloudUrl + "/move", config("bdm_ismc_config_move_cloud_url"));
        assertNotNull(config("bdm_ismc_config_move_cloud_public_key"));
        assertEquals("tip: 移动云已初始化,请勿重复初始化\n", run("click btn_init_move"));
    }

    @Test
    public void initChecksEachRequiredFieldAndThePhone() {
        assertTrue(run("open invsm_param_config", "click btn_init_move").contains("error: 无IMC_INIT权限"));
        run("login 1 super");
        for (String[] field : REQUIRED) {
            assertEquals("error: " + field[2] + "\n", run("click btn_init_move"));
            run("set " + field[0] + " " + field[1]);
        }
        // A five-digit phone passes the required check but fails the format check.
        assertEquals("error: 手机号格式不正确\n", run("set move_cloud_open3app_user 12345", "click btn_init_move"));
    }

    @Test
    public void refusedRegistrationRebuildsTheCacheFromStoredRows() {
        fill();
        // The query makes CloudStub see an unregister of a prefix it does not know, which it refuses.
        assertEquals("tip: not registered\n", run("set move_cloud_url $CLOUD/x/unregister?", "click btn_init_move"));
        // Nothing was stored, so the group reads back as an empty map.
        assertTrue(ImcConfigUtil.getValue("bdm_ismc_config_move").isEmpty());
    }

    @Test
    public void unInitUnregistersAndIsForcedWhenRefused() {
        fill();
        run("click btn_init_move");
        // Two yes answers get through the confirms that come before the unregister call.
        assertTrue(run("click btn_uninit_move", "answer yes", "answer yes").contains("success: 反初始化成功"));
        assertNull(config("bdm_ismc_config_move_cloud_url"));
        // CloudStub never registered this url, so the unregister is refused.
        run("insert invsm_param_configuration config_type=bdm_ismc_config_move config_key=bdm_ismc_config_move_cloud_url config_value=$CLOUD/gone");
        String printed = run("click btn_uninit_move", "answer yes", "answer yes");
        assertTrue(printed, printed.contains("confirm[forceUninitMove]: 反初始化失败：not registered"));
        // The third yes answers forceUninitMove and deletes the rows anyway.
        assertTrue(run("answer yes").startsWith("success: 反初始化成功"));
        assertNull(config("bdm_ismc_config_move_cloud_url"));
    }
}
