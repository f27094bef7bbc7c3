package com.talrivex.magnifier.h5;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talrivex.magnifier.BackendTestCase;

import org.junit.After;
import org.junit.Before;

import java.util.function.Consumer;

import server.QuoteServer;

/** Starts the quote server replacement on a free port and points the app's quote server setting at it. */
public abstract class QuoteTestCase extends BackendTestCase {

    protected QuoteServer quoteServer;

    @Before
    public void startQuoteServer() throws Exception {
        // Port 0 lets the system pick a free port; getAddress then reports the real one.
        quoteServer = new QuoteServer(0);
        quoteServer.start();
        // Must come before any query so the data centre connects to this server.
        H5DataCenter.saveQuoteServer(quoteServer.getAddress());
    }

    @After
    public void stopQuoteServer() {
        quoteServer.stop();
    }

    /** Makes a query of the data centre and waits for its answer, as a screen's Handler gets it. */
    protected Message ask(Consumer<Handler> query) throws Exception {
        final Message[] answer = new Message[1];
        query.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles the message once handleMessage returns.
                answer[0] = Message.obtain(msg);
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    @SuppressWarnings("unchecked")
    protected static <T> T data(Message message) {
        return ((DataCenterMessage) message.obj).getMessageData((T) null);
    }
}
