// Stand-in for the data-permission library's controller: only named in @ConditionalOnClass, so an empty class.
package com.drarenor.data.permission.controller;

public class DWDataPermissionController {
}
