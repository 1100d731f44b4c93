/*
 * Form plugin that overrides no hooks, so it only inherits AbstractFormPlugin's default behaviour.
 */
package kd.imc.invsm.formplugin.xk;

import kd.bos.form.plugin.AbstractFormPlugin;

public class InvsmXkFpyConfigPlugin extends AbstractFormPlugin {



}
