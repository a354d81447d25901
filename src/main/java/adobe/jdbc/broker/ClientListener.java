/*
 * Accepts client connections on the broker's client port and hands each socket to a
 * BrokerClientSideThread run on a thread pool. Idle handlers returned through releaseHandler are
 * reused, up to ten of them. Broker.runBroker starts the listener on its own thread. If the socket
 * cannot be opened, or accept fails, the listener sets the shared broker state to SHUTTING_DOWN
 * and calls notifyReady on the broker's shutdown notifier. Broker then leaves its monitoring loop
 * and shuts down this executor.
 */
package adobe.jdbc.broker;

import adobe.jdbc.broker.utilities.LogBuilder;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClientListener implements Runnable {
    
    Broker broker;
    
    Logger logger;
    
    int port;
    
    ExecutorService executor;
    
    List<BrokerClientSideThread> handlerPool;
    
    LogBuilder log;
    
    /**
     * Construct a new Client Listener, called by the broker thread during initialization.
     *
     * @param broker the global Broker instance
     * @param logger the global Broker logger
     * @param port the Client Listener port number
     */
    public ClientListener(Broker broker, Logger logger, int port) {
        // The pool is a synchronized list, since handlers are taken from it in run and added back
        // through releaseHandler.
        this.handlerPool = Collections.synchronizedList(new ArrayList<BrokerClientSideThread>());
        this.broker = broker;
        this.logger = logger;
        this.port = port;
        // Keeps 10 core threads and allows at most 500, and extra threads end after 30 idle
        // seconds. Tasks that find every core thread busy wait in the unbounded queue.
        executor = new ThreadPoolExecutor(10, 500,30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ClientListener.ClientThreadFactory());
        log = new LogBuilder(Logger.getLogger(Broker.loggerName));
    }
    
    public void run () {
        ServerSocket listenerSocket = null;
        boolean running = true;
        
        try {
            try {
                listenerSocket = new ServerSocket(port);
            } catch (IOException ex) {
                if (log.isSevere()){
                	log.append("Could not open Client Listener.  ");
                	log.append(ex.getMessage() + ".  ");
                	log.append("Shut down Client Listener.");
                	log.log(Level.SEVERE,"BrokerClientListener.run");
                }
                // SHUTTING_DOWN ends Broker.runBroker's monitoring loop at its next 10-second
                // check. On this early return the finally block sees listenerSocket still null and
                // closes nothing.
                broker.state = Broker.BrokerState.SHUTTING_DOWN;
                broker.shutdownNotifier.notifyReady();
                return;
            }
            if (log.isFinest()){
            	log.begin("Broker Client Listener Initialized.  ");
            	log.appendField("ClientListenerPort", listenerSocket.getLocalPort());
            	log.log(Level.FINEST, "BrokerClientListener.run");
            }
            while (running) {
                try {
                    Socket clientSocket = listenerSocket.accept();
                    if (log.isFinest()){
                		log.begin("Broker Client Listener Initialized.  ");
                		log.append("Accept - ");
                		log.appendField("Remote Client Address", clientSocket.getRemoteSocketAddress().toString());
                		log.log(Level.FINEST, "BrokerClientListener.run");
                	}
                    // get the handler thread
                    int i = handlerPool.size();
                    BrokerClientSideThread handler;
                    if (0 < i) {
                        // Takes the most recently released handler from the end of the list, so no
                        // elements shift. For example, with 3 pooled handlers it removes index 2
                        // and gives it the new socket.
                        handler = handlerPool.remove(i - 1);
                        handler.setSocket(clientSocket);
                    } else {
                        handler = new BrokerClientSideThread(broker, this, clientSocket);
                    }
                    executor.execute(handler);
                } catch (IOException ex) {
                	if (log.isSevere()){
                		log.begin("Client Listener error.  ");
                    	log.append(ex.getMessage() + ".  ");
                    	log.append("Shut down Client Listener.");
                    	log.log(Level.SEVERE,"BrokerClientListener.run");
                	}
                	// Any accept failure, including one caused by the socket being closed, ends
                	// the loop instead of retrying.
                	running = false;
                }
            }
        } finally {
            if (listenerSocket != null) {
            	if (log.isFinest()){
            		log.begin("Client Server Listener closing");
                	log.log(Level.FINEST, "BrokerClientListener.run");
            	}
            	try {
                    listenerSocket.close();
                } catch (IOException ex) {
                }
            }
        }
        //
        // mark the Broker as shutting down and notify its waiters
        //
        broker.state = Broker.BrokerState.SHUTTING_DOWN;
        // Reached whenever the accept loop ends, so the broker always begins shutting down once
        // the client listener stops.
        broker.shutdownNotifier.notifyReady();
    }
    
    /**
     * Release an unused handler.
     *
     * @param handler Handler to be released to the Handler pool.
     */
    void releaseHandler(BrokerClientSideThread handler) {
        // Caps the idle pool at 10. A handler released while 10 are already pooled is simply not
        // kept.
        if (handlerPool.size() < 10) {
            handlerPool.add(handler);
        }
    }
    
    class ClientThreadFactory implements ThreadFactory {
        /**
         * Starts at 1, so threads are named Client Thread1, Client Thread2 and so on. Each call to
         * newThread advances it.
         */
        int threadCounter = 1;
        
        @Override
		public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
           t.setName("Client Thread" + threadCounter++);
           return t;
        }
    }
    
    
}
