// Stand-in for the host framework's batch condition: the WHERE of a table-wide delete.
package com.drarenor.app.dao;

public class DWBatchCondition extends DWQueryCondition {
}
