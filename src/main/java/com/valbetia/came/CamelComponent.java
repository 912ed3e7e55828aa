/*
 * Wraps one Camel context so callers can add routes, start and stop it, and send messages through
 * one shared producer template. The setRoute overloads fill missing arguments with null and end in
 * one of two builders: one routes from an endpoint to another endpoint, the other from an endpoint
 * into a bean method. Either builder may add an error endpoint and a processor ahead of the
 * target. The template is made lazily on the first send and is stopped and cleared by stop, under
 * the same lock that guards its creation. Callers add routes, start the context and then send, as
 * TestAll does.
 */
package com.valbetia.came;

import java.util.Map;
import java.util.concurrent.Future;

import org.apache.camel.CamelContext;
import org.apache.camel.Processor;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.impl.DefaultCamelContext;

public class CamelComponent{

	/**
	 * Every route, start, stop and template call uses this context; the second constructor stores
	 * its argument as is, so a caller must pass a non-null context.
	 */
	private CamelContext context = null;
	
	/**
	 * Null until the first send, and null again after stop.
	 */
	private ProducerTemplate template = null;
	
	public CamelComponent() throws Exception{
		context = new DefaultCamelContext(); 
		
	}
	
	/**
	 * Takes a context the caller built, such as one from CamelComponentFactory that already holds
	 * a jms component.
	 */
	public CamelComponent(CamelContext context) throws Exception{
		this.context = context;
	}
	
	
	/**
	 * Adds caller-built routes unchanged, for route shapes the other overloads cannot express.
	 */
	public void setRoute(RouteBuilder routes) throws Exception{
		context.addRoutes(routes);
	}
	
	public void setRoute(String strFrom, String strTo) throws Exception{
		
		// With no error endpoint and no processor this becomes from(strFrom).to(strTo); for
		// example setRoute("jms:a", "jms:b") moves each message from queue a to queue b.
		setRoute(strFrom, strTo, null, null);
	}
	
	public void setRoute(String strFrom, String strTo, String strError) throws Exception{
		
		setRoute(strFrom, strTo, strError, null);
	}
	
	public void setRoute(String strFrom, String strTo, Processor processor) throws Exception{
		
		setRoute(strFrom, strTo, null, processor);
	}
	
	public void setRoute(final String strFrom, final String strTo, final String strError, final Processor processor) throws Exception{
		
		RouteBuilder routeBuilder = new RouteBuilder() {
		
	        @Override
	        public void configure() throws Exception {
	        	// Only a non-empty error endpoint adds the handler: an exception raised in this
	        	// builder's route is marked handled, so it is not passed back to the sender, and
	        	// the failed exchange goes to strError.
	        	if (strError != null && !"".equals(strError)){
	        		onException().handled(true).to(strError);
	        	}
	            
	           // Without a processor the message goes straight to strTo; with one, the processor
	           // can change the exchange before it reaches strTo.
	           if (processor == null){
	        	   from(strFrom).to(strTo);
	           }else{
	        	   from(strFrom).process(processor).to(strTo);
	           }
	        } 
		};
		
		// Camel runs the anonymous builder's configure when it is added here, and configure reads
		// the final parameters the builder captured.
		context.addRoutes(routeBuilder);
	}
	
	public void setRoute(String strFrom, Class clsBean) throws Exception{
		
		// A null method name leaves the choice of method to Camel's bean binding.
		setRoute(strFrom, clsBean, null, null, null);
	}
	
	public void setRoute(String strFrom, Class clsBean, String strMethod) throws Exception{
		
		setRoute(strFrom, clsBean, strMethod, null, null);
	}
	
	public void setRoute(String strFrom, Class clsBean, String strMethod, String strError) throws Exception{
		
		setRoute(strFrom, clsBean, strMethod, strError, null);
	}
	
	public void setRoute(String strFrom, Class clsBean, String strMethod, Processor processor) throws Exception{
		
		setRoute(strFrom, clsBean, strMethod, null, processor);
	}
	
	/**
	 * Same rules as the endpoint form, but the exchange ends at method strMethod of clsBean.
	 */
	public void setRoute(final String strFrom, final Class clsBean, final String strMethod, final String strError, final Processor processor) throws Exception{
		
		RouteBuilder routeBuilder = new RouteBuilder() {
		
	        @Override
	        public void configure() throws Exception {
	        	if (strError != null && !"".equals(strError)){
	        		onException().handled(true).to(strError);
	        	}

	        	if (processor == null){
	        		// The route ends at the bean and no endpoint follows, so the exchange as the
	        		// bean method leaves it is the route's result.
	        		from(strFrom).bean(clsBean, strMethod);
	        	}else{
	        		from(strFrom).process(processor).bean(clsBean, strMethod);
	        	}
	        } 
		};
		
		context.addRoutes(routeBuilder);
	}
	
	public void start(long lngSleep) throws Exception {
    	// Thread.sleep blocks the calling thread, and a negative lngSleep makes it throw
    	// IllegalArgumentException.
    	context.start();
        //启动后等待指定的毫秒数
        Thread.sleep(lngSleep);  
           
    }  
	
	public void start() throws Exception {
    	context.start(); 
    }  
    
    public void stop() throws Exception{  
        context.stop();  
        // Locks the same monitor as getSendTemplate, so clearing the field cannot interleave with
        // the creation of a template.
        synchronized (this){
        	if (template != null) template.stop();
        	template = null;
        }
    }  
    
    /**
     * The one template that every send of this component shares: made on first use, stopped and
     * dropped by stop, so the next send after a restart makes a new one.
     */
    private synchronized ProducerTemplate getSendTemplate(){
    	if (template == null){
    		template = context.createProducerTemplate();
    	}
    	return template;
    }
    
    public Future<Object> sendAsyncRequestBody(String strTo ,Object bodyValue) throws Exception{
    	// Request style (InOut): the Future completes with the reply body, or holds the exception
    	// if the exchange fails.
    	ProducerTemplate template = getSendTemplate();
    	return template.asyncRequestBody(strTo, bodyValue);
    }
    
    public ProducerTemplate getProducerTemplate() throws Exception{
    	// Unlike the send methods, each call makes a new template that stop does not touch; the
    	// caller owns it and must stop it.
    	return context.createProducerTemplate();
    }

    public Future<Object> sendAsyncRequestBodyAndHeader(String strTo ,Object bodyValue, final String headerName, final Object headerObject) throws Exception{
    	ProducerTemplate template = getSendTemplate();
    	return template.asyncRequestBodyAndHeader(strTo, bodyValue, headerName, headerObject);
    }
    
    public Future<Object> sendAsyncRequestBodyAndHeaders(String strTo ,Object bodyValue, final Map<String, Object> headers) throws Exception{
    	ProducerTemplate template = getSendTemplate();
    	return template.asyncRequestBodyAndHeaders(strTo, bodyValue, headers);
    }
    
    public void sendBody(String strTo ,final Object bodyValue) throws Exception{
    	ProducerTemplate template = getSendTemplate();
    	// One-way (InOnly) send on the calling thread; no reply is returned.
    	template.sendBody(strTo, bodyValue);
    }
    
    public void sendBodyAndHeader(String strTo ,final Object bodyValue, final String headerName, final Object headerObject) throws Exception{
    	ProducerTemplate template = getSendTemplate();
    	template.sendBodyAndHeader(strTo, bodyValue, headerName, headerObject);
    }
    
    public void sendBodyAndHeaders(String strTo ,final Object bodyValue, final Map<String, Object> headers) throws Exception{
    	ProducerTemplate template = getSendTemplate();
    	template.sendBodyAndHeaders(strTo, bodyValue, headers);
    }
}
