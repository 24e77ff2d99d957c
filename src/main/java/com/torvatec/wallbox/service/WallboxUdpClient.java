/*
 * Singleton UDP transport for wallboxes, built on Netty datagram channels. get() picks a broadcast
 * target once, from IPv6 all-nodes multicast or an IPv4 broadcast address, and the
 * wallbox.broadcast property can override it. Each send opens a short-lived channel on an
 * ephemeral port, writes the packet and shuts its event loop down. Replies on those channels, and
 * on port 7090 while waitToReceiveBroadcast runs, become WallboxRawMessage values. They are
 * published in order on one dispatch thread through the shared broadcastMessages subject.
 * waitUntilReady blocks until the listener's bind attempt ends, and the Async variants queue work
 * on one background thread.
 */
package com.torvatec.wallbox.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import com.torvatec.wallbox.WallboxApplication;
import com.torvatec.wallbox.utils.AutoResetEvent;
import com.torvatec.wallbox.utils.NetworkHelper;
import com.torvatec.wallbox.utils.Preconditions;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandler;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.util.CharsetUtil;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Observer;
import rx.Scheduler;
import rx.functions.Actions;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class WallboxUdpClient implements IWallboxUdpClient {
    private final static String LOGGER_TAG = "WallboxUdpClient";
    /**
     * Fallback target in IPv4 mode when no device-specific broadcast address is found.
     */
    private static final String DEFAULT_BROADCAST_IP4 = "255.255.255.255"; //TODO: Move to configuration
    /**
     * IPv6 all-nodes group, used when no interface-specific address is found.
     */
    private static final String ALL_NODES_MULTICAST_IP6 = "ff02::1"; //TODO: Move to configuration
    private static WallboxUdpClient instance;
    /**
     * Guards creation of the single instance in get().
     */
    private static final Object syncLock = new Object();
    /**
     * Port wallboxes are sent to, and the local port waitToReceiveBroadcast listens on.
     */
    private static final int PORT = 7090;
    /**
     * Second port every broadcast also goes to; sendTo uses only PORT.
     */
    private static final int PORT_PLUS = 7095;
    /**
     * Milliseconds broadcast() keeps its channel open for replies.
     */
    private static final int CONNECT_TIMEOUT = 2*1000; //TODO: Move to configuration

    /**
     * Destination for broadcast(), chosen once in get().
     */
    private String broadcastIp;
    /**
     * Shared by every inbound handler, so datagrams from all channels end up in this one stream.
     */
    private PublishSubject<WallboxRawMessage> broadcastMessages;
    /**
     * Signalled after the listener's bind attempt; waitUntilReady blocks on it.
     */
    private AutoResetEvent readyToReceive;
    /**
     * Being single-threaded, queued async sends run strictly one after another.
     */
    private static ExecutorService threadPool = Executors.newSingleThreadExecutor(); //Background thread used by all async commands
    private static Scheduler dispatchThread = Schedulers.from(Executors.newSingleThreadExecutor()); //Hands received messages on one at a time, in order


    //---------- Constructor---------------//
    private WallboxUdpClient(){
        super();
        // A PublishSubject only delivers items emitted after an observer subscribes, so earlier
        // datagrams are not replayed.
        broadcastMessages = PublishSubject.create();
        // Starts unsignalled so waitUntilReady blocks until a listener has tried to bind.
        readyToReceive = new AutoResetEvent(false);
    }

    /**
     * The broadcast address is worked out on the first call only and does not follow later network
     * changes.
     */
    public static WallboxUdpClient get(){
        // The outer test skips the lock once an instance exists. The inner test stops two racing
        // threads from both building a client.
        if( instance == null) {
            synchronized (syncLock){
                if( instance == null){
                    WallboxUdpClient client = new WallboxUdpClient();
                    // The device's own address decides IPv6 or IPv4 mode. A null address falls
                    // into the IPv4 branch and keeps 255.255.255.255.
                    InetAddress ip = NetworkHelper.getIpAddress();
                    if( ip instanceof Inet6Address ){
                        //IP6 mode active
                        client.broadcastIp = ALL_NODES_MULTICAST_IP6 ;
                        // The interface-specific all-nodes address is preferred when the helper
                        // finds one.
                        InetAddress ifInet = NetworkHelper.getIpv6AllNodeMulticast();
                        if( ifInet != null) {
                            client.broadcastIp = ifInet.getHostAddress();
                        }
                    }
                    else {
                        //IP4 mode
                        client.broadcastIp = DEFAULT_BROADCAST_IP4;
                        if( ip != null ){
                            InetAddress inetAddress = NetworkHelper.getBroadcast(ip); //get specific for this device
                            if( inetAddress != null){
                                client.broadcastIp = inetAddress.getHostAddress();
                            }
                        }

                    }
                    // If the wallbox.broadcast system property is set, it replaces whatever was
                    // detected above.
                    client.broadcastIp = System.getProperty("wallbox.broadcast", client.broadcastIp);
                    instance = client;
                }
            }
        }
        return instance;
    }

    @Override
    public Observable<WallboxRawMessage> getBroadcastMessages(){
        // Callers must subscribe before sending, because replies that arrive earlier are lost.
        return broadcastMessages;
    }

    @Override
    public void waitToReceiveBroadcast() {
        Log.d(LOGGER_TAG, "waitToReceiveBroadcast() called");
        // Blocks the calling thread for the listener's whole life, until its channel closes or the
        // thread is interrupted.
        InboundChannelObserverAdapter inboundChannelObserverAdapter = new InboundChannelObserverAdapter("waitToReceiveBroadcast");
        Log.d(LOGGER_TAG, "waitToReceiveBroadcast()->message notification setup complete");
        EventLoopGroup group = new NioEventLoopGroup();
        Bootstrap bootstrapReceiver = createBootstrapForReceiver(group, inboundChannelObserverAdapter.getHandler());
        try {
            // await() returns when the bind attempt ends, whether it worked or not, so
            // readyToReceive is set either way. sync() below then rethrows a bind failure.
            ChannelFuture bound = bootstrapReceiver.bind(PORT).await();
            readyToReceive.set();
            Channel channel = bound.sync().channel();
            // Placed at the head of the pipeline, so datagrams are logged before the handler reads
            // them.
            channel.pipeline().addFirst(new LoggingHandler(LOGGER_TAG, LogLevel.INFO));
            // Parks this thread until the channel is closed.
            channel.closeFuture().await();
        } catch (InterruptedException e) {
            Log.d(LOGGER_TAG, "waitToReceiveBroadcast->interrupted", e);
        } finally {
            // Frees the event loop threads on every exit path, including a bind failure.
            group.shutdownGracefully();
        }
        Log.d(LOGGER_TAG, "waitToReceiveBroadcast() completed");
    }

    @Override
    public void waitUntilReady() throws InterruptedException{
        // Returns once the listener has signalled that its bind attempt finished.
        readyToReceive.waitOne();
    }

    /**
     * Used by all three channel types. Sending channels get the inbound handler too, so replies to
     * them reach broadcastMessages.
     */
    private Bootstrap createBootstrapForReceiver(EventLoopGroup group, ChannelInboundHandler inboundHandler) {
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(group)
                .channel(NioDatagramChannel.class)
                .handler(inboundHandler);
        return bootstrap;
    }

    @Override
    public void broadcast(String message){
        // Must run off the UI thread, because it blocks for up to CONNECT_TIMEOUT after sending.
        Preconditions.checkNotUiThread();
        Log.d(LOGGER_TAG, "broadcast() called, message=" +message);
        EventLoopGroup group = new NioEventLoopGroup();
        try {
            InboundChannelObserverAdapter inboundChannelObserverAdapter = new InboundChannelObserverAdapter("broadcast");
            Bootstrap bootstrap = createBootstrapForReceiver(group, inboundChannelObserverAdapter.getHandler())
                    .option(ChannelOption.SO_BROADCAST, true);

            //----- Binding and sending to IP -------- //
            try {
                // Port 0 binds an ephemeral local port; wallbox replies come back to it and pass
                // through the inbound handler.
                Channel channel = bootstrap.bind(0).sync().channel();
                channel.pipeline().addFirst(new LoggingHandler(LOGGER_TAG));
                Log.d(LOGGER_TAG, "Channel opened, INET=" + channel.localAddress());
                // The same text goes to PORT and PORT_PLUS on the broadcast address. Each packet
                // gets its own buffer because a written buffer is released.
                ChannelFuture future = channel.writeAndFlush(getDatagramPacket(message, broadcastIp));
                ChannelFuture futurePlus = channel.writeAndFlush(getPlusDatagramPacket(message, broadcastIp));
                future.sync();
                futurePlus.sync();

                // Waits up to CONNECT_TIMEOUT (2000 ms) for the channel to close, giving wallboxes
                // time to reply through the handler. If the channel is still open, the timeout is
                // logged.
                if( !channel.closeFuture().await(CONNECT_TIMEOUT)){
                    Log.d(LOGGER_TAG, "broadcast() timed out, command=" +message);
                    //TODO: prepare error to send to caller
                }
            } catch(InterruptedException e){
                //Application cannot connect to network at this time.
                Log.e(LOGGER_TAG, "Application cannot connect to network or network interrupted.", e);
            }
        }
        finally{
            // Shutting the group down also closes the channel, so replies after the window are not
            // received.
            group.shutdownGracefully();
        }

    }

    @Override
    public void broadcastAsync(String message){
        // The message is sent later on the single background thread. The Future is discarded, so
        // any exception stays inside it.
        Callable<Void> runnable = () -> {
            broadcast(message);
            return null;
        };
        threadPool.submit(runnable);
    }

    @Override
    public void sendTo(String ip, String message) {
        // Blocks while binding and sending, so it must run off the UI thread.
        Preconditions.checkNotUiThread();
        Log.d(LOGGER_TAG, "sendTo() called, ip_addr=" + ip + ", message=" + message);
        EventLoopGroup group = new NioEventLoopGroup();
        try {
            InboundChannelObserverAdapter inboundChannelObserverAdapter = new InboundChannelObserverAdapter("sendTo");

            Bootstrap bootstrap = createBootstrapForReceiver(group, inboundChannelObserverAdapter.getHandler());

            try {
                // Uses an ephemeral local port. Unlike broadcast(), it closes the channel right
                // after the write, so it does not wait for a reply.
                Channel channel = bootstrap.bind(0).sync().channel();
                channel.pipeline().addFirst(new LoggingHandler(LOGGER_TAG));
                // sync() waits for the write to complete before the channel is closed.
                channel.writeAndFlush(getDatagramPacket(message, ip)).sync();
                channel.close();
                Log.d(LOGGER_TAG, "sendTo() complete, command=" + message);
            } catch(InterruptedException e){
                //Application cannot connect to network at this time.
                Log.e(LOGGER_TAG, "Application cannot connect to network or network interrupted.", e);
            }
        }
        finally{
            Log.d(LOGGER_TAG , "group shutdown, command=" + message);
            group.shutdownGracefully();
        }

    }

    @Override
    public void sendToAsync(String ipAddr, String message){
        // Queued behind any earlier broadcastAsync or sendToAsync calls, since they share one
        // thread.
        Callable<Void> runnable = () -> {
            sendTo(ipAddr, message);
            return null;
        };
        threadPool.submit(runnable);
    }

    private DatagramPacket getDatagramPacket(String command, String ip) {
        // Targets PORT on the given host, which may be an IPv4 or IPv6 literal.
        return new DatagramPacket(getDatagramBuf(command), new InetSocketAddress(ip, PORT) );
    }

    private DatagramPacket getPlusDatagramPacket(String command, String ip) {
        return new DatagramPacket(getDatagramBuf(command), new InetSocketAddress(ip, PORT_PLUS) );
    }

    private ByteBuf getDatagramBuf(String message) {
        // A fresh UTF-8 copy per packet, because each write releases its buffer.
        return Unpooled.copiedBuffer(message, CharsetUtil.UTF_8);
    }

    //------------------- Inner Class to convert Netty Inbound Channel to Observable ----------------------//
    class InboundChannelObserverAdapter  {
        /**
         * Set to the shared subject on the first read; null before that.
         */
        Observer<WallboxRawMessage> emitter;
        String name = "(Default)";

        /**
         * The name only tags log lines with the operation that opened the channel.
         */
        InboundChannelObserverAdapter(String name) {
            this.name = name;
        }

        private void dispatchMessageToWorker(DatagramPacket msg, String message) {
            // Emits on the single dispatch thread, so observers get messages one at a time in
            // arrival order and off Netty's event loop. An exception thrown by an observer is
            // logged, and that message is dropped.
            Observable.fromCallable(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // The sender's IP string becomes the message's host address.
                    emitter.onNext(new WallboxRawMessage(msg.sender().getAddress().getHostAddress(), message));
                    return null;
                }
            })
                .subscribeOn(dispatchThread)
                .subscribe(Actions.empty(), error -> {

                    //Send any error to application for display to user or other handling
                    String errMessage = String.format("dispatchMessageToWorker: Error occurred, wallbox message lost.\nMessage=%s\nIP=%s\nException:%s",
                            message, msg.sender().getAddress().getHostAddress(), error.toString()
                            );
                    Log.e(LOGGER_TAG, errMessage);

                    //TODO: Provide error back to source
                });
        }

        /**
         * SimpleChannelInboundHandler releases each packet after channelRead0 returns, so the
         * content is copied into a String before the async dispatch.
         */
        private SimpleChannelInboundHandler<DatagramPacket> handler = new SimpleChannelInboundHandler<DatagramPacket>() {

            @Override
            protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket msg) throws Exception {
                // These three checks only log. Reading goes on even with no subscriber or a
                // terminated subject.
                if (!broadcastMessages.hasObservers()) {
                    Log.w(LOGGER_TAG, name +"->read: No observers found.");
                }
                if (broadcastMessages.hasCompleted()) {
                    Log.w(LOGGER_TAG, name + "->read: already onComplete.");
                }
                if (broadcastMessages.hasThrowable()) {
                    Log.w(LOGGER_TAG, name + "->read: already onError.");
                }
                emitter = broadcastMessages;

                // Convert the content of the newly-read buffer to a string
                String message = msg.content().toString(CharsetUtil.UTF_8);
                if (null != emitter) {
                    dispatchMessageToWorker(msg, message);
                } else {
                    Log.w(LOGGER_TAG, name + "->no observer set");
                }
            }

            // Once a batch of reads is done, any writes queued on this channel are flushed.
            @Override
            public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
                // Flush the channel
                ctx.flush();
            }

            @Override
            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                // Exceptions are logged and not passed further down the pipeline, and the channel
                // is not closed here.
                Log.e(LOGGER_TAG, name + "->exception", cause);
            }
        };

        SimpleChannelInboundHandler<DatagramPacket> getHandler() {
            return handler;
        }
    }

    //----------

    public void bindToWifiOnly() {
        // Registers a callback so that whenever a Wi-Fi network becomes available, the whole
        // process's traffic, including these UDP sockets, is bound to that network.
        final ConnectivityManager connectionManager = (ConnectivityManager) WallboxApplication.getWallboxApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        connectionManager.registerNetworkCallback(
                requestBuilder.build(),
                new ConnectivityManager.NetworkCallback() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onAvailable(Network network) {
                        // bindProcessToNetwork exists from API 23; older releases fall back to the
                        // static setProcessDefaultNetwork.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            connectionManager.bindProcessToNetwork(network);
                        } else {
                            //This method was deprecated in API level 23
                            ConnectivityManager.setProcessDefaultNetwork(network);
                        }
                    }
                });
    }

}
