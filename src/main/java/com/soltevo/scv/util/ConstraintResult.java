/*
 * Holds query result items and an object count that is set separately and is never derived from
 * the list.
 */
package com.soltevo.scv.util;

import com.vmware.vise.data.query.ResultItem;

import java.util.List;

public class ConstraintResult {
   
   private int objCount;
   private List<ResultItem> result;
   
   
   public int getObjCount() {
      return objCount;
   }

   public void setObjCount(int objCount) {
      this.objCount = objCount;
   }

   public List<ResultItem> getResult() {
      return result;
   }

   public void setResult(List<ResultItem> result) {
      this.result = result;
   }
   
   public void appendResult(List<ResultItem> result){
      // The first append keeps the passed list itself, so later appends add to that same list.
      if(this.result == null){
         this.result = result;
      }else{
         this.result.addAll(result);
      }
   }
   
   
   
}
