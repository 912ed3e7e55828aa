/*
 * Serializable bean holding one name property, whose constructor prints a line each time an
 * instance is created.
 */
package com.valbetia.test;

import java.io.Serializable;

public class TestBean implements Serializable{
	 
	   private String name;
	  
	   /**
	    * Package-private, so only com.valbetia.test can construct it.
	    */
	   TestBean() {
	      System.out.println("init HelloBean");
	   }
	  
	   public String getName() {
	      return name;
	   }
	  
	   public void setName(String name) {
	      this.name = name;
	   } 
	 
}
