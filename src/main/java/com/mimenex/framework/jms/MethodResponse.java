/*
 * Carries the outcome of one remote method call back to the caller: either a return value or a
 * Throwable, tagged with the request id it answers and the MethodInfo it concerns. A separate
 * acknowledge form, built by createAcknowledgeResponse, has no method info and only marks that a
 * request arrived. Three nanoTime stamps travel with it: every constructor sets the creation time,
 * while the sending and receiving times are filled in by setters on the sending and receiving
 * sides. toString chooses one of three result renderings, depending on whether an exception, and a
 * cause of it, is present.
 */
package com.mimenex.framework.jms;

import java.io.Serializable;

/**
 * This class is the model of client/server messages. 
 * @see MethodRequest.
*/
public class MethodResponse implements Serializable
{
    /**
     * Under Java serialization, an instance can only be written if its return value and exception
     * are themselves serializable.
     */
    private static final long serialVersionUID = 1L;

    private MethodInfo methodInfo;
    /**
     * RequestListener copies this into the reply's JMS correlation id, and ResponseListener files
     * the response under that id.
     */
    private String requestId;
    private Object returnValue;
    private Throwable exception;
    
    // whether current response is an acknowledge message.
    private boolean  isAcknowledge = false;
    
    /**
     * The time that the response is generated.
     * The value is get from {@link System#nanoTime()}
     */
    private long creationTime;
    
    /**
     * The time that the response is sent.
     * The value is get from {@link System#nanoTime()}
     */
    private long sendingTime;
    
    /**
     * The time that the response is received by client.
     * The value is get from {@link System#nanoTime()}
     */
    private long receivingTime;
    
    public MethodResponse()
    {
        // Leaves a non-null MethodInfo and an empty request id, and still stamps creationTime
        // through the two-argument constructor.
        this(new MethodInfo(), "");
    }
    
    public MethodResponse(MethodInfo interfaceMethodHeader, String requestId)
    {
        this.methodInfo = interfaceMethodHeader;
        this.requestId = requestId;
        // Every other constructor chains here, so creationTime is always set; nanoTime values are
        // only comparable as differences taken within one JVM.
        this.creationTime = System.nanoTime(); 
    }
    
    public MethodResponse(MethodInfo interfaceMethodHeader, String requestId, Object returnValue)
    {
        this(interfaceMethodHeader, requestId);
        this.returnValue = returnValue;
    }
    
    public MethodResponse(MethodInfo interfaceMethodHeader, String requestId, Throwable exception)
    {
        this(interfaceMethodHeader, requestId);
        this.exception = exception;
    }
    
    /**
     * Create an acknowledge response.
     */
    public static MethodResponse createAcknowledgeResponse(String requestId)
    {
        // The method info is null, so code reading acknowledgements must not assume getMethodInfo
        // is non-null; toString prints it as null.
        MethodResponse response = new MethodResponse(null, requestId);
        response.setAcknowledge(true);
        return response;
    }
    
    public MethodInfo getMethodInfo()
    {
        return methodInfo;
    }

    public void setMethodInfo(MethodInfo methodInfo)
    {
        this.methodInfo = methodInfo;
    }

    public String getRequestId()
    {
        return requestId;
    }
    
    public void setRequestId(String requestId)
    {
        this.requestId = requestId;
    }
    
    public Object getReturnValue()
    {
        return returnValue;
    }

    public void setReturnValue(Object returnValue)
    {
        this.returnValue = returnValue;
    }

    public Throwable getException()
    {
        return exception;
    }

    public void setException(Throwable exception)
    {
        this.exception = exception;
    }
    
    public boolean isAcknowledge()
    {
        return isAcknowledge;
    }

    public void setAcknowledge(boolean isAcknowledge)
    {
        this.isAcknowledge = isAcknowledge;
    }

    public long getCreationTime()
    {
        return creationTime;
    }

    public void setCreationTime(long creationTime)
    {
        this.creationTime = creationTime;
    }

    public long getSendingTime()
    {
        return sendingTime;
    }

    public void setSendingTime(long sendingTime)
    {
        this.sendingTime = sendingTime;
    }

    public long getReceivingTime()
    {
        return receivingTime;
    }

    public void setReceivingTime(long receivingTime)
    {
        this.receivingTime = receivingTime;
    }

    @Override
    public String toString()
    {
        String result;
        // Example: exception IOException("x") with cause RuntimeException("y") gives
        // ExceptionWithCause { java.io.IOException: x, cause = y }; with no exception and
        // returnValue 5 it gives Return { 5 }.
        if (exception == null)
        {
            result = "Return { " + returnValue + " }";
        }
        else if (exception.getCause() == null)
        {
            result = "ExceptionWithoutCause { " + exception + " }";
        }
        else
        {
            result = "ExceptionWithCause { " + exception + ", cause = " + exception.getCause().getMessage()
                    + " }";
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getSimpleName() + " { ");
        sb.append("isAcknowledge = " + this.isAcknowledge);
        sb.append(", sendingTime = " + this.sendingTime);
        sb.append(", receivingTime = " + this.receivingTime);
        sb.append(", methodInfo = " + this.methodInfo);
        sb.append(", result = " + result);
        sb.append(" }");
        return sb.toString();
    }
}
