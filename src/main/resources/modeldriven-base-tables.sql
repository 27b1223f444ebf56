-- Tables the module reads and writes but creates nowhere itself (the host application's metadata and the
-- published-model registry). The start runs this script (spring.sql.init); the module creates the rest.
CREATE TABLE IF NOT EXISTS dw_rdbms_tables (
    table_name VARCHAR(100) NOT NULL PRIMARY KEY,
    table_display_name VARCHAR(200) NULL,
    table_description VARCHAR(500) NULL,
    delete_constraint VARCHAR(1) NULL,
    hint_field VARCHAR(200) NULL
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dw_rdbms_fields (
    table_name VARCHAR(100) NOT NULL,
    seq INT NULL,
    field_name VARCHAR(100) NOT NULL,
    is_key VARCHAR(1) NULL,
    field_type VARCHAR(50) NULL,
    status_code VARCHAR(1) NULL,
    field_display_name VARCHAR(200) NULL,
    default_value VARCHAR(200) NULL,
    nullable VARCHAR(1) NULL,
    is_version VARCHAR(1) NULL,
    size BIGINT NULL,
    scale INT NULL,
    is_auto_increment VARCHAR(1) NULL,
    UNIQUE KEY uk_rdbms_fields (table_name, field_name)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dw_service_mapping (
    mapping_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    table_name VARCHAR(100) NOT NULL,
    expose_eai_id VARCHAR(200) NULL,
    expose_callback_eai_id VARCHAR(200) NULL,
    UNIQUE KEY uk_service_mapping_table (table_name)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dw_lcdp_model (
    code VARCHAR(100) NOT NULL PRIMARY KEY,
    description VARCHAR(500) NULL,
    model_type VARCHAR(50) NULL,
    model_schema LONGTEXT NULL,
    target_tenant_id VARCHAR(100) NULL,
    app_id VARCHAR(100) NULL,
    tenantsid BIGINT NULL,
    create_user_sid VARCHAR(100) NULL,
    create_time DATETIME NULL DEFAULT current_timestamp(),
    update_user_sid VARCHAR(100) NULL,
    update_time DATETIME NULL DEFAULT NULL ON UPDATE current_timestamp()
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dw_lcdp_model_info (
    code VARCHAR(100) NOT NULL,
    table_name VARCHAR(100) NOT NULL,
    app_id VARCHAR(100) NULL,
    tenant_id VARCHAR(100) NULL,
    tenantsid BIGINT NULL,
    create_user_sid VARCHAR(100) NULL,
    create_time DATETIME NULL DEFAULT current_timestamp(),
    update_user_sid VARCHAR(100) NULL,
    update_time DATETIME NULL DEFAULT NULL ON UPDATE current_timestamp(),
    UNIQUE KEY uk_model_info (code, table_name)
) DEFAULT CHARSET = utf8mb4;
