// Stand-in for the host framework's timestamp generator: the current time as a SQL timestamp.
package com.drarenor.app.data.generator;

import java.sql.Timestamp;

public class DWSQLTimestampValueGenerator {

    public static Timestamp generate() {
        return new Timestamp(System.currentTimeMillis());
    }
}
