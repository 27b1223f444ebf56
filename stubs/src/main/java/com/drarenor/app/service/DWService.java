// Stand-in for the host framework's marker interface of exposed services.
package com.drarenor.app.service;

public interface DWService {
}
