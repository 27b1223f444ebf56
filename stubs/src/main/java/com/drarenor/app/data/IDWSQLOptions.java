// Stand-in for the host framework's SQL option marker: common type of the options handed to the DAO and SQL filters.
package com.drarenor.app.data;

public interface IDWSQLOptions {
}
