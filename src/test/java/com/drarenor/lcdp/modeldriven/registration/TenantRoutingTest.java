package com.drarenor.lcdp.modeldriven.registration;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * With lcdp.modeldriven.tenantExtend.enabled=true a call whose profile carries a tenant runs on the tenant DAO, whose
 * routing data source asks for the data source of that tenant.
 */
@Order(Integer.MAX_VALUE)
class TenantRoutingTest extends RegistrationTestSupport {

    @AfterEach
    void cleanUp() throws Exception {
        unpublish("reg_tenant");
    }

    @Test
    void runsTheCallOnTheTenantDao() throws Exception {
        publish("reg_tenant");
        // the publish registers on the event pool: let that end inside this test
        await(() -> registrationsOf("demo.reg.tenant.create") > 0);
        RecordingTenantDataSource.ASKED.clear();

        Map<String, Object> created = eai("demo.reg.tenant.create", "{\"reg_tenant\":[{\"name\":\"t1\"}]}");

        assertEquals("0", code(created), description(created));
        assertTrue(RecordingTenantDataSource.ASKED.contains("20001"), RecordingTenantDataSource.ASKED::toString);
        assertEquals("t1", jdbcTemplate.queryForObject("select name from reg_tenant", String.class));
    }
}
