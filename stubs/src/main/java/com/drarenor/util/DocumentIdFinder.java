// Stand-in for the document-id library's finder: reads the highest id of a group already stored in the rule's table and column.
package com.drarenor.util;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.utils.DWTenantUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

import javax.sql.DataSource;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DocumentIdFinder {

    @Autowired
    @Qualifier("dw-dataSource")
    private DataSource dataSource;

    /**
     * The longest, then greatest, value of the column that starts with group + serial prefix and ends
     * with the suffix (with exact matching on: exactly serialIdLength characters between them), limited
     * to the caller's tenant when the rule is per tenant; null when there is none.
     */
    public String getMaxSerialNo(String group, DocumentIdSetting setting) {
        String column = quote(setting.getColumnName());
        String middle = setting.isAccurateRuleMatchEnable() ? "_".repeat(setting.getSerialIdLength()) : "%";
        String like = escapeLike(group + setting.getSerialPrefix()) + middle + escapeLike(setting.getSuffix());
        StringBuilder sql = new StringBuilder("SELECT ").append(column).append(" FROM ").append(quote(setting.getTableName()))
            .append(" WHERE ").append(column).append(" LIKE ?");
        Object tenantSid = null;
        if (setting.isTenant()) {
            tenantSid = DWServiceContext.getContext().getProfile().get(DWTenantUtils.getIAMTenantSidKey());
            sql.append(" AND ").append(quote(DWTenantUtils.getTenantColumnName())).append(" = ?");
        }
        sql.append(" ORDER BY CHAR_LENGTH(").append(column).append(") DESC, ").append(column).append(" DESC LIMIT 1");
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql.toString())) {
            statement.setString(1, like);
            if (setting.isTenant()) {
                statement.setObject(2, tenantSid);
            }
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot read the highest document id of " + setting.getTableName() + "." + setting.getColumnName(), e);
        }
    }

    private static String quote(String identifier) {
        return "`" + identifier.replace("`", "``") + "`";
    }

    // Backslash is the LIKE escape character of MySQL/MariaDB.
    private static String escapeLike(String text) {
        return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }
}
