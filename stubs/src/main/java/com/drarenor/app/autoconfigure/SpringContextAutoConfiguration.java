// Stand-in for the host framework's auto-configuration SpringContextAutoConfiguration: only named in ordering annotations, so empty.
package com.drarenor.app.autoconfigure;

public class SpringContextAutoConfiguration {
}
