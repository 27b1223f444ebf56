// Stand-in for the host framework's default commons CRUD service interface (the project only names it).
package com.drarenor.app.service.commons.service;

import com.drarenor.app.service.DWService;

public interface ICrudService extends DWService {
}
