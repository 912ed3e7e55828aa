/*
 * Builds CamelComponent instances around a new Camel context, optionally backed by a caller's
 * registry and given a JMS component named jms. Broker URL, user name and password are set through
 * the constructor or the setters before createCamelComponent runs. When the broker URL is
 * non-empty, an ActiveMQ connection factory is built from the three values; a connection factory
 * the caller supplies also gets a jms component. The last context built is kept in a field and
 * replaced on every create call.
 */
package com.valbetia.came;

import javax.jms.ConnectionFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.camel.CamelContext;
import org.apache.camel.component.jms.JmsComponent;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.impl.SimpleRegistry;

public class CamelComponentFactory {
	 public static final String DEFAULT_BROKER_BIND_URL = "tcp://localhost:61616";
	 public static final String DEFAULT_BROKER_URL = "failover://"+DEFAULT_BROKER_BIND_URL;
	    
	 /**
	  * These null defaults are passed as is to the ActiveMQ connection factory.
	  */
	 public static final String DEFAULT_USER = null;
	 public static final String DEFAULT_PASSWORD = null;
	 public static final int DEFAULT_PRODUCER_WINDOW_SIZE = 0;
	 
	 protected String brokerURL;
	 protected String userName;
	 protected String password;
	 
	 private CamelContext context = null;
	 
	 public CamelComponentFactory(){};
	 
	 public CamelComponentFactory(String user, String password, String brokerURL){
		 setUserName(user);
		 setPassword(password);
		 setBrokerURL(brokerURL);
	 }
	 
	 public CamelComponent createCamelComponent() throws Exception{
		return createCamelComponent(null, null);
	 }
	 
	 public CamelComponent createCamelComponent(ConnectionFactory connectionFactory) throws Exception{
			return createCamelComponent(null, connectionFactory);
		}
	 
	 public CamelComponent createCamelComponent(SimpleRegistry registry) throws Exception{
			return createCamelComponent(registry, null);
		}
	 
	 public CamelComponent createCamelComponent(SimpleRegistry registry, ConnectionFactory connectionFactory) throws Exception{
		// Only a null registry, or one whose string form is empty, falls back to a plain context;
		// otherwise routes can look up beans in the registry by name.
		if (!isEmpty(registry)){
			context = new DefaultCamelContext(registry); 
		}else{
			context = new DefaultCamelContext();
		}
		//使用connectionFactoryURL创建JMSComponent(mq)  
		if (!isEmpty(brokerURL)){
			ConnectionFactory connectionFactoryURL = new ActiveMQConnectionFactory(userName, password, brokerURL);  
			context.addComponent("jms", JmsComponent.jmsComponentAutoAcknowledge(connectionFactoryURL));
		}
		if (!isEmpty(connectionFactory)){
			context.addComponent("jms", JmsComponent.jmsComponentAutoAcknowledge(connectionFactory));
		}
		return new CamelComponent(context);
	 }
	 
	 public String getBrokerURL() {
	        return brokerURL;
	    }

    public void setBrokerURL(String brokerURL) {
        this.brokerURL = brokerURL;
    }
    
    public String getUserName() { return userName;}

    public void setUserName(String userName) { this.userName = userName; }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    
    protected boolean isEmpty(Object obj){
    	if (obj == null) return true;
		try{
			String strObj = String.valueOf(obj);
			if ("".equals(strObj)) return true;
		}catch (Exception e){
			return false;
		}
		return false;
	}
}
