// Stand-in for the host framework's DAO operation options: tenant and management-field switches, generic values, sub-options.
package com.drarenor.app.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DWDataSetOperationOption implements IDWSQLOptions {

    private final Map<String, Object> values = new HashMap<>();
    private boolean tenantEnabled = true;
    private boolean managementFieldEnabled = true;
    private final InsertOption insertOption = new InsertOption();
    private final UpdateOption updateOption = new UpdateOption();
    private final DeleteOption deleteOption = new DeleteOption();

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public boolean isTenantEnabled() {
        return tenantEnabled;
    }

    public void setTenantEnabled(boolean tenantEnabled) {
        this.tenantEnabled = tenantEnabled;
    }

    public boolean isManagementFieldEnabled() {
        return managementFieldEnabled;
    }

    public void setManagementFieldEnabled(boolean managementFieldEnabled) {
        this.managementFieldEnabled = managementFieldEnabled;
    }

    public InsertOption getInsertOption() {
        return insertOption;
    }

    public UpdateOption getUpdateOption() {
        return updateOption;
    }

    public DeleteOption getDeleteOption() {
        return deleteOption;
    }

    public static class InsertOption {

        private final AutoIncrementOption autoIncrementOption = new AutoIncrementOption();

        public AutoIncrementOption getAutoIncrementOption() {
            return autoIncrementOption;
        }
    }

    /** Copies the key generated for a master table's row into a column of the detail table's new rows. */
    public static class AutoIncrementOption {

        private final List<String[]> sources = new ArrayList<>();

        public void addSource(String masterTable, String detailTable, String detailColumn) {
            sources.add(new String[] { masterTable, detailTable, detailColumn });
        }

        /** Entries {masterTable, detailTable, detailColumn}. */
        public List<String[]> getSources() {
            return sources;
        }
    }

    public static class UpdateOption {

        private boolean enableBatchCondition;

        public void setEnableBatchCondition(boolean enableBatchCondition) {
            this.enableBatchCondition = enableBatchCondition;
        }
    }

    public static class DeleteOption {

        private boolean enableBatchCondition;

        public void enableBatchCondition() {
            this.enableBatchCondition = true;
        }
    }
}
