// Stand-in for the host framework's default commons CRUD service (the project only names it).
package com.drarenor.app.service.commons.service;

public class CrudService implements ICrudService {
}
