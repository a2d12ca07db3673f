/*
 * Object list indexed by position, where reads past the end return null and writes past the end
 * grow the backing array.
 */
package com.torvelio.support;

public class ObjectArrayList {
   private Object[] elements;

   public ObjectArrayList(int init) {
      this.elements = new Object[init];
   }

   public ObjectArrayList() {
      this(10);
   }

   public Object get(int index) {
      if (this.elements.length <= index)
         return null;
      else
         return this.elements[index];
   }

   public void set(int index, Object element) {
      // Growth takes the larger of double the length and index + 1. With length 10, set(12) gives
      // 20 slots and set(25) gives 26. A negative index throws, as any array access would.
      if (this.elements.length <= index) {
         // grow enough to hold the requested index
         Object[] newArray = new Object[Math.max(this.elements.length * 2, index + 1)];
         System.arraycopy(this.elements, 0, newArray, 0, this.elements.length);
         this.elements = newArray;
      }
      this.elements[index] = element;
   }
}
