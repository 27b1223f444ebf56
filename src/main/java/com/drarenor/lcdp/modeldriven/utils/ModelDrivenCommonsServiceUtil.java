/*
 * Builds the service registration tables for the "commons" module. One method lists service
 * interfaces and the other lists interface-to-implementation pairs. Both always start with the
 * CRUD service and the model-driven EAI CRUD service, then add entries according to the
 * BMProperties role: bm adds the BM EAI service, and bmd adds the BM data EAI service plus every
 * entry in the configured bmd maps. The mix role adds both sets and also maps each merged module
 * whose name starts with "commons_" to the same list.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.merge.DWAppMergedInfo;
import com.drarenor.app.merge.DWSourceAppAwareUtils;
import com.drarenor.app.module.DWServiceInfo;
import com.drarenor.app.service.commons.service.CrudService;
import com.drarenor.app.service.commons.service.ICrudService;
import com.drarenor.app.service.commons.utils.DWCommonsServiceUtil;
import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.customize.BMRole;
import com.drarenor.lcdp.modeldriven.customize.service.IBMDataEAICrudService;
import com.drarenor.lcdp.modeldriven.customize.service.IBMEAICrudService;
import com.drarenor.lcdp.modeldriven.customize.service.impl.BMDataEAICrudService;
import com.drarenor.lcdp.modeldriven.customize.service.impl.BMEAICrudService;
import com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService;
import com.drarenor.lcdp.modeldriven.service.impl.ModelDrivenEAICrudService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class ModelDrivenCommonsServiceUtil extends DWCommonsServiceUtil {

  /**
   * Interfaces are added in a fixed order: the two defaults, then the BM entries, then the BM data
   * entries, then whatever the bmd interface map yields in its own iteration order.
   */
  public static Map<String, List<Class<?>>> getCommonsServiceInterfaces(){
    Map<String, List<Class<?>>> returnValue = new HashMap<>();
    List<Class<?>> interfList = new ArrayList<>();
    //新增LCDP预设的 ICrudService
    interfList.add(ICrudService.class);
    interfList.add(IModelDrivenEAICrudService.class);
    // The mix role satisfies this check and the next one, so it receives both the BM and BM data
    // interfaces.
    if(BMProperties.getProperties().getRole() == BMRole.bm || BMProperties.getProperties().getRole() == BMRole.mix){
      //LCDP BM ICrudService
      interfList.add(IBMEAICrudService.class);
    }
    if(BMProperties.getProperties().getRole() == BMRole.bmd || BMProperties.getProperties().getRole() == BMRole.mix){
      interfList.add(IBMDataEAICrudService.class);
      Map<String, Class<?>> bmdInterfs = BMProperties.getProperties().getBmdCrudInterfaceService();
      // Every value in the configured map is appended as-is, so a class already in the list would
      // appear twice.
      CollectionUtils.addAll(interfList, bmdInterfs.values().toArray());
    }
    returnValue.put("commons", interfList);

    // Under mix, the module set from the merged app info is read, and each "commons_" module gets
    // a reference to the list itself, not a copy.
    if(BMProperties.getProperties().getRole() == BMRole.mix){
      //若mix
      DWAppMergedInfo appMergedInfo = DWSourceAppAwareUtils.getAppMergedInfo();
      Set<String> mergedModuleNames = appMergedInfo.getModuleNames();
      for (String mergedModuleName : mergedModuleNames) {
        if(mergedModuleName.startsWith("commons_")){
          // For merged modules "commons_a" and "commons_b", the map ends up with three keys that
          // all point to one list object, so changing one entry changes all three.
          returnValue.put(mergedModuleName, interfList);
        }
      }
    }

    return returnValue;
  }

  /**
   * The implementation pairs follow the same role branches as the interface list, so each
   * interface listed there lines up with a DWServiceInfo here.
   */
  public static Map<String, List<DWServiceInfo>> getCommonsServiceImplements(){
    Map<String, List<DWServiceInfo>> returnValue = new HashMap<>();
    List<DWServiceInfo> impletList = new ArrayList<>();
    DWServiceInfo commonsServiceInfo = new DWServiceInfo("commons", ICrudService.class, CrudService.class);
    //新增LCDP預設的 ICrudService
    impletList.add(commonsServiceInfo);
    DWServiceInfo commonsModelEAIServiceInfo = new DWServiceInfo("commons", IModelDrivenEAICrudService.class, ModelDrivenEAICrudService.class);
    //新增LCDP預設的 ModelDrivenEAICrudService
    impletList.add(commonsModelEAIServiceInfo);

    if(BMProperties.getProperties().getRole() == BMRole.bm || BMProperties.getProperties().getRole() == BMRole.mix){
      DWServiceInfo bmEAIServiceInfo = new DWServiceInfo("commons", IBMEAICrudService.class, BMEAICrudService.class);
      //LCDP BM ICrudService
      impletList.add(bmEAIServiceInfo);
    }

    if(BMProperties.getProperties().getRole() == BMRole.bmd || BMProperties.getProperties().getRole() == BMRole.mix){
      DWServiceInfo bmdEAIServiceInfo = new DWServiceInfo("commons", IBMDataEAICrudService.class, BMDataEAICrudService.class);
      //LCDP BM Data EAI CrudService
      impletList.add(bmdEAIServiceInfo);
      Map<String, DWServiceInfo> bmdImplets = BMProperties.getProperties().getBmdCrudImplementService();
      // The values are added as they come from the configured implementation map. They are
      // expected to match, one for one, the interfaces added from the bmd interface map.
      CollectionUtils.addAll(impletList, bmdImplets.values().toArray());
    }
	
    returnValue.put("commons", impletList);
    if(BMProperties.getProperties().getRole() == BMRole.mix){
      //若mix
      DWAppMergedInfo appMergedInfo = DWSourceAppAwareUtils.getAppMergedInfo();
      Set<String> mergedModuleNames = appMergedInfo.getModuleNames();
      for (String mergedModuleName : mergedModuleNames) {
        if(mergedModuleName.startsWith("commons_")){
          // As with the interfaces, every "commons_" merged module shares this one list instance
          // with "commons".
          returnValue.put(mergedModuleName, impletList);
        }
      }
    }

    return returnValue;
  }

}
