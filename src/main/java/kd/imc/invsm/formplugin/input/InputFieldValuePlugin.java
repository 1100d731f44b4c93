/*
 * An empty form plugin that adds no behaviour to its base class.
 */
package kd.imc.invsm.formplugin.input;

import kd.bos.form.plugin.AbstractFormPlugin;

public class InputFieldValuePlugin extends AbstractFormPlugin {

}
