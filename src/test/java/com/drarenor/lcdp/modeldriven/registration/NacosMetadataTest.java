package com.drarenor.lcdp.modeldriven.registration;

import com.drarenor.lcdp.modeldriven.utils.NacosRegisterUtils;
import com.drarenor.loadbalance.service.UpdateMetadataService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

/**
 * With dwloadBalanceEnable=true the module's Nacos registration writes the service ids into this instance's metadata
 * through the host's UpdateMetadataService (the publish paths that call it belong to the bm/bmd roles).
 */
@Order(Integer.MAX_VALUE)
class NacosMetadataTest extends RegistrationTestSupport {

    @Autowired
    private NacosRegisterUtils nacosRegisterUtils;

    @Autowired
    private UpdateMetadataService updateMetadataService;

    @Test
    @SuppressWarnings("unchecked")
    void writesTheServiceIdsIntoTheInstanceMetadata() throws Exception {
        nacosRegisterUtils.nacosServiceRegister(List.of("demo.reg.nacos.list.get"));

        Map<String, Map<String, Object>> metadata = (Map<String, Map<String, Object>>)
            ReflectionTestUtils.getField(updateMetadataService, "instanceMetadata");
        assertArrayEquals(new int[]{132}, (int[]) metadata.get("demo").get("demo.reg.nacos.list.get"));
    }
}
