/*
 * Turns each call on a MessageService proxy into a MethodRequest that names the invoked method and
 * carries its arguments, attaches a context, and sends it through MessageService.invoke. The proxy
 * caller blocks until the remote result or exception arrives.
 */
package com.mimenex.framework.jms;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class MessageServiceInvocationHandler implements InvocationHandler {

    private MessageService messageService;
    private MessageServiceContext context;
    private IContextGenerator generator;

    public MessageServiceInvocationHandler(MessageService messageService, MessageServiceContext context) {

        this(messageService, context, null);
    }

    public MessageServiceInvocationHandler(MessageService messageService, MessageServiceContext context, IContextGenerator generator) {

        super();
        this.messageService = messageService;
        this.context = context;
        this.generator = generator;
    }

    public MessageServiceContext getContext() {
        return context;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        MethodRequest request = new MethodRequest(new MethodInfo(method), args);
        // When a generator is present it takes precedence and is called once per call; otherwise
        // the shared context data is attached.
        request.setContext(generator != null ? generator.createContext() : context.getContextData());
        return messageService.invoke(context, request);
    }
}
