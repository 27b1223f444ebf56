// Stand-in for the host framework's auto-configuration DWEAIRestfulUrlRegisterAutoConfiguration: only named in ordering annotations, so empty.
package com.drarenor.app.autoconfigure;

public class DWEAIRestfulUrlRegisterAutoConfiguration {
}
