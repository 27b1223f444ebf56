package com.drarenor.lcdp.modeldriven.utils.service;

import com.drarenor.app.service.eai.DWEAIHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * Merges EAI headers grouped by registration tech type ("esp", "nacos") and by prod.
 */
public class RegTypeUtil {

    private RegTypeUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Appends the headers of each tech type of source to the list of the same tech type in target
     * (created when absent). A header whose EAI service id the target list already holds is skipped.
     * A null or empty source changes nothing.
     */
    public static void mergeTechType(Map<String, List<DWEAIHeader>> target, Map<String, List<DWEAIHeader>> source) {
        if (MapUtils.isEmpty(source)) {
            return;
        }
        for (Map.Entry<String, List<DWEAIHeader>> entry : source.entrySet()) {
            List<DWEAIHeader> targetHeaders = target.computeIfAbsent(entry.getKey(), k -> new ArrayList<>());
            if (CollectionUtils.isEmpty(entry.getValue())) {
                continue;
            }
            Set<String> existedIds = targetHeaders.stream().map(DWEAIHeader::getEAIServiceId).collect(Collectors.toSet());
            for (DWEAIHeader header : entry.getValue()) {
                if (existedIds.add(header.getEAIServiceId())) {
                    targetHeaders.add(header);
                }
            }
        }
    }

    /**
     * Per prod of source, merges its tech-type map into the one of the same prod in target (created
     * when absent), as mergeTechType does. A null or empty source changes nothing.
     */
    public static void mergeRegType(Map<String, Map<String, List<DWEAIHeader>>> target,
                                    Map<String, Map<String, List<DWEAIHeader>>> source) {
        if (MapUtils.isEmpty(source)) {
            return;
        }
        for (Map.Entry<String, Map<String, List<DWEAIHeader>>> entry : source.entrySet()) {
            Map<String, List<DWEAIHeader>> targetTechHeaders = target.computeIfAbsent(entry.getKey(), k -> new HashMap<>());
            mergeTechType(targetTechHeaders, entry.getValue());
        }
    }
}
