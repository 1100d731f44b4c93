/*
 * Drives the tax-control side of invsm_param_config: the fields filled on open, the deploy and
 * deploy_imac choices, btn_init with its permission, required-field and failure messages, and
 * btn_un_init with its permission, confirms and forced reset. CloudStub refuses any unregister of
 * a prefix it has not registered, which is how the refusal cases are produced.
 */
package kd.imc.invsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The tax-control cloud half of invsm_param_config. */
public class ParamConfigTest extends ConsoleTest {

    /**
     * Clicks btn_un_init and answers yes to the two confirms that come before the unregister call.
     */
    private static final String[] UN_INIT_CONFIRMED = {"click btn_un_init", "answer yes", "answer yes"};

    @Test
    public void opensWithTheStoredSettings() {
        run("insert invsm_param_configuration config_type=bdm_ismc_config config_key=bdm_ismc_config_url config_value=u",
                "insert invsm_param_configuration config_type=bdm_ismc_config config_key=bdm_ismc_config_accountid config_value=a");
        String printed = run("open invsm_param_config", "fields");
        // With settings stored, url, accountid and url_proxy are disabled. imcappid is the tenant
        // id from RequestContext.
        assertTrue(printed, printed.startsWith("enable false: url, accountid, url_proxy\nimcappid=imc-tenant\n"));
        // ismcneedauth is 0 once the tax-control cloud has a url, while the unset mobile cloud
        // shows move_cloud_ismcneedauth 1.
        assertTrue(printed, printed.contains("url=u\naccountid=a\nurl_proxy=\nismcneedauth=0\n"));
        assertTrue(printed, printed.contains("move_cloud_ismcneedauth=1\n"));
    }

    @Test
    public void deployTypeFillsOrClearsTheAddress() {
        run("insert invsm_param_configuration config_type=pub config_key=pub_url config_value=http://pub",
                "insert invsm_param_configuration config_type=pub config_key=pub_proxy config_value=p:1",
                "open invsm_param_config");
        // Choosing pub copies pub_url and pub_proxy into url and url_proxy and leaves accountid
        // empty.
        assertTrue(run("set deploy pub", "fields").contains("url=http://pub\naccountid=\nurl_proxy=p:1\n"));
        // Clearing deploy empties url and enables the three fields again.
        assertTrue(run("set deploy", "fields").contains("enable true: url, accountid, url_proxy\nimcappid=imc-tenant\ndeploy=\nurl=\n"));
        // A private deploy dispatches checkDeploy, shows the deploy confirm and leaves url and
        // accountid empty.
        String printed = run("set deploy imc_deploy_private", "fields");
        assertTrue(printed, printed.contains("dispatch ismc.dim.TenantRegister.checkDeploy"));
        assertTrue(printed, printed.contains("confirm[deploy]: 检测到当前环境未部署税控系统云"));
        assertTrue(printed, printed.contains("\nurl=\naccountid=\n"));
        // deploy_imac fills or clears move_cloud_url from pub_url in the same way.
        assertTrue(run("set deploy_imac pub", "fields").contains("move_cloud_url=http://pub\n"));
        assertTrue(run("set deploy_imac", "fields").contains("move_cloud_url=\n"));
    }

    @Test
    public void initRegistersAtTheCloudOnce() {
        // IMC_INIT is enough for init, and $CLOUD/ismc// is stored as $CLOUD/ismc without the
        // trailing slashes.
        String printed = run("login 1 normal IMC_INIT", "open invsm_param_config", "set url $CLOUD/ismc//", "set accountid 1001",
                "click btn_init", "fields");
        assertTrue(printed, printed.contains("success: 操作成功\n") && printed.contains("ismcneedauth=0\n"));
        assertEquals(cloudUrl + "/ismc", config("bdm_ismc_config_url"));
        // The answer's publicKey is stored under the name initIsmcAuthInfo gives data keys.
        assertNotNull(config("bdm_ismc_config_publicKey"));
        assertEquals("tip: 税控系统云已初始化,请勿重复初始化\n", run("click btn_init"));
    }

    @Test
    public void initChecksPermissionAndRequiredFields() {
        assertTrue(run("open invsm_param_config", "click btn_init").contains("error: 无IMC_INIT权限"));
        run("login 1 super");
        // The url is checked before the accountid.
        assertEquals("error: 税控系统云地址必填\n", run("click btn_init"));
        assertEquals("error: 税控系统云数据中心必填\n", run("set url $CLOUD", "click btn_init"));
    }

    @Test
    public void initShowsWhyItFailed() {
        run("login 1 super", "open invsm_param_config", "set accountid 1001");
        // The query makes CloudStub see an unregister of a prefix it does not know, which it refuses.
        assertEquals("error: 初始化失败：not registered\n", run("set url $CLOUD/x/unregister?", "click btn_init"));
        // Port 1 has no listener, so the connection error's message is shown.
        assertTrue(run("set url http://127.0.0.1:1", "click btn_init").startsWith("error: 初始化失败：Connect to 127.0.0.1:1"));
        // Neither failed attempt stored anything.
        assertNull(config("bdm_ismc_config_url"));
    }

    @Test
    public void unInitNeedsSuperOrAdminAndAnInitialisedCloud() {
        run("login 1 normal IMC_INIT", "open invsm_param_config");
        // IMC_INIT alone is not enough to un-init. admin passes that check and then gets the
        // not-initialised tip.
        assertTrue(run("click btn_un_init").startsWith("tip: 您无权限操作"));
        run("login 1 admin");
        assertEquals("tip: 未初始化，不能进行反初始化操作\n", run("click btn_un_init"));
    }

    @Test
    public void unInitUnregistersAndRemovesTheSetup() {
        run("login 1 super", "open invsm_param_config", "set url $CLOUD/ismc", "set accountid 1001", "click btn_init");
        String printed = run(UN_INIT_CONFIRMED);
        // After success, url, accountid and url_proxy are enabled again.
        assertTrue(printed, printed.contains("success: 反初始化成功\nenable true: url, accountid, url_proxy\n"));
        assertNull(config("bdm_ismc_config_url"));
    }

    @Test
    public void refusedUnInitCanBeForced() {
        // The rows are written straight into the table, with a url CloudStub never registered.
        run("insert invsm_param_configuration config_type=bdm_ismc_config config_key=bdm_ismc_config_url config_value=$CLOUD/gone",
                "insert invsm_param_configuration config_type=bdm_ismc_config config_key=bdm_ismc_config_accountid config_value=1",
                "login 1 super", "open invsm_param_config");
        assertTrue(run(UN_INIT_CONFIRMED).contains("confirm[forceUninit]: 反初始化失败：not registered"));
        // The refusal leaves the rows in place until the forceUninit confirm is answered.
        assertNotNull(config("bdm_ismc_config_url"));
        assertTrue(run("answer yes").startsWith("success: 反初始化成功"));
        assertNull(config("bdm_ismc_config_url"));
    }
}
