// Stand-in for the host framework's commons-service helper base class (the project's subclass adds its own statics).
package com.drarenor.app.service.commons.utils;

public class DWCommonsServiceUtil {
}
