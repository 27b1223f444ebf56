// Stand-in for the host framework's locale-resolver auto-configuration: only named in ordering annotations and an import filter, so empty.
package com.drarenor.app.autoconfigure.i18n;

public class DWLocaleResolverAutoConfiguration {
}
