/*
 * Drives the invsm_input_aws form that keeps the dim_imc_config_fpy group. It covers the values
 * shown on open, masking of secrets, type 1 showing the credential fields, saving under ITEM_SAVE
 * with required fields checked one by one, and the connection test that asks url/base/oauth/token
 * for a token.
 */
package kd.imc.invsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputAwsTest extends ConsoleTest {

    /**
     * Logs in with ITEM_SAVE and sets all four required fields, with the url pointing at
     * CloudStub.
     */
    private static final String[] FILLED = {"login 1 normal ITEM_SAVE", "open invsm_input_aws", "set url $CLOUD",
            "set clientid cid", "set clientsecret 0123456789", "set encryptkey key"};

    @Test
    public void opensWithTheStoredRowsMasked() {
        run("insert invsm_param_configuration config_type=dim_imc_config_fpy config_key=dim_imc_config_fpy_url",
                "insert invsm_param_configuration config_type=dim_imc_config_fpy config_key=dim_imc_config_fpy_clientsecret config_value=abcdefghij");
        String printed = run("open invsm_input_aws", "fields");
        // The stored url row has no value, so the form shows a default address instead.
        assertTrue(printed, printed.startsWith("url=https://api-dev.invoice-cloud.example/test\n"));
        // Ten characters are masked to the first three, four stars and the last three, so
        // abcdefghij becomes abc****hij.
        assertTrue(printed, printed.contains("clientsecret=abc****hij\n"));
        assertTrue(printed, printed.contains("labelap=1、url") && printed.contains("\n4、Clenit Id"));
    }

    @Test
    public void typedSecretsAreMaskedAndTypeOneShowsTheCredentials() {
        String printed = run("open invsm_input_aws", "set clientsecret 0123456789", "set encryptkey abcd", "set type 1", "fields");
        assertTrue(printed, printed.startsWith("visible true: clientid, clientsecret, encryptkey\n"));
        // A four-character key such as abcd is shown as typed.
        assertTrue(printed, printed.contains("clientsecret=012****789\nencryptkey=abcd\n"));
    }

    @Test
    public void saveReplacesTheGroupWithTheTypedSecret() {
        run("insert invsm_param_configuration config_type=dim_imc_config_fpy config_key=dim_imc_config_fpy_proxy config_value=p:1");
        run(FILLED);
        assertEquals("success: 操作成功\n", run("set proxy", "click save"));
        // The typed secret is stored, not the masked text shown in the field.
        assertEquals("0123456789", config("dim_imc_config_fpy_clientsecret"));
        assertEquals("cid", config("dim_imc_config_fpy_clientid"));
        // Saving with proxy empty drops the old proxy row, because the whole group is replaced.
        assertNull(config("dim_imc_config_fpy_proxy"));
    }

    @Test
    public void saveChecksPermissionAndRequiredFields() {
        assertTrue(run("open invsm_input_aws", "click save").contains("error: 无ITEM_SAVE权限"));
        run("login 1 normal ITEM_SAVE");
        // Required fields are checked in the order url, Client id, Client Secret, Encrypt Key, and
        // each set line moves on to the next error.
        assertEquals("error: url不能为空\n", run("click save"));
        assertEquals("error: Client id不能为空\n", run("set url $CLOUD", "click save"));
        assertEquals("error: Client Secret不能为空\n", run("set clientid cid", "click save"));
        assertEquals("error: Encrypt Key不能为空\n", run("set clientsecret abc", "click save"));
    }

    @Test
    public void testConnectionRequestsAToken() {
        run(FILLED);
        // CloudStub answers any other path with HTTP 200. Port 1 has no listener, so the second
        // test fails.
        assertTrue(run("click test").startsWith("message: 连接成功[" + cloudUrl + "/base/oauth/token] statusCode[200]"));
        assertTrue(run("set url http://127.0.0.1:1", "click test").startsWith("message: 连接失败[http://127.0.0.1:1/base/oauth/token]"));
    }
}
