// Stand-in for the host framework's JSON auto-configuration: only named in @AutoConfigureAfter, so an empty class.
package dap.framework.component.autoconfigure;

public class DapJsonAutoConfiguration {
}
