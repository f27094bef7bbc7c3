/*
 * Keeps one line-based TCP connection to the quote server and turns each received line into a
 * FuturesQuotaData for the registered handlers. start creates a one-thread event loop group and
 * connects; stop closes the channel and shuts the group down. The host, port, type, running flag,
 * group and current channel are shared with Netty's thread and guarded by the instance lock.
 * Reconnects are scheduled only for the channel that is still current, so a stale failure or close
 * cannot open a second connection.
 */
package com.talrivex.magnifier.netty;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

/**
 * 期货行情 socket 客户端（单例）。地址由 /futuresquota/getQuotaUrl 给出（setHostAndPort），
 * 连上后发送一行 {"futureType":"AU"} 订阅该品种，之后服务器每行推送一条 JSON 报价。
 * start/stop 可重复调用；运行中断线后每 RECONNECT_DELAY_MS 重连。每条报价在主线程上交给每个接收者。
 */
public class NettyClient {
    private static final long RECONNECT_DELAY_MS = 1000;
    /**
     * The longest line LineBasedFrameDecoder accepts. A longer line raises a decoding exception,
     * which exceptionCaught answers by closing the channel, and that close triggers a reconnect.
     */
    private static final int MAX_LINE_LENGTH = 8192;

    private static NettyClient sInstance;

    private final List<NettyHandler> mHandlers = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Gson mGson = new Gson();

    private String mHost;
    private int mPort;
    private String mFutureType;
    private boolean mStarted;
    private EventLoopGroup mGroup;
    private Channel mChannel;

    public static synchronized NettyClient getInstance() {
        if (sInstance == null) {
            sInstance = new NettyClient();
        }
        return sInstance;
    }

    public synchronized void setHostAndPort(String host, int port) {
        // True unless both host and port equal the current ones; a null host always counts as a
        // change.
        boolean changed = !(host != null && host.equals(mHost) && port == mPort);
        mHost = host;
        mPort = port;
        // Only a running client drops the old connection and dials the new address; before start
        // the values are just stored.
        if (changed && mStarted) {
            closeChannel();
            connect();
        }
    }

    public synchronized void setFutureType(String futureType) {
        mFutureType = futureType;
        if (mChannel != null && mChannel.isActive()) {
            subscribe(mChannel);
        }
    }

    public void addNettyHandler(NettyHandler handler) {
        if (handler != null && !mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeNettyHandler(NettyHandler handler) {
        mHandlers.remove(handler);
    }

    /**
     * 连接并接收行情；已在运行时不做任何事，没有地址时只记下运行状态，等地址给出后再连接
     */
    public synchronized void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mGroup = new NioEventLoopGroup(1);
        // Returns at once when there is no host yet; setHostAndPort connects later because
        // mStarted is already true.
        connect();
    }

    public synchronized void stop() {
        if (!mStarted) {
            return;
        }
        // Cleared before closing, so the resulting channelInactive sees mStarted false and
        // schedules no reconnect.
        mStarted = false;
        closeChannel();
        // Uses no quiet period and waits at most one second. Pending reconnect tasks find mStarted
        // false and mChannel null afterwards, so they do nothing.
        mGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS);
        mGroup = null;
    }

    private void closeChannel() {
        if (mChannel != null) {
            mChannel.close();
            mChannel = null;
        }
    }

    private synchronized void connect() {
        if (!mStarted || mHost == null || mGroup == null) {
            return;
        }
        final EventLoopGroup group = mGroup;
        Bootstrap bootstrap = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Splits the stream at line ends and decodes UTF-8 text for QuoteHandler;
                        // the encoder lets subscribe write a plain String.
                        ch.pipeline().addLast(new LineBasedFrameDecoder(MAX_LINE_LENGTH),
                                new StringDecoder(StandardCharsets.UTF_8),
                                new StringEncoder(StandardCharsets.UTF_8),
                                new QuoteHandler());
                    }
                });
        ChannelFuture future = bootstrap.connect(mHost, mPort);
        // Stored before the connection completes, so closeChannel and scheduleReconnect already
        // recognise this channel while it is connecting.
        mChannel = future.channel();
        future.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture f) {
                if (f.isSuccess()) {
                    subscribe(f.channel());
                } else {
                    dispatchError(String.valueOf(f.cause()));
                    scheduleReconnect(f.channel(), group);
                }
            }
        });
    }

    /**
     * Reads mFutureType under the lock that setFutureType writes it with. With no type set nothing
     * is sent, and setFutureType sends the subscription later.
     */
    private synchronized void subscribe(Channel channel) {
        if (mFutureType != null) {
            channel.writeAndFlush("{\"futureType\":\"" + mFutureType + "\"}\n");
        }
    }

    /**
     * 仍在运行且断开的是当前连接时，稍后重连
     */
    private void scheduleReconnect(final Channel channel, EventLoopGroup group) {
        // A stopped client, a replaced group or a channel other than the current one makes this
        // failure stale, so nothing is scheduled.
        synchronized (this) {
            if (!mStarted || group != mGroup || channel != mChannel) {
                return;
            }
        }
        group.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (NettyClient.this) {
                    // Rechecked when the delay ends: if a new address or a stop replaced mChannel
                    // meanwhile, that path already reconnected or shut down, so this retry is
                    // skipped.
                    if (channel == mChannel) {
                        connect();
                    }
                }
            }
        }, RECONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private void dispatch(final FuturesQuotaData data) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NettyHandler handler : mHandlers) {
                    handler.onReceiveSingleData(data);
                }
            }
        });
    }

    private void dispatchError(final String msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NettyHandler handler : mHandlers) {
                    handler.onError(msg);
                }
            }
        });
    }

    private class QuoteHandler extends SimpleChannelInboundHandler<String> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String line) {
            FuturesQuotaData data;
            try {
                // A line that is not valid JSON is reported with its text and skipped, and the
                // connection stays open. An empty line gives null, which the check below drops.
                data = mGson.fromJson(line, FuturesQuotaData.class);
            } catch (JsonSyntaxException e) {
                dispatchError("bad quote: " + line);
                return;
            }
            String type;
            synchronized (NettyClient.this) {
                type = mFutureType;
            }
            // 只交出所订阅品种的报价：合约代码含品种代码，如 au1712 含 AU
            if (data != null && data.getInstrumentID() != null && data.getLastPrice() != null
                    && (type == null || data.getInstrumentID().toUpperCase().contains(type.toUpperCase()))) {
                dispatch(data);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            dispatchError("quote socket closed");
            // The parent of the channel's event loop is the group it was created on, so a channel
            // from a group that stop already replaced fails the group check.
            scheduleReconnect(ctx.channel(), ctx.channel().eventLoop().parent());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            // Closing fires channelInactive, which reports the close and schedules the reconnect;
            // the exception itself is not passed to handlers.
            ctx.close();
        }
    }
}
