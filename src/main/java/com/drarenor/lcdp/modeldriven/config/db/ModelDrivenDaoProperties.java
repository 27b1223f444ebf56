/*
 * Holds the DDL timeout setting, which Spring fills from lcdp.modeldriven.dao.ddl.timeout through
 * the annotated setter.
 */
package com.drarenor.lcdp.modeldriven.config.db;

import org.springframework.beans.factory.annotation.Value;

/**
 * ModelDriven Dao Properties
 */
public class ModelDrivenDaoProperties{
  public static final String BEAN_NAME = "modeldrivenDaoProperties";
  /**
   * Stays 0 unless Spring calls the setter; with the property absent, the setter receives 1800.
   */
  private int ddlTimeout;

  /**
   * 取得資料庫的DDL逾時時間 (lcdp.modeldriven.dao.ddl.timeout, 預設1800)
   *
   * @return DDL逾時時間
   */
  public int getDdlTimeout() {
    return ddlTimeout;
  }
  @Value("${lcdp.modeldriven.dao.ddl.timeout:1800}")
  public void setDdlTimeout(final int ddlTimeout) {
    this.ddlTimeout = ddlTimeout;
  }
}
