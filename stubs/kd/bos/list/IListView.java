package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

/** Stand-in for the platform's list view, implemented by the host runtime (kd.bos.host.Form). */
public interface IListView extends IFormView {

    ListSelectedRowCollection getSelectedRows();

    Object getFocusRowPkId();

    void clearSelection();

    void refresh();
}
