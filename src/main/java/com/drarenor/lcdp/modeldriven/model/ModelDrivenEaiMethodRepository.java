/*
 * Adds nothing to AbstractEaiMethodRepository; all behavior is inherited from it.
 */
package com.drarenor.lcdp.modeldriven.model;

import com.drarenor.lcdp.modeldriven.eai.builder.AbstractEaiMethodRepository;

public class ModelDrivenEaiMethodRepository extends AbstractEaiMethodRepository {


}
