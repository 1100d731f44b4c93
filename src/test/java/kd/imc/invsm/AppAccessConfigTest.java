/*
 * Drives the invsm_app_access_config_new form: opening a stored record, saving new and edited
 * records under ITEM_NEW or ITEM_EDIT, the AES key, callback url, duplicate-code and system-code
 * checks, and the disable and enable operations. Ids come from one counter shared by all entities
 * and start at 1 in each test, which is why the first inserted record is read back as id 1.
 */
package kd.imc.invsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppAccessConfigTest extends ConsoleTest {

    /**
     * A complete valid new record with encryption_type 0 and a 16-character key. Tests change one
     * field afterwards to reach a single check.
     */
    private static final String[] NEW_CONFIG = {"open invsm_app_access_config_new", "set code SYS1", "set encryption_type 0",
            "set aes_pwds abcd1234EFGH5678", "set callback_url http://127.0.0.1/cb"};

    @Test
    public void opensStoredConfigForEdit() {
        run("insert invsm_app_access_config code=SYS1 name=One");
        String printed = run("open invsm_app_access_config_new pkId=1", "fields");
        // A stored record opens with code disabled and its values shown. An unknown pkId, 7, opens
        // with every field empty.
        assertTrue(printed, printed.contains("enable false: code") && printed.contains("name=One"));
        printed = run("open invsm_app_access_config_new pkId=7", "fields");
        assertTrue(printed, printed.startsWith("code=\nname=\n"));
    }

    @Test
    public void savesNewConfigWithItemNew() {
        run("login 1 normal ITEM_NEW");
        // Accepted set lines print nothing.
        assertTrue(run(NEW_CONFIG).isEmpty());
        assertEquals("closed\n", run("click btn_save"));
        assertEquals("1", stored("invsm_app_access_config", 1, "is_valid"));
        // creater is the logged-in user id, 1.
        assertEquals("1", stored("invsm_app_access_config", 1, "creater"));
        assertEquals("abcd1234EFGH5678", stored("invsm_app_access_config", 1, "aes_pwds"));
    }

    @Test
    public void editNeedsItemEditAndStampsModifier() {
        run("insert invsm_app_access_config code=SYS1 encryption_type=0 aes_pwds=abcd1234EFGH5678", "login 1 normal ITEM_NEW",
                "open invsm_app_access_config_new pkId=1", "set encryption_type 1");
        // ITEM_NEW alone cannot save a record that already exists.
        assertTrue(run("click btn_save").contains("error: 无ITEM_EDIT权限"));
        run("login 1 normal ITEM_EDIT");
        assertEquals("closed\n", run("click btn_save"));
        assertEquals("1", stored("invsm_app_access_config", 1, "modifier"));
        // After encryption_type is changed to 1, the stored key is emptied.
        assertEquals("", stored("invsm_app_access_config", 1, "aes_pwds"));
    }

    @Test
    public void aesKeyMustBeSixteenLettersOrDigits() {
        run("login 1 super");
        run(NEW_CONFIG);
        assertEquals("error: 数据加密策略为AES+BASE64,请输入AES加密秘钥\n", run("set aes_pwds", "click btn_save"));
        // Sixteen characters, but the underscore breaks the letters-and-digits rule.
        assertEquals("error: AES秘钥只能是16位数字、字母的组合\n", run("set aes_pwds abcd1234EFGH567_", "click btn_save"));
    }

    @Test
    public void callbackUrlErrorNamesTheField() {
        run("login 1 super");
        run(NEW_CONFIG);
        // callback_url_two has its own message naming that field, and an ftp address is refused.
        assertEquals("error: 请输入正确的回调地址二:http(s)://***\n", run("set callback_url_two ftp://host", "click btn_save"));
    }

    @Test
    public void duplicateCodeIsRefusedForNewConfig() {
        run("login 1 super", "insert invsm_app_access_config code=SYS1");
        run(NEW_CONFIG);
        // SYS1 is already stored, so the new record is refused.
        assertEquals("error: 业务系统编码:【SYS1】已存在,请勿重复添加\n", run("click btn_save"));
    }

    @Test
    public void unsupportedSystemCodeIsRefused() {
        run("login 1 super");
        run(NEW_CONFIG);
        assertEquals("error: 不支持的系统编码\n", run("set code EAS", "click btn_save"));
    }

    @Test
    public void disableAndEnableStampTheStoredRecord() {
        run("insert invsm_app_access_config code=SYS1 is_valid=1", "login 5 super");
        // User 5 disables record 1, which sets is_valid to 0 and stamps modifier and modify_time.
        // Enable then sets is_valid back to 1.
        run("op invsm_app_access_config disable 1");
        assertEquals("0", stored("invsm_app_access_config", 1, "is_valid"));
        assertEquals("5", stored("invsm_app_access_config", 1, "modifier"));
        assertNotNull(stored("invsm_app_access_config", 1, "modify_time"));
        run("op invsm_app_access_config enable 1");
        assertEquals("1", stored("invsm_app_access_config", 1, "is_valid"));
    }
}
