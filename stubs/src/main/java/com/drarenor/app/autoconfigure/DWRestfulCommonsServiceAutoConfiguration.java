// Stand-in for the host framework's auto-configuration DWRestfulCommonsServiceAutoConfiguration: only named in ordering annotations, so empty.
package com.drarenor.app.autoconfigure;

public class DWRestfulCommonsServiceAutoConfiguration {
}
