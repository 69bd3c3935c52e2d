/*
 * Stamps a vCenter server UUID onto a model object and, by reflection, onto the model objects it
 * references. The single-object method recurses into direct ModelObject fields, into collections
 * of ModelObjects and into maps with ModelObject values. The collection helper and the list
 * overload pass each element back through that method.
 */
package com.soltevo.scv.util;

import com.soltevo.nvpf.api.model.ModelObject;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ModelObjectTransformer {
   
   private static final Log logger = LogFactory.getLog(ModelObjectTransformer.class);
   
   public <A extends ModelObject> A applyVCenterServerUUID(A modelObject,  String vcenterServerUuid) {
      // An object that already has a UUID is left unchanged, along with everything it references;
      // with a non-null UUID this also stops the recursion at cycles.
      if ((modelObject != null) && (modelObject.getVcenterServerUuid() == null) ) {
         modelObject.setVcenterServerUuid(vcenterServerUuid);
         // getDeclaredFields returns only the fields of the runtime class itself, so inherited
         // fields are not visited.
         Field[] fields = modelObject.getClass().getDeclaredFields();
         for (Field field : fields) {
            try {
               if (ModelObject.class.isAssignableFrom(field.getType())) {
                  field.setAccessible(true);
                  applyVCenterServerUUID((ModelObject) field.get(modelObject), vcenterServerUuid);
               } else if (Collection.class.isAssignableFrom(field.getType())) {
                  // The field must be declared with a type argument that is a plain class; a raw
                  // or wildcard declaration fails these casts with a ClassCastException.
                  ParameterizedType fieldType = (ParameterizedType) field.getGenericType();
                  Class<?> fieldTypeClass = (Class<?>) fieldType.getActualTypeArguments()[0];
                  if (ModelObject.class.isAssignableFrom(fieldTypeClass)) {
                     field.setAccessible(true);
                     Collection<? extends ModelObject> relatedObjs = (Collection<? extends ModelObject>) field.get(modelObject);
                     applyVCenterServerUUIDForCollection(relatedObjs, vcenterServerUuid);
                  }
               } else if (Map.class.isAssignableFrom(field.getType())) {
                  ParameterizedType fieldType = (ParameterizedType) field.getGenericType();
                  Type fieldParamType = fieldType.getActualTypeArguments()[1];
                  // Maps whose value type has its own type arguments, such as Map<String,
                  // List<X>>, are skipped.
                  if(fieldParamType instanceof ParameterizedType ) {
                     continue;
                  }
                  Class<?> fieldTypeClass = (Class<?>) fieldType.getActualTypeArguments()[1];
                  if (ModelObject.class.isAssignableFrom(fieldTypeClass)) {
                     field.setAccessible(true);
                     Map<?, ? extends ModelObject> relatedMap = (Map<?, ? extends ModelObject>)field.get(modelObject);
                     if(relatedMap != null) {
                        for(Map.Entry<?, ?extends ModelObject> entry : relatedMap.entrySet()) {
                           applyVCenterServerUUID(entry.getValue(), vcenterServerUuid);
                        }
                     }
                  }
               }
            } catch (IllegalAccessException e) {
               logger.error(e);
            }
         }
         return modelObject;
      }
      return modelObject;
   }
   
   private <A extends ModelObject> Collection<A> applyVCenterServerUUIDForCollection(Collection<A> modelObjects, String vCenterServerUUID) {
      if (modelObjects != null) {
         for (A modelObject : modelObjects) {
            applyVCenterServerUUID(modelObject, vCenterServerUUID);
         }
         return modelObjects;
      }
      return null;
   }

   public <A extends ModelObject> List<A> applyVCenterServerUUID(List<A> modelObjects, String vCenterServerUUID) {
      if (modelObjects != null) {
         // The caller gets a new ArrayList, but the element objects themselves are changed in
         // place.
         return new ArrayList<A>(applyVCenterServerUUIDForCollection(modelObjects, vCenterServerUUID));
      }
      return null;
   }
}
