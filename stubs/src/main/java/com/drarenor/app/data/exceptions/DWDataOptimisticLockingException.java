// Stand-in for the host framework's optimistic-locking error: an update that should have changed a row changed none.
package com.drarenor.app.data.exceptions;

public class DWDataOptimisticLockingException extends RuntimeException {
}
