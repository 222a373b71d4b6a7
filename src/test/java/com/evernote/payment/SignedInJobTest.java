package com.evernote.payment;

import com.evernote.client.Account;

import org.junit.After;
import org.junit.Before;

import server.StandInServer;

/** A job test signed in at a stand-in service of its own, started before each test and stopped after it. */
public abstract class SignedInJobTest {
    protected StandInServer server;
    protected Account account;

    @Before
    public void signIn() throws Exception {
        server = StandInServer.start(0);
        account = PaymentJobsTest.signIn(server);
    }

    @After
    public void stopService() {
        server.stop();
    }
}
