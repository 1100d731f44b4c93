/*
 * Drives the invsm_callback_log list: which logs it shows, resending the selected logs with
 * btn_callback to each business system's callback_url, the write-back dispatch for AR_BUSBILL
 * logs, and the invoiceno link. The list numbers its rows by record id and select takes those ids,
 * which all inserted entities of a test share.
 */
package kd.imc.invsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CallbackLogTest extends ConsoleTest {

    /**
     * Prefix of an insert of an invoice-type log, to which tests append the fields they need.
     */
    private static final String LOG = "insert invsm_callback_log callbacktype=invoice ";

    @Test
    public void listLeavesOutOriginalBillLogs() {
        // Log 1 targets originalbill and is left out of the list, so log 2 is the last row
        // printed.
        String printed = run(LOG + "targetsystem=originalbill", LOG + "targetsystem=bill", "list invsm_callback_log");
        assertTrue(printed, printed.endsWith("2\n2 business_system_code= business_fid= callbacktype=invoice targetsystem=bill "
                + "invoicetype= invoicecode= invoiceno= callback_data= callback_status=\n"));
    }

    @Test
    public void resendPostsToTheBusinessSystemAndRefreshes() {
        // Ids: config 1, then log 2 for SYSA with status 1, then log 3 for NONE, which has no
        // config, with status 0. CloudStub answers $CLOUD/cb with 0000.
        run("insert invsm_app_access_config code=SYSA callback_url=$CLOUD/cb encryption_type=0 aes_pwds=abcd1234EFGH5678",
                LOG + "business_system_code=SYSA callback_status=1 callback_data=x", LOG + "business_system_code=NONE callback_status=0",
                "list invsm_callback_log", "login 1 normal IMC_INVSM_CALLBACK", "select 2,3");
        String printed = run("click btn_callback");
        // The list is printed again after the resend. Log 2 reached SYSA and turns 0, while log 3
        // had nowhere to go and turns 1.
        assertTrue(printed, printed.startsWith("success: 操作成功\n2 ") && printed.contains("callback_status=0\n3 "));
        assertEquals("0", stored("invsm_callback_log", 2, "callback_status"));
        assertEquals("1", stored("invsm_callback_log", 3, "callback_status"));
        // The refresh clears the selection, so a second click asks for a row.
        assertEquals("tip: 请选择一条数据进行操作。\n", run("click btn_callback"));
    }

    @Test
    public void resendNeedsPermissionAndExistingRows() {
        run(LOG + "callback_status=1", "list invsm_callback_log", "select 1");
        // Without IMC_INVSM_CALLBACK nothing is sent and the status stays 1.
        assertTrue(run("click btn_callback").startsWith("error: 无IMC_INVSM_CALLBACK权限"));
        assertEquals("1", stored("invsm_callback_log", 1, "callback_status"));
        // Id 9 is not in the table, so the tip asks for a refresh.
        assertEquals("tip: 列表数据已更新，请刷新重试。\n", run("login 1 super", "select 9", "click btn_callback"));
    }

    @Test
    public void sentLogsOfTheSkippedSystemsAreNotResent() {
        // Both callback_urls point at port 1, where nothing listens. Log 4 for OTHER is tried and
        // fails to 1, while log 3 for KINGDEE_FI keeps 0 because it is not resent.
        run("insert invsm_app_access_config code=KINGDEE_FI callback_url=http://127.0.0.1:1",
                "insert invsm_app_access_config code=OTHER callback_url=http://127.0.0.1:1",
                LOG + "business_system_code=KINGDEE_FI callback_status=0", LOG + "business_system_code=OTHER callback_status=0",
                "login 1 super", "list invsm_callback_log", "select 3,4", "click btn_callback");
        assertEquals("0", stored("invsm_callback_log", 3, "callback_status"));
        assertEquals("1", stored("invsm_callback_log", 4, "callback_status"));
    }

    @Test
    public void writeBackDispatchesByInvoiceStatusAndSkipsErrorLogs() {
        // Ids: invoices 1 to 4, config 5, logs 6 to 8 for C1 to C3, and error log 9 for C4. C1
        // (issue write-back 0) goes to the issue write-back with invoice 1. C2 (status 6, abolish
        // write-back 2) goes to the cancel write-back with invoice 2. C3 and the invoiceError log
        // 9 dispatch nothing.
        run("insert sim_vatinvoice invoicecode=C1 invoiceno=N1 issuewritebackstatus=0",
                "insert sim_vatinvoice invoicecode=C2 invoiceno=N2 invoicestatus=6 abolishwritebackstatus=2",
                "insert sim_vatinvoice invoicecode=C3 invoiceno=N3 issuewritebackstatus=1 invoicestatus=6",
                "insert sim_vatinvoice invoicecode=C4 invoiceno=N4 issuewritebackstatus=0",
                "insert invsm_app_access_config code=AR_BUSBILL callback_url=$CLOUD/ar",
                LOG + "business_system_code=AR_BUSBILL invoicecode=C1 invoiceno=N1",
                LOG + "business_system_code=AR_BUSBILL invoicecode=C2 invoiceno=N2",
                LOG + "business_system_code=AR_BUSBILL invoicecode=C3 invoiceno=N3",
                "insert invsm_callback_log callbacktype=invoiceError business_system_code=AR_BUSBILL invoicecode=C4 invoiceno=N4",
                "login 1 super", "list invsm_callback_log", "select 6,7,8,9");
        String printed = run("click btn_callback");
        assertTrue(printed, printed.startsWith("dispatch imc.sim.InvoiceWriteBack2OriginalBillServiceImpl.writeBack [1]\n"
                + "dispatch imc.sim.InvoiceCancelWriteBack2OriginalBillServiceImpl.writeBack [2]\nsuccess: "));
        assertEquals("0", stored("invsm_callback_log", 9, "callback_status"));
        // Ids continue with invoice 10 and log 11. The log carries only invoiceno N5, yet invoice
        // 10 is still found and dispatched.
        run("insert sim_vatinvoice invoicecode=C5 invoiceno=N5 issuewritebackstatus=0",
                LOG + "business_system_code=AR_BUSBILL invoiceno=N5", "list invsm_callback_log", "select 11");
        assertTrue(run("click btn_callback").startsWith("dispatch imc.sim.InvoiceWriteBack2OriginalBillServiceImpl.writeBack [10]\n"));
    }

    @Test
    public void invoiceLinkOpensTheInvoiceOrTellsWhyNot() {
        // Ids: invoice 1, then logs 2 (type 03), 3 (type 15), 4 (bill log for C1/N1), 5 (invoice
        // log with business_fid 555) and 6 (bill log for C9/N9, which has no invoice).
        run("insert sim_vatinvoice invoicecode=C1 invoiceno=N1", LOG + "invoicetype=03", LOG + "invoicetype=15",
                "insert invsm_callback_log callbacktype=bill invoicecode=C1 invoiceno=N1", LOG + "business_fid=555",
                "insert invsm_callback_log callbacktype=bill invoicecode=C9 invoiceno=N9", "list invsm_callback_log");
        // Types 03 and 15 only give a tip and open nothing.
        assertEquals("tip: 机动车销售统一发票不支持查看。\n", run("link invoiceno 2"));
        assertEquals("tip: 二手车销售统一发票不支持查看。\n", run("link invoiceno 3"));
        // A bill log opens the invoice found by code and number, id 1. An invoice log opens its
        // business_fid, passed on as the string 555.
        assertEquals("form sim_invoice_show {\"id\":1}\n", run("link invoiceno 4"));
        assertEquals("form sim_invoice_show {\"id\":\"555\"}\n", run("link invoiceno 5"));
        // Id 9 is not a row of the list.
        assertFalse(run("link invoiceno 9").contains("form"));
        // Log 6 has no matching invoice, so the link prints nothing.
        assertEquals("", run("link invoiceno 6"));
    }
}
