/*
 * Builds a component from the factory defaults, routes jms:a to jms:b, starts the context and
 * sends one text body to jms:a, printing any exception; it expects an ActiveMQ broker on
 * localhost:61616.
 */
package com.valbetia.test;

import com.valbetia.came.CamelComponent;
import com.valbetia.came.CamelComponentFactory;

public class TestAll {

	
	public static void main(String[] args){
		try{
			String user = CamelComponentFactory.DEFAULT_USER;  
			String password = CamelComponentFactory.DEFAULT_PASSWORD; 
	        String url = CamelComponentFactory.DEFAULT_BROKER_URL;  
			CamelComponentFactory camelComponentFactory = new CamelComponentFactory(user, password, url);
			CamelComponent camelComponent = camelComponentFactory.createCamelComponent();
			camelComponent.setRoute("jms:a", "jms:b");
			camelComponent.start();
			camelComponent.sendBody("jms:a", "asdfasdf");
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
