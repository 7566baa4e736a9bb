package com.mimenex.framework.jms;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * The store of method responses. 
 * It is used by the request sender and response receiver to exchange the data.
 * It is thread-safe.
 */
public class ResponseStore
{
    private static Logger logger = Logger.getLogger(ResponseStore.class);

    /**
     * One queue per request id, because each request gets an acknowledgement followed by a final
     * response.
     */
    private ConcurrentMap<String, BlockingQueue<MethodResponse>> responseMap = new ConcurrentHashMap<String, BlockingQueue<MethodResponse>>();

    /**
     * The latest released request ids, so that a response arriving after the release is dropped
     * instead of making an entry that nothing removes.
     */
    private Set<String> releasedIds = Collections.newSetFromMap(new LinkedHashMap<String, Boolean>()
    {
        private static final long serialVersionUID = 1L;

        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest)
        {
            return size() > 10000;
        }
    });

    /**
     * Wait until the response of the specified request id is available. 
     * Note: the method response may be null value. 
     * @param requestId The Request ID of the method.
     * @param timeOut The time out of waiting for the response.
     * @return The response of the method.
     */
    public MethodResponse wait(String requestId, long timeOut) throws InterruptedException
    {
        // Creates the queue if absent, so a response stored before the caller waits is kept.
        // Returns null once the timeout in milliseconds passes. A timeout of zero or less does not
        // block.
        BlockingQueue<MethodResponse> responseQueue = this.findResponseQueue(requestId);
        return responseQueue.poll(timeOut, TimeUnit.MILLISECONDS);
    }

    public void add(String requestId, MethodResponse response)
    {
        if (logger.isDebugEnabled())
        {
            String logPrefix = this.getClass().getSimpleName() + ".add(): ";
            logger.debug(logPrefix + "Response recieved. Response: " + response);
        }
        
        // Set on the receiving side, from this JVM's nanoTime.
        response.setReceivingTime(System.nanoTime());
        BlockingQueue<MethodResponse> responseQueue = this.findResponseQueue(requestId);
        
        // Added the response and notify the waiting thread.
        responseQueue.add(response);
    }
    
    private BlockingQueue<MethodResponse> findResponseQueue(String requestId)
    {
        BlockingQueue<MethodResponse> responseQueue;
        // The lock makes check-and-create atomic, so waiter and receiver always get the same
        // queue.
        synchronized (this.responseMap)
        {
            if (this.releasedIds.contains(requestId))
            {
                return new LinkedBlockingQueue<MethodResponse>();
            }
            if (!this.responseMap.containsKey(requestId))
            {
                this.responseMap.put(requestId, new LinkedBlockingQueue<MethodResponse>());
            }

            responseQueue = this.responseMap.get(requestId);
        }
        
        return responseQueue;
    }
    
    /**
     * Nothing else removes entries, so call this once a request is finished with. Responses to it
     * that arrive later are dropped.
     */
    public void releaseResponseResource(String reqeustId)
    {
        synchronized (this.responseMap)
        {
            if (this.responseMap.containsKey(reqeustId))
            {
                this.responseMap.remove(reqeustId);
            }
            this.releasedIds.add(reqeustId);
        }
    }
}
