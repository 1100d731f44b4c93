/*
 * Form plugin that overrides no hooks, so it only inherits AbstractFormPlugin's default behaviour.
 */
package kd.imc.invsm.formplugin.reconcile;

import kd.bos.form.plugin.AbstractFormPlugin;

public class InvoiceReconcilePlugin extends AbstractFormPlugin {



}
