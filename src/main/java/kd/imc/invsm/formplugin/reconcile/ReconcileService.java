/*
 * Plain class with no fields or methods beyond the implicit default constructor.
 */
package kd.imc.invsm.formplugin.reconcile;

public class ReconcileService {


}
