// Stand-in for the host framework's EAI header registry: the EAI headers known in this process, by module.
package com.drarenor.app.service.eai;

import com.drarenor.app.container.DWHeader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class DWEAIHeaderRepository {

    private final Map<String, List<DWHeader>> headersByModule = new LinkedHashMap<>();

    /**
     * Live list of the module's headers (callers remove from it directly).
     */
    public synchronized List<DWHeader> getHeaders(String module) {
        return headersByModule.computeIfAbsent(module, k -> new CopyOnWriteArrayList<>());
    }

    public synchronized DWEAIHeader getEaiServiceHeader(String eaiServiceId) {
        for (List<DWHeader> headers : headersByModule.values()) {
            for (DWHeader header : headers) {
                if (header instanceof DWEAIHeader && ((DWEAIHeader) header).getEAIServiceId().equals(eaiServiceId)) {
                    return (DWEAIHeader) header;
                }
            }
        }
        return null;
    }

    public synchronized List<String> getEaiServiceIdList() {
        List<String> ids = new ArrayList<>();
        for (List<DWHeader> headers : headersByModule.values()) {
            for (DWHeader header : headers) {
                if (header instanceof DWEAIHeader) {
                    ids.add(((DWEAIHeader) header).getEAIServiceId());
                }
            }
        }
        return ids;
    }

    /**
     * Adds the headers to the module. A header whose service id is already registered replaces the old
     * one in place; when the list itself holds one id twice, the first one counts.
     */
    public synchronized void register(String module, List<? extends DWHeader> headers) {
        List<DWHeader> current = getHeaders(module);
        Set<String> seen = new HashSet<>();
        for (DWHeader header : headers) {
            String id = header.getServiceName();
            if (!seen.add(id)) {
                continue;
            }
            for (Map.Entry<String, List<DWHeader>> entry : headersByModule.entrySet()) {
                if (!entry.getKey().equals(module)) {
                    entry.getValue().removeIf(h -> h.getServiceName().equals(id));
                }
            }
            int index = indexOf(current, id);
            if (index >= 0) {
                current.set(index, header);
            } else {
                current.add(header);
            }
        }
    }

    private static int indexOf(List<DWHeader> headers, String id) {
        for (int i = 0; i < headers.size(); i++) {
            if (headers.get(i).getServiceName().equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
