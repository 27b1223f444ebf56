// Stand-in for the load-balance library's ESP helper: only used as a bean parameter type, so an empty class.
package com.drarenor.loadbalance.esp;

public class ESPLoadBalanceUtil {
}
