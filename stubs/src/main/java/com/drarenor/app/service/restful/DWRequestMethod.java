// Stand-in for the host framework's HTTP method enum of a service model (only POST is used).
package com.drarenor.app.service.restful;

public enum DWRequestMethod {
    POST
}
