/*
 * Smoke tests that the application starts with the model-driven module. They check the SQL dialect
 * bean, the registration probe over /eai, the commons service registration, the EAI method
 * repository bean and the presence of the module's tables in the database.
 */
package com.drarenor.lcdp.modeldriven;

import com.drarenor.app.service.commons.config.DWServiceCommonsProvider;
import com.drarenor.lcdp.modeldriven.dataview.dialect.ModelDrivenMySQLDialect;
import com.drarenor.lcdp.modeldriven.model.ModelDrivenEaiMethodRepository;
import com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class ModelDrivenStartTest extends EaiTestSupport {

    @Autowired
    private ApplicationContext context;

    @Test
    void startsWithTheModuleAndAnswersTheRegistrationProbe() throws Exception {
        // Checks by bean name, so the assertion covers whichever bean is registered under
        // dw-sqlDialect.
        assertInstanceOf(ModelDrivenMySQLDialect.class, context.getBean("dw-sqlDialect"));
        // A request whose digi-action header is reg and whose body is empty must answer 200 with
        // an empty JSON object; content().json compares leniently, so extra fields in the answer
        // would still pass.
        mockMvc.perform(post("/eai").header("digi-action", "reg").contentType("application/json").content("{}"))
            .andExpect(status().isOk())
            .andExpect(content().json("{}"));
    }

    @Test
    void holdsTheModuleBeansAndPatchesTheDatabase() {
        DWServiceCommonsProvider provider = (DWServiceCommonsProvider) context.getBean("dw-service-commons-provider");
        assertTrue(provider.getInterfaceServices().get("commons").contains(IModelDrivenEAICrudService.class));
        assertInstanceOf(ModelDrivenEaiMethodRepository.class, context.getBean("dw-modeldriven-eai-repo"));
        // Looks the bean up by type only, so it fails if no bean or more than one bean implements
        // the interface.
        context.getBean(IModelDrivenEAICrudService.class);
        // "show tables" is MySQL syntax, so this check needs a MySQL-compatible database behind
        // the JdbcTemplate.
        List<String> tables = jdbcTemplate.queryForList("show tables", String.class);
        assertTrue(tables.containsAll(List.of("dw_lcdp_data_view", "dw_lcdp_model_activity", "dw_lcdp_model_extend")), tables::toString);
    }
}
